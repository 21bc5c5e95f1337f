/*
 * Tracks one install-reward task by implementing NewsListView, so a task object can be handed to
 * ReceiverApps. start records the task id and disposable container, clears the package name, calls
 * startUi(1) on the store manager and registers with ReceiverApps. The package name later arrives
 * through setSubtitle. The callback from getAdapter asks the server to credit the task's reward
 * and toasts the amount. unregister removes the task from ReceiverApps again.
 */
package com.meltezo.xinwenzhuan.helper;

import android.text.TextUtils;

import com.meltezo.xinwenzhuan.broadcast.ReceiverApps;
import com.meltezo.xinwenzhuan.model.NewsListView;
import com.meltezo.xinwenzhuan.model.RefreshCallback;
import com.meltezo.xinwenzhuan.remote.api.TaskService;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmResultInt;
import com.meltezo.xinwenzhuan.service.InitializeService;
import com.galriria.base.ActionCallback;
import com.galriria.base.RandomUtils;
import com.galriria.base.helper.ToastUtils;

import io.reactivex.disposables.CompositeDisposable;

public class InstallRewardTask implements NewsListView {

    /**
     * Starts empty and is cleared again on each start, so getSubtitle reports the placeholder
     * until setSubtitle supplies a name.
     */
    private String packageName = "";
    /**
     * Passed to each ResponseSubscriber so that request subscriptions join the caller's disposable
     * container.
     */
    private CompositeDisposable callback;
    private String taskId = "";

    /**
     * The caller should call unregister once the task is finished so it is taken out of
     * ReceiverApps.
     */
    public void start(String taskId, CompositeDisposable callback) {
        this.taskId = taskId;
        this.callback = callback;
        packageName = "";
        InitializeService.getStoreManager().startUi(1);
        ReceiverApps.addTask(this);
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getSubtitle() {
        // An empty or null name is reported as the fixed text "get_no_package_name", never as
        // null.
        return TextUtils.isEmpty(packageName) ? "get_no_package_name" : packageName;
    }

    @Override
    public void setSubtitle(String packageName) {
         this.packageName = packageName;
    }

    @Override
    public boolean isLoading() {
        return true;
    }

    @Override
    public void showContent() {

    }

    @Override
    public void showError() {
        // Only logs a fixed event; the task's state is not changed.
        EventLogger.logAdReason("install_finish", "5003", "task_hall", "32", "");
    }

    @Override
    public void hideProgress() {

    }

    @Override
    public int getItemCount() {
        // Fixed at 5 whatever the task holds.
        return 5;
    }

    @Override
    public int getPosition() {
        // A fresh random value from RandomUtils between 15 and 30 on every call, so two calls can
        // disagree.
        return RandomUtils.nextInt(15, 30);
    }

    @Override
    public ActionCallback getAdapter() {
        // A new callback is created on each call; every invocation sends a fresh reward request
        // for the current taskId.
        return new ActionCallback() {
            @Override
            public void call() {
                try {
                    TaskService.getInstance().addGoldForLuckyReadAdById(taskId)
                            .subscribe(new ResponseSubscriber<VmResultInt>(callback) {
                                @Override
                                public void onSuccess(VmResultInt vmResultInt) {
                                    showRewardToast(vmResultInt);
                                }

                                public void showRewardToast(VmResultInt vmResultInt) {
                                    // Nothing is shown for a zero or negative result, so a reward
                                    // of 0 is silent.
                                    if (vmResultInt.result > 0) {
                                        ToastUtils.showShort(vmResultInt.result + "金币已发放");
                                    }
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    public void setRefreshCallback(RefreshCallback refreshCallback) {

    }

    @Override
    public void showEmpty() {

    }

    @Override
    public boolean hasMore() {
        return false;
    }

    /**
     * Must be called once the task ends, because start is the only place that registers it.
     */
    public void unregister() {
        ReceiverApps.removeTask(this);
    }
}
