/*
 * Static wrapper around one app-private SharedPreferences store. init must run with a Context
 * before any save or get call, because sharedPref stays null until then. Each getter falls back to
 * a type-specific default when the key is absent.
 */
package com.norroren.analog.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {

    private static final String PREF_NAME = "com.norroren.analog.Prefs";
    private static SharedPreferences sharedPref;
    public static final String FIRST_TIME = "FIRST_TIME";
    public static final String TIMEZONE = "timezone";
    public static final String CHOICE = "choice";

    public static void init(Context ctx) {
        // The null check makes repeated init calls harmless; later contexts are ignored once the
        // store is opened.
        if (sharedPref == null)
            sharedPref = ctx.getSharedPreferences(PREF_NAME,
                    Context.MODE_PRIVATE);
    }

    public static void clear(String key) {
    }

    public static void saveValue(String key, String value) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, value);
        // apply writes to disk in the background, but reads in this process see the new value at
        // once.
        editor.apply();
    }

    public static void saveValue(String key, long value) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong(key, value);
        editor.apply();
    }


    public static void saveValue(String key, int value) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(key, value);
        editor.apply();
    }


    public static void saveValue(String key, boolean value) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static String getString(String key) {
        // A missing key reads as an empty string. As with SharedPreferences generally, reading a
        // key stored under another type throws ClassCastException.
        return sharedPref.getString(key, "");
    }

    public static String getString(String key, String defVal) {
        return sharedPref.getString(key, defVal);
    }

    public static int getInt(String key) {
        return sharedPref.getInt(key, 0);
    }

    public static int getInt(String key, int defVal) {
        return sharedPref.getInt(key, defVal);
    }

    public static long getLong(String key) {
        return sharedPref.getLong(key, 0);
    }

    public static boolean getBoolean(String key) {
        return sharedPref.getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean val) {
        return sharedPref.getBoolean(key, val);
    }

    /**
     * Unlike getBoolean(key), an unset key reads as true until a value is saved.
     */
    public static boolean getBooleanOrTrue(String key) {
        return sharedPref.getBoolean(key, true);
    }

    public static void clearAll() {
        // Removes every stored key, not only the ones named by the constants above.
        sharedPref.edit().clear().apply();
    }

}
