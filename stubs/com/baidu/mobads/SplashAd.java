// Stand-in for Baidu's com.baidu.mobads.SplashAd (a splash ad that loads and shows into a container when built).
package com.baidu.mobads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Shows a blank placeholder in the container on the main thread and is dismissed after five seconds;
 * when clicks are allowed a click reports onAdClick and stops the countdown. An empty id fails.
 */
public class SplashAd {
    private static final long SPLASH_MILLIS = 5000;

    public SplashAd(Context context, ViewGroup container, SplashAdListener listener, String adPlaceId, boolean canClick) {
        Handler main = new Handler(Looper.getMainLooper());
        if (TextUtils.isEmpty(adPlaceId)) {
            main.post(() -> listener.onAdFailed("empty ad place id"));
            return;
        }
        Runnable dismiss = listener::onAdDismissed;
        main.post(() -> {
            FrameLayout view = new FrameLayout(context);
            if (canClick) view.setOnClickListener(v -> {
                main.removeCallbacks(dismiss);
                listener.onAdClick();
            });
            container.addView(view);
            listener.onAdPresent();
            main.postDelayed(dismiss, SPLASH_MILLIS);
        });
    }
}
