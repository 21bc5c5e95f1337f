/*
 * Shows a feed list item whose content comes from a Toutiao native or feed ad that is loaded
 * lazily. While nativeAd is null, each bind calls setupAdView, which asks ToutiaoAdManager for an
 * ad and falls back to the default ad if the callback delivers null. Once nativeAd is set,
 * isDirectDownload becomes true and every bind method fills the holder from the SDK ad instead.
 * Each bind registers the item view with the SDK, whose callbacks drive click reporting, credit
 * scheduling and impression reporting. For download ads (interaction type 4), a download listener
 * keeps the inherited downloading, downloaded and installed flags in step with SDK progress and
 * refreshes the button.
 */
package com.meltezo.xinwenzhuan.model.feedad;

import android.graphics.Point;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.meltezo.xinwenzhuan.broadcast.ReceiverApps;
import com.meltezo.xinwenzhuan.controller.TabBase;
import com.meltezo.xinwenzhuan.helper.AppUtils;
import com.meltezo.xinwenzhuan.helper.ConfigHolder;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.ImageLoader;
import com.meltezo.xinwenzhuan.helper.PermissionHelper;
import com.meltezo.xinwenzhuan.model.AdConfigManager;
import com.meltezo.xinwenzhuan.platform.ad.ToutiaoAdManager;
import com.meltezo.xinwenzhuan.remote.api.AdApi;
import com.meltezo.xinwenzhuan.remote.model.VmAdInfo;
import com.meltezo.xinwenzhuan.service.AppActivateService;
import com.meltezo.xinwenzhuan.viewholder.feed.DownloadFeedVH;
import com.meltezo.xinwenzhuan.viewholder.feed.FeedRecyclerHolder;
import com.meltezo.xinwenzhuan.viewholder.feed.ImageAdRecyclerHolder;
import com.meltezo.xinwenzhuan.viewholder.feed.ImageAdSimpleHolder;
import com.meltezo.xinwenzhuan.viewholder.feed.LargeImageRecyclerHolder;
import com.meltezo.xinwenzhuan.viewholder.feed.LargeImageSimpleHolder;
import com.meltezo.xinwenzhuan.viewholder.feed.MultiImageRecyclerHolder;
import com.meltezo.xinwenzhuan.viewholder.feed.MultiImageSimpleHolder;
import com.meltezo.xinwenzhuan.viewholder.feed.VideoHolder;
import com.meltezo.xinwenzhuan.viewholder.feed.VideoRecyclerHolder;
import com.galriria.base.ListUtil;
import com.galriria.base.StringUtil;
import com.galriria.base.helper.ViewUtils;
import com.xubai.taojinhao.R;

import java.util.ArrayList;
import java.util.List;

public class NativeFeedAd extends DownloadAd {

    /**
     * Holds the SDK ad and stays null until a fetch callback delivers one. Every bind method, and
     * getTypeId, branch on whether it is null, through isDirectDownload.
     */
    public TTNativeAd nativeAd;

    public NativeFeedAd(VmAdInfo.ADInfo adInfo, boolean fromPool, int baseGold, boolean enabled, TabBase tab) {
        super(adInfo, fromPool, baseGold, enabled, tab);
    }

    @Override
    public int getTypeId() {
        // Before the ad arrives, or for an image mode outside 2 to 5, the generic type 101 is
        // returned. For example, image mode 3 with interaction type 4 gives 40003, and image mode
        // 3 with any other interaction type gives 40002.
        if(isDirectDownload()){
            // image mode picks the holder type; download ads (interaction type 4) get their own type
            switch (nativeAd.getImageMode()) {
                case 2:
                    return nativeAd.getInteractionType() == 4 ? 40001 : 40000;
                case 3:
                    return nativeAd.getInteractionType() == 4 ? 40003 : 40002;
                case 4:
                    return nativeAd.getInteractionType() == 4 ? 40005 : 40004;
                case 5:
                    return nativeAd.getInteractionType() == 4 ? 40007 : 40006;
            }
        }
        return 101;
    }

    @Override
    protected String getAdSource() {
        // Returns an empty source rather than failing when it is called before the ad has loaded.
        return nativeAd != null ? nativeAd.getSource() : "";
    }

