package com.meltezo.xinwenzhuan.viewholder.feed;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltezo.xinwenzhuan.controller.TabBase;
import com.xubai.taojinhao.R;

/**
 * Small-image row of a ReadCreditFeedAD, bound through onBind. The title is also the base
 * titleView, so the feed text size applies to it.
 */
public class ReadCreditImageHolder extends DownloadFeedVH {

    public ImageView image1;
    public TextView title;
    public TextView label;

    public ReadCreditImageHolder(ViewGroup parent, int layoutId, TabBase tab) {
        super(parent, layoutId, tab);
    }

    @Override
    public void findViews() {
        super.findViews();
        image1 = (ImageView) findView(R.id.tab_feed_item_img_ad_image);
        titleView = title = (TextView) findView(R.id.tab_feed_item_img_ad_title);
        creditView = (TextView) findView(R.id.tab_feed_item_img_ad_credit);
        adIcon = (ImageView) findView(R.id.tab_feed_item_img_ad_icon);
        adIconRight = (ImageView) findView(R.id.tab_feed_item_img_ad_icon_right);
        label = (TextView) findView(R.id.ad_label);
    }

    @Override
    public void bind(int pos) {
        super.bind(pos);
        feedItem.onBind(tab, this);
    }
}
