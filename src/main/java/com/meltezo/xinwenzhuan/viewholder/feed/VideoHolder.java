/*
 * Video ad holder on DownloadFeedVH. After the parent lookup it finds a FrameLayout for the video,
 * plus the title, credit and both icon views. On bind it hands the inherited tab and itself to the
 * bound item's onBindBottom.
 */
package com.meltezo.xinwenzhuan.viewholder.feed;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltezo.xinwenzhuan.controller.TabBase;
import com.xubai.taojinhao.R;

public class VideoHolder extends DownloadFeedVH {

    public FrameLayout videoContainer;

    public VideoHolder(ViewGroup parent, int layoutId, TabBase tabBase) {
        super(parent, layoutId, tabBase);
    }

    @Override
    public void findViews() {
        super.findViews();
        // This class only looks up the frame; nothing here places content in it.
        videoContainer = (FrameLayout) findView(R.id.tab_feed__item_video_video);
        titleView = (TextView) findView(R.id.tab_feed__item_video_title);
        creditView = (TextView) findView(R.id.tab_feed__item_video_credit);
        adIcon = (ImageView) findView(R.id.tab_feed_item_video_ad);
        adIconRight = (ImageView) findView(R.id.tab_feed_item_video_ad_right);
    }

    @Override
    public void bind(final int pos) {
        super.bind(pos);
        feedItem.onBindBottom(tab, this);
    }
}
