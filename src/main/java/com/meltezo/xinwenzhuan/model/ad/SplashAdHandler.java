/*
 * Drives one splash ad from loading its info to installing its app. The constructor fetches the
 * info for one ad id asynchronously and passes the first image URL to the callback. Clicks then
 * route to a deeplink, the in-app browser or an APK download, depending on ad fields. The handler
 * also serves as the download listener and as a NewsListView whose show and hide methods report
 * the download-started, install-started, install-finished and opened events. The downloading,
 * downloadFinished and installed flags, plus apkPath, carry download state between clicks and
 * download callbacks.
 */
package com.meltezo.xinwenzhuan.model.ad;

import android.graphics.Point;
import android.view.View;

import com.android.lib_http.ApiError;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.broadcast.ReceiverApps;
import com.meltezo.xinwenzhuan.controller.BrowserAdActivity;
import com.meltezo.xinwenzhuan.helper.DownloadTask;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.PackageHelper;
import com.meltezo.xinwenzhuan.helper.PermissionHelper;
import com.meltezo.xinwenzhuan.helper.download.DownloadManager2;
import com.meltezo.xinwenzhuan.model.NewsListView;
import com.meltezo.xinwenzhuan.model.RefreshCallback;
import com.meltezo.xinwenzhuan.platform.stat.EventReporter;
import com.meltezo.xinwenzhuan.platform.tracking.LandingTracker;
import com.meltezo.xinwenzhuan.remote.api.AdApi;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmAd3rd;
import com.meltezo.xinwenzhuan.remote.model.VmAdInfo;
import com.meltezo.xinwenzhuan.remote.model.VmApiGdt;
import com.galriria.base.ActionCallback;
import com.galriria.base.ListUtil;
import com.galriria.base.StringUtil;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.helper.ToastUtils;

import java.util.ArrayList;

public class SplashAdHandler implements DownloadTask.DownloadListener2, SplashAdActions, NewsListView {

    /**
     * Id of the single ad requested from the server; an empty id makes loadAdInfo report an error
     * without sending any request.
     */
    private String adId;

    private String apkPath;

    /**
     * Download state shared by click handling and the download listener: downloading turns true on
     * the first onProgress and false on completion or error, and downloadFinished stays true after
     * a completed download so the next click installs apkPath directly.
     */
    private boolean downloadFinished;
    private boolean installed;
    private boolean downloading;

    /**
     * Null until the ad info request succeeds; onAdClick, onAdExposed, reportEvent and the show
     * methods dereference it, so they expect onImageReady to have fired first.
     */
    private VmAdInfo.ADInfo adInfo; // 广告相关信息

    private SplashAdCallback callback;

    /**
     * The ad info request starts at once, and results arrive only through the callback.
     */
    public SplashAdHandler(String adId, SplashAdCallback callback) {
        this.adId = adId;
        this.callback = callback;
        loadAdInfo();
    }

    /**
     * Chooses one of five click routes, checked in this order: ads with a view id resolve their
     * click URL through the server once, download-type ads enter the download flow, an openable
     * deeplink opens the target package, apiType 2 downloads, and anything else opens the click
     * URL in the in-app browser.
     */
    @Override
    public void onAdClick(BaseFragment fragment, View view, Point[] points) {
        if (adInfo.ext.hasViewId()) {
            // hasClick marks that the resolving request has already run, whether or not it
            // succeeded, so later clicks open the target with whatever URL is stored.
            if (adInfo.ext.hasClick) {
                openAdTarget(fragment, view, points);
            } else {
                reportEvent("click_request");
                // Download-type ads resolve their download URL and other ads their click URL; the
                // tap coordinates are filled into the URL before the request.
                String url = adInfo.ext.isGdtDownload() ? adInfo.ext.downloadUrl : adInfo.ext.clkUrl;
                AdApi.getInstance().getGdtAd(AdApi.fillCoordinates(view, points, url))
                        .subscribe(new ResponseSubscriber<VmApiGdt>(null) {
                            @Override
                            public void onSuccess(VmApiGdt gdt) {
                                // Replacing the stored URL with the server's answer makes
                                // openAdTarget and every later click use the resolved address.
                                adInfo.ext.hasClick = true;
                                if (adInfo.ext.isGdtDownload())
                                    adInfo.ext.downloadUrl = gdt.url;
                                else
                                    adInfo.ext.clkUrl = gdt.url;
                                openAdTarget(fragment, view,points);

                                reportEvent("click_request_success");
                            }

                            @Override
                            public void onApiError(ApiError error) {
                                // Marking the click handled on failure means the next click skips
                                // resolving and opens the unresolved URL.
                                adInfo.ext.hasClick = true;
                            }
                        });
            }
        } else if (adInfo.ext.isGdtDownload()) {
            openAdTarget(fragment, view, points);
        } else if (StringUtil.isNotEmpty(adInfo.ext.deeplinkUrl)
                && "0".equals(adInfo.ext.deeplinkOpenType)
                && PackageHelper.openUrlInPackage(adInfo.ext.deeplinkPkgName, adInfo.ext.deeplinkUrl)) {
            // This branch is reached only when openUrlInPackage returned true; if the package
            // cannot open the deeplink, control falls through to the apiType and browser branches.
            AdApi.getInstance().reportAdClick(adInfo.id);
            AdApi.getInstance().reportClickUrlsWithPoints(adInfo.ext.clkTrackUrl, view, points);
        } else if (adInfo.apiType == 2) {
            handleDownloadClick(fragment, view, points);
        } else {
            // The browser gets the click URL with the tap coordinates filled in; the click is then
            // reported to the server and to each click tracking URL with the same points.
            BrowserAdActivity.start(fragment.getHostActivity(), AdApi.fillCoordinates(view, points, adInfo.ext.clkUrl));
            AdApi.getInstance().reportAdClick(adInfo.id);

            AdApi.getInstance().reportClickUrlsWithPoints(adInfo.ext.clkTrackUrl, view, points);
        }
    }

