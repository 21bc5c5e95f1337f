/*
 * Shows an app-install ad's landing page in the inherited browser and drives one action button
 * through three states: open the installed package, install a downloaded APK, or start a download.
 * Touch points captured on that button are substituted into the item's title template to build the
 * click URL. When the ad's ext has a view id, that URL is first resolved through AdApi.getGdtAd to
 * a download link; otherwise it is downloaded directly. DownloadManager2 reports back through the
 * DownloadListener2 callbacks, which store numbers and post messages to ProgressHandler instead of
 * touching views. Pages opened with a DigTreasureBannerBean also start a delayed reward report,
 * whose subscription is disposed in onDestroy.
 */
package com.meltezo.xinwenzhuan.controller.ad;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.lib_http.ApiError;
import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.broadcast.ReceiverApps;
import com.meltezo.xinwenzhuan.controller.Browser;
import com.meltezo.xinwenzhuan.helper.AppUtils;
import com.meltezo.xinwenzhuan.helper.DownloadTask;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.OverlayHelper;
import com.meltezo.xinwenzhuan.helper.PackageHelper;
import com.meltezo.xinwenzhuan.helper.PermissionHelper;
import com.meltezo.xinwenzhuan.helper.download.DownloadManager2;
import com.meltezo.xinwenzhuan.helper.jsbridge.NetworkTypeBridge;
import com.meltezo.xinwenzhuan.model.NewsListView;
import com.meltezo.xinwenzhuan.model.RefreshCallback;
import com.meltezo.xinwenzhuan.platform.ad.DigTreasureBannerBean;
import com.meltezo.xinwenzhuan.remote.api.AdApi;
import com.meltezo.xinwenzhuan.remote.api.RewardApi;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmAdInfo;
import com.meltezo.xinwenzhuan.remote.model.VmApiGdt;
import com.meltezo.xinwenzhuan.service.AppActivateService;
import com.meltezo.xinwenzhuan.view.DrawableTextView;
import com.galriria.base.ActionCallback;
import com.galriria.base.StringUtil;
import com.galriria.base.helper.LogUtils;
import com.galriria.base.helper.ToastUtils;
import com.galriria.base.helper.ViewUtils;
import com.xubai.taojinhao.R;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

