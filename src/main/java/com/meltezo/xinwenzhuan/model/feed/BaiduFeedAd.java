/*
 * Turns a Baidu native feed response into an item of the mini-video tab list. load requests the ad
 * once per item and hands it to the page through notifyLoaded. bindVideo fills a
 * MiniVideoItemViewHolder and records a one-time impression. bindView and onAdClick pass row taps
 * to the response and report them. The NewsListView callbacks carry download reporting here:
 * setSubtitle stores a package name, and showEmpty, showContent, showError and hideProgress each
 * report an action labelled with getSubtitle.
 */
package com.meltezo.xinwenzhuan.model.feed;

import android.net.Uri;
import android.view.View;

import com.baidu.mobad.feeds.NativeResponse;
import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.meltezo.xinwenzhuan.controller.TabBase;
import com.meltezo.xinwenzhuan.controller.video.TabMiniVideos;
import com.meltezo.xinwenzhuan.helper.ImageLoader;
import com.meltezo.xinwenzhuan.helper.UrlRouter;
import com.meltezo.xinwenzhuan.model.NewsListView;
import com.meltezo.xinwenzhuan.model.RefreshCallback;
import com.meltezo.xinwenzhuan.platform.ad.BaiduAdLoader;
import com.meltezo.xinwenzhuan.remote.api.AdApi;
import com.meltezo.xinwenzhuan.remote.model.VmAdInfo;
import com.meltezo.xinwenzhuan.viewholder.minivideo.MiniVideoItemViewHolder;
import com.galriria.base.ActionCallback;
import com.galriria.base.ListUtil;
import com.galriria.base.StringUtil;
import com.galriria.base.view.RecyclerView;
import com.xubai.taojinhao.R;

public class BaiduFeedAd extends AbstractFeedAd<NativeResponse> implements NewsListView {

    // 外部设置的包名
    private String packageName;
    private RefreshCallback listener;
    // 避免重复请求
    private boolean requested;

    /**
     * Keeps the fragment only weakly through the base class, and keeps the server adInfo that load
     * and the reports depend on.
     */
    public BaiduFeedAd(VmAdInfo.ADInfo adInfo, int position, int playIndex, TabMiniVideos fragment) {
        super(position, playIndex, fragment);
        this.adInfo = adInfo;
    }

    // 异步广告请求
    @Override
    public void load() {
        // requested is set before the async answer arrives, so repeated load calls during a
        // pending request start nothing. Nothing resets it, so this item never requests a second
        // time.
        if (!hasAd() && hasAdInfo() && !requested) {
            requested = true;
            BaiduAdLoader.load(adInfo.ext.posId, adInfo.id, new BaiduAdLoader.AdLoadListener() {
                @Override
                public void onAdReady(NativeResponse response) {
                    ad = response;
                    notifyLoaded();
                }

                // Stores and announces the ad just as onAdReady does; the false result goes back
                // to BaiduAdLoader.
                @Override
                public boolean shouldKeepAd(NativeResponse ad) {
                    // The qualified field name is needed because the parameter named ad shadows
                    // the field.
                    BaiduFeedAd.this.ad = ad;
                    notifyLoaded();
                    return false;
                }
            });
        }
    }

    @Override
    public void show() {

    }

    @Override
    public void hide() {

    }

    private boolean hasAdInfo() {
        return adInfo != null && adInfo.ext != null;
    }

