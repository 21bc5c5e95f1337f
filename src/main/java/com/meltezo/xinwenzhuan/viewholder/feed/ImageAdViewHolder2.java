/*
 * Holder for image ads in the feed. findViews adds the ad image, title, credit and two icon views
 * to those the parent resolves. bind runs the parent binding, then passes this holder and the tab
 * to the feed item's onBind.
 */
package com.meltezo.xinwenzhuan.viewholder.feed;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltezo.xinwenzhuan.controller.TabBase;
import com.xubai.taojinhao.R;

/**
 * Feed 列表有图类型 广告 对应的 ViewHolder
 */
public class ImageAdViewHolder2 extends DownloadFeedVH {

    public ImageView adImage;


    public ImageAdViewHolder2(ViewGroup parent, int itemViewLayoutId, TabBase tab) {
        super(parent, itemViewLayoutId, tab);
    }

    @Override
    public void findViews() {
        // Runs first so the parent's lookups are in place before the ad-specific fields are
        // assigned.
        super.findViews();
        adImage = (ImageView) findView(R.id.tab_feed_item_img_ad_image);
        titleView = (TextView) findView(R.id.tab_feed_item_img_ad_title);
        creditView = (TextView) findView(R.id.tab_feed_item_img_ad_credit);
        this.adIcon = (ImageView) findView(R.id.tab_feed_item_img_ad_icon);
        adIconRight = (ImageView) findView(R.id.tab_feed_item_img_ad_icon_right);
    }

    @Override
    public void bind(int index) {
        super.bind(index);
        // Comes after super.bind so the parent's binding for this index is already done.
        feedItem.onBind(tab, this);
    }
}
