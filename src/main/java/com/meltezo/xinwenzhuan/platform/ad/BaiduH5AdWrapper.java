/*
 * Adapts a Baidu native H5 ad view to AdContainer. bindView moves the view into a host container.
 * The show and container hooks do nothing, and isReady always reports false.
 */
package com.meltezo.xinwenzhuan.platform.ad;

import android.view.ViewGroup;

import com.baidu.mobads.BaiduNativeH5AdView;
import com.meltezo.xinwenzhuan.model.AdContainer;
import com.meltezo.xinwenzhuan.model.ItemCallback;

public class BaiduH5AdWrapper implements AdContainer {

    private BaiduNativeH5AdView baiduView;
    private ItemCallback listener;

    public BaiduH5AdWrapper(BaiduNativeH5AdView baiduView, ItemCallback listener) {
        this.baiduView = baiduView;
        this.listener = listener;
    }

    @Override
    public void bindView(ViewGroup container) {
        if (container != null) {
            // A view can have only one parent, so the ad view's current parent is emptied first.
            // The target is then cleared so it ends up holding only this ad.
            ViewGroup group = (ViewGroup) baiduView.getParent();
            if (group != null) group.removeAllViews();
            if (container.getChildCount() > 0) container.removeAllViews();
            container.addView(baiduView);
        }
    }

    @Override
    public void onContainerReady(ViewGroup container) {
    }

    @Override
    public void onShow() {
    }

    @Override
    public boolean isReady() {
        return false;
    }

    public ItemCallback getListener() {
        return listener;
    }
}
