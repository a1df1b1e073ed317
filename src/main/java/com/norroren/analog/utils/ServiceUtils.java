/*
 * Scans every service the activity manager reports as running and answers true at the first one
 * whose component matches this app's package and the given class name.
 */
package com.norroren.analog.utils;

import android.app.ActivityManager;
import android.content.Context;

public class ServiceUtils {

    /**
     * Tells whether a service of this class is running, from the services the activity manager
     * reports as running.
     */
    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Both the package and the class must match, so a same-named class in another app
            // never counts.
            if (context.getPackageName().equals(service.service.getPackageName())
                    && serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
