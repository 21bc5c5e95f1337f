/*
 * Shows a task-retention overlay anchored to a given view when the user leaves from the floating
 * entry, or posts SHOW_REMINDER_ALL_DONE instead when no task has state 0. The constructor makes
 * that choice, showOverlay builds the overlay lazily, and show() displays it on the fragment's
 * activity. Once the layout exists, onCreated fills in the gold summary, the task list and three
 * click handlers. Task actions are delegated to TaskRemainDialog.handleTaskClick with
 * noRemindToday and directExit both false. The closed flag, set only by the no-remind link, is
 * what the dismiss listener checks before posting SHOW_REMINDER.
 */
package com.meltezo.xinwenzhuan.overlay;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.meltezo.xinwenzhuan.helper.Colors;
import com.meltezo.xinwenzhuan.helper.EventHelper;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.OverlayHelper;
import com.meltezo.xinwenzhuan.model.AdConfigManager;
import com.meltezo.xinwenzhuan.remote.model.VmAdInfo;
import com.meltezo.xinwenzhuan.remote.model.VmRemainTasks;
import com.galriria.base.ActionCallback;
import com.galriria.base.Callback;
import com.galriria.base.ListUtil;
import com.galriria.base.controller.BaseFragment;
import com.meltezo.xinwenzhuan.helper.SpanBuilder;
import com.galriria.base.helper.ToastUtils;
import com.galriria.base.helper.ViewUtils;
import com.galriria.base.view.Overlay;
import com.galriria.base.view.RecyclerView;
import com.xubai.taojinhao.R;

import java.util.List;

/**
 * 悬浮窗退出挽留悬浮窗
 */

public class FloatingTaskRemainDialog {
    private Overlay overlay;
    private BaseFragment fragment;
    private List<VmRemainTasks.RemainTask> tasks;
    private View anchor;
    /**
     * Set only by the no-remind link, before it dismisses; read once in the dismiss listener.
     */
    private boolean closed;
    private TextView noRemindView;
    /**
     * Passed through to handleTaskClick, which invokes it only for type 2 tasks.
     */
    private Callback<VmRemainTasks.RemainTask> callback;

    /**
     * tasks must be non-null because the loop dereferences it; an empty list counts as all
     * complete, so no overlay is built and a later show() does nothing.
     */
    public FloatingTaskRemainDialog(BaseFragment fragment, List<VmRemainTasks.RemainTask> tasks,
                                    Callback<VmRemainTasks.RemainTask> callback, View anchor) {
        this.fragment = fragment;
        this.anchor = anchor;
        this.tasks = tasks;
        this.callback = callback;

        // 是否所有任务都已完成
        boolean allComplete = true;
        for (VmRemainTasks.RemainTask task : tasks) {
            // A single state 0 task turns the flag false, and later tasks cannot turn it back;
            // states [1, 0, 1] give false.
            allComplete = task.state == 0 ? false : allComplete;
        }
        if (allComplete) {
            EventHelper.postEvent("SHOW_REMINDER_ALL_DONE");
        } else {
            showOverlay();
        }
    }

