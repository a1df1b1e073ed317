/*
 * Checks the widget provider against the emulated widget host: the dial bitmap and texts it draws,
 * the saved watch and zone it reads on update, and the click that opens configuration. It also
 * checks that WidgetService is started only when it is not already running. Removing a widget must
 * drop its timer and cached drawable, and removing the last one must stop the service. Removal is
 * played through delete, which forgets the widget in the host before sending the deleted
 * broadcast.
 */
package com.norroren.analog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.format.Time;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norroren.analog.utils.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    Application app;
    AppWidgetManager manager;
    ShadowAppWidgetManager widgets;

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        app = RuntimeEnvironment.getApplication();
        manager = AppWidgetManager.getInstance(app);
        widgets = shadowOf(manager);
    }

    @After
    public void tearDown() {
        Host.stopTimers();
    }

    static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheClockOfTheSavedWatchAndZone() {
        // Creating the widget runs the provider's update, which draws it with nothing saved yet.
        int id = widgets.createWidget(ClockWidgetProvider.class, R.layout.clockwidget_layout);
        View widget = widgets.getViewFor(id);
        // No zone is saved, so the device default is shown.
        assertEquals(TimeZone.getDefault().getID(), text(widget, R.id.tvTimeZone));
        // Background, dial and three hands, on a bitmap of the dial's size.
        Bitmap clock = ((BitmapDrawable) ((ImageView) widget.findViewById(R.id.dialimg)).getDrawable()).getBitmap();
        assertEquals(240, clock.getWidth());
        assertEquals(6, shadowOf(clock).getDescription().split("\n").length);

        // The keys carry the widget id, so these values apply only to this widget.
        Preferences.saveValue("choice" + id, 3);
        Preferences.saveValue("timezone" + id, "Asia/Tokyo");
        // Update must run again for the saved values to be drawn.
        widgets.getAppWidgetProviderFor(id).onUpdate(app, manager, new int[]{id});
        assertEquals("Asia/Tokyo", text(widget, R.id.tvTimeZone));
        assertEquals("16 December 2026", text(widget, R.id.tvDate));
        Time time = ClockWidgetProvider.hmTimeZones.get(id);
        // Host's clock time of 10:20:30 UTC plus Tokyo's nine hours gives 19:20:30.
        assertEquals(19, time.hour);
        assertEquals(20, time.minute);
        assertEquals(30, time.second);

        widget.performClick();
        // A click on the widget starts the configuration screen for this widget id.
        Intent configure = shadowOf(app).getNextStartedActivity();
        assertEquals(ClockWidgetConfig.class.getName(), configure.getComponent().getClassName());
        assertEquals(id, configure.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
    }

    @Test
    public void startsTheServiceOnlyWhenItIsNotRunning() {
        int id = widgets.createWidget(ClockWidgetProvider.class, R.layout.clockwidget_layout);
        // No service is listed as running yet, so creating the widget starts WidgetService.
        assertEquals(WidgetService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        // Lists WidgetService under this app's package, which is exactly what ServiceUtils matches
        // on.
        running.service = new ComponentName(app, WidgetService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
        widgets.getAppWidgetProviderFor(id).onUpdate(app, manager, new int[]{id});
        // The service is already running, so the update starts nothing.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void removingAWidgetDropsItsTimerAndTheLastStopsTheService() throws Exception {
        int[] ids = widgets.createWidgets(ClockWidgetProvider.class, R.layout.clockwidget_layout, 2);
        // Started without a widget id, so both widgets get timers.
        Robolectric.buildService(WidgetService.class).create().startCommand(0, 1);
        assertEquals(2, WidgetService.timers.size());

        delete(ids[0]);
        assertFalse(WidgetService.timers.containsKey(ids[0]));
        assertTrue(WidgetService.timers.containsKey(ids[1]));
        assertFalse(drawables().containsKey(ids[0]));
        // One widget remains, so the service is not stopped.
        assertNull(shadowOf(app).getNextStoppedService());

        delete(ids[1]);
        assertTrue(WidgetService.timers.isEmpty());
        // Removing the last widget stops the service.
        assertEquals(WidgetService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    /** What the system does when the user removes a widget. */
    void delete(int id) throws Exception {
        Field infos = ShadowAppWidgetManager.class.getDeclaredField("widgetInfos");
        infos.setAccessible(true);
        ((Map<?, ?>) infos.get(widgets)).remove(id);
        new ClockWidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
    }

    /**
     * Reads the provider's private static drawable cache, which is keyed by widget id.
     */
    static Map<?, ?> drawables() throws Exception {
        Field field = ClockWidgetProvider.class.getDeclaredField("hmDrawableObjects");
        field.setAccessible(true);
        return (Map<?, ?>) field.get(null);
    }
}
