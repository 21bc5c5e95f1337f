package com.meltezo.xinwenzhuan.viewholder.feed;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltezo.xinwenzhuan.controller.TabBase;
import com.xubai.taojinhao.R;

/**
 * Large-image row of a ReadCreditFeedAD, bound through onExpose.
 */
public class ReadCreditLargeImageHolder extends DownloadFeedVH {

    public ImageView image1;
    public TextView title;

    public ReadCreditLargeImageHolder(ViewGroup parent, int layoutId, TabBase tab) {
        super(parent, layoutId, tab);
    }

    @Override
    public void findViews() {
        super.findViews();
        image1 = (ImageView) findView(R.id.tab_feed__item_img_large_image);
        titleView = title = (TextView) findView(R.id.tab_feed__item_img_large_title);
        creditView = (TextView) findView(R.id.tab_feed__item_img_large_credit);
        adIcon = (ImageView) findView(R.id.tab_feed_item_img_large_ad);
        adIconRight = (ImageView) findView(R.id.tab_feed_item_img_large_ad_right);
    }

    @Override
    public void bind(int pos) {
        super.bind(pos);
        feedItem.onExpose(tab, this);
    }
}
