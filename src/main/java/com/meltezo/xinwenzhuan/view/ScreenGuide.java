package com.meltezo.xinwenzhuan.view;

import com.galriria.base.helper.Pref;
import com.galriria.base.helper.ToastUtils;

/**
 * The reading guide: short tips about the read rewards, and the record that the guide has been
 * shown to the user.
 */
public class ScreenGuide {

    public static final String KEY_SHOWN = "screen_guide_shown";

    /**
     * Shows the tip as a short toast.
     */
    public static void show(String tip) {
        ToastUtils.showShort(tip);
    }

    public static void markShown() {
        Pref.edit().putBoolean(KEY_SHOWN, true).apply();
    }
}
