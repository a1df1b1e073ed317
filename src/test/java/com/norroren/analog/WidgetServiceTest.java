/*
 * Checks the service that ticks the widgets, which keeps one timer per widget id in its static
 * map. A start with an id adds that widget, and a start without one covers every widget. The
 * screen-off and screen-on broadcasts clear and rebuild the timers, and destruction cancels them.
 * Also checks that a device zone change moves only the widgets with no saved zone.
 */
package com.norroren.analog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.TextView;

import com.norroren.analog.utils.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class WidgetServiceTest {

    Application app;
    ShadowAppWidgetManager widgets;
    int[] ids;

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        ids = widgets.createWidgets(ClockWidgetProvider.class, R.layout.clockwidget_layout, 2);
    }

    @After
    public void tearDown() {
        Host.stopTimers();
    }

    @Test
    public void ticksEachWidgetAndStopsWhileTheScreenIsOff() throws Exception {
        ServiceController<WidgetService> controller = Robolectric.buildService(WidgetService.class,
                new Intent(app, WidgetService.class).putExtra("WidgetId", ids[0])).create().startCommand(0, 1);
        WidgetService service = controller.get();
        // The service runs in the foreground with a notification.
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertEquals(new HashSet<>(Arrays.asList(ids[0])), WidgetService.timers.keySet());

        // The next tick draws the zone saved since.
        Preferences.saveValue("timezone" + ids[0], "Asia/Tokyo");
        // The wait is needed because the redraw happens on the timer's thread.
        TextView zone = widgets.getViewFor(ids[0]).findViewById(R.id.tvTimeZone);
        Host.await(() -> zone.getText().toString().equals("Asia/Tokyo"));
        assertEquals("Asia/Tokyo", zone.getText().toString());

        // A start without a widget id schedules every widget present.
        service.onStartCommand(new Intent(app, WidgetService.class), 0, 2);
        // Without an id, every widget present gets a timer, here both of them.
        assertEquals(new HashSet<>(Arrays.asList(ids[0], ids[1])), WidgetService.timers.keySet());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Host.idle();
        // Screen off cancels and removes every timer; screen on schedules every widget again.
        assertTrue(WidgetService.timers.isEmpty());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Host.idle();
        assertEquals(new HashSet<>(Arrays.asList(ids[0], ids[1])), WidgetService.timers.keySet());

        // A WidgetId of 0 makes the service stop itself.
        service.onStartCommand(new Intent(app, WidgetService.class).putExtra("WidgetId", 0), 0, 3);
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Android then destroys the service; no timer may go on redrawing a widget, and a
        // cancelled Timer refuses new tasks.
        List<Timer> running = new ArrayList<>(WidgetService.timers.values());
        controller.destroy();
        for (Timer timer : running) {
            assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
                public void run() {
                }
            }, 0));
        }
    }

    @Test
    public void zoneChangeMovesTheWidgetsOnTheDeviceZone() {
        Preferences.saveValue("timezone" + ids[1], "Asia/Tokyo");
        widgets.getAppWidgetProviderFor(ids[1]).onUpdate(app, AppWidgetManager.getInstance(app), new int[]{ids[1]});
        // Creating the service registers the receiver that handles the zone change broadcast.
        Robolectric.buildService(WidgetService.class).create();

        app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED).putExtra("time-zone", "America/New_York"));
        Host.idle();
        // The widget with no saved zone follows the new device zone, while the one saved as Tokyo
        // keeps Tokyo.
        assertEquals("America/New_York", ClockWidgetProvider.hmTimeZones.get(ids[0]).timezone);
        assertEquals("Asia/Tokyo", ClockWidgetProvider.hmTimeZones.get(ids[1]).timezone);
    }
}
