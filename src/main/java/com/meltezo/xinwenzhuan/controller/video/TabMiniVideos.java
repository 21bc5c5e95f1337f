/*
 * Shows mini videos and ad items in a two-column grid tab, with pull-to-refresh, load-more and a
 * retry button. loadVideos asks a MiniVideoAdLoader for items on a background task and hands the
 * result back to the UI thread, where showData either replaces the list or appends to it. The
 * items list is shared by the adapter, updateItem, the click handler and the public accessors. The
 * hasRefreshHeader flag ties showData to the grid span lookup. MiniVideoDetail is opened on click,
 * and its result scrolls the grid back to the matching item.
 */
package com.meltezo.xinwenzhuan.controller.video;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltezo.xinwenzhuan.controller.HomeFeeds;
import com.meltezo.xinwenzhuan.controller.HomeReadTask;
import com.meltezo.xinwenzhuan.controller.TabBase;
import com.meltezo.xinwenzhuan.helper.ImageLoader;
import com.meltezo.xinwenzhuan.model.BaseNews;
import com.meltezo.xinwenzhuan.model.MiniVideoAdLoader;
import com.meltezo.xinwenzhuan.model.MiniVideoCache;
import com.meltezo.xinwenzhuan.model.feed.BaseAdItem;
import com.meltezo.xinwenzhuan.model.feed.BaiduFeedAd;
import com.meltezo.xinwenzhuan.model.feed.NewsItemModel;
import com.meltezo.xinwenzhuan.model.feed.RefreshHeaderItem;
import com.meltezo.xinwenzhuan.remote.model.VmReadNews;
import com.meltezo.xinwenzhuan.viewholder.feed.RefreshNumVH;
import com.meltezo.xinwenzhuan.viewholder.minivideo.MiniVideoItemViewHolder;
import com.galriria.base.ActionCallback;
import com.galriria.base.Callback;
import com.galriria.base.ListCallback;
import com.galriria.base.ListUtil;
import com.galriria.base.controller.ControllerState;
import com.galriria.base.helper.AsyncTaskUtil;
import com.galriria.base.helper.BackgroundTask;
import com.galriria.base.helper.ToastUtils;
import com.galriria.base.helper.ViewUtils;
import com.galriria.base.view.CHGridLayoutManager;
import com.galriria.base.view.RecyclerView;
import com.xubai.taojinhao.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TabMiniVideos extends TabBase {

    private boolean preload;
    private TextView loadAgainView;
    private RelativeLayout loadContainer;
    private View loadContentView;

    /**
     * True while a RefreshHeaderItem sits at index 0. showData sets it, its delayed runnable
     * clears it, and the span lookup reads it so the header fills a whole row.
     */
    private boolean hasRefreshHeader;

    /**
     * Kept so updateItem can notify a single changed position without going through
     * recyclerView.getAdapter().
     */
    private RecyclerView.RecyclerAdapter adapter;

    /**
     * Fields are set directly on the new instance before initArguments runs, so initArguments
     * already sees feeds, channelId and pageId.
     */
    public static TabMiniVideos newInstance(HomeFeeds parent, String channelId, String pageId, boolean preload) {
        TabMiniVideos fragment = new TabMiniVideos();
        fragment.feeds = parent;
        fragment.channelId = channelId;
        fragment.pageId = pageId;
        fragment.preload = preload;
        fragment.initArguments();
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.mini_videos;
    }

    @Override
    protected int getRecyclerViewId() {
        return  R.id.videos;
    }

    /**
     * The adapter and the items list are created here before the first loadVideos call. showData
     * writes into items, so the first load has to come after them.
     */
    @Override
    public void initView() {
        super.initView();

        this.exposureType = "AppExposureMiniVideo";

        this.getSwipeBackLayout().setEnableGesture(false);

        loadContainer = (RelativeLayout) findView(R.id.tab_mini_video_load_container);

        loadContentView = findView(R.id.tab_mini_video_load_content);

        loadAgainView = (TextView) findView(R.id.tab_mini_video_load_again);
        // Retry runs a plain load: no reset and no load-more.
        loadAgainView.setOnClickListener(v -> {
            loadVideos(false, false);
        });

        recyclerView.addItemDecoration(new SpaceItemDecoration(2));

        // Two columns. With a header and 10 videos (11 items), position 0 spans both columns and
        // positions 1 to 10 fill five rows of two.
        GridLayoutManager layoutManager = new CHGridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // the refresh header spans the whole row
                return (position == 0 && hasRefreshHeader ? 2 : 1);
            }
        });

        recyclerView.setLayoutManager(layoutManager);

        // Pull-to-refresh goes through onRewardCompleted, which runs a reset load. Load-more is
        // switched off as soon as it fires, and showData switches it on again when the pull-up
        // result arrives, so only one load-more request runs at a time.
        recyclerView
                .setOnRefresh(this::onRewardCompleted)
                .setOnLoadMore(() -> {
                    loadVideos(false, true);
                    recyclerView.setLoadMoreEnabled(false);
                })

                .setAdapter(adapter = new RecyclerView.RecyclerAdapter(items = new ArrayList<>(), (container, type) ->
                        new MiniVideoViewHolder(container, R.layout.mini_video_item)) {
                    @Override
                    public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                        return createHolder(parent, viewType);
                    }

                    @Override
                    public void onViewAttachedToWindow(android.support.v7.widget.RecyclerView.ViewHolder holder) {
                        onHolderAttached((RecyclerView.RecyclerViewHolder) holder);
                    }

                    // View types come from getItemViewType. 101 is a video, 104 an ad and 2001 the
                    // refresh header; any other code falls back to the base adapter.
                    @Override
                    public RecyclerView.RecyclerViewHolder createHolder(ViewGroup parent, int viewType) {
                        RecyclerView.RecyclerViewHolder viewHolder;

                        switch (viewType) {
                            // mini video item
                            case 101:
                                viewHolder = createHolder((container, type) -> new MiniVideoViewHolder(container, R.layout.mini_video_item), parent, viewType);
                                break;

                            // ad item
                            case 104:
                                viewHolder = createHolder((container, type) -> new MiniVideoItemViewHolder(container, R.layout.mini_video_item_ad, TabMiniVideos.this), parent, viewType);
                                break;

                            // refresh header
                            case 2001:
                                viewHolder = createHolder((container, type) -> new RefreshNumVH(container, R.layout.home_news__item_refresh_num, true), parent, viewType);
                                break;

                            default:
                                viewHolder = super.createHolder(parent, viewType);
                        }

                        return viewHolder;
                    }

                    @Override
                    public int getItemViewType(int position) {
                        // Every entry in items is read as a BaseAdItem, and its getType value
                        // picks the holder in createHolder.
                        return ((BaseAdItem) getItems().get(position)).getType();
                    }

                    // Calls super first, then refreshes the slot for news items that already carry
                    // an ad; updateItem only acts on BaiduFeedAd. A position of -1 means the
                    // holder is no longer bound. Exceptions are printed and swallowed so a bad
                    // item does not break the attach.
                    public void onHolderAttached(RecyclerView.RecyclerViewHolder holder) {
                        super.onViewAttachedToWindow(holder);
                        try {
                            int pos = holder.getAdapterPosition();
                            if (pos > -1) {
                                BaseNews news;
                                if (items.get(pos) instanceof NewsItemModel) {
                                    news = (BaseNews) (items.get(pos).getAd());
                                    if (news != null) {
                                        updateItem(items.get(pos));
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });

        loadVideos(false, false);
    }

    /**
     * Created lazily by the first loadVideos call. Until then registerRewardCallback does nothing,
     * and appendItems and the click result would hit a null loader.
     */
    private MiniVideoAdLoader videoRepository;
    private List<BaseAdItem> items, relatedVideos;

    /**
     * reset clears the list and shows the refresh header; loadMore appends and restores the
     * load-more state. Only onSuccess is overridden, and it hops back to the UI thread because
     * showData touches views.
     */
    private void loadVideos(boolean reset, boolean loadMore) {
        if (videoRepository == null) {
            videoRepository = new MiniVideoAdLoader();

            relatedVideos = new ArrayList<>();
        }

        AsyncTaskUtil.execute(new BackgroundTask() {
            @Override
            protected void doInBackground() {
                videoRepository.loadMiniVideos(TabMiniVideos.this, true, loadMore, new ListCallback<BaseAdItem>() {
                    @Override
                    public void onSuccess(final List<BaseAdItem> videoItems) {
                        getHostActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showData(videoItems, loadMore, reset);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Scrolls to the top, looks the list up again if the field is still null, shows the refresh
     * spinner, and then starts a reset load.
     */
    @Override
    public void onRewardCompleted() {
        scrollToTop();

        if (recyclerView == null) {
            recyclerView = (RecyclerView) findView(R.id.videos);
        }

        if (recyclerView != null) {
            recyclerView.setRefreshing(true);
        }

        loadVideos(true, false);
    }

    /**
     * Does nothing here; the first load is started from initView.
     */
    @Override
    public void onLazyLoad() { }

    @Override
    public void refresh() { }

    @Override
    public boolean onBackPressed() {
        // The press is always consumed by returning true; the handling itself is delegated to
        // HomeReadTask.
        HomeReadTask.handleBackPress(this, true);

        return true;
    }

    /**
     * onPullUp receives loadMore and onPullDown receives reset. The load container is hidden and
     * the matching spinner stops on every result. An empty or null result only shows a toast and
     * leaves items unchanged.
     */
    private void showData(List<BaseAdItem> models, boolean onPullUp, boolean onPullDown) {
        if (loadContainer != null) {
            loadContainer.setVisibility(View.GONE);
        }

        if (onPullUp) {
            recyclerView.setLoadingMore(false);
            recyclerView.setLoadMoreEnabled(true);
        } else {
            recyclerView.setRefreshing(false);
        }

        if (ListUtil.isNotEmpty(models)) {
            int startIndex = this.items.size();
            // Reset with 10 models leaves 11 items: the header at index 0 plus the 10 videos.
            // About 1600 ms later the header is removed and 10 remain.
            if (onPullDown) {
                this.items.clear();
                this.items.add(0, new RefreshHeaderItem(0, 0, null));
                hasRefreshHeader = true;

                // drop the refresh header again after a short delay
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BaseAdItem header;
                        // Removes index 0 only if it is still a header (type 2001), so a video
                        // that has moved to the top is not dropped.
                        if ((header = items.get(0)) != null && header.getType() == 2001) {
                            items.remove(0);
                            hasRefreshHeader = false;

                            recyclerView.getAdapter().notifyItemRemoved(0);
                        }
                    }
                }, 1600);
            }

            this.items.addAll(models);
            // Redraws the whole grid, which covers both the cleared-and-refilled case and the
            // appended case.
            recyclerView.getAdapter().notifyDataSetChanged();

        } else {
            ToastUtils.showShort("没有最新内容");
        }
    }

    /**
     * Maps a BaiduFeedAd index to an adapter position, adding 1 while the header is present, so
     * index 4 becomes position 5. The slot is replaced only when it has no ad yet and the position
     * is inside the list. The notify is posted to a later frame and skipped during a layout pass,
     * because RecyclerView rejects adapter notifications while it is computing layout.
     */
    public void updateItem(BaseAdItem model) {
        try {
            if (model instanceof BaiduFeedAd) {
                int pos;
                // shift by one when the refresh header is at the top
                if (items.get(0) instanceof RefreshHeaderItem) {
                    pos = ((BaiduFeedAd) model).index + 1;
                } else {
                    pos = ((BaiduFeedAd) model).index;
                }

                if (model.getAd() == null && items.size() > 0 && pos < items.size()) {
                    BaseAdItem item = videoRepository.insertItemAt(model, this);
                    items.set(pos, item);
                }

                if (recyclerView != null) {
                    final int position = pos;

                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!recyclerView.isComputingLayout()) {
                                adapter.notifyItemChanged(position);
                            }
                        }
                    });
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the field itself, not a copy, so callers share the same list as this tab.
     */
    public List<BaseAdItem> releaseArticleHolders() {
        return relatedVideos;
    }

    public void setRelatedVideos(List<BaseAdItem> models) {
        relatedVideos = models;
    }

    /**
     * Returns the live list the adapter reads from.
     */
    public List<BaseAdItem> releaseVideoHolders() {
        return items;
    }

    public void setItems(List<BaseAdItem> models) {
        items = models;
    }

    /**
     * Builds display items from the models through the loader and appends them. The loader must
     * already exist, which needs at least one loadVideos call.
     */
    public void appendItems(List<BaseAdItem> models) {
        List<BaseAdItem> others = videoRepository.buildVideoItems(this, models);

        items.addAll(others);
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Clears the shared MiniVideoCache, then has the loader call onRewardCompleted, which triggers
     * a full reset load.
     */
    @Override
    public void registerRewardCallback() {
        MiniVideoCache.getInstance().clear();
        if (videoRepository != null) {
            videoRepository.initWithCallback(new ActionCallback() {
                @Override
                public void call() {
                    onRewardCompleted();
                }
            });
        }
    }

    /**
     * Every cell gets the spacing on its left and right and twice the spacing below; the dp value
     * is converted to pixels once, in the constructor.
     */
    public class SpaceItemDecoration extends android.support.v7.widget.RecyclerView.ItemDecoration {
        private int spacing;
        SpaceItemDecoration(int space) {
            this.spacing = ViewUtils.dpToPx(space);
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                @NonNull android.support.v7.widget.RecyclerView parent,
                @NonNull android.support.v7.widget.RecyclerView.State state) {
            outRect.set(this.spacing, 0, this.spacing, (this.spacing * 2));
        }
    }

    public class MiniVideoViewHolder extends RecyclerView.RecyclerViewHolder {

        private ImageView coverView;
        private TextView titleView, playedView, likeView;

        public MiniVideoViewHolder(ViewGroup parent, int resource) {
            super(parent, resource);
        }

        @Override
        public void findViews() {
            coverView = (ImageView) findView(com.meltezo.player.R.id.image);
            titleView = (TextView) findView(android.support.v4.R.id.title);
            playedView = (TextView) findView(R.id.played);
            likeView = (TextView) findView(R.id.thumb_up);
        }

        /**
         * Binds only items that carry an ad. The cover image is loaded using the slot id, with the
         * same placeholder shown while loading and on error.
         */
        @Override
        public void bind(int position) {
            BaseAdItem item = (BaseAdItem) getItem(position);
            if (item != null && item.hasAd()) {
                ImageLoader.loadFragmentImageWithPlaceholder(TabMiniVideos.this, item.getAdSlotId(), coverView, true, R.mipmap.bg_mini_video, R.mipmap.bg_mini_video);
                titleView.setText(item.getDescription());

                String playCount = "";
                // Counts above 10000 are shown in units of 万 with one decimal, so 12345 becomes
                // "1.2万". Counts of 10000 or below are shown as the plain number, so 10000 stays
                // "10000".
                if (item.getLayout() > 10000) {
                    playCount = String.format(Locale.CHINA, "%.1f万", (item.getLayout() / 10000.0));
                } else {
                    playCount += item.getLayout();
                }
                playedView.setText(playCount);

                // The like count is hidden unless isMuted returns true. A display type of 0 shows
                // the view with empty text, and any other value shows that number.
                if (!item.isMuted()) {
                    ViewUtils.hide(likeView);
                } else {
                    if (item.getDisplayType() == 0)
                        likeView.setText("");
                    else
                        likeView.setText(String.valueOf(item.getDisplayType()));
                    ViewUtils.show(likeView);
                }
            }
        }

        /**
         * Only items whose ad is a BaseNews open the detail screen, which gets the related list
         * and the item's position. After the detail screen is opened, openNews records the read
         * for this page and feed position.
         */
        @Override
        public void onItemClick(int position, int adapterPosition) {
            BaseAdItem item = (BaseAdItem) getItem(position);
            if (item != null && item.hasAd() && item.getAd() instanceof BaseNews) {
                TabMiniVideos.this.open(MiniVideoDetail.newInstance(TabMiniVideos.this, relatedVideos, item.position)
                        .setReadCallback(new Callback<VmReadNews>() {
                            @Override
                            public void onResult(VmReadNews resource) {
                                // A red bag is shown only for a non-null read result.
                                if (resource != null) {
                                    showRedBag(resource);
                                }
                            }
                        }).setResultListener(new ControllerState.ResultListener() {
                            @Override
                            public void onResult(ControllerState.ResultHolder rh) {
                                if (rh.isSuccess()) {
                                    // The result data must be an Integer id, and findMatchingValue
                                    // turns it into an index in items.
                                    final int id = (Integer) rh.getData();
                                    int matchIndex = videoRepository.findMatchingValue(id, items);

                                    final int position = matchIndex;
                                    // Waits 200 ms, then scrolls only if the id is not -1 and the
                                    // index is inside the list. It also redraws the item and its
                                    // existing neighbours on either side.
                                    recyclerView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (id != -1 && position < ListUtil.size(items)) {
                                                recyclerView.smoothScrollToPosition(position);

                                                if ((position-1) >= 0) {
                                                    recyclerView.getAdapter().notifyItemChanged(position-1);
                                                }

                                                if ((position+1) < ListUtil.size(items)) {
                                                    recyclerView.getAdapter().notifyItemChanged(position+1);
                                                }

                                                recyclerView.getAdapter().notifyItemChanged(position);
                                            }
                                        }
                                    }, 200);
                                }
                            }
                        }));

                ((BaseNews) item.getAd()).openNews("新闻赚钱页", pageId, item.position, false, getFeedPosition());
            }
        }

    }
}
