/*
 * Lists comment messages in a paged RecyclerView with a footer. Pages come from MessageApi by
 * offset and are appended to the list; a lazily inflated empty view is shown when there are no
 * comments. The loader, the adapter and updateEmptyState share the offset, the comments list and
 * the footer. Tapping a comment opens NewsCommentDetail for its topic.
 */
package com.meltezo.xinwenzhuan.controller;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.lib_http.ApiError;
import com.bumptech.glide.request.RequestOptions;
import com.meltezo.xinwenzhuan.helper.ImageLoader;
import com.meltezo.xinwenzhuan.remote.api.MessageApi;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmCommentMsg;
import com.meltezo.xinwenzhuan.view.transform.CircleTransform;
import com.galriria.base.ActionCallback;
import com.galriria.base.ListUtil;
import com.galriria.base.helper.ViewUtils;
import com.galriria.base.view.RecyclerView;
import com.xubai.taojinhao.R;

import java.util.ArrayList;
import java.util.List;

public class PraisedComments extends BaseViewPagerFragment {

    private RecyclerView commentList;
    /**
     * Assigned only when the adapter creates the footer holder, so it may still be null when a
     * load finishes; hence the null checks.
     */
    private NewsComments.FooterViewHolder footer;
    private List<VmCommentMsg.CommentMsg> comments;
    /**
     * Number of comments loaded so far, sent as the start of the next page; set to -1 once an
     * empty page arrives.
     */
    private int offset;
    private View emptyView;

    public static PraisedComments newInstance() {
        PraisedComments fragment = new PraisedComments();
        fragment.initArguments();
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.praised_comments;
    }

    @Override
    public void initView() {
        super.initView();

        /**
         * 评论列表
         */
        commentList = (RecyclerView) findView(R.id.comments_with_praise);

        // The comments list is created inline and handed to the adapter, so later changes to the
        // field's list are the adapter's data.
        commentList.setup().setOnLoadMore(new ActionCallback() {
            @Override
            public void call() {
            }
        }).setAdapter(new RecyclerView.HeaderFooterAdapter(comments = new ArrayList<>(), new RecyclerView.ViewHolderFactory() {
            @Override
            public RecyclerView.RecyclerViewHolder create(ViewGroup parent, int viewType) {
                return new CommentHolder(parent, R.layout.comment_msg);
            }
        }, null, new RecyclerView.ViewHolderFactory() {
            @Override
            public RecyclerView.RecyclerViewHolder create(ViewGroup parent, int viewType) {
                return footer = new NewsComments.FooterViewHolder(parent, R.layout.news_comments__footer);
            }
        }));

        // Loads the first page from the default offset of 0.
        loadComments(false);
    }

    @Override
    public void onLazyLoad() {

    }

    @Override
    public void refresh() {

    }

    /**
     * Resets the offset and clears the list without notifying the adapter, so the view changes
     * only on the next notify.
     */
    public void resetComments() {
        offset = 0;
        comments.clear();
    }

    private void loadComments(final boolean refresh) {
        if (refresh) {
            offset = 0;
        }
        MessageApi.getInstance()
                .loadCommentMessages(offset)
                .subscribe(new ResponseSubscriber(lifecycle) {

                    @Override
                    public void onSuccess(Object o) {
                        handleComments((List<VmCommentMsg.CommentMsg>) o);
                    }

                    public void handleComments(List<VmCommentMsg.CommentMsg> items) {
                        // Stops the loading indicator before the page is processed.
                        commentList.setLoadingMore(false);

                        // On refresh the old rows are cleared first, so the new page replaces them
                        // instead of being appended.
                        if (refresh) {
                            int existCount = comments.size();
                            comments.clear();
                            if (existCount > 0) {
                                commentList.getAdapter().notifyItemRangeChanged(0, existCount);
                            }
                        }

                        if (ListUtil.isNotEmpty(items)) {
                            comments.addAll(items);
                            int loadCount = ListUtil.size(items);
                            offset += loadCount;
                            // A page shorter than 20 is taken as the last one. For example, 13
                            // items raise offset by 13 and show the footer.
                            if (loadCount < 20) {
                                if (footer != null) footer.setFooterVisible(true);
                            }
                        } else {
                            // An empty page sets offset to -1 and shows the footer;
                            // updateEmptyState then hides the footer again if the whole list is
                            // empty.
                            offset = -1;
                            if (footer != null) footer.setFooterVisible(true);
                        }

                        updateEmptyState();

                        commentList.getAdapter().notifyDataSetChanged();
                    }

                    @Override
                    public void onApiError(ApiError error) {
                        super.onApiError(error);
                        commentList.setLoadingMore(false);
                        updateEmptyState();
                    }
                });
    }

    /**
     * A ViewStub is replaced by its layout when inflated, so findView returns null afterwards and
     * the saved emptyView is reused.
     */
    private void updateEmptyState() {
        if (ListUtil.isNotEmpty(comments)) {
            if (emptyView != null) ViewUtils.hide(emptyView);
        } else {
            ViewStub stub = findView(R.id.comments_none);
            if (stub != null) {
                emptyView = stub.inflate();
            }
            ViewUtils.show(emptyView);
            if (footer != null) footer.setFooterVisible(false);
        }
    }

    private class CommentHolder extends RecyclerView.RecyclerViewHolder {

        private ImageView avatar;
        private TextView nick, content, topic, time;

        private CommentHolder(ViewGroup parent, int resId) {
            super(parent, resId);
        }

        @Override
        public void findViews() {
            avatar = (ImageView) findView(R.id.avatar);
            nick = (TextView) findView(R.id.nick);
            // The content and time ids come from the com.meltezo.player R class; the other ids
            // come from the app's R.
            content = (TextView) findView(com.meltezo.player.R.id.content);
            topic = (TextView) findView(R.id.topic);
            time = (TextView) findView(com.meltezo.player.R.id.time);
        }

        @Override
        public void bind(int position) {
            final VmCommentMsg.CommentMsg item = (VmCommentMsg.CommentMsg) getItem(position);
            // The avatar load is tied to this fragment, cropped with CircleTransform(36) and shown
            // without animation.
            ImageLoader.requestAvatarForFragment(PraisedComments.this, item.uIcon).apply(new RequestOptions().transform(new CircleTransform(36)).dontAnimate()).into(avatar);
            nick.setText(item.uName);
            content.setText(item.content);
            topic.setText(item.getTopicText());
            time.setText(item.createTime);
        }

        @Override
        public void onItemClick(int groupPosition, int childPosition) {
            super.onItemClick(groupPosition, childPosition);

            // groupPosition is used as the item index; a null item is ignored.
            final VmCommentMsg.CommentMsg item = (VmCommentMsg.CommentMsg) getItem(groupPosition);
            if (item != null) {
                PraisedComments.this.open(NewsCommentDetail.newInstance(null, item.topicId));
            }
        }
    }
}
