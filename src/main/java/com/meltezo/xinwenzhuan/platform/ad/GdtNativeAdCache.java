/*
 * A static cache of GDT unified native ads keyed by position id. pollAd hands out a cached ad at
 * once or registers the caller's listener. It then starts a load when fewer than three ads remain
 * and none is flagged as loading. loadAds keeps one NativeUnifiedAD per position, whose callbacks
 * refill the cache and offer the first ad to the waiting listener.
 */
package com.meltezo.xinwenzhuan.platform.ad;

import com.meltezo.xinwenzhuan.application.App;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;
import com.galriria.base.ListUtil;
import com.galriria.base.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GdtNativeAdCache {

    public static String appId = "1108765379";
    private static Map<String, List<NativeUnifiedADData>> adCache = new HashMap<>();
    private static Map<String, NativeUnifiedAD> unifiedAds = new HashMap<>();
    private static Map<String, AdCacheListener> listeners = new HashMap<>();
    private static Map<String, Boolean> loadingFlags = new HashMap<>();
    /**
     * express ad stuff
     */
    private static Map<String, List<NativeExpressADView>> expressViews = new HashMap<>();
    private static Map<String, NativeExpressAD> expressAds = new HashMap<>();

    private static Map<String, Object> keyLocks = new HashMap<>();
    private static ADSize expressAdSize = new ADSize(-1, -2);

    public static void setAppId(String appId) {
        GdtNativeAdCache.appId = appId;
    }

    public static NativeUnifiedADData fetchAdWithAppId(String appId, String unitId, String sceneKey, AdCacheListener listener) {
        // A differing non-empty appId replaces the shared one. A NativeUnifiedAD already stored
        // for a position was built with the old value and keeps being reused.
        if (StringUtil.isNotEmpty(appId) && !StringUtil.isEqual(appId, GdtNativeAdCache.appId)) {
            setAppId(appId);
        }
        return pollAd(unitId, sceneKey, listener, 5);
    }

    public static NativeUnifiedADData fetchAd(String posId, String key, AdCacheListener listener) {
        return pollAd(posId, key, listener, 5);
    }

    /**
     * Returns an ad only when one was cached. Otherwise it returns null, and the listener, which
     * overwrites any earlier one for the position, later gets an ad through shouldKeepAd instead
     * of onAdReady.
     */
    public static NativeUnifiedADData pollAd(String posId, String key, AdCacheListener listener, int cacheSize) {
        NativeUnifiedADData adData = null;
        List<NativeUnifiedADData> ad = adCache.get(posId);
        if (ListUtil.isNotEmpty(ad)) {
            adData = ad.remove(0);
            if (listener != null) {
                listener.onAdReady(adData);
            }
        } else {
            // set listener
            if (listener != null) {
                listeners.put(posId, listener);
            }

            // add ad list
            if (ad == null) {
                ad = new ArrayList<>(10);
                adCache.put(posId, ad);
            }
        }

        int size = ListUtil.size(ad);
        // Example: with two cached, a poll takes one, leaves one, and starts a load of cacheSize
        // ads.
        if (size < 3 && !isLoading(posId)) {
            loadAds(posId, key, cacheSize);
        }
        return adData;
    }

    public static void loadAds(final String posId, String key, int cacheSize) {
        // These early returns leave the loading flag as it was.
        if (StringUtil.isEmpty(appId)) return;
        if (StringUtil.isEmpty(posId)) return;

        // loading
        setLoading(posId, true);
        // load request
        NativeUnifiedAD adn = unifiedAds.get(posId);
        if (adn == null) {
            adn = new NativeUnifiedAD(App.instance(), appId, posId, new NativeADUnifiedListener() {
                @Override
                public void onADLoaded(List<NativeUnifiedADData> list) {
                    List<NativeUnifiedADData> ad = adCache.get(posId);
                    if (ad == null) {
                        ad = new ArrayList<>(10);
                        adCache.put(posId, ad);
                    }

                    // A batch is dropped once more than three ads are cached. For example, with
                    // four cached a new list of five is not added, though the listener below still
                    // takes one from the cache.
                    if (ad.size() <= 3) {
                        // only top up while the cache is small
                        ad.addAll(list);
                    }

                    AdCacheListener listener = listeners.get(posId);
                    if (listener != null && !ad.isEmpty()) {
                        // The ad is removed before the listener sees it, so it leaves the cache
                        // either way. Returning false unregisters the listener; returning true
                        // keeps it for the next batch.
                        boolean keepAd = listener.shouldKeepAd(ad.remove(0));
                        if (!keepAd) {
                            listeners.remove(posId);
                        }
                    }
                    setLoading(posId, false);
                }

                @Override
                public void onNoAD(AdError adError) {
                    AdCacheListener listener = listeners.get(posId);
                    if (listener != null) {
                        // On failure the listener is offered null and decides whether to stay
                        // registered.
                        boolean keepAd = listener.shouldKeepAd(null);
                        if (!keepAd) {
                            listeners.remove(posId);
                        }
                    }
                    setLoading(posId, false);
                }
            });
            unifiedAds.put(posId, adn);
        }
        adn.loadData(cacheSize);
    }


    public static void setLoading(String posId, boolean loading) {
        if (loadingFlags == null) loadingFlags = new HashMap<>();
        loadingFlags.put(posId, loading);
    }

    public static boolean isLoading(String posId) {
        return loadingFlags != null && loadingFlags.get(posId) != null && loadingFlags.get(posId);
    }


    public interface AdCacheListener {
        void onAdReady(NativeUnifiedADData ad);

        boolean shouldKeepAd(NativeUnifiedADData ad);
    }
}
