/*
 * Shows a Baidu video ad as an item of the mini-video detail page. load asks BaiduAdLoader for the
 * ad unless that loader is already loading the same posId. bindVideo fills a
 * MiniVideoNativeAdViewHolder, renders the XNativeView, keeps the button and native view, and
 * reports exposure once. show and hide then act on the kept views: show renders again and restyles
 * the button after three seconds, while hide restores the first style and drops the pending
 * restyle. Neither does anything before bindVideo has run.
 */
package com.meltezo.xinwenzhuan.model.feed;

import android.os.Handler;
import android.view.View;

import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobads.component.XNativeView;
import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.meltezo.xinwenzhuan.controller.video.MiniVideoDetail;
import com.meltezo.xinwenzhuan.helper.NewsFeedCache;
import com.meltezo.xinwenzhuan.platform.ad.BaiduAdLoader;
import com.meltezo.xinwenzhuan.platform.ad.XNativeViewWrapper;
import com.meltezo.xinwenzhuan.remote.model.VmAdInfo;
import com.meltezo.xinwenzhuan.view.VideoADButton;
import com.meltezo.xinwenzhuan.viewholder.minivideo.MiniVideoNativeAdViewHolder;
import com.galriria.base.StringUtil;
import com.galriria.base.view.RecyclerView;
import com.xubai.taojinhao.R;

public class BaiduVideoAd extends AbstractFeedAd<NativeResponse> {

    /**
     * Set only in bindVideo, before nativeView, so a non-null nativeView implies this is non-null
     * too.
     */
    private VideoADButton adButton;

    private XNativeViewWrapper nativeView;

    public BaiduVideoAd(VmAdInfo.ADInfo adInfo, int position, int playIndex, MiniVideoDetail fragment) {
        super(position, playIndex, fragment);
        this.adInfo = adInfo;
    }

    @Override
    public void load() {
        // Duplicate requests are blocked by the loader's per-posId state rather than a per-item
        // flag, so two items with the same posId do not request at once.
        if (!hasAd() && hasAdInfo() && !BaiduAdLoader.isLoading(adInfo.ext.posId)) {
            BaiduAdLoader.load(adInfo.ext.posId, adInfo.id, new BaiduAdLoader.AdLoadListener() {
                @Override
                public void onAdReady(NativeResponse response) {
                    ad = response;
                    notifyLoaded();
                }

                @Override
                public boolean shouldKeepAd(NativeResponse response) {
                    // Stores and announces the ad exactly as onAdReady does, then hands false back
                    // to the loader.
                    ad = response;
                    notifyLoaded();
                    return false;
                }
            });
        }
    }

    @Override
    public void show() {
        // nativeView is assigned only at the end of bindVideo, so this skips items that have not
        // been bound yet.
        if (ad != null && nativeView != null) {
            // 考虑到有可能关闭再显示
            nativeView.render();
            // 设置按钮样式
            if (ad.isDownloadApp())
                adButton.setStatus(1);
            else
                adButton.setStatus(0);
            // The Handler is created lazily on the thread that first calls show, and hide reuses
            // it to cancel.
            if (handler == null) handler = new Handler();
            // After 3000 ms the button gets its second status, chosen by isDownloadApp, and is
            // highlighted. The runnable checks adButton but assumes ad is still set.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (adButton != null) {
                        if (ad.isDownloadApp()) {
                            adButton.setStatus(3);
                        } else {
                            adButton.setStatus(2);
                        }
                        adButton.highlight();
                    }
                }
            }, 3000);
        }
    }

    @Override
    public void hide() {
        if (ad != null && nativeView != null) {
            // 恢复按钮初始样式
            if (ad.isDownloadApp())
                adButton.setStatus(1);
            else
                adButton.setStatus(0);
            // Passing null drops every pending runnable on this handler, so a hide within three
            // seconds of show cancels the highlight.
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        }
    }

    private boolean hasAdInfo() {
        return adInfo != null && adInfo.ext != null;
    }

    @Override
    public int getType() {
        return 103;
    }

    @Override
    public String getAdSlotId() {
        return null;
    }

    @Override
    public int getLayout() {
        return 0;
    }

    @Override
    public int getStyle() {
        return 0;
    }

    public <V extends RecyclerView.RecyclerViewHolder> void bindVideo(MiniVideoDetail mActivity, V holder) {
        // Unlike BaiduFeedAd, a missing ad makes this return before touching any view.
        if (mActivity == null || mActivity.getHostActivity() == null || ad == null) return;

        MiniVideoNativeAdViewHolder vh = (MiniVideoNativeAdViewHolder) holder;
        vh.title.setText(ad.getBrandName());
        vh.description.setText(StringUtil.isNotEmpty(ad.getDesc()) ? ad.getDesc() : ad.getTitle());
        vh.adCoin.setImageResource(R.mipmap.ad_icon_bd_video);
        vh.actionButton.setVisibility(View.VISIBLE);
        vh.avatarShadow.setVisibility(View.VISIBLE);
        if (ad.isDownloadApp())
            vh.actionButton.setStatus(1);
        else
            vh.actionButton.setStatus(0);
        // In feed cache mode 2 the share view is made INVISIBLE, so it keeps its space in the
        // layout.
        if (NewsFeedCache.getInstance().getMode() == 2)
            vh.share.setVisibility(View.INVISIBLE);
        // Kept so that show and hide can restyle the same button later.
        adButton = vh.actionButton;
        setAvatar(vh.avatar);

        vh.bdVideo.setNativeItem(ad);
        // Taps on the video view only report a click, while the info panel below also passes the
        // tap to handleClick.
        vh.bdVideo.setNativeViewClickListener(new XNativeView.INativeViewClickListener() {
            @Override
            public void onNativeViewClick(XNativeView xNativeView) {
                reportClick("");
            }
        });
        vh.adInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CrashTrail.getInstance().onClickEventEnter(view, BaiduVideoAd.class);
                // If ad is missing, the CrashTrail bracket is still closed before returning.
                if (ad == null) {
                    CrashTrail.getInstance().onClickEventEnd(view, BaiduVideoAd.class);
                    return;
                }
                ad.handleClick(view);
                reportClick("");
                CrashTrail.getInstance().onClickEventEnd(view, BaiduVideoAd.class);
            }
        });
        // The SDK impression is recorded on every bind, but reportExposure below counts only the
        // first one through exposed.
        ad.recordImpression(vh.itemView);
        vh.bdVideo.render();
        // Assigned last, so show and hide act only on a fully bound item.
        nativeView = vh.bdVideo;

        reportExposure("");
    }

}
