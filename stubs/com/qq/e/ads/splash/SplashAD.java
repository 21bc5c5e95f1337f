// Stand-in for GDT's com.qq.e.ads.splash.SplashAD (a splash ad that loads and shows into a container when built).
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

/**
 * Shows a blank placeholder in the container on the main thread, ticks each second and is dismissed
 * after five; a click reports onADClicked and stops the countdown. An empty posId fails with onNoAD.
 */
public class SplashAD {
    private static final long SPLASH_MILLIS = 5000;
    private final Handler main = new Handler(Looper.getMainLooper());

    public SplashAD(Activity activity, ViewGroup container, String appId, String posId, final SplashADListener listener) {
        if (TextUtils.isEmpty(posId)) {
            main.post(() -> listener.onNoAD(new AdError(-1, "empty posId")));
            return;
        }
        final Runnable tick = new Runnable() {
            long left = SPLASH_MILLIS;

            public void run() {
                if (left <= 0) {
                    listener.onADDismissed();
                    return;
                }
                listener.onADTick(left);
                left -= 1000;
                main.postDelayed(this, 1000);
            }
        };
        main.post(() -> {
            FrameLayout view = new FrameLayout(activity);
            view.setOnClickListener(v -> {
                main.removeCallbacks(tick);
                listener.onADClicked();
            });
            container.addView(view);
            listener.onADPresent();
            listener.onADExposure();
            tick.run();
        });
    }
}
