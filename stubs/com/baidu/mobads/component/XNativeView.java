// Stand-in for Baidu's com.baidu.mobads.component.XNativeView (the view that plays a native video ad; blank here).
package com.baidu.mobads.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A click on the view goes to the registered listener. */
public class XNativeView extends FrameLayout {
    public XNativeView(Context context) {
        super(context);
    }

    public XNativeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeViewClickListener(INativeViewClickListener listener) {
        setOnClickListener(listener == null ? null : v -> listener.onNativeViewClick(this));
    }

    public interface INativeViewClickListener {
        void onNativeViewClick(XNativeView view);
    }
}
