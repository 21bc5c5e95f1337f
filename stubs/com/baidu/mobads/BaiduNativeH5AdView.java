// Stand-in for Baidu's com.baidu.mobads.BaiduNativeH5AdView (a view holding an H5 template ad; blank here).
package com.baidu.mobads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.RelativeLayout;

/**
 * makeRequest answers on the main thread: a non-empty ad place id loads the placeholder (a blank
 * view) and reports it loaded, then shown once the view is attached to a window; an empty one
 * fails. A click on the view reports a click.
 */
public class BaiduNativeH5AdView extends RelativeLayout {
    private final Handler main = new Handler(Looper.getMainLooper());
    private BaiduNativeH5EventListner listener;
    private boolean loaded;
    private boolean shown;

    public BaiduNativeH5AdView(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (loaded && listener != null) listener.onAdClick();
        });
    }

    public void setEventListener(BaiduNativeH5EventListner listener) {
        this.listener = listener;
    }

    public void makeRequest(String adPlaceId) {
        if (listener == null) return;
        if (TextUtils.isEmpty(adPlaceId)) {
            main.post(() -> listener.onAdFail("empty ad place id"));
            return;
        }
        main.post(() -> {
            loaded = true;
            listener.onAdDataLoaded();
            if (isAttachedToWindow()) reportShown();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded) reportShown();
    }

    private void reportShown() {
        if (shown || listener == null) return;
        shown = true;
        listener.onAdShow();
    }

    public interface BaiduNativeH5EventListner {
        void onAdClick();

        void onAdFail(String reason);

        void onAdShow();

        void onAdDataLoaded();
    }
}
