/*
 * Loads the four images of one watch face (dial, hour, minute and second hands) from the app's
 * assets into a DrawableObject. Each asset path is built from a shared prefix, the numeric choice
 * and a fixed file name, and getDrawable decodes each file.
 */
package com.norroren.analog.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import com.norroren.analog.dataaccess.DrawableObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class ImageGeneration {

    private static HashMap<String, Drawable> hmDrawables = new HashMap<String, Drawable>();

    public static final String PATH_PREFIX = "watches/watch";
    public static final String DIAL = "/body_and_dial.png";
    public static final String HOUR = "/hour_needle.png";
    public static final String MINS = "/minutes_needle.png";
    public static final String SECS = "/seconds_needle.png";

    public static void populateDrawables(Context context, DrawableObject obj, int choice) {
        // For choice 3 the dial path is "watches/watch3/body_and_dial.png"; the hand images follow
        // the same pattern.
        obj.dial_drawable = getDrawable(context, PATH_PREFIX + choice + DIAL);
        obj.hour_drawable = getDrawable(context, PATH_PREFIX + choice + HOUR);
        obj.minute_drawable = getDrawable(context, PATH_PREFIX + choice + MINS);
        obj.second_drawable = getDrawable(context, PATH_PREFIX + choice + SECS);
        // The choice is recorded even if some of the images failed to load and were set to null.
        obj.choice = choice;
    }

    public static Drawable getDrawable(Context context, String str) {
        // Try-with-resources closes the asset stream once decoding finishes or fails.
        try (InputStream ims = context.getAssets().open(str)) {
            TypedValue value = new TypedValue();
            // The bitmap keeps its pixel size and is not scaled for screen density.
            value.density = TypedValue.DENSITY_NONE;
            return Drawable.createFromResourceStream(context.getResources(), value, ims, null, null);
        } catch (IOException ignored) {
            // A missing or unreadable asset yields null instead of an exception, so callers must
            // handle null drawables.
            return null;
        }
    }
}
