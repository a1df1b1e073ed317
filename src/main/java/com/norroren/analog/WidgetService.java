package com.norroren.analog;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.text.format.Time;
import android.util.Log;

import com.norroren.analog.utils.Preferences;

import java.util.HashMap;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A service class, which will run in the background and will use timers to refresh and upadate
 * the time of every widget each second.
 */
public class WidgetService extends Service {

    /**
     * One timer per widget id. It is static so ClockWidgetProvider.onDeleted can cancel a removed
     * widget's timer, and it is null until this service's onCreate runs.
     */
    public static HashMap<Integer, Timer> timers;
    public static boolean hasSecondsHand = true;
    public static boolean isServiceStarted = false;
    private final IBinder binder = new MyBinder();
    private final Handler mHandler = new Handler();
    private boolean isScreenOff = false;

    /**
     * Returns the binder used by the configuration screen
     *
     * @param intent: Android intent
     * @return: binder to this service
     */
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Starts in the foreground and registers for screen and time changes
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Preferences.init(this);
        // From Android O a notification needs a channel. Both paths make the service run in the
        // foreground while its timers redraw the widgets.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startMyOwnForeground();
        } else {
            startForeground(1, new Notification());
        }

        // Screen on/off and minute-tick broadcasts reach only receivers registered at run time,
        // not ones declared in the manifest.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF); // Register Broadcast Intent for Screen Off
        filter.addAction(Intent.ACTION_SCREEN_ON); // Register Broadcast Intent for Screen ON
        filter.addAction(Intent.ACTION_TIME_TICK); // Register Broadcast Intent for Time Change Every Minute
        filter.addAction(Intent.ACTION_TIME_CHANGED); // Register Broadcast Intent for Time Changes by User
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED); // Register Broadcast Intent for Timezone Change
        try {
            // Passing mHandler makes onReceive run on the thread that created the service.
            registerReceiver(mIntentReceiver, filter, null, mHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }

        timers = new HashMap<Integer, Timer>();
    }

    /**
     * Shows the ongoing notification through a notification channel
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startMyOwnForeground() {
        String NOTIFICATION_CHANNEL_ID = "com.norroren.analog";
        String channelName = "My Background Service";
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        Notification notification = notificationBuilder.setOngoing(true)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle("App is running in background")
                .setPriority(NotificationManager.IMPORTANCE_MIN)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        startForeground(2, notification);
    }

    /**
     * This piece of code will run everytime a system or any widget wants to start the service
     *
     * @param intent: Android Intent Object
     * @return START_STICKY
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        Log.e("Service Started", "Service started");
        isServiceStarted = true;
        Log.i("WidgetService", "Seconds Hand: " + hasSecondsHand);

        // An intent carrying "WidgetId" schedules only that widget. A null intent, as after a
        // START_STICKY restart, or one without the extra reschedules every widget.
        if (intent != null && intent.getExtras() != null
                && intent.getExtras().containsKey("WidgetId")) {
            // New widget sending its WidgetId
            Log.i("WidgetService", "onStartCommand Inside New Widget Case");
            int widgetId = intent.getExtras().getInt("WidgetId", 0);
            // A WidgetId of 0 stops the service instead of scheduling a timer.
            if (widgetId == 0) {
                stopSelf();
            } else {
                startScheduler(widgetId);
            }
        } else {
            // No WidgetId was sent, so schedule every widget that is present
            Log.i("WidgetService", "onStartCommand Inside Old Widget Case");
            startScheduler(this);
        }

        // START_STICKY has the system recreate the service after it is killed and call this method
        // with a null intent.
        return START_STICKY;
    }

    /**
     * Destroy the service
     */
    @Override
    public void onDestroy() {
        unregisterReceiver(mIntentReceiver);
        // The timers' threads outlive the service unless cancelled here.
        for (Timer timer : timers.values()) {
            timer.cancel();
            timer.purge();
        }
        timers.clear();
        isServiceStarted = false;
        super.onDestroy();
    }

    public void startScheduler(Context context) {
        AppWidgetManager awm = AppWidgetManager.getInstance(context);
        int[] ids = awm.getAppWidgetIds(new ComponentName(ClockWidgetProvider.PKG, ClockWidgetProvider.CLS));
        Log.i("Start Schedule", "No. of widgets currently present: " + ids.length);

        // With no widgets present no timer starts, but the service keeps running.
        if (ids.length > 0) {
            for (int i = 0; i < ids.length; i++) {
                Log.i("Start Schedule", "Started Widget Clock id: " + ids[i]);
                startScheduler(ids[i]);
            }
        }
    }

    /**
     * Starts a timer that redraws the given widget every second
     */
    private void startScheduler(int widgetId) {
        // Each widget gets its own Timer thread, which fires at once and then every 1000 ms.
        // Replacing an id's timer cancels the old one, so a widget never has two timers redrawing
        // it.
        Timer timer = new Timer();
        timer.scheduleAtFixedRate(new UpdateClockWidget(widgetId), 0, 1000);
        Timer previous = timers.put(widgetId, timer);
        if (previous != null) {
            previous.cancel();
            previous.purge();
        }
    }

    /**
     * Timer task that updates one widget
     */
    class UpdateClockWidget extends TimerTask {
        private int mAppWidgetId;

        public UpdateClockWidget(int appWidgetId) {
            mAppWidgetId = appWidgetId;
        }

        /**
         * Schedule to run after every second, and after every run, it updates the visual interface of the widget
         */
        @Override
        public void run() {
            // Runs on the Timer's own thread, not on the main thread.
            Log.e("Service ", "Inside Scheduler");
            final AppWidgetManager awm = AppWidgetManager.getInstance(getBaseContext());
            ClockWidgetProvider.updateAppWidget(getBaseContext(), awm, mAppWidgetId);
        }

    }

    /**
     * Lets a client in the same process reach this service instance directly.
     */
    public class MyBinder extends Binder {
        WidgetService getService() {
            return WidgetService.this;
        }
    }

    /**
     * Follows timezone changes and stops or restarts the timers when the screen turns off or on
     */
    private final BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Widgets whose Time uses the zone held in defaultTime get a Time in the new zone.
            // Widgets set to another zone keep theirs.
            if (intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED)) {
                String time_zone = intent.getStringExtra("time-zone");
                TimeZone tz = TimeZone.getTimeZone(time_zone);
                String tz_id = tz.getID();
                Time time = new Time(tz_id);
                Iterator<Integer> it = ClockWidgetProvider.hmTimeZones.keySet()
                        .iterator();
                while (ClockWidgetProvider.defaultTime != null
                        && it.hasNext()) {
                    Integer app_widget_id = it.next();
                    Time watchTime = ClockWidgetProvider.hmTimeZones
                            .get(app_widget_id);
                    if (ClockWidgetProvider.defaultTime.getID()
                            .equalsIgnoreCase(watchTime.timezone)) {
                        ClockWidgetProvider.hmTimeZones.put(app_widget_id, time);
                    }
                }
            }

            // Screen on is handled before the isScreenOff check so it can clear the flag and
            // restart the timers of all widgets.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                isScreenOff = false;
                startScheduler(context);
            }
            // While the screen is off, other broadcasts such as the minute tick are ignored. A
            // timezone change is still applied above.
            if (isScreenOff) {
                return;
            }
            // Screen off cancels and removes every timer, so no widget is redrawn until the screen
            // is on again.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                isScreenOff = true;
                if (timers != null) {
                    for (Timer timer : timers.values()) {
                        timer.cancel();
                        timer.purge();
                    }
                    timers.clear();
                }
            }
        }
    };

}
