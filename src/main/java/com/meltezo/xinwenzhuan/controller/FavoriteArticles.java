/*
 * Shows the user's favorite articles as a paged list with four row layouts, lets each row be
 * deleted, and opens the detail page on tap. initView must call setUpList before loadFavorites,
 * because setUpList creates the articles list that the loader fills. nextPage is an item offset
 * that grows by each page's size and is reset, decremented or set to -1 by loads and deletes. When
 * a detail page opened from here returns any result, the list reloads from offset 0.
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

public class FavoriteArticles extends BaseViewPagerFragment {
    private RecyclerView listView;
    /**
     * Holds the Favorite objects returned by the server; the holders read them as UserInfo, and
     * the delete path casts them back to Favorite.
     */
    private List<UserInfo> articles;

    /**
     * Offset sent to getFavoriteList, counted in items rather than pages: after pages of 10 and 7
     * items it is 17.
     */
    private int nextPage = 0;
    /**
     * Inflated from the favorite_none stub the first time the list is empty, then reused.
     */
    private View emptyView;

    public static FavoriteArticles newInstance() {
        FavoriteArticles news = new FavoriteArticles();
        news.initArguments();
        return news;
    }

    /**
     * The holder's contents are not read: any result from a detail page causes a full reload from
     * offset 0.
     */
    private ControllerState.ResultListener changeListener = new ControllerState.ResultListener() {
        @Override
        public void onResult(ControllerState.ResultHolder holder) {
            loadFavorites(true);
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.favorite_articles;
    }

    @Override
    public void initView() {
        super.initView();
        listView = findView(R.id.favorite_article_list);
        setUpList();
        loadFavorites(false);
    }

    @Override
    public void onLazyLoad() {

    }

    @Override
    public void refresh() {

    }

    private void setUpList() {
        // Load-more keeps appending from nextPage; the inline assignment below creates the list
        // that the adapter and every holder share.
        listView.setup().setOnLoadMore(new ActionCallback() {
            @Override
            public void call() {
                loadFavorites(false);
            }
        }).setAdapter(new RecyclerView.RecyclerAdapter(articles = new ArrayList<>(), new RecyclerView.ViewHolderFactory() {
            @Override
            public RecyclerView.RecyclerViewHolder create(ViewGroup parent, int viewType) {
                return new SingleImageHolder(parent, R.layout.tab_news__item_img_favorite);
            }
        }) {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return createHolder(parent, viewType);
            }

            @Override
            public int getItemViewType(int position) {
                // The view type is each item's picType, which is matched in createHolder below.
                return articles.get(position).picType();
            }

            @Override
            public RecyclerView.RecyclerViewHolder createHolder(ViewGroup parent, int viewType) {
                // Type -1 gets a title-only row, 1 a three-image row and 2 a large-image row. Any
                // other type is left to the base adapter's createHolder, whose constructor was
                // given the factory that builds single-image rows.
                switch (viewType) {
                    case -1:
                        return createHolder(new RecyclerView.ViewHolderFactory() {
                            @Override
                            public RecyclerView.RecyclerViewHolder create(ViewGroup parent, int viewType) {
                                return new TitleOnlyHolder(parent,
                                        R.layout.tab_news__item_favorite);
                            }
                        }, parent, viewType);
                    case 1:
                        return createHolder(new RecyclerView.ViewHolderFactory() {
                            @Override
                            public RecyclerView.RecyclerViewHolder create(ViewGroup parent, int viewType) {
                                return new MultiImageHolder(parent,
                                        R.layout.tab_news__item_img_multi_favorite);
                            }
                        }, parent, viewType);
                    case 2:
                        return createHolder(new RecyclerView.ViewHolderFactory() {
                            @Override
                            public RecyclerView.RecyclerViewHolder create(ViewGroup parent, int viewType) {
                                return new LargeImageHolder(parent,
                                        R.layout.tab_news__item_img_large_favorite);
                            }
                        }, parent, viewType);
                }
                return super.createHolder(parent, viewType);
            }
        });
    }

    private void loadFavorites(final boolean refresh) {
        // A refresh restarts at offset 0 even after the list was marked finished with -1.
        if (refresh) {
            nextPage = 0;
        }

        // -1 marks that there is nothing more to load
        if (nextPage != -1) {
            CommentApi.getInstance()
                    .getFavoriteList(nextPage, 0)
                    .subscribe(new ResponseSubscriber<List<VmFavorites.Favorite>>(lifecycle) {
                        @Override
                        public void onSuccess(List<VmFavorites.Favorite> vmFavorites) {
                            onLoaded(vmFavorites);
                        }

                        public void onLoaded(List<VmFavorites.Favorite> content) {
                            // Both loading indicators are reset on every successful response,
                            // whether or not it has items.
                            listView.setRefreshing(false);
                            listView.setLoadingMore(false);
                            if (refresh) {
                                // On refresh the old rows are cleared before the new page is
                                // appended, so afterwards the list shows only the first page.
                                int oldSize = articles.size();
                                articles.clear();
                                if (oldSize > 0) {
                                    listView.getAdapter()
                                            .notifyItemRangeChanged(0, oldSize);
                                }
                            }
                            if (ListUtil.isNotEmpty(content)) {
                                articles.addAll(content);
                                // Starting at 0, a page of 10 items sets nextPage to 10; a later
                                // empty page sets it to -1, which stops further requests until a
                                // refresh.
                                nextPage = nextPage + ListUtil.size(content);
                            } else {
                                nextPage = -1;
                            }
                            listView.getAdapter().notifyDataSetChanged();
                            // Runs after each load, so the empty view follows the list's current
                            // size.
                            updateEmptyView();
                        }
                    });
        }
    }

    private void updateEmptyView() {
        if (ListUtil.isEmpty(articles)) {
            // A ViewStub leaves the view hierarchy once inflated, so after the first time only the
            // stored emptyView is shown or hidden.
            ViewStub viewStub = (ViewStub) findView(R.id.favorite_none);
            if (viewStub != null) {
                emptyView = viewStub.inflate();
            }
            ViewUtils.show(emptyView);
        } else {
            ViewUtils.hide(emptyView);
        }
    }

    /**
     * Shared base for all four row types: it wires the delete button and handles its click, and
     * each subclass calls super.findViews first, so the button is bound in every row.
     */
    private class BaseFavoriteHolder extends RecyclerView.RecyclerViewHolder {
        private TextView deleteView;

        public BaseFavoriteHolder(ViewGroup parent, int layout) {
            super(parent, layout);
        }

        @Override
        public void findViews() {
            deleteView = findView(R.id.delete);
            deleteView.setOnClickListener(this);
        }

        @Override
        public void bind(int position) {

        }


        @Override
        public void onChildClick(final int position, int viewType, View view) {
            switch (view.getId()) {
                case R.id.delete:
                    // The delete request is issued from the dialog's Action and uses the item at
                    // the position captured when the row was clicked.
                    OverlayHelper.showDeleteFavoriteDialog(FavoriteArticles.this,
                            new Action() {
                                @Override
                                public void onAction() {
                                    final VmFavorites.Favorite favorite =
                                            (VmFavorites.Favorite) getItem(position);
                                    CommentApi.getInstance()
                                            .deleteFavorites(favorite.id, 0)
                                            .subscribe(new ResponseSubscriber<BaseResponse>(FavoriteArticles.this.lifecycle) {
                                                @Override
                                                public void onSuccess(BaseResponse integerObjectMap) {
                                                    onDeleted(integerObjectMap);
                                                }

                                                public void onDeleted(BaseResponse integerObjectMap) {
                                                    // The row is removed locally only after the server
                                                    // call succeeds.
                                                    articles.remove(position);
                                                    // The deleted item no longer counts toward the
                                                    // offset, so nextPage moves back one: after loading
                                                    // 10 items and deleting one, the next request starts
                                                    // at 9. A value of 0 or -1 is left alone.
                                                    if (nextPage > 0) {
                                                        nextPage--;
                                                    }
                                                    listView.getAdapter()
                                                            .notifyItemRemoved(position);
                                                    updateEmptyView();
                                                }
                                            });
                                }
                            });
                    break;
            }
        }
    }

    private class TitleOnlyHolder extends BaseFavoriteHolder {
        TextView titleView;
        TextView uperView;
        ImageView dontLikeView;

        TitleOnlyHolder(ViewGroup parent, int layout) {
            super(parent, layout);
        }

        @Override
        public void findViews() {
            super.findViews();
            titleView = findView(R.id.tab_news_item_title);
            uperView = findView(R.id.tab_news_item_uper);
            dontLikeView = findView(R.id.tab_news_item_dont_like);
            // The dontLikeView is hidden in all four favorite row types.
            dontLikeView.setVisibility(View.GONE);
        }

        @Override
        public void bind(int position) {
            super.bind(position);
            UserInfo item = articles.get(position);
            titleView.setText(item.getTitle());
            uperView.setText(item.getAuthor());
        }

        @Override
        public void onItemClick(int position, int viewType) {
            openArticle(articles.get(position));
        }
    }

    private class MultiImageHolder extends BaseFavoriteHolder {
        ImageView image1View;
        ImageView image2View;
        ImageView image3View;
        ImageView dontLikeView;
        TextView titleView;
        TextView uperView;

        MultiImageHolder(ViewGroup parent, int layout) {
            super(parent, layout);
        }

        @Override
        public void findViews() {
            super.findViews();
            image1View = findView(R.id.tab_news__item_img_multi_image1);
            image2View = findView(R.id.tab_news__item_img_multi_image2);
            image3View = findView(R.id.tab_news__item_img_multi_image3);
            titleView = findView(R.id.tab_news__item_img_multi_title);
            uperView = findView(R.id.tab_news_item_img_multi_uper);
            dontLikeView = findView(R.id.tab_news_item_img_multi_dont_like);
            dontLikeView.setVisibility(View.GONE);
        }


        @Override
        public void bind(int position) {
            super.bind(position);

            UserInfo item = articles.get(position);

            titleView.setText(item.getTitle());
            List<String> images = item.getImages();
            // With fewer than three image URLs, none of the three image views is loaded in this
            // bind.
            if (ListUtil.size(images) >= 3) {
                ImageLoader.loadFragmentImage(FavoriteArticles.this, images.get(0), image1View, false);
                ImageLoader.loadFragmentImage(FavoriteArticles.this, images.get(1), image2View, false);
                ImageLoader.loadFragmentImage(FavoriteArticles.this, images.get(2), image3View, false);
            }
            uperView.setText(item.getAuthor());
        }

        @Override
        public void onItemClick(int position, int viewType) {
            openArticle(articles.get(position));
        }
    }

    private class LargeImageHolder extends BaseFavoriteHolder {
        ImageView imageView;
        ImageView dontLikeView;
        TextView titleView;
        TextView uperView;

        LargeImageHolder(ViewGroup parent, int layout) {
            super(parent, layout);
        }

        @Override
        public void findViews() {
            super.findViews();
            imageView = findView(R.id.tab_news__item_img_large_image);
            titleView = findView(R.id.tab_news__item_img_large_title);
            uperView = findView(R.id.tab_news_item_img_large_uper);
            dontLikeView = findView(R.id.tab_news_item_img_large_dont_like);
            dontLikeView.setVisibility(View.GONE);
        }


        @Override
        public void bind(int position) {
            super.bind(position);

            UserInfo item = articles.get(position);

            titleView.setText(item.getTitle());
            // Only the first image URL is used; an item with no images leaves the image view
            // unloaded.
            if (ListUtil.isNotEmpty(item.getImages())) {
                ImageLoader.loadFragmentImage(FavoriteArticles.this,
                        item.getImages().get(0), imageView, false);
            }
            uperView.setText(item.getAuthor());
        }

        @Override
        public void onItemClick(int position, int viewType) {
            openArticle(articles.get(position));
        }
    }


    private class SingleImageHolder extends BaseFavoriteHolder {
        ImageView imageView;
        ImageView videoView;
        ImageView dontLikeView;
        TextView titleView;
        TextView uperView;

        SingleImageHolder(ViewGroup parent, int layout) {
            super(parent, layout);
        }

        @Override
        public void findViews() {
            super.findViews();
            imageView = findView(R.id.tab_news_item_img_image);
            titleView = findView(R.id.tab_news_item_img_title);
            uperView = findView(R.id.tab_news_item_img_uper);
            videoView = findView(R.id.tab_news_item_img_video);
            dontLikeView = findView(R.id.tab_news_item_img_dont_like);
            dontLikeView.setVisibility(View.GONE);
        }

        @Override
        public void bind(int position) {
            super.bind(position);

            UserInfo item = articles.get(position);

            titleView.setText(item.getTitle());
            if (ListUtil.isNotEmpty(item.getImages())) {
                ImageLoader.loadFragmentImage(FavoriteArticles.this,
                        item.getImages().get(0), imageView, false);
            }
            uperView.setText(item.getAuthor());
        }

        @Override
        public void onItemClick(int position, int viewType) {
            openArticle(articles.get(position));
        }
    }

    private void openArticle(UserInfo article) {
        // Source type 4 with video type 2, and any source type other than 4, open NewsDetail2
        // through the four-string overload. Source type 4 with any other video type uses the
        // overload with a leading true. Each page opened here reports back to changeListener.
        if (article.getSourceType() == 4) {
            if (article.getVideoType() == 2) {
                open(NewsDetail2.newInstance(article, "", "", "favorite")
                        .setResultListener(changeListener));
            } else {
                open(NewsDetail2.newInstance(article, true, "", "", "favorite").setResultListener(changeListener));
            }
        } else {
            open(NewsDetail2.newInstance(article, "", "", "favorite").setResultListener(changeListener));
        }
        // Runs after open in all three branches, with this page's label and the action label.
        article.onNewsClick("文章收藏页", "收藏");
    }
}