    /**
     * Second step for resolved view-id ads and for download-type ads: download ads enter the
     * download flow, and the rest open in the browser with the same reporting as the plain browser
     * branch.
     */
    private void openAdTarget(BaseFragment fragment, View view, Point[] points) {
        if (adInfo.ext.isGdtDownload()) {
            handleDownloadClick(fragment, view, points);
        } else {
            BrowserAdActivity.start(fragment.getHostActivity(), AdApi.fillCoordinates(view, points, adInfo.ext.clkUrl));
            AdApi.getInstance().reportAdClick(adInfo.id);
            AdApi.getInstance().reportClickUrlsWithPoints(adInfo.ext.clkTrackUrl, view, points);
        }
    }

    private void handleDownloadClick(BaseFragment fragment, View view, Point[] points) {
        // Registers this handler with ReceiverApps before any state check, so registration also
        // happens when the app is already installed.
        ReceiverApps.addTask(this);

        // The package name comes from getSubtitle, which falls back to get_no_package_name when
        // the ad names none, so such an ad is looked up, and later saved as an APK, under that
        // literal name.
        installed = PackageHelper.isPackageInstalled(getSubtitle());


        if (installed) { // 已经安装
            // 打开应用
            PackageHelper.launchPackage(getSubtitle());
            // hideProgress here records the open event.
            hideProgress();

        } else if (downloadFinished && StringUtil.isNotBlank(apkPath)) {// 下载完成
            // 直接安装
            PackageHelper.installApkPath(apkPath, App.instance());

        } else if (downloading) {// 已经在下载
            // downloading becomes true only once the first onProgress arrives, so a repeat click
            // before any progress falls through to a new download.
            ToastUtils.showShort("");
        } else { // 开始下载

            PermissionHelper.showLowStorageDialog(fragment);

            startDownload(view, points);

            // The click is reported only when a new download starts, not on launch, reinstall or
            // repeat taps.
            AdApi.getInstance().reportAdClick(adInfo.id);
            AdApi.getInstance().reportClickUrls(adInfo.ext.clkTrackUrl, adInfo.ext.clickId);
        }
    }

    /**
     * Builds the download URL from getTitle, which is the ad's downloadUrl, with the tap
     * coordinates filled in. Download-type ads first exchange that URL for the real link and a
     * click id; other ads download it directly.
     */
    private void startDownload(View view, Point[] points) {
        ToastUtils.showShort("");
        String url = AdApi.fillCoordinates(view, points, getTitle());

        if (adInfo.ext != null && adInfo.ext.isGdtDownload()) {
            reportEvent("download_click_request");
            AdApi.getInstance().getGdtAd(url).subscribe(new ResponseSubscriber<VmApiGdt>(null) {
                @Override
                public void onSuccess(VmApiGdt gdt) {
                    // A missing body or data shows a failure toast, and data with an empty dstlink
                    // starts nothing silently; in both cases the success event below is still
                    // logged.
                    if (gdt == null || gdt.data == null ) {
                        ToastUtils.showShort("\u4e0b\u8f7d\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u70b9\u51fb\u4e0b\u8f7d");
                    } else if (StringUtil.isNotEmpty(gdt.data.dstlink)) {
                        // The click id is stored before the download so that showEmpty and the
                        // later monitor reports can fill it into their URLs.
                        adInfo.ext.clickId = gdt.data.clickid;
                        // The file is named after the package, as pkg.apk, and this handler
                        // receives the progress, completion and error callbacks.
                        DownloadManager2.getInstance().download(getSubtitle() + ".apk", gdt.data.dstlink, SplashAdHandler.this);
                        showEmpty();
                    }
                    reportEvent("download_click_request_success");
                }

                @Override
                public void onApiError(ApiError error) {
                    ToastUtils.showShort("\u4e0b\u8f7d\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u70b9\u51fb\u4e0b\u8f7d");
                }
            });
        } else {
            // Other ads fetch the coordinate-filled URL as it is and report the download start at
            // once.
            DownloadManager2.getInstance().download(getSubtitle() + ".apk", url, this);
            showEmpty();
        }
    }


