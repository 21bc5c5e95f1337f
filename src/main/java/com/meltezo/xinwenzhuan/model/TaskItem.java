/*
 * Presents one task as a NewsListView, where most view methods are constants or do nothing. The
 * ActionCallback from getAdapter reports the task as finished through TaskService and shows a
 * toast only when the response says success.
 */
package com.meltezo.xinwenzhuan.model;

import com.android.lib_http.BaseResponse;
import com.meltezo.xinwenzhuan.remote.api.TaskService;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.galriria.base.ActionCallback;
import com.galriria.base.StringUtil;
import com.galriria.base.helper.ToastUtils;

public class TaskItem implements NewsListView {
    private String title, subtitle, taskId;

    private boolean finished;

    public TaskItem(String title, String subtitle, String taskId) {
        this.title = title;
        this.subtitle = subtitle;
        this.taskId = taskId;
    }

    private void completeTask() {
        // taskId must parse as a decimal int; otherwise parseInt throws before any request is
        // sent.
        TaskService.getInstance().finishNewTask(Integer.parseInt(taskId)).subscribe(new ResponseSubscriber<BaseResponse>(null) {
            @Override
            public void onSuccess(BaseResponse response) {
                if (response.isSuccess()) {
                    ToastUtils.showShort("任务已完成");
                }
            }
        });
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSubtitle() {
        return subtitle;
    }

    @Override
    public void setSubtitle(String subtitle) {

    }

    @Override
    public boolean isLoading() {
        // True whenever a task id is set, whatever the request state.
        return StringUtil.isNotEmpty(taskId);
    }

    @Override
    public int getItemCount() {
        return 3;
    }

    @Override
    public int getPosition() {
        return 1;
    }

    @Override
    public ActionCallback getAdapter() {
        // A new callback is made per call, and each call() sends another finish request.
        return new ActionCallback() {
            @Override
            public void call() {
                completeTask();
            }
        };
    }

    @Override
    public void setRefreshCallback(RefreshCallback refreshCallback) {

    }

    @Override
    public boolean hasMore() {
        // Only showContent sets finished and nothing clears it, so once true this stays true.
        return finished;
    }

    @Override
    public void showEmpty() {
    }

    @Override
    public void showContent() {
        finished = true;
    }

    @Override
    public void showError() {

    }

    @Override
    public void hideProgress() {

    }
}
