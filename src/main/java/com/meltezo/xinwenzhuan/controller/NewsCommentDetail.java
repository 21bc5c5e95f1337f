/*
 * Shows one comment and its paged replies, and lets the user reply, like, or report the comment.
 * loadComments fetches pages of 20 from the running offset into detail and comments. The header
 * holder draws detail.comment, and the body holders draw each reply in comments. Tapping a comment
 * or reply sets replyTarget, which the send button uses as the parent of a new reply. The header
 * and body like actions share the praising flag, so only one like request runs at a time.
 */
package com.meltezo.xinwenzhuan.controller;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.lib_http.BaseResponse;
import com.android.lib_http.ApiError;
import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.helper.ConfigHolder;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.ImageLoader;
import com.meltezo.xinwenzhuan.helper.NewsFeedCache2;
import com.meltezo.xinwenzhuan.helper.SpanBuilder;
import com.meltezo.xinwenzhuan.model.UserInfo;
import com.meltezo.xinwenzhuan.remote.api.CommentApi;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmCommentDetail;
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
import com.galriria.base.view.Overlay;
import com.galriria.base.view.RecyclerView;
import com.xubai.taojinhao.R;

import java.util.ArrayList;
import java.util.List;

@Instrumented
public class NewsCommentDetail extends BaseFragment implements View.OnClickListener {
    /**
     * Backing list for the reply rows, created in initView and handed to the adapter, so the
     * handlers below change the shown rows by changing this list. A refresh clears it, each page
     * appends to it, and a posted reply is inserted at index 0.
     */
    private List<VmComments.Comment> comments;

    /**
     * Id passed to getCommentDetail for every page and logged with a completed report.
     */
    String newsId;
    RecyclerView commentList;
    /**
     * Read once in initView, and its disableCommentInput flag decides the hint both at setup and
     * on every focus change.
     */
    private VmConf conf;
    /**
     * Shared by the header and body like handlers, so a second like anywhere on the screen is
     * ignored until the first finishes. It is reset on success, on an unsuccessful response and on
     * an API error.
     */
    private boolean praising;
    /**
     * 评论所属文章
     */
    UserInfo article;
    /**
     * 回复者
     */
    VmComments.Comment replyTarget;
    /**
     * 用户评论的内容
     */
    private EditText commentEdit;
    /**
     * 发布按钮
     */
    private TextView sendButton;
    /**
     * 详情
     */
    VmCommentDetail detail;
    /**
     * Number of replies loaded so far, sent as the start index of the next page. Refresh sets it
     * to 0 and an empty page sets it to -1, which stops load-more. For example, two full pages
     * make it 40, and an empty third page makes it -1.
     */
    private int offset;

    /**
     * The article may be null. In that case the reply throttle is not applied and no comment
     * time is recorded.
     */
    public static NewsCommentDetail newInstance(UserInfo article, String newsId) {
        // The fields are set directly on the new instance before it is returned.
        NewsCommentDetail newsCommentDetail = new NewsCommentDetail();
        newsCommentDetail.newsId = newsId;
        newsCommentDetail.article = article;
        return newsCommentDetail;
    }

    @Override
    public int getLayoutId() {
        return R.layout.news_comment_detail;
    }