    private void showOverlay() {
        // Only the shell is built here; the views are wired up in onCreated once the layout is
        // inflated, and nothing shows until show() is called.
        overlay = Overlay.create(R.layout.overlay_task_remain2).anchor(true, anchor).setOnCreated(new Overlay.OnOverlayCreated() {

            @Override
            public void onCreated(final Overlay overlay, View contentView) {

                int remainGold = computeRemainGold();
                // Logs the task snapshot under the floating-window label (direct is false).
                TaskRemainDialog.reportRemainTasks(tasks, remainGold, false);
                EventHelper.postEvent("HIDE_REMINDER");

                TextView otherEarn = (TextView) contentView.findViewById(R.id.other_earn);
                // With remainGold 300, text is "还有300金币" (7 chars), so the span covers indices 2
                // to 7, "300金币", in size 24 pale yellow, and "可以轻松领取" follows unstyled.
                String text = "还有".concat(String.valueOf(remainGold)).concat("金币");
                otherEarn.setText(SpanBuilder.create(text.concat("可以轻松领取"))
                        .setAbsoluteSize(24, "还有".length(), text.length())
                        .setForegroundColor(Colors.COLOR_PALE_YELLOW, "还有".length(), text.length()).build());

                final RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.tasks);
                recyclerView.setup().setAdapter(new RecyclerView.RecyclerAdapter<>(tasks, new
                        RecyclerView.ViewHolderFactory() {
                    @Override
                    public RecyclerView.RecyclerViewHolder create(ViewGroup rv, int viewType) {
                        return new FloatingTaskRemainHolder(rv, R.layout.task_remain_item);
                    }
                }));
                // 布局完成后再刷新一次列表
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                });

                noRemindView = (TextView) contentView.findViewById(R.id.no_remind_today);
                // The no-remind link is shown explicitly here, so its visibility does not depend
                // on the layout default.
                ViewUtils.show(noRemindView);
                noRemindView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CrashTrail.getInstance().onClickEventEnter(v, FloatingTaskRemainDialog.class);
                        // Must be set before dismiss so the dismiss listener sees it and skips
                        // SHOW_REMINDER and the exit log.
                        closed = true;
                        EventHelper.postEvent("HIDE_REMINDER");
                        OverlayHelper.dismiss(overlay);
                        EventLogger.logClick("悬浮窗退出挽留弹窗","关闭任务提醒入口");
                        CrashTrail.getInstance().onClickEventEnd(v, FloatingTaskRemainDialog.class);
                    }
                });

                TextView confirm = (TextView) contentView.findViewById(R.id.confirm);
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CrashTrail.getInstance().onClickEventEnter(v, FloatingTaskRemainDialog.class);
                        // Guards tasks.get(0) below and still closes the crash trail before
                        // returning.
                        if (ListUtil.isEmpty(tasks)) {
                            CrashTrail.getInstance().onClickEventEnd(v, FloatingTaskRemainDialog.class);
                            return;
                        }
                        // Uses the first state 0 task, or the first task if none is open.
                        VmRemainTasks.RemainTask task = tasks.get(0);
                        for (VmRemainTasks.RemainTask t : tasks) {
                            if (t.state == 0) {
                                task = t;
                                break;
                            }
                        }
                        TaskRemainDialog.handleTaskClick(fragment, overlay, task, callback,
                                false, false);
                        // For state 1, handleTaskClick only toasts and logs nothing, so the reward
                        // click is logged here; for state 0 it is logged inside handleTaskClick.
                        if (task.state == 1) {
                            EventLogger.logClickReward("悬浮窗退出挽留弹窗", task.title, task.gold);
                        }
                        CrashTrail.getInstance().onClickEventEnd(v, FloatingTaskRemainDialog.class);
                    }
                });

                ImageView close = (ImageView) contentView.findViewById(R.id.close);
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CrashTrail.getInstance().onClickEventEnter(v, FloatingTaskRemainDialog.class);
                        EventLogger.logClick("悬浮窗退出挽留弹窗","叉退出");
                        // closed stays false here, so the dismiss listener also posts
                        // SHOW_REMINDER and logs a generic exit after this click log.
                        OverlayHelper.dismiss(overlay);
                        CrashTrail.getInstance().onClickEventEnd(v, FloatingTaskRemainDialog.class);
                    }
                });
            }

            // Sums the gold of state 0 tasks other than type 3. The last type 3 task adds
            // giftSurplus × its gold whatever its state, but only when ad info with ucGift exists.
            // For example, [type 1, 50, state 0], [type 2, 30, state 1] and [type 3, 20] with
            // giftSurplus 3 give 50 + 60 = 110.
            private int computeRemainGold() {
                int remainGold = 0;
                VmRemainTasks.RemainTask ucTask = null;
                for (VmRemainTasks.RemainTask task : tasks) {
                    if (task.type == 3) {
                        ucTask = task;
                        continue;
                    }
                    remainGold += task.state == 0 ? task.gold : 0;
                }
                VmAdInfo adInfo = AdConfigManager.getAdInfo();
                if (adInfo != null && adInfo.ucGift != null && ucTask != null) {
                    remainGold += adInfo.ucGift.giftSurplus * ucTask.gold;
                }
                return remainGold;
            }
        }).setOnDismiss(new ActionCallback() {
            @Override
            public void call() {
                // Every dismissal except one through the no-remind link posts SHOW_REMINDER and
                // logs an exit.
                if (!closed) {
                    EventHelper.postEvent("SHOW_REMINDER");
                    EventLogger.logClick("悬浮窗退出挽留弹窗","退出");
                }
            }
        });
    }

    public FloatingTaskRemainDialog show() {
        // A no-op when the constructor found every task complete and never built the overlay.
        if (overlay == null || fragment == null) return this;
        overlay.show(fragment.getActivity());
        return this;
    }

    /**
     * Binds one task row. Display uses isFinished(), while a click tests state == 0 directly.
     */
    private class FloatingTaskRemainHolder extends RecyclerView.RecyclerViewHolder {

        TextView title, gold;
        ImageView imgComplete;

        FloatingTaskRemainHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void findViews() {
            title = (TextView) findView(android.support.v4.R.id.title);
            gold = (TextView) findView(R.id.gold);
            imgComplete = (ImageView) findView(R.id.complete);
        }

        @Override
        public void bind(int position) {
            VmRemainTasks.RemainTask task = (VmRemainTasks.RemainTask) getItem(position);
            title.setText(task.title);
            if (!task.isFinished()) {
                ViewUtils.show(gold);
                ViewUtils.hide(imgComplete);
            } else {
                ViewUtils.hide(gold);
                ViewUtils.show(imgComplete);
            }
            // The label is set even when the gold view is hidden, so it is already filled if the
            // row is rebound.
            gold.setText(task.getGoldLabel());
        }

        @Override
        public void onItemClick(int position, int viewType) {
            VmRemainTasks.RemainTask task = (VmRemainTasks.RemainTask) getItem(position);
            // Open tasks go through the shared handler, which dismisses this overlay; other states
            // only toast and leave it open.
            if (task.state == 0) {
                TaskRemainDialog.handleTaskClick(fragment, overlay, task, callback,
                        false, false);
            } else {
                ToastUtils.showShort("任务奖励已领取，可以明天再来");
            }
        }
    }
}
