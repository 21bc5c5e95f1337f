package com.meltezo.xinwenzhuan.platform.ad;

import android.app.Activity;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobads.AdView;
import com.baidu.mobads.rewardvideo.RewardVideoAd;
import com.meltezo.xinwenzhuan.application.App;
import com.galriria.base.ListUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Cache of Baidu native feed ads per ad position, in the pattern of the other ad caches here: a
 * cached ad goes to onAdReady at once; otherwise the listener is parked (replacing an earlier
 * one) and hears the next loaded ad, or null when the request fails, through shouldKeepAd, which
 * keeps it parked for one more ad when it returns true. A new request starts whenever the
 * position's cache is empty and none is on its way.
 */
public class BaiduAdLoader {

    public interface AdLoadListener {
        void onAdReady(NativeResponse ad);

        boolean shouldKeepAd(NativeResponse ad);
    }

    /**
     * The Baidu app sid the requests go out under.
     */
    public static String appId;

    private static final Map<String, List<NativeResponse>> ads = new HashMap<>();
    private static final Map<String, AdLoadListener> listeners = new HashMap<>();
    private static final Set<String> loading = new HashSet<>();

    public static void setAppId(String id) {
        appId = id;
        AdView.setAppSid(App.instance(), id);
    }

    /**
     * As load(posId, adId, listener), after switching to the app sid appId.
     */
    public static void load(String appId, String posId, String adId, AdLoadListener listener) {
        setAppId(appId);
        load(posId, adId, listener);
    }

    /**
     * Gets an ad of the position posId for the app's ad adId (which only the caller's reports
     * use).
     */
    public static void load(String posId, String adId, AdLoadListener listener) {
        List<NativeResponse> cached = ads.get(posId);
        if (ListUtil.isNotEmpty(cached)) {
            listener.onAdReady(cached.remove(0));
        } else {
            listeners.put(posId, listener);
        }
        if (ListUtil.isEmpty(ads.get(posId)) && !isLoading(posId)) {
            request(posId);
        }
    }

    private static void request(final String posId) {
        loading.add(posId);
        new BaiduNative(App.instance(), posId, new BaiduNative.BaiduNativeNetworkListener() {
            @Override
            public void onNativeLoad(List<NativeResponse> loaded) {
                loading.remove(posId);
                List<NativeResponse> list = ads.get(posId);
                if (list == null) {
                    list = new ArrayList<>();
                    ads.put(posId, list);
                }
                if (loaded != null) {
                    list.addAll(loaded);
                }
                AdLoadListener listener = listeners.get(posId);
                if (listener != null) {
                    if (list.isEmpty()) {
                        listeners.remove(posId);
                        listener.shouldKeepAd(null);
                    } else if (!listener.shouldKeepAd(list.remove(0))) {
                        listeners.remove(posId);
                    }
                }
            }

            @Override
            public void onNativeFail(NativeErrorCode code) {
                loading.remove(posId);
                AdLoadListener listener = listeners.remove(posId);
                if (listener != null) {
                    listener.shouldKeepAd(null);
                }
            }
        }).makeRequest();
    }

    /**
     * Whether a request for the position is on its way.
     */
    public static boolean isLoading(String posId) {
        return loading.contains(posId);
    }

    /**
     * A Baidu reward video for the position, with its listener; the caller starts the load
     * (load()), and shows the ad once the listener hears it was downloaded.
     */
    public static RewardVideoAd loadRewardVideo(Activity activity, String posId, RewardVideoAd.RewardVideoAdListener listener) {
        return new RewardVideoAd(activity, posId, listener);
    }

    /**
     * Drops the cached ads, the parked listeners and the loading marks (on leaving the app).
     */
    public static void clear() {
        ads.clear();
        listeners.clear();
        loading.clear();
    }
}