    @Override
    protected void setupAdView() {
        // Fetches only while no ad is held, so once nativeAd is set, binding stops requesting.
        // Until then, each call logs another "request" event.
        if (!isDirectDownload()) {
            EventLogger.logAdTypePosition("request", adInfo.id, "feed", EventLogger.PageSourceTag.sourceTagOf(adInfo.type), baseGold);
            // Extend type six uses the native fetch path, and every other ext type polls the feed
            // ad pool.
            if (adInfo.ext.isExtendTypeSix()) {
                ToutiaoAdManager.fetchNativeAd(adInfo.ext.posId, new ToutiaoAdManager.NativeAdCallback() {
                    @Override
                    public void onNativeAdReady(TTNativeAd ttNativeAd) {
                        // Only the first delivered ad is kept. A later callback cannot replace an
                        // ad that is already bound.
                        if (nativeAd == null) {
                            nativeAd = ttNativeAd;
                            if (nativeAd == null) {
                                EventLogger.logAdError("load_ad_no");
                                onAdInfoLoaded(AdConfigManager.getDefaultAd());
                                EventLogger.logAdTypePosition("request_error", adInfo.id, "feed", EventLogger.PageSourceTag.sourceTagOf(adInfo.type), baseGold);
                            }
                        }
                    }
                });
            } else {
                // Unlike the native path, both callbacks below overwrite nativeAd unconditionally,
                // so a later delivery replaces the current ad.
                ToutiaoAdManager.pollFeedAd(adInfo.ext.posId, adInfo.id, new ToutiaoAdManager.FeedAdCallback() {
                    @Override
                    public void onFeedAdReady(TTFeedAd ttFeedAd) {
                        nativeAd = ttFeedAd;
                        if (nativeAd == null) {
                            EventLogger.logAdError("load_ad_no");
                            onAdInfoLoaded(AdConfigManager.getDefaultAd());
                            EventLogger.logAdTypePosition("request_error", adInfo.id, "feed", EventLogger.PageSourceTag.sourceTagOf(adInfo.type), baseGold);
                        }
                    }

                    @Override
                    public boolean shouldKeepFeedAd(TTFeedAd ttFeedAd) {
                        // Takes the offered ad as this item's own and returns false. On a null
                        // offer, it switches to the default ad in the same way as onFeedAdReady,
                        // but logs "load_error".
                        nativeAd = ttFeedAd;
                        if (nativeAd == null) {
                            EventLogger.logAdError("load_error");
                            onAdInfoLoaded(AdConfigManager.getDefaultAd());
                            EventLogger.logAdTypePosition("request_error", adInfo.id, "feed", EventLogger.PageSourceTag.sourceTagOf(adInfo.type), baseGold);
                        }
                        return false;
                    }
                });
            }
        }
    }

    @Override
    public void onItemClick(TabBase fragment, View view, Point[] last) {
        // The inherited handleClick gets the first chance to consume the click. When it returns
        // true, nothing below runs.
        if (handleClick(fragment, view, last)) {
            return;
        }

        // When an ad is held, clicks are delivered through the AdInteractionListener set up in
        // registerClickViews, so this method has nothing further to do.
        if (isDirectDownload()) {
            // handle by pangle library
            return;
        }
    }

    @Override
    public void onAdClick(TabBase fragment, View view, Point[] last) {
    }

    /**
     * Called from the SDK click callbacks. scheduleCredit is true only for a creative click when
     * hasMore() is false. It gates the permission guide and the binding of the download listener.
     */
    private void handleAdClick(final TabBase base, final boolean isVideo, boolean scheduleCredit) {
        if (nativeAd.getInteractionType() == 4 && scheduleCredit) {
            // If the usage-access guide should be shown, the method returns early, so neither the
            // click report nor the credit bookkeeping below happens for this click.
            if (PermissionHelper.shouldShowUsageAccessGuide()) {
                AppUtils.showSettingsGuide(base, null);
                return;
            }
            bindDownloadListener(nativeAd);
        }

        if (adInfo != null) {
            // Credit bookkeeping runs only while isLoading() holds. The click is reported either
            // way.
            if (isLoading()) {
                if (nativeAd.getInteractionType() == 4) {
                    // A download ad goes to one of three stages: an installed app is started for
                    // activation, a finished download gets the installer, and one still in
                    // progress only queues a task with ReceiverApps.
                    if (isInstalled) {
                        AppActivateService.start(this);
                        hideProgress();
                    } else if (downloaded) {
                        ReceiverApps.addTask(this);
                        initInstaller();
                    } else {
                        ReceiverApps.addTask(this);
                    }
                } else {
                    // Ads that are not download ads schedule credit through the tab itself.
                    base.scheduleCredit(this);
                }
            }
            AdApi.getInstance().reportAdClick(adInfo.id);
            // The event source is "VIDEO_TT" for video holders, and otherwise the interaction type
            // as text, for example "4" for a download ad.
            reportEventWithSource("click", isVideo ? "VIDEO_TT" : String.valueOf(nativeAd.getInteractionType()));
        }
    }

