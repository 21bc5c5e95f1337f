/*
 * Plays an ad video like AdApiVideoPlayer and adds a download button that moves the user through
 * download, install and open. The fragment listens to the DownloadManager2 task keyed by the ad
 * title: progress updates a bar and a percentage, and completion stores the APK and starts
 * installing it. The ad subtitle is used as the package name to check for and launch the installed
 * app. initView reattaches to a running task and onDestroy detaches it, so the task never calls
 * into a destroyed page.
 */
package com.meltezo.xinwenzhuan.controller.ad;

import android.content.res.Configuration;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.meltezo.player.base.listener.OnProgressChangeListener;
import com.meltezo.player.noland.NoLandVideoController;
import com.meltezo.player.standard.StandardVideoView;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.broadcast.ReceiverApps;
import com.meltezo.xinwenzhuan.helper.Colors;
import com.meltezo.xinwenzhuan.helper.ImageLoader;
import com.meltezo.xinwenzhuan.helper.InstallWatcher;
import com.meltezo.xinwenzhuan.helper.AppUtils;
import com.meltezo.xinwenzhuan.helper.PackageHelper;
import com.meltezo.xinwenzhuan.helper.PermissionHelper;
import com.meltezo.xinwenzhuan.helper.download.DownloadManager2;
import com.meltezo.xinwenzhuan.helper.download.DownloadTask;
import com.meltezo.xinwenzhuan.helper.download.Downloader;
import com.meltezo.xinwenzhuan.model.feedad.DownloadAd;
import com.meltezo.xinwenzhuan.remote.model.VmAdInfo;
import com.meltezo.xinwenzhuan.service.AppActivateService;
import com.galriria.base.ActionCallback;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.ListUtil;
import com.galriria.base.helper.ToastUtils;
import com.galriria.base.helper.ViewUtils;
import com.xubai.taojinhao.R;

import java.io.File;
import java.util.Locale;

@Instrumented
public class AdApiVideoPlayerDownload extends BaseFragment implements View.OnClickListener, Downloader.DownloadListener2 {

    protected ActionCallback listener;
    /**
     * getTitle keys the download task and getSubtitle is the package name checked, launched and
     * watched.
     */
    private DownloadAd adItem;
    private VmAdInfo.ADExt ext;
    private StandardVideoView videoPlayer;
    private TextView downloadButton;

    // UI
    private ProgressBar progressBar;
    private TextView progressText;

    // Data
    private File apkFile;
    /**
     * Created on the first install attempt and reused afterwards.
     */
    private InstallWatcher installWatcher;
    // 广告容器，用于横竖屏切换的时候隐藏和展示
    private View adContainer;


    public static AdApiVideoPlayerDownload newInstance(DownloadAd adItem) {
        AdApiVideoPlayerDownload fragment = new AdApiVideoPlayerDownload();
        fragment.adItem = adItem;
        if (adItem.hasAdExt()) {
            fragment.ext = adItem.adInfo.ext;
        }
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.ad_api_video_download;
    }

