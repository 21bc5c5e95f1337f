/*
 * Loads one open-screen ad from AdApi and serves it to a splash screen through SplashAdActions.
 * The constructor starts the request at once. handleAdInfo either stores the result or reports an
 * image error. On success it passes the ad id to idListener and the first image URL to
 * SplashAdCallback. onAdExposed and onAdClick then read the stored adInfo to report impressions
 * and clicks and to open the ad's target, so they rely on a successful load having come first.
 */
package com.meltezo.xinwenzhuan.model.ad;

import android.graphics.Point;
import android.view.View;

import com.android.lib_http.ApiError;
import com.meltezo.xinwenzhuan.controller.BrowserAdActivity;
import com.meltezo.xinwenzhuan.helper.PackageHelper;
import com.meltezo.xinwenzhuan.remote.api.AdApi;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmAdInfo;
import com.meltezo.xinwenzhuan.wechat.MiniProgramLauncher;
import com.galriria.base.Callback;
import com.galriria.base.StringUtil;
import com.galriria.base.controller.BaseFragment;

public class AdHandler implements SplashAdActions {

    /**
     * Receives onImageReady or onImageError; every use is null-checked, so a null callback is
     * allowed.
     */
    private SplashAdCallback callback;
    private VmAdInfo.ADInfo adInfo;
    /**
     * Read at the moment the response is handled, so a listener set after that point is never told
     * the id.
     */
    private Callback<String> idListener;

    public AdHandler(SplashAdCallback callback) {
        this.callback = callback;
        loadAd();
    }

    @Override
    public void onAdClick(BaseFragment fragment, View view, Point[] points) {
        // 走deeplink
        boolean deeplinked = false;
        // The deeplink is tried only when a URL is present and the open type is exactly "0"; if
        // openUrlInPackage returns false, the click falls back to the mini-program or browser path
        // below.
        if (!StringUtil.isEmpty(adInfo.ext.deeplinkUrl) && "0".equals(adInfo.ext.deeplinkOpenType)) {
            if (PackageHelper.openUrlInPackage(adInfo.ext.deeplinkPkgName, adInfo.ext.deeplinkUrl)) {
                deeplinked = true;
            }
        }
        // 再走原来的逻辑
        if (!deeplinked) {
            if (adInfo.isMiniProgram()) {
                MiniProgramLauncher.getInstance().launch(adInfo.ext.miniProgramWxId, adInfo.ext.miniProgramId,adInfo.ext.miniProgramPath);
                // After a mini-program launch the ad type is reported with 0, but only for ads
                // whose remain flag is false.
                if (!adInfo.remain) {
                    AdApi.getInstance().reportAdType(adInfo.id, 0);
                }
            } else {
                // The click URL has the view and touch points filled in by AdApi before the
                // browser activity opens it.
                BrowserAdActivity.start(fragment.getHostActivity(), AdApi.fillCoordinates(view, points, adInfo.ext.clkUrl));
            }
        }
        // 上报点击链接
        AdApi.getInstance().reportAdClick(adInfo.id);
        AdApi.getInstance().reportClickUrlsWithPoints(adInfo.ext.clkTrackUrl, view, points);
    }

    @Override
    public void onAdExposed(final View view) {
        AdApi.getInstance().reportAdImpression(adInfo.id);
        AdApi.getInstance().reportImpressionUrls(adInfo.ext.impTrackUrl, view);
    }

    public void loadAd() {
        AdApi.getInstance().getOpenScreenAdInfo()
                .subscribe(new ResponseSubscriber<VmAdInfo.ADInfo>(null) {
                    @Override
                    public void onSuccess(VmAdInfo.ADInfo adInfo) {
                        handleAdInfo(adInfo);
                    }

                    public void handleAdInfo(VmAdInfo.ADInfo adInfo) {
                        // A null ad or one without ext leaves the previous adInfo in place and
                        // reports the fixed message "empty" as an image error.
                        if (adInfo == null || adInfo.ext == null) {
                            if (callback != null) {
                                callback.onImageError("empty");
                            }
                            return;
                        }
                        AdHandler.this.adInfo = adInfo;
                        if (idListener != null) {
                            idListener.onResult(adInfo.id);
                        }
                        if (callback != null) {
                            callback.onImageReady(adInfo.ext.imgUrl.get(0));
                        }
                    }

                    @Override
                    public void onApiError(ApiError error) {
                        if (callback != null) {
                            callback.onImageError(error.getMessage());
                        }
                    }
                });
    }

    public AdHandler setIdListener(Callback<String> idListener) {
        this.idListener = idListener;
        return this;
    }
}