    private void registerInteraction(FeedRecyclerHolder holder, final TabBase fragment) {
        registerClickViews(holder, fragment, false);
    }

    /**
     * Registers the item view with the SDK. It is always a click view, and for non-video download
     * ads it is also a creative view, so a tap there takes the onAdCreativeClick path. Nothing is
     * registered if the item view is not a ViewGroup.
     */
    private void registerClickViews(FeedRecyclerHolder holder, final TabBase fragment, final boolean isVideo) {
        View rv = holder.itemView;
        if (rv instanceof ViewGroup) {
            List<View> clickViews = new ArrayList<>();
            clickViews.add(rv);
            List<View> creativeViews = new ArrayList<>();
            if (nativeAd.getInteractionType() == 4 && !isVideo) {
                creativeViews.add(rv);
            }
            // The download status view of a DownloadFeedVH is always a creative view, including
            // for video holders.
            if (holder instanceof DownloadFeedVH) {
                creativeViews.add(((DownloadFeedVH) holder).downloadStatusView);
            }
            nativeAd.registerViewForInteraction((ViewGroup) rv, clickViews, creativeViews, new TTNativeAd.AdInteractionListener() {
                @Override
                public void onAdClicked(View view, TTNativeAd ttNativeAd) {
                    handleAdClick(fragment, isVideo, false);
                }

                @Override
                public void onAdCreativeClick(View view, TTNativeAd ttNativeAd) {
                    // Passes !hasMore() as scheduleCredit, so the permission guide and download
                    // listener setup run only when hasMore() is false.
                    handleAdClick(fragment, isVideo, !hasMore());
                }

                @Override
                public void onAdShow(TTNativeAd ttNativeAd) {
                    // The rewarded flag limits reporting: once it is set, later show callbacks for
                    // this item report nothing.
                    if (!rewarded) {
                        rewarded = true;
                        if (adInfo != null) {
                            AdApi.getInstance().reportAdImpression(adInfo.id);
                            reportEventWithSource("exposure", isVideo ? "VIDEO_TT" : String.valueOf(nativeAd.getInteractionType()));
                        }
                    }
                }
            });
        }
    }

    @Override
    protected <V extends FeedRecyclerHolder> void bindAdIcon(TabBase fragment, V holder) {
        // adIconRight is hidden in both branches, but its image is still set to match the credit
        // state.
        ViewUtils.hide(holder.adIconRight);
        if (creditReward) {
            ViewUtils.show(holder.adIcon);
            holder.adIconRight.setImageResource(R.mipmap.ad_icon_tt_new);
        } else {
            ViewUtils.hide(holder.adIcon);
            holder.adIconRight.setImageResource(R.mipmap.ad_icon_tt);
            holder.adIcon.setImageResource(R.mipmap.ad_icon);
        }
    }

