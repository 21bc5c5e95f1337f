package com.meltezo.xinwenzhuan.viewholder.feed;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltezo.xinwenzhuan.controller.TabBase;
import com.xubai.taojinhao.R;

/**
 * Large-image row of a FeedAdItem. FeedAdItem binds its large images in onBind, so this holder
 * calls onBind rather than the onExpose of the other large-image holders.
 */
public class LargeImageAdHolder extends FeedAdHolder {

    public ImageView image;

    public LargeImageAdHolder(ViewGroup parent, int layoutId, TabBase tab) {
        super(parent, layoutId, tab);
    }

    @Override
    public void findViews() {
        super.findViews();
        image = (ImageView) findView(R.id.tab_feed__item_img_large_image);
        titleView = (TextView) findView(R.id.tab_feed__item_img_large_title);
        creditView = (TextView) findView(R.id.tab_feed__item_img_large_credit);
        adIcon = (ImageView) findView(R.id.tab_feed_item_img_large_ad);
        adIconRight = (ImageView) findView(R.id.tab_feed_item_img_large_ad_right);
    }

    @Override
    public void bind(int pos) {
        super.bind(pos);
        feedItem.onBind(tab, this);
    }
}
