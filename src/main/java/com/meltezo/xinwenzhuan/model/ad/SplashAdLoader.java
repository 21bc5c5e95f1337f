/*
 * Picks which splash ad slot to show from the splash config cached by an earlier run, and
 * refreshes that cache from the server for the next run. getTimedAd returns the scheduled ad only
 * when the current half-hour slot is switched on, and getDefaultAd always yields a slot.
 * buildAdData turns either config entry into an AdSlot2.
 */
package com.meltezo.xinwenzhuan.model.ad;

import com.android.lib_http.ApiError;
import com.meltezo.xinwenzhuan.remote.api.AdApi;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmSplashAd;
import com.galriria.base.StringUtil;
import com.galriria.base.helper.DateTimeUtils;

public class SplashAdLoader {

    /**
     * Loaded once in the constructor; the fresh response saved by requestSplashAd does not replace
     * it in this instance.
     */
    private final VmSplashAd splashAd;

    public SplashAdLoader() {
        splashAd = VmSplashAd.load();
        requestSplashAd();
    }

    public AdSlot2 getTimedAd() {
        long timeInMillis = System.currentTimeMillis();
        String time = DateTimeUtils.formatMillis(timeInMillis, "mm");
        String date = DateTimeUtils.formatMillis(timeInMillis, "yyyyMMddHH"); // 2017010112
        // 按半小时划分时间段
        boolean isFirst = Integer.parseInt(time.substring(time.length() - 2, time.length())) < 30;
        // The slot key is yyyyMMddHH followed by 00 or 30. At minute 47, isFirst is false and the
        // key ends in 30, so a bucket value of 1 under that key enables the timed ad.
        String today = isFirst ? date + "00" : date + "30";
        if (splashAd.timeBucket != null
                && StringUtil.isEqual(splashAd.timeBucket.get(today), "1")) {
            return buildAdData(splashAd.adInfo);
        } else {
            return null;
        }
    }

    public AdSlot2 getDefaultAd() {
        return buildAdData(splashAd.defaultAdInfo);
    }

    /**
     * Types 1, 2 and 18 need ext for the app id and position id and fall back to the default slot
     * without it. Types 6 and 28 use the ad id as the app key and showJumpButton as the enabled
     * flag, which SplashAdView reads as whether to show the countdown. Other types keep only the
     * type. A null ad yields AdSlot2.createDefault, so this method never returns null.
     */
    private AdSlot2 buildAdData(VmSplashAd.SplashADInfo ad) {
        AdSlot2 adSlot = null;
        if (ad != null) {
            adSlot = new AdSlot2(ad.type);
            switch (ad.type) {
                case 1:
                case 2:
                case 18:
                    if (ad.ext != null)
                        adSlot.setAppInfo(ad.ext.appId, ad.ext.posId);
                    else
                        adSlot = null;
                    break;
                case 6:
                case 28:
                    adSlot.setAppKey(ad.id);
                    adSlot.setEnabled(ad.showJumpButton);
                    break;
            }
            if (adSlot != null && StringUtil.isNotEmpty(ad.id)) {
                adSlot.setTag(ad.id);
            }
        }
        return adSlot == null ? AdSlot2.createDefault() : adSlot;
    }

    /**
     * Errors are ignored, leaving the cached config in place.
     */
    private void requestSplashAd() {
        AdApi.getInstance().getOpenScreen()
                .subscribe(new ResponseSubscriber<VmSplashAd>(null) {
                    @Override
                    public void onSuccess(VmSplashAd splashAd) {
                        handleResult(splashAd);
                    }

                    public void handleResult(VmSplashAd splashAd) {
                        splashAd.save();
                    }

                    @Override
                    public void onApiError(ApiError error) {
                    }
                });
    }
}
