/*
 * Same lookups and binding as LargeImageNativeHolder, under a separate class. On top of
 * NativeAdViewHolder's container and inner view, it finds the large image, title, credit and both
 * icon views. bind passes the inherited tab and the holder to the bound item's onExpose.
 */
package com.meltezo.xinwenzhuan.viewholder.feed;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltezo.xinwenzhuan.controller.TabBase;
import com.xubai.taojinhao.R;

public class LargeImageNativeHolderAlt extends NativeAdViewHolder {
    
    public ImageView largeImage;
    
    public LargeImageNativeHolderAlt(ViewGroup parent, int layoutId, TabBase tabBase) {
        super(parent, layoutId, tabBase);
    }
    
    @Override
    public void findViews() {
        super.findViews();
        largeImage = (ImageView) findView(R.id.tab_feed__item_img_large_image);
        titleView = (TextView) findView(R.id.tab_feed__item_img_large_title);
        creditView = (TextView) findView(R.id.tab_feed__item_img_large_credit);
        adIcon = (ImageView) findView(R.id.tab_feed_item_img_large_ad);
        adIconRight = (ImageView) findView(R.id.tab_feed_item_img_large_ad_right);
    }
    
    @Override
    public void bind(final int pos) {
        super.bind(pos);
        feedItem.onExpose(tab, this);
    }
}
