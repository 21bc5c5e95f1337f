package com.meltezo.xinwenzhuan.viewholder.feed;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltezo.xinwenzhuan.controller.TabBase;
import com.xubai.taojinhao.R;

/**
 * Three-image row of a FeedAdItem, bound through onAction.
 */
public class ThreeImageAdHolder extends FeedAdHolder {

    public ImageView image1;
    public ImageView image2;
    public ImageView image3;

    public ThreeImageAdHolder(ViewGroup parent, int layoutId, TabBase tab) {
        super(parent, layoutId, tab);
    }

    @Override
    public void findViews() {
        super.findViews();
        image1 = (ImageView) findView(R.id.tab_feed__item_img_multi_image1);
        image2 = (ImageView) findView(R.id.tab_feed__item_img_multi_image2);
        image3 = (ImageView) findView(R.id.tab_feed__item_img_multi_image3);
        titleView = (TextView) findView(R.id.tab_feed__item_img_multi_title);
        creditView = (TextView) findView(R.id.tab_feed__item_img_multi_credit);
        adIcon = (ImageView) findView(R.id.tab_feed_item_img_multi_ad);
        adIconRight = (ImageView) findView(R.id.tab_feed_item_img_multi_ad_right);
    }

    @Override
    public void bind(int pos) {
        super.bind(pos);
        feedItem.onAction(tab, this);
    }
}
