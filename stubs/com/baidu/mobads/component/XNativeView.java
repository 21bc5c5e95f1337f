// Stand-in for Baidu's com.baidu.mobads.component.XNativeView (the view that plays a native video ad; blank here).
package com.baidu.mobads.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.baidu.mobad.feeds.NativeResponse;

/**
 * A click on the view goes to the registered listener. render shows the ad set with
 * setNativeItem, which records its impression; there is no video, so pause and resume have nothing
 * to stop or start.
 */
public class XNativeView extends FrameLayout {
    private NativeResponse nativeItem;

    public XNativeView(Context context) {
        super(context);
    }

    public XNativeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeViewClickListener(INativeViewClickListener listener) {
        setOnClickListener(listener == null ? null : v -> listener.onNativeViewClick(this));
    }

    public void setNativeItem(NativeResponse item) {
        this.nativeItem = item;
    }

    public void render() {
        if (nativeItem != null) nativeItem.recordImpression(this);
    }

    public void pause() {
    }

    public void resume() {
    }

    public interface INativeViewClickListener {
        void onNativeViewClick(XNativeView view);
    }
}
