/*
 * Shows a mixed list of news and ad items (RewardAdBase) in a RecyclerView and keeps it filled
 * through a FeedAdLoader built from the VmAdInfo ad config. Loads run on a background task, and
 * their callbacks hop back to the UI thread. There a full load replaces newsItems, while load-more
 * appends to it. The adapter maps each item's getTypeId to a view holder and adds some new holders
 * to holder lists kept by the base tab. initView registers with EventBus and AdConfigManager, and
 * onDestroy undoes both. feedModel exists only after initFeedModel runs with a non-null adInfo,
 * and loadFeed does nothing before that. Around loading, the tab may show message, red-bag,
 * read-times and new-user overlays, and may insert a new-user reminder row into the list.
 */
package com.meltezo.xinwenzhuan.controller;

import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.lib_http.ApiError;
import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.MessageHelper;
import com.meltezo.xinwenzhuan.helper.OverlayHelper;
import com.meltezo.xinwenzhuan.helper.ServerUrls;
import com.meltezo.xinwenzhuan.helper.SpanBuilder;
import com.meltezo.xinwenzhuan.helper.UrlBuilder;
import com.meltezo.xinwenzhuan.helper.Helpers.PrefKeys;
import com.meltezo.xinwenzhuan.helper.read.ReadGoldCalculator;
import com.meltezo.xinwenzhuan.model.AdConfigManager;
import com.meltezo.xinwenzhuan.model.FeedAdLoader;
import com.meltezo.xinwenzhuan.model.feedad.NewUserRemindAd;
import com.meltezo.xinwenzhuan.model.feedad.RewardAdBase;
import com.meltezo.xinwenzhuan.model.feedad.VideoFeedAd;
import com.meltezo.xinwenzhuan.overlay.DeblockingOverlay;
import com.meltezo.xinwenzhuan.push.PushRouter;
import com.meltezo.xinwenzhuan.remote.api.MessageApi;
import com.meltezo.xinwenzhuan.remote.api.TaskService;
import com.meltezo.xinwenzhuan.remote.api.UserRemote;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmAdInfo;
import com.meltezo.xinwenzhuan.remote.model.VmMessages;
import com.meltezo.xinwenzhuan.remote.model.VmNewUserRemindTask;
import com.meltezo.xinwenzhuan.remote.model.VmNewUserTaskCashList;
import com.meltezo.xinwenzhuan.remote.model.VmReadTimes;
import com.meltezo.xinwenzhuan.view.ItemSpaceDecoration;
import com.meltezo.xinwenzhuan.viewholder.feed.BaiduVideoRecyclerHolder;
import com.meltezo.xinwenzhuan.viewholder.feed.ImageAdRecyclerHolder;
import com.meltezo.xinwenzhuan.viewholder.feed.ImageAdSimpleHolder;
import com.meltezo.xinwenzhuan.viewholder.feed.ImageAdViewHolder2;
import com.meltezo.xinwenzhuan.viewholder.feed.ImageCountVH;
import com.meltezo.xinwenzhuan.viewholder.feed.ImageNewsVH;
import com.meltezo.xinwenzhuan.viewholder.feed.LargeImageDownVH;
import com.meltezo.xinwenzhuan.viewholder.feed.LargeImageNativeHolder;
import com.meltezo.xinwenzhuan.viewholder.feed.LargeImageNativeHolderAlt;
import com.meltezo.xinwenzhuan.viewholder.feed.LargeImageNewsVH;
import com.meltezo.xinwenzhuan.viewholder.feed.LargeImageRecyclerHolder;
import com.meltezo.xinwenzhuan.viewholder.feed.LargeImageSimpleHolder;
import com.meltezo.xinwenzhuan.viewholder.feed.LargeImageVariantHolder;
import com.meltezo.xinwenzhuan.viewholder.feed.MultiImageNativeHolder;
import com.meltezo.xinwenzhuan.viewholder.feed.MultiImageNativeHolderAlt;
import com.meltezo.xinwenzhuan.viewholder.feed.MultiImageNewsVH;
import com.meltezo.xinwenzhuan.viewholder.feed.MultiImageRecyclerHolder;
import com.meltezo.xinwenzhuan.viewholder.feed.MultiImageSimpleHolder;
import com.meltezo.xinwenzhuan.viewholder.feed.MultiImageVH;
import com.meltezo.xinwenzhuan.viewholder.feed.MultiImageVariantHolder;
import com.meltezo.xinwenzhuan.viewholder.feed.NewUserTaskVH;
import com.meltezo.xinwenzhuan.viewholder.feed.RefreshNumVH;
import com.meltezo.xinwenzhuan.viewholder.feed.RefreshVH;
import com.meltezo.xinwenzhuan.viewholder.feed.TemplateAdNativeHolder;
import com.meltezo.xinwenzhuan.viewholder.feed.TemplateAdRecyclerHolder;
import com.meltezo.xinwenzhuan.viewholder.feed.TextNewsVH;
import com.meltezo.xinwenzhuan.viewholder.feed.TopImageVH;
import com.meltezo.xinwenzhuan.viewholder.feed.VideoFeedVH;
import com.meltezo.xinwenzhuan.viewholder.feed.VideoHolder;
import com.meltezo.xinwenzhuan.viewholder.feed.VideoRecyclerHolder;
import com.meltezo.xinwenzhuan.viewholder.feed.VideoVH;
import com.galriria.base.ActionCallback;
import com.galriria.base.ListCallback;
import com.galriria.base.ListUtil;
import com.galriria.base.helper.AsyncTaskUtil;
import com.galriria.base.helper.BackgroundTask;
import com.galriria.base.helper.DateTimeUtils;
import com.galriria.base.helper.Pref;
import com.galriria.base.helper.ToastUtils;
import com.galriria.base.view.Overlay;
import com.galriria.base.view.RecyclerView;
import com.xubai.taojinhao.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TabFeed extends TabBase implements AdConfigManager.AdConfigListener {
    /**
     * Cast from the list's layout manager at the end of initView, so the list must use a
     * LinearLayoutManager or that cast throws ClassCastException.
     */
    private LinearLayoutManager layoutManager;
    /**
     * Null until initFeedModel runs with a non-null adInfo. loadFeed and onRewardCompleted test it
     * before use, and each initFeedModel call replaces it with a new loader.
     */
    private FeedAdLoader feedModel;
    /**
     * loadContainer, loadContent and retryText are looked up in onStart only while the list is
     * empty, so they can still be null when a load finishes. The callbacks in loadFeed check for
     * that.
     */
    private RelativeLayout loadContainer;
    private View loadContent;
    private TextView retryText;
    /**
     * Set at creation and replaced by releaseAdHolders from AdConfigManager.getAdInfo. A null
     * value keeps the loader from being built, and isMock makes a refresh request new config
     * instead of loading.
     */
    private VmAdInfo adInfo;
    /**
     * Keeps loadMessages to one call per fragment instance, even if initView runs more than once.
     */
    private boolean messagesLoaded;

    /**
     * Keeps the anonymous red-bag overlay to one showing per fragment instance.
     */
    private boolean guideShown;
    /**
     * The reminder row last created by checkNewUserRemind. It is kept even when it was not
     * inserted, so releaseArticleHolders can find it, remove it and clear this field.
     */
    private NewUserRemindAd newUserRemindItem;

    /**
     * Creates the tab with the fixed channel id "0" and a fixed page id. The values are written
     * straight into fields after initArguments, and homeFeeds is kept for the recommend tip shown
     * from checkReadTimes.
     */
    public static TabFeed newInstance(HomeFeeds homeFeeds, VmAdInfo adInfo) {
        TabFeed tabFeed = new TabFeed().initArguments();
        tabFeed.feeds = homeFeeds;
        tabFeed.adInfo = adInfo;
        tabFeed.channelId = "0";
        tabFeed.pageId = "推荐";
        return tabFeed;
    }

    @Override
    public int getLayoutId() {
        return R.layout.home_news;
    }

    @Override
    protected int getRecyclerViewId() {
        return R.id.home_news_list;
    }

    /**
     * Builds the list once the base view exists: first the refresh and load-more handlers, then
     * the adapter and its holder mapping. After that it runs the first-launch overlays, routes the
     * launch intent and checks read times. Registrations made here are undone in onDestroy.
     */
    @Override
    public void initView() {
        super.initView();
        exposureType = "AppExposureArticle";
        getSwipeBackLayout().setEnableGesture(false);
        // onEventArrive is a sticky subscriber, so the latest sticky String event is delivered
        // during this call. recyclerView is already used on the next lines, so the non-null check
        // there passes.
        EventBus.getDefault().register(this);
        AdConfigManager.addListener(this);
        recyclerView.addItemDecoration(new ItemSpaceDecoration(false));
        // A pull-down runs onRewardCompleted, the same path a REFRESH_NEWS event takes. It then
        // either reloads the feed or asks for new ad config.
        recyclerView.setup().setOnRefresh(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onRewardCompleted();
            }
        }).setOnLoadMore(new ActionCallback() {
            // Load-more runs feedModel.reload on a background task. Each callback posts to the UI
            // thread because it touches the list views and newsItems.
            @Override
            public void call() {
                AsyncTaskUtil.execute(new BackgroundTask() {
                    @Override
                    protected void doInBackground() {
                        feedModel.reload(new ListCallback<RewardAdBase>() {
                            @Override
                            public void onSuccess(final List<RewardAdBase> result) {
                                // The host activity can be gone by the time the background call
                                // returns. In that case the result is dropped rather than applied
                                // to a detached view.
                                if (getHostActivity() != null) getHostActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        recyclerView.setLoadingMore(false);
                                        // Load-more appends the new page after the current items,
                                        // unlike loadFeed, which replaces the whole list.
                                        newsItems.addAll(result);
                                        recyclerView.getAdapter().notifyDataSetChanged();
                                        EventLogger.logNewsObtain("推荐", "上拉");
                                    }
                                });
                            }

                            @Override
                            public void onFailure() {
                                if (getHostActivity() != null) getHostActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        recyclerView.setLoadingMore(false);
                                        ToastUtils.showShort("加载失败");
                                        EventLogger.logNewsObtain("推荐", "上拉");
                                    }
                                });
                            }

                            @Override
                            public void onStart() {
                                getHostActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        recyclerView.setLoadingMore(true);
                                    }
                                });
                            }
                        });
                    }
                });
            }
        }).setAdapter(new RecyclerView.RecyclerAdapter(newsItems, new RecyclerView.ViewHolderFactory() {
            @Override
            public RecyclerView.RecyclerViewHolder create(ViewGroup parent, int viewType) {
                // Holder factory handed to the base adapter. createHolder below sends type 0 and
                // unknown types to super.createHolder.
                return new ImageNewsVH(parent, R.layout.tab_feed_news, TabFeed.this);
            }
        }) {
            // Every creation goes through createHolder, so all holders come from the switch below.
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
                return createHolder(viewGroup, viewType);
            }

            @Override
            public void onViewAttachedToWindow(android.support.v7.widget.RecyclerView.ViewHolder holder) {
                // The cast holds because createHolder only returns RecyclerView.RecyclerViewHolder
                // instances.
                onHolderAttached((RecyclerView.RecyclerViewHolder) holder);
            }

            @Override
            public void onViewDetachedFromWindow(android.support.v7.widget.RecyclerView.ViewHolder holder) {
                onHolderDetached((RecyclerView.RecyclerViewHolder) holder);
            }

            @Override
            public RecyclerView.RecyclerViewHolder createHolder(ViewGroup parent, int viewType) {
                // Each case must match an item type returned by RewardAdBase.getTypeId. An
                // unknown type falls to the base adapter's default holder instead of failing.
                switch (viewType) {
                    // Each case wraps its holder in a one-off factory and passes it to the base
                    // adapter's three-argument createHolder, together with parent and viewType.
                    case -1:
                        return createHolder(new RecyclerView.ViewHolderFactory() {
                            @Override
                            public RecyclerView.RecyclerViewHolder create(ViewGroup parent, int viewType) {
                                return new TextNewsVH(parent, R.layout.tab_feed__item, TabFeed.this);
                            }
                        }, parent, viewType);
                    case 0:
                        return super.createHolder(parent, viewType);
                    case 1:
                        return createHolder(new RecyclerView.ViewHolderFactory() {
                            @Override
                            public RecyclerView.RecyclerViewHolder create(ViewGroup parent, int viewType) {
                                return new MultiImageNewsVH(parent, R.layout.tab_feed_news_multi, TabFeed.this);
                            }
                        }, parent, viewType);
                    case 2:
                        return createHolder(new RecyclerView.ViewHolderFactory() {
                            @Override
                            public RecyclerView.RecyclerViewHolder create(ViewGroup parent, int viewType) {
                                return new LargeImageNewsVH(parent, R.layout.tab_feed_news_large, TabFeed.this);
                            }
                        }, parent, viewType);
                    case 3:
                        return createHolder(new RecyclerView.ViewHolderFactory() {
                            @Override
                            public RecyclerView.RecyclerViewHolder create(ViewGroup parent, int viewType) {
                                return new ImageCountVH(parent, R.layout.tab_feed_news_gallery, TabFeed.this);
                            }
                        }, parent, viewType);
                    case 101: {
                        return createHolder(new RecyclerView.ViewHolderFactory() {
                            @Override
                            public RecyclerView.RecyclerViewHolder create(ViewGroup parent, int viewType) {
                                return new ImageAdRecyclerHolder(parent, R.layout.tab_feed_ad, TabFeed.this);
                            }
                        }, parent, viewType);
                    }
                    // Types 201 and 1002 get the same holder class and the same layout.
                    case 201:
                    case 1002: {
                        return createHolder(new RecyclerView.ViewHolderFactory() {
                            @Override
                            public RecyclerView.RecyclerViewHolder create(ViewGroup parent, int viewType) {
                                return new LargeImageRecyclerHolder(parent, R.layout.tab_feed_ad_large, TabFeed.this);
                            }
                        }, parent, viewType);
                    }
                    // Same holder class as 201, but with its own layout.
                    case 205: {
                        return createHolder(new RecyclerView.ViewHolderFactory() {
                            @Override
                            public RecyclerView.RecyclerViewHolder create(ViewGroup parent, int viewType) {
                                return new LargeImageRecyclerHolder(parent, R.layout.tab_feed_ad_large_mini_program, TabFeed.this);
                            }
                        }, parent, viewType);
                    }
                    // Types 301 and 1003 share one holder class and one layout.
                    case 301:
                    case 1003: {
                        return createHolder(new RecyclerView.ViewHolderFactory() {
                            @Override
                            public RecyclerView.RecyclerViewHolder create(ViewGroup parent, int viewType) {
                                return new MultiImageRecyclerHolder(parent, R.layout.tab_feed_ad_multi, TabFeed.this);
                            }
                        }, parent, viewType);
                    }
                    // Uses the same layout as 10002 but a different holder class. Type 1005 has
                    // the same pairing with 10003.
                    case 1004: {
                        return createHolder(new RecyclerView.ViewHolderFactory() {
                            @Override
                            public RecyclerView.RecyclerViewHolder create(ViewGroup parent, int viewType) {
                                return new LargeImageVariantHolder(parent, R.layout.tab_feed_ad_down_large, TabFeed.this);
                            }
                        }, parent, viewType);
                    }
                    case 1005: {
                        return createHolder(new RecyclerView.ViewHolderFactory() {
                            @Override
                            public RecyclerView.RecyclerViewHolder create(ViewGroup parent, int viewType) {
                                return new MultiImageVariantHolder(parent, R.layout.tab_feed_ad_down_multi, TabFeed.this);
                            }
                        }, parent, viewType);
                    }
                    case 1006: {
                        return createHolder(new RecyclerView.ViewHolderFactory() {
                            @Override
                            public RecyclerView.RecyclerViewHolder create(ViewGroup parent, int viewType) {
                                return new TemplateAdRecyclerHolder(parent, R.layout.tab_feed_ad_bd_template, TabFeed.this);
                            }
                        }, parent, viewType);
                    }
                    // This holder is added to feedHolders whenever that list exists, so code
                    // holding feedHolders can reach each one created.
                    case 1011: {
                        return createHolder(new RecyclerView.ViewHolderFactory() {
                            @Override
                            public RecyclerView.RecyclerViewHolder create(ViewGroup parent, int viewType) {
                                BaiduVideoRecyclerHolder holder = new BaiduVideoRecyclerHolder(parent, R.layout.tab_feed_ad_bd_video, TabFeed.this);
                                if (feedHolders != null && !feedHolders.contains(holder)) {
                                    feedHolders.add(holder);
                                }
                                return holder;
                            }
                        }, parent, viewType);
                    }
                    case 1800:
                        return createHolder(new RecyclerView.ViewHolderFactory() {
                            @Override
                            public RecyclerView.RecyclerViewHolder create(ViewGroup parent, int viewType) {
                                return new TopImageVH(parent, R.layout.home_news__item_ad_top, TabFeed.this);
                            }
                        }, parent, viewType);
                    // Types 2000 and 2001 are refresh rows. A 2001 row at the top is removed by
                    // loadFeed 1600 ms after a pull-down load.
                    case 2000: {
                        return createHolder(new RecyclerView.ViewHolderFactory() {
                            @Override
                            public RecyclerView.RecyclerViewHolder create(ViewGroup parent, int viewType) {
                                return new RefreshVH(parent, R.layout.home_news__item_refresh, TabFeed.this);
                            }
                        }, parent, viewType);
                    }
                    case 2001: {
                        return createHolder(new RecyclerView.ViewHolderFactory() {
                            @Override
                            public RecyclerView.RecyclerViewHolder create(ViewGroup parent, int viewType) {
                                // Unlike the other holders, this one gets no reference to the
                                // fragment, only a false flag.
                                return new RefreshNumVH(parent, R.layout.home_news__item_refresh_num, false);
                            }
                        }, parent, viewType);
                    }
                    // Type 3000 is the new-user task row. checkNewUserRemind skips inserting a
                    // reminder when this type is among the first six items.
                    case 3000: {
                        return createHolder(new RecyclerView.ViewHolderFactory() {
                            @Override
                            public RecyclerView.RecyclerViewHolder create(ViewGroup parent, int viewType) {
                                return new NewUserTaskVH(parent, R.layout.tab_feed__new_user_task, TabFeed.this);
                            }
                        }, parent, viewType);
                    }
                    case 10001: {
                        return createHolder(new RecyclerView.ViewHolderFactory() {
                            @Override
                            public RecyclerView.RecyclerViewHolder create(ViewGroup parent, int viewType) {
                                return new ImageAdViewHolder2(parent, R.layout.tab_feed_ad_down, TabFeed.this);
                            }
                        }, parent, viewType);
                    }
                    case 10002: {
                        return createHolder(new RecyclerView.ViewHolderFactory() {
                            @Override
                            public RecyclerView.RecyclerViewHolder create(ViewGroup parent, int viewType) {
                                return new LargeImageDownVH(parent, R.layout.tab_feed_ad_down_large, TabFeed.this);
                            }
                        }, parent, viewType);
                    }
                    case 10003: {
                        return createHolder(new RecyclerView.ViewHolderFactory() {
                            @Override
                            public RecyclerView.RecyclerViewHolder create(ViewGroup parent, int viewType) {
                                return new MultiImageVH(parent, R.layout.tab_feed_ad_down_multi, TabFeed.this);
                            }
                        }, parent, viewType);
                    }
                    // Holders for 30000 go into adHolders and holders for 30001 go into
                    // feedAdHolders. Each is added only when its list exists.
                    case 30000: {
                        return createHolder(new RecyclerView.ViewHolderFactory() {
                            @Override
                            public RecyclerView.RecyclerViewHolder create(ViewGroup parent, int viewType) {
                                VideoFeedVH vh = new VideoFeedVH(parent, R.layout.tab_feed_ad_api_video, TabFeed.this);
                                if (adHolders != null && !adHolders.contains(vh)) {
                                    adHolders.add(vh);
                                }
                                return vh;
                            }
                        }, parent, viewType);
                    }
                    case 30001: {
                        return createHolder(new RecyclerView.ViewHolderFactory() {
                            @Override
                            public RecyclerView.RecyclerViewHolder create(ViewGroup parent, int viewType) {
                                VideoVH vh = new VideoVH(parent, R.layout.tab_feed_ad_api_video_download, TabFeed.this);
                                if (feedAdHolders != null && !feedAdHolders.contains(vh)) {
                                    feedAdHolders.add(vh);
                                }
                                return vh;
                            }
                        }, parent, viewType);
                    }
                    // Same holder class as type 101, with a different layout. Types 40000 to 40007
                    // each have their own layout.
                    case 40000: {
                        return createHolder(new RecyclerView.ViewHolderFactory() {
                            @Override
                            public RecyclerView.RecyclerViewHolder create(ViewGroup parent, int viewType) {
                                return new ImageAdRecyclerHolder(parent, R.layout.tab_feed_ad_tt, TabFeed.this);
                            }
                        }, parent, viewType);
                    }
                    case 40001: {
                        return createHolder(new RecyclerView.ViewHolderFactory() {
                            @Override
                            public RecyclerView.RecyclerViewHolder create(ViewGroup parent, int viewType) {
                                return new ImageAdSimpleHolder(parent, R.layout.tab_feed_ad_tt_download, TabFeed.this);
                            }
                        }, parent, viewType);
                    }
                    case 40002: {
                        return createHolder(new RecyclerView.ViewHolderFactory() {
                            @Override
                            public RecyclerView.RecyclerViewHolder create(ViewGroup parent, int viewType) {
                                return new LargeImageRecyclerHolder(parent, R.layout.tab_feed_ad_tt_large, TabFeed.this);
                            }
                        }, parent, viewType);
                    }
                    case 40003: {
                        return createHolder(new RecyclerView.ViewHolderFactory() {
                            @Override
                            public RecyclerView.RecyclerViewHolder create(ViewGroup parent, int viewType) {
                                return new LargeImageSimpleHolder(parent, R.layout.tab_feed_ad_tt_large_download, TabFeed.this);
                            }
                        }, parent, viewType);
                    }
                    case 40004: {
                        return createHolder(new RecyclerView.ViewHolderFactory() {
                            @Override
                            public RecyclerView.RecyclerViewHolder create(ViewGroup parent, int viewType) {
                                return new MultiImageRecyclerHolder(parent, R.layout.tab_feed_ad_tt_multi, TabFeed.this);
                            }
                        }, parent, viewType);
                    }
                    case 40005: {
                        return createHolder(new RecyclerView.ViewHolderFactory() {
                            @Override
                            public RecyclerView.RecyclerViewHolder create(ViewGroup parent, int viewType) {
                                return new MultiImageSimpleHolder(parent, R.layout.tab_feed_ad_tt_multi_download, TabFeed.this);
                            }
                        }, parent, viewType);
                    }
                    case 40006: {
                        return createHolder(new RecyclerView.ViewHolderFactory() {
                            @Override
                            public RecyclerView.RecyclerViewHolder create(ViewGroup parent, int viewType) {
                                return new VideoRecyclerHolder(parent, R.layout.tab_feed_ad_tt_large_video, TabFeed.this);
                            }
                        }, parent, viewType);
                    }
                    case 40007: {
                        return createHolder(new RecyclerView.ViewHolderFactory() {
                            @Override
                            public RecyclerView.RecyclerViewHolder create(ViewGroup parent, int viewType) {
                                return new VideoHolder(parent, R.layout.tab_feed_ad_tt_large_video_download, TabFeed.this);
                            }
                        }, parent, viewType);
                    }
                    // Types 50001 to 50004 add their holder to videoHolders with no null check, so
                    // that list must exist before any of these types is created.
                    case 50001:
                        return createHolder(new RecyclerView.ViewHolderFactory() {
                            @Override
                            public RecyclerView.RecyclerViewHolder create(ViewGroup parent, int viewType) {
                                LargeImageNativeHolder holder = new LargeImageNativeHolder(parent, R.layout.tab_feed_ad_gdt_large, TabFeed.this);
                                videoHolders.add(holder);
                                return holder;
                            }
                        }, parent, viewType);
                    case 50002:
                        return createHolder(new RecyclerView.ViewHolderFactory() {
                            @Override
                            public RecyclerView.RecyclerViewHolder create(ViewGroup parent, int viewType) {
                                LargeImageNativeHolderAlt holder = new LargeImageNativeHolderAlt(parent, R.layout.tab_feed_ad_gdt_down_large, TabFeed.this);
                                videoHolders.add(holder);
                                return holder;
                            }
                        }, parent, viewType);
                    case 50003:
                        return createHolder(new RecyclerView.ViewHolderFactory() {
                            @Override
                            public RecyclerView.RecyclerViewHolder create(ViewGroup parent, int viewType) {
                                MultiImageNativeHolder holder = new MultiImageNativeHolder(parent, R.layout.tab_feed_ad_gdt_multi, TabFeed.this);
                                videoHolders.add(holder);
                                return holder;
                            }
                        }, parent, viewType);
                    case 50004:
                        return createHolder(new RecyclerView.ViewHolderFactory() {
                            @Override
                            public RecyclerView.RecyclerViewHolder create(ViewGroup parent, int viewType) {
                                MultiImageNativeHolderAlt holder = new MultiImageNativeHolderAlt(parent, R.layout.tab_feed_ad_gdt_down_multi, TabFeed.this);
                                videoHolders.add(holder);
                                return holder;
                            }
                        }, parent, viewType);
                    // Types 50005 and 50006 differ only in layout. Both holders are added to
                    // articleHolders, which must be non-null.
                    case 50005:
                        return createHolder(new RecyclerView.ViewHolderFactory() {
                            @Override
                            public RecyclerView.RecyclerViewHolder create(ViewGroup parent, int viewType) {
                                TemplateAdNativeHolder holder = new TemplateAdNativeHolder(parent, R.layout.tab_feed_ad_gdt_template, TabFeed.this);
                                articleHolders.add(holder);
                                return holder;
                            }
                        }, parent, viewType);
                    case 50006:
                        return createHolder(new RecyclerView.ViewHolderFactory() {
                            @Override
                            public RecyclerView.RecyclerViewHolder create(ViewGroup parent, int viewType) {
                                TemplateAdNativeHolder holder = new TemplateAdNativeHolder(parent, R.layout.tab_feed_ad_gdt_template_large, TabFeed.this);
                                articleHolders.add(holder);
                                return holder;
                            }
                        }, parent, viewType);
                    default:
                        return super.createHolder(parent, viewType);
                }
            }

            // A null item maps to type 0, which super.createHolder handles. For example, an item
            // whose getTypeId is 40003 gets a LargeImageSimpleHolder.
            @Override
            public int getItemViewType(int position) {
                RewardAdBase item = (RewardAdBase) getItems().get(position);
                return item == null ? 0 : item.getTypeId();
            }

            // Calls the adapter's attach handling first. It then tells a VideoFeedAd item that its
            // row is attached, and always records exposure for the holder afterwards.
            public void onHolderAttached(RecyclerView.RecyclerViewHolder holder) {
                super.onViewAttachedToWindow(holder);
                try {
                    int pos = holder.getAdapterPosition();
                    // A position of -1 means the holder has no adapter position, so there is no
                    // item to look up.
                    if (pos > -1) {
                        RewardAdBase object = newsItems.get(pos);
                        if (object instanceof VideoFeedAd) {
                            ((VideoFeedAd) object).onAttached();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                recordExposure(holder);
            }

            // Pauses the videos of a VideoFeedAd item when its row leaves the window. No exposure
            // is recorded on detach.
            public void onHolderDetached(RecyclerView.RecyclerViewHolder holder) {
                super.onViewDetachedFromWindow(holder);
                try {
                    int pos = holder.getAdapterPosition();
                    if (pos > -1) {
                        RewardAdBase object = newsItems.get(pos);
                        if (object instanceof VideoFeedAd) {
                            ((VideoFeedAd) object).pauseVideos();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        // On a first install only the anonymous red-bag guide can appear, and only for anonymous
        // users. System messages load only when it is not a first install.
        if (App.isFirstInstall()) {
            if (App.isAnonymous() && !guideShown) {
                guideShown = true;
                OverlayHelper.showRedBagAnonymous(this);
            }
        } else {
            if (!messagesLoaded) {
                messagesLoaded = true;
                loadMessages();
            }
        }
        // The host activity's launch intent goes to PushRouter each time initView runs.
        PushRouter.handleNotificationIntent(getHostActivity().getIntent());
        // Assumes the host is a MainActivity. Any other activity type makes the cast throw.
        if (((MainActivity) getHostActivity()) != null) {
            ((MainActivity) getHostActivity()).handlePendingIntent();
        }
        checkReadTimes();
    }

    /**
     * Pauses the ad holders before anything else. Without a loader, without ad config, or with
     * mock config, it only asks AdConfigManager for new config and shows no spinner. Otherwise it
     * scrolls to the top, shows the refresh spinner and loads with refresh set to true.
     */
    @Override
    public void onRewardCompleted() {
        pauseAdHolders();
        if (feedModel == null || adInfo == null || adInfo.isMock) {
            AdConfigManager.requestAdInfo();
        } else {
            scrollToTop();
            recyclerView.setRefreshing(true);
            loadFeed(true, false);
        }
    }

    /**
     * Fetches system messages within this tab's lifecycle. For a non-empty result, MessageHelper
     * picks one message and shows it as an open-screen message. API errors are ignored and nothing
     * is shown.
     */
    private void loadMessages() {
        MessageApi.getInstance().loadSysMessages()
                .subscribe(new ResponseSubscriber<List<VmMessages.Message>>(lifecycle) {
                    @Override
                    public void onSuccess(List<VmMessages.Message> data) {
                        handleMessages(data);
                    }

                    @Override
                    public void onApiError(ApiError ex) {
                    }

                    public void handleMessages(List<VmMessages.Message> messages) {
                        if (!ListUtil.isEmpty(messages)) {
                            VmMessages.Message message = MessageHelper.pickMessage(messages);
                            MessageHelper.showOpenScreenMessage(TabFeed.this, message);
                        }
                    }
                });
    }

    /**
     * Acts only while the list is empty. With ad config present it builds the loader and starts a
     * load, then shows the load container with a retry hook for the failure case.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (ListUtil.isEmpty(newsItems)) {
            if (adInfo != null) {
                // initFeedModel(true) calls loadFeed(false, true), so this first load is not a
                // refresh and logs no pull-down event.
                initFeedModel(true);
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ListUtil.isEmpty(newsItems)) recyclerView.setRefreshing(true); // a full cache may have answered already
                    }
                });
            }
            loadContainer = (RelativeLayout) findView(R.id.tab_feed_load_container);
            loadContent = findView(R.id.tab_feed_load_content);
            retryText = (TextView) findView(R.id.tab_feed_load_again);
            loadContainer.setVisibility(View.VISIBLE);
            // The retry tap starts a non-refresh load. It does nothing while feedModel is still
            // null.
            retryText.setOnClickListener(new View.OnClickListener() {//点击重试
                @Override
                public void onClick(View view) {
                    // CrashTrail brackets the click so the load call is recorded as part of it.
                    CrashTrail.getInstance().onClickEventEnter(view, TabFeed.class);
                    loadFeed(false, true);
                    CrashTrail.getInstance().onClickEventEnd(view, TabFeed.class);
                }
            });
        }
    }

    /**
     * Builds a new loader from the current adInfo, dropping any previous one, and loads at once.
     * Its flag is passed as loadFeed's second argument, not as the refresh argument.
     */
    private void initFeedModel(boolean refresh) {
        if (adInfo != null) {
            feedModel = new FeedAdLoader(adInfo, this);
            loadFeed(false, refresh);
        }
    }

    /**
     * Runs feedModel.load in the background. A successful result replaces newsItems entirely.
     * refresh is passed to the loader and also controls the pull-down log and the removal of the
     * top 2001 row.
     */
    public void loadFeed(final boolean refresh, final boolean refreshTab) {
        if (feedModel == null || !isAdded() || getLifecycle().getCurrentState() == android.arch.lifecycle.Lifecycle.State.DESTROYED) return; // none while destroyed: TabBase.onDestroy reaches here through releaseAdHolders, after App.finish reset the feed cache
        AsyncTaskUtil.execute(new BackgroundTask() {
            @Override
            protected void doInBackground() {
                // The second argument tells the loader whether the list already holds items.
                feedModel.load(refresh, ListUtil.isNotEmpty(newsItems), new ListCallback<RewardAdBase>() {
                    @Override
                    public void onSuccess(final List<RewardAdBase> result) {
                        if (getHostActivity() != null) getHostActivity().runOnUiThread(new Runnable() { // none once the feed is closed (a logout clears the screens)
                            @Override
                            public void run() {
                                recyclerView.setRefreshing(false);
                                if (loadContainer != null) {
                                    loadContainer.setVisibility(View.GONE);
                                }
                                // The old items are cleared before the result is added, so nothing
                                // from the previous list is kept.
                                int size = newsItems.size();
                                newsItems.clear();
                                if (size > 0) {
                                    recyclerView.getAdapter().notifyItemRangeChanged(0, size);
                                }
                                newsItems.addAll(result);
                                recyclerView.getAdapter().notifyDataSetChanged();
                                if (refresh) {
                                    EventLogger.logNewsObtain("推荐", "下拉");
                                    // The 2001 row stays on screen for 1600 ms. The first item is
                                    // read again when the timer fires, because the list may have
                                    // changed in the meantime.
                                    recyclerView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            RewardAdBase item = ListUtil.isEmpty(newsItems) ? null : newsItems.get(0);
                                            if (item != null && item.getTypeId() == 2001) {
                                                newsItems.remove(0);
                                                recyclerView.getAdapter().notifyItemRemoved(0);
                                            }
                                        }
                                    }, 1600);
                                }
                                // Runs after every successful load. refresh decides whether a
                                // reminder row goes in at index 3 or at index 2.
                                checkNewUserRemind(refresh);
                            }
                        });
                    }

                    @Override
                    public void onFailure() {
                        if (getHostActivity() != null) getHostActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                recyclerView.setRefreshing(false);
                                // A failure with an empty list swaps the loading content for retry
                                // text. If items are already shown, only a toast appears and the
                                // items stay.
                                if ((newsItems.size() == 0) && (loadContent != null)) {
                                    retryText.setVisibility(View.VISIBLE);
                                    String retry = "您的网络不给力请检查\n点击屏幕刷新试试～";
                                    // The first line of the message is 10 characters and the line
                                    // break is index 10, so the span from 11 to length() styles
                                    // only the second line.
                                    retryText.setText(SpanBuilder.create(retry)
                                            .setForegroundColor(Color.parseColor("#8E8E8E"), 11, retry.length())
                                            .setAbsoluteSize(14, 11, retry.length()).build());
                                    loadContent.setVisibility(View.GONE);
                                } else {
                                    ToastUtils.showShort("刷新失败");
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Runs only while the cached read count is at most 40. The fetched count is stored in App,
     * passed to ReadGoldCalculator and saved, with a -1 from the server stored as 0. The red bag
     * is then considered unless the user is restricted or it was already shown for read times.
     */
    private void checkReadTimes() {
        if (App.getVmReadTimes().result <= 40) {
            UserRemote.getInstance().getReadTimes()
                    .subscribe(new ResponseSubscriber<VmReadTimes>(lifecycle) {
                        @Override
                        public void onSuccess(VmReadTimes data) {
                            handleReadTimes(data);
                        }

                        public void handleReadTimes(VmReadTimes readTimes) {
                            if (readTimes.result == -1) {
                                readTimes.result = 0;
                            }
                            App.vmReadTimes = readTimes;
                            ReadGoldCalculator.getInstance().setReadSpeed(readTimes.result);
                            readTimes.save();
                            if (!App.isRestrict() && !App.isShowRedbagByReadTimes()) {
                                // Example: a count of 41 marks the red bag as shown and offers it.
                                // A count of 25 also shows the deblocking overlay, whose callback
                                // asks feeds for the recommend tip. A count under 20 does nothing.
                                if (readTimes.result > 40) {
                                    readTimes.markRedbagShown();
                                    showRedBagIfAllowed();
                                } else if (readTimes.result >= 20) {
                                    readTimes.markRedbagShown();
                                    showRedBagIfAllowed();
                                    DeblockingOverlay.show(TabFeed.this, new ActionCallback() {
                                        @Override
                                        public void call() {
                                            if (feeds != null) {
                                                feeds.showRecommendTip();
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Re-reads the ad config and rebuilds the loader, then loads with both flags false. A null
     * config leaves feedModel unchanged, but adInfo becomes null.
     */
    @Override
    public void releaseAdHolders() {
        adInfo = AdConfigManager.getAdInfo();
        initFeedModel(false);
    }

    /**
     * Takes the reminder row out of the list for signed-in users. The index is read before removal
     * so the adapter can be told which row went away.
     */
    public void releaseArticleHolders() {
        if (newUserRemindItem != null && recyclerView != null && !App.isAnonymous()) {
            int pos = newsItems.indexOf(newUserRemindItem);
            newsItems.remove(newUserRemindItem);
            // the item is only in the list when the feed was long enough to insert it
            if (pos >= 0) {
                recyclerView.getAdapter().notifyItemRemoved(pos);
            }
            newUserRemindItem = null;
        }
    }

    @Override
    public void refresh() {

    }

    @Override
    public void onLazyLoad() {
    }

    /**
     * Undoes the EventBus and AdConfigManager registrations made in initView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AdConfigManager.removeListener(this);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Sticky and called on the main thread for any String event. Only REFRESH_NEWS acts, and only
     * once the list view exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventArrive(String flag) {
        if (flag.equals("REFRESH_NEWS") && recyclerView != null) {
            onRewardCompleted();
        }
    }

    /**
     * Checked only on a refresh, and only until the withdraw-overlay preference is set. The
     * preference is written before the overlay shows, so the overlay appears at most once while
     * that preference is stored.
     */
    public void checkNewUserTask(boolean refresh) {
        if (refresh && !Pref.getBoolean(PrefKeys.withdrawOverlayKey(), false)) {
            TaskService.getInstance().getNewUserCashList().subscribe(new ResponseSubscriber<VmNewUserTaskCashList>(lifecycle) {
                @Override
                public void onSuccess(VmNewUserTaskCashList data) {
                    handleCashList(data);
                }

                public void handleCashList(final VmNewUserTaskCashList list) {
                    if (list.isShowTask() && list.getTaskState(1) == 273) {
                        Pref.edit().putBoolean(PrefKeys.withdrawOverlayKey(), true).apply();
                        // The overlay cannot be cancelled, so it closes only through the two
                        // buttons wired up below.
                        Overlay.create(R.layout.overlay__withdraw)
                                .setCancelable(false).setOnCreated(new Overlay.OnOverlayCreated() {
                            @Override
                            public void onCreated(final Overlay overlay, View view) {
                                View.OnClickListener actionListener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View clicked) {
                                        CrashTrail.getInstance().onClickEventEnter(clicked, TabFeed.class);
                                        switch (clicked.getId()) {
                                            case R.id.btn: {
                                                // Opens the new-user task page with tabDays=1 and
                                                // the common parameters, then closes the overlay.
                                                open(BrowserTXW.ofUrl(UrlBuilder.of(ServerUrls.getNewUserTaskUrl()).appendParam("tabDays", "1").appendCommonParams().getUrl()));
                                                OverlayHelper.dismiss(overlay);
                                            }
                                            break;
                                            case R.id.close:
                                                OverlayHelper.dismiss(overlay);
                                                break;
                                        }
                                        CrashTrail.getInstance().onClickEventEnd(clicked, TabFeed.class);
                                    }
                                };
                                view.findViewById(R.id.btn).setOnClickListener(actionListener);
                                view.findViewById(R.id.close).setOnClickListener(actionListener);
                            }
                        }).show(getHostActivity());
                    }
                }
            });
        }
    }

    /**
     * Skipped entirely on a day whose day-of-year matches the stored read-gold value. append picks
     * the insertion index, and API errors are ignored.
     */
    private void checkNewUserRemind(final boolean append) {
        if (Pref.getInt(PrefKeys.newUserReadGoldKey(), -1) != DateTimeUtils.create().getDayOfYear()) {
            TaskService.getInstance().getNewUserRemind().subscribe(new ResponseSubscriber<VmNewUserRemindTask>(lifecycle) {
                @Override
                public void onSuccess(VmNewUserRemindTask data) {
                    handleRemindTask(data);
                }

                @Override
                public void onApiError(ApiError ex) {

                }

                public void handleRemindTask(final VmNewUserRemindTask task) {
                    if (recyclerView == null) return;
                    // No reminder when there is no task, when has03Cash or registerOutOfDate is
                    // set, or when the task has no read task.
                    if (task == null || task.has03Cash || task.registerOutOfDate || !task.hasReadTask) return;
                    // Continues only if gold can be claimed now or the read-task preference was
                    // not stored today.
                    if (!(task.canGetGold || Pref.getInt(PrefKeys.newUserReadTaskKey(), -1) != DateTimeUtils.create().getDayOfYear())) return;
                    if (ListUtil.isNotEmpty(newsItems)) {
                        int size = newsItems.size();
                        // Looks at the first six items at most, and returns if a new-user task row
                        // (type 3000) is already there.
                        for (int i = 0; i < 6 && i < size; i++) {
                            RewardAdBase item = newsItems.get(i);
                            if (item != null && item.getTypeId() == 3000) return;
                        }
                        // The row is created and kept even when it is not inserted. Example: with
                        // 8 items and append set it goes in at index 3. With 4 items it is stored
                        // but never shown.
                        newUserRemindItem = new NewUserRemindAd(task);
                        if (newsItems.size() > 5) {
                            int index = append ? 3 : 2;
                            newsItems.add(index, newUserRemindItem);
                            recyclerView.getAdapter().notifyItemInserted(index);
                        }
                    }
                }
            });
        }
    }

    /**
     * Gives the root view a transparent background only when the layout set none, so a background
     * from the layout is kept.
     */
    @Override
    protected void onRootViewCreated(View view) {
        if (view != null && view.getBackground() == null) {
            view.setBackgroundColor(Color.TRANSPARENT);
        }
    }

}
