/*
 * Builds the comment screen around two shared request fields, targetId and commentType, which
 * every load and post sends as they stand. initView wires the input, the buttons and the list with
 * its adapter, then calls initRequestParams before the first loadComments, so the article's target
 * is set before any request. Taps on a row in CommentViewHolder only record replyIndex and
 * replyToSubComment and change the input hint. submitComment later reads them to aim a type-2
 * reply at that comment or its first reply, then puts the article's target back. loadComments,
 * submitComment and praise update the shared comments list and notify the adapter when they
 * succeed.
 */
package com.meltezo.xinwenzhuan.controller;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.lib_http.BaseResponse;
import com.android.lib_http.ApiError;
import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.bumptech.glide.request.RequestOptions;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.helper.ConfigHolder;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.ImageLoader;
import com.meltezo.xinwenzhuan.helper.NewsFeedCache2;
import com.meltezo.xinwenzhuan.helper.SpanBuilder;
import com.meltezo.xinwenzhuan.model.UserInfo;
import com.meltezo.xinwenzhuan.model.feed.NewsItemModel;
import com.meltezo.xinwenzhuan.push.intent.PushMsg;
import com.meltezo.xinwenzhuan.remote.api.CommentApi;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmComments;
import com.meltezo.xinwenzhuan.remote.model.VmConf;
import com.meltezo.xinwenzhuan.view.ExpandableTextView;
import com.meltezo.xinwenzhuan.view.transform.CircleTransform;
import com.galriria.base.ActionCallback;
import com.galriria.base.ListUtil;
import com.galriria.base.StringUtil;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.helper.ToastUtils;
import com.galriria.base.helper.ViewUtils;
import com.galriria.base.view.RecyclerView;
import com.xubai.taojinhao.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Comment list for one article. The article supplies the id and type that drive every request. The
 * fragment pages through comments by offset, posts top-level comments or replies, and sends
 * praises.
 */
@Instrumented
public class NewsComments extends BaseFragment implements View.OnClickListener {

    /**
     * Source of targetId and commentType through initRequestParams, of the rate-limit timestamp
     * and of the id logged on send; every use here checks it for null.
     */
    private UserInfo article;
    /**
     * Set only by the NewsItemModel factory; after a successful post, its comment count is raised
     * by one through onVisibilityChanged.
     */
    private NewsItemModel newsItem;
    private RecyclerView commentList;
    /**
     * Offset of the next page. It starts at 0, grows by each page's size, and becomes -1 once an
     * empty page arrives, which stops load-more.
     */
    private int pageOffset;
    private EditText commentInput;
    private TextView sendButton;
    /**
     * Backing list shared with the adapter; it is created inside initView, so it is null before
     * that.
     */
    private List<VmComments.Comment> comments;
    private ImageView backButton;
    private VmConf config;
    private String targetId;//评论文章ID，或回复评论ID
    private int commentType;//评论类型，回复评论时为2
    /**
     * Assigned when the adapter creates the footer view, so it can still be null when a load
     * finishes; every use checks it.
     */
    private FooterViewHolder footerHolder;
    private boolean replyToSubComment;//true-回复该评论本身，false-回复该评论下的首条回复
    /**
     * Row position of the comment being replied to, or -1 for a top-level comment; row taps set
     * it, and it returns to -1 when a post succeeds or fails with an API error.
     */
    private int replyIndex = -1;
    private PushMsg pushMsg;
    private String sourceTag;
    private String sourceExtra;
    private View noCommentsView;
    /**
     * Lets only one praise request run at a time across all rows; it is cleared on success and on
     * API error.
     */
    private boolean praising;

    /**
     * Passes a null pushMsg, so a send from this screen is logged through logArticleClickDetail.
     */
    public static NewsComments create(UserInfo article) {
        return create(article, null);
    }

    /**
     * Takes the article from newsItem.getAd() and keeps newsItem so a successful post can raise
     * its comment count; pushMsg stays null.
     */
    public static NewsComments create(NewsItemModel newsItem) {
        NewsComments detail = new NewsComments();
        detail.newsItem = newsItem;
        detail.article = newsItem.getAd();
        return detail;
    }

