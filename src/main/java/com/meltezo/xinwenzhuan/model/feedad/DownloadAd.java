/*
 * Drives an advertised app through download, install, open and reward. performAction reads the
 * shared flags isInstalled, downloaded, downloading and confirmed, plus the usage-access guide
 * check, to pick the next step. Choosing download registers this object with DownloadManager2,
 * keyed by getTitle (the download URL). The onStart, onProgress, onFinish and onError callbacks
 * then update the flags and the cached view holder. onFinish records the APK file and starts
 * installation, watched by an InstallWatcher. The NewsListView methods are reused: getTitle is the
 * URL, getSubtitle the package name, and showEmpty, showContent, showError and hideProgress send
 * tracking reports. The reward requests in getAdapter retry once with a server-supplied time.
 */
package com.meltezo.xinwenzhuan.model.feedad;

import android.graphics.Point;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.lib_http.ApiError;
import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.broadcast.ReceiverApps;
import com.meltezo.xinwenzhuan.controller.TabBase;
import com.meltezo.xinwenzhuan.helper.AppInitializer;
import com.meltezo.xinwenzhuan.helper.AppUtils;
import com.meltezo.xinwenzhuan.helper.EventHelper;
import com.meltezo.xinwenzhuan.helper.InstallWatcher;
import com.meltezo.xinwenzhuan.helper.OverlayHelper;
import com.meltezo.xinwenzhuan.helper.PackageHelper;
import com.meltezo.xinwenzhuan.helper.PermissionHelper;
import com.meltezo.xinwenzhuan.helper.RequestSigner;
import com.meltezo.xinwenzhuan.helper.download.DownloadManager2;
import com.meltezo.xinwenzhuan.helper.download.DownloadTask;
import com.meltezo.xinwenzhuan.helper.download.Downloader;
import com.meltezo.xinwenzhuan.model.AdConfigManager;
import com.meltezo.xinwenzhuan.model.NewsListView;
import com.meltezo.xinwenzhuan.model.RefreshCallback;
import com.meltezo.xinwenzhuan.remote.api.AdApi;
import com.meltezo.xinwenzhuan.remote.api.RewardApi;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmAdInfo;
import com.meltezo.xinwenzhuan.remote.model.VmCredit;
import com.meltezo.xinwenzhuan.remote.model.VmGiftAdd;
import com.meltezo.xinwenzhuan.service.AppActivateService;
import com.meltezo.xinwenzhuan.view.overlay.DownloadStatusOverlay;
import com.meltezo.xinwenzhuan.viewholder.feed.DownloadFeedVH;
import com.galriria.base.ActionCallback;
import com.galriria.base.StringUtil;
import com.galriria.base.helper.LogUtils;
import com.galriria.base.helper.ToastUtils;
import com.galriria.base.helper.ViewUtils;
import com.galriria.base.view.Overlay;
import com.xubai.taojinhao.R;

import java.io.File;
import java.util.Locale;

public abstract class DownloadAd extends AdItem implements Downloader.DownloadListener2, NewsListView {

    /**
     * Set by showDownloadOverlay. updateProgress pushes percentages to it, and updateButton
     * completes it once the download has finished.
     */
    protected DownloadStatusOverlay statusOverlay; //下载状态悬浮窗
    /**
     * Holds the last non-null holder given to updateButton. refreshButton and updateProgress reuse
     * it, so nothing is drawn until updateButton has received a holder at least once.
     */
    protected DownloadFeedVH viewHolder2;
    /**
     * Rewritten by performAction, updateButton and refreshStatus from a live package check.
     */
    public boolean isInstalled;
    //下载完成，准备安装
    public boolean downloaded;
    //正在下载，下载条要显示
    public boolean downloading;
    //下载失败
    public boolean downloadFailed;
    //继续下载
    public boolean continueDownload;
    /**
     * Set through setSubtitle. When non-empty, it takes priority over ext.appPkgName in
     * getSubtitle.
     */
    protected String packageName;
    /**
     * Notified through onRefresh after a gift or credit reward succeeds.
     */
    protected RefreshCallback listener;
    /**
     * Created on the first initInstaller call that passes the isLoading check. Later installs only
     * restart its monitoring.
     */
    private InstallWatcher downloadHelper;
    //安装失败
    private boolean installFailed;
    /**
     * Stops showDownloadOverlay from stacking a second overlay. The overlay's dismiss callback
     * clears it.
     */
    private boolean overlayShowing;
    //用户确认了下载
    public boolean confirmed;
    //点击过下载状态悬浮窗
    private boolean clicked;

