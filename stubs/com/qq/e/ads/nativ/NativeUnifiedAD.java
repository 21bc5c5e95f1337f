// Stand-in for GDT's com.qq.e.ads.nativ.NativeUnifiedAD (loads self-rendered native ads).
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * loadData answers on the main thread with placeholders titled with the posId, with empty image urls
 * (an empty posId fails with onNoAD). Binding one reports its exposure; clicks on its clickable views
 * report onADClicked.
 */
public class NativeUnifiedAD {
    /** AdPatternType.NATIVE_2IMAGE_2TEXT: one image with title and description. */
    private static final int PATTERN_IMAGE_TEXT = 1;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final String posId;
    private final NativeADUnifiedListener listener;

    public NativeUnifiedAD(Context context, String appId, String posId, NativeADUnifiedListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadData(int count) {
        if (TextUtils.isEmpty(posId)) {
            MAIN.post(() -> listener.onNoAD(new AdError(-1, "empty posId")));
            return;
        }
        List<NativeUnifiedADData> ads = new ArrayList<>();
        for (int i = 0; i < Math.max(1, count); i++) ads.add(new Placeholder(posId));
        MAIN.post(() -> listener.onADLoaded(ads));
    }

    private static final class Placeholder implements NativeUnifiedADData {
        private final String title;
        private NativeADEventListener eventListener;

        Placeholder(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public String getDesc() {
            return "";
        }

        public String getIconUrl() {
            return "";
        }

        public String getImgUrl() {
            return "";
        }

        public List<String> getImgList() {
            return Collections.emptyList();
        }

        public int getAdPatternType() {
            return PATTERN_IMAGE_TEXT;
        }

        /** Not an app ad: nothing to download or install (AppStatus 0, progress 0). */
        public int getAppStatus() {
            return 0;
        }

        public int getProgress() {
            return 0;
        }

        public boolean isAppAd() {
            return false;
        }

        public void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams logoParams, List<View> clickableViews) {
            if (clickableViews != null) for (View v : clickableViews) v.setOnClickListener(view -> {
                if (eventListener != null) eventListener.onADClicked();
            });
            // The listener is usually set just after binding, so the exposure is reported on the next turn.
            MAIN.post(() -> {
                if (eventListener != null) eventListener.onADExposed();
            });
        }

        public void setNativeAdEventListener(NativeADEventListener listener) {
            eventListener = listener;
        }

        public void destroy() {
            eventListener = null;
        }
    }
}
