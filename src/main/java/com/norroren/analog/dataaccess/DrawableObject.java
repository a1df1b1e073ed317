/*
 * Holds the four clock-face drawables, a time zone id, and an int choice that starts at 1.
 */
package com.norroren.analog.dataaccess;

import android.graphics.drawable.Drawable;

public class DrawableObject {

    public Drawable minute_drawable;
    public Drawable hour_drawable;
    public Drawable dial_drawable;
    public Drawable second_drawable;
    public String timezoneID;
    public int choice = 1;

}
