/*
 * Holds the app's fixed colour values as ARGB ints, each parsed once from a hex string when the
 * class is first loaded.
 */
package com.meltezo.xinwenzhuan.helper;

import android.graphics.Color;

public class Colors {

    /**
     * Color.parseColor throws IllegalArgumentException on a malformed string, and a throw here
     * would fail class initialisation, so every constant must stay a valid "#RRGGBB" or
     * "#AARRGGBB" literal.
     */
    public static final int COLOR_CORAL = Color.parseColor("#FF5645");
    public static final int COLOR_YELLOW = Color.parseColor("#FFEC49");
    public static final int COLOR_DARK_AMBER = Color.parseColor("#C18E00");
    public static final int COLOR_DARK_GRAY = Color.parseColor("#323232");
    public static final int COLOR_RED = Color.parseColor("#FF3300");
    public static final int COLOR_ORANGE = Color.parseColor("#FF6523");
    public static final int COLOR_GRAY = Color.parseColor("#8E8E8E");
    public static final int COLOR_GOLD_YELLOW = Color.parseColor("#FFE100");
    public static final int COLOR_PALE_YELLOW = Color.parseColor("#FBF35F");
    public static final int COLOR_BLUE = Color.parseColor("#3FA3F1");
    public static final int COLOR_BROWN = Color.parseColor("#503200");
    /**
     * The eight-digit form puts alpha first: 0x99 is 153 of 255, so this is the brown above at
     * about 60% opacity.
     */
    public static final int COLOR_BROWN_TRANSLUCENT = Color.parseColor("#99503200");
    public static final int COLOR_CRIMSON = Color.parseColor("#FC3B40");
    public static final int COLOR_ORANGE_BROWN = Color.parseColor("#C57100");
    public static final int COLOR_NAVY = Color.parseColor("#00001E");
    public static final int COLOR_SALMON = Color.parseColor("#d9715f");

}
