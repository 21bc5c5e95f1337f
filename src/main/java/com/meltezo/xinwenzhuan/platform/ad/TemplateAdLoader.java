package com.meltezo.xinwenzhuan.platform.ad;

import android.app.Activity;

import com.baidu.mobads.BaiduNativeH5AdView;
import com.meltezo.xinwenzhuan.model.AdContainer;
import com.meltezo.xinwenzhuan.model.ItemCallback;

/**
 * Loads one Baidu H5 template ad for a feed row. The view is wrapped in a BaiduH5AdWrapper, which
 * the row binds into its container; the callback hears the ad loaded (onItemLoaded), shown
 * (onItemShow), clicked (onItemClose) or failed (onItemError).
 */
public class TemplateAdLoader {

    private final Activity activity;
    private final String posId;

    /**
     * adId (the app's id of the ad) and templateImgSize (the template's picture size style that
     * the server chose) belong to the row's reports and to Baidu's side; the request needs only
     * the position.
     */
    public TemplateAdLoader(Activity activity, String posId, String adId, int templateImgSize) {
        this.activity = activity;
        this.posId = posId;
    }

    /**
     * Starts the request and returns the wrapper at once; the ad fills it when it arrives.
     */
    public AdContainer load(final ItemCallback callback) {
        BaiduNativeH5AdView view = new BaiduNativeH5AdView(activity);
        final BaiduH5AdWrapper wrapper = new BaiduH5AdWrapper(view, callback);
        view.setEventListener(new BaiduNativeH5AdView.BaiduNativeH5EventListner() {
            @Override
            public void onAdDataLoaded() {
                callback.onItemLoaded(wrapper);
            }

            @Override
            public void onAdShow() {
                callback.onItemShow(wrapper);
            }

            @Override
            public void onAdClick() {
                callback.onItemClose(wrapper);
            }

            @Override
            public void onAdFail(String reason) {
                callback.onItemError(reason);
            }
        });
        view.makeRequest(posId);
        return wrapper;
    }
}
