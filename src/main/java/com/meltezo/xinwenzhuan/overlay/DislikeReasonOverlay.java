/*
 * Shows a list of dislike sub-reasons, one inflated item per entry, and returns the chosen text
 * through a Callback. The constructor appends one extra entry, and onClick treats that last
 * position as the free-text option. Tapping any other item dismisses the list and returns that
 * reason. Tapping the last item hides the list and opens a second overlay with an EditText. That
 * overlay dismisses the list overlay once it has focus and returns the typed text only when it is
 * non-empty.
 */
package com.meltezo.xinwenzhuan.overlay;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.meltezo.xinwenzhuan.helper.OverlayHelper;
import com.galriria.base.ActionCallback;
import com.galriria.base.Callback;
import com.galriria.base.StringUtil;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.helper.ToastUtils;
import com.galriria.base.helper.ViewUtils;
import com.galriria.base.view.Overlay;
import com.xubai.taojinhao.R;

import java.util.List;

/**
 * 不喜欢弹窗 选择不喜欢原因
 */
@Instrumented
public class DislikeReasonOverlay implements View.OnClickListener {

    private BaseFragment fragment;
    private View reasonView;
    private Overlay overlay;
    private List<String> reasons;
    private Callback<String> callback;

    /**
     * Appends to the caller's own list rather than a copy, so the list must be mutable, because an
     * unmodifiable list throws UnsupportedOperationException. The appended entry is always the
     * last position.
     */
    public DislikeReasonOverlay(BaseFragment fragment, List<String> reasons, Callback<String> callback) {
        this.fragment = fragment;
        this.reasons = reasons;
        this.reasons.add("");
        this.callback = callback;
        buildOverlay();
    }

    private void buildOverlay() {
        overlay = Overlay.create(R.layout.overlay__dont_like_level2)
                .setOnCreated(new Overlay.OnOverlayCreated() {
                    @Override
                    public void onCreated(Overlay overlay, View view) {
                        LinearLayout reasonsView = (LinearLayout) view;
                        // 每次清除元素
                        reasonsView.removeAllViews();

                        // Kept so onClick can hide the list while switching to the text input.
                        reasonView = view;

                        // 添加元素
                        for (int i = 0; i < reasons.size(); i++) {
                            TextView newView = (TextView) ViewUtils.inflateInto(R.layout.overlay__dont_like_level2__item, reasonsView);
                            newView.setText(reasons.get(i));
                            // The index tag maps a tapped item back to its reason. With three
                            // reasons plus the appended one, the tags run from 0 to 3, and tag 3
                            // opens the input.
                            newView.setTag(i);
                            newView.setOnClickListener(DislikeReasonOverlay.this);
                        }
                    }
                });
    }

    public void show() {
        this.overlay.show(fragment.getHostActivity());
    }

    @Override
    public void onClick(View view) {
        CrashTrail.getInstance().onClickEventEnter(view, DislikeReasonOverlay.class);
        // Unboxes the Integer stored by setTag(i) in buildOverlay.
        int pos = (int) view.getTag();
        // 最后一项
        if (pos == reasons.size() - 1) {
            ViewUtils.hide(reasonView);
            showReasonInput(callback);
        } else {
            // Dismisses before notifying, so the callback runs after the list is already gone.
            overlay.dismiss();
            callback.onResult(reasons.get(pos));
        }
        CrashTrail.getInstance().onClickEventEnd(view, DislikeReasonOverlay.class);
    }

    private void showReasonInput(final Callback<String> callback) {
        Overlay.create(R.layout.dislike_reason)
                .setOnCreated(new Overlay.OnOverlayCreated() {
                    @Override
                    public void onCreated(final Overlay overlay, View view) {
                        final EditText text = (EditText) view.findViewById(R.id.edit);
                        // The posted step requests focus and the keyboard once the input view
                        // exists. It dismisses DislikeReasonOverlay.this.overlay, the list
                        // overlay, not the onCreated parameter of the same name, which is the
                        // input overlay.
                        text.post(new Runnable() {
                            @Override
                            public void run() {
                                text.requestFocus();
                                ViewUtils.showKeyboard(text);
                                OverlayHelper.dismiss(DislikeReasonOverlay.this.overlay);
                            }
                        });
                        ((TextView)view.findViewById(R.id.send)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CrashTrail.getInstance().onClickEventEnter(v, DislikeReasonOverlay.class);
                                String s = text.getText().toString();
                                // Empty input leaves the input overlay open and only shows a
                                // toast. Non-empty text goes to the callback before the keyboard
                                // is hidden and the overlay dismissed.
                                if (StringUtil.isNotEmpty(s)) {
                                    callback.onResult(s);
                                    ViewUtils.hideKeyboard(fragment.getHostActivity());
                                    OverlayHelper.dismiss(overlay);
                                } else {
                                    ToastUtils.showShort("");
                                }
                                CrashTrail.getInstance().onClickEventEnd(v, DislikeReasonOverlay.class);
                            }
                        });
                    }
                })
                .setOnDismiss(new ActionCallback() {
                    @Override
                    public void call() {
                        ViewUtils.hideKeyboard(fragment.getHostActivity());
                    }
                })
                .show(fragment.getHostActivity());
    }
}