    public DownloadAd(VmAdInfo.ADInfo adInfo, boolean fromPool, int baseGold, boolean enabled, TabBase tab) {
        super(adInfo, fromPool, baseGold, enabled, tab);
    }

    @Override
    public void setRefreshCallback(RefreshCallback listener) {
        this.listener = listener;
    }

    /**
     * Branch order decides precedence: the usage-access guide, then installed, downloaded,
     * downloading, and finally the download path. The confirmed parameter skips the dialog for
     * this call only, while the confirmed field makes confirmAndRun skip it for good.
     */
    public void performAction(TabBase tab, boolean confirmed) {
        if (PermissionHelper.shouldShowUsageAccessGuide()) {
            AppUtils.showSettingsGuide(tab, null);
        } else if (isInstalled = PackageHelper.isPackageInstalled(getSubtitle())) {
            PackageHelper.launchPackage(getSubtitle());
            if (isLoading()) {
                AppActivateService.start(this);
            }
            // hideProgress only reports the "open" event.
            hideProgress();
        } else if (downloaded) {
            // apkFile is set by onFinish, or by refreshStatus for an apk already downloaded.
            if (apkFile != null) {
                // If downloaded is true but apkFile is still null, the tap does nothing.
                installApk(apkFile);
            }
        } else if (downloading) {
            // A tap during a download never restarts it. It can only bring back the status
            // overlay.
            if (isLoading()) {
                showDownloadOverlay(getRewardCredit());
            }
        } else if (confirmed) {
            registerDownloadListener();
        } else {
            confirmAndRun(new ActionCallback() {
                @Override
                public void call() {
                    registerDownloadListener();
                }
            });
        }
    }

    /**
     * 显示下载条
     * 注册到下载工具类  DownloadManager2 网络下载
     */
    protected void registerDownloadListener() {
        // The overlay is shown first. The download is then queued under the URL key, and showEmpty
        // reports the start-of-download tracking URLs and event.
        if (isLoading())
            showDownloadOverlay(getRewardCredit());
        DownloadManager2.getInstance().download(getTitle(), this);
        showEmpty();
    }

    /**
     * 安装
     */
    private void installApk(File file) {
        // The item is registered with ReceiverApps before the installer launches. The install
        // watcher starts only when installApk reports success.
        ReceiverApps.addTask(this);
        if (PackageHelper.installApk(file, App.instance())) {
            initInstaller();
        }
    }

