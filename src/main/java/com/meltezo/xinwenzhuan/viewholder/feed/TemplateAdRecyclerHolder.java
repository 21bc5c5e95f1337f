/*
 * Template ad holder on FeedRecyclerHolder with a container and a second credit view. Neither this
 * class nor the base findViews assigns titleView or creditView. bind hands the holder to the
 * item's onBindSide, and clicks forward the item at that position with the four touch points.
 */
package com.meltezo.xinwenzhuan.viewholder.feed;

import android.graphics.Point;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meltezo.xinwenzhuan.controller.TabBase;
import com.meltezo.xinwenzhuan.model.feedad.AdItem;
import com.xubai.taojinhao.R;

public class TemplateAdRecyclerHolder extends FeedRecyclerHolder {

    public ViewGroup adContainer;
    public TextView creditView2;

    private TabBase tabBase;

    public TemplateAdRecyclerHolder(ViewGroup parent, int layoutId, TabBase tabBase) {
        super(parent, layoutId);
        this.tabBase = tabBase;
    }

    @Override
    public void findViews() {
        super.findViews();
        adContainer = (ViewGroup) findView(R.id.tab_feed_item_template_ad_container);
        creditView2 = (TextView) findView(R.id.tab_feed_item_template_ad_credit);
    }

    @Override
    public void bind(int pos) {
        super.bind(pos);
        feedItem.onBindSide(tabBase, this);
    }

    @Override
    public void onItemClick(int pos, int extra) {
        super.onItemClick(pos, extra);
        ((AdItem) getItem(pos)).onItemClick(tabBase, this.itemView, new Point[]{pointDown, pointUp, rawPointDown, rawPointUp});
    }
}
