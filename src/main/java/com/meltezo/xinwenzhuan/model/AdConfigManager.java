/*
 * Holds the process-wide ad configuration in static fields and fetches it once a user id exists.
 * requestAdInfo starts at most one AdApi request at a time. A success applies the returned config
 * and an API error applies a mock one, both through applyAdInfo. Applying a different config
 * starts mini-video ad loading and, unless it is a mock, sets the Baidu and Toutiao app ids and
 * the region restriction. It then tells each registered listener to release its ad holders.
 */
package com.meltezo.xinwenzhuan.model;

import com.android.lib_http.ApiError;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.platform.ad.BaiduAdLoader;
import com.meltezo.xinwenzhuan.platform.ad.ToutiaoAdManager;
import com.meltezo.xinwenzhuan.remote.api.AdApi;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmAdInfo;
import com.galriria.base.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Ad 加载管理
 */
public class AdConfigManager {

    private static VmAdInfo adInfo;
    private static boolean loading;
    private static List<AdConfigListener> listeners = new ArrayList<>();

    private static void applyAdInfo(VmAdInfo info) {
        // Compared by identity: applying null or the current instance again does nothing, so
        // listeners fire only for a different object.
        if (info != null && info != adInfo) {
            adInfo = info;
            // 广告配置返回后，开始加载微视频广告
            new MiniVideoAdLoader().requestAdData();
            // 设置百度、头条广告的appId
            if (!info.isMock) {
                BaiduAdLoader.setAppId(info.baiduAppId);
                ToutiaoAdManager.setAppId(info.toutiaoAppId);
                // 区域限制
                App.setIsRestrict(info.isRegionRestricted());
            }
            // 回调
            try {
                // The try wraps the whole loop, so an exception from one listener skips every
                // listener after it.
                for (int i = 0; i < listeners.size(); i++) {
                    AdConfigListener listener = listeners.get(i);
                    if (null != listener) {
                        listener.releaseAdHolders();
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    public static VmAdInfo getAdInfo() {
        // Never returns null, but the mock fallback is not stored, so hasAdInfo stays false until
        // a config is applied.
        return null == adInfo ? VmAdInfo.createMockAdInfo() : adInfo;
    }

    public static VmAdInfo.ADInfo getDefaultAd() {
        return adInfo != null ? adInfo.defaultAd : null;
    }

    public static boolean hasAdInfo() {
        return !(null == adInfo);
    }

    /**
     * 请求Ad信息
     */
    public static synchronized void requestAdInfo() {
        if (!loading) {
            // Without a user id nothing is sent and loading stays false, so a later call can
            // retry.
            if (StringUtil.isEmpty(App.userId())) {
                return;
            }
            // 开始加载
            loading = true;
            AdApi.getInstance().getAdInfo().subscribe(new ResponseSubscriber<VmAdInfo>(null) {
                @Override
                public void onSuccess(VmAdInfo vm) {
                    handleInfo(vm);
                }

                public void handleInfo(VmAdInfo remoteInfo) {
                    // 结束加载
                    loading = false;
                    // 缓存
                    applyAdInfo(remoteInfo);
                }

                @Override
                public void onApiError(ApiError error) {
                    super.onApiError(error);
                    loading = false;
                    // Listeners are still notified on failure; whether SDK ids are set depends on
                    // the mock's isMock flag.
                    applyAdInfo(VmAdInfo.createMockAdInfo());
                }
            });
        }
    }

    /**
     * Listeners are dropped too, so they must register again after a reset.
     */
    public static void reset() {
        adInfo = null;
        loading = false;
        clearListeners();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // about listeners
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public static boolean addListener(AdConfigListener listener) {
        // Duplicates by equals are ignored, and the result is always true.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        return true;
    }

    public static boolean removeListener(AdConfigListener listener) {
        return listeners.remove(listener);
    }

    public static boolean clearListeners() {
        listeners.clear();
        return true;
    }

    public interface AdConfigListener {
        void releaseAdHolders();
    }
}
