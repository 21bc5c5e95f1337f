/*
 * A static cache of Torch native ads keyed by position id, aiming to hold one ad. pollNativeAd
 * serves a cached ad wrapped in TorchNativeAdWrapper, or registers the listener; it starts a load
 * when the cache is empty and no load is flagged. loadNativeAds builds one TorchAdSpace and one
 * loader per position. The loader's callbacks top up the cache and pass the first ad to the
 * registered listener.
 */
package com.meltezo.xinwenzhuan.platform.ad;

import com.ak.torch.shell.TorchAd;
import com.ak.torch.shell.base.TorchAdLoaderListener;
import com.ak.torch.shell.base.TorchAdSpace;
import com.ak.torch.shell.nati.TorchNativeAd;
import com.ak.torch.shell.nati.TorchNativeAdLoader;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.remote.model.ad.TorchNativeAdWrapper;
import com.galriria.base.ListUtil;
import com.galriria.base.StringUtil;
import com.galriria.base.helper.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TorchNativeAdManager {

    private static Map<String, List<TorchNativeAd>> nativeAds = new HashMap<>();
    private static Map<String, TorchNativeAdLoader> loaders = new HashMap<>();
    private static Map<String, TorchAdListener> listeners = new HashMap<>();
    private static Map<String, TorchAdSpace> spaces = new HashMap<>();
    private static Map<String, Boolean> loadingFlags = new HashMap<>();

    public static void fetchNativeAd(String posId, String posSn, TorchAdListener listener) {
        // Requests one ad per load.
        pollNativeAd(posId, listener, 1);
    }

    /**
     * Returns nothing. A cached ad reaches the caller only through onAdReady. With an empty cache
     * the ad arrives later through shouldKeepAd, or as onAdReady(null) on failure.
     */
    public static void pollNativeAd(String posId, TorchAdListener listener, int cacheSize) {
        List<TorchNativeAd> ad = nativeAds.get(posId);
        if (ListUtil.isNotEmpty(ad)) {
            TorchNativeAd nativeAd = ad.remove(0);
            TorchNativeAdWrapper adWrapper = new TorchNativeAdWrapper(nativeAd);
            if (listener != null) {
                listener.onAdReady(adWrapper);
            }
        } else {
            // set listener
            if (listener != null) {
                listeners.put(posId, listener);
            }

            // add ad list
            if (ad == null) {
                ad = new ArrayList<>(3);
                nativeAds.put(posId, ad);
            }
        }

        int size = ListUtil.size(ad);
        // A load starts only when the cache is empty. For example, taking the single cached ad
        // leaves zero and triggers a load.
        if (size < 1 && !isLoading(posId)) {
            loadNativeAds(posId, cacheSize);
        }
    }

    public static void loadNativeAds(final String posId, int cacheSize) {
        if (StringUtil.isEmpty(posId)) return;
        setLoading(posId, true);

        // load request
        TorchAdSpace adSpace = spaces.get(posId);
        if (adSpace == null) {
            // The ad count and the size (screen width by 480) are fixed on the first load for a
            // position. A later cacheSize does not change the stored space.
            adSpace = new TorchAdSpace(posId);
            adSpace.setAdNum(cacheSize);
            adSpace.addAdSize(ViewUtils.getScreenWidth(App.instance()), 480);
            spaces.put(posId, adSpace);
        }

        TorchNativeAdLoader adLoader = loaders.get(posId);
        if (adLoader == null) {
            adLoader = TorchAd.getNativeAdLoader(App.instance(), new TorchAdLoaderListener<TorchNativeAd>() {
                @Override
                public void onAdLoadSuccess(List<TorchNativeAd> list) {
                    List<TorchNativeAd> ad = nativeAds.get(posId);
                    if (ad == null) {
                        ad = new ArrayList<>(3);
                        nativeAds.put(posId, ad);
                    }

                    // Topping up is skipped once more than one ad is cached.
                    if (ad.size() <= 1) {
                        // only top up while the cache is small
                        ad.addAll(list);
                    }

                    TorchAdListener listener = listeners.get(posId);
                    if (listener != null && !ad.isEmpty()) {
                        // The head ad is removed and offered to the listener. False unregisters
                        // it.
                        boolean keepAd = listener.shouldKeepAd(new TorchNativeAdWrapper(ad.remove(0)));
                        if (!keepAd) {
                            listeners.remove(posId);
                        }
                    }
                    setLoading(posId, false);
                }

                @Override
                public void onAdLoadFailed(int i, String e) {
                    // Failure calls onAdReady with null and leaves the listener registered, so it
                    // also receives the next loaded ad through shouldKeepAd.
                    setLoading(posId, false);
                    TorchAdListener listener = listeners.get(posId);
                    if (listener != null) {
                        listener.onAdReady(null);
                    }
                }
            }, adSpace);
            loaders.put(posId, adLoader);
        }
        if (adLoader != null) adLoader.loadAds();
    }


    private static void setLoading(String posId, boolean loading) {
        if (loadingFlags == null) loadingFlags = new HashMap<>();
        loadingFlags.put(posId, loading);
    }

    private static boolean isLoading(String posId) {
        return loadingFlags != null && loadingFlags.get(posId) != null && loadingFlags.get(posId);
    }


    public interface TorchAdListener {
        void onAdReady(TorchNativeAdWrapper ad);

        boolean shouldKeepAd(TorchNativeAdWrapper ad);
    }
}
