/*
 * Base fragment for a feed tab that keeps the entries (news and ads) shown in a RecyclerView,
 * swaps single entries in place, batches exposure logging and runs a delayed reward-credit
 * request. Subclasses supply the RecyclerView id and the reward-completion hook, and initView must
 * run before the list is touched, since it creates the ad list builder and the scroll listener
 * that flushes exposure ids. Indexes into newsItems are used directly as adapter positions when
 * logging exposures and notifying changes. Credit flows from a Handler-posted runnable to a server
 * request, one optional retry, and onCreditGranted on success; onResume can cancel a request that
 * has not fired yet.
 */
package com.meltezo.xinwenzhuan.controller;

import android.app.Fragment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.android.lib_http.ApiError;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.helper.AppInitializer;
import com.meltezo.xinwenzhuan.helper.AppUtils;
import com.meltezo.xinwenzhuan.helper.ConfigHolder;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.NewsFeedCache2;
import com.meltezo.xinwenzhuan.helper.OverlayHelper;
import com.meltezo.xinwenzhuan.model.AdConfigManager;
import com.meltezo.xinwenzhuan.model.AdListBuilder;
import com.meltezo.xinwenzhuan.model.BaseNews;
import com.meltezo.xinwenzhuan.model.feedad.AdItem;
import com.meltezo.xinwenzhuan.model.feedad.AdModelFactory;
import com.meltezo.xinwenzhuan.model.feedad.FeedNewsItem;
import com.meltezo.xinwenzhuan.model.feedad.FeedTopVideoAd;
import com.meltezo.xinwenzhuan.model.feedad.RewardAdBase;
import com.meltezo.xinwenzhuan.overlay.DislikeOverlay;
import com.meltezo.xinwenzhuan.remote.api.CommentApi;
import com.meltezo.xinwenzhuan.remote.api.RewardApi;
import com.meltezo.xinwenzhuan.remote.callback.EmptyObserver;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmAdInfo;
import com.meltezo.xinwenzhuan.remote.model.VmCredit;
import com.meltezo.xinwenzhuan.remote.model.VmReadNews;
import com.meltezo.xinwenzhuan.viewholder.feed.BaiduVideoRecyclerHolder;
import com.meltezo.xinwenzhuan.viewholder.feed.NativeAdViewHolder;
import com.meltezo.xinwenzhuan.viewholder.feed.TemplateAdNativeHolder;
import com.meltezo.xinwenzhuan.viewholder.feed.VideoFeedVH;
import com.meltezo.xinwenzhuan.viewholder.feed.VideoVH;
import com.galriria.base.ActionCallback;
import com.galriria.base.ListUtil;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.helper.ToastUtils;
import com.galriria.base.view.RecyclerView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract class TabBase extends BaseFragment {

    /**
     * Host used for red bag updates and the read-count lookup; every use checks it for null.
     */
    public HomeFeeds feeds;
    protected RecyclerView recyclerView;
    public String channelId;

    /**
     * Backing entries of the adapter; an index here is treated as the same adapter position by
     * recordExposure and the notify calls.
     */
    protected List<RewardAdBase> newsItems = new ArrayList<>();
    /**
     * Video holders resumed and paused on visibility changes; null entries are skipped.
     */
    protected List<BaiduVideoRecyclerHolder> feedHolders = new ArrayList<>();
    // feed ad
    protected List<VideoFeedVH> adHolders = new ArrayList<>();
    protected List<VideoVH> feedAdHolders = new ArrayList<>();
    protected List<TemplateAdNativeHolder> articleHolders = new ArrayList<>();
    protected List<NativeAdViewHolder> videoHolders = new ArrayList<>();
    protected AdListBuilder newsModel;
    public String pageId;
    public String exposureType;
    /**
     * Pending exposure ids, kept without duplicates in first-seen order until the next flush.
     */
    private List<String> articleExposureIds = new ArrayList<>();
    private List<String> videoExposureIds = new ArrayList<>();

    @Override
    public void initView() {
        // The builder is told whether this tab is a HomeVideo2.
        newsModel = new AdListBuilder(this instanceof HomeVideo2);
        recyclerView = (RecyclerView) findView(getRecyclerViewId());
        recyclerView.addOnScrollListener(new android.support.v7.widget.RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull android.support.v7.widget.RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Exposures collected while scrolling are sent in one batch only once scrolling
                // stops.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    flushExposures();
                }
            }
        });
    }

    /**
     * Default id 0; subclasses are expected to return the real RecyclerView id that initView
     * passes to findView.
     */
    protected int getRecyclerViewId() {
        return 0;
    }

    /**
     * The contains check keeps each id once per batch, at the cost of a linear scan per add.
     */
    protected void addArticleExposure(String newsId) {
        if (!articleExposureIds.contains(newsId)) {
            articleExposureIds.add(newsId);
        }
    }

    protected void addVideoExposure(String newsId) {
        if (!videoExposureIds.contains(newsId)) {
            videoExposureIds.add(newsId);
        }
    }

    protected void recordExposure(RecyclerView.RecyclerViewHolder holder) {
        try {
            // A holder that is not bound to an adapter position reports -1 and is skipped; a
            // position past the end of newsItems throws and is caught below.
            int position = holder.getAdapterPosition();
            if (position > -1) {
                RewardAdBase item = newsItems.get(position);
                if (item instanceof FeedNewsItem) {
                    FeedNewsItem i = (FeedNewsItem) item;
                    if (i.hasNews()) {
                        BaseNews news = i.getNews();
                        // News type 2 goes to the video batch; every other type goes to the
                        // article batch.
                        if (news.getNewsType() == 2) {
                            addVideoExposure(news.getNewsId());
                        } else {
                            addArticleExposure(news.getNewsId());
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void flushExposures() {
        String des = "";
        // The tab's exposureType picks a display label; an unmatched type leaves the label empty.
        switch (exposureType) {
            case "AppExposureArticle":
                des = "文章";
                break;
            case "AppExposureMiniVideo":
                des = "小视频";
                break;
            case "AppExposureVideo":
                des = "视频";
                break;
        }
        // Article ids are logged under this tab's exposureType, while video ids below are always
        // logged as AppExposureVideo; each batch is cleared only after it is logged.
        if (ListUtil.isNotEmpty(articleExposureIds)) {
            EventLogger.logNewsList(exposureType, articleExposureIds, pageId, des);
            articleExposureIds.clear();
        }
        if (ListUtil.isNotEmpty(videoExposureIds)) {
            EventLogger.logNewsList("AppExposureVideo", videoExposureIds,
                    pageId, "视频");
            videoExposureIds.clear();
        }
    }

    public int findLastVisiblePosition() {
        // Returns -1 with no RecyclerView; otherwise requires the layout manager to be a
        // LinearLayoutManager.
        return recyclerView != null ? ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition() : -1;
    }

    public void notifyNewsChanged(RewardAdBase itemBase) {
        try {
            // The index is taken now, but the notification is posted to the next message-loop pass
            // and is dropped if the RecyclerView is computing layout at that moment.
            final int index = newsItems.indexOf(itemBase);
            if (recyclerView != null) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!recyclerView.isComputingLayout()) {
                            recyclerView.getAdapter().notifyItemChanged(index);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void replaceWithNews(final AdItem itemBase, int timeSlot, VmAdInfo.Credit credit, boolean featured) {
        try {
            if (ListUtil.isNotEmpty(newsItems)
                    && newsItems.contains(itemBase)) {
                // Takes the next cached news item; when the cache returns null the list is left
                // unchanged.
                BaseNews item = (BaseNews) NewsFeedCache2.getInstance().poll();
                if (item != null) {
                    final int index = newsItems.indexOf(itemBase);
                    // Remove then add at the same index so only this one position changes and
                    // every other entry keeps its position.
                    newsItems.remove(index);
                    newsItems.add(index, new FeedNewsItem(item, timeSlot, featured).setCredit(credit));
                    if (recyclerView != null) {
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!recyclerView.isComputingLayout()) {
                                    recyclerView.getAdapter().notifyItemChanged(index);
                                }
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void replaceWithAd(final AdItem itemBase, VmAdInfo.ADInfo adInfo, int timeSlot, VmAdInfo.Credit credit, VmAdInfo.Gift gift, boolean isBoost, boolean isFeatured) {
        try {
            if (ListUtil.isNotEmpty(newsItems)
                    && newsItems.contains(itemBase)) {
                // The factory may return null, in which case the ad entry stays in place.
                final AdItem newsItem = AdModelFactory.create(adInfo, isBoost, timeSlot, isFeatured, this);
                if (newsItem != null) {
                    final int index = newsItems.indexOf(itemBase);
                    newsItems.remove(index);
                    newsItem.setCredit(credit);
                    newsItem.setGift(gift);
                    newsItem.withBoost();
                    newsItems.add(index, newsItem);
                    if (recyclerView != null) {
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!recyclerView.isComputingLayout()) {
                                    recyclerView.getAdapter().notifyItemChanged(index);
                                }
                            }
                        });
                    }
                }
            } else {
                // Logged when the list is empty or no longer holds the entry being replaced.
                EventLogger.logAdError("newsItems_no_feedad");
            }
        } catch (Exception e) {
            EventLogger.logAdError("exception");
            e.printStackTrace();
        }
    }

    public void showRedBag(VmReadNews redItem) {
        // The condition reduces to restricted mode or red-bag ads being disabled; for example,
        // unrestricted with isShowAdRedBag true passes nothing to feeds, and showRedBagIfAllowed
        // covers that case instead.
        if (App.isRestrict() ||
                (!App.isRestrict() && !ConfigHolder.getConf().isShowAdRedBag)) {
            if (feeds != null) feeds.updateReadNews(redItem);
        }
    }

    public int getFeedPosition() {
        // Returns -1 when no host is attached.
        return feeds != null ? feeds.getLeftReadTimes() : -1;
    }

    protected void showRedBagIfAllowed() {
        // Exact complement of the condition in showRedBag, so a given config takes only one of the
        // two paths.
        if (!App.isRestrict() &&
                ConfigHolder.getConf().isShowAdRedBag) {
            if (feeds != null) feeds.updateRedbagView();
        }
    }

    public void onCreditGranted(RewardAdBase item) {
        // Every granted item except FeedTopVideoAd uses up one of the remaining ad reward times.
        if (!(item instanceof FeedTopVideoAd)) {
            AdConfigManager.getAdInfo().leftTimes--;
        }
        showRedBagIfAllowed();
        item.reset();
        // Redraws every row rather than one position; needs initView to have set recyclerView.
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * True from delayCredit until the request succeeds, fails for good, hits an API error or is
     * cancelled in onResume.
     */
    private boolean creditPending;
    private Handler handler;
    private Runnable delayedRunnable;

    public void scheduleCredit(RewardAdBase item) {
        // The delay comes from config in seconds.
        int timeoutSeconds = ConfigHolder.getConf().adRewardDelaySeconds;
        delayCredit(item, timeoutSeconds);
    }

    public void delayCredit(RewardAdBase item, int timeoutSeconds) {
        // One Handler is reused; created here, it binds to the looper of the calling thread.
        if (this.handler == null) {
            this.handler = new Handler();
        }
        // Each call replaces delayedRunnable, so onResume can cancel only the most recent one;
        // earlier posted runnables still run.
        this.delayedRunnable = new Runnable() {
            @Override
            public void run() {
                requestCreditFor(item);
            }
        };
        // Seconds to milliseconds, e.g. 5 becomes 5000.
        this.handler.postDelayed(this.delayedRunnable, timeoutSeconds * 1000);
        this.creditPending = true;
    }

    private void requestCreditFor(RewardAdBase item) {
        String key = item.formatNow();
        // The first attempt uses a key built from the item's current time and retry 0.
        fetchCredit(key, item, 0);
    }

    /**
     * Same scheduling as delayCredit but without setting creditPending, so onResume cancels it
     * only if an earlier delayCredit left the flag set.
     */
    public void delayCreditSilently(RewardAdBase item, int timeoutSeconds) {
        if (handler == null) {
            handler = new Handler();
        }
        delayedRunnable = new Runnable() {
            @Override
            public void run() {
                requestCreditFor(item);
            }
        };
        handler.postDelayed(delayedRunnable, timeoutSeconds * 1000);
    }

    private void fetchCredit(String key, final RewardAdBase item, final int retry) {
        // The request uses the current ad time slot, and the subscriber is tied to the fragment
        // lifecycle.
        RewardApi.getInstance().loadCredit(key, AdConfigManager.getAdInfo().timeSlot)
                .subscribe(new ResponseSubscriber<VmCredit>(lifecycle) {

                    @Override
                    public void onSuccess(VmCredit value) {
                        handleCredit(value);
                    }

                    public void handleCredit(VmCredit value) {
                        if (value.isSuccess()) {
                            // On success the reward overlay is shown, the reward time is saved in
                            // seconds and the item is credited before the pending flag clears.
                            OverlayHelper.showRewardIfAllowed(TabBase.this, item.gold, true);
                            AppInitializer.recordRewardTime((int) AppUtils.currentTimeSeconds());
                            onCreditGranted(item);
                            creditPending = false;
                        } else {
                            // retry once with a key built from the returned server time
                            if (value.needsRetry() && retry == 0) {
                                long serverTime = value.result.getTime();
                                String adKey = item.formatGold(serverTime);
                                fetchCredit(adKey, item, 1);
                            } else {
                                // A failure without a retry shows a short toast and ends the
                                // pending state.
                                ToastUtils.showShort("获取金币失败");
                                creditPending = false;
                            }
                        }
                    }

                    @Override
                    public void onApiError(ApiError e) {
                        // An API error ends the pending state without a retry.
                        super.onApiError(e);
                        creditPending = false;
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to the fragment before the delay runs out cancels the posted credit request.
        if (this.creditPending) {
            if (this.handler != null && this.delayedRunnable != null) {
                this.handler.removeCallbacks(this.delayedRunnable);
                this.creditPending = false;
            }
        }
        // Both callbacks run once, in onResume, and are cleared so a later resume does not repeat
        // them.
        if (resumeCallback != null) {
            resumeCallback.call();
            resumeCallback = null;
        }
        if (detachCallback != null) {
            detachCallback.call();
            detachCallback = null;
        }
    }

    private ActionCallback resumeCallback;
    private ActionCallback detachCallback;

    public void setResumeCallback(ActionCallback callback) {
        resumeCallback = callback;
    }

    public void setDetachCallback(ActionCallback callback) {
        detachCallback = callback;
    }

    /**
     * Invoked through the callback that registerRewardCallback installs on newsModel.
     */
    public abstract void onRewardCompleted();

    public void showDislikeDialog(final FeedNewsItem item, View v) {
        if (item == null || item.getNews() == null) return;
        try {
            int[] position = new int[2];
            v.getLocationOnScreen(position);
            DislikeOverlay dialog = new DislikeOverlay(this, item.getNews(), true);
            dialog.setReasonCallback(new DislikeOverlay.ReasonCallback() {
                @Override
                public void onReasonPicked(String reason) {
                    // The index is read before removal so the adapter is told which position
                    // disappeared; the dislike request's result is ignored.
                    int index = newsItems.indexOf(item);
                    newsItems.remove(item);
                    recyclerView.getAdapter().notifyItemRemoved(index);
                    CommentApi.getInstance().dislikeComment(reason, item.getNews().getNewsId())
                            .subscribe(new EmptyObserver());
                }
            });
            dialog.show();
            // The click is logged after the overlay is shown.
            EventLogger.logClick("新闻赚钱页", "叉号");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getChannelName() {
        // TabFeed always reports "feed"; other tabs report their channelId.
        return this instanceof TabFeed ? "feed" : channelId;
    }

    /**
     * Visibility to the user and page switches both resume or pause the same video holders.
     */
    public void onUserVisible() {
        resumeFeedHolders();
    }

    public void onUserHidden() {
        pauseFeedHolders();
    }

    public void onPageShown() {
        resumeFeedHolders();
    }

    public void onPageHidden() {
        pauseFeedHolders();
    }

    public void resumeFeedHolders() {
        if (ListUtil.isNotEmpty(feedHolders)) {
            for (BaiduVideoRecyclerHolder holder : feedHolders) {
                if (holder != null) {
                    holder.resumeVideo();
                }
            }
        }
    }

    public void pauseFeedHolders() {
        if (ListUtil.isNotEmpty(feedHolders)) {
            for (BaiduVideoRecyclerHolder holder : feedHolders) {
                if (holder != null) {
                    holder.pauseVideo();
                }
            }
        }
    }

    public void scrollToTop() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // clear the framework's child fragment manager via reflection
        try {
            // Any exception from the reflective lookup or assignment is swallowed, so detaching
            // continues either way.
            Field childFragmentManager = Fragment.class
                    .getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (Exception e) {

        }
    }

    @Override
    public void onDestroy() {
        // Ad holders are released before super.onDestroy runs.
        if (resumeCallback != null) resumeCallback = null;
        releaseAdHolders();
        releaseArticleHolders();
        releaseVideoHolders();
        super.onDestroy();
    }

    private void releaseArticleHolders() {
        if (ListUtil.isNotEmpty(articleHolders)) {
            for (TemplateAdNativeHolder holder : articleHolders) {
                holder.renderTemplateAd();
            }
            articleHolders.clear();
        }
    }

    /**
     * Each native ad holder is destroyed, then the list is cleared.
     */
    private void releaseVideoHolders() {
        if (ListUtil.isNotEmpty(videoHolders)) {
            for (NativeAdViewHolder holder : videoHolders) {
                holder.destroyAd();
            }
            videoHolders.clear();
        }
    }

    /**
     * Null holders and holders without a video view are skipped; the lists are cleared so released
     * players are not used again.
     */
    public void releaseAdHolders() {
        if (ListUtil.isNotEmpty(adHolders)) {
            for (VideoFeedVH holder : adHolders) {
                if (holder != null && holder.videoView != null) {
                    holder.videoView.release();
                }
            }
            adHolders.clear();
        }
        if (ListUtil.isNotEmpty(feedAdHolders)) {
            for (VideoVH holder : feedAdHolders) {
                if (holder != null && holder.videoView != null) {
                    holder.videoView.release();
                }
            }
            feedAdHolders.clear();
        }
    }

    /**
     * Pauses without releasing, so the holders stay in their lists for later use.
     */
    protected void pauseAdHolders() {
        if (ListUtil.isNotEmpty(adHolders)) {
            for (VideoFeedVH holder : adHolders) {
                if (holder != null && holder.videoView != null) {
                    holder.videoView.pause();
                }
            }
        }
        if (ListUtil.isNotEmpty(feedAdHolders)) {
            for (VideoVH holder : feedAdHolders) {
                if (holder != null && holder.videoView != null) {
                    holder.videoView.pause();
                }
            }
        }
    }

    public void registerRewardCallback() {
        // Does nothing if initView has not yet created newsModel.
        if (newsModel != null) {
            newsModel.setCallback(new ActionCallback() {
                @Override
                public void call() {
                    onRewardCompleted();
                }
            });
        }
    }
}