    @Override
    public void initView() {
        // Builds the reply list and the input box, then loads the first page.
        getTitleBar().setTitle("评论详情");
        commentList = (RecyclerView) findView(R.id.comment_detail);
        // Load-more asks for the next page only while offset is not -1, so scrolling after the
        // last page sends no request.
        commentList.setup().setOnLoadMore(new ActionCallback() {
            @Override
            public void call() {
                if (offset != -1) {
                    loadComments(false);
                }
            }
        }).setAdapter(new RecyclerView.HeaderFooterAdapter<VmComments.Comment>(comments = new ArrayList<VmComments.Comment>(), new RecyclerView.ViewHolderFactory() {
            // Body rows use BodyViewHolder, the header uses HeadViewHolder and the footer is a
            // plain layout.
            @Override
            public RecyclerView.RecyclerViewHolder create(ViewGroup parent, int viewType) {
                return new BodyViewHolder(parent, R.layout.news_comment_detail_body);
            }
        }, new RecyclerView.ViewHolderFactory() {
            @Override
            public RecyclerView.RecyclerViewHolder create(ViewGroup parent, int viewType) {
                return new HeadViewHolder(parent, R.layout.news_comment_detail_head);
            }
        }, new RecyclerView.ViewHolderFactory() {
            @Override
            public RecyclerView.RecyclerViewHolder create(ViewGroup parent, int viewType) {
                return new RecyclerView.SimpleViewHolder(parent, R.layout.news_comment_detail_footer);
            }
        }));
        sendButton = (TextView) findView(R.id.news_comment_send2);
        sendButton.setOnClickListener(this);
        commentEdit = (EditText) findView(R.id.comment_edit2);
        // Kept in a field so the focus listener below can check the same config.
        conf = ConfigHolder.getConf();
        // 输入框的提示
        String HINT;
        // When comment input is disabled, the disabled hint is shown in place of the normal one.
        if (conf.disableCommentInput) {
            HINT = getString(R.string.comment_send_disabled_hint);
        } else {
            HINT = getString(R.string.hint_non_focus);
        }
        // The hint is wrapped in a span that sets an absolute size of 14 over its whole length.
        commentEdit.setHint(SpanBuilder.create(HINT).setAbsoluteSize(14, 0, HINT.length()).build());
        commentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // An anonymous user who focuses the box is sent to Guide1, and focus is dropped at
                // once, so the send button never appears for them.
                if (App.isAnonymous() && hasFocus) {
                    open(Guide1.newInstance(true));
                    v.clearFocus();
                } else {
                    // The disabled hint overrides both the focused and unfocused hints while
                    // disableCommentInput is set.
                    String hint = getString(hasFocus ? R.string.hint_focus : R.string.hint_non_focus);
                    if (conf.disableCommentInput) {
                        hint = getString(R.string.comment_send_disabled_hint);
                    }
                    commentEdit.setHint(SpanBuilder.create(hint).setAbsoluteSize(14, 0, hint.length()).build());
                    // The send button is visible only while the box has focus.
                    if (hasFocus) {// 展示发送按钮
                        ViewUtils.show(sendButton);
                    } else {// 隐藏发送按钮
                        ViewUtils.hide(sendButton);
                    }
                }
            }
        });
        // The first load passes refresh, so offset starts at 0.
        loadComments(true);
    }

    @Override
    public void onLazyLoad() {

    }

    /**
     * Requests 20 replies starting at offset and shows the loading view until the response or an
     * API error arrives.
     */
    private void loadComments(boolean refresh) {
        // A load-more call keeps the current offset, so it continues where the last page ended.
        if (refresh) offset = 0;
        getLoadingView().show();
        CommentApi.getInstance().getCommentDetail(newsId, offset, 20).subscribe(new ResponseSubscriber<VmCommentDetail>(lifecycle) {
            @Override
            public void onSuccess(VmCommentDetail detail) {
                handleDetail(detail);
            }


            @Override
            public void onApiError(ApiError apiError) {
                super.onApiError(apiError);
                // On an error, offset is left unchanged, so the next load-more asks for the same
                // page again.
                NewsCommentDetail.this.getLoadingView().hide();
                commentList.setLoadingMore(false);
            }

            // Each page replaces detail and resets replyTarget to the top comment, including
            // load-more pages. A reply target picked before a page arrives is dropped.
            public void handleDetail(VmCommentDetail detail) {
                NewsCommentDetail.this.getLoadingView().hide();
                NewsCommentDetail.this.detail = detail;
                replyTarget = detail.comment;
                commentList.setLoadingMore(false);
                // The old rows are cleared only after the new response arrives, so they stay
                // visible while a refresh is in flight.
                if (refresh) {
                    comments.clear();
                }
                if (ListUtil.isNotEmpty(detail.replies)) {
                    comments.addAll(detail.replies);
                    // Offset grows by the number of replies received. For example, 20 then 7 gives
                    // 27.
                    offset += ListUtil.size(detail.replies);
                } else {
                    // An empty page marks the end, and load-more requests stop from then on.
                    offset = -1; // no more
                }
                // A full redraw also rebinds the header, which reads the detail just stored.
                commentList.getAdapter().notifyDataSetChanged();
            }
        });
    }

    @Override
    public void refresh() {
    }

    @Override
    public void onClick(final View view) {
        // Each path out of this method ends the click trail, including the two early returns
        // below.
        CrashTrail.getInstance().onClickEventEnter(view, NewsCommentDetail.class);
        switch (view.getId()) {
            case R.id.news_comment_send2:
                // Replies are throttled to one per 60,000 ms from the article's last successful
                // comment. A click 59 s after the last one is refused. With no article, the
                // check is skipped.
                if (article != null && System.currentTimeMillis() - article.getLastCommentTime() <= 1000 * 60) {
                    ToastUtils.showShort("您发布评论太频繁了，请休息一下");
                    CrashTrail.getInstance().onClickEventEnd(view, NewsCommentDetail.class);
                    return;
                }
                // 获取评论voId
                String parentVoId = this.replyTarget == null ? detail.comment.id : this.replyTarget.id;
                String comment = commentEdit.getEditableText().toString();
                // Blank input is refused before any request is sent.
                if (StringUtil.isBlank(comment)) {
                    ToastUtils.showShort(R.string.comments_not_input);
                    CrashTrail.getInstance().onClickEventEnd(view, NewsCommentDetail.class);
                    return;
                }

                // Posts the text under parentVoId together with the target's name.
                CommentApi.getInstance().addComment(parentVoId, comment, 2, replyTarget.name).subscribe(new ResponseSubscriber<VmComments.Comment>(lifecycle) {

                    @Override
                    public void onSuccess(VmComments.Comment o) {
                        handleComment(o);
                    }


                    public void handleComment(VmComments.Comment comment) {
                        // The throttle time is set only after a reply succeeds, so a failed post
                        // does not start the 60-second wait.
                        if (article != null)
                            article.setLastCommentTime(System.currentTimeMillis());
                        ToastUtils.showShort(R.string.commented);
                        NewsCommentDetail.this.hideSoftInput();
                        commentEdit.setText("");
                        // The new reply goes to the top of the list, and the list scrolls there so
                        // the user sees it.
                        comments.add(0, comment);
                        commentList.getAdapter().notifyDataSetChanged();
                        commentList.scrollToPosition(0);
                    }
                });
                break;
        }
        CrashTrail.getInstance().onClickEventEnd(view, NewsCommentDetail.class);
    }

    /**
     * Works as a toggle. If the box already has focus, the tap cancels the reply: the keyboard
     * closes and the target returns to the top comment. Otherwise the box is focused and the
     * target becomes the tapped comment. A tap while typing therefore cancels the reply rather
     * than switching it to a different comment.
     */
    private void setReplyTarget(VmComments.Comment comment) {
        if (commentEdit.hasFocus()) {
            commentEdit.clearFocus();
            ViewUtils.hideKeyboard(getHostActivity());
            commentEdit.setHint(getString(R.string.hint_non_focus));
            replyTarget = detail.comment;
        } else {
            commentEdit.requestFocus();
            ViewUtils.showKeyboard(commentEdit);
            // Set after requestFocus so that it replaces the hint the focus listener writes, which
            // shows whom the reply addresses.
            commentEdit.setHint("@" + comment.getDisplayName());
            replyTarget = comment;
        }
    }

    /**
     * Header row that draws the top comment from detail rather than from the comments list.
     */
    public class HeadViewHolder extends RecyclerView.RecyclerViewHolder {
        /**
         * 头像
         */
        ImageView avatarView;

        TextView authorNameView, timeView, reportView, likeView, replyView;
        /**
         * 评论的内容
         */
        ExpandableTextView contentView;

        /**
         * Kept so that a successful report can dismiss the dialog it came from.
         */
        private Overlay reportDialog;

        public HeadViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void findViews() {
            // This holder is registered for clicks on the like and report views, and onChildClick
            // tells them apart by id.
            avatarView = (ImageView) findView(R.id.news_comment_detail_avatar);
            authorNameView = (TextView) findView(R.id.news_comment_detail_name);
            contentView = (ExpandableTextView) findView(R.id.news_comment_detail_content);
            timeView = (TextView) findView(R.id.news_comment_detail_time);
            reportView = (TextView) findView(R.id.news_comment_detail_report);
            replyView = (TextView) findView(R.id.news_comment_detail_reply);
            likeView = (TextView) findView(R.id.news_comment_detail_like);
            likeView.setOnClickListener(this);
            reportView.setOnClickListener(this);
            // Text size follows App.textSize in sp, and reply rows use two sp less.
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, App.textSize());
        }

        @Override
        public void bind(int position) {
            // Position is ignored, and nothing is drawn until the first page has stored detail.
            if (detail != null) {
                final VmComments.Comment comment = detail.comment;
                if (comment != null) {
                    contentView.setOriginText(comment.content);
                    likeView.setText(comment.getPraiseCountText());
                    authorNameView.setText(comment.getDisplayName());
                    timeView.setText(comment.date);

                    // The avatar is loaded through the fragment, cropped to a circle and shown
                    // without animation.
                    ImageLoader.requestForFragment(NewsCommentDetail.this, comment.img).apply(new com.bumptech.glide.request.RequestOptions().transform(new CircleTransform(360)).dontAnimate())
                            .into(avatarView);

                    // The liked and not-liked icons are the same pair the reply rows use.
                    if (comment.isPraised) {
                        likeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.comment_detail_dislike, 0);
                    } else {
                        likeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.comment_detail_like, 0);
                    }
                    // A tap on the text outside the expand control toggles the reply target to
                    // this comment.
                    contentView.setOnClickOtherPartListener(new ExpandableTextView.OnOtherPartClickListener() {
                        @Override
                        public void onOtherPartClick() {
                            setReplyTarget(comment);
                        }
                    });
                }
            }
        }

        @Override
        public void onChildClick(int position, int viewType, View childView) {
            super.onChildClick(position, viewType, childView);
            if (detail == null) {
                return;
            }

            VmComments.Comment comment = detail.comment;
            switch (childView.getId()) {
                case R.id.news_comment_detail_like:
                    // A comment that is already liked only shows a toast, and no request is sent.
                    if (!comment.isPraised) {
                        praiseComment();
                    } else {
                        ToastUtils.showShort("您已经赞过了");
                    }
                    break;
                case R.id.news_comment_detail_report:
                    showReportDialog(comment);
                    break;
            }
        }

        @Override
        public void onItemClick(int position, int viewType) {
            super.onItemClick(position, viewType);
            if (detail == null) {
                return;
            }
            // Tapping the header toggles replying to the top comment and logs the click.
            setReplyTarget(detail.comment);
            EventLogger.logClick("评论详情页", "回复");
        }

        /**
         * On success the comment is marked liked and its count goes up by one locally, so no
         * reload is needed.
         */
        private void praiseComment() {
            if (praising) {
                return;
            }
            praising = true;
            CommentApi.getInstance().praiseComment(detail.comment.id).subscribe(new ResponseSubscriber<BaseResponse>(lifecycle) {
                @Override
                public void onSuccess(BaseResponse response) {
                    handleResponse(response);
                }

                @Override
                public void onApiError(ApiError apiError) {
                    super.onApiError(apiError);
                    praising = false;
                }

                public void handleResponse(BaseResponse response) {
                    if (response.isSuccess()) {
                        detail.comment.isPraised = true;
                        detail.comment.praiseCount++;
                        // Only position 0, the header, is redrawn.
                        commentList.getAdapter().notifyItemChanged(0);
                        praising = false;
                    } else {
                        praising = false;
                    }
                }
            });
        }

        /**
         * Opens a dialog with four reason options and a complete button, all handled by one
         * listener. Picking an option stores its text in reason, and complete submits whatever was
         * picked last.
         */
        private void showReportDialog(final VmComments.Comment comment) {
            reportDialog = Overlay.create(R.layout.news_comments__report).setOnCreated(new Overlay.OnOverlayCreated() {
                private View adReasonView, attackView, pornView, otherView, completeView;
                // Null until an option is picked, and submitReport refuses an empty reason.
                private String reason;
                private View.OnClickListener reasonClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CrashTrail.getInstance().onClickEventEnter(v, NewsCommentDetail.class);
                        // All four options are deselected first, so at most one stays selected
                        // after a pick.
                        adReasonView.setSelected(false);
                        attackView.setSelected(false);
                        pornView.setSelected(false);
                        otherView.setSelected(false);
                        switch (v.getId()) {
                            case R.id.report_reason_ad:
                                adReasonView.setSelected(true);
                                reason = getString(R.string.report_reason_ad);
                                break;
                            case R.id.report_reason_attack:
                                attackView.setSelected(true);
                                reason = getString(R.string.report_reason_attack);
                                break;
                            case R.id.report_reason_porn:
                                pornView.setSelected(true);
                                reason = getString(R.string.report_reason_porn);
                                break;
                            case R.id.report_reason_other:
                                otherView.setSelected(true);
                                reason = getString(R.string.report_reason_other);
                                break;
                            case R.id.report_complete:
                                submitReport(comment, reason);
                                break;
                        }
                        CrashTrail.getInstance().onClickEventEnd(v, NewsCommentDetail.class);
                    }
                };

                @Override
                public void onCreated(Overlay agent, View overlay) {
                    adReasonView = overlay.findViewById(R.id.report_reason_ad);
                    attackView = overlay.findViewById(R.id.report_reason_attack);
                    pornView = overlay.findViewById(R.id.report_reason_porn);
                    otherView = overlay.findViewById(R.id.report_reason_other);
                    completeView = overlay.findViewById(R.id.report_complete);

                    adReasonView.setOnClickListener(reasonClickListener);
                    attackView.setOnClickListener(reasonClickListener);
                    pornView.setOnClickListener(reasonClickListener);
                    otherView.setOnClickListener(reasonClickListener);
                    completeView.setOnClickListener(reasonClickListener);
                }

                private void submitReport(VmComments.Comment comment, String reason) {
                    // With no reason picked, a toast is shown and the dialog stays open.
                    if (StringUtil.isEmpty(reason)) {
                        ToastUtils.showShort(R.string.report_reason_none);
                    } else {
                        // Sends the comment id, its author id and the localized reason text.
                        CommentApi.getInstance().reportComment(comment.id, comment.userId, reason).subscribe(new ResponseSubscriber<BaseResponse>(lifecycle) {
                            @Override
                            public void onSuccess(BaseResponse response) {
                                handleResponse(response);
                            }

                            public void handleResponse(BaseResponse response) {
                                ToastUtils.showShort(R.string.report_success);
                                // The null check and reset mean the dialog is dismissed only once,
                                // even if this runs again.
                                if (reportDialog != null) {
                                    reportDialog.dismiss();
                                    reportDialog = null;
                                }
                                // catch 用户点击 完成
                                EventLogger.logClickResult("评论详情页", "完成举报", String.valueOf(newsId),
                                        NewsFeedCache2.getTypeKey(article));
                            }
                        });
                    }
                }
            }).show(getActivity());
        }
    }


    /**
     * Row for one reply, taken from comments by position.
     */
    public class BodyViewHolder extends RecyclerView.RecyclerViewHolder {
        TextView nameView, replyNameView, likeView, replyLabel;
        ExpandableTextView contentView;

        public BodyViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void findViews() {
            nameView = (TextView) findView(R.id.news_comment_detail_body_name);
            contentView = (ExpandableTextView) findView(R.id.news_comment_detail_body_content);
            replyNameView = (TextView) findView(R.id.news_comment_detail_body_reply_name);
            replyLabel = (TextView) findView(R.id.reply);
            likeView = (TextView) findView(R.id.news_comment_detail_body_like);
            likeView.setOnClickListener(this);
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, App.textSize() - 2);
        }

        @Override
        public void bind(final int position) {
            final VmComments.Comment comment = (VmComments.Comment) getItem(position);
            // The reply label shows only when the reply names someone. Otherwise the name text is
            // cleared, because recycled holders keep the previous row's text.
            if (StringUtil.isEmpty(comment.replyName)) {
                replyLabel.setVisibility(View.GONE);
                replyNameView.setText("");
            } else {
                replyLabel.setVisibility(View.VISIBLE);
                replyNameView.setText(comment.getShortReplyName());
            }

            contentView.setOriginText(comment.content);
            String name = comment.getDisplayName();
            // Names longer than 8 characters are cut to 8 and get "...". A 10-character name
            // becomes 11 characters, and names of 8 or fewer are unchanged.
            if (name.length() > 8) {
                name = name.substring(0, 8).concat("...");
            }
            nameView.setText(name);

            likeView.setText(comment.getPraiseCountText());

            if (comment.isPraised) {
                likeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.comment_detail_dislike, 0);
            } else {
                likeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.comment_detail_like, 0);
            }

            // The listener is rebound on each bind, so a recycled holder targets its current
            // reply.
            contentView.setOnClickOtherPartListener(new ExpandableTextView.OnOtherPartClickListener() {
                @Override
                public void onOtherPartClick() {
                    setReplyTarget(comment);
                }
            });
        }

        @Override
        public void onItemClick(int position, int viewType) {
            super.onItemClick(position, viewType);
            // Tapping a row toggles the reply target to that reply.
            final VmComments.Comment comment = (VmComments.Comment) getItem(position);
            setReplyTarget(comment);
        }

        @Override
        public void onChildClick(int position, int viewType, View childView) {
            super.onChildClick(position, viewType, childView);
            switch (childView.getId()) {
                case R.id.news_comment_detail_body_like:
                    praiseComment(position);
                    break;
            }
        }

        /**
         * Ignored while any like is in flight. A reply that is already liked only shows a toast. A
         * reply without an id is liked locally with no request, and any other reply is liked
         * through the API.
         */
        private void praiseComment(final int position) {
            if (praising) {
                return;
            }
            praising = true;
            final VmComments.Comment comment = (VmComments.Comment) getItem(position);
            if (comment.isPraised) {
                ToastUtils.showShort("您已经赞过了");
                praising = false;
            } else {
                // With no id there is nothing to send, so the like is drawn straight onto this
                // holder instead of through the adapter.
                if (StringUtil.isEmpty(comment.id)) {
                    comment.isPraised = true;
                    comment.praiseCount += 1;
                    likeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.comment_detail_dislike, 0);
                    likeView.setText(Integer.toString(comment.praiseCount));
                    praising = false;
                    return;
                }
                CommentApi.getInstance().praiseComment(comment.id).subscribe(new ResponseSubscriber<BaseResponse>(lifecycle) {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        handleResponse(response);
                    }

                    @Override
                    public void onApiError(ApiError apiError) {
                        super.onApiError(apiError);
                        praising = false;
                    }

                    public void handleResponse(BaseResponse response) {
                        if (response.isSuccess()) {
                            comment.isPraised = true;
                            comment.praiseCount += 1;
                            // A full redraw shows the new count and icon on whichever holder now
                            // shows this reply.
                            commentList.getAdapter().notifyDataSetChanged();
                            praising = false;
                        } else {
                            praising = false;
                        }
                    }
                });
            }
        }
    }

}
