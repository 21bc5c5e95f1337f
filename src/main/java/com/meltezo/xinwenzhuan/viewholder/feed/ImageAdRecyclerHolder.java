/*
 * Single-image feed ad holder on the FeedRecyclerHolder base, with its own TabBase from the
 * constructor. findViews adds the ad image, title, credit and both icon views to the base lookup,
 * and bind hands the holder to the item's onBind. A click passes the item at that position the
 * four touch points recorded by the base class.
 */
package com.meltezo.xinwenzhuan.viewholder.feed;

import android.graphics.Point;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltezo.xinwenzhuan.controller.TabBase;
import com.meltezo.xinwenzhuan.model.feedad.AdItem;
import com.xubai.taojinhao.R;

public class ImageAdRecyclerHolder extends FeedRecyclerHolder {

    public ImageView adImage;

    private TabBase tabBase;

    public ImageAdRecyclerHolder(ViewGroup parent, int layoutId, TabBase tabBase) {
        super(parent, layoutId);
        this.tabBase = tabBase;
    }

    @Override
    public void findViews() {
        super.findViews();
        adImage = (ImageView) findView(R.id.tab_feed_item_img_ad_image);
        titleView = (TextView) findView(R.id.tab_feed_item_img_ad_title);
        creditView = (TextView) findView(R.id.tab_feed_item_img_ad_credit);
        adIcon = (ImageView) findView(R.id.tab_feed_item_img_ad_icon);
        adIconRight = (ImageView) findView(R.id.tab_feed_item_img_ad_icon_right);
    }

    @Override
    public void bind(int pos) {
        super.bind(pos);
        // feedItem was set by super.bind to the item at pos, and tabBase comes from the
        // constructor.
        feedItem.onBind(tabBase, this);
    }

    @Override
    public void onItemClick(int pos, int extra) {
        super.onItemClick(pos, extra);
        ((AdItem) getItem(pos)).onItemClick(tabBase, this.itemView, new Point[]{pointDown, pointUp, rawPointDown, rawPointUp});
    }
    
}
