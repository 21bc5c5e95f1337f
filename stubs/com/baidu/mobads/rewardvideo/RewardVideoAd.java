// Stand-in for Baidu's com.baidu.mobads.rewardvideo.RewardVideoAd (load and show a reward video).
package com.baidu.mobads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Callbacks run on the main thread. load reports the placeholder video downloaded (an empty id fails
 * with onAdFailed); show plays it through: shown, completed, closed at full progress.
 */
public class RewardVideoAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String adPlaceId;
    private final RewardVideoAdListener listener;
    private boolean ready;

    public RewardVideoAd(Context context, String adPlaceId, RewardVideoAdListener listener) {
        this.adPlaceId = adPlaceId;
        this.listener = listener;
    }

    public void load() {
        if (TextUtils.isEmpty(adPlaceId)) {
            main.post(() -> listener.onAdFailed("empty ad place id"));
            return;
        }
        ready = true;
        main.post(listener::onVideoDownloadSuccess);
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        if (!ready) return;
        ready = false;
        main.post(listener::onAdShow);
        main.post(listener::playCompletion);
        main.post(() -> listener.onAdClose(1f));
    }

    /** The placeholder video plays through at once, so there is nothing to pause or resume. */
    public void pause() {
    }

    public void resume() {
    }

    public interface RewardVideoAdListener {
        void onAdShow();

        void onAdClick();

        void onAdClose(float playScale);

        void onAdFailed(String reason);

        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();

        void playCompletion();
    }
}
