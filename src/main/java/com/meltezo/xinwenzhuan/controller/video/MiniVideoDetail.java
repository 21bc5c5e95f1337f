/*
 * Runs a full-screen, vertically paged mini-video player that pages through a list of videos
 * merged with ads. A feed tab hands in the video list and a start index, and initView merges ads
 * into that list, binds it to a pager-style RecyclerView and converts the start index into a
 * position in the merged list. Each page selection then swaps read tracking between a news tracker
 * and an ad tracker, starts playback or shows the ad, schedules a timed popup ad and may trigger
 * loading more items. A one-second timer counts watch seconds, which are reported once per page on
 * paging, home key, screen off or destroy. Sharing fetches a share config, optionally after
 * rewriting the URL, and then dispatches to WeChat or QQ helpers.
 */
package com.meltezo.xinwenzhuan.controller.video;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.android.lib_http.ApiError;
import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.meltezo.player.base.player.NetworkStateReporter;
import com.meltezo.player.minivideo.MiniVideoView;
import com.meltezo.xinwenzhuan.broadcast.ReceiverHomeWatcher;
import com.meltezo.xinwenzhuan.controller.NewsDetail2;
import com.meltezo.xinwenzhuan.helper.AppUtils;
import com.meltezo.xinwenzhuan.helper.ConfigHolder;
import com.meltezo.xinwenzhuan.helper.CountDownHelper;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.NewsFeedCache2;
import com.meltezo.xinwenzhuan.helper.ShareHelper;
import com.meltezo.xinwenzhuan.helper.ShareListenerFactory;
import com.meltezo.xinwenzhuan.helper.read.ReadController;
import com.meltezo.xinwenzhuan.model.BaseNews;
import com.meltezo.xinwenzhuan.model.MiniVideoAdLoader;
import com.meltezo.xinwenzhuan.model.ShareInfo;
import com.meltezo.xinwenzhuan.model.feed.AbstractFeedAd;
import com.meltezo.xinwenzhuan.model.feed.BaseAdItem;
import com.meltezo.xinwenzhuan.model.feed.NewsItemModel;
import com.meltezo.xinwenzhuan.model.feed.ToutiaoVideoAd;
import com.meltezo.xinwenzhuan.platform.SharePlatform;
import com.meltezo.xinwenzhuan.remote.api.ShareService;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmConf;
import com.meltezo.xinwenzhuan.remote.model.VmReadNews;
import com.meltezo.xinwenzhuan.remote.model.VmShareList;
import com.meltezo.xinwenzhuan.remote.model.VmUrl;
import com.meltezo.xinwenzhuan.utils.DetailSupplier;
import com.meltezo.xinwenzhuan.view.MiniVideoPopupAd;
import com.meltezo.xinwenzhuan.view.ViewPagerLayoutManager;
import com.meltezo.xinwenzhuan.viewholder.minivideo.MiniVideoAdViewHolder;
import com.meltezo.xinwenzhuan.viewholder.minivideo.MiniVideoNativeAdViewHolder;
import com.meltezo.xinwenzhuan.viewholder.minivideo.MiniVideoNewsViewHolder;
import com.galriria.base.ActionCallback;
import com.galriria.base.Callback;
import com.galriria.base.ListCallback;
import com.galriria.base.ListUtil;
import com.galriria.base.StringUtil;
import com.galriria.base.broadcast.ScreenStateChangeReceiver;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.controller.ControllerState;
import com.galriria.base.helper.AsyncTaskUtil;
import com.galriria.base.helper.BackgroundTask;
import com.galriria.base.helper.Pref;
import com.galriria.base.helper.ToastUtils;
import com.galriria.base.view.Overlay;
import com.galriria.base.view.RecyclerView;
import com.xubai.taojinhao.R;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment that owns the adapter list, the current page index and both read trackers. It must be
 * built through newInstance, because initView and loadMore read allItems and tabVideos without
 * creating them.
 */
@Instrumented
public class MiniVideoDetail extends BaseFragment implements View.OnClickListener, ReceiverHomeWatcher.HomeKeyListener {
  private VmConf conf;
  public boolean enabled;
  /**
   * Both receivers are registered in registerReceivers and must be unregistered in onDestroy with
   * the same instances.
   */
  private ScreenStateChangeReceiver screenReceiver;
  private ReceiverHomeWatcher homeWatcher;

  /**
   * @param tabVideos 流布局
   * @param index     当前索引
   */
  public static MiniVideoDetail newInstance(final TabMiniVideos tabVideos, List<BaseAdItem> items, int index) {
    // Only the video list, start index and tab are set here. The merged items list, the adapter
    // and every tracker are created later, in initView and the page callbacks.
    MiniVideoDetail fg = new MiniVideoDetail();
    fg.allItems = items;
    fg.currentIndex = index;
    fg.tabVideos = tabVideos;
    return fg;
  }

  /**
   * Handed to the news read tracker on every bindNews, so a callback set after a page is bound
   * takes effect from the next bind.
   */
  protected Callback<VmReadNews> readCallback;

