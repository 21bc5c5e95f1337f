/*
 * Shows a video ad row with a title, a credit line, ad icons and a label over an embedded video
 * player. findViews maps this layout's views and clears the orientation-change flag on the
 * player's controller. bind passes the holder to the feed item's onBindTop. A row click forwards
 * the page, the row view and the four recorded touch points, in the order down, up, raw down, raw
 * up, to the AdItem's handleClick.
 */
package com.meltezo.xinwenzhuan.viewholder.feed;

import android.graphics.Point;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltezo.player.standard.StandardVideoView;
import com.meltezo.xinwenzhuan.controller.TabBase;
import com.meltezo.xinwenzhuan.model.feedad.AdItem;
import com.xubai.taojinhao.R;

public class VideoFeedVH extends FeedRecyclerHolder {

    public StandardVideoView videoView;

    protected TabBase tab;

    public VideoFeedVH(ViewGroup parent, int layout_id, TabBase tab) {
        super(parent, layout_id);
        this.tab = tab;
    }

    @Override
    public void findViews() {
        super.findViews();

        titleView = (TextView) findView(R.id.tab_feed_api_video_title);
        creditView = (TextView) findView(R.id.tab_feed_api_video_credit);
        adIcon = (ImageView) findView(R.id.tab_feed_api_video_ad);
        adIconRight = (ImageView) findView(R.id.tab_feed_api_video_ad_right);
        adLabel = (TextView) findView(R.id.tab_feed_api_video_label);
        videoView = (StandardVideoView) findView(R.id.video);
        videoView.getVideoController().setIsOrientationChange(false);
    }

    @Override
    public void bind(int position) {
        super.bind(position);
        feedItem.onBindTop(tab, this);
    }

    @Override
    public void onItemClick(int position, int layoutId) {
        ((AdItem)getItem(position)).handleClick(tab, this.itemView, new Point[]{pointDown, pointUp, rawPointDown, rawPointUp});
    }
}
