/*
 * Shows an ad with three images, on top of the download-row behavior of DownloadFeedVH. findViews
 * first lets the parent find the status and progress views, then maps this layout's three images,
 * title, credit and both ad icons onto the fields. bind lets the parent attach the refresh
 * callback and the status click, then passes the holder to the item's onAction to fill the views.
 */
package com.meltezo.xinwenzhuan.viewholder.feed;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltezo.xinwenzhuan.controller.TabBase;
import com.meltezo.xinwenzhuan.view.PercentImageView;
import com.xubai.taojinhao.R;

public class MultiImageVH extends DownloadFeedVH {

    public PercentImageView imageView1;
    public PercentImageView imageView2;
    public PercentImageView imageView3;

    public MultiImageVH(ViewGroup parent, int layout_id, TabBase tab) {
        super(parent, layout_id, tab);
    }

    @Override
    public void findViews() {
        super.findViews();

        imageView1 = (PercentImageView) findView(R.id.tab_feed__item_img_multi_image1);
        imageView2 = (PercentImageView) findView(R.id.tab_feed__item_img_multi_image2);
        imageView3 = (PercentImageView) findView(R.id.tab_feed__item_img_multi_image3);
        titleView = (TextView) findView(R.id.tab_feed__item_img_multi_title);
        creditView = (TextView) findView(R.id.tab_feed__item_img_multi_credit);
        adIcon = (ImageView) findView(R.id.tab_feed_item_img_multi_ad);
        adIconRight = (ImageView) findView(R.id.tab_feed_item_img_multi_ad_right);
    }

    @Override
    public void bind(int position) {
        super.bind(position);
        feedItem.onAction(tab, this);
    }


}
