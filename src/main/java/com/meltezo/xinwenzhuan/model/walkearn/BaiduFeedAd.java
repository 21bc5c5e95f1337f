/*
 * Loads one Baidu native feed ad into the WalkEarn page's static ad slot and forwards clicks on
 * that slot to it. loadAd reports a request event and asks BaiduAdLoader for an ad. Both loader
 * callbacks go through handleResponse, which keeps the response, shows it, and reports the
 * impression to the ad API, to the event log and to the SDK. A null response only logs a request
 * error. onAdClick does nothing until a response has been stored, and then hands the click to the
 * SDK and reports it.
 */
package com.meltezo.xinwenzhuan.model.walkearn;

import android.graphics.Point;
import android.net.Uri;
import android.view.View;

import com.baidu.mobad.feeds.NativeResponse;
import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.meltezo.xinwenzhuan.controller.ad.walkearn.WalkEarn;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.UrlRouter;
import com.meltezo.xinwenzhuan.platform.ad.BaiduAdLoader;
import com.meltezo.xinwenzhuan.remote.api.AdApi;
import com.meltezo.xinwenzhuan.remote.model.ad.VmWalkEarnAd;
import com.galriria.base.ListUtil;
import com.galriria.base.controller.BaseActivity;
import com.xubai.taojinhao.R;

/**
 * 百度信息流广告
 */

public class BaiduFeedAd extends AdHandler {
    /**
     * Stays null until a non-null response arrives, which is what lets onAdClick ignore clicks
     * before any ad is shown.
     */
    private NativeResponse nativeResponse;
    private VmWalkEarnAd walkEarnAd;
    private WalkEarn walkEarn;

    public BaiduFeedAd(VmWalkEarnAd walkEarnAd, WalkEarn walkEarn) {
        this.walkEarnAd = walkEarnAd;
        this.walkEarn = walkEarn;
    }

    @Override
    public void loadAd() {
        walkEarn.reportEvent("request", walkEarnAd.adId, EventLogger.PageSourceTag.sourceTagOf(walkEarnAd.type));
        BaiduAdLoader.load(walkEarnAd.ext.appId, walkEarnAd.ext.posId, "", new BaiduAdLoader.AdLoadListener() {

            @Override
            public void onAdReady(NativeResponse response) {
                handleResponse(response);
            }

            @Override
            public boolean shouldKeepAd(NativeResponse response) {
                handleResponse(response);
                // Handles the ad exactly as onAdReady does, then answers false to the loader.
                return false;
            }

            private void handleResponse(NativeResponse response) {
                if (response != null) {
                    nativeResponse = response;
                    String imageUrl;
                    // With three or more pictures the first one is used; otherwise the single main
                    // image URL is used.
                    if (ListUtil.size(response.getMultiPicUrls()) >= 3) {
                        imageUrl = response.getMultiPicUrls().get(0);
                    } else {
                        imageUrl = response.getImageUrl();
                    }
                    showNativeAd(response.getTitle(), response.getBrandName(), imageUrl, R.mipmap.ad_icon_bd_new);
                    AdApi.getInstance().reportAdImpression(walkEarnAd.adId);
                    walkEarn.reportEvent("exposure", walkEarnAd.adId, EventLogger.PageSourceTag.sourceTagOf(walkEarnAd.type));
                    // The SDK impression is recorded against the same container that onAdClick
                    // later passes to handleClick.
                    response.recordImpression(walkEarn.staticAdContainer);
                } else {
                    walkEarn.reportEvent("request_error", walkEarnAd.adId, EventLogger.PageSourceTag.sourceTagOf(walkEarnAd.type));
                }
            }
        });
    }

    protected void showNativeAd(final String title, String extText, String imageUrl, int icon) {
        walkEarn.showStaticAd(title, extText, imageUrl, icon);
        // The ad badge icon opens Baidu's marketing site in the browser, separate from the ad
        // click itself.
        walkEarn.adIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, BaiduFeedAd.class);
                UrlRouter.openInBrowser(Uri.parse("http://yingxiao.baidu.com/"));
                CrashTrail.getInstance().onClickEventEnd(v, BaiduFeedAd.class);
            }
        });
    }


    @Override
    public void onAdClick(BaseActivity activity, Point[] points) {
        if (nativeResponse != null) {
            nativeResponse.handleClick(walkEarn.staticAdContainer);
            AdApi.getInstance().reportAdClick(walkEarnAd.adId);
            walkEarn.reportEvent("click", walkEarnAd.adId, EventLogger.PageSourceTag.sourceTagOf(walkEarnAd.type));
        }
    }
}
