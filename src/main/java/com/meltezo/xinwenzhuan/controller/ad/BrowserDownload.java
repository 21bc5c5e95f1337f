/*
 * Shows an ad landing page with one action button. The button opens the advertised app if its
 * package is installed; otherwise it downloads the APK and then offers to install it. Download
 * callbacks store byte counts and a downloaded flag in fields, then post message codes to a
 * handler that updates the progress text, the bar and the button. The item's subtitle serves as
 * the package name and as the APK file name stem, and its title as the download title.
 */
package com.meltezo.xinwenzhuan.controller.ad;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.broadcast.ReceiverApps;
import com.meltezo.xinwenzhuan.controller.Browser;
import com.meltezo.xinwenzhuan.helper.AppUtils;
import com.meltezo.xinwenzhuan.helper.DownloadTask;
import com.meltezo.xinwenzhuan.helper.PackageHelper;
import com.meltezo.xinwenzhuan.helper.PermissionHelper;
import com.meltezo.xinwenzhuan.helper.download.DownloadManager2;
import com.meltezo.xinwenzhuan.model.NewsListView;
import com.meltezo.xinwenzhuan.view.DrawableTextView;
import com.galriria.base.StringUtil;
import com.xubai.taojinhao.R;

import java.lang.ref.WeakReference;
import java.util.Locale;

@Instrumented
public class BrowserDownload extends Browser implements View.OnClickListener, DownloadTask.DownloadListener2 {
    /**
     * Set by newInstance and dereferenced in initView, onClick and updateActionText, so it must be
     * non-null before the view is built.
     */
    private NewsListView item;
    private DrawableTextView actionButton;
    private ProgressBar downloadProgressBar;
    private TextView progressText;

    /**
     * Path of the finished APK, set in onComplete so a later click can install it again without
     * downloading.
     */
    private String apkPath;
    /**
     * Latest progress counts written by onProgress and read by updateProgressView; both are reset
     * to zero on completion or error.
     */
    private long downloadedBytes;
    private long totalBytes;
    /**
     * True from onComplete until onError; it makes the button install the saved APK instead of
     * downloading.
     */
    private boolean downloaded;
    private DownloadHandler handler;

    public static BrowserDownload newInstance(String url, NewsListView item) {
        BrowserDownload browser = new BrowserDownload();
        browser.url = url;
        browser.item = item;
        return browser;
    }

    @Override
    public int getLayoutId() {
        return R.layout.browser_download;
    }

    @Override
    public void initView() {
        super.initView();
        actionButton = (DrawableTextView) findView(R.id.browser_download_action);
        downloadProgressBar = (ProgressBar) findView(R.id.browser_download_progress);
        progressText = (TextView) findView(R.id.browser_download_progress_text);
        actionButton.setOnClickListener(this);
        // Created here, so it is bound to the thread running initView; download callbacks hand UI
        // work to it through messages.
        handler = new DownloadHandler(this);
        // A loading item is registered with ReceiverApps; onDestroy removes it again.
        if (item.isLoading()) {
            ReceiverApps.addTask(item);
        }
    }

    @Override
    public void onShown() {
        super.onShown();
        // The label is recomputed each time the page is shown, so an app installed in the meantime
        // switches the button to open.
        updateActionText();
    }

    @Override
    public void onClick(View v) {
        CrashTrail.getInstance().onClickEventEnter(v, BrowserDownload.class);
        switch (v.getId()) {
            case R.id.browser_download_action:{
                // While the usage access guide should be shown, the click only opens the settings
                // guide. The trail end is reported before the early return so enter and end stay
                // paired.
                if (PermissionHelper.shouldShowUsageAccessGuide()) {
                    AppUtils.showSettingsGuide(this, null);
                    CrashTrail.getInstance().onClickEventEnd(v, BrowserDownload.class);
                    return;
                }
                if (PackageHelper.isPackageInstalled(item.getSubtitle())) {
                    PackageHelper.launchPackage(item.getSubtitle());
                } else {
                    // After a finished download the click installs the saved APK; with a blank
                    // path it does nothing and does not download again.
                    if (downloaded) {
                        if (StringUtil.isNotBlank(apkPath))
                            PackageHelper.installApkPath(apkPath, App.instance());
                        break;
                    }
                    // The storage dialog is requested, then the download starts, and the progress
                    // widgets show 0% until the first progress message arrives.
                    PermissionHelper.showLowStorageDialog(this);
                    startDownload();
                    downloadProgressBar.setVisibility(View.VISIBLE);
                    progressText.setVisibility(View.VISIBLE);
                    progressText.setText("0%");
                }
                break;
            }
        }
        CrashTrail.getInstance().onClickEventEnd(v, BrowserDownload.class);
    }

    @Override
    public void onProgress(long downloadedBytes, long totalBytes) {
        // Values are stored in fields and message 1 makes the handler redraw, so this callback
        // itself touches no views.
        this.downloadedBytes = downloadedBytes;
        this.totalBytes = totalBytes;
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onComplete(long id, String path) {
        // State is reset and the flag set before message 2 is posted, so the handler's install
        // label matches what updateActionText would show. The installer opens at once and the path
        // is kept for later clicks.
        downloadedBytes = 0;
        totalBytes = 0;
        downloaded = true;
        handler.sendEmptyMessage(2);
        PackageHelper.installApkPath(path, App.instance());
        apkPath = path;
    }

    @Override
    public void onError(String message) {
        // Only resets the state, so the next click starts a fresh download.
        downloadedBytes = 0;
        totalBytes = 0;
        downloaded = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the addTask call in initView.
        ReceiverApps.removeTask(item);
    }

    private void updateActionText() {
        // Label priority: installed package first, then a finished download, then the download
        // prompt.
        if (PackageHelper.isPackageInstalled(item.getSubtitle())) {
            actionButton.setText("打开");
        } else {
            if (downloaded) {
                actionButton.setText("安装");
            } else {
                actionButton.setText("点击下载");
            }
        }
    }

    private void startDownload() {
        DownloadManager2.getInstance().download(item.getSubtitle() + ".apk", item.getTitle(), this);
    }

    private void updateProgressView() {
        // A zero total shows 0% and avoids a division by zero.
        if (totalBytes == 0) {
            progressText.setText("0%");
            downloadProgressBar.setProgress(0);
        } else {
            // 100L keeps the product in long so large byte counts do not overflow; for example,
            // 512 of 2048 bytes gives 51200 / 2048 = 25, shown as 25%.
            int progress = (int) (100L * downloadedBytes / totalBytes);
            progressText.setText(String.format(Locale.CHINA, "%d%%", progress));
            downloadProgressBar.setProgress(progress);
        }
    }

    /**
     * Static, holding only a weak reference, so queued messages do not keep the page alive; a
     * message arriving after the page is collected is dropped.
     */
    private static class DownloadHandler extends Handler {
        WeakReference<BrowserDownload> browserRef;

        DownloadHandler(BrowserDownload browser) {
            browserRef = new WeakReference<>(browser);
        }

        @Override
        public void handleMessage(Message msg) {
            BrowserDownload browser = browserRef.get();
            if (browser == null) return;
            switch (msg.what) {
                // Code 1 comes from onProgress. Code 2 comes from onComplete; it hides the
                // progress widgets and shows the install label.
                case 1:
                    browser.updateProgressView();
                    break;
                case 2:
                    browser.actionButton.setText("安装");
                    browser.progressText.setText("");
                    browser.downloadProgressBar.setVisibility(View.GONE);
                    browser.progressText.setVisibility(View.GONE);
                    break;
            }
        }
    }
}
