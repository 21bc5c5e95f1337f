/*
 * Shows a back-press retention overlay listing the user's tasks when at least one has state 0;
 * otherwise it only toasts that pressing back again exits. The overlay offers a "not today" toggle
 * saved in BackPressModel, a cancel button that finishes the host activity, a confirm button that
 * starts the first open task, and a close icon. The static reportRemainTasks and handleTaskClick
 * are shared with FloatingTaskRemainDialog: one logs a task snapshot, and the other dispatches a
 * task by type, posts SHOW_REMINDER unless told not to, and dismisses the overlay. The rewarded
 * and closed flags record how the overlay was left, so the dismiss listener logs a generic exit
 * only when neither is set.
 */
package com.meltezo.xinwenzhuan.overlay;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.meltezo.xinwenzhuan.controller.BrowserTXW;
import com.meltezo.xinwenzhuan.controller.BrowserMaster;
import com.meltezo.xinwenzhuan.controller.BrowserPlay;
import com.meltezo.xinwenzhuan.controller.BrowserReadTask;
import com.meltezo.xinwenzhuan.controller.BrowserTask;
import com.meltezo.xinwenzhuan.controller.HomeReadTask;
import com.meltezo.xinwenzhuan.controller.HomeVideo2;
import com.meltezo.xinwenzhuan.controller.ad.ADCpa;
import com.meltezo.xinwenzhuan.controller.ad.BrowserDandanzhuan;
import com.meltezo.xinwenzhuan.controller.ad.MiniProgramIndex;
import com.meltezo.xinwenzhuan.helper.ConfigHolder;
import com.meltezo.xinwenzhuan.helper.Colors;
import com.meltezo.xinwenzhuan.helper.EventHelper;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.OverlayHelper;
import com.meltezo.xinwenzhuan.helper.UrlBuilder;
import com.meltezo.xinwenzhuan.helper.UrlRouter;
import com.meltezo.xinwenzhuan.model.AdConfigManager;
import com.meltezo.xinwenzhuan.model.BackPressModel;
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
 * 直接退出/残留悬浮窗
 */

public class TaskRemainDialog {
    private Overlay overlay;
    private BaseFragment fragment;
    private List<VmRemainTasks.RemainTask> tasks;
    /**
     * Set by confirm and by tapping an open row, before handing off, so the dismiss listener skips
     * its exit log.
     */
    private boolean rewarded;
    private boolean closed;
    /**
     * A TextView used as a checkbox through its selected state; its value becomes
     * handleTaskClick's noRemindToday. It is assigned in onCreated, before any row or button can
     * be clicked.
     */
    private TextView noRemindCheckBox;
    private Callback<VmRemainTasks.RemainTask> callback;

    /**
     * Same gate as the floating variant: with no state 0 task, or an empty list, no overlay is
     * built and show() does nothing.
     */
    public TaskRemainDialog(BaseFragment fragment, List<VmRemainTasks.RemainTask> tasks,
                            Callback<VmRemainTasks.RemainTask> callback) {
        this.fragment = fragment;
        this.tasks = tasks;
        this.callback = callback;

        // 是否所有任务都已完成
        boolean allComplete = true;
        for (VmRemainTasks.RemainTask task : tasks) {
            allComplete = task.state == 0 ? false : allComplete;
        }
        if (allComplete) {
            // Shows the hint only once, so the next back press is left to the host to handle.
            ToastUtils.showShortOnce("再按一次返回退出应用");
        } else {
            showOverlay();
        }
    }

