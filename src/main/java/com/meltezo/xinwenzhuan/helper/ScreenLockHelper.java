/*
 * Keeps the screen-lock switch in a static flag mirrored to Pref under IS_OPEN_SCREEN_LOCK;
 * loadScreenLockState must run first, or the flag stays false.
 */
package com.meltezo.xinwenzhuan.helper;

import com.meltezo.xinwenzhuan.application.App;
import com.galriria.base.StringUtil;
import com.galriria.base.helper.Pref;

public class ScreenLockHelper {

    private static boolean screenLockEnabled;

    public static void loadScreenLockState() {
        screenLockEnabled = Pref.getBoolean("IS_OPEN_SCREEN_LOCK", false);
    }

    public static void setScreenLockEnabled(boolean enabled) {
        screenLockEnabled = enabled;
        Pref.edit().putBoolean("IS_OPEN_SCREEN_LOCK", enabled).apply();
    }

    public static boolean isScreenLockActive() {
        // Also needs a non-empty App.userId, so an enabled switch without a user id stays
        // inactive.
        return screenLockEnabled && StringUtil.isNotEmpty(App.userId());
    }
}
