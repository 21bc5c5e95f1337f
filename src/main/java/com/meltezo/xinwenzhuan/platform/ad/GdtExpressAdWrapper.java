/*
 * Wraps one GDT express ad view as an AdContainer. bindView places and renders the view, onShow
 * marks it exposed so isReady turns true, and onContainerReady clears and hides the host, then
 * destroys the view.
 */
package com.meltezo.xinwenzhuan.platform.ad;

import android.view.View;
import android.view.ViewGroup;

import com.meltezo.xinwenzhuan.model.AdContainer;
import com.meltezo.xinwenzhuan.model.ItemCallback;
import com.qq.e.ads.nativ.NativeExpressADView;

public class GdtExpressAdWrapper implements AdContainer {

    private NativeExpressADView expressView;
    private ItemCallback listener;
    private boolean exposed;

    public GdtExpressAdWrapper(NativeExpressADView expressView, ItemCallback listener) {
        this.expressView = expressView;
        this.listener = listener;
    }

    @Override
    public void bindView(ViewGroup container) {
        if (container != null) {
            // The view is detached from any earlier parent first, because adding a view that still
            // has a parent throws. render is called only after the view is attached.
            ViewGroup group = (ViewGroup) expressView.getParent();
            if (group != null) group.removeAllViews();
            if (container.getChildCount() > 0) container.removeAllViews();
            container.addView(expressView);
            expressView.render();
        }
    }

    @Override
    public void onContainerReady(ViewGroup container) {
        if (container != null) {
            container.removeAllViews();
            container.setVisibility(View.GONE);
        }
        // destroy runs even when container is null.
        expressView.destroy();
    }

    @Override
    public void onShow() {
        exposed = true;
    }

    @Override
    public boolean isReady() {
        return exposed;
    }

    public ItemCallback getListener() {
        return listener;
    }
}
