/*
 * Shows one channel's news feed in a pull-to-refresh list and picks each row's layout from the
 * item's type id. The first load, a pull-down refresh and a load-more all go through loadFeed. It
 * sends the page "体育" to a time-based sports stream and every other page to a cursor-based channel
 * request. Cursor fields live on the instance between requests, and each response stores the times
 * of its first or last item for the next call. Results arrive on the main thread, where they hide
 * the loading overlay, stop the spinners and update the shared newsItems list. A refresh clears
 * that list first, while the other loads append to it.
 */
package com.meltezo.xinwenzhuan.controller;

import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.meltezo.xinwenzhuan.helper.AppUtils;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.SpanBuilder;
import com.meltezo.xinwenzhuan.model.feedad.DefaultRewardAd;
import com.meltezo.xinwenzhuan.model.feedad.FeedPlaceholderAd;
import com.meltezo.xinwenzhuan.model.feedad.RewardAdBase;
import com.meltezo.xinwenzhuan.remote.api.NewsApi;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmNews;
import com.meltezo.xinwenzhuan.remote.model.VmNewsTT;
import com.meltezo.xinwenzhuan.view.ItemSpaceDecoration;
import com.meltezo.xinwenzhuan.viewholder.feed.BaiduVideoRecyclerHolder;
import com.meltezo.xinwenzhuan.viewholder.feed.FoodMenuVH;
import com.meltezo.xinwenzhuan.viewholder.feed.HealthVH;
import com.meltezo.xinwenzhuan.viewholder.feed.ImageAdRecyclerHolder;
import com.meltezo.xinwenzhuan.viewholder.feed.ImageNewsVH;
import com.meltezo.xinwenzhuan.viewholder.feed.LargeImageNewsVH;
import com.meltezo.xinwenzhuan.viewholder.feed.LargeImageRecyclerHolder;
import com.meltezo.xinwenzhuan.viewholder.feed.MultiImageNewsVH;
import com.meltezo.xinwenzhuan.viewholder.feed.MultiImageRecyclerHolder;
import com.meltezo.xinwenzhuan.viewholder.feed.TextNewsVH;
import com.meltezo.xinwenzhuan.viewholder.feed.VideoRecyclerHolder;
import com.galriria.base.ActionCallback;
import com.galriria.base.ListUtil;
import com.galriria.base.StringUtil;
import com.galriria.base.helper.ToastUtils;
import com.galriria.base.view.RecyclerView.RecyclerAdapter;
import com.galriria.base.view.RecyclerView.RecyclerViewHolder;
import com.galriria.base.view.RecyclerView.ViewHolderFactory;
import com.xubai.taojinhao.R;

import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import com.android.lib_http.ApiError;

public class TabNews extends TabBase {

