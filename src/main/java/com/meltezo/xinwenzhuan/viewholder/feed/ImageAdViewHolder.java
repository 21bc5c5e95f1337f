/*
 * Single-image ad holder on DownloadFeedVH. After the parent's view lookup it takes the image,
 * title, credit and both icon views from the image-ad layout. On bind it hands the inherited tab
 * and the holder itself to the bound item's onBind.
 */
package com.meltezo.xinwenzhuan.viewholder.feed;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltezo.xinwenzhuan.controller.TabBase;
import com.xubai.taojinhao.R;

public class ImageAdViewHolder extends DownloadFeedVH {
    
    public ImageView adImage;
    
    public ImageAdViewHolder(ViewGroup parent, int layoutId, TabBase tabBase){
        super(parent, layoutId, tabBase);
    }
    
    @Override
    public void findViews() {
        super.findViews();
        adImage = (ImageView) findView(R.id.tab_feed_item_img_ad_image);
        titleView = (TextView) findView(R.id.tab_feed_item_img_ad_title);
        creditView = (TextView) findView(R.id.tab_feed_item_img_ad_credit);
        adIcon = (ImageView) findView(R.id.tab_feed_item_img_ad_icon);
        adIconRight = (ImageView) findView(R.id.tab_feed_item_img_ad_icon_right);
    }
    
    @Override
    public void bind(final int pos) {
        super.bind(pos);
        feedItem.onBind(tab, this);
    }
}
