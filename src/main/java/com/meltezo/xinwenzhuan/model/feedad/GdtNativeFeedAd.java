/*
 * Feed ad item that takes a unified native ad object from a cache, keyed by position id and ad id,
 * and renders it into a native ad view holder with its click views bound. Holding a non-null
 * nativeAd is what moves the item off the fallback path (type 101, showItemView) and onto the ad
 * layouts, because isDirectDownload tests only that field. setupAdView issues the request, and
 * onExpose or onAction then bind the ad to the holder they receive. The ad's status callback
 * drives the inherited download flags and events.
 */
package com.meltezo.xinwenzhuan.model.feedad;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.meltezo.xinwenzhuan.broadcast.ReceiverApps;
import com.meltezo.xinwenzhuan.controller.TabBase;
import com.meltezo.xinwenzhuan.helper.ImageLoader;
import com.meltezo.xinwenzhuan.model.AdConfigManager;
import com.meltezo.xinwenzhuan.platform.ad.GdtNativeAdCache;
import com.meltezo.xinwenzhuan.remote.api.AdApi;
import com.meltezo.xinwenzhuan.remote.model.VmAdInfo;
import com.meltezo.xinwenzhuan.viewholder.feed.FeedRecyclerHolder;
import com.meltezo.xinwenzhuan.viewholder.feed.LargeImageNativeHolder;
import com.meltezo.xinwenzhuan.viewholder.feed.LargeImageNativeHolderAlt;
import com.meltezo.xinwenzhuan.viewholder.feed.MultiImageNativeHolder;
import com.meltezo.xinwenzhuan.viewholder.feed.MultiImageNativeHolderAlt;
import com.meltezo.xinwenzhuan.viewholder.feed.NativeAdViewHolder;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;
import com.galriria.base.ListUtil;
import com.galriria.base.StringUtil;
import com.galriria.base.helper.ViewUtils;
import com.galriria.base.view.RecyclerView;
import com.xubai.taojinhao.R;

import java.util.ArrayList;
import java.util.List;

public class GdtNativeFeedAd extends DownloadAd {

    /**
     * Set by either cache callback and read by almost every method; once non-null, the item
     * renders and reports as a real ad instead of the fallback.
     */
    public NativeUnifiedADData nativeAd;
    /**
     * Holder last passed to onExpose or onAction; bindAd reads its views, so both callers assign
     * it before calling bindAd.
     */
    private NativeAdViewHolder feedHolder;
    /**
     * Status 4 repeats with every progress update, so this flag limits the "download" event to the
     * first one for this item.
     */
    private boolean downloadStarted;