    /**
     * Arguments are set straight onto fields after initArguments returns the tab. pageId later
     * picks the sports or the normal request and labels the fetch events, and channelId is sent
     * only by the normal request.
     */
    public static TabNews newInstance(HomeFeeds feeds, String channelId, String pageId) {
        TabNews tab = new TabNews().initArguments();
        tab.feeds = feeds;
        tab.channelId = channelId;
        tab.pageId = pageId;
        return tab;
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
    public void initView() {
        super.initView();
        // The exposure label goes into the inherited field before the adapter exists, so it is
        // already set when the first row attaches and recordExposure runs.
        exposureType = "AppExposureArticle";
        getSwipeBackLayout().setEnableGesture(false);
        recyclerView.addItemDecoration(new ItemSpaceDecoration(true));
        recyclerView
            .setup()
            .setOnRefresh(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A pull-down takes the same path as a finished reward: scroll to the top,
                    // show the spinner and call loadFeed(true, false), which clears the list once
                    // new data arrives.
                    TabNews.this.onRewardCompleted();
                }
            })
            .setOnLoadMore(new ActionCallback() {
                @Override
                public void call() {
                    // Asks for the next page with isMore set. The rows are appended later, in the
                    // success handler, not here.
                    loadFeed(false, true);
                    recyclerView.setLoadingMore(false);
                    EventLogger.logNewsObtain(pageId, "上拉");
                }
            })
            .setAdapter(
            new RecyclerAdapter(newsItems, new ViewHolderFactory() {
                @Override
                public RecyclerViewHolder create(ViewGroup parent, int type) {
                    return new ImageNewsVH(parent, R.layout.tab_feed_news, TabNews.this);
                }
            }) {
                @Override
                public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                    // The type comes from getItemViewType, which is the item's typeId. For
                    // example, an item whose typeId is 40003 shares the 40002 case and gets a
                    // LargeImageRecyclerHolder with the large layout.
                    RecyclerViewHolder holder = null;
                    switch (type) {
                        case -1:
                            holder = createHolder(new ViewHolderFactory() {
                                @Override
                                public RecyclerViewHolder create(ViewGroup parent, int type) {
                                    return new TextNewsVH(parent, R.layout.tab_feed__item, TabNews.this);
                                }
                            }, parent, type);
                            break;
                        case 1:
                            holder = createHolder(new ViewHolderFactory() {
                                @Override
                                public RecyclerViewHolder create(ViewGroup parent, int type) {
                                    return new MultiImageNewsVH(parent, R.layout.tab_feed_news_multi, TabNews.this);
                                }
                            }, parent, type);
                            break;
                        case 2:
                            holder = createHolder(new ViewHolderFactory() {
                                @Override
                                public RecyclerViewHolder create(ViewGroup parent, int type) {
                                    return new LargeImageNewsVH(parent, R.layout.tab_feed_news_large, TabNews.this);
                                }
                            }, parent, type);
                            break;
                        case 101:
                            holder = createHolder(new ViewHolderFactory() {
                                @Override
                                public RecyclerViewHolder create(ViewGroup parent, int type) {
                                    return new ImageAdRecyclerHolder(parent, R.layout.tab_feed_ad, TabNews.this);
                                }
                            }, parent, type);
                            break;
                        case 201:
                            holder = createHolder(new ViewHolderFactory() {
                                @Override
                                public RecyclerViewHolder create(ViewGroup parent, int type) {
                                    return new LargeImageRecyclerHolder(parent, R.layout.tab_feed_ad_large, TabNews.this);
                                }
                            }, parent, type);
                            break;
                        case 301:
                            holder = createHolder(new ViewHolderFactory() {
                                @Override
                                public RecyclerViewHolder create(ViewGroup parent, int type) {
                                    return new MultiImageRecyclerHolder(parent, R.layout.tab_feed_ad_multi, TabNews.this);
                                }
                            }, parent, type);
                            break;
                        case 1011:
                            holder = createHolder(new ViewHolderFactory() {
                                @Override
                                public RecyclerViewHolder create(ViewGroup parent, int type) {
                                    BaiduVideoRecyclerHolder bHolder = new BaiduVideoRecyclerHolder(parent, R.layout.tab_feed_ad_bd_video, TabNews.this);
                                    // Every video holder created here is also kept in the
                                    // inherited feedHolders list. The null check skips this when
                                    // no list exists, and contains stops the same holder from
                                    // being added twice.
                                    if (feedHolders != null && !feedHolders.contains(bHolder)) {
                                        feedHolders.add(bHolder);
                                    }
                                    return bHolder;
                                }
                            }, parent, type);
                            break;
                        case 40000:
                        case 40001:
                            holder = createHolder(new ViewHolderFactory() {
                                @Override
                                public RecyclerViewHolder create(ViewGroup parent, int type) {
                                    return new ImageAdRecyclerHolder(parent, R.layout.tab_feed_ad_tt, TabNews.this);
                                }
                            }, parent, type);
                            break;
                        case 40002:
                        case 40003:
                            holder = createHolder(new ViewHolderFactory() {
                                @Override
                                public RecyclerViewHolder create(ViewGroup parent, int type) {
                                    return new LargeImageRecyclerHolder(parent, R.layout.tab_feed_ad_tt_large, TabNews.this);
                                }
                            }, parent, type);
                            break;
                        case 40004:
                        case 40005:
                            holder = createHolder(new ViewHolderFactory() {
                                @Override
                                public RecyclerViewHolder create(ViewGroup parent, int type) {
                                    return new MultiImageRecyclerHolder(parent, R.layout.tab_feed_ad_tt_multi, TabNews.this);
                                }
                            }, parent, type);
                            break;
                        case 40006:
                        case 40007:
                            holder = createHolder(new ViewHolderFactory() {
                                @Override
                                public RecyclerViewHolder create(ViewGroup parent, int type) {
                                    return new VideoRecyclerHolder(parent, R.layout.tab_feed_ad_tt_large_video, TabNews.this);
                                }
                            }, parent, type);
                            break;
                        case 100000:
                            holder = createHolder(new ViewHolderFactory() {
                                @Override
                                public RecyclerViewHolder create(ViewGroup parent, int type) {
                                    return new FoodMenuVH(parent, R.layout.tab_news__item_food, TabNews.this);
                                }
                            }, parent, type);
                            break;
                        case 100001:
                            holder = createHolder(new ViewHolderFactory() {
                                @Override
                                public RecyclerViewHolder create(ViewGroup parent, int type) {
                                    return new HealthVH(parent, R.layout.tab_news__item_health, TabNews.this);
                                }
                            }, parent, type);
                            break;
                        default:
                            // Ids not listed above fall through to the base adapter's own holder
                            // creation.
                            holder = super.createHolder(parent, type);
                            break;
                    }
                    return holder;
                }

                @Override
                public int getItemViewType(int position) {
                    // Every item must be a RewardAdBase, or this cast throws. That includes the
                    // placeholder items added for the food and health pages.
                    RewardAdBase item = (RewardAdBase) getItems().get(position);
                    return item.getTypeId();
                }

                @Override
                public void onViewAttachedToWindow(RecyclerViewHolder holder) {
                    super.onViewAttachedToWindow(holder);
                    // Runs on every attach, so a row that scrolls out and back in is recorded
                    // again.
                    TabNews.this.recordExposure(holder);
                }
            }
        );
    }

    @Override
    public void onStart() {
        super.onStart();
        // The first load runs only while the list is empty. If rows are already held, for example
        // after returning to this tab, the adapter just rebinds them.
        if (ListUtil.isEmpty(newsItems)) {
            // isShowReward and isMore are both false, so the normal path uses mode 2 with zero
            // cursors and the sports path sets its bottom time to now.
            loadFeed(false, false);
            // Posted to the view's queue instead of being called inline, so the spinner starts on
            // a later pass of the main loop.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.setRefreshing(true);
                }
            });

            // These views are looked up only on this branch. The response handlers null-check
            // loadContainer and loadContentView before they touch them.
            loadContainer = (RelativeLayout) findView(R.id.tab_feed_load_container);
            loadContentView = findView(R.id.tab_feed_load_content);
            loadAgainView = (TextView) findView(R.id.tab_feed_load_again);

            // The overlay stays visible until a successful response hides it, whether or not that
            // response has items.
            loadContainer.setVisibility(View.VISIBLE);
            loadAgainView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CrashTrail.getInstance().onClickEventEnter(v, TabNews.class);
                    // The retry repeats the first-load request with the same flags, so its failure
                    // shows this prompt again.
                    loadFeed(false, false);
                    CrashTrail.getInstance().onClickEventEnd(v, TabNews.class);
                }
            });
        } else {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Intentionally empty. A pull-down reaches the feed through onRewardCompleted instead.
     */
    @Override
    public void refresh() {

    }

    @Override
    public void onLazyLoad() {

    }

    @Override
    public void onRewardCompleted() {
        // Scrolls up before reloading, so the cleared and refilled list is shown from its first
        // row.
        scrollToTop();
        recyclerView.setRefreshing(true);
        // isShowReward is true, so a successful response replaces the whole list instead of
        // appending to it.
        loadFeed(true, false);
        EventLogger.logNewsObtain(pageId, "下拉");
    }

    private void loadFeed(boolean isShowReward, boolean isMore) {
        // Only an exact match on this page id selects the sports stream.
        if (StringUtil.isEqual("体育", pageId)) {
            loadSportsNews(isShowReward, isMore);
        } else {
            loadNews(isShowReward, isMore);
        }
    }

    private RelativeLayout loadContainer;
    private View loadContentView;
    private TextView loadAgainView;

    // 正常
    private long exposureCursor;
    private long pubCursor;

    /**
     * These hold the first and last item times of earlier responses. The normal request reads the
     * bottom pair on refresh and the top pair on load-more.
     */
    private long bottomExposureTime;
    private long bottomPubTime;
    private long topExposureTime;
    private long topPubTime;

    /**
     * loadMode is 2 for the first load, 1 for a refresh and 0 for a load-more.
     */
    private int loadMode;

    // 体育
    private long behotTimeTop;
    private long behotTimeBottom;
    private void loadSportsNews(final boolean isShowReward, final boolean isMore) {
        // On load-more the top is set to -10, and the bottom keeps the last response's final time,
        // falling back to now if no page has loaded yet. On a first load or refresh the bottom
        // becomes now and the top keeps its previous value, which is 0 before any response.
        if (isMore) {
            behotTimeTop = -10;
            if (behotTimeBottom == 0) {
                behotTimeBottom = AppUtils.currentTimeSeconds();
            }
        } else {
            behotTimeBottom = AppUtils.currentTimeSeconds();
        }

        NewsApi.getInstance()
            .loadNewsStream(behotTimeTop, behotTimeBottom, "news_sports")
            .delay(1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new ResponseSubscriber(super.lifecycle) {
                @Override
                public void onSuccess(Object o) {
                    handleSportsNews((List<VmNewsTT.NewsTT>) o);
                }

                @Override
                public void onStart() {
                    super.onStart();
                    // The load-more spinner turns on only when the subscription starts.
                    if (isMore) {
                        recyclerView.setLoadingMore(true);
                    }
                }

                void handleSportsNews(List<VmNewsTT.NewsTT> o) {
                    // The overlay is hidden on every success, including an empty result.
                    if (loadContainer != null) {
                        loadContainer.setVisibility(View.GONE);
                    }

                    if (isMore) {
                        recyclerView.setLoadingMore(false);
                    } else {
                        recyclerView.setRefreshing(false);
                    }

                    List<VmNewsTT.NewsTT> newsList = o;
                    if (ListUtil.isNotEmpty(newsList)) {
                        // A refresh drops the old rows and reports the range it held, then the new
                        // rows are added and the whole adapter is notified below.
                        if (isShowReward) {
                            int size = newsItems.size();
                            newsItems.clear();
                            if (size > 0) {
                                recyclerView.getAdapter().notifyItemRangeChanged(0, size);
                            }
                        }
                        // Both cursors come from the ends of this response, so the next load-more
                        // sends the last item's behot_time as its bottom.
                        behotTimeTop = newsList.get(0).behot_time;
                        behotTimeBottom = newsList.get(newsList.size() - 1).behot_time;

                        // newsModel turns the raw entries into list items, passing this tab along.
                        newsItems.addAll(newsModel.buildItems(newsList, TabNews.this));
                        recyclerView.getAdapter().notifyDataSetChanged();
                    } else {
                        // An empty result leaves the rows and the cursors as they were.
                        ToastUtils.showShort("没有最新内容");
                    }
                }

                @Override
                public void onApiError(ApiError apiError) {
                    // The refresh spinner stops on every error. Then load-more and refresh
                    // failures show a short toast, and a failed first load swaps the content for
                    // the retry prompt.
                    recyclerView.setRefreshing(false);
                    if (isMore) {
                        recyclerView.setLoadingMore(false);
                        ToastUtils.showShort("加载失败");
                    } else if (isShowReward) {
                        recyclerView.setRefreshing(false);
                        ToastUtils.showShort("刷新失败");
                    } else {
                        if (loadContentView != null) {
                            loadAgainView.setVisibility(View.VISIBLE);
                            // The first line is 10 characters, and the newline sits at index 10.
                            // The colour and size-14 span from 11 to the end therefore covers only
                            // the second line.
                            loadAgainView.setText(
                                SpanBuilder
                                    .create("您的网络不给力请检查\n点击屏幕刷新试试～")
                                    .setForegroundColor(Color.parseColor("#8E8E8E"), 11, "您的网络不给力请检查\n点击屏幕刷新试试～".length())
                                    .setAbsoluteSize(14, 11, "您的网络不给力请检查\n点击屏幕刷新试试～".length())
                                    .build()
                            );
                            loadContentView.setVisibility(View.GONE);
                        }
                    }
                }
            });
    }

    // 正常
    private void loadNews(final boolean isShowReward, final boolean isMore) {
        // A refresh sends the bottom times with mode 1 and a load-more sends the top times with
        // mode 0. For example, after a first load returns items A through Z, top holds A's times
        // and bottom holds Z's, so a pull-down then sends Z's times.
        if (isShowReward) {
            loadMode = 1;
            exposureCursor = bottomExposureTime;
            pubCursor = bottomPubTime;
        } else {
            if (isMore) {
                loadMode = 0;
                exposureCursor = topExposureTime;
                pubCursor = topPubTime;
            } else {
                loadMode = 2;
                // A first load sends zero for both cursors.
                exposureCursor = pubCursor = 0;
            }
        }

        NewsApi.getInstance()
            .loadNews(channelId, loadMode, pubCursor, exposureCursor, 0, false)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new ResponseSubscriber(super.lifecycle) {
                @Override
                public void onSuccess(Object o) {
                    handleNews((List<VmNews.NewsKH>) o);
                }

                @Override
                public void onStart() {
                    super.onStart();
                    if (isMore) {
                        recyclerView.setLoadingMore(true);
                    }
                }

                void handleNews(List<VmNews.NewsKH> o) {
                    if (loadContainer != null) {
                        loadContainer.setVisibility(View.GONE);
                    }

                    if (isMore) {
                        recyclerView.setLoadingMore(false);
                    } else {
                        recyclerView.setRefreshing(false);
                    }

                    List<VmNews.NewsKH> newsList = o;
                    if (ListUtil.isNotEmpty(newsList)) {
                        // As on the sports path, a refresh clears the old rows before the new ones
                        // are appended.
                        if (isShowReward) {
                            int size = newsItems.size();
                            newsItems.clear();
                            if (size > 0) {
                                recyclerView.getAdapter().notifyItemRangeChanged(0, size);
                            }
                        }

                        // Each path updates only the boundary it reads next time. A refresh
                        // updates the bottom, a load-more updates the top, and a first load sets
                        // both from this response's first and last items.
                        if (isShowReward) {
                            bottomExposureTime = newsList.get(newsList.size() - 1).exposureTime;
                            bottomPubTime = newsList.get(newsList.size() - 1).pubTime;
                        } else if (isMore){
                            topExposureTime = newsList.get(0).exposureTime;
                            topPubTime = newsList.get(0).pubTime;
                        } else {
                            topExposureTime = newsList.get(0).exposureTime;
                            topPubTime = newsList.get(0).pubTime;
                            bottomExposureTime = newsList.get(newsList.size() - 1).exposureTime;
                            bottomPubTime = newsList.get(newsList.size() - 1).pubTime;
                        }

                        // The food page gets a placeholder item at the head only while the list is
                        // empty. That is on the first load, or right after a refresh has cleared
                        // it.
                        if (StringUtil.isEqual("美食", pageId) && ListUtil.isEmpty(newsItems)) {
                            newsItems.add(new FeedPlaceholderAd());
                        }

                        // The health page follows the same rule with a DefaultRewardAd.
                        if (StringUtil.isEqual("健康", pageId) && ListUtil.isEmpty(newsItems)) {
                            newsItems.add(new DefaultRewardAd());
                        }

                        newsItems.addAll(newsModel.buildItems(newsList, TabNews.this));
                        recyclerView.getAdapter().notifyDataSetChanged();
                    } else {
                        // Nothing is added and the cursors are left as they were.
                        ToastUtils.showShort("没有最新内容");
                    }
                }

                @Override
                public void onApiError(ApiError apiError) {
                    // Errors are handled the same way as on the sports path, and the stored
                    // cursors are left untouched.
                    recyclerView.setRefreshing(false);
                    if (isMore) {
                        recyclerView.setLoadingMore(false);
                        ToastUtils.showShort("加载失败");
                    } else if (isShowReward) {
                        recyclerView.setRefreshing(false);
                        ToastUtils.showShort("刷新失败");
                    } else {
                        if (loadContentView != null) {
                            loadAgainView.setVisibility(View.VISIBLE);
                            loadAgainView.setText(
                                SpanBuilder
                                    .create("您的网络不给力请检查\n点击屏幕刷新试试～")
                                    .setForegroundColor(Color.parseColor("#8E8E8E"), 11, "您的网络不给力请检查\n点击屏幕刷新试试～".length())
                                    .setAbsoluteSize(14, 11, "您的网络不给力请检查\n点击屏幕刷新试试～".length())
                                    .build()
                            );
                            loadContentView.setVisibility(View.GONE);
                        }
                    }
                }
            });
    }
}
