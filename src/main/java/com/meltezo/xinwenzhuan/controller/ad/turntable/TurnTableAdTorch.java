/*
 * Fetches a native ad through TorchNativeAdManager, reports its impression when binding, and shows
 * it with the first image or the content image, and the logo or the icon. Clicks are forwarded to
 * the wrapper with the down and up touch points, then reported. A null ad goes to the backup.
 */
package com.meltezo.xinwenzhuan.controller.ad.turntable;

import android.graphics.Point;

import com.meltezo.xinwenzhuan.platform.ad.TorchNativeAdManager;
import com.meltezo.xinwenzhuan.remote.api.AdApi;
import com.meltezo.xinwenzhuan.remote.model.ad.TorchNativeAdWrapper;
import com.galriria.base.StringUtil;
import com.galriria.base.controller.BaseActivity;

public class TurnTableAdTorch extends BaseTurnTableAd {

    private TorchNativeAdWrapper torchAd;

    @Override
    protected void loadAd(String posId) {
        TorchNativeAdManager.fetchNativeAd(posId, "", new TorchNativeAdManager.TorchAdListener() {
            @Override
            public void onAdReady(TorchNativeAdWrapper ad) {
                bindTorchAd(ad);
            }

            @Override
            public boolean shouldKeepAd(TorchNativeAdWrapper ad) {
                bindTorchAd(ad);
                return false;
            }

            private void bindTorchAd(TorchNativeAdWrapper ad) {
                // Assigned before the null check, so torchAd is null when the backup is shown.
                torchAd = ad;
                if (torchAd == null) {
                    showBackupAd();
                } else {
                    String imgUrl;
                    if (torchAd.hasImages()) {
                        imgUrl = torchAd.getImageUrls().get(0);
                    } else {
                        imgUrl = torchAd.getContentImg();
                    }
                    String logo = torchAd.getLogo();
                    if (StringUtil.isEmpty(logo)) {
                        logo = torchAd.getIcon();
                    }
                    // The wrapper is told about the impression with imageView before showAd fills
                    // the views.
                    torchAd.onAdShown(imageView);
                    AdApi.getInstance().reportAdImpression(adInfo.id);
                    reportEvent("exposure", "TORCH");
                    showAd(imgUrl, logo, torchAd.getTitle(), torchAd.getDesc(),
                            torchAd.isDownloadAction());
                }
            }
        });
    }

    @Override
    protected void handleAdClick(BaseActivity activity, Point[] points) {
        // Uses points[0] and points[1], the view-relative down and up positions; the raw points
        // are not passed. It is reached only through the listener showAd installs, which runs
        // after torchAd is set.
        torchAd.onAdClick(activity, container, points[0], points[1]);

        AdApi.getInstance().reportAdClick(adInfo.id);
        reportEvent("click", "TORCH");
    }
}
