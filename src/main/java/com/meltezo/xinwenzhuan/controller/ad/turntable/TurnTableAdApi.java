/*
 * Fetches a server-side ad for the slot's id, shows its first entry, reports impressions, and on
 * click opens it in the in-app browser. An empty list or an API error falls back to the backup ad.
 * The chosen entry is kept in apiAdInfo, which the impression and click paths both read.
 */
package com.meltezo.xinwenzhuan.controller.ad.turntable;

import android.graphics.Point;
import android.view.View;

import com.android.lib_http.ApiError;
import com.meltezo.xinwenzhuan.controller.ad.BrowserAD;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.remote.api.AdApi;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmAd3rd;
import com.meltezo.xinwenzhuan.remote.model.VmAdInfo;
import com.galriria.base.ListUtil;
import com.galriria.base.controller.BaseActivity;

import java.util.ArrayList;

public class TurnTableAdApi extends BaseTurnTableAd {

    /**
     * Null until a non-empty response arrives, so handleAdClick ignores clicks that come before
     * loading.
     */
    private VmAdInfo.ADInfo apiAdInfo;

    @Override
    protected void loadAd(String posId) {
        ArrayList<String> ids = new ArrayList<>(1);
        ids.add(posId);

        AdApi.getInstance().get3rdAdInfo(ids)
                .subscribe(new ResponseSubscriber<VmAd3rd>(lifecycle) {
                    @Override
                    public void onSuccess(VmAd3rd data) {
                        handleAdResponse(data);
                    }

                    public void handleAdResponse(VmAd3rd result) {
                        // Only the first entry is used, and it must have ext with at least one
                        // image.
                        if (ListUtil.isNotEmpty(result.adInfo)) {
                            apiAdInfo = result.adInfo.get(0);
                            showAd(apiAdInfo.ext.imgUrl.get(0), "",
                                    apiAdInfo.ext.title, apiAdInfo.ext.content,
                                    apiAdInfo.isBaiduApi());
                            // The impression is reported right after display, and imageView is
                            // given to the impression URL report.
                            trackExposure(imageView);
                        } else {
                            showBackupAd();
                        }
                    }

                    @Override
                    public void onApiError(ApiError e) {
                        showBackupAd();
                    }
                });
    }

    /**
     * Sends the impression with remain as 1 or 0, sends ext's impression tracking URLs together
     * with the view, then logs exposure under page 2-6.
     */
    void trackExposure(View v) {
        AdApi.getInstance().reportAdImpression(apiAdInfo.id, apiAdInfo.remain ? 1 : 0);
        AdApi.getInstance().reportImpressionUrls(apiAdInfo.ext.impTrackUrl, v);
        trackAdEvent("exposure");
    }

    private void trackAdEvent(String action) {
        sendBigWheelEvent(action, apiAdInfo.id, "2-6", "");
    }

    private void sendBigWheelEvent(String action, String id, String page, String moneyReason) {
        EventLogger.logAdReason(action, id, "bigwheel", page, moneyReason);
    }

    @Override
    protected void handleAdClick(BaseActivity activity, Point[] points) {
        if (apiAdInfo != null) {
            // The browser opens first; the click tracking URLs then get the same touch points the
            // container recorded.
            open(BrowserAD.fromAdInfo(apiAdInfo, container, points));
            trackAdEvent("click");
            AdApi.getInstance().reportAdClick(apiAdInfo.id);
            // ext is checked here only because the click tracking URLs live in it.
            if (apiAdInfo.ext != null) {
                AdApi.getInstance().reportClickUrlsWithPoints(apiAdInfo.ext.clkTrackUrl, container, points);
            }
        }
    }
}