  public MiniVideoDetail setReadCallback(Callback<VmReadNews> readCallback) {
    this.readCallback = readCallback;
    return this;
  }

  @Override
  public int getLayoutId() {
    return R.layout.mini_video_detail;
  }

  /**
   * Handles the back button and the four share buttons; the share overlay routes its clicks here
   * too. Each share case gives up with a toast when the target app is missing, and logs the share
   * event only when there is a current news item.
   */
  @Override
  public void onClick(View v) {
    CrashTrail.getInstance().onClickEventEnter(v, MiniVideoDetail.class);
    switch (v.getId()) {
      case R.id.iv_back:
        exitPage();
        break;
      case R.id.overlay_news_share_wx: {
        if (!AppUtils.isWeChatInstalled()) {
          ToastUtils.showShort("未安装微信");
          break;
        }
        // getCurrentNews returns null on ad pages and when the index is out of range, so on those
        // pages the share does nothing.
        ShareInfo share = (ShareInfo) getCurrentNews();
        if (share != null) {
          // With the config switch on, the item's own share URL is used directly; otherwise a
          // rewritten URL is fetched first and the share continues in fetchShareUrl's success
          // callback.
          if (shareArticleUrl) {
            shareToPlatform("videoshare_wechat", "ne_newswechat", share.getShareUrl());
          } else {
            fetchShareUrl(share.getShareUrl(), "ne_newswechat", "videoshare_wechat");
          }
          EventLogger.logShareWeChat("小视频详情页", "分享");
        }
        break;
      }
      case R.id.overlay_news_share_wx_circle: {
        if (!AppUtils.isWeChatInstalled()) {
          ToastUtils.showShort("未安装微信");
          break;
        }
        ShareInfo share = (ShareInfo) getCurrentNews();
        if (share != null) {
          if (shareArticleUrl) {
            shareToPlatform("videoshare_wechatmoment", "ne_newsmoment", share.getShareUrl());
          } else {
            fetchShareUrl(share.getShareUrl(), "ne_newsmoment", "videoshare_wechatmoment");
          }
          EventLogger.logShareMoments("小视频详情页", "分享");
        }
        break;
      }
      case R.id.overlay_news_share_qq: {
        if (!AppUtils.isQqInstalled()) {
          ToastUtils.showShort("未安装QQ");
          break;
        }
        ShareInfo share = (ShareInfo) getCurrentNews();
        if (share != null) {
          if (shareArticleUrl) {
            shareToPlatform("videoshare_qq", "ne_newsqq", share.getShareUrl());
          } else {
            fetchShareUrl(share.getShareUrl(), "ne_newsqq", "videoshare_qq");
          }
          EventLogger.logShareQQ("小视频详情页", "分享");
        }
        break;
      }
      case R.id.overlay_news_share_qzone: {
        if (!AppUtils.isQqInstalled()) {
          ToastUtils.showShort("未安装QQ");
          break;
        }
        ShareInfo share = (ShareInfo) getCurrentNews();
        if (share != null) {
          if (shareArticleUrl) {
            shareToPlatform("videoshare_qzone", "ne_newsqzone", share.getShareUrl());
          } else {
            fetchShareUrl(share.getShareUrl(), "ne_newsqzone", "videoshare_qzone");
          }
          EventLogger.logShareQZone("小视频详情页", "分享");
        }
        break;
      }
      default:
        break;
    }
    CrashTrail.getInstance().onClickEventEnd(v, MiniVideoDetail.class);
  }

  /**
   * Backed by items, the merged list, and not by allItems; positions passed to the layout manager
   * and to notifyItemChanged index into items.
   */
  RecyclerView.RecyclerAdapter adapter;
  private ViewPagerLayoutManager layoutManager;
  private RecyclerView recyclerView;
  private Overlay guideOverlay;
  /**
   * After initView this is a position in items, the merged list with ads, even though newInstance
   * stores a position that counts videos only.
   */
  private int currentIndex;   // 当前播放索引
  private List<BaseAdItem> items;   // 适配器里面的数据，包含广告
  private List<BaseAdItem> allItems;   // 所有的视频数据，不包含广告
  private DetailSupplier<MiniVideoDetail> loadingHelper = new DetailSupplier<>();
  private Handler handler;
  /**
   * Page index at the moment a popup-ad timer was posted. The delayed runnable compares it with
   * currentIndex so it shows the popup only if the user is still on that page.
   */
  private int lastAdIndex;
  private ReadController adReadTracker;
  /**
   * Gates the watch-second count: the timer adds a second only while this is true. It is public
   * and is set to false on every page scroll.
   */
  public boolean timing;
  /**
   * Seconds watched on the current page; reset to 0 on each page scroll and read by
   * reportWatchTime.
   */
  private long watchSeconds;
  private CountDownTimer countDownTimer;
  private ReadController readTracker;
  /**
   * Copied from the config in initView and decides whether sharing skips the URL rewrite request.
   */
  private boolean shareArticleUrl;
  /**
   * Takes the isUp flag of the most recent page scroll; bindPlayer uses it to choose which way to
   * step past a page that has nothing to play.
   */
  private boolean scrollDown = true;
  private MiniVideoAdLoader listLoader;
  private MiniVideoPopupAd popupAd;
  /**
   * Set once watch time has been logged for the current page, so later triggers such as home key
   * or destroy do not log the same page again; cleared on page scroll.
   */
  private boolean reported;
  /**
   * True while the share overlay is up; onShown then leaves the news tracker paused so reading
   * time is not counted behind the overlay.
   */
  private boolean overlayShown;
  private TabMiniVideos tabVideos;

