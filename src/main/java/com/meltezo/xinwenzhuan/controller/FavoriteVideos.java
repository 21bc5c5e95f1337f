/*
 * Shows the user's favorited videos as a paged list that loads more on scroll, opens an item for
 * playback or detail, and deletes an item after a confirm dialog. initView builds the list over
 * the shared favorites array and starts the first load, and loadFavorites appends each page and
 * moves nextPage forward. Any result from an opened screen reloads the list from the start.
 * nextPage counts rows already loaded and is -1 when there is no more data. The empty-state view
 * is inflated from a stub the first time the list turns out empty.
 */
package com.meltezo.xinwenzhuan.controller;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.lib_http.BaseResponse;
import com.meltezo.xinwenzhuan.helper.ImageLoader;
import com.meltezo.xinwenzhuan.helper.OverlayHelper;
import com.meltezo.xinwenzhuan.model.UserInfo;
import com.meltezo.xinwenzhuan.remote.api.CommentApi;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmFavorites;
import com.galriria.base.Action;
import com.galriria.base.ActionCallback;
import com.galriria.base.ListUtil;
import com.galriria.base.controller.ControllerState;
import com.galriria.base.helper.ViewUtils;
import com.galriria.base.view.RecyclerView;
import com.xubai.taojinhao.R;

import java.util.ArrayList;
import java.util.List;

public class FavoriteVideos extends BaseViewPagerFragment {

    /**
     * Builds the fragment and calls initArguments on it before handing it out.
     */
    public static FavoriteVideos newInstance() {
        FavoriteVideos f = new FavoriteVideos();
        f.initArguments();
        return f;
    }

    private RecyclerView recyclerView;
    private List<UserInfo> favorites;
    /**
     * Offset of the next page to request. It starts at 0 and grows by the number of rows each page
     * returns. It becomes -1 once a page comes back empty, which stops further requests until a
     * clear reload.
     */
    private int nextPage = 0;
    /**
     * Null until the list is first found empty and the stub is inflated. After that, the same
     * inflated view is shown or hidden.
     */
    private View emptyView;

    @Override
    public int getLayoutId() {
        return R.layout.favorite_videos;
    }

    @Override
    public void initView() {
        super.initView();
        recyclerView = (RecyclerView) findView(R.id.favorite_video_list);
        // The adapter is given the favorites list itself, created in the same expression. Any add,
        // clear or remove on favorites therefore changes what the adapter shows, and must be
        // followed by a notify call.
        recyclerView.setup()
                .setOnLoadMore(new ActionCallback() {
                    @Override
                    public void call() {
                        loadFavorites(false);
                    }
                })
                .setAdapter(new RecyclerView.RecyclerAdapter(
                        favorites = new ArrayList<>(),
                        new RecyclerView.ViewHolderFactory() {
                            @Override
                            public RecyclerView.RecyclerViewHolder create(ViewGroup parent, int viewType) {
                                return new VideoItemHolder(parent, R.layout.favorite_video__item);
                            }
                        }
                ));
        // First page. clear is false because the list is still empty here.
        loadFavorites(false);
    }

    @Override
    public void onLazyLoad() {

    }

    @Override
    public void refresh() {

    }

    /**
     * When clear is true, the offset resets to 0 at once, but the list is emptied only when the
     * response arrives, so old rows stay visible during the request. Example: after two pages of
     * 10 rows, nextPage is 20. A page of 0 rows then sets it to -1, and later load-more calls
     * return without a request.
     */
    private void loadFavorites(final boolean clear) {
        if (clear) nextPage = 0;
        if (nextPage != -1) {
            CommentApi.getInstance().getFavoriteList(nextPage, 1).subscribe(new ResponseSubscriber(lifecycle) {
                @Override
                public void onSuccess(Object o) {
                    handleFavorites((List<VmFavorites.Favorite>) o);
                }

                public void handleFavorites(List<VmFavorites.Favorite> vm) {
                    // Both spinners are stopped whichever way the load was started, refresh or
                    // load-more.
                    recyclerView.setRefreshing(false);
                    recyclerView.setLoadingMore(false);
                    if (clear) {
                        favorites.clear();
                    }
                    if (ListUtil.isNotEmpty(vm)) {
                        favorites.addAll(vm);
                        // Advances by the row count, not by one: from 20 with 10 new rows it
                        // becomes 30.
                        nextPage = nextPage + ListUtil.size(vm);
                    } else {
                        nextPage = -1;
                    }
                    // A full rebind is used because one response may both clear and append.
                    recyclerView.getAdapter().notifyDataSetChanged();
                    updateEmptyView();
                }
            });
        }
    }

