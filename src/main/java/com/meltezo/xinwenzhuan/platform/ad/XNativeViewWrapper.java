package com.meltezo.xinwenzhuan.platform.ad;

import android.content.Context;
import android.util.AttributeSet;

import com.baidu.mobads.component.XNativeView;

/**
 * Baidu's video ad view with a plain click listener, for holders that handle the click themselves
 * rather than through Baidu's XNativeView listener.
 */
public class XNativeViewWrapper extends XNativeView {

    public interface OnAdClickListener {
        void onAdClick();
    }

    public XNativeViewWrapper(Context context) {
        super(context);
    }

    public XNativeViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces any listener set through setNativeViewClickListener, since both listen to the
     * view's clicks.
     */
    public void setOnAdClickListener(final OnAdClickListener listener) {
        setNativeViewClickListener(new INativeViewClickListener() {
            @Override
            public void onNativeViewClick(XNativeView view) {
                listener.onAdClick();
            }
        });
    }
}
