/*
 * Gathers the steps the tests repeat in place of the device: returning static state to what a new
 * process would hold, pumping the main looper until background work shows up, opening the
 * configuration screen, and reading, tapping or searching views. await drives everything that
 * lands later, since Room and AsyncTask finish on other threads and post their results to the main
 * looper. rows reads the list through its adapter rather than from the screen, so rows scrolled
 * out of view are read too.
 */
package com.norroren.analog;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.arch.lifecycle.ViewModelProvider;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.norroren.analog.room.WatchDB;
import com.norroren.analog.utils.Preferences;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.function.BooleanSupplier;

/** The host's part that Android does on a device: fresh process state, waiting for work to land. */
public class Host {

    /**
     * Robolectric keeps loaded classes between tests; a new process would start with these empty.
     * The clock is set to 2026-12-16 10:20:30 UTC.
     */
    public static void newProcess() throws Exception {
        SystemClock.setCurrentTimeMillis(1797416430000L);
        // Each static goes back to what a freshly loaded class would hold, so no test sees an
        // earlier test's database, preferences or view model factory.
        setStatic(WatchDB.class, "INSTANCE", null);
        setStatic(Preferences.class, "sharedPref", null);
        setStatic(ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
        // The drawable cache gets an empty map rather than null, and the zone map is cleared in
        // place.
        setStatic(ClockWidgetProvider.class, "hmDrawableObjects", new java.util.HashMap<>());
        ClockWidgetProvider.hmTimeZones.clear();
        ClockWidgetProvider.defaultTime = null;
        ClockWidgetConfig.mAppWidgetId = 0;
        // The timers are cancelled before the map is dropped; once the map is null they could no
        // longer be reached.
        stopTimers();
        WidgetService.timers = null;
        // Owned purchases are static as well, so the restore tests start from an empty store.
        BillingClient.OWNED_PURCHASES.clear();
    }

    /**
     * Only cancels the timers; they stay in the map until newProcess drops it.
     */
    public static void stopTimers() {
        if (WidgetService.timers != null) {
            for (Timer timer : WidgetService.timers.values()) {
                timer.cancel();
            }
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // A null target sets a static field, and setAccessible lets this reach private ones.
        field.set(null, value);
    }

    /** Runs the main looper until the condition holds; Room and AsyncTask work on real threads. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Gives up after ten seconds without failing, so the caller's next assertion reports what
        // went wrong.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idles first, so results posted by background threads are delivered before the
            // condition is checked.
            idle();
            if (condition.getAsBoolean() || System.currentTimeMillis() > end) {
                return;
            }
            Thread.sleep(20);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the configuration screen for a widget as the launcher does, and waits for its rows. */
    public static ClockWidgetConfig configure(int widgetId, int rows) throws InterruptedException {
        return configureScreen(widgetId, rows).get();
    }

    /** The same, keeping the screen's controller for what Android does to it later. */
    public static ActivityController<ClockWidgetConfig> configureScreen(int widgetId, int rows)
            throws InterruptedException {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        ActivityController<ClockWidgetConfig> screen = Robolectric.buildActivity(ClockWidgetConfig.class, intent).setup();
        RecyclerView list = screen.get().findViewById(R.id.recycler_view);
        // Waits for the exact count, which is eleven on a fresh install with the bundle row; a
        // wrong count only adds a delay up to the timeout.
        await(() -> list.getAdapter().getItemCount() == rows);
        return screen;
    }

    /** Each row of the list as the list binds it: the watch name, then its mark. */
    @SuppressWarnings("unchecked")
    public static List<String> rows(RecyclerView list) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Creates and binds a new holder of view type 0 for each position, off screen, so
            // every row is read whatever is laid out.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            View view = holder.itemView;
            TextView poster = view.findViewById(R.id.tvBuyPoster);
            // A visible poster's text wins; failing that, the purchased icon gives Purchased; with
            // neither, the mark is empty and the row is the name plus a trailing space.
            String mark = poster.getVisibility() == View.VISIBLE ? poster.getText().toString()
                    : view.findViewById(R.id.ivPurchased).getVisibility() == View.VISIBLE ? "Purchased" : "";
            rows.add(((TextView) view.findViewById(R.id.tvWatchName)).getText() + " " + mark);
        }
        return rows;
    }

    /** Taps the name of the row at this position, as a user does once it is scrolled into view. */
    public static void tap(RecyclerView list, int position) {
        // Scrolling and idling first lays the row out, since findViewHolderForAdapterPosition
        // finds no holder for a row that has not been laid out.
        list.scrollToPosition(position);
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tvWatchName).performClick();
        idle();
    }

    /** The first view of this type in the tree. */
    public static <T extends View> T find(View root, Class<T> type) {
        // Searches depth first, checking a parent before its children; returns null when no view
        // of the type exists.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A purchase as the store hands it over after a payment. */
    public static Purchase purchase(String sku, String orderId) throws Exception {
        // The order id becomes the transaction id that the tests read back, and the fixed
        // purchaseTime lets them compare the stored date with a new Date built from the same
        // value.
        return new Purchase(new JSONObject().put("orderId", orderId).put("packageName", "com.norroren.analog")
                .put("productId", sku).put("purchaseTime", 1765880000000L).toString(), "signature");
    }
}