    /**
     * Inflating a ViewStub replaces it in the hierarchy, so findView returns the stub only the
     * first time. After that, layoutStub is null and the kept emptyView is reused.
     */
    private void updateEmptyView() {
        if (ListUtil.isEmpty(favorites)) {
            ViewStub layoutStub = (ViewStub) findView(R.id.favorite_none);
            if (layoutStub != null)
                emptyView = layoutStub.inflate();
            ViewUtils.show(emptyView);
        } else {
            ViewUtils.hide(emptyView);
        }
    }

    /**
     * Row holder for one favorite. It binds title, first image and author, opens the item on row
     * click, and asks before deleting when the delete view is clicked.
     */
    private class VideoItemHolder extends RecyclerView.RecyclerViewHolder {

        private TextView titleView;
        private ImageView imageView;
        private TextView upNameView;
        private TextView deleteView;

        VideoItemHolder(ViewGroup parent, int layout) {
            super(parent, layout);
        }

        @Override
        public void findViews() {
            // The title and image IDs come from library R classes, and the other two from the
            // app's own R.
            titleView = (TextView) findView(android.support.v4.R.id.title);
            imageView = (ImageView) findView(com.meltezo.player.R.id.image);
            upNameView = (TextView) findView(R.id.upName);
            deleteView = (TextView) findView(R.id.delete);
        }

        @Override
        public void bind(int position) {
            UserInfo newsInfo = (UserInfo) getItem(position);
            titleView.setText(newsInfo.getTitle());
            // A null or empty image list, or a non-String entry, throws here. That is ignored, and
            // the image is cleared instead of loaded.
            String imageUrl = null;
            try {
                imageUrl = (String) newsInfo.getImages().get(0);
            } catch (Exception e) {
                // item may have no image
            }
            if (imageUrl != null) {
                ImageLoader.loadFragmentImage(FavoriteVideos.this, imageUrl, imageView, false);
            } else {
                imageView.setImageDrawable(null);
            }
            upNameView.setText(newsInfo.getAuthor());
            // Set on every bind, so a recycled holder replaces its earlier listener.
            deleteView.setOnClickListener(this);
        }

        @Override
        public void onItemClick(int position, int viewType) {
            super.onItemClick(position, viewType);
            final VmFavorites.Favorite favorite = (VmFavorites.Favorite) getItem(position);
            // Play mode 2 opens the article detail, and every other mode opens the player. Either way
            // the result reloads the list.
            if (favorite.getPlayMode() == 2) {
                open(NewsDetail2.newInstance(favorite, "视频", "0", "favorite").setResultListener(resultListener));
            } else {
                open(VideoPlayer.newInstance(favorite, true).setResultListener(resultListener));
            }
        }

        @Override
        public void onChildClick(final int position, int type, View v) {
            // The item and position are captured before the dialog opens, so the request deletes
            // the row that was clicked.
            final VmFavorites.Favorite favorite = (VmFavorites.Favorite) getItem(position);
            OverlayHelper.showDeleteFavoriteDialog(FavoriteVideos.this, new Action() {
                @Override
                public void onAction() {
                    CommentApi.getInstance().deleteFavorites(favorite.id, 1).subscribe(new ResponseSubscriber(lifecycle) {
                        @Override
                        public void onSuccess(Object o) {
                            handleDelete((BaseResponse) o);
                        }

                        public void handleDelete(BaseResponse response) {
                            // The position is the one captured when the dialog was opened. Only
                            // that row is removed and animated, and nextPage moves back by one.
                            favorites.remove(position);
                            // Skipped when nextPage is 0 or -1, so -1 keeps meaning no more pages
                            // and 0 never goes negative.
                            if (nextPage > 0) nextPage--;
                            recyclerView.getAdapter().notifyItemRemoved(position);
                        }
                    });
                }
            });
        }
    }

    /**
     * resultHolder is not inspected, so any result from the detail or player screen, success or
     * not, reloads the list from offset 0.
     */
    private ControllerState.ResultListener resultListener = new ControllerState.ResultListener() {
        @Override
        public void onResult(ControllerState.ResultHolder resultHolder) {
            loadFavorites(true);
        }
    };
}
