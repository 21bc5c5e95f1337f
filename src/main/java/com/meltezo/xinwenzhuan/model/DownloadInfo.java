package com.meltezo.xinwenzhuan.model;

import com.meltezo.xinwenzhuan.remote.api.TaskService;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmResultInt;
import com.galriria.base.ActionCallback;
import com.galriria.base.helper.ToastUtils;

/**
 * An app download that a task page asks for (the "spDownload" and "cpaDownload" bridge calls), as
 * the download record BrowserDownload and ReceiverApps read: getTitle is the apk's address,
 * getSubtitle the package name. Once the app is installed and then opened for the checked time,
 * getAdapter's callback claims the task's gold.
 */
public class DownloadInfo implements NewsListView {

    private final String downloadUrl;
    private String packageName;
    private final String taskId;

    public DownloadInfo(String downloadUrl, String packageName, String taskId) {
        this.downloadUrl = downloadUrl;
        this.packageName = packageName;
        this.taskId = taskId;
    }

    /**
     * The apk's address.
     */
    @Override
    public String getTitle() {
        return downloadUrl;
    }

    /**
     * The package name.
     */
    @Override
    public String getSubtitle() {
        return packageName;
    }

    @Override
    public void setSubtitle(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Always checked after the install: the reward needs the app opened.
     */
    @Override
    public boolean isLoading() {
        return true;
    }

    /**
     * How often the opened app is checked (as InstallRewardTask).
     */
    @Override
    public int getItemCount() {
        return 5;
    }

    /**
     * Seconds the app must stay open.
     */
    @Override
    public int getPosition() {
        return 30;
    }

    /**
     * Claims the task's gold; a positive amount is toasted.
     */
    @Override
    public ActionCallback getAdapter() {
        return new ActionCallback() {
            @Override
            public void call() {
                TaskService.getInstance().addGoldForLuckyReadAdById(taskId)
                        .subscribe(new ResponseSubscriber<VmResultInt>(null) {
                            @Override
                            public void onSuccess(VmResultInt result) {
                                if (result.result > 0) {
                                    ToastUtils.showShort(result.result + "金币已发放");
                                }
                            }
                        });
            }
        };
    }

    @Override
    public void setRefreshCallback(RefreshCallback callback) {
    }

    /**
     * Found again by its package name, never as a pending task without one.
     */
    @Override
    public boolean hasMore() {
        return false;
    }

    @Override
    public void showEmpty() {
    }

    @Override
    public void showContent() {
    }

    @Override
    public void showError() {
    }

    @Override
    public void hideProgress() {
    }
}
