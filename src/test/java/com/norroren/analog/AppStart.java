/*
 * Drives the app's three entry points in turn under Robolectric and prints what each shows rather
 * than asserting anything: the history list, a newly placed widget's zone and date text, then the
 * configuration list for that widget.
 */
package com.norroren.analog;

import android.appwidget.AppWidgetManager;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Starts the app in its host as a user would meet it: the purchase history from the launcher, a
 * widget placed on the home screen, and its configuration screen. Prints what they show.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Puts the emulated clock at the real wall time, so the widget prints the current date in
        // its zone.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());

        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        RecyclerView owned = history.findViewById(R.id.recycler_view);
        // The rows load off the main thread, so this waits until at least one exists or ten
        // seconds pass.
        Host.await(() -> owned.getAdapter().getItemCount() > 0);
        System.out.println("Purchase history:");
        Host.rows(owned).forEach(row -> System.out.println("  " + row));

        ShadowAppWidgetManager widgets = Shadows.shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        int widgetId = widgets.createWidget(ClockWidgetProvider.class, R.layout.clockwidget_layout);
        View widget = widgets.getViewFor(widgetId);
        System.out.println("Widget " + widgetId + ": "
                + ((TextView) widget.findViewById(R.id.tvTimeZone)).getText() + ", "
                + ((TextView) widget.findViewById(R.id.tvDate)).getText());

        // Waits for eleven rows, which is the bundle row plus ten watches on a fresh install; any
        // other count only delays printing until the ten-second limit.
        RecyclerView watches = Host.configure(widgetId, 11).findViewById(R.id.recycler_view);
        System.out.println("Configure widget " + widgetId + ":");
        Host.rows(watches).forEach(row -> System.out.println("  " + row));
    }
}
