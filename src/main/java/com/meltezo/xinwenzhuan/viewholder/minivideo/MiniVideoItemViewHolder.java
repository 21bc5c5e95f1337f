/*
 * Shows a BaiduFeedAd tile in the mini-video tab list, using the TabMiniVideos controller given at
 * construction. bind renders an ad that has already loaded through bindVideo, or starts load()
 * when getAd() is still null. onViewAttached then hands the whole item view to bindView.
 */
package com.meltezo.xinwenzhuan.viewholder.minivideo;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltezo.player.R;
import com.meltezo.xinwenzhuan.controller.video.TabMiniVideos;
import com.meltezo.xinwenzhuan.model.feed.BaiduFeedAd;
import com.galriria.base.view.RecyclerView;

public class MiniVideoItemViewHolder extends RecyclerView.RecyclerViewHolder {

    public ImageView image;
    public ImageView adIcon;
    public TextView title;
    public TextView playedCount;

    private TabMiniVideos tabVideos;

    public MiniVideoItemViewHolder(ViewGroup parent, int type, TabMiniVideos tabVideos) {
        super(parent, type);
        this.tabVideos = tabVideos;
    }

    @Override
    public void findViews() {
        image = (ImageView) findView(R.id.image);
        title = (TextView) findView(android.support.v4.R.id.title);
        playedCount = (TextView) findView(com.xubai.taojinhao.R.id.played);
        adIcon = (ImageView) findView(com.xubai.taojinhao.R.id.ad_icon);
    }

    @Override
    public void bind(int position) {
        BaiduFeedAd feedAd = (BaiduFeedAd) getItem(position);
        // The two checks exclude each other. A loaded ad is bound, an unloaded one triggers
        // load(), and a null item does neither.
        if (feedAd != null && feedAd.getAd() != null) {
            feedAd.bindVideo(tabVideos, this);
        }
        if (feedAd != null && feedAd.getAd() == null) {
            feedAd.load();
        }
    }

    @Override
    public void onViewAttached(int position, int type) {
        super.onViewAttached(position, type);
        // bindView receives itemView itself rather than the single fields that bindVideo uses, and
        // it runs on each attach, not only on bind.
        BaiduFeedAd feedAd = (BaiduFeedAd) getItem(position);
        feedAd.bindView(tabVideos, itemView);
    }

}