    @Override
    public void onProgress(long progress, long total) {
        downloading = true;
    }

    /**
     * Stores the path so a later click can reinstall without downloading, starts installation
     * right away, and then lets showContent report download finished and install started.
     */
    @Override
    public void onComplete(long length, String apkPath) {
        downloading = false;
        downloadFinished = true;
        this.apkPath = apkPath;
        PackageHelper.installApkPath(apkPath, App.instance());

        showContent();
    }

    /**
     * Clearing both flags lets the next click start a fresh download; apkPath keeps its old value
     * but is ignored while downloadFinished is false.
     */
    @Override
    public void onError(String reason) {
        downloading = false;
        downloadFinished = false;
    }

    /**
     * Reports the impression to the server and to each impression tracking URL, with the view.
     */
    @Override
    public void onAdExposed(View view) {
        AdApi.getInstance().reportAdImpression(adInfo.id);
        AdApi.getInstance().reportImpressionUrls(adInfo.ext.impTrackUrl, view);
    }

    /**
     * Requests the single ad id and keeps the first returned entry, then passes that entry's first
     * image URL to the callback. The callback instead gets onImageError for an empty id (with no
     * request), for an empty result list ("empty"), or with the API error message.
     */
    public void loadAdInfo() {
        if (StringUtil.isEmpty(adId)) {
            if (callback != null)
                callback.onImageError("");
        } else {
            ArrayList<String> ids = new ArrayList<>();
            ids.add(adId);

            AdApi.getInstance().get3rdAdInfo(ids).subscribe(new ResponseSubscriber<VmAd3rd>(null) {
                @Override
                public void onSuccess(VmAd3rd ad3rd) {
                    if (ListUtil.isNotEmpty(ad3rd.adInfo)) {
                        adInfo = ad3rd.adInfo.get(0);
                        if (callback != null) {
                            callback.onImageReady(adInfo.ext.imgUrl.get(0));
                        }
                    } else {
                        if (callback != null) {
                            callback.onImageError("empty");
                        }
                    }
                }

                @Override
                public void onApiError(ApiError error) {
                    if (callback != null) {
                        callback.onImageError(error.getMessage());
                    }
                }
            });
        }
    }

    public boolean hasAdInfo() {
        return adInfo !=null && adInfo.ext!=null;
    }

    /**
     * Every action is logged through EventLogger with the source tag for the ad's type; only
     * actions other than exposure are also sent to LandingTracker for the splash page.
     */
    public void reportEvent(String action) {
        if (!StringUtil.isEqual(action, "exposure")) {
            LandingTracker.create("").setElement("").setAction(action).setAdId(adInfo.id).setPosition(0)
                    .setPage("splash")
                    .build().send();
        }
        EventLogger.logAdReason(action, adInfo.id, "splash", EventLogger.PageSourceTag.sourceTagOf(adInfo.type), "");
    }

    /**
     * getTitle carries the ad's download URL and getSubtitle the package name; the download flow
     * in this class reads both.
     */
    @Override
    public String getTitle() {
        return hasAdInfo() ? adInfo.ext.downloadUrl : null;
    }

    @Override
    public String getSubtitle() {
        return hasAdInfo() && StringUtil.isNotEmpty(adInfo.ext.appPkgName) ? adInfo.ext.appPkgName
                : "get_no_package_name";
    }

    @Override
    public boolean isLoading() {
        return false;
    }

    /**
     * hasMore reports whether a download has completed; the other list-view members below return
     * fixed values or do nothing.
     */
    @Override
    public boolean hasMore() {
        return downloadFinished;
    }

    @Override
    public int getPosition() {
        return 0;
    }

