/*
 * Builds the comment and share bar at the bottom of a news page from a merge layout. The hint of
 * the comment input depends on the `disableCommentInput` flag in the shared config. Focusing the
 * input sends anonymous users to a guide page. For other users it swaps the action icons for the
 * send button. Callers attach click handlers through the setters. `showShareOverlay` pauses
 * reading while a share overlay is open and resumes it when the overlay is dismissed.
 */
package com.meltezo.xinwenzhuan.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.controller.Guide1;
import com.meltezo.xinwenzhuan.controller.MainActivity;
import com.meltezo.xinwenzhuan.helper.ConfigHolder;
import com.meltezo.xinwenzhuan.helper.SpanBuilder;
import com.meltezo.xinwenzhuan.helper.read.ReadController;
import com.meltezo.xinwenzhuan.remote.model.VmConf;
import com.galriria.base.ActionCallback;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.helper.ViewUtils;
import com.galriria.base.view.Overlay;
import com.xubai.taojinhao.R;

public class BottomBar extends RelativeLayout {

    private View commentActionContainer;
    private EditText commentEdit;
    private TextView commentCountView;
    private ImageView moreView;
    private ImageView shareView;
    private ImageView commentView;
    private TextView sendView;
    private TextView wxShareView;
    private TextView wxCircleShareView;
    private TextView qqShareView;
    private TextView qzoneShareView;

    public BottomBar(@NonNull Context context) {
        this(context, null);
    }

    public BottomBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Passes -1 as the default style attribute.
        this(context, attrs, -1);
    }

    public BottomBar(@NonNull final Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(final Context context) {
        // `inflate` with a root attaches the merge layout's children straight into this
        // `RelativeLayout`.
        inflate(context, R.layout.__comment_merge, this);

        commentActionContainer = findViewById(R.id.news_comment_action_container);
        commentView = (ImageView) findViewById(R.id.comment);
        moreView = (ImageView) findViewById(R.id.more);
        sendView = (TextView) findViewById(R.id.comment_send);
        commentEdit = (EditText) findViewById(R.id.comment_edit);
        commentCountView = (TextView) findViewById(R.id.comment_count);
        shareView = (ImageView) findViewById(R.id.share);

        // `config` is stored in a field so the focus listener below can read the same `VmConf`
        // later.
        config = ConfigHolder.getConf();
        // 设置评论输入框Hint
        String hint;
        if (config.disableCommentInput) {
            hint = context.getString(R.string.comment_send_disabled_hint);
        } else {
            hint = context.getString(R.string.hint_non_focus);
        }
        // The whole hint, from 0 to its length, is set to an absolute size of 14.
        commentEdit.setHint(SpanBuilder.create(hint).setAbsoluteSize(14, 0, hint.length()).build());
        commentEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Anonymous users cannot type. Focus opens the `Guide1` page instead, and the
                // focus is cleared again so the keyboard state does not linger.
                if (App.isAnonymous() && hasFocus) {
                    MainActivity.handleInstallIntent(Guide1.newInstance(true));
                    v.clearFocus();
                } else {
                    String hint = context.getString(hasFocus ? R.string.hint_focus : R.string.hint_non_focus);
                    // When input is disabled, the disabled hint overrides the focused or unfocused
                    // hint.
                    if (config.disableCommentInput) {
                        hint = context.getString(R.string.comment_send_disabled_hint);
                    }
                    commentEdit.setHint(SpanBuilder.create(hint).setAbsoluteSize(14, 0, hint.length()).build());
                    // With focus, the send button replaces the action container. Without focus,
                    // the container comes back.
                    if (hasFocus) {
                        ViewUtils.hide(commentActionContainer);
                        ViewUtils.show(sendView);
                    } else {
                        ViewUtils.show(commentActionContainer);
                        ViewUtils.hide(sendView);
                    }
                }
            }
        });
    }

    public EditText getEditText() {
        return commentEdit;
    }

    public void setOnSendClickListener(OnClickListener listener) {
        sendView.setOnClickListener(listener);
    }

    public void setOnCommentClickListener(OnClickListener listener) {
        commentView.setOnClickListener(listener);
    }

    public void setOnShareClickListener(OnClickListener listener) {
        shareView.setOnClickListener(listener);
    }

    public void setOnFontClickListener(OnClickListener listener) {
        moreView.setOnClickListener(listener);
    }

    public void setCommentCount(int count) {
        if (count > 0) {
            commentCountView.setVisibility(VISIBLE);
            // Counts above 999 show a fixed string resource. For example, 1000 shows that string
            // and 999 shows "999". Zero or a negative count hides the view.
            if (count > 999) {
                commentCountView.setText(R.string.comment_count_outnumber);
            } else {
                commentCountView.setText(String.valueOf(count));
            }
        } else {
            commentCountView.setVisibility(GONE);
        }
    }

    public void setShareVisible(boolean visible) {
        if (visible) {
            ViewUtils.show(shareView);
        } else {
            ViewUtils.hide(shareView);
        }
    }

    /**
     * This is assigned in `initView`, so it is non-null whenever the focus listener runs, unless
     * `ConfigHolder.getConf()` returned null.
     */
    private VmConf config;

    public void showShareOverlay(
            final BaseFragment fragment,
            final ReadController readController,
            final OnClickListener listener,
            final ActionCallback callback) {
        // Reading is paused here and resumed in the dismiss callback, so each overlay shown pairs
        // one pause with one resume.
        ReadController.pauseRead(readController);
        Overlay.create(R.layout.overlay__news_share).setOnCreated(new Overlay.OnOverlayCreated() {

            // Kept in the anonymous class so the shared click listener can dismiss the overlay it
            // belongs to.
            private View.OnClickListener clickListener;
            private Overlay created;

            @Override
            public void onCreated(final Overlay overlay, View overlayView) {
                // The share views are stored in the `BottomBar` fields and are overwritten each
                // time an overlay is created.
                wxShareView = (TextView) overlayView.findViewById(R.id.overlay_news_share_wx);
                wxCircleShareView = (TextView) overlayView.findViewById(R.id.overlay_news_share_wx_circle);
                qqShareView = (TextView) overlayView.findViewById(R.id.overlay_news_share_qq);
                qzoneShareView = (TextView) overlayView.findViewById(R.id.overlay_news_share_qzone);
                created = overlay;
                // All four share targets go through this one listener. It forwards the click to
                // the caller's `listener` and then closes the overlay if it is still added.
                clickListener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CrashTrail.getInstance().onClickEventEnter(v,BottomBar.class);
                        listener.onClick(v);
                        if (null != created && created.isAdded()) {
                            created.dismiss();
                        }
                        CrashTrail.getInstance().onClickEventEnd(v,BottomBar.class);
                    }
                };
                wxShareView.setOnClickListener(clickListener);
                wxCircleShareView.setOnClickListener(clickListener);
                qqShareView.setOnClickListener(clickListener);
                qzoneShareView.setOnClickListener(clickListener);
                // The close button only dismisses the overlay, which leads to the `setOnDismiss`
                // callback below.
                overlayView.findViewById(R.id.overlay_news_share_close).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CrashTrail.getInstance().onClickEventEnter(v,BottomBar.class);
                        overlay.dismiss();
                        CrashTrail.getInstance().onClickEventEnd(v,BottomBar.class);
                    }
                });
            }
        }).setOnDismiss(new ActionCallback() {
            @Override
            public void call() {
                ReadController.resumeRead(readController);
                if (null != callback) callback.call();
            }
        }).show(fragment.getHostActivity());
    }

}
