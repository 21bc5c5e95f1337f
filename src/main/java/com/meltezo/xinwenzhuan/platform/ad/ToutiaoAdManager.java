/*
 * Static helpers over the bytedance open ad SDK. setAppId lazily creates the SDK manager, and the
 * native, reward-video and full-screen loads call it first. Feed and draw-feed ads are cached per
 * position id with a poll-then-top-up pattern and share the loading flag, loader and slot maps.
 * Native fetches are one-shot with no caching. loadSplashAd and fetchNativeAd use ttManager
 * directly, so setAppId must have run before; the cached loads instead report failure when the
 * manager is missing.
 */
package com.meltezo.xinwenzhuan.platform.ad;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdManagerFactory;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.meltezo.xinwenzhuan.application.App;
import com.galriria.base.ListUtil;
import com.galriria.base.StringUtil;
import com.galriria.base.helper.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 头条
 */
public class ToutiaoAdManager {

    public static String appId = "5001221";
    private static Map<String, List<TTFeedAd>> feedAds = new HashMap<>();
    private static Map<String, TTAdNative> feedLoaders = new HashMap<>();
    private static Map<String, FeedAdCallback> feedListeners = new HashMap<>();
    private static Map<String, Boolean> loadingFlags = new HashMap<>();
    /**
     * Created by initSdk on the first setAppId call; clearCaches does not reset it.
     */
    private static TTAdManager ttManager;
    private static Map<String, AdSlot> adSlots = new HashMap<>();

    /**
     * These draw-feed maps are not emptied by clearCaches.
     */
    private static Map<String, Vector<TTDrawFeedAd>> drawAdQueues = new ConcurrentHashMap<>();
    private static Map<String, DrawAdListener> drawListeners = new ConcurrentHashMap<>();


