/*
 * Video ad holder on FeedRecyclerHolder with its own TabBase and a FrameLayout for the video. Its
 * bind runs the base binding, then sets the title text size, the click listener and the long-click
 * choice again around the item's onBindTop hook. Clicks forward the item at that position with the
 * four touch points.
 */
package com.meltezo.xinwenzhuan.viewholder.feed;

import android.graphics.Point;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltezo.xinwenzhuan.controller.TabBase;
import com.meltezo.xinwenzhuan.helper.ConfigHolder;
import com.meltezo.xinwenzhuan.helper.NewsFeedCache2;
import com.meltezo.xinwenzhuan.model.feedad.AdItem;
import com.xubai.taojinhao.R;

public class VideoRecyclerHolder extends FeedRecyclerHolder {

    public FrameLayout videoContainer;

    private TabBase tabBase;

    public VideoRecyclerHolder(ViewGroup parent, int layoutId, TabBase tabBase) {
        super(parent, layoutId);
        this.tabBase = tabBase;
    }

    @Override
    public void findViews() {
        super.findViews();
        videoContainer = (FrameLayout) findView(R.id.tab_feed__item_video_video);
        titleView = (TextView) findView(R.id.tab_feed__item_video_title);
        creditView = (TextView) findView(R.id.tab_feed__item_video_credit);
        adIcon = (ImageView) findView(R.id.tab_feed_item_video_ad);
        adIconRight = (ImageView) findView(R.id.tab_feed_item_video_ad_right);
    }

    @Override
    public void bind(final int pos) {
        super.bind(pos);
        NewsFeedCache2.applyTextSize(titleView);
        itemView.setOnClickListener(this);
        feedItem.onBindTop(tabBase, this);
        // This runs after onBindTop, so the config flag decides the long-click listener even if
        // the hook set one; with showAdType on, a long press logs the ad id.
        if (ConfigHolder.getConf().showAdType) {
            itemView.setOnLongClickListener(this);
        } else {
            itemView.setOnLongClickListener(null);
        }
    }

    @Override
    public void onItemClick(int pos, int extra) {
        super.onItemClick(pos, extra);
        ((AdItem) getItem(pos)).onItemClick(tabBase, this.itemView, new Point[]{pointDown, pointUp, rawPointDown, rawPointUp});
    }
}
