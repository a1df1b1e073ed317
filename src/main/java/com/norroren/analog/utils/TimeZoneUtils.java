/*
 * Builds a list of every time zone ID the runtime knows, each labelled with its display name, ID
 * and current GMT offset. It also shows the dialogs for choosing one. The advisory dialog offers
 * two options: a specific zone, which opens the searchable list, or the default zone. The
 * selection goes to the listener's onCompleted method.
 */
package com.norroren.analog.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.text.format.DateUtils;
import android.widget.Toast;

import com.norroren.analog.dataaccess.TimeZoneInfo;
import com.norroren.analog.listeners.TimeZoneListener;

import ir.mirrajabi.searchdialog.SimpleSearchDialogCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class TimeZoneUtils {

    public static ArrayList<TimeZoneInfo> populateTZItems() {
        ArrayList<TimeZoneInfo> tzItems = new ArrayList<>();
        String[] tzs = TimeZone.getAvailableIDs();
        for (int i = 0; i < tzs.length; i++) {
            String id = tzs[i];
            // getDisplayName with no arguments gives the long standard-time name in the default
            // locale.
            String name = TimeZone.getTimeZone(id).getDisplayName();
            String gmt = getCurrentTimezoneOffset(id);
            // An ID of "Asia/Kolkata" yields a label ending in " - Asia/Kolkata (GMT +05:30)"; the
            // ID is stored separately for later lookup.
            tzItems.add(new TimeZoneInfo(name + " - " + id + " (" + gmt + ")", id));
        }
        return tzItems;
    }

    public static void showTZDialog(final ArrayList<TimeZoneInfo> items, final Context context, final TimeZoneListener listener) {
        SimpleSearchDialogCompat<TimeZoneInfo> searchDialogCompat = new SimpleSearchDialogCompat<>(context, "Select Timezone",
                "Search...", null, items, (dialog, item, position) -> {
            // Without a listener, the chosen item's title is only shown as a toast.
            if (listener != null)
                listener.onCompleted(item);
            else
                Toast.makeText(context, item.getTitle(), Toast.LENGTH_SHORT).show();
            // The dialog is dismissed after either branch runs.
            dialog.dismiss();
        });
        searchDialogCompat.show();
    }

    public static void showTimeZoneAdvisoryDialog(final ArrayList<TimeZoneInfo> items, final Context context, final TimeZoneListener listener) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle("Timezone Selection");
        alertDialog.setMessage("You can either choose a specific Timezone or choose your current timezone.");
        alertDialog.setPositiveButton("Choose Timezone", (dialog,  which) -> showTZDialog(items, context, listener));
        // The default option reports null as the chosen item.
        alertDialog.setNegativeButton("Default Timezone", (dialog, which) -> listener.onCompleted(null));
        alertDialog.show();
    }

    public static String getCurrentTimezoneOffset(String id) {
        TimeZone tz = TimeZone.getTimeZone(id);
        Calendar mCalendar = GregorianCalendar.getInstance(tz);
        // getTimeInMillis is the current instant whatever the zone, so the offset includes any
        // daylight saving now in effect.
        int offset = tz.getOffset(mCalendar.getTimeInMillis());
        // The offset is in milliseconds. For -12600000, integer division gives -3 hours, hence
        // "03", and -210 % 60 gives -30 minutes, hence "30". Math.abs is needed because Java's
        // remainder keeps the dividend's sign; the sign is added separately, giving "GMT -03:30".
        String hours = String.format("%02d", Math.abs(offset / DateUtils.HOUR_IN_MILLIS));
        String mins = String.format("%02d", Math.abs((offset / DateUtils.MINUTE_IN_MILLIS) % 60));
        return "GMT " + (offset >= 0 ? "+" : "-") + hours +":" +mins;
    }
}