    private synchronized static void initSdk(Context context) {
        ttManager = TTAdManagerFactory.getInstance(context);
        ttManager.setName("淘金号");
        try {
            // A failed permission request is caught and printed so setup still reaches the network
            // setting below.
            ttManager.requestPermissionIfNecessary(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ttManager.setDirectDownloadNetworkType(4, 1);
    }

    /**
     * Empty input keeps the current appId, and the SDK is told the resulting id on every call. So
     * setAppId(appId), as the load methods call it, just reapplies the current value.
     */
    public static void setAppId(String appId) {
        if (ttManager == null) initSdk(App.instance());
        if (StringUtil.isNotEmpty(appId)) {
            ToutiaoAdManager.appId = appId;
        }
        ttManager.setAppId(ToutiaoAdManager.appId);
    }

    /**
     * feedLoaders and loadingFlags are shared with draw-feed loads, so clearing them affects those
     * too, while queued draw ads and their listeners remain.
     */
    public static void clearCaches() {
        feedAds.clear();
        feedLoaders.clear();
        feedListeners.clear();
        loadingFlags.clear();
        adSlots.clear();
    }

    /**
     * Each call builds a fresh AdSlot and TTAdNative for one ad with a 300 by 200 dp image size;
     * nothing is cached.
     */
    public static void loadNativeAd(String codeId, TTAdNative.NativeAdListener adListener) {
        ToutiaoAdManager.setAppId(appId);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId) //广告位id
                .setSupportDeepLink(true)
                .setAdCount(1) //请求广告数量
                .setImageAcceptedSize(ViewUtils.dpToPx(300), ViewUtils.dpToPx(200))
                .setUserID("")//用户id
                .setNativeAdType(2)
                .setOrientation(1) //期望视频的播放方向
                .build();
        //调用loadNativeAd请求广告
        ttManager.createAdNative(App.instance().getApplicationContext()).loadNativeAd(adSlot, adListener);
    }

    public static void loadRewardVideoAd(String codeid, TTAdNative.RewardVideoAdListener adListener) {
        ToutiaoAdManager.setAppId(appId);
        AdSlot adSlot = new AdSlot.Builder().setCodeId(codeid) //广告位id
                .setSupportDeepLink(true)
                .setAdCount(1) //请求广告数量
                .setImageAcceptedSize(ViewUtils.getScreenWidth(), ViewUtils.getScreenHeight())
                .setUserID("")//用户id
                .setOrientation(1) //期望视频的播放方向
                .build();
        //请求广告
        ttManager.createAdNative(App.instance().getApplicationContext()).loadRewardVideoAd(adSlot, adListener);
    }

    public static void loadFullScreenVideoAd(String codeid, TTAdNative.FullScreenVideoAdListener listener) {
        ToutiaoAdManager.setAppId(appId);
        AdSlot adSlot = new AdSlot.Builder().setCodeId(codeid).setSupportDeepLink(true)
                .setImageAcceptedSize(ViewUtils.getScreenWidth(), ViewUtils.getScreenHeight()).setOrientation(1).build();
        ttManager.createAdNative(App.instance().getApplicationContext()).loadFullScreenVideoAd(adSlot, listener);
    }

    /**
     * Unlike the other loads, this one does not call setAppId. The accepted image height is the
     * screen height minus 90 dp.
     */
    public static void loadSplashAd(String unitId, @NonNull TTAdNative.SplashAdListener listener) {
        TTAdNative mTTAdNative = ttManager.createAdNative(App.instance().getApplicationContext());
        AdSlot adSlot = new AdSlot.Builder().setCodeId(unitId).setSupportDeepLink(true)
                .setImageAcceptedSize(ViewUtils.getScreenWidth(App.instance()), ViewUtils.getScreenHeight(App.instance()) - ViewUtils.dpToPx(90))
                .setAdCount(1)
                .build();
        mTTAdNative.loadSplashAd(adSlot, listener, 2000);
    }


    /**
     * A cached ad is given both as the return value and through onFeedAdReady. With an empty cache
     * it returns null and registers cb, replacing any earlier one. The ad then arrives through
     * shouldKeepFeedAd.
     */
    public static TTFeedAd pollFeedAd(String posId, String key, FeedAdCallback cb) {
        TTFeedAd adData = null;
        List<TTFeedAd> ad = feedAds.get(posId);
        if (ListUtil.isNotEmpty(ad)) {
            adData = ad.remove(0);
            if (cb != null) {
                cb.onFeedAdReady(adData);
            }
        } else {
            // set listener
            if (cb != null) {
                feedListeners.put(posId, cb);
            }

            // add ad list
            if (ad == null) {
                ad = new ArrayList<>();
                feedAds.put(posId, ad);
            }
        }

        int size = ListUtil.size(ad);
        // The refill threshold is two, so taking one of two cached ads still starts a load.
        if (size < 2 && !isLoading(posId)) {
            loadFeedAds(posId, key);
        }
        return adData;
    }

    public static boolean isLoading(String posId) {
        return loadingFlags != null && loadingFlags.get(posId) != null && loadingFlags.get(posId);
    }

    public static void setLoading(String posId, boolean value) {
        if (loadingFlags == null) loadingFlags = new HashMap<>();
        loadingFlags.put(posId, value);
    }

    public static void loadFeedAds(String posId, String sn) {
        if (StringUtil.isEmpty(posId)) return;

        // loading
        setLoading(posId, true);

        // load request
        TTAdNative loader = feedLoaders.get(posId);
        if (loader == null) {
            // Without an SDK manager no request is possible. The waiting callback is removed and
            // offered null, and the flag is cleared so a later poll can retry.
            if (ttManager == null) {
                FeedAdCallback listener = feedListeners.get(posId);
                if (listener != null) {
                    feedListeners.remove(posId);
                    listener.shouldKeepFeedAd(null);
                }
                setLoading(posId, false);
                return;
            }

            loader = ttManager.createAdNative(App.instance().getApplicationContext());
            feedLoaders.put(posId, loader);
        }

        AdSlot adSlot = adSlots.get(posId);
        // Built once per position and reused. A draw-feed load for the same id would pick up this
        // slot, with its 160 by 80 image size.
        if (adSlot == null) {
            adSlot = new AdSlot.Builder()
                    .setCodeId(posId) //广告位id
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(160, 80)
                    .setAdCount(1) //请求广告数量
                    .build();
            adSlots.put(posId, adSlot);
        }
        // The listener captures posId and reads feedListeners when the response arrives, so it
        // serves whichever callback is registered at that moment.
        loader.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int i, String s) {
                // Errors always unregister the callback after offering it null, whatever it
                // returns.
                FeedAdCallback listener = feedListeners.get(posId);
                if (listener != null) {
                    feedListeners.remove(posId);
                    listener.shouldKeepFeedAd(null);
                }
                setLoading(posId, false);
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ads) {
                setLoading(posId, false);
                List<TTFeedAd> list = feedAds.get(posId);
                if (list == null) {
                    list = new ArrayList<>();
                    feedAds.put(posId, list);
                }
                // Every batch is appended with no cap on cache size.
                list.addAll(ads);

                FeedAdCallback listener = feedListeners.get(posId);
                if (listener != null && !list.isEmpty()) {
                    // The head ad is removed and given to the waiting callback. The callback stays
                    // registered only if it returns true.
                    boolean keepAd = listener.shouldKeepFeedAd(list.remove(0));
                    if (!keepAd) {
                        feedListeners.remove(posId);
                    }
                }
            }
        });
    }

    /**
     * A one-shot request with no cache, loading flag or stored callback. cb gets the first ad, or
     * null on an error or an empty list; any further ads in the list are not passed on.
     */
    public static void fetchNativeAd(String unitId, NativeAdCallback cb) {
        if (StringUtil.isEmpty(unitId)) return;

        TTAdNative loader = ttManager.createAdNative(App.instance().getApplicationContext());
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(unitId) //广告位id
                .setSupportDeepLink(true)
                .setNativeAdType(2)
                .setImageAcceptedSize(160, 80)
                .setAdCount(1)
                .build();
        loader.loadNativeAd(adSlot, new TTAdNative.NativeAdListener() {
            @Override
            public void onError(int i, String s) {
                if (cb != null) {
                    cb.onNativeAdReady(null);
                }
            }

            @Override
            public void onNativeAdLoad(List<TTNativeAd> ads) {
                if (!ListUtil.isNotEmpty(ads)) {
                    if (cb != null) {
                        cb.onNativeAdReady(null);
                    }
                } else {
                    if (cb != null) {
                        cb.onNativeAdReady(ads.get(0));
                    }
                }

            }
        });
    }

    /**
     * Follows the pollFeedAd pattern over Vector queues. The loading flag comes from the map
     * shared with feed ads, so a feed load flagged for the same id stops a draw load from
     * starting.
     */
    public static TTDrawFeedAd pollDrawFeedAd(String posId, DrawAdListener listener) {
        TTDrawFeedAd adData = null;
        Vector<TTDrawFeedAd> ad = drawAdQueues.get(posId);
        if (ListUtil.isNotEmpty(ad)) {
            adData = ad.remove(0);
            if (listener != null) {
                listener.onDrawAdReady(adData);
            }
        } else {
            // set listener
            if (listener != null) {
                drawListeners.put(posId, listener);
            }

            // add ad list
            if (ad == null) {
                drawAdQueues.put(posId, new Vector<TTDrawFeedAd>());
            }
        }

        int size = ListUtil.size(ad);
        if (size < 2 && !isLoading(posId)) {
            loadDrawFeedAds(posId);
        }
        return adData;
    }

    private static void loadDrawFeedAds(String posId) {
        if (StringUtil.isEmpty(posId)) return;

        // loading
        setLoading(posId, true);

        // load request
        TTAdNative loader = feedLoaders.get(posId);
        // Loaders come from feedLoaders, so feed and draw loads for one position id share a
        // TTAdNative.
        if (loader == null) {
            if (ttManager == null) {
                DrawAdListener listener = drawListeners.get(posId);
                if (listener != null) {
                    drawListeners.remove(posId);
                    listener.shouldKeepDrawAd(null);
                }
                setLoading(posId, false);
                return;
            }

            loader = ttManager.createAdNative(App.instance().getApplicationContext());
            feedLoaders.put(posId, loader);
        }

        AdSlot adSlot = adSlots.get(posId);
        if (adSlot == null) {
            adSlot = new AdSlot.Builder()
                    .setCodeId(posId) //广告位id
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(ViewUtils.getScreenWidth(), ViewUtils.getScreenHeight())
                    .setAdCount(1) //请求广告数量
                    .build();
            adSlots.put(posId, adSlot);
        }
        loader.loadDrawFeedAd(adSlot, new TTAdNative.DrawFeedAdListener() {
            @Override
            public void onError(int i, String s) {
                DrawAdListener listener = drawListeners.get(posId);
                if (listener != null) {
                    drawListeners.remove(posId);
                    listener.shouldKeepDrawAd(null);
                }
                setLoading(posId, false);
            }

            @Override
            public void onDrawFeedAdLoad(List<TTDrawFeedAd> ads) {
                setLoading(posId, false);
                Vector<TTDrawFeedAd> list = drawAdQueues.get(posId);
                if (list == null) {
                    list = new Vector<>();
                    drawAdQueues.put(posId, list);
                }
                // Each batch is appended with no cap before the listener takes the head.
                list.addAll(ads);

                DrawAdListener listener = drawListeners.get(posId);
                if (listener != null && !list.isEmpty()) {
                    boolean keepAd = listener.shouldKeepDrawAd(list.remove(0));
                    if (!keepAd) {
                        drawListeners.remove(posId);
                    }
                }
            }
        });
    }

    /**
     * shouldKeepFeedAd receives null on every failure path, where its return value is not read. It
     * is read only on success.
     */
    public interface FeedAdCallback {
        void onFeedAdReady(TTFeedAd ad);

        boolean shouldKeepFeedAd(TTFeedAd ad);
    }

    public interface NativeAdCallback {
        void onNativeAdReady(TTNativeAd ad);
    }

    /**
     * Same contract as FeedAdCallback: shouldKeepDrawAd receives null on failure, and its result
     * decides whether the listener stays registered after a successful load.
     */
    public interface DrawAdListener {
        void onDrawAdReady(TTDrawFeedAd ad);

        boolean shouldKeepDrawAd(TTDrawFeedAd ad);
    }
}