    @Override
    public void initView() {
        if (ext == null) {
            return;
        }
        getSwipeBackLayout().setEnableGesture(false);
        ((TextView) findView(R.id.ad_title)).setText(ext.title);
        TextView downloadTipText = (TextView) findView(R.id.download_tip_text);
        TextView downloadTip = (TextView) findView(R.id.download_tip);
        // A loading item gets the red reward tip and icon plus a toast; any other item gets the
        // blue download tip.
        if (adItem.isLoading()) {
            downloadTipText.setText("红包提示");
            downloadTipText.setTextColor(Colors.COLOR_RED);
            downloadTipText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.feed_packet, 0, 0, 0);
            downloadTip.setText("下载安装此软件，并试用一段时间，即可获得奖励");
            ToastUtils.showShort("下载试玩一段时间即可领取奖励");
        } else {
            downloadTipText.setText("下载提示");
            downloadTipText.setTextColor(Colors.COLOR_BLUE);
            downloadTipText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.download, 0, 0, 0);
            downloadTip.setText("下载安装此软件，试玩一段时间");
        }
        downloadButton = (TextView) findView(R.id.download);
        progressBar = (ProgressBar) findView(R.id.download_progress);
        progressText = (TextView) findView(R.id.download_progress_text);
        downloadButton.setOnClickListener(this);
        videoPlayer = (StandardVideoView) findView(R.id.video_player);
        adContainer = findView(R.id.video_ad_container);
        NoLandVideoController videoController = new NoLandVideoController(App.instance());
        videoController.setPlayRes(com.meltezo.player.R.mipmap.ic_action_play);
        videoController.setOnProgressChangeListener(new OnProgressChangeListener() {
            @Override
            public void onProgressChanged(int progress, int duration, int bufferPercentage) {
                if (ext == null || ListUtil.isEmpty(ext.videoPlayReports)) {
                    return;
                }
                for (VmAdInfo.ADExt.VideoPlayReport report : ext.videoPlayReports) {
                    int progressSecond = progress / 1000;
                    report.reportPlayProgress(progressSecond);
                }
            }
        });
        videoPlayer.getVideoView().setVideoController(videoController);
        if (ListUtil.isNotEmpty(ext.getTrackUrls())) {
            ImageLoader.loadFragmentImageWithPlaceholder(
                    this, ext.getTrackUrls().get(0), videoController.getThumb(), true, R.drawable.bg_default_placeholder, R.drawable.bg_default_placeholder);
        }

        videoController.prepare();
        videoPlayer.setUrl(ext.videoUrl);
        videoPlayer.start();

        // Rejoins a download already running for this title, so reopening the page keeps showing
        // its progress.
        DownloadTask task = DownloadManager2.getInstance().getTask(adItem.getTitle());
        if (task != null) {
            task.setListener(this);
        }
    }

    public AdApiVideoPlayerDownload setListener(ActionCallback listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onLazyLoad() {

    }

    @Override
    public void refresh() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (adContainer == null) {
            return;
        }
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            adContainer.setVisibility(View.VISIBLE);
        } else {
            adContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onBackPressed() {
        if (videoPlayer != null && videoPlayer.onBackPressed()) {
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onShown() {
        if (videoPlayer != null) {
            videoPlayer.start();
        }
        // Refreshed on every show so the label reflects an install or download finished while the
        // page was hidden.
        refreshButtonText();
        super.onShown();
    }

    @Override
    public void onHidden() {
        if (videoPlayer != null) {
            videoPlayer.getVideoView().pause();
        }
        super.onHidden();
    }

    @Override
    public void onDestroy() {
        if (videoPlayer != null) {
            videoPlayer.release();
            videoPlayer = null;
        }
        if (ext != null && ListUtil.isNotEmpty(ext.videoPlayReports)) {
            for (VmAdInfo.ADExt.VideoPlayReport report : ext.videoPlayReports) {
                report.isUseful = true;
            }
        }
        // Detached before destroy so later progress or finish callbacks do not touch this page's
        // views.
        DownloadTask task = DownloadManager2.getInstance().getTask(adItem.getTitle());
        if (task != null) {
            task.setListener(null);
        }
        ReceiverApps.removeTask(adItem);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        CrashTrail.getInstance().onClickEventEnter(v, AdApiVideoPlayerDownload.class);
        switch (v.getId()) {
            case R.id.download:
                handleDownloadClick();
                break;
        }
        CrashTrail.getInstance().onClickEventEnd(v, AdApiVideoPlayerDownload.class);
    }

    /**
     * Checked in order: the usage-access guide, then launching an installed app, then install or
     * download; if the tab reference is empty, the click does nothing.
     */
    private void handleDownloadClick() {
        if (PermissionHelper.shouldShowUsageAccessGuide()) {
            AppUtils.showSettingsGuide(this, null);
        } else if (PackageHelper.isPackageInstalled(adItem.getSubtitle())) {
            PackageHelper.launchPackage(adItem.getSubtitle());
            if (adItem.isLoading()) {
                // Activation tracking starts only for items in the loading state.
                AppActivateService.start(adItem);
            }
            adItem.hideProgress();
        } else if (adItem.tabRef.get() != null) {
            if (apkFile != null) {
                installApkFile(apkFile);
            } else {
                // The item changes to empty and the toast shows only when the manager accepts the
                // download.
                if (DownloadManager2.getInstance()
                        .download(adItem.getTitle(), this)) {
                    adItem.showEmpty();
                    ToastUtils.showShort("开始下载");
                }
            }
        }
    }

    private void installApkFile(File apkFile) {
        // The task is registered with ReceiverApps before the installer starts; onDestroy removes
        // it.
        ReceiverApps.addTask(adItem);
        if (PackageHelper.installApk(apkFile, App.instance())) {
            startInstallWatch();
        } else {
            // A failed install drops the file so the next click downloads again, and the label is
            // reset.
            this.apkFile = null;
            if (downloadButton != null) {
                downloadButton.setText("立即下载");
            }
        }
    }

    private void refreshButtonText() {
        if (downloadButton == null || adItem == null) {
            return;
        }
        // Installed takes precedence over downloaded, so an installed app shows the open label
        // even if its APK is still present.
        if (PackageHelper.isPackageInstalled(adItem.getSubtitle())) {
            downloadButton.setText("打开试玩");
        } else if (DownloadManager2.isApkDownloaded(adItem.getTitle())) {
            downloadButton.setText("开始安装");
        } else {
            downloadButton.setText("立即下载");
        }
    }

    private void startInstallWatch() {
        // Later calls restart monitoring on the existing watcher; the first call constructs it for
        // the package with a callback that shows a long toast when onIntercepted fires.
        if (installWatcher != null) {
            installWatcher.startMonitoring();
        } else {
            installWatcher = new InstallWatcher(adItem.getSubtitle(),
                    new InstallWatcher.InstallCallback() {
                        @Override
                        public void onIntercepted() {
                            ToastUtils.showLong("应用安装错误，请按提示安装");
                        }
                    });
        }
    }

    @Override
    public void onStart(long totalSize) {

    }

    @Override
    public void onFinish(File file) {
        // Stored and shown on the adItem on the calling thread; the view changes and install are
        // posted to the UI thread.
        apkFile = file;
        if (adItem != null) {
            adItem.showContent();
        }
        getHostActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewUtils.hide(new View[]{progressBar, progressText});
                downloadButton.setText("开始安装");
                installApkFile(apkFile);
            }
        });
    }

    @Override
    public void onProgress(long read, long count) {
        // Multiplied as a long before the cast so large byte counts do not overflow, e.g. read 512
        // of count 2048 gives 51200 / 2048 = 25, shown as "25%" after the Chinese prefix.
        final int percent = (int) ((read * 100 / count));
        getHostActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewUtils.show(new View[]{progressBar, progressText});
                progressBar.setProgress(percent);
                progressText.setText(String.format(Locale.CHINA, "已下载%s%%", percent));
            }
        });
    }

    @Override
    public void onError(String errorMsg) {

    }
}
