package com.norroren.analog;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.format.Time;
import android.util.Log;
import android.widget.RemoteViews;

import com.norroren.analog.dataaccess.DrawableObject;
import com.norroren.analog.utils.ImageGeneration;
import com.norroren.analog.utils.Preferences;
import com.norroren.analog.utils.ServiceUtils;

import java.util.HashMap;
import java.util.TimeZone;
import java.util.Timer;

/**
 * This class is extending the AppWidgetProvider class and overriding some of its functions and
 * putting our own code inside it.
 * <p/>
 * Below are some of the important functions -
 * onUpdate: redraws every widget with the user selected watch and makes sure the service is running
 * updateAppWidget: builds the widget views and pushes them to the widget
 * getPendingIntent: opens the configuration screen when the widget is tapped
 */
public class ClockWidgetProvider extends AppWidgetProvider {

    /**
     * CLS and PKG together name this provider, which is how all of its widget ids are listed.
     */
    public static final String CLS = "com.norroren.analog.ClockWidgetProvider";
    public static final String PKG = ClockWidgetProvider.class.getPackage().getName();
    public static boolean hasBackground, hasMarkers, hasNumbers;
    public static int DISPLAYWIDTH, DISPLAYHEIGHT;
    /**
     * Dial and hand drawables cached per widget id. prepareWidget rebuilds them when the choice or
     * timezone changes.
     */
    private static HashMap<Integer, DrawableObject> hmDrawableObjects = new HashMap<>();
    public static String SKINVALUE = "CYAN";
    public static TimeZone defaultTime;
    private static boolean mChanged; //Set when the drawable bounds need to be recalculated
    /**
     * Time per widget id. onTimeChanged creates it, and prepareWidget reads its zone and date for
     * the text views.
     */
    public static HashMap<Integer, Time> hmTimeZones = new HashMap<>();

    private static Drawable background_drawable;

