/*
 * Passes the context and span count straight to GridLayoutManager and adds no layout behaviour of
 * its own.
 */
package com.norroren.analog.utils;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * The grid that lays out the watch lists, one row per watch when spanCount is 1.
 */
public class WrapContentGridLayoutManager extends GridLayoutManager {

    public WrapContentGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
