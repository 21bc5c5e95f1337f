/*
 * Three-image layout on NativeAdViewHolder. The parent lookup supplies the native ad container and
 * inner view and marks the holder non-recyclable. This class then finds three PercentImageView
 * slots, the title, credit and both icon views. bind hands the inherited tab and the holder to the
 * bound item's onAction, as MultiImageHolder does.
 */
package com.meltezo.xinwenzhuan.viewholder.feed;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltezo.xinwenzhuan.controller.TabBase;
import com.meltezo.xinwenzhuan.view.PercentImageView;
import com.xubai.taojinhao.R;

public class MultiImageNativeHolder extends NativeAdViewHolder {
    
    public PercentImageView firstImage;
    public PercentImageView secondImage;
    public PercentImageView thirdImage;
    
    public MultiImageNativeHolder(ViewGroup parent, int layoutId, TabBase tabBase){
        super(parent, layoutId, tabBase);
    }
    
    @Override
    public void findViews() {
        super.findViews();
        firstImage = (PercentImageView) findView(R.id.tab_feed__item_img_multi_image1);
        secondImage = (PercentImageView) findView(R.id.tab_feed__item_img_multi_image2);
        thirdImage = (PercentImageView) findView(R.id.tab_feed__item_img_multi_image3);
        titleView = (TextView) findView(R.id.tab_feed__item_img_multi_title);
        creditView = (TextView) findView(R.id.tab_feed__item_img_multi_credit);
        adIcon = (ImageView) findView(R.id.tab_feed_item_img_multi_ad);
        adIconRight = (ImageView) findView(R.id.tab_feed_item_img_multi_ad_right);
    }
    
    @Override
    public void bind(final int pos) {
        // The parent binding completes before onAction sees the holder.
        super.bind(pos);
        feedItem.onAction(tab, this);
    }
}
