/*
 * Shows an ad with one large image, on top of the download-row behavior of DownloadFeedVH.
 * findViews calls the parent first, then maps this layout's image, title, credit and both ad icons
 * onto the shared fields. bind lets the parent attach the refresh callback and click listener
 * before onExpose fills the views.
 */
package com.meltezo.xinwenzhuan.viewholder.feed;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltezo.xinwenzhuan.controller.TabBase;
import com.meltezo.xinwenzhuan.view.PercentImageView;
import com.xubai.taojinhao.R;

public class LargeImageVH extends DownloadFeedVH {

    public PercentImageView largeImage;

    public LargeImageVH(ViewGroup parent, int layout_id, TabBase tab) {
        super(parent, layout_id, tab);
    }

    @Override
    public void findViews() {
        super.findViews();
        largeImage = (PercentImageView) findView(R.id.tab_feed__item_img_large_image);
        titleView = (TextView) findView(R.id.tab_feed__item_img_large_title);
        creditView = (TextView) findView(R.id.tab_feed__item_img_large_credit);
        adIcon = (ImageView) findView(R.id.tab_feed_item_img_large_ad);
        adIconRight = (ImageView) findView(R.id.tab_feed_item_img_large_ad_right);
    }

    @Override
    public void bind(int position) {
        super.bind(position);
        feedItem.onExpose(tab, this);
    }

}
