/*
 * Tracks one download ad entry and maps the NewsListView methods onto its state. The getters
 * return the stored package name, direct-download flag, page count, listener and downloading flag,
 * and the show/hide methods act as lifecycle steps that log events. showEmpty logs the download
 * start. showContent marks the download running and starts an InstallWatcher for the package.
 * showError and hideProgress log install-finished and open, and set the installed flag.
 * showContent reads the package through getSubtitle, so setSubtitle must be called first, or the
 * placeholder name is the one watched.
 */
package com.meltezo.xinwenzhuan.model.download;

import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.InstallWatcher;
import com.meltezo.xinwenzhuan.model.NewsListView;
import com.meltezo.xinwenzhuan.model.RefreshCallback;
import com.galriria.base.ActionCallback;
import com.galriria.base.StringUtil;
import com.galriria.base.helper.ToastUtils;

public class DownloadAdItem implements NewsListView {
    private boolean downloading;
    private String appPackage;
    /**
     * Placeholder that getSubtitle returns, and that showContent hands to InstallWatcher, until
     * setSubtitle replaces it.
     */
    private String packageName = "get_no_package_name";
    private int progress;
    private boolean directDownload;
    private int pageCount;
    private ActionCallback listener;
    private String deepLink;
    private String tag;
    private InstallWatcher.InstallCallback downloadConfig;
    private boolean installed;

    public DownloadAdItem(String mTag) {
        this.tag = mTag;
    }

    public boolean isInstalled() {
        return installed;
    }

    /**
     * Each setter returns this so the item can be configured in one chained expression.
     */
    public DownloadAdItem setDownloadConfig(InstallWatcher.InstallCallback callback) {
        this.downloadConfig = callback;
        return this;
    }

    public DownloadAdItem setDeepLink(String deepLink) {
        this.deepLink = deepLink;
        return this;
    }

    public DownloadAdItem setPageCount(int count) {
        this.pageCount = count;
        return this;
    }

    public DownloadAdItem setDirectDownload(boolean directDownload) {
        this.directDownload = directDownload;
        return this;
    }

    public DownloadAdItem setListener(ActionCallback callback) {
        this.listener = callback;
        return this;
    }

    @Override
    public void setRefreshCallback(RefreshCallback param) {
    }

    @Override
    public void setSubtitle(String adInfo) {
        // The subtitle slot carries the app package name that showContent watches for
        // installation.
        this.packageName = adInfo;
    }

    @Override
    public String getTitle() {
        return appPackage;
    }

    @Override
    public String getSubtitle() {
        return packageName;
    }

    @Override
    public boolean isLoading() {
        return directDownload;
    }

    @Override
    public int getItemCount() {
        return progress;
    }

    @Override
    public int getPosition() {
        return pageCount;
    }

    @Override
    public ActionCallback getAdapter() {
        return listener;
    }

    @Override
    public boolean hasMore() {
        return downloading;
    }

    @Override
    public void showEmpty() {
        EventLogger.logAdAction("download", tag, "超值下载页");
    }

    @Override
    public void showContent() {
        downloading = true;
        // The watcher is built from the current package name and the install callback, and the
        // instance is not kept on this item.
        new InstallWatcher(getSubtitle(), downloadConfig);
        EventLogger.logAdAction("download_finish", tag, "超值下载页");
    }

    @Override
    public void showError() {
        // The deep link text is toasted only for direct-download items that have a non-empty deep
        // link.
        if (isLoading() && StringUtil.isNotEmpty(deepLink)) {
            ToastUtils.showShort(deepLink);
        }
        EventLogger.logAdAction("install_finish", tag, "超值下载页");
        // Set after the log call, so isInstalled turns true once either install-finished or open
        // has been handled.
        installed = true;
    }

    @Override
    public void hideProgress() {
        if (isLoading() && StringUtil.isNotEmpty(deepLink)) {
            ToastUtils.showShort(deepLink);
        }
        EventLogger.logAdAction("open", tag, "超值下载页");
        installed = true;
    }


}
