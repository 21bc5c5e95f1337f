/*
 * Binds a feed ad item that plays video inside an XNativeViewWrapper, on top of the touch-point
 * capture in FeedRecyclerHolder. Taps on the row arrive through onItemClick and taps reported by
 * the video wrapper arrive through onAdClick. Both hand the item the four recorded points in the
 * order down, up, raw down, raw up. resumeVideo and pauseVideo let the owner drive playback.
 */
package com.meltezo.xinwenzhuan.viewholder.feed;

import android.graphics.Point;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltezo.xinwenzhuan.controller.TabBase;
import com.meltezo.xinwenzhuan.model.feedad.AdItem;
import com.meltezo.xinwenzhuan.platform.ad.XNativeViewWrapper;
import com.xubai.taojinhao.R;

public class BaiduVideoRecyclerHolder extends FeedRecyclerHolder implements XNativeViewWrapper.OnAdClickListener {

    public XNativeViewWrapper videoView;

    private TabBase tabBase;

    public BaiduVideoRecyclerHolder(ViewGroup parent, int layoutId, TabBase tabBase) {
        super(parent, layoutId);
        this.tabBase = tabBase;
    }

    @Override
    public void findViews() {
        super.findViews();
        videoView = (XNativeViewWrapper) findView(R.id.video);
        titleView = (TextView) findView(R.id.tab_feed_bd_video_title);
        creditView = (TextView) findView(R.id.tab_feed_bd_video_credit);
        adIcon = (ImageView) findView(R.id.tab_feed_bd_video_ad);
        adIconRight = (ImageView) findView(R.id.tab_feed_bd_video_ad_right);
        // ad label
        adLabel = (TextView) findView(R.id.tab_feed_bd_video_label);
        // video view listener
        videoView.setOnAdClickListener(this);
    }

    @Override
    public void bind(int pos) {
        super.bind(pos);
        // super.bind has already set feedItem to the item at pos, so onBindTop runs on the current
        // item.
        feedItem.onBindTop(tabBase, this);
    }

    @Override
    public void onItemClick(int pos, int extra) {
        super.onItemClick(pos, extra);
        ((AdItem) getItem(pos)).onItemClick(tabBase, this.itemView, new Point[]{pointDown, pointUp, rawPointDown, rawPointUp});
    }

    @Override
    public void onAdClick() {
        // feedItem is null until the first bind, so a tap reported by the wrapper before then is
        // ignored.
        if (feedItem != null) {
            feedItem.onItemClick(tabBase, this.itemView, new Point[]{pointDown, pointUp, rawPointDown, rawPointUp});
        }
    }

    public void resumeVideo() {
        // videoView is only assigned in findViews, so this check covers calls made before the
        // lookup.
        if (videoView != null) {
            videoView.resume();
        }
    }

    public void pauseVideo() {
        if (videoView != null) {
            videoView.pause();
        }
    }
}
