package com.meltezo.xinwenzhuan.viewholder.feed;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltezo.xinwenzhuan.controller.TabBase;
import com.xubai.taojinhao.R;

/**
 * Small-image row of a FeedAdItem, bound through onExpose.
 */
public class SmallImageAdHolder extends FeedAdHolder {

    public ImageView image;

    public SmallImageAdHolder(ViewGroup parent, int layoutId, TabBase tab) {
        super(parent, layoutId, tab);
    }

    @Override
    public void findViews() {
        super.findViews();
        image = (ImageView) findView(R.id.tab_feed_item_img_ad_image);
        titleView = (TextView) findView(R.id.tab_feed_item_img_ad_title);
        creditView = (TextView) findView(R.id.tab_feed_item_img_ad_credit);
        adIcon = (ImageView) findView(R.id.tab_feed_item_img_ad_icon);
        adIconRight = (ImageView) findView(R.id.tab_feed_item_img_ad_icon_right);
    }

    @Override
    public void bind(int pos) {
        super.bind(pos);
        feedItem.onExpose(tab, this);
    }
}
