/*
 * Shows the video feed tab: a RecyclerView of video items and ads, loaded page by page from
 * VideoApi. initView sets up the list. A first load, a pull to refresh (through onRewardCompleted)
 * and a load more all go through loadNews, which maps them to a request type and passes the
 * exposureTime cursor. A refresh also inserts a short-lived count row at the top and a refresh row
 * at the end. The adapter maps each item's type id to an ad, refresh or video holder. The same
 * timed read-task reward flow as HomeReadTask is built in: releaseArticleHolders hands out the
 * callback that sets readTask, releaseVideoHolders starts the 60-second timer, and onResume claims
 * the reward or shows a toast, then clears the state.
 */
package com.meltezo.xinwenzhuan.controller;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.lib_http.ApiError;
import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.ImageLoader;
import com.meltezo.xinwenzhuan.helper.NewsFeedCache2;
import com.meltezo.xinwenzhuan.helper.OverlayHelper;
import com.meltezo.xinwenzhuan.helper.PlayCountFormatter;
import com.meltezo.xinwenzhuan.helper.SpanBuilder;
import com.meltezo.xinwenzhuan.model.BaseNews;
import com.meltezo.xinwenzhuan.model.feedad.FeedNewsItem;
import com.meltezo.xinwenzhuan.model.feedad.PlaceholderItem;
import com.meltezo.xinwenzhuan.model.feedad.RewardAdBase;
import com.meltezo.xinwenzhuan.remote.api.TaskService;
import com.meltezo.xinwenzhuan.remote.api.VideoApi;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmNews;
import com.meltezo.xinwenzhuan.remote.model.VmReadNews;
import com.meltezo.xinwenzhuan.remote.model.VmRemainTasks;
import com.meltezo.xinwenzhuan.remote.model.VmTask;
import com.meltezo.xinwenzhuan.view.ItemSpaceDecoration;
import com.meltezo.xinwenzhuan.viewholder.feed.BaiduVideoRecyclerHolder;
import com.meltezo.xinwenzhuan.viewholder.feed.LargeImageRecyclerHolder;
import com.meltezo.xinwenzhuan.viewholder.feed.RefreshNumVH;
import com.meltezo.xinwenzhuan.viewholder.feed.RefreshVH;
import com.meltezo.xinwenzhuan.viewholder.feed.VideoRecyclerHolder;
import com.galriria.base.ActionCallback;
import com.galriria.base.Callback;
import com.galriria.base.ListUtil;
import com.galriria.base.helper.DateTimeUtils;
import com.galriria.base.helper.ToastUtils;
import com.galriria.base.helper.ViewUtils;
import com.galriria.base.view.RecyclerView;
import com.xubai.taojinhao.R;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class HomeVideo2 extends TabBase {
  protected TextView titleView;
  private RelativeLayout loadContainer;
  private View loadContentView;
  private TextView loadAgainView;
  public Home home;
  protected VmTask readTask;
  protected boolean timerDone;
  protected Disposable timerDisposable;
  /**
   * Paging cursor taken from the last item of the latest non-empty response and sent with every
   * list request; it starts at 0.
   */
  private long exposureTime;
  /**
   * Same as HomeReadTask's callback except that isReadTask is never set. A parse failure still
   * leaves a non-null readTask with default fields.
   */
  private Callback<VmRemainTasks.RemainTask> taskCallback = new Callback<VmRemainTasks.RemainTask>() {
    @Override
    public void onResult(VmRemainTasks.RemainTask task) {
      readTask = new VmTask();
      try {
        readTask.taskId = Integer.valueOf(task.taskId);
        readTask.h5Jump = task.jump;
      } catch (Exception e) {
        //ignore
      }
    }
  };

  /**
   * The host and feeds are assigned directly, so they are set only when the fragment is built
   * through this factory.
   */
  public static HomeVideo2 newInstance(Home home, HomeFeeds feeds) {
    HomeVideo2 feedFragment = new HomeVideo2();
    feedFragment.home = home;
    feedFragment.feeds = feeds;
    feedFragment.pageId = "视频_Tab";
    return feedFragment;
  }

  @Override
  public int getLayoutId() {
    return R.layout.home_video2;
  }

  @Override
  protected int getRecyclerViewId() {
    return R.id.videos;
  }

  @Override
  public void initView() {
    super.initView();
    exposureType = "AppExposureVideo";
    getSwipeBackLayout().setEnableGesture(false);

    titleView = (TextView) findView(R.id.video_title);
    titleView.setText(R.string.video);

    loadContainer = (RelativeLayout) findView(R.id.tab_feed_load_container);
    loadContentView = findView(R.id.tab_feed_load_content);
    loadAgainView = (TextView) findView(R.id.tab_feed_load_again);
    // The loading overlay stays visible until a successful response hides it. On a first-load
    // failure it switches to a retry message instead.
    loadContainer.setVisibility(View.VISIBLE);
    loadAgainView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        CrashTrail.getInstance().onClickEventEnter(v, HomeVideo2.class);
        // Tapping the retry text repeats the first-load request type.
        loadNews(false, false);
        CrashTrail.getInstance().onClickEventEnd(v, HomeVideo2.class);
      }
    });

    recyclerView.addItemDecoration(new ItemSpaceDecoration());
    recyclerView.setup().setOnRefresh(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        // A pull to refresh goes through onRewardCompleted, so it also scrolls to the top before
        // loading.
        onRewardCompleted();
      }
    }).setOnLoadMore(new ActionCallback() {
      @Override
      public void call() {
        loadNews(false, true);
        // Load more is turned off right after starting a request. Both the success and error paths
        // turn it back on, so the end of the list cannot fire duplicate requests while one is
        // pending.
        recyclerView.setLoadMoreEnabled(false);
      }
    }).setAdapter(new RecyclerView.RecyclerAdapter(newsItems, new RecyclerView.ViewHolderFactory() {
      @Override
      public RecyclerView.RecyclerViewHolder create(ViewGroup parent, int viewType) {
        return new VideoViewHolder(parent, R.layout.video__item);
      }
    }) {
      @Override
      public void onViewAttachedToWindow(android.support.v7.widget.RecyclerView.ViewHolder holder) {
        onHolderAttached((RecyclerView.RecyclerViewHolder) holder);
      }

      @Override
      public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
      }

      @Override
      public RecyclerView.RecyclerViewHolder createHolder(ViewGroup parent, int viewType) {
        RecyclerView.RecyclerViewHolder holder;
        // Type ids 101/201/301 and 40000–40005 use large-image ad holders, 40006/40007 a video ad
        // holder, 1011 a holder that is also tracked in feedHolders, 2000 the refresh row and 2001
        // the refresh count row. Any other id goes to the base adapter.
        switch (viewType) {
          case 101:
          case 201:
          case 301:
            holder = createHolder(new RecyclerView.ViewHolderFactory() {
              @Override
              public RecyclerView.RecyclerViewHolder create(ViewGroup parent, int viewType) {
                return new LargeImageRecyclerHolder(parent, R.layout.tab_video_ad_large, HomeVideo2.this);
              }
            }, parent, viewType);
            break;
          case 1011:
            holder = createHolder(new RecyclerView.ViewHolderFactory() {
              @Override
              public RecyclerView.RecyclerViewHolder create(ViewGroup parent, int viewType) {
                BaiduVideoRecyclerHolder holder = new BaiduVideoRecyclerHolder(parent, R.layout.tab_video_ad_bd_video, HomeVideo2.this);
                // Only 1011 holders are added to feedHolders, guarded against a null list and
                // duplicates, so pauseFeedHolders and resumeFeedHolders can reach them.
                if (feedHolders != null && !feedHolders.contains(holder)) feedHolders.add(holder);
                return holder;
              }
            }, parent, viewType);
            break;
          case 40000:
          case 40001:
          case 40002:
          case 40003:
          case 40004:
          case 40005:
            holder = createHolder(new RecyclerView.ViewHolderFactory() {
              @Override
              public RecyclerView.RecyclerViewHolder create(ViewGroup parent, int viewType) {
                return new LargeImageRecyclerHolder(parent, R.layout.tab_video_ad_tt_large, HomeVideo2.this);
              }
            }, parent, viewType);
            break;
          case 40006:
          case 40007:
            holder = createHolder(new RecyclerView.ViewHolderFactory() {
              @Override
              public RecyclerView.RecyclerViewHolder create(ViewGroup parent, int viewType) {
                return new VideoRecyclerHolder(parent, R.layout.tab_video_ad_tt_video, HomeVideo2.this);
              }
            }, parent, viewType);
            break;
          case 2000:
            holder = createHolder(new RecyclerView.ViewHolderFactory() {
              @Override
              public RecyclerView.RecyclerViewHolder create(ViewGroup parent, int viewType) {
                return new RefreshVH(parent, R.layout.home_news__item_refresh, HomeVideo2.this);
              }
            }, parent, viewType);
            break;
          case 2001:
            holder = createHolder(new RecyclerView.ViewHolderFactory() {
              @Override
              public RecyclerView.RecyclerViewHolder create(ViewGroup parent, int viewType) {
                return new RefreshNumVH(parent, R.layout.home_news__item_refresh_num, true);
              }
            }, parent, viewType);
            break;
          default:
            holder = super.createHolder(parent, viewType);
            break;
        }
        return holder;
      }

      @Override
      public int getItemViewType(int position) {
        // Every item in newsItems must be a RewardAdBase; its type id selects the holder in
        // createHolder above.
        return ((RewardAdBase) getItems().get(position)).getTypeId();
      }

      // Exposure is recorded each time a holder is attached, so a row scrolled back into view is
      // recorded again.
      public void onHolderAttached(RecyclerView.RecyclerViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        HomeVideo2.this.recordExposure(holder);
      }
    });
    // First load, sent with request type 2.
    loadNews(false, false);

    EventLogger.logPageView("视频feed页");
  }

  @Override
  public void refresh() {
    //Do nothing
  }

  @Override
  public void onLazyLoad() {
    //Do nothing
  }

  @Override
  public void onRewardCompleted() {
    scrollToTop();
    // The view may be looked up here because a refresh can arrive before initView has assigned
    // recyclerView.
    if (recyclerView == null) recyclerView = (RecyclerView) findView(R.id.videos);
    if (recyclerView != null) recyclerView.setRefreshing(true);
    loadNews(true, false);
  }

  public void handleReadNews(VmReadNews rn) {
    // The read result is forwarded to the feeds only when App.isRestrict() is true and both values
    // are non-null.
    if (App.isRestrict() && feeds != null && rn != null) {
      feeds.updateReadNews(rn);
    }
  }

  @Override
  public boolean onBackPressed() {
    HomeReadTask.handleBackPress(this, true);
    return true;
  }

  public Callback<VmRemainTasks.RemainTask> releaseArticleHolders() {
    return taskCallback;
  }

  @Override
  public void onResume() {
    super.onResume();
    if (readTask != null) {
      // Unlike HomeReadTask, any unfinished task gets the "not long enough" toast, and the reward
      // overlay is shown with type 1.
      if (timerDone) {
        TaskService.getInstance().addGoldForLuckyReadAd(readTask.taskId, readTask.h5Jump).subscribe(new ResponseSubscriber(lifecycle) {
          @Override
          public void onSuccess(Object amount) {
            handleTaskReward((Integer) amount);
          }

          public void handleTaskReward(Integer amount) {
            OverlayHelper.showRewardWithType(HomeVideo2.this, amount, 1);
          }
        });
      } else {
        ToastUtils.showShort("阅读时长还不够哦");
      }
    }
    // The pending timer is removed and all task state is reset, so each task needs a fresh timer
    // after each return to the fragment.
    if (timerDisposable != null) {
      removeDisposable(timerDisposable);
      timerDisposable = null;
    }
    readTask = null;
    timerDone = false;
  }

  public void releaseVideoHolders() {
    timerDone = false;
    // Emits once after 60 seconds; onComplete marks the read time as reached, and onError leaves
    // timerDone false.
    Observable.timer(60, TimeUnit.SECONDS).subscribe(new Observer() {
      @Override
      public void onSubscribe(Disposable d) {
        timerDisposable = d;
        addDisposable(d);
      }

      @Override
      public void onNext(Object aLong) {
        handleTick((Long) aLong);
      }

      public void handleTick(Long aLong) {

      }

      @Override
      public void onError(Throwable e) {
        //Do nothing
      }

      @Override
      public void onComplete() {
        timerDone = true;
      }
    });
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  private void loadNews(final boolean cache, final boolean callerLoadMore) {
    final boolean fromCache, loadMore;
    // cache has priority over callerLoadMore: loadNews(true, false) is a pull refresh (type 1),
    // loadNews(false, true) is a load more (type 0), and loadNews(false, false) is a first load
    // (type 2).
    if (cache) {
      fromCache = true;
      loadMore = false;
      EventLogger.logClick("视频feed页", "下拉");
    } else {
      if (callerLoadMore) {
        fromCache = false;
        loadMore = true;
        EventLogger.logClick("视频feed页", "上拉");
      } else {
        fromCache = false;
        loadMore = false;
      }
    }
    // Captured before the request, so it reflects whether the list already had items; it decides
    // whether a refresh row is appended below.
    final boolean exists = ListUtil.isNotEmpty(newsItems);
    // request type: 1 pull to refresh, 0 load more, 2 first load
    VideoApi.getInstance().getVideoList("", fromCache ? 1 : loadMore ? 0 : 2, exposureTime).subscribe(new ResponseSubscriber(lifecycle) {

      @Override
      public void onStart() {
        // Only a load more shows the bottom loading indicator when the request starts.
        if (callerLoadMore) recyclerView.setLoadingMore(true);
      }

      @Override
      public void onSuccess(Object data) {
        handleNewsList((List) data);
      }

      public void handleNewsList(List<VmNews.NewsKH> data) {
        if (loadContainer != null) loadContainer.setVisibility(View.GONE);
        if (callerLoadMore) {
          recyclerView.setLoadingMore(false);
          recyclerView.setLoadMoreEnabled(true);
        } else recyclerView.setRefreshing(false);
        if (ListUtil.isNotEmpty(data)) {
          int originSize = newsItems.size();
          // On refresh the old items are cleared only when new data arrived, so an empty response
          // keeps the current list.
          if (cache) {
            newsItems.clear();
            recyclerView.getAdapter().notifyItemRangeChanged(0, originSize);
          }
          // The cursor advances to the last returned item, for example the third item of a
          // three-item page.
          exposureTime = data.get(data.size() - 1).exposureTime;
          newsItems.addAll(newsModel.buildItems(data, HomeVideo2.this));
          recyclerView.getAdapter().notifyDataSetChanged();
        }
        if (cache) {
          // The count row is added on every refresh, even with no new data, and removed after 1600
          // ms only if position 0 still holds a 2001 item.
          newsItems.add(0, new PlaceholderItem(2001));
          // drop the refresh count hint again after a short delay
          recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
              RewardAdBase temp = newsItems.get(0);
              if (temp != null && temp.getTypeId() == 2001) {
                newsItems.remove(0);
                recyclerView.getAdapter().notifyItemRemoved(0);
              }
            }
          }, 1600);
          // The refresh row (type 2000) is appended at the end only if the list had items before
          // this request.
          if (exists) newsItems.add(new PlaceholderItem(2000));
          recyclerView.getAdapter().notifyDataSetChanged();
        }
      }

      @Override
      public void onApiError(ApiError error) {
        super.onApiError(error);
        // On failure a load more turns loading back on and a refresh stops the spinner, each with
        // a toast. A failed first load shows a retry message instead.
        if (callerLoadMore) {
          recyclerView.setLoadingMore(false);
          recyclerView.setLoadMoreEnabled(true);
          ToastUtils.showShort("加载失败");
        } else {
          if (cache) {
            recyclerView.setRefreshing(false);
            ToastUtils.showShort("刷新失败");
          } else if (loadContentView != null) {
            loadAgainView.setVisibility(View.VISIBLE);
            String main = "您的网络不给力请检查\n点击屏幕刷新试试～";
            // Offset 11 is the start of the second line of main, so only that line is greyed and
            // set to size 14.
            loadAgainView.setText(SpanBuilder
              .create(main)
              .setForegroundColor(Color.parseColor("#8E8E8E"), 11, main.length())
              .setAbsoluteSize(14, 11, main.length())
              .build());
            loadContentView.setVisibility(View.GONE);
          }
        }
      }
    });
  }

  @Override
  public void onShown() {
    super.onShown();
    // Feed holders tracked in feedHolders are resumed when the tab is shown and paused when it is
    // hidden.
    resumeFeedHolders();
  }

  @Override
  public void onHidden() {
    super.onHidden();
    pauseFeedHolders();
  }

  /**
   * Default row for ordinary feed items; each row is expected to hold a FeedNewsItem.
   */
  private class VideoViewHolder extends RecyclerView.RecyclerViewHolder {

    private ImageView bgView;
    private TextView titleView;
    private TextView timeView;
    private TextView viewTimesView;
    private TextView upNameView;
    private TextView pubTimeView;

    private VideoViewHolder(ViewGroup parent, int resId) {
      super(parent, resId);
    }

    @Override
    public void findViews() {
      titleView = (TextView) findView(android.support.v4.R.id.title);
      viewTimesView = (TextView) findView(R.id.view_times);
      upNameView = (TextView) findView(R.id.up_name);
      pubTimeView = (TextView) findView(R.id.pub_time);
      bgView = (ImageView) findView(R.id.bg);
      timeView = (TextView) findView(com.meltezo.player.R.id.time);
    }

    @Override
    public void bind(int pos) {
      FeedNewsItem newsItem = (FeedNewsItem) getItem(pos);
      // Rows without an item or without news are left as they were last bound.
      if (newsItem == null || newsItem.getNews() == null) return;
      BaseNews bn = newsItem.getNews();
      if (ListUtil.isNotEmpty(bn.getThumbUrls())) {
        ImageLoader.loadFragmentImage(HomeVideo2.this, bn.getThumbUrls().get(0), bgView, false);
      }
      NewsFeedCache2.applyTextSize(titleView);
      titleView.setText(bn.getTitle());
      upNameView.setText(bn.getAuthor());
      pubTimeView.setText(bn.getPubTimeText());
      // A positive style value is formatted as minutes and seconds in the duration label;
      // otherwise the label is hidden.
      if (bn.getStyle() > 0) {
        ViewUtils.show(timeView);
        timeView.setText(DateTimeUtils.formatMinutesSeconds(bn.getStyle()));
      } else {
        ViewUtils.hide(timeView);
      }
      // The type2 value is formatted as the play count.
      viewTimesView.setText(PlayCountFormatter.formatPlayCount(bn.getType2()));
    }

    @Override
    public void onItemClick(int pos, int itemId) {
      FeedNewsItem newsItem = (FeedNewsItem) getItem(pos);
      if (newsItem == null || newsItem.getNews() == null) return;
      BaseNews news = newsItem.getNews();
      // Play mode 2 opens the detail page. Any other mode opens the player, whose read result
      // comes back through handleReadNews.
      if (news.getPlayMode() == 2) {
        HomeVideo2.this.open(NewsDetail2.newInstance(news, "视频", "0", "feed"));
      } else {
        HomeVideo2.this.open(VideoPlayer.newInstance(news).setCallback(new Callback<VmReadNews>() {
          @Override
          public void onResult(VmReadNews data) {
            handleReadNews(data);
          }
        }));
      }
      // The report and the open event are sent in both branches, after the page is opened.
      VideoApi.getInstance().reportVideo(news.getNewsId());
      news.openNews("新闻赚钱页", pageId, pos, false, getFeedPosition());
    }
  }
}
