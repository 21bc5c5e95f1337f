// Stand-in for GDT's com.qq.e.ads.rewardvideo.RewardVideoAD (load and show a reward video).
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.e.comm.util.AdError;

/**
 * Callbacks run on the main thread. loadAD reports a loaded, cached placeholder (an empty posId
 * fails with onError); showAD plays it through: shown, exposed, reward, complete, closed.
 */
public class RewardVideoAD {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String posId;
    private final RewardVideoADListener listener;
    private boolean loaded;

    public RewardVideoAD(Context context, String appId, String posId, RewardVideoADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        if (TextUtils.isEmpty(posId)) {
            main.post(() -> listener.onError(new AdError(-1, "empty posId")));
            return;
        }
        loaded = true;
        main.post(listener::onADLoad);
        main.post(listener::onVideoCached);
    }

    public void showAD() {
        if (!loaded) return;
        main.post(listener::onADShow);
        main.post(listener::onADExpose);
        main.post(listener::onReward);
        main.post(listener::onVideoComplete);
        main.post(listener::onADClose);
    }
}
