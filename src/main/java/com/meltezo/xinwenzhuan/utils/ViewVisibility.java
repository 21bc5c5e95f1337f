package com.meltezo.xinwenzhuan.utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows and hides the icon and the text that share one spot, such as the red bag and the reward
 * amount of the read progress window.
 */
public class ViewVisibility {

    public static void showIcon(ImageView icon) {
        icon.setVisibility(View.VISIBLE);
    }

    public static void hideIcon(ImageView icon) {
        icon.setVisibility(View.GONE);
    }

    public static void showText(TextView text) {
        text.setVisibility(View.VISIBLE);
    }

    public static void hideText(TextView text) {
        text.setVisibility(View.GONE);
    }
}