@Instrumented
public class BrowserAppAD extends Browser implements View.OnClickListener,
        DownloadTask.DownloadListener2, RefreshCallback {

    private DrawableTextView actionButton;
    /**
     * Down and up points in the button's own coordinates, set by the touch listener and read by
     * startDownload; they stay (0,0) if no touch was recorded before a click.
     */
    private Point downPoint = new Point();
    private Point upPoint = new Point();
    /**
     * Same touches in screen coordinates, from getRawX and getRawY.
     */
    private Point rawDownPoint = new Point();
    private Point rawUpPoint = new Point();
    VmAdInfo.ADInfo adInfo;
    NewsListView adItem;
    DigTreasureBannerBean bannerBean;

    private ProgressBar downloadProgressBar;
    private TextView downloadProgressText;
    private ProgressHandler progressHandler;
    /**
     * Written by onProgress and read by updateProgress; both are reset to 0 when a download
     * completes or fails.
     */
    private long downloaded;
    private long total;
    /**
     * Set to true only in onComplete and cleared only in onError; it switches the button from
     * download to install.
     */
    private boolean apkReady;
    private String apkPath;
    /**
     * Run by onRefresh when non-null.
     */
    private ActionCallback pendingTask;
    /**
     * Handle of the delayed reward timer, kept so onDestroy can cancel it before it fires.
     */
    Disposable disposable;

    @Override
    public int getLayoutId() {
        return R.layout.browser_x5_app_ad;
    }

    /**
     * Use this factory: initView dereferences adItem, and the page loads the ad's clkUrl.
     * bannerBean is set only for DigTreasureBannerBean items, which is what enables the reward
     * timer.
     */
    public static BrowserAppAD create(NewsListView bean, VmAdInfo.ADInfo info) {
        BrowserAppAD appAD = new BrowserAppAD();
        appAD.url = info.ext.clkUrl;
        appAD.adInfo = info;
        appAD.adItem = bean;
        if (bean instanceof DigTreasureBannerBean) {
            appAD.bannerBean = (DigTreasureBannerBean) bean;
        }
        return appAD;
    }

    @Override
    public void initView() {
        super.initView();
        actionButton = (DrawableTextView) findView(R.id.action);
        actionButton.setOnClickListener(this);
        // The listener only records coordinates. Returning false leaves the event unconsumed, so
        // the click listener still fires after ACTION_UP.
        actionButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downPoint.x = (int) event.getX();
                    downPoint.y = (int) event.getY();
                    rawDownPoint.x = (int) event.getRawX();
                    rawDownPoint.y = (int) event.getRawY();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    upPoint.x = (int) event.getX();
                    upPoint.y = (int) event.getY();
                    rawUpPoint.x = (int) event.getRawX();
                    rawUpPoint.y = (int) event.getRawY();
                }
                return false;
            }
        });
        downloadProgressBar = (ProgressBar) findView(R.id.download_progress);
        downloadProgressText = (TextView) findView(R.id.download_progress_text);
        progressHandler = new ProgressHandler(this);
        // Registered here and removed in onDestroy.
        ReceiverApps.addTask(adItem);
        // The refresh callback is attached only while isLoading is true, the same flag that shows
        // the gift icon and starts AppActivateService.
        if (adItem.isLoading()) {
            adItem.setRefreshCallback(this);
        }
        // Exposes NetworkTypeBridge to the page's JavaScript under this name.
        webView.addJavascriptInterface(new NetworkTypeBridge(), "$MelteZo");
        if (bannerBean != null) {
            requestBannerReward(bannerBean);
        }
    }

    // Grants the treasure reward once the page has been open for 10 seconds
    private void requestBannerReward(DigTreasureBannerBean bannerBean) {
        // onSubscribe runs synchronously inside subscribe, so disposable is set before the
        // 10-second delay starts. Errors and completion are ignored.
        Observable.just(0)
                .delay(10, TimeUnit.SECONDS)
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onNext(Integer integer) {
                        sendReward(integer);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    public void sendReward(Integer integer) {
                        // The report passes null where startDownload passes lifecycle, and it
                        // reuses the banner's own type, ids, index and gold.
                        RewardApi.getInstance()
                                .reportTreasureSucceed(
                                        bannerBean.type,
                                        bannerBean.adId,
                                        bannerBean.index,
                                        bannerBean.gold,
                                        bannerBean.goldId
                                )
                                .subscribe(new ResponseSubscriber<Boolean>(null) {
                                    @Override
                                    public void onSuccess(Boolean aBoolean) {
                                        handleReward(aBoolean);
                                    }

                                    public void handleReward(Boolean aBoolean) {
                                        // The credit overlay shows only when the server answers
                                        // true; false or a failed call shows nothing.
                                        if (aBoolean) {
                                            OverlayHelper.showCreditOverlay(BrowserAppAD.this,
                                                    bannerBean.gold,
                                                    "挖宝奖励");
                                        }
                                    }
                                });
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    public void onShown() {
        super.onShown();
        // Refreshed on each show, since the package may have been installed or the APK finished
        // while the page was hidden.
        refreshActionButton();
    }

    @Override
    public void onClick(View v) {
        CrashTrail.getInstance().onClickEventEnter(v,BrowserAppAD.class);
        switch (v.getId()) {
            case R.id.action:
                // The usage-access guide takes priority over every other button action.
                if (PermissionHelper.shouldShowUsageAccessGuide()) {
                    AppUtils.showSettingsGuide(this, null);
                } else {
                    // The item's subtitle is used as the package name here and as the APK file
                    // name in startDownload.
                    if (PackageHelper.isPackageInstalled(adItem.getSubtitle())) {
                        PackageHelper.launchPackage(adItem.getSubtitle());
                        if (adItem.isLoading()) {
                            LogUtils.debug("##== package already installed, just start checking");
                            AppActivateService.start(adItem);
                        } else {
                            LogUtils.debug("##== newsItem.hasGift() is false");
                        }
                        adItem.hideProgress();
                    } else {
                        // If apkReady is true but apkPath is empty, the tap does nothing.
                        if (apkReady) {
                            if (StringUtil.isNotEmpty(apkPath)) {
                                PackageHelper.installApkPath(apkPath, App.instance());
                            }
                        } else {
                            // The dialog call does not stop the download, which starts right after
                            // it. The progress views are reset to 0%, and a click is reported for
                            // each download started.
                            PermissionHelper.showLowStorageDialog(this);
                            startDownload();
                            downloadProgressBar.setVisibility(View.VISIBLE);
                            downloadProgressText.setVisibility(View.VISIBLE);
                            downloadProgressText.setText("0%");
                            AdApi.getInstance().reportAdClick(adInfo.id);
                            AdApi.getInstance().reportClickUrls(adInfo.ext.clkTrackUrl, adInfo.ext.clickId);
                        }
                    }
                }
                break;
        }
        CrashTrail.getInstance().onClickEventEnd(v,BrowserAppAD.class);
    }

    @Override
    public void onProgress(long downloaded, long total) {
        this.downloaded = downloaded;
        this.total = total;
        // Message 1 makes the handler call updateProgress on the thread the handler was created
        // on.
        progressHandler.sendEmptyMessage(1);
    }

    @Override
    public void onRefresh() {
        if (pendingTask != null) pendingTask.call();
    }

    @Override
    public void onComplete(long oid, String filePath) {
        // Counters are zeroed and apkReady set before message 2 hides the progress views. apkPath
        // is kept so a later tap can reinstall without downloading again.
        downloaded = 0;
        total = 0;
        apkReady = true;
        progressHandler.sendEmptyMessage(2);
        PackageHelper.installApkPath(filePath, App.instance());
        apkPath = filePath;
        adItem.showContent();
    }

    @Override
    public void onError(String errorMessage) {
        // Only state is reset: no message is sent, so the progress views keep their last value and
        // the button text is unchanged.
        downloaded = 0;
        total = 0;
        apkReady = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ReceiverApps.removeTask(adItem);
        if (adItem != null) {
            adItem.setRefreshCallback(null);
        }
        // Cancels the pending 10-second reward if the page closes before it fires.
        if (disposable != null) {
            disposable.dispose();
        }
    }

    /**
     * Priority is installed package, then ready APK, then download. The gift icon tracks isLoading
     * on its own.
     */
    private void refreshActionButton() {
        if (PackageHelper.isPackageInstalled(adItem.getSubtitle())) {
            actionButton.setText("打开");
        } else if (apkReady) {
            actionButton.setText("安装");
        } else {
            actionButton.setText("点击下载");
        }
        if (adItem.isLoading()) {
            actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ad_gift_red, 0);
        } else {
            actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    private void startDownload() {
        // Each macro is replaced literally. For example, a title containing "x=__ADX__&y=__ADY__"
        // with a touch down at (120,45) becomes "x=120&y=45". __TIME__ is the current time in
        // milliseconds, and __AW__ and __AH__ are the screen size.
        String clickUrl = adItem.getTitle()
                .replace("__ADX__", String.valueOf(downPoint.x))
                .replace("__ADY__", String.valueOf(downPoint.y))
                .replace("__AUX__", String.valueOf(upPoint.x))
                .replace("__AUY__", String.valueOf(upPoint.y))
                .replace("__PDX__", String.valueOf(rawDownPoint.x))
                .replace("__PDY__", String.valueOf(rawDownPoint.y))
                .replace("__PUX__", String.valueOf(rawUpPoint.x))
                .replace("__PUY__", String.valueOf(rawUpPoint.y))
                .replace("__TIME__", String.valueOf(System.currentTimeMillis()))
                .replace("__LAT__", AdApi.getLatitude())
                .replace("__LNG__", AdApi.getLongitude())
                .replace("__AW__", String.valueOf(ViewUtils.getScreenWidth()))
                .replace("__AH__", String.valueOf(ViewUtils.getScreenHeight()));

        // With a view id, the built URL is a request that returns the real download link and click
        // id. Without one, the URL itself is downloaded.
        if (adInfo.ext != null && adInfo.ext.hasViewId()) {
            EventLogger.logAd("download_click_request", adInfo.id, 0,
                    "feed", "APP", "2-" + adInfo.type, false);
            AdApi.getInstance().getGdtAd(clickUrl)
                    .subscribe(new ResponseSubscriber<VmApiGdt>(lifecycle) {
                        @Override
                        public void onSuccess(VmApiGdt gdt) {
                            handleGdt(gdt);
                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                            getLoadingView().show();
                        }

                        public void handleGdt(VmApiGdt gdt) {
                            getLoadingView().hide();
                            // A null response or data gives a retry toast. A non-blank dstlink
                            // starts the download. A blank dstlink does neither, yet the success
                            // event is still logged.
                            if (gdt == null || gdt.data == null) {
                                ToastUtils.showShort("下载失败，请重新点击下载");
                            } else if (StringUtil.isNotBlank(gdt.data.dstlink)) {
                                // The returned click id replaces the one stored on ext.
                                adInfo.ext.clickId = gdt.data.clickid;
                                DownloadManager2.getInstance().download(adItem.getSubtitle()
                                        + ".apk", gdt.data.dstlink, BrowserAppAD.this);
                                adItem.showEmpty();
                            }
                            EventLogger.logAd("download_click_request_success", adInfo.id, 0,
                                    "feed", "APP", "2-" + adInfo.type, false);
                        }

                        @Override
                        public void onApiError(ApiError e) {
                            getLoadingView().hide();
                            ToastUtils.showShort("下载失败，请重新点击下载");
                        }
                    });
        } else {
            DownloadManager2.getInstance().download(adItem.getSubtitle() + ".apk", clickUrl, this);
            adItem.showEmpty();
        }
    }

    private void updateProgress() {
        if (total == 0) {
            downloadProgressText.setText("0%");
            downloadProgressBar.setProgress(0);
        } else {
            // Multiplying before dividing keeps precision in long arithmetic. For example, 512000
            // of 2048000 bytes gives 100*512000/2048000 = 25, shown as "25%".
            int progress = (int) (100 * downloaded / total);
            downloadProgressText.setText(String.format(Locale.CHINA, "%d%%", progress));
            downloadProgressBar.setProgress(progress);
        }
    }

    /**
     * Static, with a weak reference, so queued messages do not keep the page alive. Messages that
     * arrive after the page is collected are dropped.
     */
    private static class ProgressHandler extends Handler {

        WeakReference<BrowserAppAD> activityRef;

        ProgressHandler(BrowserAppAD activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BrowserAppAD activity = activityRef.get();
            if (activity == null) return;
            switch (msg.what) {
                case 1:
                    activity.updateProgress();
                    break;
                case 2:
                    // Message 2 marks the download as done: the button switches to install and
                    // both progress views are hidden.
                    activity.actionButton.setText("安装");
                    activity.downloadProgressBar.setVisibility(View.GONE);
                    activity.downloadProgressText.setText("");
                    activity.downloadProgressText.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }
}