  /**
   * Builds the pager, wires the page callbacks, fills the list and moves to the starting page. The
   * order matters: the adapter and layout manager must exist before loadItems sets data and
   * scrolls, and the index translation below runs after loadItems.
   */
  @Override
  public void initView() {
    loadingHelper.attach(this);
    listLoader = new MiniVideoAdLoader();
    getSwipeBackLayout().setEnableGesture(true);
    conf = ConfigHolder.getConf();
    shareArticleUrl = conf.switchShareArticleUrl;
    findView(R.id.iv_back).setOnClickListener(this);
    recyclerView = (RecyclerView) findView(R.id.videos);
    // Keeps three off-screen item views alive, so nearby pages are not rebuilt on every swipe.
    recyclerView.setItemViewCacheSize(3);
    layoutManager = new ViewPagerLayoutManager(getActivity(), RecyclerView.VERTICAL);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setAdapter(adapter = new RecyclerView.RecyclerAdapter(items = new ArrayList<>(),
            new RecyclerView.ViewHolderFactory() {
              @Override
              public RecyclerView.RecyclerViewHolder create(ViewGroup parent, int viewType) {
                return new MiniVideoNewsViewHolder(loadingHelper, parent, R.layout.mini_video_detail);
              }
            }) {
      @NonNull
      @Override
      public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
      }

      @Override
      @NonNull
      public RecyclerView.RecyclerViewHolder createHolder(ViewGroup parent, int viewType) {
        RecyclerView.RecyclerViewHolder holder;
        switch (viewType) {
          // View types come from BaseAdItem.getType(): 101 builds a video page, 102 and 103 build
          // the two ad layouts, and any other type falls back to the base factory.
          case 101:
            holder = createHolder(new RecyclerView.ViewHolderFactory() {
              @Override
              public RecyclerView.RecyclerViewHolder create(ViewGroup parent, int viewType) {
                return new MiniVideoNewsViewHolder(loadingHelper, parent, R.layout.mini_video_detail_item);
              }
            }, parent, viewType);
            break;
          case 102:
            holder = createHolder(new RecyclerView.ViewHolderFactory() {
              @Override
              public RecyclerView.RecyclerViewHolder create(ViewGroup parent, int viewType) {
                return new MiniVideoAdViewHolder(loadingHelper, parent, R.layout.mini_video_detail_ad_tt_item);
              }
            }, parent, viewType);
            break;
          case 103:
            holder = createHolder(new RecyclerView.ViewHolderFactory() {
              @Override
              public RecyclerView.RecyclerViewHolder create(ViewGroup parent, int viewType) {
                return new MiniVideoNativeAdViewHolder(loadingHelper, parent, R.layout.mini_video_detail_ad_bd_item);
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
        return ((BaseAdItem) getItems().get(position)).getType();
      }
    });
    // Any change of scroll state, including the start of a drag, closes a popup ad that is open.
    recyclerView.addOnScrollListener(new android.support.v7.widget.RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(@NonNull android.support.v7.widget.RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (popupAd != null)
          popupAd.dismiss();
      }
    });
    layoutManager.setPageListener(new ViewPagerLayoutManager.PageListener() {
      // Called when the pager settles without changing page; it rebinds the news tracker so
      // reading resumes for the same video. Ad pages get nothing here because getCurrentNews is
      // null.
      @Override
      public void onPageReleased() {
        BaseNews news = getCurrentNews();
        if (news != null) {
          bindNews(news);
        }
      }

      // Runs as a page starts to leave. Watch time for the outgoing page is reported before the
      // counters are reset, so the reset never discards unreported seconds.
      @Override
      public void onPageScrolled(boolean isUp, final int position, View itemView) {
        reportWatchTime("page");
        timing = false;
        watchSeconds = 0;
        reported = false;
        scrollDown = isUp;
        BaseNews news = getCurrentNews();
        if (news != null) {
          EventLogger.logArticleClick("小视频详情页", isUp ? "上拉" : "下拉", news.getId(), NewsFeedCache2.getTypeKey(news));
        }
        pauseVideoView(itemView);
      }

      // Does all per-page work on a real change of page. If currentIndex has fallen outside items,
      // the whole selection is ignored, including the index update.
      @Override
      public void onPageSelected(final int position, boolean isBottom, View itemView) {
        if (currentIndex != position && currentIndex < items.size()) {
          if (items.get(currentIndex) instanceof AbstractFeedAd) {
            AbstractFeedAd holder = (AbstractFeedAd) items.get(currentIndex);
            holder.hide();
          }
          currentIndex = position;
          BaseNews news = getCurrentNews();
          if (news != null) {
            if (adReadTracker != null)
              adReadTracker.onPause();
            bindNews(news);
          } else {
            // Ad pages share one tracker, created with id "ad", which is paused and then marked
            // visible again on each ad page; news pages pause it so ad time stops counting.
            if (adReadTracker == null)
              adReadTracker = new ReadController("ad", MiniVideoDetail.this, 3, 1000);
            else
              adReadTracker.onPause();
            adReadTracker.onVisibilityChanged(true);
          }
          bindPlayer(position, itemView);
          scheduleAdTimer();
          // Triggers when the second-to-last page is selected; with 20 items that is position 18,
          // giving the request one page of lead time.
          if (position == ListUtil.size(items) - 2) {
            loadMore(false, true);
          }
        }
      }
    });
    loadItems();
    // Maps the video-only start index to its position in the merged list, and moves one further
    // when the loader reports an ad at that index. The delayed bind posted by loadItems reads
    // currentIndex only when it fires, so it sees the translated value.
    boolean isAd = listLoader.hasAdAt(currentIndex);
    currentIndex = listLoader.getIndexAtPosition(currentIndex);
    if (isAd) currentIndex++;   // 判断当前位置是否有广告，有则增加
    scrollToPosition(currentIndex);
    showGuideIfFirst();
    startWatchTimer();
    registerReceivers();
  }

  /**
   * Reuses the single news tracker across pages by calling setup with the new id, and creates it
   * only on the first video page. Countdown preparation, listener and visibility are applied on
   * every call.
   */
  private void bindNews(BaseNews news) {
    if (this.readTracker == null) {
      readTracker = new ReadController(news.getId(), this, 3, news.getStyle());
    } else {
      readTracker.setup(news.getId(), this, 3, news.getStyle());
    }
    readTracker.prepareCountdown();
    readTracker.setListener(readCallback);
    readTracker.onVisibilityChanged(true);
  }

  /**
   * Both player hooks are no-ops until bindNews has created the news tracker.
   */
  public void pausePlayer() {
    if (readTracker != null) {
      readTracker.startTimer();
    }
  }

  public void resumePlayer() {
    if (readTracker != null) {
      readTracker.pauseTimer();
    }
  }

  /**
   * Counts watch seconds with one long-running timer instead of starting and stopping one per
   * page.
   */
  private void startWatchTimer() {
    // Integer.MAX_VALUE milliseconds is about 24.8 days, so onFinish is not expected to run while
    // the page is open; onDestroy cancels the timer.
    countDownTimer = new CountDownTimer(Integer.MAX_VALUE, 1000) {

      @Override
      public void onTick(long millisUntilFinished) {
        if (timing) {
          watchSeconds += 1;
        }
      }

      @Override
      public void onFinish() {

      }
    }.start();
  }

  /**
   * Screen-off broadcasts go to ScreenStateChangeReceiver; close-system-dialogs broadcasts, which
   * fire on the home key, go to the home watcher, which calls back onHomeKeyPressed.
   */
  private void registerReceivers() {
    screenReceiver = new ScreenStateChangeReceiver();
    getHostActivity().registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    homeWatcher = new ReceiverHomeWatcher();
    getHostActivity().registerReceiver(homeWatcher, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    ReceiverHomeWatcher.addListener(this);
  }

  /**
   * Calls load on each feed ad in a window of ten positions starting at index: index 5 covers 5
   * through 14. Position 0 and positions past the end are skipped.
   */
  private void preloadItems(int index) {
    for (int i = index; i < index + 10; i++) {
      if (i > 0 && i < ListUtil.size(items)) {
        BaseAdItem item = items.get(i);
        if (item instanceof AbstractFeedAd) {
          AbstractFeedAd holder = (AbstractFeedAd) item;
          holder.load();
        }
      }
    }
  }

  /**
   * Rebuilds the whole merged list from allItems on each call, both at start and after each
   * load-more, then resets the adapter and scrolls to currentIndex.
   */
  private void loadItems() {
    getLoadingView().show();
    // mergeAds returns a new list; items is replaced rather than changed in place, so other code
    // must read the field again and not keep an old reference.
    items = listLoader.mergeAds(allItems, this);
    adapter.setData(items);
    adapter.notifyDataSetChanged();
    getLoadingView().hide();
    scrollToPosition(currentIndex);
    // 延迟两秒绑定当前页的播放器
    addDisposable(Observable.just(1).delay(2L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
      @Override
      public void accept(Integer result) {
        // Looks the view up when the delay ends, because the page may have changed in those two
        // seconds; a null view makes bindPlayer do nothing.
        View view = layoutManager.findViewByPosition(currentIndex);
        bindPlayer(currentIndex, view);
      }
    }));
    // Arms the popup timer for the page at currentIndex as it stands now; at first load this is
    // still the untranslated start index.
    scheduleAdTimer();
  }

  @Override
  public void onLazyLoad() {

  }

  @Override
  public void refresh() {

  }

  /**
   * Scrolls so that the item at index is at the top. Example: with items 4 to 5 visible and index
   * 5, the second child's top offset is scrolled by; targets outside the visible range use a plain
   * scrollToPosition.
   */
  public void scrollToPosition(int index) {
    try {
      int firstItem = layoutManager.findFirstVisibleItemPosition();
      int lastItem = layoutManager.findLastVisibleItemPosition();
      if (index <= firstItem) {
        //如果要跳转的位置在第一个可见项之前,则直接跳转
        recyclerView.scrollToPosition(index);
      } else if (index <= lastItem) {
        //如果要跳转的位置已经显示在了屏幕上,则滚动到该项顶部
        int top = recyclerView.getChildAt(index - firstItem).getTop();
        recyclerView.scrollBy(0, top);
      } else {
        //如果要跳转的位置在最后可见项之后,则直接跳转
        recyclerView.scrollToPosition(index);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Only an item that is a NewsItemModel with a popup ad arms the timer. Other pages leave any
   * pending runnable in place, and that runnable then skips the show because lastAdIndex no longer
   * matches.
   */
  private void scheduleAdTimer() {
    // Null when items is empty or currentIndex is past its end.
    BaseAdItem item = ListUtil.isNotEmpty(items) && currentIndex < ListUtil.size(items) ? items.get(currentIndex) : null;
    if (item != null && item instanceof NewsItemModel &&
            ((NewsItemModel) item).getPopupAd() != null) {
      lastAdIndex = currentIndex;
      if (handler == null) handler = new Handler();
      // An existing popup is marked closed and all pending handler work is removed, so at most one
      // popup timer is pending at a time.
      if (popupAd != null)
        popupAd.markClosed();
      handler.removeCallbacksAndMessages(null);
      final BaseAdItem current = item;
      // The delay is the popup's stayTime in seconds: a stayTime of 5 posts after 5000 ms. While
      // the popup is visible, the page's ad info view is hidden and then shown again when it
      // closes.
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          // 判断下是否滑动到其他页面了
          if (lastAdIndex == currentIndex) {
            popupAd = new MiniVideoPopupAd(MiniVideoDetail.this, ((NewsItemModel) current).getPopupAd());
            popupAd.setListener(new MiniVideoPopupAd.PopupAdListener() {
              @Override
              public void onShown() {
                hideAdInfo();
              }

              @Override
              public void onHidden() {
                showAdInfo();
              }
            });
            popupAd.show();
          }
        }
      }, ((NewsItemModel) item).getPopupAd().stayTime * 1000);
    }
  }

  private void hideAdInfo() {
    View view = layoutManager.findViewByPosition(currentIndex);
    if (view != null) {
      View infoView = view.findViewById(R.id.mini_video_detail_ad_info);
      if (infoView != null) infoView.setVisibility(View.INVISIBLE);
    }
  }

  private void showAdInfo() {
    View view = layoutManager.findViewByPosition(currentIndex);
    if (view != null) {
      View infoView = view.findViewById(R.id.mini_video_detail_ad_info);
      if (infoView != null) infoView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Starts playback on a video page, shows the ad on an ad page, and otherwise steps one page
   * onward. A null view does nothing, so the two-second delayed call in loadItems covers the case
   * where the page view is not laid out yet.
   */
  private void bindPlayer(int position, View holder) {
    if (holder != null) {
      preloadItems(position);
      MiniVideoView playerView = (MiniVideoView) holder.findViewById(R.id.mini_video_detail_player);
      BaseNews news = getCurrentNews();
      // Playback needs both a current news item and a player view in the page; if either is
      // missing, the page is handled as an ad or skipped.
      if (news != null && playerView != null) {
        playerView.play();   // 绑定数据，开始播放
      } else {   // 滚动到某个广告位
        // Unlike scheduleAdTimer, a NewsItemModel popup ad here is shown at once with no delay and
        // no show or hide listener.
        BaseAdItem current = ListUtil.isNotEmpty(items) && currentIndex < ListUtil.size(items) ? items.get(currentIndex) : null;
        if (current != null && current.getAd() != null) {
          if (current instanceof AbstractFeedAd) {
            ((AbstractFeedAd) current).show();
          } else if (current instanceof NewsItemModel && ((NewsItemModel) current).getPopupAd() != null) {
            popupAd = new MiniVideoPopupAd(this, ((NewsItemModel) current).getPopupAd());
            popupAd.show();
          }
        } else {
          // Example: scrollDown is true and currentIndex is 7, so next is 8. If allItems holds
          // only 8 entries, 8 is out of bounds and the index stays 7. The bound uses the size of
          // allItems, not of items.
          int next;
          if (scrollDown) {
            next = currentIndex + 1;
          } else {
            next = currentIndex - 1;
          }
          if (next < 0 || ListUtil.size(allItems) <= next) {
            next = currentIndex;
          }
          currentIndex = next;
          scrollToPosition(currentIndex);
        }
      }
    }
  }

  /**
   * Pauses the player of the page that is leaving; pages without a player view, such as ads, are
   * left as they are.
   */
  private void pauseVideoView(View holder) {
    if (holder != null) {
      MiniVideoView playerView = (MiniVideoView) holder.findViewById(R.id.mini_video_detail_player);
      if (playerView != null) {
        playerView.pause();
      }
    }
  }

  /**
   * The parameter order is url, sharefrom, type, while shareToPlatform takes the channel first.
   * The success handler passes type as realChannel to keep the two consistent.
   */
  private void fetchShareUrl(String url, final String sharefrom, final String type) {
    ShareService.getInstance().replaceDomain(url, sharefrom)
            .subscribe(new ResponseSubscriber(lifecycle) {
              @Override
              public void onSuccess(Object obj) {
                handleShareUrl((VmUrl) obj);
              }

              @Override
              public void onStart() {
                super.onStart();
                MiniVideoDetail.this.getLoadingView().show();
              }

              public void handleShareUrl(VmUrl obj) {
                MiniVideoDetail.this.getLoadingView().hide();
                // The returned URL is URL-decoded and then given the channel parameter through
                // NewsDetail2.appendChannel before use.
                String shareUrl = NewsDetail2.appendChannel(URLDecoder.decode(obj.shareurl), type);
                // Every "share2/" segment is removed, since String.replace replaces all
                // occurrences: ".../share2/abc" becomes ".../abc".
                if (shareUrl.contains("share2/")) {
                  shareUrl = shareUrl.replace("share2/", "");
                }
                MiniVideoDetail.this.shareToPlatform(type, sharefrom, shareUrl);
              }

              @Override
              public void onApiError(ApiError response) {
                super.onApiError(response);
                MiniVideoDetail.this.getLoadingView().hide();
              }
            });
  }

  /**
   * Nothing happens if the page has no current news, for example when the user swiped to an ad
   * while the URL request was running.
   */
  private void shareToPlatform(final String realChannel, final String sharefrom, String shareSnapshot) {
    final BaseNews news = getCurrentNews();
    if (news != null) {
      ShareService.getInstance().getShareConfig(realChannel, sharefrom, NewsDetail2.buildShareParams(realChannel, news.getId()))
              .subscribe(new ResponseSubscriber(lifecycle) {
                @Override
                public void onSuccess(Object obj) {
                  handleShare((VmShareList.Share) obj);
                }

                public void handleShare(VmShareList.Share share) {
                  // The server share config is overwritten with the video's title, its first image
                  // if any, the configured video share text and a fixed type before dispatch.
                  share.title = news.getTitle();
                  if (ListUtil.isNotEmpty(news.getImages())) {
                    share.imageUrl = news.getImages().get(0);
                  }
                  share.body = conf.videoShareContent;
                  share.type = "qqappid";
                  // WeChat chat gets a poster share and Moments an extended share. Qzone and the
                  // default case, which covers videoshare_qq, use the platform SDK only when
                  // getType() equals "appid", and otherwise fall back to a text share.
                  switch (realChannel) {
                    case "videoshare_wechat":   // 微信
                      ShareHelper.dispatchSharePoster(MiniVideoDetail.this, share);
                      break;
                    case "videoshare_wechatmoment":   // 朋友圈
                      ShareHelper.dispatchShareExtended(MiniVideoDetail.this, share);
                      break;
                    case "videoshare_qzone":
                      if (StringUtil.isEqual(share.getType(), "appid")) {   // 有appid则调用第三方
                        SharePlatform.getInstance().shareToQzone(
                                MiniVideoDetail.this.getHostActivity(),
                                share,
                                ShareListenerFactory.createShareListener());
                        break;
                      }
                      ShareHelper.shareTextWechat(MiniVideoDetail.this, ShareHelper.buildShareContent(share));
                      break;
                    default:
                      if (StringUtil.isEqual(share.getType(), "appid")) {   // 有appid则调用第三方
                        SharePlatform.getInstance().shareToQq(
                                MiniVideoDetail.this.getHostActivity(),
                                share,
                                ShareListenerFactory.createShareListener());
                        break;
                      }
                      // 使用已安装应用分享
                      ShareHelper.shareTextDefault(MiniVideoDetail.this, ShareHelper.buildShareContent(share));
                      break;
                  }
                }
              });
    }
  }

  /**
   * Reports watch time for the current page; the reported flag keeps this from logging twice for
   * one page.
   */
  @Override
  public void onHomeKeyPressed() {
    reportWatchTime("home");
  }

  /**
   * Removes pending popup timers and pauses reading before showing the overlay. The popup timer is
   * armed again only on the next page selection, not when the overlay closes.
   */
  public void showShareOverlay() {
    if (handler != null) handler.removeCallbacksAndMessages(null);
    ReadController.pauseRead(readTracker);
    overlayShown = true;
    Overlay.create(R.layout.overlay__news_share)
            .setOnCreated(new Overlay.OnOverlayCreated() {
              private Overlay overlay;

              private View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  CrashTrail.getInstance().onClickEventEnter(v, MiniVideoDetail.class);
                  // Share buttons reuse the fragment's onClick and then close the overlay; the
                  // isAdded check avoids dismissing an overlay that has already gone.
                  MiniVideoDetail.this.onClick(v);
                  if (overlay != null && overlay.isAdded())
                    overlay.dismiss();
                  CrashTrail.getInstance().onClickEventEnd(v, MiniVideoDetail.class);
                }
              };

              @Override
              public void onCreated(final Overlay overlay, View view) {
                this.overlay = overlay;
                view.findViewById(R.id.overlay_news_share_wx).setOnClickListener(clickListener);
                view.findViewById(R.id.overlay_news_share_wx_circle).setOnClickListener(clickListener);
                view.findViewById(R.id.overlay_news_share_qq).setOnClickListener(clickListener);
                view.findViewById(R.id.overlay_news_share_qzone).setOnClickListener(clickListener);
                view.findViewById(R.id.overlay_news_share_close).setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                    CrashTrail.getInstance().onClickEventEnter(v, MiniVideoDetail.class);
                    overlay.dismiss();
                    CrashTrail.getInstance().onClickEventEnd(v, MiniVideoDetail.class);
                  }
                });
              }
            })
            .setOnDismiss(new ActionCallback() {
              // Clearing overlayShown before resuming keeps onShown and this callback in agreement
              // about whether the news tracker should run.
              @Override
              public void call() {
                overlayShown = false;
                ReadController.resumeRead(readTracker);
              }
            })
            .show(getHostActivity());
  }

  /**
   * Returns getAd() of the NewsItemModel at currentIndex. It is null for an empty list, an index
   * past the end, or any item that is not a NewsItemModel, such as a feed ad.
   */
  public BaseNews getCurrentNews() {
    BaseAdItem data = ListUtil.isNotEmpty(items)
            && currentIndex < ListUtil.size(items)
            ? items.get(currentIndex) : null;
    return data instanceof NewsItemModel ? ((NewsItemModel) data).getAd() : null;
  }

  /**
   * True only for AbstractFeedAd items; a NewsItemModel carrying a popup ad does not count as an
   * ad page here.
   */
  private boolean isCurrentAd() {
    return items != null && currentIndex < items.size() && items.get(currentIndex) instanceof AbstractFeedAd;
  }

  /**
   * While an AbstractFeedAd page is showing and its tracker exists, only that tracker is resumed.
   * The method then returns before super.onShown().
   */
  @Override
  public void onShown() {
    if (isCurrentAd() && adReadTracker != null) {
      adReadTracker.onVisibilityChanged(true);
      return;
    }
    // The network reporter is resumed here and paused in onHidden, so the two calls stay paired.
    NetworkStateReporter.getInstance().resume();
    if (readTracker != null && !overlayShown) {
      readTracker.onVisibilityChanged(true);
    }
    if (popupAd != null) popupAd.restore();
    super.onShown();
  }

  /**
   * This has the same early return as on resume: on an ad page with a tracker,
   * super.onHidden() is not reached.
   */
  @Override
  public void onHidden() {
    if (isCurrentAd() && adReadTracker != null) {
      adReadTracker.onPause();
      return;
    }
    NetworkStateReporter.getInstance().pause();
    // Pending popup timers are removed and any open popup is dismissed, so a popup cannot appear
    // while the fragment is hidden.
    if (handler != null) handler.removeCallbacksAndMessages(null);
    if (readTracker != null) {
      readTracker.onPause();
    }
    if (popupAd != null) popupAd.dismiss();
    super.onHidden();
  }

  /**
   * The first back press only closes the first-run guide if it is showing; a later press leaves
   * the page. It always returns true, so the host never handles back itself.
   */
  @Override
  public boolean onBackPressed() {
    if (!dismissGuideOverlay()) {
      exitPage();
    }
    return true;
  }

  /**
   * The result tells the caller where playback stopped: the item's position field for a
   * NewsItemModel, -1 for other item types, and 0 when currentIndex is past the end of a non-empty
   * list.
   */
  private void exitPage() {
    if (popupAd != null)
      popupAd.dismiss();
    if (adReadTracker != null)
      adReadTracker.stopDisplay();
    if (ListUtil.isNotEmpty(items) && currentIndex >= items.size()) {
      setResult(Integer.valueOf(0)).close();
    } else {
      BaseAdItem data = items.get(currentIndex);
      setResult(Integer.valueOf(data instanceof NewsItemModel ? data.position : -1)).close();
    }
  }

  /**
   * Returns true only when it actually dismissed a visible guide, which lets onBackPressed use the
   * first press on it.
   */
  private boolean dismissGuideOverlay() {
    if (guideOverlay != null && guideOverlay.isAdded()) {
      guideOverlay.dismiss();
      guideOverlay = null;
      return true;
    }
    return false;
  }

  /**
   * Trackers are destroyed first, then receivers are removed and the last watch time is reported.
   * After that the timer is cancelled, the loading helper detached and the network reporter
   * released.
   */
  @Override
  public void onDestroy() {
    if (guideOverlay != null) {
      guideOverlay.dismiss();
      guideOverlay = null;
    }
    if (readTracker != null)
      readTracker.destroy();
    if (adReadTracker != null)
      adReadTracker.destroy();
    super.onDestroy();
    unregisterReceivers();
    reportWatchTime("destroy");
    CountDownHelper.cancelTimer(countDownTimer);
    loadingHelper.detach();
    NetworkStateReporter.getInstance().release();
  }

  /**
   * Relies on registerReceivers having run in initView; Context.unregisterReceiver throws
   * IllegalArgumentException for a receiver that was never registered.
   */
  private void unregisterReceivers() {
    getHostActivity().unregisterReceiver(screenReceiver);
    getHostActivity().unregisterReceiver(homeWatcher);
    ReceiverHomeWatcher.removeListener(this);
  }

  @Override
  public ControllerState close() {
    refreshCurrentItem();
    return super.close();
  }

  /**
   * Closes a ToutiaoVideoAd at the current index before the page closes. The bound check uses the
   * size of allItems, while the item is read from items.
   */
  private void refreshCurrentItem() {
    BaseAdItem data = ListUtil.size(allItems) > currentIndex ? items.get(currentIndex) : null;
    if (data instanceof ToutiaoVideoAd) {
      ((ToutiaoVideoAd) data).close();
    }
  }

  /**
   * Logs at most once per page, and only with a current news item and at least one counted second.
   * Example: 12 ticks while timing was true logs 12 seconds. The action argument is not forwarded
   * to the log.
   */
  public void reportWatchTime(String action) {
    BaseNews news = getCurrentNews();
    if (!reported && news != null && watchSeconds > 0) {
      EventLogger.logNewsView("小视频详情页", news, watchSeconds, "feed", NewsFeedCache2.getTypeCode(news), null, null);
      reported = true;
    }
  }

  /**
   * Only AbstractFeedAd items are replaced, at their own index field; any exception, such as an
   * index outside items, is printed and ignored.
   */
  public void updateItem(final BaseAdItem item) {
    try {
      if (item instanceof AbstractFeedAd) {
        final int index = item.index;
        items.set(index, item);
        if(recyclerView != null) {
          // The adapter update is posted so it runs after the current frame. If the RecyclerView
          // is still computing layout at that point, the notify is skipped, although the list
          // entry has already been replaced.
          recyclerView.post(new Runnable() {
            @Override
            public void run() {
              if (!recyclerView.isComputingLayout()) {
                adapter.setData(items);
                adapter.notifyItemChanged(index);
              }
            }
          });
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The flag is written as false before the guide is shown, so the guide appears only on the first
   * play even if the page closes early.
   */
  private void showGuideIfFirst() {
    if (Pref.getBoolean("first_play_mini_video", new boolean[]{true})) {
      Pref.edit().putBoolean("first_play_mini_video", false).apply();
      guideOverlay = Overlay.create(R.layout.mini_video_guide).show(getHostActivity());
    }
  }

  /**
   * Loads the next batch in a background task; every UI change in the callbacks is posted to the
   * main thread through the host activity.
   */
  private void loadMore(boolean refresh, final boolean showLoading) {
    AsyncTaskUtil.execute(new BackgroundTask() {
      @Override
      protected void doInBackground() {
        listLoader.loadMiniVideos(MiniVideoDetail.this, false, showLoading,
                new ListCallback<BaseAdItem>() {
                  @Override
                  public void onSuccess(final List<BaseAdItem> items) {
                    if (MiniVideoDetail.this.getHostActivity() == null) return; // the page was closed while loading
                    MiniVideoDetail.this.getHostActivity().runOnUiThread(new Runnable() {
                      @Override
                      public void run() {
                        MiniVideoDetail.this.getLoadingView().hide();
                        // New items go to allItems and to the feed tab, and then loadItems
                        // rebuilds the merged list from the start and rebinds the player after its
                        // two-second delay.
                        allItems.addAll(items);
                        tabVideos.appendItems(items);   // 把上拉加载的视频item添加到流布局中
                        loadItems();
                      }
                    });
                  }

                  @Override
                  public void onStart() {
                    super.onStart();
                    MiniVideoDetail.this.getHostActivity().runOnUiThread(new Runnable() {
                      @Override
                      public void run() {
                        if (showLoading)
                          MiniVideoDetail.this.getLoadingView().show();
                      }
                    });
                  }

                  // Hides the loading view whether or not the load succeeded; the host-activity
                  // check skips this once the page has closed.
                  @Override
                  public void onFinish() {
                    super.onFinish();
                    if (MiniVideoDetail.this.getHostActivity() == null) return;
                    MiniVideoDetail.this.getHostActivity().runOnUiThread(new Runnable() {
                      @Override
                      public void run() {
                        MiniVideoDetail.this.getLoadingView().hide();
                      }
                    });
                  }
                });
      }
    });
  }

  /**
   * Runs on the main thread per its Subscribe annotation; only the screen-off action triggers a
   * report.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onScreenStateChanged(String action) {
    if (Intent.ACTION_SCREEN_OFF.equals(action)) {
      reportWatchTime("screen");
    }
  }
}