    /**
     * This method is called whenever the system asks the widgets to be updated
     *
     * @param context: application context
     * @param appWidgetManager: android manager which manager all the widgets
     * @param appWidgetIds: ID of all the widgets present
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        Log.e("onUpdate", "Inside onUpdate");
        // Perform this loop procedure for each App Widget that belongs to this provider
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }

        Log.i("ClockWidgetProvider", "onUpdate Visited");
        Log.i("ClockWidgetProvider", "Service is Running: " + ServiceUtils.isMyServiceRunning(context, WidgetService.class));
        // From API 26 a background app may start a service only as a foreground service, and
        // WidgetService.onCreate calls startForeground for that.
        if (!ServiceUtils.isMyServiceRunning(context, WidgetService.class)) {
            if (Build.VERSION.SDK_INT >= 26) {
                context.startForegroundService(new Intent(context, WidgetService.class));
            } else {
                context.startService(new Intent(context, WidgetService.class));
            }
        }
    }

    /**
     * Builds the views of one widget and pushes them to the widget manager
     *
     * @param context          - application context
     * @param appWidgetManager - android manager which manager all the widgets
     * @param appWidgetId      - ID of the widget
     */
    public static void updateAppWidget(Context context,
                                       AppWidgetManager appWidgetManager, int appWidgetId) {

        // Captured once. WidgetService compares against it to find the widgets that follow the
        // device timezone.
        if (defaultTime == null) {
            defaultTime = TimeZone.getDefault();
        }

        RemoteViews views = new RemoteViews(context.getPackageName(), (R.layout.clockwidget_layout));

        prepareWidget(context, views, appWidgetId);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * @param context: Current context
     * @param views:   views of the widget to fill
     */
    private static void prepareWidget(Context context, RemoteViews views, int appWidgetId) {
        Preferences.init(context);
        // A widget without saved settings uses choice 1 and the device timezone.
        int choice = Preferences.getInt(Preferences.CHOICE + appWidgetId, 1);
        String timezoneId = Preferences.getString(Preferences.TIMEZONE + appWidgetId, TimeZone.getDefault().getID());

        DrawableObject drawableObject = hmDrawableObjects.get(appWidgetId);


        // Drawables are loaded again only when none are cached, or when the saved choice or
        // timezone differs from the cached object.
        if (drawableObject == null || drawableObject.choice != choice || drawableObject.timezoneID != timezoneId) {
            drawableObject = new DrawableObject();
            drawableObject.timezoneID = timezoneId;
            ImageGeneration.populateDrawables(context, drawableObject, choice);
            hmDrawableObjects.put(appWidgetId, drawableObject);
        }

        // The bitmap takes the dial's intrinsic size, so the whole dial fits into it.
        DISPLAYWIDTH = drawableObject.dial_drawable.getIntrinsicWidth();
        DISPLAYHEIGHT = drawableObject.dial_drawable.getIntrinsicHeight();

        Bitmap bitmap = Bitmap.createBitmap(DISPLAYWIDTH, DISPLAYHEIGHT, Bitmap.Config.ARGB_8888);
        bitmap = onTimeChanged(context, bitmap, appWidgetId, drawableObject.timezoneID);

        views.setImageViewBitmap(R.id.dialimg, bitmap);

        // hmTimeZones has an entry for this widget only after onTimeChanged, so the text views
        // must be filled after the bitmap is drawn.
        views.setTextViewText(R.id.tvTimeZone, hmTimeZones.get(appWidgetId).timezone);
        views.setTextViewText(R.id.tvDate, hmTimeZones.get(appWidgetId).format("%d %B %Y"));
        views.setOnClickPendingIntent(R.id.Widget, getPendingIntent(context, appWidgetId));
    }

    /**
     * Creates the intent that opens the configuration screen for a widget
     *
     * @param context: Current context
     * @return : PendingIntent
     */
    private static PendingIntent getPendingIntent(Context context, int widgetId) {
        // Tapping a widget opens the configuration screen for that widget.
        Intent configIntent = new Intent(context, ClockWidgetConfig.class);
        configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // PendingIntents are matched without their extras. Putting the intent's own URI in the
        // data makes each widget's intent distinct, so with request code 0 and FLAG_UPDATE_CURRENT
        // one widget's id does not replace another's.
        configIntent.setData(Uri.parse(configIntent.toUri(Intent.URI_INTENT_SCHEME)));
        return PendingIntent.getActivity(context, 0, configIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        Log.e("onDelete", "Inside onDelete");
        if (WidgetService.timers != null) {
            for (int i = 0; i < appWidgetIds.length; i++) {
                int widgetId = appWidgetIds[i];

                // Drops the cached drawables of each removed widget and stops its one-second
                // timer.
                hmDrawableObjects.remove(widgetId);

                Timer timer = WidgetService.timers.remove(widgetId);
                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                    Log.i("onDeleted", "Timer Canceled and Purged for App Widget " + widgetId);
                }
            }
        }

        AppWidgetManager awm = AppWidgetManager.getInstance(context);
        int[] ids = awm.getAppWidgetIds(new ComponentName(PKG, CLS));

        // Stop the service once no widget is left
        if (ids.length == 0) {
            context.stopService(new Intent(context, WidgetService.class));
        }
    }

    /**
     * Draws background, dial and hands centred in the bitmap. hours runs 0 to 24 and minutes 0 to
     * 60, both with fractions. seconds is a fraction of a minute, from 0 to just under 1.
     */
    protected static void onDrawClock(Context context, Canvas canvas, int appWidgetId, float seconds, float minutes, float hours) {

        // mChanged is read and cleared at once, so bounds are recomputed only on the draw that
        // follows a change.
        boolean changed = mChanged;

        if (changed) {
            mChanged = false;
        }

        Log.e("Inside onDraw", "Inside onDraw");

        if (background_drawable == null) {
            background_drawable = context.getResources().getDrawable(R.drawable.back_org);
        }
        DrawableObject drawableObject = hmDrawableObjects.get(appWidgetId);

        Drawable dial_drawable = drawableObject.dial_drawable;
        Drawable hour_drawable = drawableObject.hour_drawable;
        Drawable minute_drawable = drawableObject.minute_drawable;
        Drawable second_drawable = drawableObject.second_drawable;

        boolean scaled = false;

        int availableWidth = DISPLAYWIDTH;
        int availableHeight = DISPLAYHEIGHT;

        // Example: a 300 x 300 dial gives a centre of 150, 150.
        int x = availableWidth / 2;
        int y = availableHeight / 2;

        int dial_width = dial_drawable.getIntrinsicWidth();
        int dial_height = dial_drawable.getIntrinsicHeight();

        // The canvas shrinks evenly around the centre when the space is smaller than the dial. For
        // example, 200 x 300 available for a 400 x 400 dial gives min(0.5, 0.75) = 0.5.
        if (availableWidth < dial_width || availableHeight < dial_height) {
            scaled = true;
            float scale = Math.min((float) availableWidth / (float) dial_width,
                    (float) availableHeight / (float) dial_height);
            canvas.save();
            canvas.scale(scale, scale, x, y);
        }
        if (changed) {
            // Bounds are centred on x, y. A 300 wide dial at x = 150 spans 0 to 300.
            background_drawable.setBounds(x - (dial_width / 2), y - (dial_height / 2),
                    x + (dial_width / 2), y + (dial_height / 2));
        }
        background_drawable.draw(canvas);

        canvas.save();

        if (availableWidth < dial_width || availableHeight < dial_height) {
            scaled = true;
            float scale = Math.min((float) availableWidth / (float) dial_width,
                    (float) availableHeight / (float) dial_height);
            canvas.save();
            canvas.scale(scale, scale, x, y);
        }
        if (changed) {
            dial_drawable.setBounds(x - (dial_width / 2), y - (dial_height / 2),
                    x + (dial_width / 2), y + (dial_height / 2));
        }
        dial_drawable.draw(canvas);

        canvas.save();
        // 3.5 hours turns the hand 105 degrees. Values past 12 wrap: 15 gives 450, the same as 90.
        canvas.rotate(hours / 12.0f * 360.0f, x, y);

        if (changed) {
            int width = hour_drawable.getIntrinsicWidth();
            int height = hour_drawable.getIntrinsicHeight();
            hour_drawable.setBounds(x - (width / 2), y - (height / 2),
                    x + (width / 2), y + (height / 2));
        }
        hour_drawable.draw(canvas);
        canvas.restore();

        canvas.save();
        // 30.5 minutes turns the hand 183 degrees.
        canvas.rotate(minutes / 60.0f * 360.0f, x, y);

        if (changed) {
            int width = minute_drawable.getIntrinsicWidth();
            int height = minute_drawable.getIntrinsicHeight();
            minute_drawable.setBounds(x - (width / 2), y - (height / 2),
                    x + (width / 2), y + (height / 2));

        }
        minute_drawable.draw(canvas);

        if (WidgetService.hasSecondsHand) {
            canvas.restore();
            canvas.save();
            // seconds already holds second / 60, so the angle is second * 6 degrees. At 15 seconds
            // that is 0.25, giving 90 degrees.
            canvas.rotate(seconds * 360.0f, x, y);

            Log.e("second onTimeChanged", seconds / 30.0f * 360.0f + "");
            if (changed) {
                int width = second_drawable.getIntrinsicWidth();
                int height = second_drawable.getIntrinsicHeight();
                second_drawable.setBounds(x - (width / 2), y - (height / 2),
                        x + (width / 2), y + (height / 2));

            }
            second_drawable.draw(canvas);

        }
        canvas.restore();
        if (scaled) {
            canvas.restore();
        }
    }

    /**
     * This function is used to update the time of a watch and to draw the time hands on the watch
     *
     * @return the bitmap with the clock drawn on it
     */
    protected static Bitmap onTimeChanged(Context context, Bitmap bitmap, int appWidgetId, String timezoneId) {
        // A new Time is made when the widget has none, or when its zone differs from timezoneId
        // ignoring case.
        Canvas canvas = new Canvas(bitmap);

        Time time = hmTimeZones.get(appWidgetId);
        if (time == null || !time.timezone.equalsIgnoreCase(timezoneId)) {
            time = new Time(timezoneId);
            hmTimeZones.put(appWidgetId, time);
        }
        time.setToNow();

        // At 3:30:30, seconds = 0.5, minutes = 30.5 and hours = 3 + 30.5 / 60 ≈ 3.508, so the
        // hands move between marks instead of jumping.
        float seconds = (float) time.second / 60;
        float minutes = time.minute + seconds;

        float hours = time.hour + minutes / 60.0f;

        // Forces every drawable's bounds to be set again on this draw.
        mChanged = true;
        // Clears the bitmap to transparent so the area outside the dial stays see-through.
        bitmap.eraseColor(Color.TRANSPARENT);
        onDrawClock(context, canvas, appWidgetId, seconds, minutes, hours);

        return bitmap;
    }
}
