// Stand-in for GDT's com.qq.e.ads.nativ.NativeExpressADView (a blank express ad view).
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** render reports success and then the exposure on the main thread; a click on the view reports onADClicked. */
public class NativeExpressADView extends FrameLayout {
    private NativeExpressAD.NativeExpressADListener listener;

    NativeExpressADView(Context context, ADSize size, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.listener = listener;
        setLayoutParams(new ViewGroup.LayoutParams(size.width, size.height));
        setOnClickListener(v -> {
            if (this.listener != null) this.listener.onADClicked(this);
        });
    }

    public void render() {
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> {
            if (listener != null) listener.onRenderSuccess(this);
        });
        main.post(() -> {
            if (listener != null) listener.onADExposure(this);
        });
    }

    public void destroy() {
        listener = null;
    }
}
