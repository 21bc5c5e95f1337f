/*
 * Loads one Torch native ad into the WalkEarn page's static ad slot and forwards clicks on that
 * slot to it. loadAd reports a request event and fetches an ad. Both listener callbacks go through
 * handleAd, which stores the wrapper, shows it, notifies the wrapper and reports the impression. A
 * null ad logs a request error. onAdClick passes the click and its touch points to the stored
 * wrapper and reports it.
 */
package com.meltezo.xinwenzhuan.model.walkearn;

import android.graphics.Point;

import com.meltezo.xinwenzhuan.controller.ad.walkearn.WalkEarn;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.platform.ad.TorchNativeAdManager;
import com.meltezo.xinwenzhuan.remote.api.AdApi;
import com.meltezo.xinwenzhuan.remote.model.ad.TorchNativeAdWrapper;
import com.meltezo.xinwenzhuan.remote.model.ad.VmWalkEarnAd;
import com.galriria.base.controller.BaseActivity;
import com.xubai.taojinhao.R;

public class PlatformFeedAd extends AdHandler {
    private VmWalkEarnAd walkEarnAd;
    private WalkEarn walkEarn;
    private TorchNativeAdWrapper tencentAd;

    public PlatformFeedAd(VmWalkEarnAd walkEarnAd, WalkEarn walkEarn) {
        this.walkEarnAd = walkEarnAd;
        this.walkEarn = walkEarn;
    }

    @Override
    public void loadAd() {
        walkEarn.reportEvent("request", walkEarnAd.adId, EventLogger.PageSourceTag.sourceTagOf(walkEarnAd.type));
        TorchNativeAdManager.fetchNativeAd(walkEarnAd.ext.posId, "", new TorchNativeAdManager.TorchAdListener() {
            @Override
            public void onAdReady(TorchNativeAdWrapper ad) {
                handleAd(ad);
            }

            @Override
            public boolean shouldKeepAd(TorchNativeAdWrapper ad) {
                handleAd(ad);
                // Handles the ad exactly as onAdReady does, then answers false to the manager.
                return false;
            }

            private void handleAd(TorchNativeAdWrapper wrapper) {
                // Stored before the null check, so a failed load clears any earlier ad and later
                // clicks are ignored.
                tencentAd = wrapper;
                if (wrapper == null) {
                    walkEarn.reportEvent("request_error", walkEarnAd.adId, EventLogger.PageSourceTag.sourceTagOf(walkEarnAd.type));
                } else {
                    String imageUrl;
                    // The first image in the list is preferred, and the content image is used when
                    // the ad has none.
                    if (wrapper.hasImages()) {
                        imageUrl = wrapper.getImageUrls().get(0);
                    } else {
                        imageUrl = wrapper.getContentImg();
                    }
                    walkEarn.showStaticAd(wrapper.getTitle(), wrapper.getExtText(), imageUrl, R.mipmap.ad_icon_new);
                    wrapper.onAdShown(walkEarn.staticAdContainer);
                    AdApi.getInstance().reportAdImpression(walkEarnAd.adId);
                    walkEarn.reportEvent("exposure", walkEarnAd.adId, EventLogger.PageSourceTag.sourceTagOf(walkEarnAd.type));
                }
            }
        });
    }

    @Override
    public void onAdClick(BaseActivity activity, Point[] points) {
        if (tencentAd == null) {
            return;
        }
        // Requires at least two points, the first and second being passed on as the click's
        // coordinate pair.
        tencentAd.onAdClick(activity, walkEarn.staticAdContainer, points[0], points[1]);
        AdApi.getInstance().reportAdClick(walkEarnAd.adId);
        walkEarn.reportEvent("click", walkEarnAd.adId, EventLogger.PageSourceTag.sourceTagOf(walkEarnAd.type));
    }

}
