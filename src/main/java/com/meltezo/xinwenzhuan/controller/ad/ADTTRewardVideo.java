/*
 * Loads and shows the ad SDK's reward video, following the full-screen variant but using
 * loadRewardVideoAd and a reward interaction listener. The factory does not set adType, so the
 * field keeps its default null in the events this class reports. The reward is claimed when
 * onVideoComplete reaches onRewardComplete. The onRewardVerify, onVideoError and cache callbacks
 * are left empty.
 */
package com.meltezo.xinwenzhuan.controller.ad;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.model.feedad.AdItem;
import com.meltezo.xinwenzhuan.platform.ad.ToutiaoAdManager;

/**
 * 穿山甲激励视频
 */
public class ADTTRewardVideo extends ADTTVideo<TTRewardVideoAd> {
    public static ADTTRewardVideo newInstance(AdItem task) {
        ADTTRewardVideo adttVideo = new ADTTRewardVideo();
        adttVideo.task = task;
        adttVideo.adInfo = task.adInfo;
        return adttVideo;
    }

    @Override
    protected void loadAd() {
        final String posId = adInfo.ext.posId;
        // After repeated load failures the reward is granted anyway
        if (failCount >= 2) {
            EventLogger.logAdReasonType("reward", posId, "ad_video", adType, "", 0);
            // Trace: after two onError calls failCount is 2, so the next press requests credit and
            // still loads again; a successful load sets the count back to 0.
            requestCredit(task.formatNow(), 0);
        }
        actionButton.setEnabled(false);
        reportEvent("request", posId, adType);
        ToutiaoAdManager.loadRewardVideoAd(posId, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                onLoadError(code, message, posId);
            }

            @Override
            public void onRewardVideoCached() {
            }

            @Override
            public void onRewardVideoAdLoad(final TTRewardVideoAd ad) {
                // A load that lands after onDestroy is ignored, so nothing is stored or shown on a
                // dead fragment.
                if (destroyed) {
                    return;
                }
                actionButton.setEnabled(true);
                failCount = 0;
                reportEvent("loaded", posId, adType);
                adObject = ad;
                ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        onExposure(posId);
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        onAdClick(ad.getInteractionType(), posId);
                    }

                    @Override
                    public void onAdClose() {
                        skipAd(posId);
                    }

                    // The credit request is triggered by video completion, not by the SDK's
                    // onRewardVerify.
                    @Override
                    public void onVideoComplete() {
                        onRewardComplete(posId);
                    }

                    @Override
                    public void onVideoError() {
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                    }

                });
                // 4: download-type ad
                if (ad.getInteractionType() == 4) {
                    ad.setDownloadListener(ADTTRewardVideo.this);
                }
                // Shown right away on the host activity, so onRewardVideoCached has nothing to do.
                ad.showRewardVideoAd(getHostActivity());
            }
        });
    }
}
