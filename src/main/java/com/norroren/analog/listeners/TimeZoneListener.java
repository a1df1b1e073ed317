/*
 * Callback that receives one TimeZoneInfo through onCompleted.
 */
package com.norroren.analog.listeners;

import com.norroren.analog.dataaccess.TimeZoneInfo;

public interface TimeZoneListener {
    void onCompleted(TimeZoneInfo item);
}
