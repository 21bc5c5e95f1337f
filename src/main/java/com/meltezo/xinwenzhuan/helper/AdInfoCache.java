/*
 * Holds ad slot settings in static fields and turns a slot into an AdItem delivered through a
 * Callback. The setters fill the slots, and the load methods pass a slot to loadAd, which picks a
 * path by the slot's type: a native ad through BaiduAdLoader for type 2, a remote third-party
 * lookup through AdApi for type 6, or the slot itself for any other type. Every failing path ends
 * in deliverFallback, which hands over the fallback slot or null. All state is static and shared
 * by every caller until clearAds resets it.
 */
package com.meltezo.xinwenzhuan.helper;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.android.lib_http.ApiError;
import com.baidu.mobad.feeds.NativeResponse;
import com.meltezo.xinwenzhuan.model.AdInfoItem;
import com.meltezo.xinwenzhuan.model.AdItem;
import com.meltezo.xinwenzhuan.model.NativeAdItem;
import com.meltezo.xinwenzhuan.platform.ad.BaiduAdLoader;
import com.meltezo.xinwenzhuan.remote.api.AdApi;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmAd3rd;
import com.meltezo.xinwenzhuan.remote.model.VmAdInfo;
import com.galriria.base.Callback;
import com.galriria.base.ListUtil;

import java.util.ArrayList;

public class AdInfoCache {

    /**
     * Public slots set through their setters or directly; loadAd never reads them and clearAds
     * leaves them set.
     */
    public static VmAdInfo.ADInfo primaryAd;
    public static VmAdInfo.ADInfo backupAd;

    private static VmAdInfo.ADInfo firstAd;
    private static VmAdInfo.ADInfo secondAd;
    private static VmAdInfo.ADInfo thirdAd;
    /**
     * Slot handed out whenever a load cannot produce an ad of its own.
     */
    private static VmAdInfo.ADInfo fallbackAd;

    public static void setFirstAd(VmAdInfo.ADInfo ad) {
        firstAd = ad;
    }

    public static void setSecondAd(VmAdInfo.ADInfo ad) {
        secondAd = ad;
    }

    public static void setThirdAd(VmAdInfo.ADInfo ad) {
        thirdAd = ad;
    }

    public static void setPrimaryAd(VmAdInfo.ADInfo ad) {
        primaryAd = ad;
    }

    public static void setBackupAd(VmAdInfo.ADInfo ad) {
        backupAd = ad;
    }

    public static void setFallbackAd(VmAdInfo.ADInfo ad) {
        fallbackAd = ad;
    }

    public static void loadFirstAd(Callback<AdItem> listener) {
        loadAd(firstAd, listener);
    }

    public static void loadSecondAd(Callback<AdItem> listener) {
        loadAd(secondAd, listener);
    }

    /**
     * A null third slot returns without calling the listener at all, whereas loadFirstAd and
     * loadSecondAd deliver the fallback in that case.
     */
    public static void loadThirdAd(Callback<AdItem> listener){
        if(thirdAd != null){
            loadAd(thirdAd,listener);
        }
    }

    private static void loadAd(@Nullable final VmAdInfo.ADInfo adInfo, final Callback<AdItem> listener) {
        // Without a listener there is nobody to deliver to, so no request is started.
        if (listener == null) return;
        if (adInfo == null) {
            deliverFallback(listener);
            return;
        }
        switch (adInfo.type) {
            case 2:
                // Both callbacks deliver the same way: a non-null response is wrapped with its
                // slot in a NativeAdItem, and null falls back.
                BaiduAdLoader.load(adInfo.ext.posId, adInfo.id, new BaiduAdLoader.AdLoadListener() {
                    @Override
                    public void onAdReady(NativeResponse response) {

                        if (response != null) {
                            listener.onResult(new NativeAdItem(response, adInfo));
                        } else {
                            deliverFallback(listener);
                        }
                    }

                    @Override
                    public boolean shouldKeepAd(NativeResponse response) {
                        if (response != null) {
                            listener.onResult(new NativeAdItem(response, adInfo));
                        } else {
                            deliverFallback(listener);
                        }
                        // Returns false for every response.
                        return false;
                    }
                });
                break;
            case 6: {
                // The lookup takes a list of ids; here it holds only this slot's id.
                ArrayList<String> ids = new ArrayList<>(1);
                ids.add(adInfo.id);
                AdApi.getInstance().get3rdAdInfo(ids)
                        .subscribe(new ResponseSubscriber(null) {
                            @Override
                            public void onSuccess(@NonNull Object o) {
                                onAd3rdLoaded((VmAd3rd) o);
                            }

                            void onAd3rdLoaded(VmAd3rd result) {
                                // Only the first returned entry is used; an empty list falls back
                                // just as an API error does.
                                if (ListUtil.isNotEmpty(result.adInfo)) {
                                    VmAdInfo.ADInfo response = result.adInfo.get(0);
                                    listener.onResult(new AdInfoItem(response));
                                } else {
                                    deliverFallback(listener);
                                }
                            }

                            @Override
                            public void onApiError(ApiError e) {
                                deliverFallback(listener);
                            }
                        });
                break;
            }
            default:
                // Other types are delivered as they are, but only when they carry ext data.
                if (adInfo.ext != null) {
                    listener.onResult(new AdInfoItem(adInfo));
                } else {
                    deliverFallback(listener);
                }
                break;
        }
    }

    /**
     * Delivers exactly one result, an AdInfoItem for fallbackAd if it is set and null otherwise,
     * so callers must accept a null AdItem.
     */
    private static void deliverFallback(Callback<AdItem> listener) {
        if (listener != null) {
            if (fallbackAd != null) {
                listener.onResult(new AdInfoItem(fallbackAd));
            } else {
                listener.onResult(null);
            }
        }
    }

    /**
     * Resets the four private slots, fallback included, so later loads deliver null until the
     * setters run again.
     */
    public static void clearAds() {
        firstAd = null;
        secondAd = null;
        thirdAd = null;
        fallbackAd = null;
    }
}
