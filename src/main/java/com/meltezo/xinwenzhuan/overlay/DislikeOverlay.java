/*
 * Runs a two-level "dislike" flow for one article. The constructor builds the first overlay, and
 * show() displays it; after creation, six first-level text items get this object as their
 * listener. Tapping first2 or first3 reports the dislike at once. Tapping any of the other four
 * stores the tapped text in lastQuery, dismisses this overlay and opens DislikeReasonOverlay with
 * a list of sub-reasons. The sub-reason the user picks or types comes back through reasonCallback
 * and is reported together with lastQuery.
 */
package com.meltezo.xinwenzhuan.overlay;

import android.view.View;
import android.widget.TextView;

import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.OverlayHelper;
import com.meltezo.xinwenzhuan.model.UserInfo;
import com.galriria.base.Callback;
import com.galriria.base.StringUtil;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.helper.ToastUtils;
import com.galriria.base.view.Overlay;
import com.xubai.taojinhao.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 不喜欢弹窗 选择不喜欢理由
 */
@Instrumented
public class DislikeOverlay implements View.OnClickListener {

    private Overlay overlay;
    private BaseFragment fragment;
    private UserInfo userInfo;
    private ReasonCallback reasonListener;
    /**
     * Shared between onClick and reasonCallback. It is set before the second-level overlay opens,
     * so a reason reported later is paired with the category that led to it.
     */
    private String lastQuery;
    private boolean anonymous;

    public DislikeOverlay(BaseFragment fragment, UserInfo userInfo, boolean anonymous) {
        this.fragment = fragment;
        this.userInfo = userInfo;
        this.anonymous = anonymous;
        buildOverlay();
    }

    private void buildOverlay() {
        overlay = Overlay.create(R.layout.overlay__dont_like)
                .setOnCreated(new Overlay.OnOverlayCreated() {
                    @Override
                    public void onCreated(final Overlay overlay, final View view) {
                        // The posted runnable runs after onCreated returns, so the lookups and
                        // listener wiring happen on a later pass of the view's message queue.
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                TextView first1 = (TextView) view.findViewById(R.id.first1);
                                TextView first2 = (TextView) view.findViewById(R.id.first2);
                                TextView first3 = (TextView) view.findViewById(R.id.first3);
                                TextView first4 = (TextView) view.findViewById(R.id.first4);
                                TextView first5 = (TextView) view.findViewById(R.id.first5);
                                TextView first6 = (TextView) view.findViewById(R.id.first6);
                                // first2 is relabelled only when the article has a non-empty type
                                // name; a type name of 体育 gives 不喜欢体育类文章, and that text becomes
                                // the origin when first2 is tapped.
                                String category = userInfo.getTypeName();
                                if (StringUtil.isNotEmpty(category)) {
                                    first2.setText(String.format(Locale.CHINA, "不喜欢%s类文章", category));
                                }

                                first1.setOnClickListener(DislikeOverlay.this);
                                first2.setOnClickListener(DislikeOverlay.this);
                                first3.setOnClickListener(DislikeOverlay.this);
                                first4.setOnClickListener(DislikeOverlay.this);
                                first5.setOnClickListener(DislikeOverlay.this);
                                first6.setOnClickListener(DislikeOverlay.this);
                            }
                        });
                    }
                });
    }

    public void show() {
        this.overlay.show(fragment.getHostActivity());
    }

    @Override
    public void onClick(View view) {
        CrashTrail.getInstance().onClickEventEnter(view, DislikeOverlay.class);
        TextView textView = (TextView) view;
        List<String> reasons = new ArrayList<>();
        lastQuery = textView.getText().toString();

        // first1, first4, first5 and first6 build sub-reason lists and continue to the
        // second-level overlay below; first2 and first3 report immediately and return early, so
        // the code after the switch never runs for them.
        switch (view.getId()) {
            case R.id.first1:
                reasons.add("看过这篇文章");
                reasons.add("太多类似文章");
                reasons.add("已经在别的地方看过");
                reasons.add("非实时热点新闻");
                break;
            case R.id.first4:
                reasons.add("");
                reasons.add("段落重复出现");
                reasons.add("");
                reasons.add("");
                reasons.add("");
                reasons.add("不知道在讲什么");
                break;
            case R.id.first5:
                reasons.add("");
                reasons.add("");
                reasons.add("不喜欢这类内容");
                break;
            case R.id.first6:
                reasons.add("");
                reasons.add("");
                break;
            case R.id.first2:
            case R.id.first3:
                reportDislike(lastQuery, "");
                OverlayHelper.dismiss(overlay);
                CrashTrail.getInstance().onClickEventEnd(view, DislikeOverlay.class);
                return;
        }

        OverlayHelper.dismiss(overlay);
        // A fresh ArrayList is passed because DislikeReasonOverlay appends to the list it
        // receives; the choice comes back asynchronously through reasonCallback.
        new DislikeReasonOverlay(fragment, reasons, reasonCallback).show();
        CrashTrail.getInstance().onClickEventEnd(view, DislikeOverlay.class);
    }

    /**
     * Field initializers run before the constructor body, so this callback already exists when any
     * click can use it.
     */
    private Callback<String> reasonCallback = new Callback<String>() {
        @Override
        public void onResult(String reason) {
            reportDislike(lastQuery, reason);
        }
    };

    /**
     * search_con is added only when searchText is non-empty, so first2 and first3 reports carry
     * just article_id and origin. The optional listener receives origin and searchText joined
     * together. Dismissal happens here whichever path called this method.
     */
    private void reportDislike(String origin, String searchText) {
        Map<String, String> map = new HashMap<>(6);
        map.put("article_id", userInfo.getId());
        map.put("origin", origin);
        if (StringUtil.isNotEmpty(searchText)) {
            map.put("search_con", searchText);
        }

        if (reasonListener != null) {
            reasonListener.onReasonPicked(origin + "" + searchText);
        }
        EventLogger.logClickWithParams(anonymous ? "" : "", "", map);
        OverlayHelper.dismiss(overlay);
        ToastUtils.showShort("");
    }

    /**
     * Optional; while it is null, reportDislike skips the notification.
     */
    public void setReasonCallback(ReasonCallback listener) {
        reasonListener = listener;
    }

    public interface ReasonCallback {
        void onReasonPicked(String data);
    }
}
