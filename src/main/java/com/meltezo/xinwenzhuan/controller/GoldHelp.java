/*
 * Shows an image explaining gold coins, loaded from a URL given at creation. The URL is kept both
 * in a field and in the arguments bundle. If the system recreates the fragment, only the bundle
 * copy remains.
 */
package com.meltezo.xinwenzhuan.controller;

import android.os.Bundle;
import android.widget.ImageView;

import com.meltezo.xinwenzhuan.helper.ImageLoader;
import com.galriria.base.controller.BaseFragment;
import com.xubai.taojinhao.R;

public class GoldHelp extends BaseFragment {

    public static GoldHelp newInstance(String imageUrl) {
        GoldHelp g = new GoldHelp();
        g.imageUrl = imageUrl;
        Bundle args = new Bundle();
        args.putString("imageUrl", imageUrl);
        g.setArguments(args);
        return g;
    }

    private String imageUrl;

    @Override
    public int getLayoutId() {
        return R.layout.gold_help;
    }

    @Override
    public void initView() {
        getTitleBar().setTitle("什么是金币？");
        ImageView imageView = (ImageView) findView(R.id.gold_help_bg);
        if (getArguments() != null) {
            // Prefers the bundle value and falls back to the field when the key is absent.
            imageUrl = getArguments().getString("imageUrl", imageUrl);
        }
        ImageLoader.loadFragmentImage(this, imageUrl, imageView, false);
    }

    @Override
    public void onLazyLoad() {
    }

    @Override
    public void refresh() {
    }
}
