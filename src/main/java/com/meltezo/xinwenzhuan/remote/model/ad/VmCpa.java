/*
 * Holds the response for app-download (CPA) reward tasks: a pool of ad detail records plus a
 * download list and a retention list whose entries point into the pool by adId. The list getters
 * join each entry to its detail record on every call, using a linear search. The nested types
 * model a list entry with its report helpers, the detail record, which also acts as a NewsListView
 * and drives the download, install, open and reward events, the extra app metadata, and the per-ad
 * task steps. The flag and state of those task steps decide the current task and the gold still to
 * earn.
 */
package com.meltezo.xinwenzhuan.remote.model.ad;

import com.meltezo.xinwenzhuan.broadcast.ReceiverApps;
import com.meltezo.xinwenzhuan.controller.ad.ADCpaDetail;
import com.meltezo.xinwenzhuan.helper.AppInitializer;
import com.meltezo.xinwenzhuan.helper.AppUtils;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.model.NewsListView;
import com.meltezo.xinwenzhuan.model.RefreshCallback;
import com.meltezo.xinwenzhuan.platform.stat.EventReporter;
import com.meltezo.xinwenzhuan.remote.api.TaskService;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.BaseVm;
import com.meltezo.xinwenzhuan.remote.model.VmResultInt;
import com.galriria.base.ActionCallback;
import com.galriria.base.ListUtil;
import com.galriria.base.RandomUtils;
import com.galriria.base.StringUtil;
import com.galriria.base.helper.ToastUtils;

import java.util.List;

/**
 * 应用下载CPA
 */

public class VmCpa extends BaseVm {

    /**
     * Lookup pool for attachAdInfo; list entries are matched to these records by adId.
     */
    public List<VmCpaADInfo> adInfo;        //可供VO

    private List<VmCpaAD> downloadList;     //下载列表
    private List<VmCpaAD> remainList;       //待留存列表

    /**
     * Each call rewrites adInfo on every entry, and returns null rather than an empty list when
     * either this list or the pool is empty.
     */
    public List<VmCpaAD> getDownloadList() {
        return attachAdInfo(downloadList);
    }

    public List<VmCpaAD> getRemainList() {
        return attachAdInfo(remainList);
    }

