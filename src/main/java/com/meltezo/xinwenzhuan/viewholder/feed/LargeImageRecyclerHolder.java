/*
 * Large-image ad holder on the FeedRecyclerHolder base that keeps its own TabBase from the
 * constructor. It looks up the large image, title, credit and both icon views after the base
 * lookup, and hands the holder to the item's onExpose on bind. On a click it gives the item at
 * that position the touch points in the order down, up, raw down, raw up.
 */
package com.meltezo.xinwenzhuan.viewholder.feed;

import android.graphics.Point;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltezo.xinwenzhuan.controller.TabBase;
import com.meltezo.xinwenzhuan.model.feedad.AdItem;
import com.xubai.taojinhao.R;

public class LargeImageRecyclerHolder extends FeedRecyclerHolder {

    public ImageView largeImage;

    private TabBase tabBase;

    public LargeImageRecyclerHolder(ViewGroup parent, int layoutId, TabBase tabBase) {
        super(parent, layoutId);
        this.tabBase = tabBase;
    }

    @Override
    public void findViews() {
        super.findViews();
        largeImage = (ImageView) findView(R.id.tab_feed__item_img_large_image);
        titleView = (TextView) findView(R.id.tab_feed__item_img_large_title);
        creditView = (TextView) findView(R.id.tab_feed__item_img_large_credit);
        adIcon = (ImageView) findView(R.id.tab_feed_item_img_large_ad);
        adIconRight = (ImageView) findView(R.id.tab_feed_item_img_large_ad_right);
    }

    @Override
    public void bind(final int pos) {
        super.bind(pos);
        feedItem.onExpose(tabBase, this);
    }

    @Override
    public void onItemClick(int pos, int extra) {
        super.onItemClick(pos, extra);
        ((AdItem) getItem(pos)).onItemClick(tabBase, this.itemView, new Point[]{pointDown, pointUp, rawPointDown, rawPointUp});
    }

}
