/*
 * Loads one Toutiao feed ad into the WalkEarn page's static ad slot. Unlike the other handlers, it
 * does not report impressions and clicks itself when the ad is shown or clicked. It registers the
 * slot with the SDK and reports from the SDK's interaction listener. loadAd logs a request, then
 * polls for an ad. Both callbacks go through handleFeedAd, which shows the ad and registers the
 * container, and a null ad only logs a request error. onAdClick is left empty because the SDK
 * reports clicks on the registered view.
 */
package com.meltezo.xinwenzhuan.model.walkearn;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.meltezo.xinwenzhuan.controller.ad.walkearn.WalkEarn;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.platform.ad.ToutiaoAdManager;
import com.meltezo.xinwenzhuan.remote.api.AdApi;
import com.meltezo.xinwenzhuan.remote.model.ad.VmWalkEarnAd;
import com.galriria.base.controller.BaseActivity;
import com.xubai.taojinhao.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 头条信息流广告
 */

public class ToutiaoFeedAd extends AdHandler {
    private VmWalkEarnAd walkEarnAd;
    private WalkEarn walkEarn;

    public ToutiaoFeedAd(VmWalkEarnAd walkEarnAd, WalkEarn walkEarn) {
        this.walkEarnAd = walkEarnAd;
        this.walkEarn = walkEarn;
    }

    @Override
    public void loadAd() {
        walkEarn.reportEvent("request", walkEarnAd.adId, EventLogger.PageSourceTag.sourceTagOf(walkEarnAd.type));
        ToutiaoAdManager.pollFeedAd(walkEarnAd.ext.posId, "", new ToutiaoAdManager.FeedAdCallback() {
            @Override
            public void onFeedAdReady(TTFeedAd ad) {
                handleFeedAd(ad);
            }

            @Override
            public boolean shouldKeepFeedAd(TTFeedAd ad) {
                handleFeedAd(ad);
                // Handles the ad exactly as onFeedAdReady does, then answers false to the manager.
                return false;
            }

            private void handleFeedAd(TTFeedAd feedAd) {
                if (feedAd != null) {
                    // Takes the first entry of the image list, so an ad with no images would throw
                    // here.
                    String imageUrl = ((TTImage) feedAd.getImageList().get(0)).getImageUrl();
                    walkEarn.showStaticAd(feedAd.getDescription(), feedAd.getSource(), imageUrl, R.mipmap.ad_icon_tt_new);
                    List<View> views = new ArrayList<>();
                    views.add(walkEarn.staticAdContainer);
                    // The page root is the container, the static ad slot is the only clickable
                    // view, and no separate creative views are given.
                    feedAd.registerViewForInteraction((ViewGroup) walkEarn.getRootView(), views, null, new TTNativeAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, TTNativeAd ad) {
                            AdApi.getInstance().reportAdClick(walkEarnAd.adId);
                            walkEarn.reportEvent("click", walkEarnAd.adId, EventLogger.PageSourceTag.sourceTagOf(walkEarnAd.type));
                        }

                        @Override
                        public void onAdCreativeClick(View view, TTNativeAd ad) {
                            // A creative click is reported exactly like a normal click.
                            AdApi.getInstance().reportAdClick(walkEarnAd.adId);
                            walkEarn.reportEvent("click", walkEarnAd.adId, EventLogger.PageSourceTag.sourceTagOf(walkEarnAd.type));
                        }

                        @Override
                        public void onAdShow(TTNativeAd ad) {
                            // The impression is reported only when the SDK says the ad was shown,
                            // not when showStaticAd is called.
                            AdApi.getInstance().reportAdImpression(walkEarnAd.adId);
                            walkEarn.reportEvent("exposure", walkEarnAd.adId, EventLogger.PageSourceTag.sourceTagOf(walkEarnAd.type));
                        }
                    });
                } else {
                    walkEarn.reportEvent("request_error", walkEarnAd.adId, EventLogger.PageSourceTag.sourceTagOf(walkEarnAd.type));
                }
            }
        });
    }

    @Override
    public void onAdClick(BaseActivity activity, Point[] points) {

    }

}
