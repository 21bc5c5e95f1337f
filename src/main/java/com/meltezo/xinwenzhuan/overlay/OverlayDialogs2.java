/*
 * Static builders for two non-cancelable overlays shown on a fragment's host activity.
 * showReadTask explains a reading task and keeps a "don't remind me" toggle; it persists the
 * toggle per task type and runs the caller's callback only on submit. showNotificationGuide
 * appears only while notifications are disabled. Its button sends a task-finish request, opens the
 * system settings screen and logs the click. Every click handler is wrapped in CrashTrail enter
 * and end calls.
 */
package com.meltezo.xinwenzhuan.overlay;

import android.content.Intent;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.meltezo.xinwenzhuan.helper.AppUtils;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.GlideLoader;
import com.meltezo.xinwenzhuan.helper.OverlayHelper;
import com.meltezo.xinwenzhuan.remote.api.TaskService;
import com.meltezo.xinwenzhuan.remote.callback.EmptyObserver;
import com.galriria.base.ActionCallback;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.helper.Pref;
import com.galriria.base.view.Overlay;
import com.xubai.taojinhao.R;

/**
 * 公用弹出窗
 */

public class OverlayDialogs2 {

    /**
     * When content is non-empty it is shown verbatim; otherwise the text depends on type and time,
     * and type must then be non-null because equals is called on it. l runs only on submit, never
     * on close.
     */
    public static void showReadTask(final BaseFragment fragment, final String type, final int time, final ActionCallback l, String content) {
        Overlay.create(R.layout.overlay__read_task)
                .setCancelable(false)
                .setOnCreated(new Overlay.OnOverlayCreated() {
                    // Toggle state held by the anonymous callback instance, starting false. It is
                    // written to preferences only on submit, so closing the overlay discards the
                    // toggle.
                    boolean dontTip;
                    @Override
                    public void onCreated(final Overlay overlay, final View view) {
                        View.OnClickListener onClickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CrashTrail.getInstance().onClickEventEnter(v, OverlayDialogs2.class);
                                switch (v.getId()) {
                                    case R.id.close:
                                        OverlayHelper.dismiss(overlay);
                                        break;
                                    case R.id.dont_tip:
                                        // Derived from the view's own selected state: the first
                                        // tap sees false, stores true and selects the view, and a
                                        // second tap reverses both.
                                        dontTip = !v.isSelected();
                                        v.setSelected(dontTip);
                                        break;
                                    case R.id.submit:
                                        // The key is suffixed with type, so type 44 writes
                                        // READ_TASK_DONT_TIP44 and each type keeps its own flag.
                                        Pref.edit().putBoolean("READ_TASK_DONT_TIP" + type, dontTip).apply();
                                        if (l != null) {
                                            l.call();
                                        }
                                        OverlayHelper.dismiss(overlay);
                                        break;
                                }
                                CrashTrail.getInstance().onClickEventEnd(v, OverlayDialogs2.class);
                            }
                        };
                        TextView tvContent = (TextView) view.findViewById(com.meltezo.player.R.id.content);
                        if (!TextUtils.isEmpty(content)){
                            tvContent.setText(content);
                        }else {
                            // time falls back to 60 when it is zero or negative, so time 30 shows
                            // 30秒 and time 0 or -5 shows 60秒; both branches use the same rule.
                            if (type.equals("44")) {
                                tvContent.setText(Html.fromHtml(
                                        "" + (time > 0 ? time : 60) + "秒</font>，即可获得意外惊喜，本任务每天可完成多次哦！"
                                ));
                            } else {
                                tvContent.setText(Html.fromHtml(
                                        "跳转到手机浏览器后，认真阅读<br/><font color='#FF5645'>" + (time > 0 ? time : 60) + "秒</font>，即可领到奖励哦～"
                                ));
                            }
                        }
                        view.findViewById(R.id.close).setOnClickListener(onClickListener);
                        view.findViewById(R.id.dont_tip).setOnClickListener(onClickListener);
                        view.findViewById(R.id.submit).setOnClickListener(onClickListener);
                    }
                })
                .show(fragment.getHostActivity());
    }

    /**
     * Does nothing when AppUtils reports that notifications are already enabled.
     */
    public static void showNotificationGuide(final BaseFragment fragment) {
        if (!AppUtils.isNotificationEnabled()) {
            Overlay.create(R.layout.__overlay_notification_guide)
                    .setCancelable(false)
                    .setOnCreated(new Overlay.OnOverlayCreated() {
                        @Override
                        public void onCreated(final Overlay overlay, final View view) {
                            final ImageView image = (ImageView) view.findViewById(com.meltezo.player.R.id.image);
                            ImageView close = (ImageView) view.findViewById(R.id.close);
                            TextView desc = (TextView) view.findViewById(R.id.desc);
                            TextView btn = (TextView) view.findViewById(R.id.btn);

                            // Logged when the overlay view is created, not when this method is
                            // called.
                            EventLogger.logPageView("开启通知弹窗");
                            GlideLoader.with(fragment).asGif().load(R.mipmap.notification_guide).into(image);
                            desc.setText(Html.fromHtml("开启后立即获得额外" + "<font color='#FF743A'>" + "金币奖励" + "</font>"));

                            View.OnClickListener onClickListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CrashTrail.getInstance().onClickEventEnter(v, OverlayDialogs2.class);
                                    switch (v.getId()) {
                                        case R.id.close:
                                            OverlayHelper.dismiss(overlay);
                                            break;
                                        case R.id.btn:
                                            // Sent as soon as the button is tapped, before the
                                            // settings screen opens. It is subscribed with an
                                            // EmptyObserver, so nothing here acts on the result.
                                            TaskService.getInstance().finishNoticeTask()
                                                    .subscribe(new EmptyObserver());

                                            // 跳转到系统设置页面
                                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                            // ACTION_SETTINGS opens the general settings screen,
                                            // not a notification-specific page, and the fragment
                                            // starts it.
                                            fragment.startActivity(intent);
                                            EventLogger.logClick("开启通知弹窗", "");
                                            OverlayHelper.dismiss(overlay);
                                            break;
                                    }
                                    CrashTrail.getInstance().onClickEventEnd(v, OverlayDialogs2.class);
                                }
                            };

                            close.setOnClickListener(onClickListener);
                            btn.setOnClickListener(onClickListener);
                        }
                    })
                    .show(fragment.getHostActivity());
        }
    }
}
