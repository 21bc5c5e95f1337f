/*
 * Three-image ad holder on FeedRecyclerHolder that keeps its own TabBase. findViews adds three
 * PercentImageView slots, title, credit and both icon views to the base lookup. bind calls the
 * item's onAction after the base has set feedItem, the touch recorder and the listeners.
 */
package com.meltezo.xinwenzhuan.viewholder.feed;

import android.graphics.Point;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltezo.xinwenzhuan.controller.TabBase;
import com.meltezo.xinwenzhuan.model.feedad.AdItem;
import com.meltezo.xinwenzhuan.view.PercentImageView;
import com.xubai.taojinhao.R;

public class MultiImageRecyclerHolder extends FeedRecyclerHolder {

    public PercentImageView firstImage;
    public PercentImageView secondImage;
    public PercentImageView thirdImage;

    private TabBase tabBase;

    public MultiImageRecyclerHolder(ViewGroup parent, int layoutId, TabBase tabBase) {
        super(parent, layoutId);
        this.tabBase = tabBase;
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
        super.bind(pos);
        // This runs after super.bind, so feedItem is already the item at pos.
        feedItem.onAction(tabBase, this);
    }

    @Override
    public void onItemClick(int pos, int extra) {
        // After the base click handling, the item at pos receives the points in the order down,
        // up, raw down, raw up, the same order every holder here uses.
        super.onItemClick(pos, extra);
        ((AdItem) getItem(pos)).onItemClick(tabBase, this.itemView, new Point[]{pointDown, pointUp, rawPointDown, rawPointUp});
    }

}