    @Override
    public int getItemCount() {
        return 2;
    }

    @Override
    public ActionCallback getAdapter() {
        return null;
    }

    @Override
    public void setRefreshCallback(RefreshCallback refreshCallback) {

    }

    @Override
    public void setSubtitle(String subtitle) {

    }

    /**
     * showEmpty reports the download start. Ads with a view id and start-download monitor URLs
     * resolve only the first URL, with the click id filled in, through the server and then send
     * the returned tracking URL; other ads send every start-download URL directly. The download
     * stat is recorded in either branch, but in the first only after the request succeeds.
     */
    @Override
    public void showEmpty() {
        if (adInfo.ext.hasViewId() && ListUtil.isNotEmpty(adInfo.ext.startDownloadMonitorUrls)) {
            reportEvent("download_request ");
            AdApi.getInstance().getGdtAd(AdApi.fillClickId(adInfo.ext.startDownloadMonitorUrls.get(0), adInfo.ext.clickId))
                    .subscribe(new ResponseSubscriber<VmApiGdt>(null) {
                        @Override
                        public void onSuccess(VmApiGdt gdt) {
                            AdApi.getInstance().sendTrackingUrl(gdt.url);
                            reportStats("download", getSubtitle());
                            reportEvent("download_request_success");
                        }

                        @Override
                        public void onApiError(ApiError error) {
                            // ignore
                        }
                    });
        } else {
            AdApi.getInstance().reportClickUrls(adInfo.ext.startDownloadMonitorUrls, adInfo.ext.clickId);
            reportStats("download", getSubtitle());
        }
    }

    /**
     * showContent reports download finished and install started, using the same two routes as
     * showEmpty; the direct route sends the finish-download URLs and then the start-install URLs.
     */
    @Override
    public void showContent() {
        if (adInfo.ext.hasViewId() && ListUtil.isNotEmpty(adInfo.ext.startInstallMonitorUrls)) {
            reportEvent("install_request");
            AdApi.getInstance().getGdtAd(AdApi.fillClickId(adInfo.ext.startInstallMonitorUrls.get(0), adInfo.ext.clickId))
                    .subscribe(new ResponseSubscriber<VmApiGdt>(null) {
                        @Override
                        public void onSuccess(VmApiGdt gdt) {
                            AdApi.getInstance().sendTrackingUrl(gdt.url);
                            reportStats("download_finish", getSubtitle());
                            reportEvent("install_request_success");
                        }

                        @Override
                        public void onApiError(ApiError error) {
                            // ignore
                        }
                    });
        } else {
            AdApi.getInstance().reportClickUrls(adInfo.ext.finishDownloadMonitorUrls, adInfo.ext.clickId);

            AdApi.getInstance().reportClickUrls(adInfo.ext.startInstallMonitorUrls, adInfo.ext.clickId);
            reportStats("download_finish", getSubtitle());
        }
    }

    /**
     * showError reports install finished through the end-install monitor URLs, again resolving
     * only the first one for view-id ads.
     */
    @Override
    public void showError() {
        if (adInfo.ext.hasViewId() && ListUtil.isNotEmpty(adInfo.ext.endInstallMonitorUrls)) {
            reportEvent("install_finish_request");
            AdApi.getInstance().getGdtAd(AdApi.fillClickId(adInfo.ext.endInstallMonitorUrls.get(0), adInfo.ext.clickId))
                    .subscribe(new ResponseSubscriber<VmApiGdt>(null) {
                        @Override
                        public void onSuccess(VmApiGdt gdt) {
                            AdApi.getInstance().sendTrackingUrl(gdt.url);
                            reportStats("install_finish", getSubtitle());
                            reportEvent("install_finish_request_success");
                        }

                        @Override
                        public void onApiError(ApiError error) {
                            // ignore
                        }
                    });
        } else {
            AdApi.getInstance().reportClickUrls(adInfo.ext.endInstallMonitorUrls, adInfo.ext.clickId);
            reportStats("install_finish", getSubtitle());
        }
    }

    /**
     * hideProgress records the open stat under the package name.
     */
    @Override
    public void hideProgress() {
        reportStats("open", getSubtitle());
    }

    /**
     * Does nothing while adInfo is null; otherwise records the event with both EventReporter and
     * EventLogger under the splash page.
     */
    public void reportStats(String eventType, String eventId) {
        if (adInfo != null) {
            EventReporter.report(adInfo.id, eventType, "splash", eventId);
            EventLogger.logAdType(eventType, adInfo.id, "splash", eventId, "2-6");
        }
    }
}
