package com.meltezo.xinwenzhuan.controller;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.lib_http.ApiError;
import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.helper.OverlayHelper;
import com.meltezo.xinwenzhuan.helper.ShareHelper;
import com.meltezo.xinwenzhuan.helper.SpanBuilder;
import com.meltezo.xinwenzhuan.helper.AppUtils;
import com.meltezo.xinwenzhuan.helper.ShareListenerFactory;
import com.meltezo.xinwenzhuan.helper.ConfigHolder;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.ImageLoader;
import com.meltezo.xinwenzhuan.helper.NewsFeedCache2;
import com.meltezo.xinwenzhuan.model.UserInfo;
import com.meltezo.xinwenzhuan.model.ShareInfo;
import com.meltezo.xinwenzhuan.remote.api.NewsApi;
import com.meltezo.xinwenzhuan.remote.api.ShareService;
import com.meltezo.xinwenzhuan.remote.api.TaskService;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmNews;
import com.meltezo.xinwenzhuan.remote.model.VmReadNews;
import com.meltezo.xinwenzhuan.remote.model.VmShareList;
import com.meltezo.xinwenzhuan.remote.model.VmUrl;
import com.meltezo.xinwenzhuan.platform.SharePlatform;
import com.meltezo.xinwenzhuan.view.ItemSpaceDecoration;
import com.meltezo.xinwenzhuan.view.PercentImageView;
import com.galriria.base.ActionCallback;
import com.galriria.base.Callback;
import com.galriria.base.ListUtil;
import com.galriria.base.RandomUtils;
import com.galriria.base.StringUtil;
import com.galriria.base.helper.Pref;
import com.galriria.base.helper.GsonUtils;
import com.galriria.base.helper.ToastUtils;
import com.galriria.base.helper.ViewUtils;
import com.galriria.base.view.RecyclerView;
import com.xubai.taojinhao.R;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class TabNewsHot extends TabBase {
    // 下拉刷新时间
    private long oldestExposureTime;
    /**
     * With the field above, holds the exposure and publish times of the last item of the latest
     * first-load or refresh page; loadNews sends them when it runs in mode 1.
     */
    private long oldestPubTime;
    // 上拉加载更多时间
    private long newestExposureTime;
    /**
     * With the field above, holds the times of the first item of the latest first-load or
     * load-more page; loadNews sends them when it runs in mode 0.
     */
    private long newestPubTime;
    // 刷新模式
    private int loadMode;
    /**
     * loadMode, lastExposureTime and lastPubTime are overwritten at the start of every loadNews
     * call and only carry that call's request arguments, so an in-flight response never reads
     * them.
     */
    private long lastExposureTime;
    private long lastPubTime;

    /**
     * These three views are looked up only on the first onStart that finds the list empty, so they
     * stay null until then and the callbacks null-check them.
     */
    private RelativeLayout loadContainer;
    private View loadContentView;
    private TextView loadAgainView;

    /**
     * The same list object is handed to the adapter, so every change made here has to be followed
     * by a notify call before the list is drawn again.
     */
    private List<UserInfo> items = new ArrayList<>();

    private boolean shareTipShown;
    /**
     * Stays true until the first non-empty page arrives, so only that page's leading items are
     * saved to preferences.
     */
    private boolean firstPage = true;
    /**
     * This is the row that may carry the high-reward share guide, chosen once per instance by
     * RandomUtils.nextInt(0, 2).
     */
    private int shareGuidePosition = RandomUtils.nextInt(0, 2);

    public static TabNewsHot newInstance(HomeFeeds feeds, String channel, String pageId) {
        // Fields are set straight after construction rather than passed in, so they must be filled
        // before the tab's lifecycle starts using channelId and pageId.
        TabNewsHot tf = new TabNewsHot().initArguments();
        tf.feeds = feeds;
        tf.channelId = channel;
        tf.pageId = pageId;
        return tf;
    }

    @Override
    public void initView() {
        super.initView();

        // Tags the exposures that addArticleExposure records for attached rows as article
        // exposures.
        exposureType = "AppExposureArticle";

        getSwipeBackLayout().setEnableGesture(false);

        recyclerView.addItemDecoration(new ItemSpaceDecoration(true));
        // Pull-down goes through onRewardCompleted, which also scrolls to the top and shows the
        // spinner before reloading in refresh mode.
        recyclerView.setup().setOnRefresh(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onRewardCompleted();
            }
        }).setOnLoadMore(new ActionCallback() {
            @Override
            public void call() {
                // The list's own loading-more flag is cleared right away; while the request runs,
                // the progress is shown by getLoadingView in the subscriber's onStart instead.
                loadNews(false, true);
                recyclerView.setLoadingMore(false);
                EventLogger.logNewsObtain(pageId, "上拉");
            }
        }).setAdapter(new RecyclerView.RecyclerAdapter(items, new RecyclerView.ViewHolderFactory() {
            @Override
            public RecyclerView.RecyclerViewHolder create(ViewGroup parent, int viewType) {
                return new ImageHolder(parent, R.layout.tab_news_hot__item_img);
            }
        }) {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return createHolder(parent, viewType);
            }

            @Override
            public void onViewAttachedToWindow(@NonNull android.support.v7.widget.RecyclerView.ViewHolder holder) {
                onHolderAttached((RecyclerView.RecyclerViewHolder) holder);
            }

            // Maps the picType from getItemViewType to a holder: -1 gives a text-only row, 1 a
            // three-image row, 2 a large-image row. Any other value goes to the base adapter,
            // which was built with the factory that makes ImageHolder.
            @Override
            public RecyclerView.RecyclerViewHolder createHolder(ViewGroup parent, int viewType) {
                RecyclerView.RecyclerViewHolder viewHolder;
                switch (viewType) {
                    case -1:
                        viewHolder = createHolder(new RecyclerView.ViewHolderFactory() {
                            @Override
                            public RecyclerView.RecyclerViewHolder create(ViewGroup parent, int viewType) {
                                return new TextHolder(parent, R.layout.tab_news_hot__item);
                            }
                        }, parent, viewType);
                        break;
                    case 1:
                        viewHolder = createHolder(new RecyclerView.ViewHolderFactory() {
                            @Override
                            public RecyclerView.RecyclerViewHolder create(ViewGroup parent, int viewType) {
                                return new MultiImageHolder(parent, R.layout.tab_news_hot__item_img_multi);
                            }
                        }, parent, viewType);
                        break;
                    case 2:
                        viewHolder = createHolder(new RecyclerView.ViewHolderFactory() {
                            @Override
                            public RecyclerView.RecyclerViewHolder create(ViewGroup parent, int viewType) {
                                return new LargeImageHolder(parent, R.layout.tab_news_hot__item_img_large);
                            }
                        }, parent, viewType);
                        break;
                    default:
                        viewHolder = super.createHolder(parent, viewType);
                        break;
                }
                return viewHolder;
            }

            @Override
            public int getItemViewType(int position) {
                return ((UserInfo) getItems().get(position)).picType();
            }

            // Runs each time a row is attached and counts it as an exposure of that item.
            // getAdapterPosition gives -1 when the holder is no longer bound, so that case is
            // skipped. Any exception, such as an index beyond a list that was just cleared, is
            // printed instead of thrown.
            public void onHolderAttached(@NonNull RecyclerView.RecyclerViewHolder holder) {
                super.onViewAttachedToWindow(holder);
                try {
                    int position = holder.getAdapterPosition();
                    if (position > -1) {
                        UserInfo info = items.get(position);
                        addArticleExposure(info.getId());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.tab_news;
    }

    @Override
    protected int getRecyclerViewId() {
        return R.id.tab_news_list;
    }

    @Override
    public void onStart() {
        super.onStart();
        // An empty list means this tab has no data yet: the first load runs in mode 2 and the
        // full-screen load container is shown over the list. If items already exist, the rows are
        // only redrawn, so that state such as clicked titles shows again.
        if (ListUtil.isEmpty(items)) {
            loadNews(false, false);
            // Posted so that the spinner is set once the list has been laid out, not during
            // onStart.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.setRefreshing(true);
                }
            });
            loadContainer = findView(R.id.tab_feed_load_container);
            loadContentView = findView(R.id.tab_feed_load_content);
            loadAgainView = findView(R.id.tab_feed_load_again);
            loadContainer.setVisibility(View.VISIBLE);
            // A tap on the retry text repeats the first-load request with zero timestamps.
            loadAgainView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CrashTrail.getInstance().onClickEventEnter(v, TabNewsHot.class);
                    loadNews(false, false);
                    CrashTrail.getInstance().onClickEventEnd(v, TabNewsHot.class);
                }
            });
        } else {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Picks the request mode from the two flags, with refresh checked first: refresh gives mode 1
     * with the oldest cursor, loadMore gives mode 0 with the newest cursor, and neither gives mode
     * 2 with both times at zero. The request is observed on the main thread because the callbacks
     * touch views and items.
     */
    private void loadNews(final boolean refresh, final boolean loadMore) {
        if (refresh) {
            loadMode = 1;
            lastExposureTime = oldestExposureTime;
            lastPubTime = oldestPubTime;
        } else if (loadMore) {
            loadMode = 0;
            lastExposureTime = newestExposureTime;
            lastPubTime = newestPubTime;
        } else {
            loadMode = 2;
            lastExposureTime = 0;
            lastPubTime = 0;
        }
        NewsApi.getInstance()
                .loadNews(channelId, loadMode, lastPubTime, lastExposureTime, 0, false)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseSubscriber<List<VmNews.NewsKH>>(lifecycle) {
                    @Override
                    public void onSuccess(List<VmNews.NewsKH> data) {
                        // Any success, even an empty page, removes the full-screen load container
                        // and stops whichever progress indicator this mode started.
                        if (loadContainer != null) {
                            loadContainer.setVisibility(View.GONE);
                        }
                        if (loadMore) {
                            getLoadingView().hide();
                        } else {
                            recyclerView.setRefreshing(false);
                        }
                        if (ListUtil.isNotEmpty(data)) {
                            // A refresh replaces the list rather than adding to it: the old rows
                            // are cleared and reported as changed before the new page is added
                            // below. A load-more or first load appends.
                            if (refresh) {
                                int oldSize = items.size();
                                items.clear();
                                if (oldSize > 0) {
                                    recyclerView.getAdapter().notifyItemRangeChanged(0, oldSize);
                                }
                            }
                            // Cursors follow the page order: a refresh keeps the last item's
                            // times, a load-more keeps the first item's, and a first load keeps
                            // both. For example, a first page whose items carry times t0, t1, t2
                            // sets the newest cursor to t0 and the oldest to t2.
                            if (refresh) {
                                oldestExposureTime = data.get(data.size() - 1).exposureTime;
                                oldestPubTime = data.get(data.size() - 1).pubTime;
                            } else if (loadMore) {
                                newestExposureTime = data.get(0).exposureTime;
                                newestPubTime = data.get(0).pubTime;
                            } else {
                                newestExposureTime = data.get(0).exposureTime;
                                newestPubTime = data.get(0).pubTime;
                                oldestExposureTime = data.get(data.size() - 1).exposureTime;
                                oldestPubTime = data.get(data.size() - 1).pubTime;
                            }
                            items.addAll(data);
                            recyclerView.getAdapter().notifyDataSetChanged();
                            if (firstPage) {
                                // Stores up to the first three items of the first non-empty page
                                // as JSON under "hot_articles"; a page of two items stores two.
                                List<VmNews.NewsKH> news = new ArrayList<>();
                                for (int i = 0; i < 3 && i < data.size(); i++) {
                                    news.add(data.get(i));
                                }
                                String json = GsonUtils.getGson().toJson(news);
                                Pref.edit().putString("hot_articles", json).apply();
                                firstPage =false;
                            }
                        } else {
                            // An empty or null page leaves items and all four cursors unchanged,
                            // so the next request sends the same times again.
                            ToastUtils.showShort("没有最新内容");
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        if (loadMore) {
                            getLoadingView().show();
                        }
                    }

                    @Override
                    public void onApiError(ApiError e) {
                        recyclerView.setRefreshing(false);
                        if (loadMore) {
                            getLoadingView().hide();
                            ToastUtils.showShort("加载失败");
                        } else if (refresh) {
                            recyclerView.setRefreshing(false);
                            ToastUtils.showShort("刷新失败");
                        } else if (loadContentView != null) {
                            loadAgainView.setVisibility(View.VISIBLE);
                            // The span starts at index 11, right after the ten characters of the
                            // first line and its newline, so only the second line gets the grey
                            // colour and the 14 size.
                            loadAgainView.setText(SpanBuilder.create("您的网络不给力请检查\n点击屏幕刷新试试～")
                                    .setForegroundColor(Color.parseColor("#8E8E8E"), 11, "您的网络不给力请检查\n点击屏幕刷新试试～".length())
                                    .setAbsoluteSize(14, 11, "您的网络不给力请检查\n点击屏幕刷新试试～".length()).build());
                            loadContentView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Left empty: a pull-down reload runs through onRewardCompleted instead.
     */
    @Override
    public void refresh() {

    }

    @Override
    public void onRewardCompleted() {
        scrollToTop();
        recyclerView.setRefreshing(true);
        loadNews(true, false);
        EventLogger.logNewsObtain(pageId, "下拉");
    }

    /**
     * The read callback passes the read result to feeds only when App.isRestrict() is true and
     * both the result and feeds are non-null. It always redraws the list when the view is still
     * there, so clicked titles get their visited colour.
     */
    private void openNewsDetail(UserInfo info) {
        Callback<VmReadNews> callback = new Callback<VmReadNews>() {
            @Override
            public void onResult(VmReadNews vm) {
                if (App.isRestrict() && vm != null && feeds != null) {
                    feeds.updateReadNews(vm);
                }
                if (recyclerView != null) {
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            }
        };
        open(NewsDetailHot.create(info, pageId, channelId).setReadCallback(callback));
        info.onNewsClick("新闻赚钱页", pageId);
        // Opening an item also ends the share guide, in the same way a share does.
        releaseArticleHolders();
    }
    /**
     * 分享文章
     */
    private void shareItem(UserInfo info) {
        // A channel setting of 1, or else the shareLimitCode flag, sends the share to WeChat; when
        // neither holds, it goes to Moments.
        if (ConfigHolder.getConf().hotArticleShareChannel == 1) {
            shareToWeChat(info);
        } else if (ConfigHolder.getConf().shareLimitCode){
            shareToWeChat(info);
        } else {
            shareToMoments(info);
        }
        releaseArticleHolders();
    }

    /**
     * Acts only on its first call: it sets shareTipShown and redraws the row at
     * shareGuidePosition, so bindShareGuide then hides that tip. Nothing in this class sets the
     * flag back to false.
     */
    private void releaseArticleHolders() {
        if (!shareTipShown) {
            shareTipShown = true;
            if (recyclerView != null) {
                recyclerView.getAdapter().notifyItemChanged(shareGuidePosition);
            }
        }
    }

    /**
     * The tip image shows on a single row and only while all three conditions hold: the config
     * enables high-reward sharing, the row equals shareGuidePosition, and no open or share has
     * happened yet. Every other row hides its tip, which also clears a tip left in a recycled
     * holder.
     */
    private void bindShareGuide(final ImageView tipView, int position) {
        if (ConfigHolder.getConf().hasHighRewardShare && shareGuidePosition == position && !shareTipShown) {
            ViewUtils.show(tipView);
            ImageLoader.loadFragmentImage(this, ConfigHolder.getConf().highRewardShareUrl, tipView, false);
        } else {
            ViewUtils.hide(tipView);
        }
    }

    /**
     * Every row loads the same configured share icon; a null view is skipped.
     */
    private void loadShareIcon(ImageView iconView) {
        if (iconView != null) {
            ImageLoader.loadFragmentImage(this,
                    ConfigHolder.getConf().hotArticleShareIcon, iconView, false);
        }
    }

    /**
     * Requires info to also be a ShareInfo, or the cast throws ClassCastException. When
     * shouldUseArticleUrl holds, the item's share URL is used as given; otherwise it first goes
     * through shareWithUrl to have its domain replaced. The click is logged only when WeChat is
     * installed.
     */
    protected void shareToWeChat(UserInfo info) {
        ShareInfo share = (ShareInfo) info;
        if (AppUtils.isWeChatInstalled()) {
            if (shouldUseArticleUrl(info)) {
                // shareWithChannel takes the channel before the type, while shareWithUrl takes the
                // type before the channel, so the two calls pass the same strings in different
                // orders.
                shareWithChannel(info, "newsshare_wechat", "ne_newswechat", share.getShareUrl());
            } else {
                shareWithUrl(info, share.getShareUrl(), "ne_newswechat", "newsshare_wechat");
            }
            EventLogger.logArticleClickDetail("新闻赚钱页", "微信", info.getId(), NewsFeedCache2.getTypeCode(info),
                    NewsFeedCache2.getTypeKey(info), "feed", pageId);
        } else {
            ToastUtils.showShort("未安装微信");
        }
    }

    /**
     * Same flow as shareToWeChat, but with the Moments channel and type strings, and it logs the
     * Moments target.
     */
    private void shareToMoments(UserInfo info) {
        ShareInfo share = (ShareInfo) info;
        if (AppUtils.isWeChatInstalled()) {
            if (shouldUseArticleUrl(info)) {
                shareWithChannel(info, "newsshare_wechatmoment", "ne_newsmoment", share.getShareUrl());
            } else {
                shareWithUrl(info, share.getShareUrl(), "ne_newsmoment", "newsshare_wechatmoment");
            }
            EventLogger.logArticleClickDetail("新闻赚钱页", "朋友圈", info.getId(), NewsFeedCache2.getTypeCode(info),
                    NewsFeedCache2.getTypeKey(info), "feed", pageId);
        } else {
            ToastUtils.showShort("未安装微信");
        }
    }

    /**
     * 获取分享链接后分享
     */
    private void shareWithUrl(final UserInfo info, String shareUrl, final String shareType, final String
            channel) {
        // The loading view stays up from subscription until the response comes back. A failure
        // hides it after the base error handling, and no share follows.
        ShareService.getInstance().replaceDomain(shareUrl, shareType).subscribe(new
                ResponseSubscriber<VmUrl>(lifecycle) {
            @Override
            public void onStart() {
                super.onStart();
                getLoadingView().show();
            }

            @Override
            public void onSuccess(VmUrl vm) {
                getLoadingView().hide();
                String url = NewsDetail2.appendChannel(URLDecoder.decode(vm.shareurl), channel);
                // The returned link is URL-decoded and wrapped by NewsDetail2.appendChannel with the
                // channel. Then every "share2/" segment is removed, so "a/share2/b" becomes "a/b".
                if (url.contains("share2/")) {
                    url = url.replace("share2/", "");
                }
                shareWithChannel(info, channel, shareType, url);
            }

            @Override
            public void onApiError(ApiError e) {
                super.onApiError(e);
                getLoadingView().hide();
            }
        });
    }

    /**
     * 分享渠道和url
     */
    private void shareWithChannel(final UserInfo info, final String channel, final String type, final
    String url) {
        // A detail URL is built only for NewsKH items whose playMode is not 2; every other item
        // sends null to getShareConfig.
        String detailUrl = null;
        if (info instanceof VmNews.NewsKH) {
            if (((VmNews.NewsKH) info).playMode != 2) {
                detailUrl = NewsDetail2.buildShareParams(channel, info.getId());
            }
        }
        ShareService.getInstance().getShareConfig(channel, type, detailUrl)
                .subscribe(new ResponseSubscriber<VmShareList.Share>(lifecycle) {
                    @Override
                    public void onSuccess(VmShareList.Share vm) {
                        // The order of checks decides the link: NewsKH items with playMode not 2
                        // keep the server's downloadUrl; sourceType 3 with videoType 2 uses url as
                        // given; other sourceType 3 items and sourceType 1 items drop the query
                        // and add their own parameter; all remaining items use url as given.
                        if (info instanceof VmNews.NewsKH && ((VmNews.NewsKH) info).playMode !=
                                2) {
                            // 保留接口返回的下载链接
                        } else if (info.getSourceType() == 3) {
                            if (info.getVideoType() == 2) {
                                vm.downloadUrl = url;
                            } else {
                                // Expects url to contain "?". Everything from the first "?" onward
                                // is replaced, so "a/b?x=1&y=2" becomes
                                // "a/b?utm_source=kuhua_xwz_api". Without a "?", the parameter is
                                // appended to the whole url.
                                vm.downloadUrl = (url.contains("?") ? url.substring(0, url.indexOf("?")) : url)
                                        + "?utm_source=kuhua_xwz_api";
                            }
                        } else if (info.getSourceType() == 1) {
                            // Same query replacement as the branch above, with a different
                            // parameter: "a/b?x=1" becomes "a/b?refer=openapi_for_rcmkuhua".
                            vm.downloadUrl = (url.contains("?") ? url.substring(0, url.indexOf("?")) : url)
                                    + "?refer=openapi_for_rcmkuhua";
                        } else {
                            vm.downloadUrl = url;
                        }
                        // Requires info to be a ShareInfo, since the title comes from the cast.
                        vm.title = ((ShareInfo) info).getShareTitle();
                        // Each channel picks its share route. Qzone and unlisted channels use
                        // SharePlatform only when the share type is "appid", and fall back to a text
                        // share otherwise.
                        switch (channel) {
                            case "newsshare_wechat":
                                ShareHelper.shareByQqConfig(TabNewsHot.this, (ShareInfo) vm);
                                break;
                            case "newsshare_wechatmoment":
                                ShareHelper.shareByQqConfigFallback(TabNewsHot.this, (ShareInfo) vm);
                                break;
                            case "newsshare_qzone":
                                if (StringUtil.isEqual(vm.getType(), "appid")) {
                                    SharePlatform.getInstance().shareToQzone(getHostActivity(), vm, ShareListenerFactory.createShareListener());
                                } else {
                                    ShareHelper.shareTextWechat(TabNewsHot.this, ShareHelper.buildShareContent(vm));
                                }
                                break;
                            default:
                                if (StringUtil.isEqual(vm.getType(), "appid")) {
                                    SharePlatform.getInstance().shareToQq(getHostActivity(), vm, ShareListenerFactory.createShareListener());
                                } else {
                                    ShareHelper.shareTextDefault(TabNewsHot.this,
                                            ShareHelper.buildShareContent(vm));
                                }
                                break;
                        }
                        // Schedules the reward request after any route is started, without waiting
                        // for the share result.
                        requestShareReward(info.getId(), info.getTitle());
                    }
                });
    }

    /**
     * True for articles, for every item when the config switch is on, and for NewsKH items with
     * playMode 2. In those cases the share URL skips domain replacement. The playMode 2 case
     * matches the one in which shareWithChannel sends no detail URL.
     */
    public static boolean shouldUseArticleUrl(UserInfo info) {
        return NewsFeedCache2.isArticle(info) || ConfigHolder.getConf().switchShareArticleUrl
                || (info instanceof VmNews.NewsKH && ((VmNews.NewsKH) info).playMode == 2);
    }

    /**
     * Waits 5000 ms after the share starts, then asks the server for the high-reward bonus. The
     * overlay shows only for a positive gold amount, and nothing is scheduled if the list view is
     * null.
     */
    private void requestShareReward(final String newsId, final String title) {
        if (recyclerView != null) {
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    TaskService.getInstance().highRewardShare(newsId, title)
                            .subscribe(new ResponseSubscriber<Integer>(TabNewsHot.this.lifecycle) {
                                @Override
                                public void onSuccess(Integer gold) {
                                    if (gold > 0) {
                                        OverlayHelper.showRewardWithText(TabNewsHot.this.getHostActivity(), gold, "高额分享成功");
                                    }
                                }
                            });
                }
            }, 5000);
        }
    }

    /**
     * Left empty: data is loaded from onStart when the list is empty, not lazily.
     */
    @Override
    public void onLazyLoad() {

    }

    /**
     * Default row, used for any picType other than -1, 1 or 2. The tip and the share icon both
     * register this holder as their click listener, and onChildClick sends both to shareItem.
     */
    public class ImageHolder extends RecyclerView.RecyclerViewHolder {
        public ImageView imageView;
        public TextView titleView;
        public ImageView videoView;
        public TextView goldView;
        public ImageView shareView;
        public ImageView tipView;

        public ImageHolder(ViewGroup parent, int layout) {
            super(parent, layout);
        }

        @Override
        public void findViews() {
            imageView = findView(R.id.tab_news_hot_item_img_image);
            titleView = findView(R.id.tab_news_hot_item_img_title);
            videoView = findView(R.id.tab_news_hot_item_img_video);
            goldView = findView(R.id.tab_news_hot_item_img_gold);
            shareView = findView(R.id.tab_news_hot_item_img_share);
            tipView = findView(R.id.tab_news_hot_item_img_tip);
            tipView.setOnClickListener(this);
            shareView.setOnClickListener(this);
        }

        @Override
        public void bind(int position) {
            // Binding also records an exposure through onExpose each time the row is bound, apart
            // from the adapter-attach exposure in initView.
            UserInfo info = (UserInfo) getItem(position);
            titleView.setText(info.getTitle());
            if (info.isClicked()) {
                titleView.setTextColor(color(R.color.text_sx));
            } else {
                titleView.setTextColor(color(R.color.text));
            }
            // Only the first thumbnail is used; without thumbnails the image view keeps whatever
            // it showed before.
            if (ListUtil.isNotEmpty(info.getThumbUrls())) {
                ImageLoader.loadFragmentImage(TabNewsHot.this, info.getThumbUrls().get(0), imageView, false);
            }
            goldView.setText("好友阅读：" + ConfigHolder.getConf().shareArticleGold + "金币/位");
            bindShareGuide(tipView, position);
            loadShareIcon(shareView);
            info.onExpose("新闻赚钱页");
        }

        @Override
        public void onItemClick(int position, int id) {
            // The title is recoloured at once, so the row looks visited without waiting for the
            // read callback to redraw the list.
            super.onItemClick(position, id);
            UserInfo info = (UserInfo) getItem(position);
            openNewsDetail(info);
            titleView.setTextColor(color(R.color.text_sx));
        }

        @Override
        public void onChildClick(int position, int id, View view) {
            switch (view.getId()) {
                case R.id.tab_news_hot_item_img_tip:
                case R.id.tab_news_hot_item_img_share:
                    shareItem((UserInfo) getItem(position));
                    break;
            }
        }
    }

    /**
     * Row for picType -1: title, gold text, share icon and guide, with no image.
     */
    public class TextHolder extends RecyclerView.RecyclerViewHolder {
        public TextView titleView;
        public TextView goldView;
        public ImageView shareView;
        public ImageView tipView;

        public TextHolder(ViewGroup parent, int layout) {
            super(parent, layout);
        }

        @Override
        public void findViews() {
            titleView = findView(R.id.tab_news_hot_item_title);
            goldView = findView(R.id.tab_news_hot_item_gold);
            shareView = findView(R.id.tab_news_hot_item_share);
            tipView = findView(R.id.tab_news_hot_item_tip);
            tipView.setOnClickListener(this);
            shareView.setOnClickListener(this);
        }

        @Override
        public void bind(int position) {
            UserInfo info = (UserInfo) getItem(position);
            if (info.isClicked()) {
                titleView.setTextColor(color(R.color.text_sx));
            } else {
                titleView.setTextColor(color(R.color.text));
            }
            titleView.setText(info.getTitle());

            goldView.setText("好友阅读：" + ConfigHolder.getConf().shareArticleGold + "金币/位");
            bindShareGuide(tipView, position);
            loadShareIcon(shareView);
            info.onExpose("新闻赚钱页");
        }

        @Override
        public void onItemClick(int position, int id) {
            super.onItemClick(position, id);
            UserInfo info = (UserInfo) getItem(position);
            openNewsDetail(info);
            titleView.setTextColor(color(R.color.text_sx));
        }

        @Override
        public void onChildClick(int position, int id, View view) {
            switch (view.getId()) {
                case R.id.tab_news_hot_item_share:
                case R.id.tab_news_hot_item_tip:
                    shareItem((UserInfo) getItem(position));
                    break;
            }
        }
    }

    /**
     * Row for picType 1, showing three thumbnails.
     */
    public class MultiImageHolder extends RecyclerView.RecyclerViewHolder {
        public PercentImageView image1View;
        public PercentImageView image2View;
        public PercentImageView image3View;
        public TextView titleView;
        public TextView goldView;
        public ImageView shareView;
        public ImageView tipView;

        public MultiImageHolder(ViewGroup parent, int layout) {
            super(parent, layout);
        }

        @Override
        public void findViews() {
            image1View = findView(R.id.tab_news_hot__item_img_multi_image1);
            image2View = findView(R.id.tab_news_hot__item_img_multi_image2);
            image3View = findView(R.id.tab_news_hot__item_img_multi_image3);
            titleView = findView(R.id.tab_news_hot__item_img_multi_title);
            goldView = findView(R.id.tab_news_hot_item_img_multi_gold);
            shareView = findView(R.id.tab_news_hot_item_img_multi_share);
            tipView = findView(R.id.tab_news_hot_item_img_multi_tip);
            tipView.setOnClickListener(this);
            shareView.setOnClickListener(this);
        }

        @Override
        public void bind(int position) {
            UserInfo info = (UserInfo) getItem(position);
            titleView.setText(info.getTitle());
            if (info.isClicked()) {
                titleView.setTextColor(color(R.color.text_sx));
            } else {
                titleView.setTextColor(color(R.color.text));
            }
            List<String> images = info.getThumbUrls();
            // The three images load only when at least three thumbnail URLs exist; with fewer,
            // none of the three views is touched.
            if (ListUtil.size(images) >= 3) {
                ImageLoader.loadFragmentImage(TabNewsHot.this, images.get(0), image1View, false);
                ImageLoader.loadFragmentImage(TabNewsHot.this, images.get(1), image2View, false);
                ImageLoader.loadFragmentImage(TabNewsHot.this, images.get(2), image3View, false);
            }
            goldView.setText("好友阅读：" + ConfigHolder.getConf().shareArticleGold + "金币/位");
            bindShareGuide(tipView, position);
            loadShareIcon(shareView);
            info.onExpose("新闻赚钱页");
        }

        @Override
        public void onItemClick(int position, int id) {
            super.onItemClick(position, id);
            UserInfo info = (UserInfo) getItem(position);
            openNewsDetail(info);
            titleView.setTextColor(color(R.color.text_sx));
        }

        @Override
        public void onChildClick(int position, int id, View view) {
            switch (view.getId()) {
                case R.id.tab_news_hot_item_img_multi_tip:
                case R.id.tab_news_hot_item_img_multi_share:
                    shareItem((UserInfo) getItem(position));
                    break;
            }
        }
    }

    /**
     * Row for picType 2: one large image, with a video badge for videoType 2.
     */
    public class LargeImageHolder extends RecyclerView.RecyclerViewHolder {
        public View videoView;
        public TextView titleView;
        public TextView goldView;
        public ImageView shareView;
        public ImageView tipView;
        private PercentImageView imageView;

        public LargeImageHolder(ViewGroup parent, int layout) {
            super(parent, layout);
        }

        @Override
        public void findViews() {
            imageView = findView(R.id.tab_news_hot__item_img_large_image);
            videoView = findView(R.id.tab_news_hot_item_img_video);
            titleView = findView(R.id.tab_news_hot__item_img_large_title);
            goldView = findView(R.id.tab_news_hot_item_img_large_gold);
            shareView = findView(R.id.tab_news_hot_item_img_large_share);
            tipView = findView(R.id.tab_news_hot_item_img_large_tip);
            tipView.setOnClickListener(this);
            shareView.setOnClickListener(this);
        }

        @Override
        public void bind(int position) {
            UserInfo info = (UserInfo) getItem(position);
            titleView.setText(info.getTitle());
            if (info.isClicked()) {
                titleView.setTextColor(color(R.color.text_sx));
            } else {
                titleView.setTextColor(color(R.color.text));
            }
            if (ListUtil.isNotEmpty(info.getThumbUrls())) {
                ImageLoader.loadFragmentImage(TabNewsHot.this, info.getThumbUrls().get(0), imageView, false);
            }
            // The badge is shown or hidden on every bind, so a recycled holder never keeps it from
            // an earlier item.
            if (info.getVideoType() == 2) {
                ViewUtils.show(videoView);
            } else {
                ViewUtils.hide(videoView);
            }

            goldView.setText("好友阅读：" + ConfigHolder.getConf().shareArticleGold + "金币/位");
            bindShareGuide(tipView, position);
            loadShareIcon(shareView);
            info.onExpose("新闻赚钱页");
        }

        @Override
        public void onItemClick(int position, int id) {
            super.onItemClick(position, id);
            UserInfo info = (UserInfo) getItem(position);
            openNewsDetail(info);
            titleView.setTextColor(color(R.color.text_sx));
        }

        @Override
        public void onChildClick(int position, int id, View view) {
            switch (view.getId()) {
                case R.id.tab_news_hot_item_img_large_tip:
                // Both the tip and the share icon start a share of the item at this row.
                case R.id.tab_news_hot_item_img_large_share:
                    shareItem((UserInfo) getItem(position));
                    break;
            }
        }
    }
}
