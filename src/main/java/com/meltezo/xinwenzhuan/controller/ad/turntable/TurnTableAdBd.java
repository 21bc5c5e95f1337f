/*
 * Loads a native ad through BaiduAdLoader with the app id from ext, reports its impression and
 * shows it; a null ad falls back to the backup. Clicks go to the response's handleClick and are
 * reported with a material type derived from the ad. The showAd override swaps in this source's
 * badge and makes the badge open a browser link.
 */
package com.meltezo.xinwenzhuan.controller.ad.turntable;

import android.graphics.Point;
import android.net.Uri;
import android.view.View;

import com.baidu.mobad.feeds.NativeResponse;
import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.UrlRouter;
import com.meltezo.xinwenzhuan.platform.ad.BaiduAdLoader;
import com.meltezo.xinwenzhuan.remote.api.AdApi;
import com.galriria.base.ListUtil;
import com.galriria.base.controller.BaseActivity;
import com.xubai.taojinhao.R;

public class TurnTableAdBd extends BaseTurnTableAd {

    private NativeResponse nativeAd;

    public TurnTableAdBd() {
    }

    @Override
    protected void loadAd(String posId) {
        // Both callbacks bind the ad, and shouldKeepAd always answers false after binding.
        BaiduAdLoader.load(adInfo.ext.appId, posId, "", new BaiduAdLoader.AdLoadListener() {
            @Override
            public void onAdReady(final NativeResponse ad) {
                bindNativeAd(ad);
            }

            @Override
            public boolean shouldKeepAd(final NativeResponse ad) {
                bindNativeAd(ad);
                return false;
            }

            private void bindNativeAd(NativeResponse ad) {
                if (ad == null) {
                    showBackupAd();
                } else {
                    nativeAd = ad;
                    String imgUrl;
                    // Three or more pictures use the first of them; otherwise the single image URL
                    // is used, so an ad with two pictures still takes getImageUrl.
                    if (ListUtil.size(nativeAd.getMultiPicUrls()) >= 3) {
                        imgUrl = nativeAd.getMultiPicUrls().get(0);
                    } else {
                        imgUrl = nativeAd.getImageUrl();
                    }
                    // The impression is reported, logged and recorded with the SDK on imageView
                    // before showAd fills the views.
                    AdApi.getInstance().reportAdImpression(adInfo.id);
                    String mt = EventLogger.AdMaterialType.materialTypeOf(nativeAd);
                    reportEvent("exposure", mt);
                    //曝光百度sdk
                    nativeAd.recordImpression(imageView);
                    showAd(imgUrl, nativeAd.getIconUrl(), nativeAd.getTitle(),
                            nativeAd.getDesc(), nativeAd.isDownloadApp());
                }
            }
        });
    }

    @Override
    protected void showAd(String imgUrl, String logoUrl, String longDescText, String shortDescText, boolean isDownload) {
        super.showAd(imgUrl, logoUrl, longDescText, shortDescText, isDownload);
        // Replaces the default badge and gives it a click that opens a browser.
        adLogo.setImageResource(R.mipmap.ad_icon_bd_new);
        adLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, TurnTableAdBd.class);
                UrlRouter.openInBrowser(Uri.parse(""));
                CrashTrail.getInstance().onClickEventEnd(v, TurnTableAdBd.class);
            }
        });
    }

    @Override
    protected void handleAdClick(BaseActivity activity, Point[] points) {
        // Clicks that arrive before an ad is bound are ignored.
        if (nativeAd != null) {
            nativeAd.handleClick(container);
            String mt = EventLogger.AdMaterialType.materialTypeOf(nativeAd);
            AdApi.getInstance().reportAdClick(adInfo.id);
            reportEvent("click", mt);
        }
    }
}
