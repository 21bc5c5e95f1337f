/*
 * Loads and shows the ad SDK's full-screen video for an ad task and routes its callbacks into the
 * shared handlers of ADTTVideo. Each press of the action button calls loadAd. loadAd disables the
 * button and reports a request. When the ad loads, it re-enables the button, resets failCount,
 * stores the ad, wires the show, click, close, complete and skip callbacks to the base class, and
 * shows the ad at once.
 */
package com.meltezo.xinwenzhuan.controller.ad;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.model.feedad.AdItem;
import com.meltezo.xinwenzhuan.platform.ad.ToutiaoAdManager;
import com.xubai.taojinhao.R;

/**
 * 穿山甲全屏视频
 */
public class ADTTFullVideo extends ADTTVideo<TTFullScreenVideoAd> {
    /**
     * Unlike the reward video factory, this sets adType to TTFull, which goes into every event
     * reported for this screen.
     */
    public static ADTTFullVideo newInstance(AdItem task) {
        ADTTFullVideo adttVideo = new ADTTFullVideo();
        adttVideo.task = task;
        adttVideo.adInfo = task.adInfo;
        adttVideo.adType = "TTFull";
        return adttVideo;
    }

    @Override
    public int getLayoutId() {
        return R.layout.ad_tt_video;
    }

    @Override
    protected void loadAd() {
        // posId is captured once, so every callback of this load reports the same ad slot.
        final String posId = adInfo.ext.posId;
        // After repeated load failures the reward is granted anyway
        if (failCount >= 2) {
            EventLogger.logAdReasonType("reward", posId, "ad_video", adType, "", 0);
            // Trace: two onError calls raise failCount to 2, so the third press requests credit
            // and still starts a new load; only a successful load resets the count.
            requestCredit(task.formatNow(), 0);
        }
        actionButton.setEnabled(false);
        reportEvent("request", posId, adType);
        ToutiaoAdManager.loadFullScreenVideoAd(posId, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                onLoadError(code, message, posId);
            }

            @Override
            public void onFullScreenVideoAdLoad(final TTFullScreenVideoAd ad) {
                // The load finishes asynchronously; after onDestroy the ad is dropped without
                // being stored or shown.
                if (destroyed) {
                    return;
                }
                actionButton.setEnabled(true);
                failCount = 0;
                reportEvent("loaded", posId, adType);
                adObject = ad;
                ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        onExposure(posId);
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        onAdClick(ad.getInteractionType(), posId);
                    }

                    // Closing and skipping both go to skipAd, so they report the same skip event.
                    @Override
                    public void onAdClose() {
                        skipAd(posId);
                    }

                    @Override
                    public void onVideoComplete() {
                        onRewardComplete(posId);
                    }

                    @Override
                    public void onSkippedVideo() {
                        skipAd(posId);
                    }
                });
                // 4: download-type ad
                if (ad.getInteractionType() == 4) {
                    ad.setDownloadListener(ADTTFullVideo.this);
                }
                // The ad is shown as soon as it loads, which is why onFullScreenVideoCached has
                // nothing to do.
                ad.showFullScreenVideoAd(getHostActivity());
            }

            @Override
            public void onFullScreenVideoCached() {
            }
        });
    }
}