    private void showOverlay() {
        overlay = Overlay.create(R.layout.overlay_task_remain).setOnCreated(new Overlay.OnOverlayCreated() {

            @Override
            public void onCreated(final Overlay overlay, View contentView) {

                int remainGold = computeRemainGold();
                // Logged under the direct-exit label (direct is true).
                TaskRemainDialog.reportRemainTasks(tasks, remainGold, true);
                // Counts each time the overlay content is created, in the persisted back-press
                // model.
                BackPressModel.load().incrementTimes();
                EventHelper.postEvent("HIDE_REMINDER");

                TextView otherEarn = (TextView) contentView.findViewById(R.id.other_earn);
                String text = "还有".concat(String.valueOf(remainGold)).concat("金币");
                otherEarn.setText(SpanBuilder.create(text.concat("可以轻松领取"))
                        .setAbsoluteSize(24, "还有".length(), text.length())
                        .setForegroundColor(Colors.COLOR_PALE_YELLOW, "还有".length(), text.length()).build());

                final RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.tasks);
                recyclerView.setup().setAdapter(new RecyclerView.RecyclerAdapter<>(tasks, new
                        RecyclerView.ViewHolderFactory() {
                    @Override
                    public RecyclerView.RecyclerViewHolder create(ViewGroup rv, int viewType) {
                        return new TaskRemainHolder(rv, R.layout.task_remain_item);
                    }
                }));
                // 布局完成后再刷新一次列表
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                });

                noRemindCheckBox = (TextView) contentView.findViewById(R.id.no_remind_today);
                noRemindCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CrashTrail.getInstance().onClickEventEnter(v, TaskRemainDialog.class);
                        // Toggles the selected state and swaps the left drawable between the
                        // checked and unchecked icons to match.
                        noRemindCheckBox.setSelected(!noRemindCheckBox.isSelected());
                        noRemindCheckBox.setCompoundDrawablesWithIntrinsicBounds(noRemindCheckBox
                                .isSelected() ? R.mipmap.checked : R.mipmap.unchecked, 0, 0, 0);

                        // Persists the choice right away, so it holds even if the user then exits
                        // without confirming.
                        BackPressModel.load().setTodayNotShow(noRemindCheckBox.isSelected());
                        EventLogger.logClick("直接退出挽留弹窗",
                                noRemindCheckBox.isSelected() ? "今天不再提示" : "今天仍然提示");
                        CrashTrail.getInstance().onClickEventEnd(v, TaskRemainDialog.class);
                    }
                });

                TextView cancel = (TextView) contentView.findViewById(R.id.cancel);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CrashTrail.getInstance().onClickEventEnter(v, TaskRemainDialog.class);
                        // Neither flag is set on this path, so the dismiss listener also logs a
                        // generic exit besides "残忍退出"; then the host activity is finished.
                        OverlayHelper.dismiss(overlay);
                        fragment.getHostActivity().finish();
                        EventLogger.logClick("直接退出挽留弹窗", "残忍退出");
                        CrashTrail.getInstance().onClickEventEnd(v, TaskRemainDialog.class);
                    }
                });

                TextView confirm = (TextView) contentView.findViewById(R.id.confirm);
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CrashTrail.getInstance().onClickEventEnter(v, TaskRemainDialog.class);
                        if (ListUtil.isEmpty(tasks)) {
                            CrashTrail.getInstance().onClickEventEnd(v, TaskRemainDialog.class);
                            return;
                        }
                        // Confirm uses the first open task, else the first one. For state 1,
                        // handleTaskClick only toasts and leaves the overlay open, but the confirm
                        // log and rewarded flag below still apply.
                        VmRemainTasks.RemainTask task = tasks.get(0);
                        for (VmRemainTasks.RemainTask t : tasks) {
                            if (t.state == 0) {
                                task = t;
                                break;
                            }
                        }
                        // Set before handing off so the dismiss listener skips its generic exit
                        // log.
                        rewarded = true;
                        TaskRemainDialog.handleTaskClick(fragment, overlay, task, callback,
                                noRemindCheckBox.isSelected(), true);
                        if (task.state == 1) {
                            EventLogger.logClickReward("直接退出挽留弹窗", task.title, task.gold);
                        }
                        CrashTrail.getInstance().onClickEventEnd(v, TaskRemainDialog.class);
                    }
                });

                ImageView close = (ImageView) contentView.findViewById(R.id.close);
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CrashTrail.getInstance().onClickEventEnter(v, TaskRemainDialog.class);
                        // Marks the close so the dismiss listener skips its exit log.
                        closed = true;
                        EventLogger.logClick("直接退出挽留弹窗", "叉退出");
                        OverlayHelper.dismiss(overlay);
                        CrashTrail.getInstance().onClickEventEnd(v, TaskRemainDialog.class);
                    }
                });
            }

            // Same rule as the floating dialog: open non-type-3 gold plus giftSurplus × the last
            // type 3 task's gold. Tasks [type 1, 40, state 0] and [type 3, 10] with no ucGift give
            // 40.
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
                // Only a dismissal that came from neither the close icon nor a task hand-off is
                // logged as a plain exit.
                if (!rewarded && !closed) {
                    EventLogger.logClick("直接退出挽留弹窗", "退出");
                }
            }
        });
    }

    /**
     * 上报 挽留弹窗任务 的状态信息
     */
    public static void reportRemainTasks(List<VmRemainTasks.RemainTask> remainTasks,
                                         int remainGold, boolean direct) {
        // Each task becomes "title_gold_state", joined by '&'. Tasks A (50, state 0) and B (30,
        // state 1) give "A_50_0&B_30_1", logged with count 2 and remainGold. An empty list logs
        // nothing.
        if (ListUtil.isNotEmpty(remainTasks)) {
            StringBuilder sb = new StringBuilder();
            for (VmRemainTasks.RemainTask task : remainTasks) {
                sb.append(task.title).append("_").append(task.gold).append("_")
                        .append(task.state).append("&");
            }
            // After a non-empty loop the last char is always the trailing '&', which is removed
            // here.
            if (sb.charAt(sb.length() - 1) == '&') {
                sb.deleteCharAt(sb.length() - 1);
            }
            String info = sb.toString();
            EventLogger.logPullReward(direct ? "直接退出挽留弹窗" : "悬浮窗退出挽留弹窗"
                    , ListUtil.size(remainTasks), remainGold, info);
        }
    }

    /**
     * 处理任务点击
     *
     * @param noRemindToday 今天不再提醒
     * @param directExit    直接退出 or 悬浮窗
     */
    public static void handleTaskClick(final BaseFragment fragment, Overlay overlay,
                                       final VmRemainTasks.RemainTask task,
                                       final Callback<VmRemainTasks.RemainTask> callback,
                                       boolean noRemindToday, boolean directExit) {
        // A state 1 task only toasts and returns, with no log, no SHOW_REMINDER and no dismiss, so
        // the calling overlay stays open.
        if (task.state == 1) {
            ToastUtils.showShort("任务奖励已领取，可以明天再来");
            return;
        }

        EventLogger.logClickReward(directExit ? "直接退出挽留弹窗" : "悬浮窗退出挽留弹窗",
                task.title, task.gold);

        // Types 6 and unknown types open nothing, but still reach the SHOW_REMINDER check and the
        // dismiss below.
        switch (task.type) {
            case 1:
                // task.extra must hold an integer string, because Integer.valueOf throws otherwise
                // and the overlay is then not dismissed.
                fragment.open(BrowserReadTask.create(task.jump, task.taskId,
                        Integer.valueOf(task.extra), String.valueOf(task.gold), task.title, task.desc));
                break;
            case 2:

                // Type 2 is the only case that invokes the callback, and it does so before the
                // read dialog appears.
                if (callback != null) callback.onResult(task);
                OverlayDialogs2.showReadTask(fragment, task.taskId, 60, new ActionCallback() {
                    @Override
                    public void call() {
                        // After the browser opens, only these four fragment types start their
                        // 60-second read timer. Other hosts are left as they are.
                        UrlRouter.openInBrowser(Uri.parse(task.jump));
                        if (fragment instanceof HomeReadTask) {
                            ((HomeReadTask) fragment).startReadTimer();
                        } else if (fragment instanceof BrowserMaster) {
                            ((BrowserMaster) fragment).startTaskTimer();
                        } else if (fragment instanceof HomeVideo2) {
                            ((HomeVideo2) fragment).releaseVideoHolders();
                        } else if (fragment instanceof BrowserTask) {
                            ((BrowserTask) fragment).startReadingTimer();
                        }
                    }
                }, task.desc);
                break;
            case 3:
                ToastUtils.showShort("点击热词进入搜索结果页, 再次点击任意内容认真阅读一段时间即可领取奖励");
                // Type 3 only opens search with a hint; the reward depends on reading a result
                // afterwards.
                EventHelper.openSearch();
                break;
            case 4:
                ToastUtils.showShort("点击任意任务, 阅读指定篇数即可领到奖励");
                // The jump URL gets the common parameters appended before it opens in BrowserTXW.
                fragment.open(BrowserTXW.ofUrl(UrlBuilder.of(task.jump).appendCommonParams().getUrl()));
                break;
            case 5:
                ToastUtils.showShort("下载任意任务, 试玩几分钟即可领取海量金币");
                fragment.open(ADCpa.newInstance());
                break;
            case 7:
                fragment.open(MiniProgramIndex.newInstance());
                break;
            case 8:
                ToastUtils.showShort("下载任意游戏, 按要求试玩几分钟即可领取海量金币");
                fragment.open(BrowserDandanzhuan.newInstance(UrlBuilder.of(task.jump).appendCommonParams().getUrl()));
                break;
            case 9:
                ToastUtils.showShort("下载任意游戏, 按要求试玩几分钟即可领取海量金币");
                // Type 9 routes the raw jump URL through UrlRouter, with no common parameters
                // appended.
                UrlRouter.handleUrl(fragment, task.jump, true);
                break;
            case 10:
                ToastUtils.showShort("下载任意游戏, 按要求试玩几分钟即可领取海量金币");
                // The type 10 URL comes from remote config, not from the task, and gets both the
                // common parameters and the IMEI.
                fragment.open(BrowserPlay.create(UrlBuilder.of(ConfigHolder.getConf().yiQiNiuJumpUrl)
                        .appendCommonParams().appendImei().getUrl()));
                break;
            default:
                break;
        }

        // When the "not today" toggle is selected, the reminder is not restored. The floating
        // dialog always passes false, so it always restores it here.
        if (!noRemindToday) {
            EventHelper.postEvent("SHOW_REMINDER");
        }
        // Dismissed after navigation starts; the owning dialog's dismiss listener then runs with
        // its flags already set.
        OverlayHelper.dismiss(overlay);
    }


    public TaskRemainDialog show() {
        // A no-op when the constructor only toasted and never built the overlay.
        if (overlay == null || fragment == null) return this;
        overlay.show(fragment.getActivity());
        return this;
    }

    /**
     * Same row binding as the floating variant, but clicks also pass the toggle state and mark
     * rewarded.
     */
    private class TaskRemainHolder extends RecyclerView.RecyclerViewHolder {

        TextView title, gold;
        ImageView imgComplete;

        TaskRemainHolder(ViewGroup parent, int layoutId) {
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
            gold.setText(task.getGoldLabel());
        }

        @Override
        public void onItemClick(int position, int viewType) {
            VmRemainTasks.RemainTask task = (VmRemainTasks.RemainTask) getItem(position);
            if (task.state == 0) {
                // Set before the hand-off, since handleTaskClick dismisses and triggers the
                // listener that reads this flag.
                rewarded = true;
                TaskRemainDialog.handleTaskClick(fragment, overlay, task, callback,
                        noRemindCheckBox.isSelected(), true);
            } else {
                ToastUtils.showShort("任务奖励已领取，可以明天再来");
            }
        }
    }
}
