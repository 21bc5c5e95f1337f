/*
 * Shows the dialogs that follow a successful punch-the-clock check-in. Three of them share one
 * layout: each needs gold above zero and a non-null host, plays the coin sound, shows the gold
 * amount, and sends clicks on the root, close and image views to one listener that dismisses the
 * overlay and then acts on an image click. They differ in that action: calling
 * EventHelper.openMaster, starting a read task, or showing the DigTreasureController overlay. A
 * fourth dialog shows a separate tip layout with only a close button.
 */
package com.meltezo.xinwenzhuan.helper;

import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.meltezo.xinwenzhuan.controller.BrowserTemplateTask;
import com.meltezo.xinwenzhuan.controller.HomeFeeds;
import com.meltezo.xinwenzhuan.overlay.DigTreasureController;
import com.meltezo.xinwenzhuan.overlay.OverlayDialogs2;
import com.meltezo.xinwenzhuan.remote.model.VmTask;
import com.galriria.base.ActionCallback;
import com.galriria.base.StringUtil;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.helper.Pref;
import com.galriria.base.view.Overlay;
import com.xubai.taojinhao.R;

public class PunchClockOverlays {

    public static void showPunchClockGoldDialog(BaseFragment fragment, final int gold) {
        // Gold of zero or below, or a null fragment, shows nothing at all.
        if (gold > 0 && fragment != null) {
            Overlay.create(R.layout.overlay__punch_the_clock_gold)
                    .setOnCreated(new Overlay.OnOverlayCreated() {
                        @Override
                        public void onCreated(final Overlay overlay, View view) {
                            // The coin sound plays as soon as the view is created, before any text
                            // is set.
                            SoundPlayer.playCoin();
                            final TextView tvGold = view.findViewById(R.id.gold);
                            final ImageView ivClose = view.findViewById(R.id.close);
                            // The image id comes from the com.meltezo.player R class, and the
                            // switch below matches that same constant, so the two must stay in
                            // step.
                            final ImageView ivImage = view.findViewById(com.meltezo.player.R.id.image);

                            // Only the number is colored through the font tag; for gold 30 the
                            // text reads 获得 30 金币 with 30 in orange.
                            tvGold.setText(Html.fromHtml("获得 <font color='#FF743A'>" + gold + "</font> 金币"));
                            ivImage.setImageResource(R.mipmap.punch_the_clock_invite);
                            View.OnClickListener listener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Each onClick opens with onClickEventEnter and closes with
                                    // onClickEventEnd on the same view and class, so every exit
                                    // path must reach the end call.
                                    CrashTrail.getInstance().onClickEventEnter(v, PunchClockOverlays.class);
                                    // Only the close and image ids are handled; a click on the
                                    // root view with another id just passes through the CrashTrail
                                    // calls.
                                    switch (v.getId()) {
                                        case R.id.close:
                                            OverlayHelper.dismiss(overlay);
                                            break;
                                        case com.meltezo.player.R.id.image:
                                            // Dismisses before opening the next page and logging
                                            // the click.
                                            OverlayHelper.dismiss(overlay);
                                            EventHelper.openMaster();
                                            EventLogger.logClick("打卡成功弹窗", "去邀请");
                                            break;
                                    }
                                    CrashTrail.getInstance().onClickEventEnd(v, PunchClockOverlays.class);
                                }
                            };
                            view.setOnClickListener(listener);
                            ivClose.setOnClickListener(listener);
                            ivImage.setOnClickListener(listener);
                        }
                    }).show(fragment.getHostActivity());
        }
    }

    /**
     * Unlike the other dialogs, this one takes the HomeFeeds itself, because the image click needs
     * it to open pages and start the read timer; task may be null.
     */
    public static void showPunchClockReadDialog(final HomeFeeds feeds, final int gold, final VmTask task) {
        // Requires feeds because both the host activity and the read-task actions come from it.
        if (gold > 0 && feeds != null) {
            Overlay.create(R.layout.overlay__punch_the_clock_gold)
                    .setOnCreated(new Overlay.OnOverlayCreated() {
                        @Override
                        public void onCreated(final Overlay overlay, View view) {
                            SoundPlayer.playCoin();
                            final TextView tvGold = view.findViewById(R.id.gold);
                            final ImageView ivClose = view.findViewById(R.id.close);
                            final ImageView ivImage = view.findViewById(com.meltezo.player.R.id.image);

                            ivImage.setImageResource(R.mipmap.punch_the_clock_read);
                            tvGold.setText(Html.fromHtml("获得 <font color='#FF743A'>" + gold + "</font> 金币"));
                            View.OnClickListener listener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CrashTrail.getInstance().onClickEventEnter(v, PunchClockOverlays.class);
                                    switch (v.getId()) {
                                        case R.id.close:
                                            OverlayHelper.dismiss(overlay);
                                            break;
                                        case com.meltezo.player.R.id.image:
                                            OverlayHelper.dismiss(overlay);
                                            // With no task there is nothing to run; the end call
                                            // is made here because the return skips the one at the
                                            // bottom, which keeps enter and end paired.
                                            if (task == null) {
                                                CrashTrail.getInstance().onClickEventEnd(v, PunchClockOverlays.class);
                                                return;
                                            }
                                            // The per-task flag READ_TASK_DONT_TIP plus the task
                                            // id decides whether the read-task explanation comes
                                            // first; for task id "12" the key is
                                            // READ_TASK_DONT_TIP12. When the flag is unset,
                                            // OverlayDialogs2.showReadTask gets 60 and runs the
                                            // task only through its callback.
                                            if (!Pref.getBoolean("READ_TASK_DONT_TIP" + task.getTaskIdString(), false)) {
                                                OverlayDialogs2.showReadTask(feeds, task.getTaskIdString(), 60, new ActionCallback() {
                                                    @Override
                                                    public void call() {
                                                        runTask();
                                                    }
                                                }, task.desc);
                                            } else {
                                                runTask();
                                            }
                                            // Logged right after the task starts or the
                                            // explanation dialog opens, with the task id as the
                                            // source.
                                            EventLogger.clickBuilder("打卡成功弹窗","阅读任务").putString("source",task.getTaskIdString()).report();
                                            break;
                                    }
                                    CrashTrail.getInstance().onClickEventEnd(v, PunchClockOverlays.class);
                                }

                                // Type "593" opens inside the app as a browser template task. Any
                                // other type goes to an external browser, after which feeds starts
                                // its 60-second read timer.
                                void runTask() {
                                    // The check compares task.type as text, so only the exact
                                    // string 593 selects the in-app path.
                                    if (StringUtil.isEqual(task.type, "593")) {
                                        // h5Jump serves both paths, and the value 60 goes to the
                                        // browser template task as well as to the explanation
                                        // dialog.
                                        feeds.open(BrowserTemplateTask.create(task.h5Jump, task.getTaskIdString(), 60));
                                    } else {
                                        UrlRouter.openInBrowser(Uri.parse(task.h5Jump));
                                        feeds.startReadTimer();
                                    }
                                }
                            };
                            view.setOnClickListener(listener);
                            ivClose.setOnClickListener(listener);
                            ivImage.setOnClickListener(listener);
                        }
                    }).show(feeds.getHostActivity());
        }
    }

    /**
     * controller is optional; when it is null, the image click still dismisses and logs.
     */
    public static void showPunchClockTaoDialog(BaseFragment fragment, final int gold, @Nullable final DigTreasureController controller) {
        // Same guard as the other dialogs: nothing shows for gold of zero or below or for a null
        // fragment.
        if (gold > 0 && fragment != null) {
            Overlay.create(R.layout.overlay__punch_the_clock_gold)
                    .setOnCreated(new Overlay.OnOverlayCreated() {
                        @Override
                        public void onCreated(final Overlay overlay, View view) {
                            SoundPlayer.playCoin();
                            final TextView tvGold = view.findViewById(R.id.gold);
                            final ImageView ivClose = view.findViewById(R.id.close);
                            final ImageView ivImage = view.findViewById(com.meltezo.player.R.id.image);

                            tvGold.setText(Html.fromHtml("获得 <font color='#FF743A'>" + gold + "</font> 金币"));
                            View.OnClickListener listener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CrashTrail.getInstance().onClickEventEnter(v, PunchClockOverlays.class);
                                    switch (v.getId()) {
                                        case R.id.close:
                                            OverlayHelper.dismiss(overlay);
                                            break;
                                        case com.meltezo.player.R.id.image:
                                            OverlayHelper.dismiss(overlay);
                                            if (controller != null) {
                                                controller.showOverlay();
                                            }
                                            EventLogger.logClick("打卡成功弹窗", "去淘金");
                                            break;
                                    }
                                    CrashTrail.getInstance().onClickEventEnd(v, PunchClockOverlays.class);
                                }
                            };
                            view.setOnClickListener(listener);
                            ivClose.setOnClickListener(listener);
                            ivImage.setOnClickListener(listener);
                        }
                    }).show(fragment.getHostActivity());
        }
    }

    /**
     * Unlike the gold dialogs, this one needs only a fragment and shows no amount.
     */
    public static void showPunchClockGoldTip(BaseFragment fragment) {
        if (fragment != null) {
            // Uses the tip layout, so only its close view gets a listener and other taps do
            // nothing here.
            Overlay.create(R.layout.overlay__punch_the_clock_gold_tip)
                    .setOnCreated(new Overlay.OnOverlayCreated() {
                        @Override
                        public void onCreated(final Overlay overlay, View view) {
                            ImageView ivClose = view.findViewById(R.id.close);
                            ivClose.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CrashTrail.getInstance().onClickEventEnter(v, PunchClockOverlays.class);
                                    // Only dismisses; the tip has no other action.
                                    OverlayHelper.dismiss(overlay);
                                    CrashTrail.getInstance().onClickEventEnd(v, PunchClockOverlays.class);
                                }
                            });
                        }
                    }).show(fragment.getHostActivity());
        }
    }
}