    @Override
    public <V> void onBind(TabBase fragment, V holder) {
        // The holder is stored so that later updates to the download state can reach the bound
        // views.
        FeedRecyclerHolder feed = (FeedRecyclerHolder) holder;
        viewHolder = feed;
        // setup the ad source
        bindAdSource(feed);

        if (isDirectDownload()) {
            // Makes the item wrap its content when it measures zero height, so the ad becomes
            // visible once it is bound.
            if (feed.itemView.getHeight() == 0) {
                ViewUtils.setHeight(feed.itemView, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            // The first image of the ad goes into the single ad image slot. With an empty image
            // list, the previous image stays.
            if (feed instanceof ImageAdRecyclerHolder && ListUtil.isNotEmpty(nativeAd.getImageList())) {
                ImageAdRecyclerHolder simple = (ImageAdRecyclerHolder) feed;
                ImageLoader.loadFragmentImage(fragment, nativeAd.getImageList().get(0).getImageUrl(), simple.adImage, false);
            } else if (feed instanceof ImageAdSimpleHolder && ListUtil.isNotEmpty(nativeAd.getImageList())) {
                ImageAdSimpleHolder simple = (ImageAdSimpleHolder) feed;
                ImageLoader.loadFragmentImage(fragment, nativeAd.getImageList().get(0).getImageUrl(), simple.adImage, false);
            }

            bindAdIcon(fragment, feed);
            // The description is preferred, and the title is used only when the description is
            // empty.
            feed.titleView.setText(StringUtil.isNotEmpty(nativeAd.getDescription()) ? nativeAd.getDescription() : nativeAd.getTitle());
            bindCreditIconRead(feed);
            registerInteraction(feed, fragment);
            bindDownloadListener(nativeAd);

            // The ad label is shown only for a download ad while isLoading() holds. In every other
            // case it is hidden.
            if (nativeAd.getInteractionType() == 4) {
                if (isLoading()) {
                    ViewUtils.show(feed.adLabel);
                } else {
                    ViewUtils.hide(feed.adLabel);
                }
            } else {
                ViewUtils.hide(feed.adLabel);
            }
        } else {
            // Without an SDK ad, a loaded fallback is shown as a large card. Otherwise a fetch is
            // started and the plain item view is shown meanwhile.
            if (isFallbackLoaded()) {
                bindLargeCard(fragment, holder);
            } else {
                setupAdView();
                showItemView(feed);
            }
        }
    }

    @Override
    public <V> void onExpose(TabBase fragment, V holder) {
        FeedRecyclerHolder feed = (FeedRecyclerHolder) holder;
        viewHolder = feed;
        bindAdSource(feed);
        if (isDirectDownload()) {
            if (feed.itemView.getHeight() == 0) {
                ViewUtils.setHeight(feed.itemView, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            List<TTImage> imageInfos = nativeAd.getImageList();
            if (ListUtil.isNotEmpty(imageInfos)) {
                if (feed instanceof LargeImageRecyclerHolder) {
                    ImageLoader.loadFragmentImage(fragment, imageInfos.get(0).getImageUrl(), ((LargeImageRecyclerHolder) feed).largeImage, false);
                } else if (feed instanceof LargeImageSimpleHolder) {
                    ImageLoader.loadFragmentImage(fragment, imageInfos.get(0).getImageUrl(), ((LargeImageSimpleHolder) feed).largeImage, false);
                }
            }

            feed.titleView.setText(StringUtil.isNotEmpty(nativeAd.getDescription()) ? nativeAd.getDescription() : nativeAd.getTitle());

            bindAdIcon(fragment, feed);
            bindCreditIconRead(feed);
            registerInteraction(feed, fragment);
            bindDownloadListener(nativeAd);
        } else {
            showItemView(feed);
        }
    }

    @Override
    public <V> void onAction(TabBase fragment, V holder) {
        FeedRecyclerHolder feed = (FeedRecyclerHolder) holder;
        viewHolder = feed;
        bindAdSource(feed);

        if (isDirectDownload()) {
            if (feed.itemView.getHeight() == 0) {
                ViewUtils.setHeight(feed.itemView, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            List<TTImage> imageItems = nativeAd.getImageList();
            // Fills the three image slots only when at least three images exist. With fewer, the
            // holder keeps whatever images it showed before.
            if (ListUtil.size(imageItems) >= 3) {
                if (feed instanceof MultiImageRecyclerHolder) {
                    ImageLoader.loadFragmentImage(fragment, imageItems.get(0).getImageUrl(), ((MultiImageRecyclerHolder) feed).firstImage, false);
                    ImageLoader.loadFragmentImage(fragment, imageItems.get(1).getImageUrl(), ((MultiImageRecyclerHolder) feed).secondImage, false);
                    ImageLoader.loadFragmentImage(fragment, imageItems.get(2).getImageUrl(), ((MultiImageRecyclerHolder) feed).thirdImage, false);
                } else if (feed instanceof MultiImageSimpleHolder) {
                    ImageLoader.loadFragmentImage(fragment, imageItems.get(0).getImageUrl(), ((MultiImageSimpleHolder) feed).firstImage, false);
                    ImageLoader.loadFragmentImage(fragment, imageItems.get(1).getImageUrl(), ((MultiImageSimpleHolder) feed).secondImage, false);
                    ImageLoader.loadFragmentImage(fragment, imageItems.get(2).getImageUrl(), ((MultiImageSimpleHolder) feed).thirdImage, false);
                }
            }

            feed.titleView.setText(StringUtil.isNotEmpty(nativeAd.getDescription()) ? nativeAd.getDescription() : nativeAd.getTitle());

            bindAdIcon(fragment, feed);
            bindCreditIconRead(feed);
            registerInteraction(feed, fragment);
            bindDownloadListener(nativeAd);
        } else {
            showItemView(feed);
        }
    }

    @Override
    public <V> void onBindTop(TabBase fragment, V holder) {
        super.onBindTop(fragment, holder);
        VideoRecyclerHolder feed = (VideoRecyclerHolder) holder;
        bindAdSource(feed);
        if (isDirectDownload()) {
            if (feed.itemView.getHeight() == 0) {
                ViewUtils.setHeight(feed.itemView, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            // The SDK's video view is attached only if it has no parent, so a view already placed
            // in another container is not moved, and the container keeps its earlier content.
            if (feed.videoContainer != null) {
                View adView = nativeAd.getAdView();
                if (adView != null && adView.getParent() == null) {
                    feed.videoContainer.removeAllViews();
                    feed.videoContainer.addView(adView);
                }
            }

            feed.titleView.setText(StringUtil.isNotEmpty(nativeAd.getDescription()) ? nativeAd.getDescription() : nativeAd.getTitle());

            bindAdIcon(fragment, feed);
            bindCreditIconRead(feed);
            // Registers with isVideo set to true, so the item view is not a creative view and
            // click and exposure events report "VIDEO_TT".
            registerClickViews(feed, fragment, true);
            bindDownloadListener(nativeAd);
        } else {
            showItemView(feed);
        }
    }

    @Override
    public <V> void onBindBottom(TabBase fragment, V holder) {
        super.onBindBottom(fragment, holder);
        VideoHolder feed = (VideoHolder) holder;
        bindAdSource(feed);
        if (isDirectDownload()) {
            if (feed.itemView.getHeight() == 0) {
                ViewUtils.setHeight(feed.itemView, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            if (feed.videoContainer != null) {
                View adView = nativeAd.getAdView();
                if (adView != null && adView.getParent() == null) {
                    feed.videoContainer.removeAllViews();
                    feed.videoContainer.addView(adView);
                }
            }

            feed.titleView.setText(StringUtil.isNotEmpty(nativeAd.getDescription()) ? nativeAd.getDescription() : nativeAd.getTitle());

            bindAdIcon(fragment, feed);
            bindCreditIconRead(feed);
            // Uses the same video registration as onBindTop, for the bottom video holder.
            registerClickViews(feed, fragment, true);
            bindDownloadListener(nativeAd);
        } else {
            showItemView(feed);
        }
    }

    @Override
    protected <V extends FeedRecyclerHolder> void bindCreditIconRead(V holder) {
        // When credit applies, creditView is shown with its text cleared, and only its icon is
        // set, with download or read chosen by interaction type. Nothing changes when credit is
        // disabled in config.
        if (ConfigHolder.getConf().feedRedBagSwitch()) {
            if (hasCredit()) {
                ViewUtils.show(holder.creditView);
                holder.creditView.setText("");

                if (nativeAd.getInteractionType() == 4) {
                    holder.creditView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.credit_icon_down, 0, 0, 0);
                } else {
                    holder.creditView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.credit_icon_read, 0, 0, 0);
                }
            } else {
                ViewUtils.hide(holder.creditView);
            }
        }
    }

    @Override
    public boolean isDirectDownload() {
        // The whole direct path depends on an SDK ad having been received. It is not tied to the
        // ad's interaction type.
        return nativeAd != null;
    }

    private void bindDownloadListener(TTNativeAd ttNativeAd) {
        // Only download ads get a listener. For a null ad, or any interaction type other than 4,
        // this method does nothing.
        if (ttNativeAd == null) {
            return;
        }
        if (ttNativeAd.getInteractionType() != 4) {
            return;
        }
        // interaction_type=4 下载类广告 需要自行管理下载状态，显示下载进度
        ttNativeAd.setDownloadListener(new TTAppDownloadListener() {

            @Override
            public void onIdle() {
                refreshButton();
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                // A zero total is skipped, which avoids dividing by zero. For example, 512 of 2048
                // bytes gives 51200 / 2048 = 25 percent.
                if (totalBytes > 0) {
                    int percent = (int) (currBytes * 100 / totalBytes);
                    // active state
                    downloading = true;
                    updateProgress(percent);
                    // At 100 percent, the listener is attached again after 100 ms through a
                    // Handler created on the callback's thread. The interaction type is checked
                    // again on the current nativeAd.
                    if (percent == 100 && nativeAd.getInteractionType() == 4) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                bindDownloadListener(nativeAd);
                            }
                        }, 100);
                    }
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                downloading = false;
                // continueDownload marks a paused download that can be resumed.
                continueDownload = true;
                refreshButton();
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                // A failure also clears downloaded, so a later click does not start the installer.
                downloadFailed = true;
                downloading = false;
                downloaded = false;
                refreshButton();
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                isInstalled = true;
                refreshButton();
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                // Setting downloaded makes the next eligible click in handleAdClick queue the
                // installer.
                downloaded = true;
                downloading = false;
                refreshButton();
            }
        });
    }

    @Override
    public int getItemCount() {
        // Returns the constant 7 whatever the ad state is.
        return 7;
    }
}