    /**
     * 根据id 获取可供VO
     */
    public VmCpaADInfo getAdInfoById(String adId) {
        // Linear scan that returns the first match, so duplicate adIds resolve to the earliest
        // record; an empty pool or no match gives null.
        if (!ListUtil.isEmpty(adInfo)) {
            for (VmCpaADInfo info : adInfo) {
                if (StringUtil.isEqual(info.adId, adId)) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * 关联可供VO
     */
    public List<VmCpaAD> attachAdInfo(List<VmCpaAD> list) {
        // Returns null instead of the input when the pool is empty, so callers must check for null
        // even when list has items.
        if (ListUtil.isEmpty(adInfo) || ListUtil.isEmpty(list)) {
            return null;
        }
        for (VmCpaAD cpaAD : list) {
            // Overwrites any earlier link; an id with no record in the pool leaves adInfo null.
            cpaAD.adInfo = getAdInfoById(cpaAD.adId);
        }
        return list;
    }

    /**
     * 是否有下载就赚待留存任务
     */
    public boolean hasPendingRemain() {
        // Only the first retention entry is checked; a state of 0 there counts as pending whatever
        // the later entries hold.
        return ListUtil.isNotEmpty(remainList) && remainList.get(0).state == 0;
    }

    /**
     * 下载列表模型
     */
    public static class VmCpaAD extends BaseVm {

        /**
         * type takes these values; getTypeLabel treats any value other than 1 as the play label.
         */
        public static final int TASK_TYPE_PLAY = 0; //试玩
        public static final int TASK_TYPE_DEEP = 1; //深度
        /**
         * 任务状态
         */
        public static final int TASK_DOING = 1;            //进行中
        public static final int TASK_TIME_NOT_COME = 2;    //时间未到
        public static final int TASK_FINISH = 3;           //已完成
        public static final int TASK_CHECKING = 4;         //检测中
        public static final int TASK_CHECK_FAILED = 5;     //核查失败

        public String adId;
        public int gold;
        public int priority;
        public int state;
        public int type;


        /**
         * Filled in by VmCpa.attachAdInfo and marked transient, so it is kept out of the
         * serialized form.
         */
        public transient VmCpaADInfo adInfo; //可供VO

        /**
         * Makes reportExposure log at most once per instance.
         */
        private transient boolean isExposure;

        public void reportExposure(String tabLabel, int total, int remain){
            // Only the first call logs; later calls on the same object do nothing.
            if (!isExposure) {
                isExposure = true;
                EventLogger.logAdStatus(tabLabel, this.adId, "exposure",
                        total, remain, this.gold, getTypeLabel());
            }
        }

        private String getTypeLabel() {
            return this.type == 1 ? "深度" : "试玩";
        }

        /**
         * Unlike exposure, every click is logged.
         */
        public void reportClick(String tabLabel, int total, int remain){
            EventLogger.logAdStatus(tabLabel, this.adId, "click",
                    total, remain, this.gold, getTypeLabel());
        }
    }

    /**
     * 广告可供VO
     */
    public static class VmCpaADInfo extends BaseVm implements NewsListView{


        public String adId;        //广告id
        public int apkState;      //apk状态，0:未下载
        public VmCpaExt cpaExt;    //信息
        public int hasRewardGold;  //已领金币
        /**
         * Set by showContent and read back through hasMore.
         */
        private boolean isDownloaded;

        public int state;         //状态
        public int remain;        //0:下载 其他:留存
        public String reason;
        public int totalGold;     //总留存金币
        public List<VmCpaTask> taskList;
        public int type;

        public boolean showUploadButton;

        /**
         * Gates reward claiming in the action callback and the task toasts in showError and
         * hideProgress.
         */
        public boolean isApkPending() {
            return this.apkState == 0;
        }

        public String getActionLabel() {
            // The deep type takes precedence over remain, so a deep ad is labelled deep even in
            // its download phase.
            if (this.type == VmCpaAD.TASK_TYPE_DEEP) {
                return "深度";
            }else if (this.remain == 0) {
                return "下载";
            }else {
                return "留存";
            }
        }

        /**
         * Sums the gold of tasks that are still at state 0 and not flagged, always skipping index
         * 0 and also skipping index 1 when the first task is flagged. Example: three open,
         * unflagged tasks worth 10, 20 and 30 give 20 + 30 = 50; if the first is flagged, index 1
         * is skipped as well, giving 30.
         */
        public int getRemainGold() {
            int remain = 0;
            if (ListUtil.isNotEmpty(taskList)) {
                boolean isFirstFinish = this.isFirstTaskFlagged();
                int count = taskList.size();
                VmCpaTask task;
                for (int i = 0; i < count; i++) {
                    task = taskList.get(i);
                    if (task.state == 0 && !task.isFlagged()) {
                        if (isFirstFinish) {
                            if (i > 1) remain += task.gold;
                        }else {
                            if (i > 0) remain += task.gold;
                        }
                    }
                }
            }
            return remain;
        }

        /**
         * Returns the first flagged task, but for a deep ad whose state is checking or
         * check-failed it stops at that first flagged task and returns null.
         */
        public VmCpaTask getCurrentTask() {
            if (ListUtil.isNotEmpty(taskList)) {
                for (VmCpaTask task : taskList) {
                    if (task.isFlagged()) {
                        if (this.type == VmCpaAD.TASK_TYPE_DEEP
                                && (this.state == VmCpaAD.TASK_CHECKING || this.state == VmCpaAD.TASK_CHECK_FAILED)) {
                            return null;
                        }else {
                            return task;
                        }
                    }
                }
                return null;
            }
            return null;
        }

        public boolean isFirstTaskFlagged() {
            return ListUtil.isNotEmpty(taskList) && taskList.get(0).isFlagged();
        }

        private transient ADCpaDetail adDetail;

        /**
         * Lets a successful reward write pendingCoins into the detail screen; without it the
         * reward is only toasted and logged.
         */
        public void setAdDetail(ADCpaDetail adDetail) {
            this.adDetail = adDetail;
        }

        @Override
        public String getTitle() {
            // The NewsListView title slot carries the download URL and the subtitle slot the apk
            // name, so cpaExt must be non-null for either.
            return this.cpaExt.downloadUrl;
        }

        @Override
        public String getSubtitle() {
            return this.cpaExt.apkName;
        }

        @Override
        public void setSubtitle(String subtitle) {

        }

        @Override
        public boolean isLoading() {
            // Reported as loading while the apk is pending and the first task is flagged.
            return this.isApkPending() && isFirstTaskFlagged();
        }

        @Override
        public int getItemCount() {
            // Fixed at 2, whatever taskList holds.
            return 2;
        }

        @Override
        public ActionCallback getAdapter() {
            return new ActionCallback() {
                @Override
                public void call() {
                    // A deep ad in its download phase (remain 0) never claims here, and nothing is
                    // claimed unless apkState is still 0.
                    if (remain == 0 && type == VmCpaAD.TASK_TYPE_DEEP) return;
                    if (!isApkPending()) return;
                    // Sends adId with the current remain phase; result.result is then shown to the
                    // user as the gold awarded.
                    TaskService.getInstance().finishLuckyAdCpa(adId, remain).subscribe(new ResponseSubscriber<VmResultInt>(null) {
                        @Override
                        public void onSuccess(VmResultInt result) {
                            // A null or non-positive result is ignored: no toast, no state change
                            // and no log.
                            if (result != null && result.result > 0) {
                                ToastUtils.showShort("完成任务，奖励" + result.result + "金币");
                                // The reward time is stored in whole seconds, cast to int.
                                AppInitializer.recordRewardTime((int) AppUtils.currentTimeSeconds());
                                if (adDetail != null) {
                                    // Passes the coins to the detail screen and clears its pending
                                    // task.
                                    adDetail.pendingCoins = result.result;
                                    adDetail.pendingTask = null;
                                }
                                onActivated();
                                EventLogger.logAdState("应用详情页", getActionLabel(), adId,
                                        "reward", isFirstTaskFlagged(), state);
                            }
                        }
                    });
                }
            };
        }

        @Override
        public int getPosition() {
            // Dwell time of the first task, or 30 when there are no tasks.
            return ListUtil.isNotEmpty(this.taskList) ? this.taskList.get(0).stayTime : 30;
        }

        @Override
        public void setRefreshCallback(RefreshCallback l) {

        }

        @Override
        public boolean hasMore() {
            return this.isDownloaded;
        }

        @Override
        public void showEmpty() {
            // showEmpty, showContent, showError and hideProgress serve as the download,
            // download-finished, install-finished and open hooks, and each reports to both
            // EventReporter and EventLogger.
            EventReporter.report(adId, "download", "试用应用页", getSubtitle());
            EventLogger.logAdState("应用详情页", getActionLabel(), adId,
                    "download", isFirstTaskFlagged(), state);
        }

        @Override
        public void showContent() {
            // The flag is set before addTask, so anything that checks hasMore after registration
            // already reads true.
            this.isDownloaded = true;
            ReceiverApps.addTask(this);
            EventReporter.report(adId, "download_finish", "试用应用页", getSubtitle());
            EventLogger.logAdState("应用详情页", getActionLabel(), adId,
                    "download_finish", isFirstTaskFlagged(), state);
        }

        @Override
        public void showError() {
            if (isApkPending()) {
                // Toasts the current task's description only while the apk is pending; a null
                // current task skips the toast, but the event is still reported.
                VmCpaTask task = this.getCurrentTask();
                if (task != null) {
                    ToastUtils.showLong(task.taskDesc);
                }
            }
            EventReporter.report(adId, "install_finish", "试用应用页", getSubtitle());
            EventLogger.logAdState("应用详情页", getActionLabel(), adId,
                    "install_finish", isFirstTaskFlagged(), state);
        }

        @Override
        public void hideProgress() {
            // Same toast rule as showError, applied before the open event is logged.
            if (isApkPending()) {
                VmCpaTask task = this.getCurrentTask();
                if (task != null) {
                    ToastUtils.showLong(task.taskDesc);
                }
            }
            EventReporter.report(adId, "open", "试用应用页", getSubtitle());
            EventLogger.logAdState("应用详情页", getActionLabel(), adId,
                    "open", isFirstTaskFlagged(), state);
        }

        /**
         * Called after a successful reward claim to log activation.
         */
        public void onActivated() {
            EventReporter.report(adId, "activate", "试用应用页", getSubtitle());
            EventLogger.logAdState("应用详情页", getActionLabel(), adId,
                    "activate", isFirstTaskFlagged(), state);
        }
    }

    /**
     * 广告附加信息
     */
    public static class VmCpaExt extends BaseVm {
        public String title;        //广告标题
        public List<String> appImages;   //产品截图
        public String appDesc;      //产品描述
        public String apkName;
        public String pkgSize;
        public String icon;

        public String downloadUrl;  //apk下载地址
        /**
         * Private, and shown only as formatted text with the download suffix through
         * getDownloadCountText.
         */
        private int downloadNum;    //下载数量

        public String getDownloadCountText() {
            return RandomUtils.formatCount(downloadNum) + "人下载";
        }
    }

    /**
     * 广告任务
     */
    public static class VmCpaTask extends BaseVm {
        public String title;
        public int gold;                        //对应任务状态下的金币
        public int state;                       //0:待完成
        public int stayTime;                    //停留时长
        public String taskDesc;                 //任务描述
        /**
         * Only the value 1 counts as flagged, and getCurrentTask picks the first flagged task.
         */
        public int flag;
        public boolean isFlagged(){
            return this.flag == 1;
        }
    }
}
