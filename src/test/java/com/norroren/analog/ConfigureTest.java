/*
 * Walks the widget configuration screen from the watch list to a saved choice: picking a watch,
 * choosing or skipping a time zone, the result handed back to the launcher, and the service start
 * that redraws the widget. setUp creates one widget and makes binding to WidgetService return a
 * real binder, since the screen binds to that service. The last test follows how the bundle row
 * appears and disappears as watches are bought, across a screen recreation.
 */
package com.norroren.analog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.norroren.analog.utils.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ConfigureTest {

    Application app;
    ShadowAppWidgetManager widgets;
    /**
     * The widget created in setUp; the saved preference keys are built from this id.
     */
    int widgetId;

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        widgetId = widgets.createWidget(ClockWidgetProvider.class, R.layout.clockwidget_layout);
        // Creating the widget has already started WidgetService, so that start is dropped and
        // getNextStartedService later sees only the one the screen makes.
        shadowOf(app).clearStartedServices();
        // Android hands the bound service's binder to the screen.
        WidgetService bound = Robolectric.buildService(WidgetService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, WidgetService.class), bound.onBind(null));
    }

    @After
    public void tearDown() {
        // Cancels the service timers, which otherwise keep firing on their own threads after the
        // test ends.
        Host.stopTimers();
    }

    @Test
    public void configuresAWidgetWithAChosenZone() throws Exception {
        ClockWidgetConfig config = Host.configure(widgetId, 11);
        RecyclerView list = config.findViewById(R.id.recycler_view);
        // The bundle row has no mark, so Host.rows returns its name followed by a single trailing
        // space.
        assertEquals(Arrays.asList("Buy Bundle ", "Watch 01 Free", "Watch 02 Buy", "Watch 03 Buy", "Watch 04 Buy",
                "Watch 05 Buy", "Watch 06 Buy", "Watch 07 Buy", "Watch 08 Buy", "Watch 09 Buy", "Watch 10 Buy"),
                Host.rows(list));

        // Row 1 is the free watch, which needs no purchase; the positive answer opens the zone
        // search.
        Host.tap(list, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        Dialog search = ShadowDialog.getLatestDialog();
        ListView zones = Host.find(search.getWindow().getDecorView(), ListView.class);
        // Before any filter is applied, the list holds every zone id the JVM knows.
        assertEquals(TimeZone.getAvailableIDs().length, zones.getCount());
        Host.find(search.getWindow().getDecorView(), EditText.class).setText("tokyo");
        assertTrue(zones.getCount() < 5);
        // Finds the position of the Tokyo entry among the few entries the filter left.
        int tokyo = 0;
        while (!zones.getItemAtPosition(tokyo).toString().contains("Asia/Tokyo")) {
            tokyo++;
        }
        zones.performItemClick(null, tokyo, tokyo);
        Host.idle();

        assertFalse(search.isShowing());
        // The saved choice is 1 for the tapped Watch 01, keyed by widget id in the same way as the
        // zone.
        assertEquals(1, Preferences.getInt("choice" + widgetId));
        assertEquals("Asia/Tokyo", Preferences.getString("timezone" + widgetId));
        assertTrue(config.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        assertEquals(widgetId, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        // The screen starts WidgetService with the widget id under the WidgetId extra and leaves
        // no binding behind.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(widgetId, started.getIntExtra("WidgetId", 0));
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());

        // The started service redraws the widget in its new zone.
        Robolectric.buildService(WidgetService.class, started).create().startCommand(0, 1);
        TextView zone = widgets.getViewFor(widgetId).findViewById(R.id.tvTimeZone);
        Host.await(() -> zone.getText().toString().equals("Asia/Tokyo"));
        assertEquals("Asia/Tokyo", zone.getText().toString());
    }

    @Test
    public void defaultZoneAndClosingWithoutAWidget() throws Exception {
        ClockWidgetConfig config = Host.configure(widgetId, 11);
        Host.tap(config.findViewById(R.id.recycler_view), 1);
        // Declining the zone search keeps the device's default zone and still finishes the screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle();
        assertEquals(TimeZone.getDefault().getID(), Preferences.getString("timezone" + widgetId));
        assertTrue(config.isFinishing());

        // The widget id is held in a static, so it is cleared before the screen is opened with no
        // id extra; that screen must finish at once.
        ClockWidgetConfig.mAppWidgetId = 0;
        Intent noWidget = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
        assertTrue(Robolectric.buildActivity(ClockWidgetConfig.class, noWidget).setup().get().isFinishing());
    }

    @Test
    // Tall enough for every row, so the layout after the change meets the removed last row.
    @Config(qualifiers = "h2000dp")
    public void bundleRowOnlyWhileTwoOrMoreAreUnowned() throws Exception {
        ActivityController<ClockWidgetConfig> screen = Host.configureScreen(widgetId, 11);
        // A rotation makes a new screen, which is handed the same watch list again.
        screen.recreate();
        Host.idle();
        ClockWidgetConfig config = screen.get();
        RecyclerView list = config.findViewById(R.id.recycler_view);
        // The recreated screen receives the same watch list again, and the bundle row must still
        // appear once, not twice.
        assertEquals(1, Collections.frequency(Host.rows(list), "Buy Bundle "));
        assertEquals(11, list.getAdapter().getItemCount());

        List<Purchase> bought = new ArrayList<>();
        // Buys watches 2 to 8 in one update, leaving 9 and 10 unowned, so the bundle row stays and
        // the count remains eleven.
        for (int n = 2; n <= 8; n++) {
            bought.add(Host.purchase("com.norroren.analog.watch" + n, "GPA." + n));
        }
        config.getBillingManager().onPurchasesUpdated(BillingClient.BillingResponse.OK, bought);
        Host.await(() -> Host.rows(list).contains("Watch 08 Purchased"));
        assertEquals(11, list.getAdapter().getItemCount());
        assertEquals("Buy Bundle ", Host.rows(list).get(0));

        config.getBillingManager().onPurchasesUpdated(BillingClient.BillingResponse.OK,
                Arrays.asList(Host.purchase("com.norroren.analog.watch9", "GPA.9")));
        // Buying watch 9 leaves only watch 10 unowned; with fewer than two unowned, the bundle row
        // goes and ten rows remain.
        Host.await(() -> list.getAdapter().getItemCount() == 10);
        // All ten rows fit on the tall screen, so the count of laid-out children must also drop to
        // ten.
        assertEquals(10, list.getChildCount());
        assertEquals("Watch 01 Free", Host.rows(list).get(0));
        assertEquals("Watch 10 Buy", Host.rows(list).get(9));
    }
}