    public GdtNativeFeedAd(VmAdInfo.ADInfo adInfo, boolean fromPool, int baseGold, boolean enabled, TabBase tab) {
        super(adInfo, fromPool, baseGold, enabled, tab);
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    public int getTypeId() {
        // Picks the view type: 101 with no ad, otherwise pattern type 3 versus any other pattern,
        // split by app ad. For example, an app ad with pattern 3 gives 50004, and a non-app ad
        // with pattern 2 gives 50001.
        return !isDirectDownload() ? 101
                : nativeAd.getAdPatternType() == 3
                ? (nativeAd.isAppAd() ? 50004 : 50003)
                : (nativeAd.isAppAd() ? 50002 : 50001);
    }

    @Override
    protected String getAdSource() {
        return "";
    }

    @Override
    protected void setupAdView() {
        // Fetches only while no ad is held, so a repeated setupAdView after an ad arrived does not
        // request again.
        if (!isDirectDownload()) {
            GdtNativeAdCache.fetchAd(adInfo.ext.posId, adInfo.id, new GdtNativeAdCache.AdCacheListener() {
                @Override
                public void onAdReady(NativeUnifiedADData data) {
                    nativeAd = data;
                    GdtNativeFeedAd.this.fallbackAd();
                }

                @Override
                public boolean shouldKeepAd(NativeUnifiedADData data) {
                    GdtNativeFeedAd.this.nativeAd = data;
                    GdtNativeFeedAd.this.fallbackAd();
                    return false;
                }
            });
            // The request event is logged as soon as the fetch is issued, whatever the cache later
            // returns.
            reportEventWithSource("request", "GDT");
        }
    }

    /**
     * After a cache callback, a null ad swaps this item over to the default ad config via
     * onAdInfoLoaded.
     */
    private void fallbackAd() {
        if (nativeAd == null) {
            onAdInfoLoaded(AdConfigManager.getDefaultAd());
        }
    }

    /**
     * Builds the list of clickable views, binds the ad to the holder's container through the host
     * activity, then installs the event listener. A null ad falls back to the default ad instead,
     * and feedHolder must already be set.
     */
    private void bindAd(final NativeUnifiedADData ad) {
        if (ad == null) {
            onAdInfoLoaded(AdConfigManager.getDefaultAd());
            return;
        }

        // bind ad data with the view holder
        List<View> clickable = new ArrayList<>();
        // The inner view is always clickable; the download status and progress views are added
        // only when the layout has them.
        clickable.add(feedHolder.innerView);
        if (feedHolder.downloadStatusView != null) {
            clickable.add(feedHolder.downloadStatusView);
        }
        if (feedHolder.downloadProgress != null) {
            clickable.add(feedHolder.downloadProgress);
        }

        // If the tab is gone, the view binding is skipped, but the event listener below is still
        // installed.
        TabBase fragment = tabRef.get();
        if (fragment != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(1, 1);
            ad.bindAdToView(fragment.getHostActivity(), feedHolder.adContainer, params, clickable);
        }

        ad.setNativeAdEventListener(new NativeADEventListener() {
            @Override
            public void onADExposed() {
                // Each exposure and click is reported both to the server API and to the event log.
                AdApi.getInstance().reportAdImpression(adInfo.id);
                reportEventExtended("exposure");
            }

            @Override
            public void onADClicked() {
                AdApi.getInstance().reportAdClick(adInfo.id);
                reportEventExtended("click");
            }

            @Override
            public void onADError(AdError adError) {
            }

            @Override
            public void onADStatusChanged() {
                // Reads the status from the nativeAd field rather than the ad parameter; both
                // callers pass nativeAd, so they are the same object. Codes other than 1, 4, 8, 16
                // and 32 leave every flag unchanged.
                switch (nativeAd.getAppStatus()) {
                    // Code 1 marks the app installed and clears both download flags.
                    case 1:
                        downloading = false;
                        downloaded = false;
                        isInstalled = true;
                        refreshButton();
                        break;
                    case 4:
                        // Code 4 marks a download in progress and pushes the current progress on
                        // every callback.
                        downloading = true;
                        if (!downloadStarted) {
                            reportTypedEvent("download", getSubtitle());
                            downloadStarted = true;
                        }
                        updateProgress(nativeAd.getProgress());
                        break;
                    case 8:
                        downloading = false;
                        downloaded = true;
                        // Code 8 reports both finish and install, then queues this item with
                        // ReceiverApps before redrawing the button.
                        reportTypedEvent("download_finish", getSubtitle());
                        reportTypedEvent("install", getSubtitle());
                        ReceiverApps.addTask(GdtNativeFeedAd.this);
                        refreshButton();
                        break;
                    case 16:
                        // Code 16 clears every other state flag and sets only downloadFailed.
                        isInstalled = false;
                        downloaded = false;
                        downloading = false;
                        continueDownload = false;
                        downloadFailed = true;
                        reportTypedEvent("download_failed", getSubtitle());
                        refreshButton();
                        break;
                    case 32:
                        // Code 32 stops the downloading state and sets continueDownload.
                        downloading = false;
                        continueDownload = true;
                        refreshButton();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected int getExtraFlag() {
        // The extra flag is 1 only when an ad is held and it is an app ad; otherwise it is 0,
        // including before the ad loads.
        return nativeAd != null && nativeAd.isAppAd() ? 1 : 0;
    }

    @Override
    public void onItemClick(TabBase fragment, View view, Point[] clickPos) {
        // handleClick runs first, and when it reports the click as handled the method returns at
        // once.
        if (handleClick(fragment, view, clickPos)) {
            return;
        }
        if (!isDirectDownload()) {
            return;
        }
    }

    @Override
    public void onAdClick(TabBase fragment, View view, Point[] clickPos) {

    }

    @Override
    public boolean isDirectDownload() {
        // True once the cache delivered an ad; every branch between fallback and ad rendering in
        // this class goes through this test.
        return nativeAd != null;
    }

    @Override
    protected <V extends FeedRecyclerHolder> void bindAdIcon(TabBase fragment, V viewHolder) {
        // The right icon is always shown. creditReward decides between hiding the left icon and
        // giving the right icon the new image, or showing the left icon with the standard image.
        ViewUtils.show(viewHolder.adIconRight);
        if (creditReward) {
            ViewUtils.hide(viewHolder.adIcon);
            viewHolder.adIconRight.setImageResource(R.mipmap.ad_icon_gdt_new);
        } else {
            ViewUtils.show(viewHolder.adIcon);
            viewHolder.adIcon.setImageResource(R.mipmap.ad_icon_gdt);
        }
    }

    @Override
    public <V> void onBind(TabBase controller, V holder) {
        // Binding alone shows only the fallback view; ad content is drawn in onExpose and
        // onAction.
        showItemView((RecyclerView.RecyclerViewHolder) holder);
    }

    @Override
    public <V> void onExpose(TabBase fragment, V holder) {
        this.viewHolder = (FeedRecyclerHolder) holder;
        feedHolder = (NativeAdViewHolder) holder;
        // The button is refreshed from the current download flags before the ad is bound.
        updateButton(feedHolder);
        if (isDirectDownload()) {
            bindAd(nativeAd);

            // an item that has not been laid out yet gets a wrap_content height
            if (viewHolder.itemView.getHeight() == 0) {
                ViewUtils.setHeight(viewHolder.itemView, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            // A single large image is loaded, and only for the two large-image holder types; an
            // empty URL loads nothing.
            String imgUrl = nativeAd.getImgUrl();
            if (StringUtil.isNotEmpty(imgUrl)) {
                if (viewHolder instanceof LargeImageNativeHolder) {
                    ImageLoader.loadFragmentImage(fragment, imgUrl, ((LargeImageNativeHolder) this.viewHolder).largeImage, false);
                } else if (viewHolder instanceof LargeImageNativeHolderAlt) {
                    ImageLoader.loadFragmentImage(fragment, imgUrl, ((LargeImageNativeHolderAlt) this.viewHolder).largeImage, false);
                }
            }
            viewHolder.titleView.setText(nativeAd.getTitle());
            bindAdIcon(fragment, viewHolder);
            // For this ad type the credit view is always hidden.
            bindCreditIconRead(viewHolder);
        } else {
            showItemView(viewHolder);
        }
    }

    @Override
    public <V> void onAction(TabBase fragment, V holder) {
        this.viewHolder = (FeedRecyclerHolder) holder;
        feedHolder = (NativeAdViewHolder) holder;
        updateButton(feedHolder);
        if (isDirectDownload()) {
            bindAd(nativeAd);

            // an item that has not been laid out yet gets a wrap_content height
            if (viewHolder.itemView.getHeight() == 0) {
                ViewUtils.setHeight(viewHolder.itemView, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            // Same as onExpose except for the images: all three are loaded only when the list has
            // at least 3 entries. For example, a list of 2 URLs loads none, and a list of 4 loads
            // the first three.
            List<String> imgList = nativeAd.getImgList();
            if (ListUtil.size(imgList) >= 3) {
                if (viewHolder instanceof MultiImageNativeHolder) {
                    ImageLoader.loadFragmentImage(fragment, imgList.get(0), ((MultiImageNativeHolder) this.viewHolder).firstImage, false);
                    ImageLoader.loadFragmentImage(fragment, imgList.get(1), ((MultiImageNativeHolder) this.viewHolder).secondImage, false);
                    ImageLoader.loadFragmentImage(fragment, imgList.get(2), ((MultiImageNativeHolder) this.viewHolder).thirdImage, false);
                } else if (viewHolder instanceof MultiImageNativeHolderAlt) {
                    ImageLoader.loadFragmentImage(fragment, imgList.get(0), ((MultiImageNativeHolderAlt) this.viewHolder).firstImage, false);
                    ImageLoader.loadFragmentImage(fragment, imgList.get(1), ((MultiImageNativeHolderAlt) this.viewHolder).secondImage, false);
                    ImageLoader.loadFragmentImage(fragment, imgList.get(2), ((MultiImageNativeHolderAlt) this.viewHolder).thirdImage, false);
                }
            }
            viewHolder.titleView.setText(nativeAd.getTitle());
            bindAdIcon(fragment, viewHolder);
            bindCreditIconRead(viewHolder);
        } else {
            showItemView(viewHolder);
        }
    }

    @Override
    protected <V extends FeedRecyclerHolder> void bindCreditIconRead(V viewHolder) {
        ViewUtils.hide(viewHolder.creditView);
    }
}
