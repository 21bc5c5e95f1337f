// Stand-in for Baidu's com.baidu.mobad.feeds.BaiduNative (requests native feed ads for an ad place).
package com.baidu.mobad.feeds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import java.util.Collections;
import java.util.List;

/**
 * makeRequest answers on the main thread: one placeholder ad for a non-empty ad place id,
 * onNativeFail for an empty one.
 */
public class BaiduNative {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String adPlaceId;
    private final BaiduNativeNetworkListener listener;

    public BaiduNative(Context context, String adPlaceId, BaiduNativeNetworkListener listener) {
        this.adPlaceId = adPlaceId;
        this.listener = listener;
    }

    public void makeRequest() {
        if (TextUtils.isEmpty(adPlaceId)) {
            main.post(() -> listener.onNativeFail(NativeErrorCode.LOAD_AD_FAILED));
            return;
        }
        final NativeResponse ad = new PlaceholderResponse(adPlaceId);
        main.post(() -> listener.onNativeLoad(Collections.singletonList(ad)));
    }

    public interface BaiduNativeNetworkListener {
        void onNativeLoad(List<NativeResponse> ads);

        void onNativeFail(NativeErrorCode code);
    }

    /** A plain text ad named after its ad place; it has no pictures and nothing to open. */
    private static class PlaceholderResponse implements NativeResponse {
        private final String adPlaceId;

        PlaceholderResponse(String adPlaceId) {
            this.adPlaceId = adPlaceId;
        }

        @Override
        public String getTitle() {
            return "百度推广 " + adPlaceId;
        }

        @Override
        public String getDesc() {
            return "";
        }

        @Override
        public String getImageUrl() {
            return "";
        }

        @Override
        public String getIconUrl() {
            return "";
        }

        @Override
        public List<String> getMultiPicUrls() {
            return Collections.emptyList();
        }

        @Override
        public String getBrandName() {
            return "百度";
        }

        @Override
        public String getAppPackage() {
            return "";
        }

        @Override
        public MaterialType getMaterialType() {
            return MaterialType.NORMAL;
        }

        @Override
        public boolean isDownloadApp() {
            return false;
        }

        @Override
        public void recordImpression(View view) {
        }

        @Override
        public void handleClick(View view) {
        }
    }
}