    /**
     * {@link InstallWatcher}
     */
    protected void initInstaller() {
        // Install monitoring is skipped entirely when isLoading() is false.
        if (isLoading()) {
            if (downloadHelper != null) {
                downloadHelper.startMonitoring();
            } else {
                downloadHelper = new InstallWatcher(getSubtitle(), new InstallWatcher.InstallCallback() {
                    @Override
                    public void onIntercepted() {
                        // Once this is set, getAdapter's callback grants no reward for this item.
                        installFailed = true;
                        final TabBase tab = tabRef.get();
                        if (tab != null) {
                            // The alert is not shown here. It is deferred until the tab runs its
                            // detach callback.
                            tab.setDetachCallback(new ActionCallback() {
                                @Override
                                public void call() {
                                    OverlayHelper.showAlertDefault(tab, "安装错误", "应用安装错误，请按照提示重新下载安装才能获得奖励！<br><br> <font color='#FF5645'>注意：</font>" +
                                            "重新安装时请选择\"继续安装\"即可", "知道了", null);
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    protected int getRewardCredit() {
        // A gift takes priority over a plain credit. For example, with a gift of credit 50 and
        // gold 10 the result is 50; with no gift but a credit it is 10; with neither it is 0.
        return hasGift() ? giftInfo.credit : hasCredit() ? gold : 0;
    }

    protected String getActionType() {
        // Precedence is installed, then downloaded, then download.
        return isInstalled ? "open" : downloaded ? "install" : "download";
    }

    ////////////////////////////////////数据回调///////////////////////////////////////////

    @Override
    public void onStart(long total) {
        ToastUtils.showShort("开始下载");
    }

    private File apkFile;

    @Override
    public void onFinish(File file) {
        // Keeping the file lets a later tap in performAction retry the install without downloading
        // again.
        apkFile = file;
        downloaded = true;
        downloading = false;
        showContent();
        installApk(file);
        refreshButton();
        ToastUtils.showShortOnce("下载完成");
    }

    @Override
    public void onProgress(long current, long total) {
        downloading = true;
        // The multiplication happens in long before the cast. For example, 512 of 2048 bytes gives
        // 51200 / 2048 = 25.
        int progress = (int) (current * 100 / total);
        updateProgress(progress);
    }

    @Override
    public void onError(String error) {
        // With both flags cleared, the next performAction takes the download path. Because the
        // confirmed field is already true, confirmAndRun calls registerDownloadListener directly.
        downloading = false;
        downloaded = false;
    }

    public void refreshButton() {
        // The cast picks the generic overload for a null argument, so the cached viewHolder2 is
        // used.
        updateButton((DownloadFeedVH) null);
    }

    public <V extends DownloadFeedVH> void updateButton(@Nullable V holder) {
        if (holder != null) {
            viewHolder2 = holder;
        }
        DownloadFeedVH holder2 = viewHolder2;
        if (holder2 != null) {
            TextView statusView = holder2.downloadStatusView;
            ProgressBar progressBar = holder2.downloadProgress;
            // Assumes adInfo.ext is non-null. A hidden call-to-action hides both the status text
            // and the progress bar.
            if (!adInfo.ext.showCtaButton) {
                ViewUtils.hide(statusView, progressBar);
            } else {
                ViewUtils.show(statusView, progressBar);
                // For the placeholder package name the install check is skipped, so isInstalled
                // keeps its previous value.
                if (StringUtil.isNotEmpty(getSubtitle()) && !StringUtil.isEqual("get_no_package_name", getSubtitle())) {
                    isInstalled = PackageHelper.isPackageInstalled(getSubtitle());
                }
                if (statusView != null && progressBar != null) {
                    // Label precedence is installed, downloaded, continueDownload, downloadFailed,
                    // then the default "立即下载".
                    if (isInstalled) {
                        ViewUtils.show(progressBar);
                        statusView.setText("打开应用");
                        statusView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.open_app, 0, 0, 0);
                    } else if (downloaded) {
                        ViewUtils.show(progressBar);
                        statusView.setText("开始安装");
                        statusView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.open_app, 0, 0, 0);
                        // A finished download forces the overlay to 100 and marks it complete,
                        // even if the last progress callback reported less.
                        if (statusOverlay != null) {
                            statusOverlay.setProgress(100);
                            statusOverlay.complete();
                        }
                    } else if (continueDownload) {
                        statusView.setText("继续下载");
                        statusView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.download, 0, 0, 0);
                    } else if (downloadFailed) {
                        ViewUtils.show(progressBar);
                        statusView.setText("重新下载");
                        statusView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.download, 0, 0, 0);
                    } else {
                        ViewUtils.show(progressBar);
                        statusView.setText("立即下载");
                        statusView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.download, 0, 0, 0);
                    }
                }
            }
        }
    }

    /**
     * 进度条更新
     */
    protected void updateProgress(int progress) {
        // Does nothing without a cached holder. The doubled percent sign produces a literal "%",
        // so 25 renders as "下载25%".
        if (viewHolder2 != null) {
            TextView statusView = viewHolder2.downloadStatusView;
            ProgressBar progressBar = viewHolder2.downloadProgress;
            if (!adInfo.ext.showCtaButton) {
                ViewUtils.hide(statusView, progressBar);
            } else {
                ViewUtils.show(statusView, progressBar);
                statusView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                statusView.setText(String.format(Locale.CHINA, "下载%s%%", progress));
                progressBar.setProgress(progress);
                if (statusOverlay != null) {
                    statusOverlay.setProgress(progress);
                }
                // Runs on every progress tick. The overlayShowing and clicked guards keep it from
                // opening repeated overlays.
                if (isLoading())
                    showDownloadOverlay(getRewardCredit());
            }
        }
    }

    public void refreshStatus() {
        // When a task already exists for this URL, the task's callbacks are pointed at this item.
        // The button is not redrawn here; the next progress callback does that.
        DownloadTask task = DownloadManager2.getInstance().getTask(getTitle());
        if (task != null) {
            task.setListener(this);
        } else {
            // With no live task, the flags are rebuilt from the device: installed package first,
            // then a finished APK on disk. The APK path is reconstructed from the shared storage
            // directory and the URL-derived file name.
            if (PackageHelper.isPackageInstalled(getSubtitle()))
                isInstalled = true;
            else if (DownloadManager2.isApkDownloaded(getTitle())) {
                downloaded = true;
                apkFile = new File(DownloadTask.storageDir, DownloadManager2.getFileName(getTitle()));
                downloading = false;
            } else {
                downloading = false;
            }
            refreshButton();
        }
    }

    /**
     * 确认弹窗 点击立即下载的时候
     */
    protected void confirmAndRun(final ActionCallback callback) {
        // Once the confirmed field is true, the dialog is skipped and the callback runs at once.
        if (confirmed) {
            if (callback != null)
                callback.call();
        } else {
            // Requires tabRef to still hold a tab, because its host activity is dereferenced
            // without a check.
            final Overlay modal = Overlay.create(R.layout.overlay_download_confirm);
            modal.setOnCreated(new Overlay.OnOverlayCreated() {
                @Override
                public void onCreated(final Overlay overlay, View view) {
                    TextView confirm = (TextView) view.findViewById(R.id.confirm);
                    confirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CrashTrail.getInstance().onClickEventEnter(view, DownloadAd.class);
                            // The callback runs before confirmed is set and before the dialog is
                            // dismissed.
                            if (callback != null)
                                callback.call();
                            confirmed = true;
                            OverlayHelper.dismiss(overlay);
                            CrashTrail.getInstance().onClickEventEnd(view, DownloadAd.class);
                        }
                    });
                }
            }).show(tabRef.get().getHostActivity());
        }
    }

    /**
     * A click on the status overlay sets clicked, which stops showDownloadOverlay from ever
     * showing again for this item.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            CrashTrail.getInstance().onClickEventEnter(view, DownloadAd.class);
            clicked = true;
            CrashTrail.getInstance().onClickEventEnd(view, DownloadAd.class);
        }
    };

    /**
     * 下载条悬浮窗
     */
    protected void showDownloadOverlay(int credit) {
        // The overlay is skipped while one is already shown, after the user has clicked one, or
        // for the GdtNativeFeedAd subclass.
        if (overlayShowing || clicked)
            return;
        //GDT原生广告不显示下载条
        if (this instanceof GdtNativeFeedAd) {
            return;
        }
        TabBase tab = tabRef.get();
        if (tab != null) {
            // Each call builds a new overlay and replaces the reference that updateProgress and
            // updateButton use.
            statusOverlay = DownloadStatusOverlay.newInstance();
            statusOverlay.setOnClick(clickListener);
            statusOverlay.setCredit(credit);
            statusOverlay.setOnDismiss(new ActionCallback() {
                @Override
                public void call() {
                    overlayShowing = false;
                }
            }).show(tab.getHostActivity());
            overlayShowing = true;
        }
    }

    /////////////////////////////////////////////标准方法///////////////////////////////////////////

    @Override
    public String getTitle() {
        // The download URL also serves as the DownloadManager2 task key. It is null without ext.
        return hasAdExt() ? adInfo.ext.downloadUrl : null;
    }

    /**
     * 包名信息
     */
    @Override
    public String getSubtitle() {
        // The fallback chain ends in the same placeholder string that updateButton tests for
        // before checking installation.
        return StringUtil.isNotEmpty(packageName) ? packageName :
                hasAdExt() && StringUtil.isNotEmpty(adInfo.ext.appPkgName) ? adInfo.ext.appPkgName :
                        "get_no_package_name";
    }

    @Override
    public int getItemCount() {
        return 2;
    }

    @Override
    public int getPosition() {
        // Uses ext.activationTime when ext exists, otherwise 20.
        return hasAdExt() ? adInfo.ext.activationTime : 20;
    }

    @Override
    public boolean hasMore() {
        // Mirrors the downloaded flag.
        return downloaded;
    }

    /**
     * 设置包名
     */
    @Override
    public void setSubtitle(String subtitle) {
        packageName = subtitle;
    }

    @Override
    public ActionCallback getAdapter() {
        // Every call returns a new callback, and each run sends at most one reward request. Gift
        // takes priority over credit, and nothing is sent after an intercepted install. Action 0
        // marks a first attempt, which allows one retry.
        return new ActionCallback() {
            @Override
            public void call() {
                LogUtils.debug("##== 调用加奖励接口 ", installFailed, " ", isLoading());
                if (!installFailed) {
                    if (hasGift()) {
                        LogUtils.debug("##== 调用加礼盒奖励接口");
                        requestGift(RequestSigner.signGiftWithPos(giftInfo, baseGold), 0);
                    } else if (hasCredit()) {
                        LogUtils.debug("##== 调用加红包奖励接口");
                        requestCredit(formatNow(), 0);
                    }
                }
            }
        };
    }

    /////////////////////////////////////////////特定方法///////////////////////////////////////////

    /**
     * 点击事件的时候回调
     */
    public abstract void onAdClick(final TabBase tab, final View view, final Point[] points);

    @Override
    public void showEmpty() {
        // Reports the start-of-download monitor URLs with the ad's click id, when ext exists.
        if (hasAdExt())
            AdApi.getInstance().reportClickUrls(adInfo.ext.startDownloadMonitorUrls, adInfo.ext.clickId);
        reportTypedEvent("download", getSubtitle());
    }

    /**
     * 下载完成
     */
    @Override
    public void showContent() {
        // Download-finished and install-started URLs are reported together, because onFinish
        // starts installation straight away.
        if (hasAdExt()) {
            AdApi.getInstance().reportClickUrls(adInfo.ext.finishDownloadMonitorUrls, adInfo.ext.clickId);
            AdApi.getInstance().reportClickUrls(adInfo.ext.startInstallMonitorUrls, adInfo.ext.clickId);
        }
        reportTypedEvent("download_finish", getSubtitle());
    }

    @Override
    public void showError() {
        // Refreshes the flags and button from the device before reporting that installation
        // finished.
        refreshStatus();
        if (hasAdExt())
            AdApi.getInstance().reportClickUrls(adInfo.ext.endInstallMonitorUrls, adInfo.ext.clickId);
        reportTypedEvent("install_finish", getSubtitle());
    }

    @Override
    public void hideProgress() {
        reportTypedEvent("open", getSubtitle());
    }

    /**
     * 上报激活
     */
    public void reportActivate() {
        reportTypedEvent("activate", getSubtitle());
    }

    /**
     * On failure with action 0, it retries once with action 1 using a time built from the
     * response. For example, s=12500 and m=500 give (12500+500)/1000 = 13. Any other failure stops
     * without a message.
     */
    private void requestGift(String sign, final int action) {
        RewardApi.getInstance().loadGiftAdd(sign, giftInfo.id, AdConfigManager.getAdInfo().timeSlot)
                .subscribe(new ResponseSubscriber(null) {
                    @Override
                    public void onSuccess(Object result) {
                        onGiftReceived((VmGiftAdd) result);
                    }

                    public void onGiftReceived(VmGiftAdd result) {
                        if (result.isSuccess()) {
                            ToastUtils.showShort("您获得一个惊喜礼盒");
                            AppInitializer.recordRewardTime((int) AppUtils.currentTimeSeconds());
                            reset();
                            EventHelper.showWalletRedBag();
                            if (listener != null) {
                                listener.onRefresh();
                            }
                            reportActivate();
                            TabBase tab = tabRef.get();
                            if (tab != null)
                                tab.onCreditGranted(DownloadAd.this);
                        } else {
                            if (action == 0) {
                                long at = (result.s + result.m) / 1000L;
                                // Type 1 signs with baseGold through the with-position signer.
                                // Every other type signs from giftInfo alone.
                                switch (adInfo.type) {
                                    case 1:
                                        requestGift(RequestSigner.signGiftAtTimeWithPos(at, giftInfo, baseGold), 1);
                                        break;
                                    default:
                                        requestGift(RequestSigner.signGiftAtTime(at, giftInfo), 1);
                                        break;
                                }
                            }
                        }
                    }

                    // An ApiError ends the gift flow with no retry and no toast.
                    @Override
                    public void onApiError(ApiError error) {

                    }
                });
    }

    /**
     * 加红包奖励
     */
    private void requestCredit(String sign, final int action) {
        // A failed response retries once, with action 1, when needsRetry() is true on the first
        // attempt. Any other failure shows a toast with the result code.
        RewardApi.getInstance().loadCredit(sign, AdConfigManager.getAdInfo().timeSlot)
                .subscribe(new ResponseSubscriber(null) {
                    @Override
                    public void onSuccess(Object result) {
                        onCreditReceived((VmCredit) result);
                    }

                    public void onCreditReceived(VmCredit result) {
                        if (result.isSuccess()) {
                            TabBase tab = tabRef.get();
                            // The reward time is recorded in whole seconds, cast to int.
                            AppInitializer.recordRewardTime((int) AppUtils.currentTimeSeconds());
                            if (tab != null) {
                                // The reward overlay shows gold, not getRewardCredit.
                                OverlayHelper.showRewardIfAllowed(tab, gold, true);
                            }
                            reset();
                            if (listener != null) {
                                listener.onRefresh();
                            }
                            if (tab != null)
                                tab.onCreditGranted(DownloadAd.this);
                        } else if (result.needsRetry() && action == 0) {
                            requestCredit(formatGold(result.result.getTime()), 1);
                        } else
                            ToastUtils.showShort("获取金币失败 " + result.code);
                    }
                });
    }
}
