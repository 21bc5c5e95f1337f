package com.meltezo.pushsdk.core.util;

import android.os.Build;

/**
 * Tells the vendor system the device runs; PushParams picks shorter tag names on Flyme.
 */
public class OSUtils {

    public enum ROM {
        Flyme,
        Other
    }

    /**
     * Meizu's Flyme names itself in the build display id ("Flyme 8.0.5.0A"); the manufacturer is
     * the fallback.
     */
    public static ROM getRomType() {
        String display = Build.DISPLAY == null ? "" : Build.DISPLAY;
        if (display.toLowerCase().contains("flyme") || "meizu".equalsIgnoreCase(Build.MANUFACTURER)) {
            return ROM.Flyme;
        }
        return ROM.Other;
    }
}
