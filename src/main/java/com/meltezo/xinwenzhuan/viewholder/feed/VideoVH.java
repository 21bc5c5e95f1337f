/*
 * Shows a downloadable video ad on top of DownloadFeedVH, so the refresh callback and the
 * status-label click come from the parent. findViews maps the same video layout ids as VideoFeedVH
 * and clears the player's orientation-change flag. bind lets the parent run first, then passes the
 * holder to the feed item's onBindBottom.
 */
package com.meltezo.xinwenzhuan.viewholder.feed;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltezo.player.standard.StandardVideoView;
import com.meltezo.xinwenzhuan.controller.TabBase;
import com.xubai.taojinhao.R;

public class VideoVH extends DownloadFeedVH {

    public StandardVideoView videoView;


    public VideoVH(ViewGroup parent, int layout_id, TabBase tab) {
        super(parent, layout_id, tab);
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
        feedItem.onBindBottom(tab, this);
    }
}