    @Override
    public int getType() {
        return 104;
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

    public <V extends RecyclerView.RecyclerViewHolder> void bindVideo(TabMiniVideos mActivity, V holder) {
        // Only the fragment is checked, not ad, so this must be called only after hasAd() is true,
        // or the first ad access throws.
        if (mActivity == null || mActivity.getHostActivity() == null) return;

        MiniVideoItemViewHolder vh = (MiniVideoItemViewHolder) holder;
        // 广告图片
        if (ListUtil.isNotEmpty(ad.getMultiPicUrls())) {
            // Uses the first of several pictures when there are any; otherwise it falls back to
            // the single image URL.
            ImageLoader.loadFragmentImage(mActivity, ad.getMultiPicUrls().get(0), vh.image, false);
        } else {
            ImageLoader.loadFragmentImage(mActivity, ad.getImageUrl(), vh.image, false);
        }
        // 广告文案标题
        vh.title.setText(StringUtil.isNotEmpty(ad.getDesc()) ? ad.getDesc() : ad.getTitle());
        // 广告角标 设置角标
        vh.adIcon.setImageResource(R.mipmap.ad_icon_bd_new);
        vh.adIcon.setOnClickListener(view -> {
            // CrashTrail enter and end calls bracket the click handling; the item-row listener
            // below follows the same pattern.
            CrashTrail.getInstance().onClickEventEnter(view, BaiduFeedAd.class);
            UrlRouter.openInBrowser(Uri.parse(""));
            CrashTrail.getInstance().onClickEventEnd(view, BaiduFeedAd.class);
        });

        // Called on every bind; the exposed check inside recordExposure keeps a rebind from
        // counting a second impression.
        recordExposure(vh.itemView);
    }

    private void recordExposure(View view) {
        // The impression goes to the SDK view, to AdApi and to track. Because exposed is the flag
        // reportExposure checks, a later reportExposure on this item does nothing.
        if (!exposed) {
            ad.recordImpression(view);
            exposed = true;
            // 上报给我们后台曝光打点
            AdApi.getInstance().reportAdImpression(adInfo.id);
            // Only video material gets the "VIDEO_BD" source. track("exposure") skips the landing
            // event and only logs through EventLogger.
            String source = "";
            if (ad.getMaterialType() == NativeResponse.MaterialType.VIDEO) {
                source = "VIDEO_BD";
            } else if (ad.isDownloadApp()) {
                source = "";
            }
            // pv打点
            track("exposure", source);

        }
    }

    /**
     * Binds the whole row: a tap anywhere on it is the ad click, which does nothing until the ad
     * has loaded.
     */
    public void bindView(final TabMiniVideos fragment, View itemView) {
        itemView.setOnClickListener(view -> {
            CrashTrail.getInstance().onClickEventEnter(view, BaiduFeedAd.class);
            onAdClick(fragment, view);
            CrashTrail.getInstance().onClickEventEnd(view, BaiduFeedAd.class);
        });
    }

    // 百度广告，点击交给SDK去做就行
    public void onAdClick(TabBase fragment, View view) {
        // Taps that arrive before the ad has loaded are dropped without any report.
        if (!hasAd()) return;

        String source;
        // All three branches call handleClick and AdApi.reportAdClick; they differ only in the
        // source label, which is "VIDEO_BD" for video.
        if (ad.getMaterialType() == NativeResponse.MaterialType.VIDEO) {
            ad.handleClick(view);
            AdApi.getInstance().reportAdClick(adInfo.id);
            source = "VIDEO_BD";
        } else if (ad.isDownloadApp()) {
            ad.handleClick(view);
            AdApi.getInstance().reportAdClick(adInfo.id);
            source = "";
        } else {
            ad.handleClick(view);
            AdApi.getInstance().reportAdClick(adInfo.id);
            source = "";
        }

        // A click is not an exposure, so track also sends a LandingTracker event here.
        track("click", source);
    }

    @Override
    public void setSubtitle(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public void setRefreshCallback(RefreshCallback refreshCallback) {
        this.listener = refreshCallback;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getSubtitle() {
        // Picks the first non-empty of the stored package name and the loaded ad's app package,
        // else a fixed literal. For example, with no setSubtitle call and no ad loaded, it returns
        // "get_no_package_name".
        return StringUtil.isNotEmpty(packageName) ? packageName //
                : hasAd() && StringUtil.isNotEmpty(ad.getAppPackage()) ? ad.getAppPackage() : "get_no_package_name";
    }

    @Override
    public boolean isLoading() {
        return false;
    }

    @Override
    public boolean hasMore() {
        return false;
    }

    @Override
    public int getItemCount() {
        return 4;
    }

    @Override
    public ActionCallback getAdapter() {
        // Each call returns a new callback whose call() does nothing.
        return new ActionCallback() {
            @Override
            public void call() {

            }
        };
    }

    @Override
    public void showEmpty() {
        // Each of the four view callbacks reports one action: showEmpty "download", showContent
        // "download_finish", showError "install_finish", hideProgress "open". All are labelled
        // with getSubtitle.
        reportAction("download", getSubtitle());
    }

    @Override
    public void showContent() {
        reportAction("download_finish", getSubtitle());
    }

    @Override
    public void showError() {
        reportAction("install_finish", getSubtitle());
    }

    @Override
    public void hideProgress() {
        reportAction("open", getSubtitle());
    }

    @Override
    public int getPosition() {
        // Returns ext.activationTime rather than the position field, and 0 when adInfo or its ext
        // is missing.
        return hasAdInfo() ? adInfo.ext.activationTime : 0;
    }
}