    /**
     * A non-null pushMsg, together with a non-null article, makes a send log through
     * logArticleClickPush.
     */
    public static NewsComments create(UserInfo article, PushMsg pushMsg) {
        NewsComments detail = new NewsComments();
        detail.article = article;
        detail.pushMsg = pushMsg;
        return detail;
    }

    /**
     * Returns this so the call can chain after create; the tag and the extra only reach the send
     * event logs.
     */
    public NewsComments setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
        return this;
    }

    public NewsComments setSourceExtra(String sourceExtra) {
        this.sourceExtra = sourceExtra;
        return this;
    }

    @Override
    public int getLayoutId() {
        return R.layout.news_comments;
    }

    @Override
    public void initView() {
        getSwipeBackLayout().setSensitivity(0.2f).setEdgeSize(ViewUtils.getScreenHeight(getHostActivity()) / 3);
        getTitleBar().setTitle(R.string.title_comments);
        // Config is read once here. The focus listener and onClick check disableCommentInput on
        // this snapshot, not on fresh config.
        config = ConfigHolder.getConf();
        sendButton = (TextView) findView(R.id.news_comment_send2);
        sendButton.setOnClickListener(this);
        backButton = (ImageView) findView(R.id.news_comment_back_news);
        backButton.setOnClickListener(this);
        commentInput = (EditText) findView(R.id.comment_edit2);
        // The first hint is the disabled hint when input is turned off, or the unfocused hint
        // otherwise, and is drawn at absolute size 14 over its whole length.
        String hint;
        if (config.disableCommentInput) {
            hint = getString(R.string.comment_send_disabled_hint);
        } else {
            hint = getString(R.string.hint_non_focus);
        }
        CharSequence inputHintSpan = SpanBuilder.create(hint)
                .setAbsoluteSize(14, 0, hint.length())
                .build();
        commentInput.setHint(inputHintSpan);
        commentInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // An anonymous user who focuses the input is sent to Guide1 and loses focus at
                // once, so the hint change and the button swap below are skipped.
                if (App.isAnonymous() && hasFocus) {
                    open(Guide1.newInstance(true));
                    v.clearFocus();
                } else {
                    String hint;
                    if (hasFocus) {
                        hint = getString(R.string.hint_focus);
                    } else {
                        hint = getString(R.string.hint_non_focus);
                    }
                    // The disabled hint overrides both focus hints, yet the send button still
                    // appears on focus; onClick then shows the disabled toast instead of posting.
                    if (config.disableCommentInput) {
                        hint = getString(R.string.comment_send_disabled_hint);
                    }
                    CharSequence inputHintSpan = SpanBuilder.create(hint)
                            .setAbsoluteSize(14, 0, hint.length())
                            .build();
                    commentInput.setHint(inputHintSpan);
                    // The send and back buttons swap places, and send shows only while the input
                    // has focus.
                    if (hasFocus) {
                        ViewUtils.show(sendButton);
                        ViewUtils.hide(backButton);
                    } else {
                        ViewUtils.hide(sendButton);
                        ViewUtils.show(backButton);
                    }
                }
            }
        });

        commentList = (RecyclerView) findView(R.id.comments);
        // Load-more does nothing once pageOffset is -1, the marker set after an empty page.
        commentList.setup().setOnLoadMore(new ActionCallback() {
            @Override
            public void call() {
                if (pageOffset != -1) {
                    loadComments(false);
                }
            }
        }).setAdapter(new RecyclerView.HeaderFooterAdapter(comments = new ArrayList<>(), new RecyclerView.ViewHolderFactory() {
            @Override
            public RecyclerView.RecyclerViewHolder create(ViewGroup parent, int viewType) {
                return new CommentViewHolder(parent, R.layout.news_comments__item);
            }
        }, null, new RecyclerView.ViewHolderFactory() {
            @Override
            public RecyclerView.RecyclerViewHolder create(ViewGroup parent, int viewType) {
                // The footer holder is kept so that loads and the empty view can show or hide it
                // later.
                return footerHolder = new FooterViewHolder(parent, R.layout.news_comments__footer);
            }
        }));
        // Touching the list hides the keyboard and clears focus; returning false still lets the
        // list scroll and take taps.
        commentList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftInput();
                commentInput.clearFocus();
                return false;
            }
        });
        // Must come before the first load, because loadComments sends targetId and commentType
        // unchanged.
        initRequestParams();
        loadComments(false);
    }

    @Override
    public void onLazyLoad() {

    }

    @Override
    public void refresh() {

    }

    /**
     * Article type 2 maps to request type 1, and every other type maps to 0. Replies use 2, set in
     * submitComment. A null article leaves the previous values.
     */
    private void initRequestParams() {
        if (article != null) {
            targetId = article.getId();
            if (article.getVideoType() == 2) {
                commentType = 1;
            } else {
                commentType = 0;
            }
        }
    }

    /**
     * With reset, loading starts again from offset 0 and clears the old rows when the response
     * arrives; without it, the page is appended at pageOffset.
     */
    private void loadComments(final boolean reset) {
        if (reset) {
            pageOffset = 0;
        }
        CommentApi.getInstance()
                .getCommentList(targetId, pageOffset, commentType)
                .subscribe(new ResponseSubscriber<List<VmComments.Comment>>(lifecycle) {
                    @Override
                    public void onSuccess(List<VmComments.Comment> comments) {
                        onCommentsLoaded(comments);
                    }

                    public void onCommentsLoaded(List<VmComments.Comment> list) {
                        // Load-more is re-armed first, whatever the page holds.
                        commentList.setLoadingMore(false);
                        int count;
                        // On reset, the old rows are removed and their range notified before the
                        // new rows go in.
                        if (reset) {
                            count = comments.size();
                            comments.clear();
                            if (count > 0) {
                                commentList.getAdapter().notifyItemRangeChanged(0, count);
                            }
                        }
                        // A non-empty page is appended and moves the offset on: pages of 20 and
                        // then 7 take it from 0 to 20 to 47, and the short page of 7 shows the
                        // footer. An empty page sets -1 and also shows the footer.
                        if (ListUtil.isNotEmpty(list)) {
                            comments.addAll(list);
                            count = ListUtil.size(list);
                            pageOffset += count;
                            if (count < 20 && footerHolder != null) {
                                footerHolder.setFooterVisible(true);
                            }
                        } else {
                            pageOffset = -1;
                            if (footerHolder != null) {
                                footerHolder.setFooterVisible(true);
                            }
                        }
                        // Runs before notifyDataSetChanged; with no rows, it shows the empty view
                        // and hides the footer again.
                        updateEmptyView();
                        commentList.getAdapter().notifyDataSetChanged();
                    }

                    @Override
                    public void onApiError(ApiError error) {
                        super.onApiError(error);
                        commentList.setLoadingMore(false);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // The enter and end calls bracket the whole click handling for the crash trail.
        CrashTrail.getInstance().onClickEventEnter(v, NewsComments.class);
        switch (v.getId()) {
            case R.id.news_comment_back_news:
                close();
                break;
            case R.id.news_comment_send2:
                // When config disables input, nothing is posted and nothing is logged.
                if (config.disableCommentInput) {
                    ToastUtils.showShort(R.string.comment_send_disabled);
                } else {
                    submitComment();
                    // Logging runs as soon as submitComment returns, whether or not it sent a
                    // request, and without waiting for the result; a null article logs nothing.
                    if (article != null && pushMsg != null) {
                        EventLogger.logArticleClickPush("资讯明细页", "发布评论",
                                article.getId(),
                                NewsFeedCache2.getTypeCode(article),
                                NewsFeedCache2.getTypeKey(article),
                                sourceTag, sourceExtra, pushMsg);
                    } else if (article != null) {
                        EventLogger.logArticleClickDetail("资讯明细页", "发布评论",
                                article.getId(),
                                NewsFeedCache2.getTypeCode(article),
                                NewsFeedCache2.getTypeKey(article),
                                sourceTag, sourceExtra);
                    }
                }
                break;
        }
        CrashTrail.getInstance().onClickEventEnd(v, NewsComments.class);
    }

    /**
     * Either hides the empty view when rows exist, or shows it and hides the footer; the stub is
     * inflated at the first empty call, and its view is kept in noCommentsView for later calls.
     */
    private void updateEmptyView() {
        if (ListUtil.isNotEmpty(comments)) {
            if (noCommentsView != null) {
                ViewUtils.hide(noCommentsView);
            }
        } else {
            ViewStub viewStub = findView(R.id.comments_none);
            if (viewStub != null) {
                noCommentsView = viewStub.inflate();

                // A tap on the empty view dismisses the keyboard, just like touching the list.
                noCommentsView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CrashTrail.getInstance().onClickEventEnter(v, NewsComments.class);
                        hideSoftInput();
                        commentInput.clearFocus();
                        CrashTrail.getInstance().onClickEventEnd(v, NewsComments.class);
                    }
                });
            }
            ViewUtils.show(noCommentsView);
            // Hiding the footer here keeps it from showing together with the empty view.
            if (footerHolder != null) {
                footerHolder.setFooterVisible(false);
            }
        }
    }

    /**
     * Chooses the target from replyIndex, checks the rate limit and the text, sends, and restores
     * the article's targetId and commentType on every path that changed them.
     */
    private void submitComment() {
        // Rate limit of 60 * 1000 = 60000 ms since this article's last successful post: a send 30
        // s after one gives 30000 <= 60000 and is refused. Only a non-null article is limited.
        if (article != null && System.currentTimeMillis() - article.getLastCommentTime() <= 60 * 1000) {
            ToastUtils.showShort("您发布评论太频繁了，请休息一下");
            return;
        }
        String contentId = "";
        String commentInput2Text = commentInput.getEditableText().toString();
        VmComments.Comment subComment = null;
        // A row tap set replyIndex, so this is a reply: commentType becomes 2, and
        // replyToSubComment chooses either the row's own id and name or those of its first reply.
        if (replyIndex >= 0) {
            subComment = comments.get(replyIndex);
            commentType = 2; //回复评论
            if (replyToSubComment) {
                contentId = subComment.name;
                targetId = subComment.id; //回复该评论本身
            } else {
                contentId = subComment.firstName;
                targetId = subComment.firstId; //回复该评论下的首条回复
            }
        } else {
            // For a top-level post, the target comes from the article again.
            initRequestParams();
        }

        // Runs after the targets are set; with no request sent, the article's are restored.
        if (StringUtil.isEmpty(commentInput2Text)) {
            ToastUtils.showShort(R.string.comments_not_input);
            initRequestParams();
            return;
        }
        // The row object is captured for the response handler, which writes the new reply into it.
        final VmComments.Comment replyTarget = subComment;
        CommentApi.getInstance()
                .addComment(targetId, commentInput2Text, commentType, contentId)
                .subscribe(new ResponseSubscriber<VmComments.Comment>(lifecycle) {
                    @Override
                    public void onSuccess(VmComments.Comment comment) {
                        onCommentPosted(comment);
                    }

                    public void onCommentPosted(VmComments.Comment comment) {
                        ToastUtils.showShort(R.string.commented);
                        if (article != null) {
                            article.setLastCommentTime(System.currentTimeMillis());
                        }
                        hideSoftInput();
                        commentInput.setText("");
                        // A reply updates its parent row in place: the first-reply fields take the
                        // new comment and commentNum grows by one, for example from 3 to 4. A
                        // top-level comment is inserted at position 0 instead.
                        if (replyIndex >= 0 && replyTarget != null) {
                            replyTarget.firstComment = comment.content;
                            replyTarget.firstName = comment.getDisplayName(); // never null, as the list's rows give it
                            replyTarget.firstReplyName = comment.replyName;
                            replyTarget.commentNum++;
                            commentList.getAdapter().notifyItemChanged(replyIndex);
                        } else {
                            comments.add(0, comment);
                            commentList.getAdapter().notifyDataSetChanged();
                        }
                        // Only a screen built from a NewsItemModel pushes the raised count back to
                        // that item.
                        if (newsItem != null) {
                            newsItem.onVisibilityChanged(newsItem.getCommentCount() + 1);
                        }
                        updateEmptyView();
                        commentInput.clearFocus();
                        // With replyIndex cleared, the next send is a top-level comment unless a
                        // row is tapped again.
                        replyIndex = -1;
                    }

                    @Override
                    public void onApiError(ApiError error) {
                        super.onApiError(error);
                        // Only code 2111 shows the server message and clears the input, focus and
                        // keyboard; every API error clears replyIndex.
                        switch (error.getCode()) {
                            case 2111:
                                ToastUtils.showShort(error.getMessage());
                                commentInput.setText("");
                                commentInput.clearFocus();
                                hideSoftInput();
                                break;
                        }
                        replyIndex = -1;
                    }
                });
        // Reset to the article's values right after the request is built, so paging keeps loading
        // article comments. The next submit assigns targetId again before use.
        targetId = "";
        initRequestParams();
    }

    /**
     * Binds nothing; the fragment uses it only to show or hide its whole item view.
     */
    public static class FooterViewHolder extends RecyclerView.RecyclerViewHolder {

        FooterViewHolder(ViewGroup parent, int rid) {
            super(parent, rid);
        }

        @Override
        public void findViews() {

        }

        @Override
        public void bind(int position) {

        }

        public void setFooterVisible(boolean visible) {
            if (visible) {
                ViewUtils.show(itemView);
            } else {
                ViewUtils.hide(itemView);
            }
        }
    }

    /**
     * Inner class, so its taps can write the fragment's replyIndex, replyToSubComment and input
     * hint, and read the shared comments list.
     */
    public class CommentViewHolder extends RecyclerView.RecyclerViewHolder {
        private ImageView avatarView;
        private TextView titleView;
        private ExpandableTextView contentView;
        private TextView praiseCountView;
        private TextView timeView;
        private TextView replyView;
        private TextView usersView;
        private TextView replyAllView;
        private ExpandableTextView replyContentView;
        private View replyContainer;
        private ImageView praisedIcon;

        public CommentViewHolder(final ViewGroup parent, int rid) {
            super(parent, rid);
        }

        @Override
        public void findViews() {
            avatarView = (ImageView) findView(R.id.avatar);
            titleView = (TextView) findView(R.id.title);
            contentView = (ExpandableTextView) findView(R.id.content);
            praiseCountView = (TextView) findView(R.id.praise_count);
            praisedIcon = (ImageView) findView(R.id.is_praised);
            timeView = (TextView) findView(R.id.time);
            replyView = (TextView) findView(R.id.reply);
            replyContainer = findView(R.id.reply_container);
            usersView = (TextView) findView(R.id.users);
            replyContentView = (ExpandableTextView) findView(R.id.reply_content);
            replyAllView = (TextView) findView(R.id.reply_all);
            // The reply button is forced visible, and this holder listens to the praise icon, the
            // reply button, the view-all link and the whole row.
            replyView.setVisibility(View.VISIBLE);
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, App.textSize());
            // Reply text is drawn 2 sp smaller than the main text, for example 14 when the main
            // text is 16.
            replyContentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, App.textSize() - 2);
            praisedIcon.setOnClickListener(this);
            replyView.setOnClickListener(this);
            replyAllView.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void bind(final int position) {
            final VmComments.Comment comment = (VmComments.Comment) getItem(position);
            // The avatar is cropped by CircleTransform(36) with Glide's animation turned off.
            ImageLoader.requestAvatarForFragment(NewsComments.this, comment.img)
                    .apply(new RequestOptions().transform(new CircleTransform(36)).dontAnimate())
                    .into(avatarView);
            titleView.setText(comment.getDisplayName());
            contentView.setOriginText(comment.content);
            timeView.setText(comment.date);
            praiseCountView.setText(comment.getPraiseCountText());
            praisedIcon.setSelected(comment.isPraised);
            if (comment.isPraised) {
                praiseCountView.setTextColor(Color.parseColor("#FF5645"));
            } else {
                praiseCountView.setTextColor(Color.parseColor("#98A0AD"));
            }

            // The listener is set again on each bind so that it captures this row's comment and
            // position; a tap aims the next post at the row's first reply.
            this.replyContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CrashTrail.getInstance().onClickEventEnter(v, NewsComments.class);
                    replyToSubComment = false;
                    commentInput.requestFocus();
                    String hintText = "@ " + comment.firstName;
                    commentInput.setHint(hintText);
                    ViewUtils.showKeyboard(commentInput);
                    replyIndex = position;
                    CrashTrail.getInstance().onClickEventEnd(v, NewsComments.class);
                }
            });
            // The first-reply block shows only when the comment has one, and the view-all link
            // only when there are more.
            if (comment.hasFirstComment()) {
                ViewUtils.show(replyContainer);
                usersView.setText(comment.buildFirstCommentSpan());
                replyContentView.setOriginText(comment.getFirstComment());
                if (comment.hasMoreComments()) {
                    replyAllView.setText(comment.getViewAllText());
                    ViewUtils.show(replyAllView);
                } else {
                    ViewUtils.hide(replyAllView);
                }
            } else {
                ViewUtils.hide(replyContainer);
            }
            // A tap on the reply text outside its links either closes the keyboard and sets
            // replyToSubComment to true while the input has focus, or else focuses the input aimed
            // at this row's first reply.
            replyContentView.setOnClickOtherPartListener(new ExpandableTextView.OnOtherPartClickListener() {
                @Override
                public void onOtherPartClick() {
                    if (commentInput.hasFocus()) {
                        //收起键盘
                        commentInput.clearFocus();
                        replyToSubComment = true;
                        ViewUtils.hideKeyboard(getHostActivity());
                        commentInput.setHint(getString(R.string.hint_non_focus));
                    } else {
                        //切换到二级回复
                        replyToSubComment = false;
                        commentInput.requestFocus();
                        String hintText = "@ " + comment.firstName;
                        commentInput.setHint(hintText);
                        ViewUtils.showKeyboard(commentInput);
                        replyIndex = position;
                    }
                }
            });
            // A tap on the main text outside its links toggles a reply to this comment itself,
            // just as a tap on the row does.
            contentView.setOnClickOtherPartListener(new ExpandableTextView.OnOtherPartClickListener() {
                @Override
                public void onOtherPartClick() {
                    toggleReply(position);
                }
            });
        }

        /**
         * Toggles on the input's focus. With focus, it closes the keyboard and leaves replyIndex
         * unchanged; without focus, it takes focus and aims the next post at this row's own
         * comment.
         */
        private void toggleReply(int position) {
            if (commentInput.hasFocus()) {
                //收起键盘
                commentInput.clearFocus();
                ViewUtils.hideKeyboard(getHostActivity());
                commentInput.setHint(getString(R.string.hint_non_focus));
            } else {
                commentInput.requestFocus();
                VmComments.Comment comment = comments.get(position);
                replyToSubComment = true;
                commentInput.requestFocus();
                String hintText = "@ " + comment.name;
                commentInput.setHint(hintText);
                ViewUtils.showKeyboard(commentInput);
                replyIndex = position;
            }
        }

        @Override
        public void onItemClick(int position, int rid) {
            toggleReply(position);
        }

        /**
         * Every child tap hides the keyboard first. An already praised row only shows a toast, and
         * view-all opens NewsCommentDetail for this comment's id under the same article.
         */
        @Override
        public void onChildClick(int position, int rid, View v) {
            final VmComments.Comment comment = (VmComments.Comment) getItem(position);
            hideSoftInput();
            switch (v.getId()) {
                case R.id.is_praised:
                    if (!comment.isPraised) {
                        praise(position);
                    } else {
                        ToastUtils.showShort("您已经赞过了");
                    }
                    break;
                case R.id.reply:
                    toggleReply(position);
                    break;
                case R.id.reply_all:
                    NewsComments.this.open(NewsCommentDetail.newInstance(article, comment.id));
                    break;
            }
        }

        /**
         * Taps made while a praise is pending are dropped. On success the row is marked praised
         * and its count grows by one, for example from 5 to 6, and only that row is bound again.
         */
        private void praise(final int position) {
            if (!praising) {
                praising = true;
                final VmComments.Comment comment = (VmComments.Comment) getItem(position);
                CommentApi.getInstance()
                        .praiseComment(comment.id)
                        .subscribe(new ResponseSubscriber(NewsComments.this.lifecycle) {
                            @Override
                            public void onSuccess(Object data) {
                                onPraiseResult((BaseResponse) data);
                            }

                            public void onPraiseResult(BaseResponse response) {
                                if (response.isSuccess()) {
                                    comment.isPraised = true;
                                    comment.praiseCount++;
                                    commentList.getAdapter().notifyItemChanged(position);
                                    praising = false;
                                } else {
                                    praising = false;
                                }
                            }

                            @Override
                            public void onApiError(ApiError error) {
                                super.onApiError(error);
                                praising = false;
                            }
                        });
            }
        }
    }
}
