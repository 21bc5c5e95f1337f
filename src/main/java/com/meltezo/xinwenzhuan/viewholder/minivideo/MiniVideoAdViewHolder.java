/*
 * Binds a ToutiaoVideoAd page inside the mini-video detail list. findViews caches the ad layout's
 * views in public fields, and bind passes this holder with the current MiniVideoDetail to the
 * item's bindVideo, which works with those fields. The detail is fetched from the DetailSupplier
 * on every bind rather than kept, so binding is skipped whenever the supplier reports it invalid.
 */
package com.meltezo.xinwenzhuan.viewholder.minivideo;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltezo.xinwenzhuan.controller.video.MiniVideoDetail;
import com.meltezo.xinwenzhuan.model.feed.ToutiaoVideoAd;
import com.meltezo.xinwenzhuan.utils.DetailSupplier;
import com.meltezo.xinwenzhuan.view.VideoADButton;
import com.galriria.base.view.RecyclerView;
import com.xubai.taojinhao.R;

public class MiniVideoAdViewHolder extends RecyclerView.RecyclerViewHolder {

    /**
     * Public so that ToutiaoVideoAd.bindVideo, which receives the whole holder, can reach each
     * view directly.
     */
    public FrameLayout adContainer;
    public TextView title;
    public VideoADButton actionButton;
    public TextView description;
    public ImageView avatar;
    public ImageView adCoin;
    public ImageView share;
    public RelativeLayout adInfo;
    public ImageView avatarShadow;
    private DetailSupplier<MiniVideoDetail> detailSupplier;

    public MiniVideoAdViewHolder(DetailSupplier<MiniVideoDetail> detailSupplier, ViewGroup parent, int type) {
        super(parent, type);
        this.detailSupplier = detailSupplier;
    }

    /**
     * Re-queries the supplier on each call, so a detail that turned invalid after construction
     * stops later binds.
     */
    private boolean isDetailAvailable(){
        return detailSupplier.isValid(detailSupplier.getDetail());
    }

    @Override
    public void findViews() {
        adContainer = (FrameLayout) findView(R.id.mini_video_detail_ad_container);
        title = (TextView) findView(R.id.mini_video_detail_title);
        actionButton = (VideoADButton) findView(R.id.mini_video_detail_button);
        description = (TextView) findView(R.id.mini_video_detail_des);
        avatar = (ImageView) findView(R.id.mini_video_detail_avatar);
        adCoin = (ImageView) findView(R.id.mini_video_detail_ad_coin);
        share = (ImageView) findView(R.id.mini_video_detail_share);
        adInfo = (RelativeLayout) findView(R.id.mini_video_detail_ad_info);
        avatarShadow = (ImageView) findView(R.id.mini_video_detail_avatar_shadow);
    }

    @Override
    public void bind(int position) {
        // The cast requires the adapter to place only ToutiaoVideoAd items at positions of this
        // view type. A null item, or one whose getAd() is still null, leaves the views as they
        // were.
        ToutiaoVideoAd item = (ToutiaoVideoAd) getItem(position);
        if (isDetailAvailable() && item != null) {
            if (item.getAd() != null) {
                item.bindVideo(detailSupplier.getDetail(), this);
            }
        }
    }


}
