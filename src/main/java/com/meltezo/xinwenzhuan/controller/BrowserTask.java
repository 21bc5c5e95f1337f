/*
 * Hosts the task-hall page in a WebView and links it to native reward flows: ad videos, reading
 * timers, delayed gold grants, mini-program ads and app-activation tasks. Each time it is shown,
 * the hall URL is reloaded with tracking parameters, unless the current page is one of several
 * upload, form or order pages. Pending work is also settled then: the notice task, the
 * usage-access completion call, a queued delayed reward and a lucky-toast query. Page scripts
 * reach the controller through the bridge default handler. Video rewards are picked by type from
 * config and end in reportReward. onResume settles rewards that startReadingTimer and
 * openAppAndActivate set up earlier.
 */
package com.meltezo.xinwenzhuan.controller;

import io.reactivex.Observable;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.View;

import com.android.jsbridge.BridgeWebViewClient;
import com.android.jsbridge.JsBridgeHandler;
import com.android.jsbridge.JsBridgeResponder;
import com.android.lib_http.BaseResponse;
import com.android.lib_http.ApiError;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.meltezo.xinwenzhuan.callback.CompletionCallback;
import com.meltezo.xinwenzhuan.controller.ad.AdApiRewardVideoPlayer;
import com.meltezo.xinwenzhuan.controller.ad.AdTTDrawVideo;
import com.meltezo.xinwenzhuan.controller.ad.BrowserDandanzhuan;
import com.meltezo.xinwenzhuan.wechat.MiniProgramLauncher;
import com.meltezo.xinwenzhuan.helper.AppUtils;
import com.meltezo.xinwenzhuan.helper.ConfigHolder;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.InstallRewardTask;
import com.meltezo.xinwenzhuan.helper.IntentUtils;
import com.meltezo.xinwenzhuan.helper.OverlayHelper;
import com.meltezo.xinwenzhuan.helper.PackageHelper;
import com.meltezo.xinwenzhuan.helper.PermissionHelper;
import com.meltezo.xinwenzhuan.helper.ServerUrls;
import com.meltezo.xinwenzhuan.helper.ShareHelper;
import com.meltezo.xinwenzhuan.helper.UrlBuilder;
import com.meltezo.xinwenzhuan.helper.UrlRouter;
import com.meltezo.xinwenzhuan.helper.download.DownloadManager2;
import com.meltezo.xinwenzhuan.helper.jsbridge.YiqiniuBridge;
import com.meltezo.xinwenzhuan.js.JsBridgeData;
import com.meltezo.xinwenzhuan.model.NewsListView;
import com.meltezo.xinwenzhuan.model.RefreshCallback;
import com.meltezo.xinwenzhuan.platform.ad.ToutiaoAdManager;
import com.meltezo.xinwenzhuan.remote.api.AdApi;
import com.meltezo.xinwenzhuan.remote.api.ShareService;
import com.meltezo.xinwenzhuan.remote.api.TaskService;
import com.meltezo.xinwenzhuan.remote.api.YomobAdApi;
import com.meltezo.xinwenzhuan.remote.callback.EmptyObserver;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmAd3rd;
import com.meltezo.xinwenzhuan.remote.model.VmAdInfo;
import com.meltezo.xinwenzhuan.remote.model.VmConf;
import com.meltezo.xinwenzhuan.remote.model.VmRemainTasks;
import com.meltezo.xinwenzhuan.remote.model.VmResultInt;
import com.meltezo.xinwenzhuan.remote.model.VmResultString;
import com.meltezo.xinwenzhuan.remote.model.VmShareList;
import com.meltezo.xinwenzhuan.remote.model.VmTask;
import com.meltezo.xinwenzhuan.remote.model.yomob.VmYomob;
import com.meltezo.xinwenzhuan.service.AppActivateService;
import com.meltezo.xinwenzhuan.utils.ArticleStatsReporter;
import com.meltezo.xinwenzhuan.utils.InterceptManager;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.galriria.base.Action;
import com.galriria.base.ActionCallback;
import com.galriria.base.Callback;
import com.galriria.base.ListUtil;
import com.galriria.base.StringUtil;
import com.galriria.base.controller.ControllerState;
import com.galriria.base.helper.ToastUtils;
import com.galriria.base.helper.ViewUtils;
import com.galriria.base.view.Overlay;
import com.xubai.taojinhao.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * Implements CompletionCallback so that the whitelist guide opened in setPendingTaskId can call
 * onComplete back through a weak reference.
 */
public class BrowserTask extends BrowserTXW implements CompletionCallback {
    /**
     * Snapshot of whether notifications were enabled. onShown compares it with the live value, so
     * the notice task is finished only once, on the first show after notifications turn on.
     */
    private boolean loggedIn;
    /**
     * Reset to 0 in onShown when pendingDisposable is removed. The shown code does not read it
     * anywhere else.
     */
    private int pendingRetries;

    /**
     * Builds the hall as a root controller. income is stored so that each onShown reload can send
     * it as the "income" URL parameter.
     */
    public static BrowserTask create(int income) {
        BrowserTask browser = new BrowserTask();
        browser.asRoot();
        browser.income = income;
        return browser;
    }

    @Override
    public void initView() {
        // The swipe-back gesture is turned off before super.initView. Leaving this root page goes
        // through onBackPressed and goBackOrExit instead.
        getSwipeBackLayout().setEnableGesture(false);
        super.initView();
        if(actionBar !=null){
            ViewUtils.hide(actionBar.getUpView());
        }
        // The install helper is created only if none exists. onDestroy unregisters it and nulls
        // it, so a later initView builds a fresh one.
        if (taskHelper == null) {
            taskHelper = new InstallRewardTask();
        }
        // Initial state for the notification check in onShown. If notifications are already on
        // here, the notice task is never sent from this instance.
        loggedIn = AppUtils.isNotificationEnabled();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters before the reference is dropped, so the helper's registration does not
        // outlive the controller.
        if (taskHelper != null) {
            taskHelper.unregister();
            taskHelper = null;
        }
    }

    /**
     * 启动 apk 下载安装任务
     */
    public void dispatchAction(String packageName) {
        // When the usage-access guide is needed, only the settings guide opens. The install task
        // is not started in that case, and taskHelper is not touched.
        if (PermissionHelper.shouldShowUsageAccessGuide()) {
            AppUtils.showSettingsGuide(this, null);
        } else if (taskHelper != null) {
            taskHelper.start(packageName, lifecycle);
        }
    }

    @Override
    public void onShown() {
        super.onShown();
        // The hall URL is reloaded on every show unless currentUrl matches one of the
        // image-upload, form, create-order, five-star upload or 7days_share pages. Returning from
        // the image picker or one of those flows therefore keeps the page the user was on.
        if (!currentUrl.startsWith("http://www.news-portal.example/xinwenzhuan2/rebate_center_test/uploadImg.html") && !currentUrl.startsWith("http://www.news-portal" +
                ".example/xinwenzhuan2/rebate_center/uploadImg.html") && !currentUrl.startsWith
                ("http://jsform3.com/f/5a0be29ce7aea9277b51a32d") && !currentUrl.contains("mall/static/createOrder.html") && !currentUrl.contains("xinwenzhuan2/fiveStar_upload") && !currentUrl.contains("7days_share")) {
            // The configured taskHallNewUrl wins. An empty or missing value falls back to
            // ServerUrls.getWealHallUrl.
            String url = ConfigHolder.getConf().taskHallNewUrl;
            if (StringUtil.isEmpty(url)) {
                url = ServerUrls.getWealHallUrl();
            }
            // The two install flags are sent as "true" or "false" through String.valueOf(boolean).
            // income is sent as its decimal string, for example 0 becomes "0".
            webView.loadUrl(UrlBuilder.of(url)
                    .appendCommonParams()
                    .appendChannelCode()
                    .appendRegion()
                    .appendAnonymous()
                    .appendPush()
                    .appendDownload()
                    .appendUKey()
                    .appendParam("income", String.valueOf(income))
                    .appendParam("suopingInstall", String.valueOf(PackageHelper.isPackageInstalled("com.coohuaclient")))
                    .appendParam("browserInstall", String.valueOf(PackageHelper.isPackageInstalled("com.huoguo.browser")))
                    .appendMobile()
                    .getUrl());
        }
        // When usage-access status is 1, the page's window.vm.completeDownload function is called
        // through a javascript: URL. This runs after any hall reload queued just above.
        if(PermissionHelper.getUsageAccessStatus()==1){
            webView.loadUrl("javascript:window.vm.completeDownload();");
        }
        // loggedIn is set before the request, so a failed finishNoticeTask is not retried on later
        // shows. On success the page reloads to reflect the completed task.
        if (!loggedIn && AppUtils.isNotificationEnabled()) {
            loggedIn = true;
            TaskService.getInstance().finishNoticeTask()
                    .subscribe(new ResponseSubscriber<Object>(lifecycle) {
                        @Override
                        public void onSuccess(Object o) {
                            // The response can arrive after the view is gone, so reload only runs
                            // while webView is still set.
                            if (webView != null) {
                                webView.reload();
                            }
                        }
                    });
        }

        // Removing the disposable cancels whatever it tracks and resets the retry counter. The
        // field itself is left set.
        if (pendingDisposable != null) {
            removeDisposable(pendingDisposable);
            pendingRetries = 0;
        }

        // A delayReward runnable that has not fired yet is removed when the page is shown again.
        // For example, returning after 10 s of a 30 s delay means no addGoldForFirstReadAd call is
        // made.
        if (rewardPending && handler != null && delayedRunnable != null) {
            handler.removeCallbacks(delayedRunnable);
            rewardPending = false;
        }

        // yomobPending is set by loadYomobAd after a mini program is launched. The flag is cleared
        // before the request, so the lucky-toast query runs once per launch.
        if (yomobPending) {
            yomobPending = false;
            TaskService.getInstance().getLuckyToast().subscribe(new ResponseSubscriber(null) {
                @Override
                public void onSuccess(Object vm) {
                    handleResult((VmResultString) vm);
                }

                public void handleResult(VmResultString toast) {
                    // An empty result means the experience requirement was not met, and only a
                    // toast is shown. A non-empty result is the reward amount.
                    if (StringUtil.isEmpty(toast.result)) {
                        ToastUtils.showShort("未到达体验要求");
                    } else {
                        // toast.result must be a decimal integer string, because Integer.parseInt
                        // throws on anything else. Reward type 2 is the same type used by the
                        // other reward overlays in this class.
                        OverlayHelper.showRewardWithType(BrowserTask.this, Integer.parseInt(toast.result), 2);

                        if (webView != null) {
                            webView.reload();
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void initWebView() {
        // The chrome client drives the progress bar, the title and the file choosers. Each hook
        // first offers the event to an onCustom method.
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView webView, int progress) {
                super.onProgressChanged(webView, progress);
                // If onCustomProgress returns true, the bar is left alone. Otherwise progress 100
                // hides it, and any lower value shows it and sets the value.
                if (!onCustomProgress(webView, progress) && progressBar != null) {
                    if (progress == 100) {
                        progressBar.setVisibility(View.GONE);
                    } else {
                        if (progressBar.getVisibility() == View.GONE) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                        progressBar.setProgress(progress);
                    }
                }
            }

            @Override
            public void onReceivedTitle(WebView inWebView, String title) {
                super.onReceivedTitle(inWebView, title);
                // The action-bar title is set only when no custom handler took it and the title is
                // non-null.
                if (!onCustomTitle(inWebView, title)) {
                    if(actionBar !=null && title!=null){
                        actionBar.setTitle(title);
                    }
                }
                // Every received title is reported along with the current URL and the task-hall
                // label, whether or not a custom title handler ran.
                if(webView!=null){
                    ArticleStatsReporter.reportWebError(webView.getUrl(),title,"","任务大厅");
                }
            }

            // This is the single-Uri chooser callback. It is kept in fileCallback, separate from
            // the Uri[] callback below, and both paths open the same image picker.
            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                fileCallback = valueCallback;
                openImagePicker();
            }

            @Override
            @SuppressLint("NewApi")
            public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // The array callback is stored in fileCallbacks. Returning true tells the WebView
                // that the app is handling the chooser.
                fileCallbacks = filePathCallback;
                openImagePicker();
                return true;
            }
        });
        webView.setWebViewClient(new BridgeWebViewClient(webView) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean override = true;
                if (!BrowserTask.this.onCustomUrlOverride(view, url)) {
                    // Example: a URL containing "weal_hall_egg" opens in BrowserDandanzhuan and
                    // never reaches UrlRouter or the generic browser.
                    if(url.contains("ifsapp.pceggs.com") || url.contains("weal_hall_egg")){
                            BrowserTask.this.open(BrowserDandanzhuan.newInstance(url));
                    }else{
                        if (UrlRouter.handleUrl(BrowserTask.this, url, true)) {
                            // 已处理
                        } else if (BrowserTask.this.handleWeixinScheme(url)) {
                            // 已处理
                        } else if (UrlRouter.isHttpUrl(url)) {
                            BrowserTask.this.open(BrowserTXW.ofUrl(url));
                        } else if (url.startsWith("ne://")) {
                            override = super.shouldOverrideUrlLoading(view, url);
                        } else {
                            // 唤起第三方应用
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            // NEW_TASK lets another app's activity start from this intent. If no
                            // app handles the scheme, the exception is printed and the page stays
                            // where it was.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                BrowserTask.this.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                return override;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (!BrowserTask.this.onCustomPageStarted(view, url, favicon)) {
                    // currentUrl follows each page start unless a custom handler claims it.
                    // onShown tests this value to decide whether to reload the hall.
                    BrowserTask.this.currentUrl = url;
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // After each finished page, the page is told whether a fixed package is installed,
                // using the isInstallMeltezoClient bridge message. Errors while building or
                // sending the message are printed and ignored.
                if (!BrowserTask.this.onCustomPageFinished(view, url)) {
                    try {
                        JsBridgeData data = new JsBridgeData("isInstallMeltezoClient");
                        data.putParam("isInstall",
                                PackageHelper.isPackageInstalled("com.coohuaclient"));
                        webView.sendData(data.toJson());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // The request-based overload, which takes a WebResourceRequest, consults
                // InterceptManager before the default handling. The string-URL overload below does
                // the same with interceptUrl.
                InterceptManager manager = InterceptManager.getInstance();
                String url = request.getUrl().toString();
                if (manager.shouldIntercept(url)) {
                    return manager.interceptLegacyRequest(request);
                }
                return super.shouldInterceptRequest(view, request);
            }

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                InterceptManager manager = InterceptManager.getInstance();
                if (manager.shouldIntercept(url)) {
                    return manager.interceptUrl(url);
                }
                return super.shouldInterceptRequest(view, url);
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                // Downloads need the controller to be attached because they start activities or
                // show toasts. URLs ending in ".apk" download in the background with
                // ApkDownloadListener. Anything else is handed to an ACTION_VIEW intent, and a
                // missing handler is only printed.
                if (!BrowserTask.this.onCustomDownload(url, userAgent, contentDisposition, mimeType, contentLength)) {
                    if (isAdded()) {
                        if (url.endsWith(".apk")) {
                            ToastUtils.showShort("开始下载");
                            DownloadManager2.getInstance().downloadInBackground(url, new ApkDownloadListener());
                        } else {
                            Uri uri = Uri.parse(url);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            try {
                                BrowserTask.this.startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
        // Exposes a YiqiniuBridge instance to page scripts under the global name "$MelteZo".
        webView.addJavascriptInterface(new YiqiniuBridge(), "$MelteZo");
        webView.setDefaultHandler(new JsBridgeHandler() {
            @Override
            public void handle(String inData, JsBridgeResponder respond) {
                // Each bridge message is parsed, and its function name is kept in currentFunc for
                // claimBoxShare. It is then dispatched to this controller with the responder and
                // bridgeData.
                JsBridgeData data = JsBridgeData.parse(inData);
                currentFunc = data.func;
                data.dispatch(BrowserTask.this, respond, bridgeData, true);
            }
        });
    }

    /**
     * Shows a one-button dialog asking the user to claim the new-user red packet before the
     * invite-code reward. Tapping the button logs the click and opens Guide1.newInstance(true).
     */
    public void showRegisterGuide(final String url) {
        OverlayHelper.showOneButtonWithTitle(BrowserTask.this,
                "温馨提示",
                "请先领取最高18元新手红包\n" +
                        "再来领邀请码奖励吧",
                "去注册领新手红包",
                new Action() {
                    @Override
                    public void onAction() {
                        EventLogger.logClick("匿名登录注册弹窗页", "登录注册");
                        BrowserTask.this.open(Guide1.newInstance(true));
                    }
                });
    }

    @Override
    protected void goBackOrExit() {
        ((MainActivity) getHostActivity()).exitOnDoubleBack();
    }

    public void initRefresh() {
        // The share config is requested only when WeChat is installed. Otherwise a "WeChat not
        // installed" toast is shown and no request is made.
        if (AppUtils.isWeChatInstalled()) {
            requestShare("boxshare_moment", "ne_daliymoment");
        } else {
            ToastUtils.showShort("未安装微信");
        }
    }

    /**
     * The loading view shows in onStart and hides on success or on API error. On success, share.ch
     * picks the share path. Only "boxshare_moment" is handled, so any other channel just hides the
     * loading view.
     */
    private void requestShare(final String ch, String se) {
        ShareService.getInstance().getShareConfig(ch, se,
                UrlBuilder.ParamBuilder.create().addParam("t", "534")
                        .addParam("c", String.valueOf(0))
                        .addRawParam(VmShareList.Share.buildCommonParams())
                        .build())
                .subscribe(new ResponseSubscriber<VmShareList.Share>(lifecycle) {
                    @Override
                    public void onStart() {
                        super.onStart();
                        getLoadingView().show();
                    }

                    @Override
                    public void onSuccess(VmShareList.Share share) {
                        handleResult(share);
                    }

                    public void handleResult(VmShareList.Share share) {
                        getLoadingView().hide();
                        switch (share.ch) {
                            case "boxshare_moment":
                                // isShareToFriend in config picks the poster share. Otherwise the
                                // extended share is used.
                                if (ConfigHolder.getConf().isShareToFriend) {
                                    ShareHelper.dispatchSharePoster(BrowserTask.this, share);
                                } else {
                                    ShareHelper.dispatchShareExtended(BrowserTask.this, share);
                                }
                                break;
                        }
                    }

                    @Override
                    public void onApiError(ApiError error) {
                        super.onApiError(error);
                        getLoadingView().hide();
                    }
                });
    }

    /**
     * Acts on currentFunc as it stands when this runs, that is, the last bridge function called.
     * wechatGroupShareTask does nothing here. taskBoxShare calls shareTreasureBox and ignores the
     * result.
     */
    private void claimBoxShare() {
        if (StringUtil.isEqual(currentFunc, "wechatGroupShareTask")) {

        } else if (StringUtil.isEqual(currentFunc, "taskBoxShare")) {
            TaskService.getInstance().shareTreasureBox().subscribe(new EmptyObserver());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 101, claimBoxShare runs 4000 ms later on the WebView's thread.
        // currentFunc is read at that moment, not when the result arrived.
        if (requestCode == 101) {
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    claimBoxShare();
                }
            }, 4000);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Setting cancelled makes ad and download callbacks that arrive later do nothing. The
        // method always returns true, so back is always consumed here.
        cancelled = true;
        // An open loading overlay is dismissed first. Only when no overlay is added does back go
        // to HomeReadTask.handleBackPress.
        if (loadingOverlay != null && loadingOverlay.isAdded()) {
            OverlayHelper.dismiss(loadingOverlay);
        } else {
            HomeReadTask.handleBackPress(this, true);
        }
        return true;
    }

    /**
     * Stores the task and delay for startReadingTimer. A delaySeconds of 0 makes the timer run for
     * 60 s.
     */
    public void setTask(VmTask task, int delaySeconds) {
        this.task = task;
        this.delaySeconds = delaySeconds;
    }

    public Callback<VmRemainTasks.RemainTask> getRemainTaskCallback() {
        return remainTaskCallback;
    }

    /**
     * Reading-timer length in seconds, where 0 stands for 60. It is read only when
     * startReadingTimer subscribes.
     */
    int delaySeconds;
    protected VmTask task;
    protected boolean readFinished;
    protected io.reactivex.disposables.Disposable timerDisposable;

    /**
     * Turns a RemainTask into a fresh VmTask. If taskId is not numeric, Integer.valueOf throws
     * before h5Jump is copied, so the task keeps the default taskId and a null h5Jump.
     */
    private Callback<VmRemainTasks.RemainTask> remainTaskCallback = new Callback<VmRemainTasks.RemainTask>() {
        @Override
        public void onResult(VmRemainTasks.RemainTask task) {
            BrowserTask.this.task = new VmTask();
            try {
                BrowserTask.this.task.taskId = Integer.valueOf(task.taskId);
                BrowserTask.this.task.h5Jump = (task.jump);
            } catch (Exception e) {

            }
        }
    };
    private Overlay loadingOverlay;
    private boolean cancelled;
    /**
     * Shared by full-screen and reward ads whose interaction type is download. Only failure,
     * finish and install show toasts, and each of those is skipped once cancelled is set.
     */
    private TTAppDownloadListener downloadListener = new TTAppDownloadListener() {
        @Override
        public void onIdle() {

        }

        @Override
        public void onDownloadActive(long totalBytes, long currBytes, String fileName,
                                     String appName) {

        }

        @Override
        public void onDownloadPaused(long totalBytes, long currBytes, String fileName,
                                     String appName) {

        }

        @Override
        public void onDownloadFailed(long totalBytes, long currBytes, String fileName,
                                     String appName) {
            if (!cancelled) {
                ToastUtils.showShort("下载失败");
            }
        }

        @Override
        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            if (!cancelled) {
                ToastUtils.showShort("下载完成");
            }
        }

        @Override
        public void onInstalled(String fileName, String appName) {
            if (!cancelled) {
                ToastUtils.showShort("安装完成");
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // rewardPendingOnResume is set by the openAppAndActivate callback when gold is positive.
        // The overlay is posted 1500 ms after resume, and the amount is cleared once it has been
        // shown.
        if (rewardPendingOnResume) {
            rewardPendingOnResume = false;
            // The main-looper handler is created lazily and shared with delayReward.
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    OverlayHelper.showRewardOverlay(getActivity(), pendingRewardAmount, true, null);
                    pendingRewardAmount = 0;
                }
            }, 1500);
        }
        // A non-null task means a reading task was set. If the timer completed, gold is claimed
        // with taskId and h5Jump; otherwise a toast says the reading time is not enough. Example:
        // with a 30 s timer and a return after 20 s, only the toast appears and the task is
        // dropped.
        if (task != null) {
            if (readFinished) {
                TaskService.getInstance().addGoldForLuckyReadAd(task.taskId, task.h5Jump)
                        .subscribe(new ResponseSubscriber<Integer>(lifecycle) {
                            @Override
                            public void onSuccess(Integer o) {
                                handleResult(o);
                            }

                            public void handleResult(Integer gold) {
                                OverlayHelper.showRewardWithType(BrowserTask.this, gold, 2);
                            }
                        });
            } else {
                ToastUtils.showShort("阅读时长还不够哦");
            }
        }
        // The timer is disposed and the task state cleared on every resume, so each reading task
        // is settled at most once and must be restarted for another try.
        if (timerDisposable != null) {
            removeDisposable(timerDisposable);
            timerDisposable = null;
        }
        task = null;
        readFinished = false;
    }

    private int income;
    private InstallRewardTask taskHelper;
    public io.reactivex.disposables.Disposable pendingDisposable;
    private boolean rewardPending;
    private Handler handler;
    private Runnable delayedRunnable;
    private boolean yomobPending = false;

    /**
     * Observable.timer emits once after the delay and then completes. onComplete sets
     * readFinished, the only thing onResume checks. Example: delaySeconds 45 means readFinished
     * becomes true after 45 s, and 0 means after 60 s.
     */
    public void startReadingTimer() {
        readFinished = false;
        // 开始计时
        Observable.timer(delaySeconds == 0 ? 60L : delaySeconds, TimeUnit.SECONDS)
                .subscribe(new io.reactivex.Observer() {
                    @Override
                    public void onNext(Object o) {
                        onTick((Long) o);
                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                        // The disposable is kept in timerDisposable and also registered with the
                        // controller, so onResume can cancel the timer.
                        timerDisposable = d;
                        BrowserTask.this.addDisposable(d);
                    }

                    public void onTick(Long value) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        readFinished = true;
                    }
                });

    }

    /**
     * Clears cancelled so that a new ad load is not ignored. The overlay is created once and
     * nulled on dismiss, so the next call builds a fresh one.
     */
    private void showLoading() {
        cancelled = false;
        if (loadingOverlay == null) {
            loadingOverlay = Overlay.create(R.layout.__overlay_load).setOnDismiss(new ActionCallback() {
                @Override
                public void call() {
                    loadingOverlay = null;
                }
            });
        }
        loadingOverlay.show(getHostActivity());
    }

    public void playRewardVideo(final String type, final String source) {
        // A non-null loadingOverlay means an ad load is in progress, and the new request is
        // dropped.
        if (loadingOverlay != null) return;

        // The type argument is the key into watchVideoAd. reward.type picks the source: "2" a
        // reward video, "3" a full-screen video, "4" the API player, "6" a draw video. A missing
        // map, a missing key or any other type does nothing.
        Map<String, VmConf.VideoReward> map = ConfigHolder.getConf().watchVideoAd;
        if (map != null && !map.isEmpty()) {
            VmConf.VideoReward reward = map.get(type);
            if (reward != null) {
                switch (reward.type) {
                    case "2":
                        showRewardAd(reward, source);
                        break;
                    case "3":
                        showFullScreenAd(reward, source);
                        break;
                    case "4":
                        showRewardApi(reward, source);
                        break;
                    case "6":
                        showDrawVideo(reward, source);
                        break;
                }
            }
        }

    }

    /**
     * Counts draw-video results that come back successful with data 1. At 2, the next call resets
     * it and finishes the task without opening the ad.
     */
    private int drawVideoFailCount;

    private void showDrawVideo(VmConf.VideoReward reward, final String source) {
        // Example: after two data-1 results, the third call sets the count back to 0 and reports
        // with isAdFail false. The call after that opens the ad again.
        if (drawVideoFailCount >= 2) {
            drawVideoFailCount = 0;
            reportReward(source, reward.adId, false);
        } else {
            // The draw-video listener reports the reward as a non-failure when AdTTDrawVideo
            // invokes it.
            final ActionCallback callback = new ActionCallback() {
                @Override
                public void call() {
                    reportReward(source, reward.adId, false);
                }
            };
            open(AdTTDrawVideo.newInstance(reward, null, 0).setListener(callback)
                    .setResultListener(new ControllerState.ResultListener() {
                        @Override
                        public void onResult(ControllerState.ResultHolder resultHolder) {
                            if (resultHolder.isSuccess() && (int) resultHolder.getData() == 1) {
                                drawVideoFailCount++;
                            }
                        }
                    }));
        }
    }

    /**
     * Incremented on an empty ad list or an API error. From 2 on, every call reports the task as
     * an ad failure without a request, and the shown code never resets it.
     */
    private int rewardApiFailCount;

    private void showRewardApi(final VmConf.VideoReward reward, final String source) {
        if (reward != null) {
            if (rewardApiFailCount >= 2) {
                reportReward(source, reward.adId, true);
            } else {
                logTaskEvent("request", reward.adId, "2-27");
                // Asks the ad API for a single ad id. Only the first returned ad is used.
                ArrayList<String> list = new ArrayList<>(1);
                list.add(reward.adId);
                AdApi.getInstance().get3rdAdInfo(list)
                        .subscribe(new ResponseSubscriber<VmAd3rd>(lifecycle) {

                            @Override
                            public void onSuccess(VmAd3rd ads) {
                                handleResult(ads);
                            }

                            public void handleResult(VmAd3rd ads) {
                                if (ListUtil.isNotEmpty(ads.adInfo)) {
                                    VmAdInfo.ADInfo ad = ads.adInfo.get(0);
                                    // The reward callback finishes the task and logs the reward.
                                    // It runs only if the player invokes setRewardCallback's
                                    // action.
                                    ActionCallback d = new ActionCallback() {
                                        @Override
                                        public void call() {
                                            reportReward(source, reward.adId, false);
                                            logTaskEvent("reward", reward.adId, "2-27");
                                        }
                                    };
                                    // subType "1" and "2" open the same player with the same
                                    // arguments. Any other subtype opens nothing, but "loaded" is
                                    // still logged.
                                    switch (reward.subType) {
                                        case "1":
                                            BrowserTask.this.open(AdApiRewardVideoPlayer.newInstance(ad, reward, 0).setRewardCallback(d));
                                            break;
                                        case "2":
                                            BrowserTask.this.open(AdApiRewardVideoPlayer.newInstance(ad, reward, 0)
                                                    .setRewardCallback(d));
                                    }
                                    logTaskEvent("loaded", reward.adId, "2-27");
                                } else {
                                    rewardApiFailCount++;
                                    ToastUtils.showShort("加载失败，请重试");
                                    logTaskEventExtra("error", reward.adId, "2-27", "no_ad");
                                }
                            }

                            @Override
                            public void onApiError(ApiError error) {
                                rewardApiFailCount++;
                                ToastUtils.showShort("加载失败，请重试");
                                logTaskEventExtra("error", reward.adId, "2-27", error.getCode() + "");
                            }
                        });
            }
        }
    }

    /**
     * Both counters rise on SDK load errors and return to 0 on a successful load. From 2 on, the
     * ad is skipped and the task reported as an ad failure, which leaves the counter unchanged.
     */
    private int ttRewardFailCount;
    private int ttFullFailCount;

    private void showFullScreenAd(final VmConf.VideoReward reward, final String source) {
        final String slot = reward.adId;
        if (ttFullFailCount >= 2) {
            reportReward(source, slot, true);
        } else {
            logTaskEvent("request", slot, "TTFull");
            // The loading overlay both blocks new playRewardVideo calls and gives back a way to
            // cancel. It is dismissed on error, and on load while not cancelled.
            showLoading();
            ToutiaoAdManager.loadFullScreenVideoAd(slot, new TTAdNative.FullScreenVideoAdListener() {
                @Override
                public void onError(int code, String msg) {
                    OverlayHelper.dismiss(loadingOverlay);
                    logTaskEventExtra("error", slot, "TTFull", msg + code);
                    ttFullFailCount++;
                    ToastUtils.showShort("加载失败，请重试");
                }

                @Override
                public void onFullScreenVideoAdLoad(final TTFullScreenVideoAd ad) {
                    // If back was pressed during loading, cancelled is true and the loaded ad is
                    // not shown.
                    if (!cancelled) {
                        // The per-ad flags are reset so that the previous ad's click or completion
                        // does not block this ad's reward.
                        ttFullFailCount = 0;
                        fullScreenClickScheduled = false;
                        fullScreenVideoCompleted = false;
                        OverlayHelper.dismiss(loadingOverlay);
                        logTaskEvent("loaded", slot, "TTFull");
                        ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                            // Toggles on each bar click of a download ad: the first click toasts
                            // that the download started, the second that it paused, and so on.
                            private boolean downloadPaused;

                            @Override
                            public void onAdShow() {
                                if (!cancelled) {
                                    logTaskEvent("exposure", slot, "TTFull");
                                }
                            }

                            @Override
                            public void onAdVideoBarClick() {
                                if (!cancelled) {
                                    if (ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                                        if (!downloadPaused) {
                                            ToastUtils.showShort("下载开始");
                                        } else {
                                            ToastUtils.showShort("下载暂停");
                                        }
                                        downloadPaused = !downloadPaused;
                                    }
                                    logTaskEvent("click", slot, "TTFull");
                                    // A click before completion schedules one reportReward 10 s
                                    // later. Completion reports only if no click was scheduled,
                                    // and it blocks later clicks from scheduling. Example: click
                                    // at 5 s, then completion at 15 s gives one report at about 15
                                    // s, from the click.
                                    if (!fullScreenVideoCompleted && !fullScreenClickScheduled) {
                                        fullScreenClickScheduled = true;
                                        // The delayed report is posted on the root view and is not
                                        // removed when the ad closes.
                                        getRootView().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                reportReward(source, slot, false);
                                            }
                                        }, 10_000);
                                    }
                                }
                            }

                            @Override
                            public void onAdClose() {
                                if (!cancelled) {
                                    logTaskEvent("skip", slot, "TTFull");
                                }
                            }

                            @Override
                            public void onVideoComplete() {
                                if (!cancelled) {
                                    if (!fullScreenClickScheduled) {
                                        fullScreenVideoCompleted = true;
                                        reportReward(source, slot, false);
                                    }
                                    logTaskEvent("reward", slot, "TTFull");
                                }
                            }

                            @Override
                            public void onSkippedVideo() {
                            }
                        });
                        // The shared download listener is attached only to ads whose interaction
                        // type is download.
                        if (ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                            ad.setDownloadListener(downloadListener);
                        }
                        ad.showFullScreenVideoAd(getHostActivity());
                    }
                }

                @Override
                public void onFullScreenVideoCached() {

                }
            });
        }
    }

    private void showRewardAd(final VmConf.VideoReward reward, final String source) {
        final String slot = reward.adId;
        if (ttRewardFailCount >= 2) {
            reportReward(source, slot, true);
        } else {
            logTaskEvent("request", slot, "TTReward");
            showLoading();
            // Same flow as showFullScreenAd, using the reward-video listener and the
            // ttRewardFailCount counter.
            ToutiaoAdManager.loadRewardVideoAd(slot, new TTAdNative.RewardVideoAdListener() {
                @Override
                public void onError(int code, String msg) {
                    OverlayHelper.dismiss(loadingOverlay);
                    logTaskEventExtra("error", slot, "TTReward", msg + code);
                    ttRewardFailCount++;
                    ToastUtils.showShort("加载失败，请重试");
                }

                @Override
                public void onRewardVideoAdLoad(final TTRewardVideoAd ad) {
                    if (!cancelled) {
                        ttRewardFailCount = 0;
                        rewardClickScheduled = false;
                        rewardVideoCompleted = false;
                        OverlayHelper.dismiss(loadingOverlay);
                        logTaskEvent("loaded", slot, "TTReward");
                        ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                            private boolean downloadPaused;

                            @Override
                            public void onAdShow() {
                                if (!cancelled) {
                                    logTaskEvent("exposure", slot, "TTReward");
                                }
                            }

                            @Override
                            public void onAdVideoBarClick() {
                                if (!cancelled) {
                                    if (ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                                        if (!downloadPaused) {
                                            ToastUtils.showShort("下载开始");
                                        } else {
                                            ToastUtils.showShort("下载暂停");
                                        }
                                        downloadPaused = !downloadPaused;
                                    }
                                    logTaskEvent("click", slot, "TTReward");
                                    // rewardVideoCompleted and rewardClickScheduled keep this ad
                                    // to a single report, as in the full-screen flow: whichever of
                                    // click or completion comes first decides.
                                    if (!rewardVideoCompleted && !rewardClickScheduled) {
                                        rewardClickScheduled = true;
                                        getRootView().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                reportReward(source, slot, false);
                                            }
                                        }, 10_000);
                                    }
                                }
                            }

                            @Override
                            public void onAdClose() {
                                if (!cancelled) {
                                    logTaskEvent("skip", slot, "TTReward");
                                }
                            }

                            @Override
                            public void onVideoComplete() {
                                if (!cancelled) {
                                    if (!rewardClickScheduled) {
                                        rewardVideoCompleted = true;
                                        reportReward(source, slot, false);
                                    }
                                    logTaskEvent("reward", slot, "TTReward");
                                }
                            }

                            @Override
                            public void onVideoError() {
                            }

                            @Override
                            public void onRewardVerify(boolean b, int i, String s) {

                            }
                        });
                        if (ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                            ad.setDownloadListener(downloadListener);
                        }
                        ad.showRewardVideoAd(getHostActivity());
                    }
                }

                @Override
                public void onRewardVideoCached() {
                }
            });
        }
    }

    /**
     * Shared between the current ad's listener and reportReward timing. They are reset in each
     * successful load before the ad is shown.
     */
    private boolean fullScreenClickScheduled;
    private boolean fullScreenVideoCompleted;
    private boolean rewardVideoCompleted;
    private boolean rewardClickScheduled;

    /**
     * Skipped once the controller is detached. The event logs 0 for ad failure and 1 otherwise.
     * The task id is the source argument, and the reward amount comes from result.result.
     */
    private void reportReward(String tameId, String adId, boolean isAdFail) {
        if (!isDetached()) {
            EventLogger.logAdReasonType("reward", adId, "taskhall", "TTReward", "", isAdFail ? 0 : 1);
            TaskService.getInstance().finishDailyTask(tameId)
                    .subscribe(new ResponseSubscriber<VmResultInt>(lifecycle) {
                        @Override
                        public void onSuccess(VmResultInt o) {
                            handleResult(o);
                        }

                        public void handleResult(VmResultInt result) {
                            // Both the reload and the reward overlay need a live webView. If it is
                            // gone, the task is still finished on the server but nothing is shown.
                            if (webView != null) {
                                webView.reload();
                                OverlayHelper.showRewardWithType(BrowserTask.this, result.result, 2);
                            }
                        }
                    });
        }
    }

    /**
     * Finishes a task without showing a reward. The empty onApiError override replaces the
     * superclass handling, and a success only reloads the page.
     */
    private void reportTask(String tameId) {
        TaskService.getInstance().finishDailyTask(tameId)
                .subscribe(new ResponseSubscriber<Object>(lifecycle) {
                    @Override
                    public void onApiError(ApiError error) {
                    }

                    @Override
                    public void onSuccess(Object result) {
                        if (webView != null) {
                            webView.reload();
                        }
                    }
                });
    }

    private void logTaskEvent(String event, String adId, String type) {
        // Both log helpers fix the "taskhall" placement. The Extra variant adds a reason such as
        // an error code or "no_ad".
        EventLogger.logAdReason(event, adId, "taskhall", type, "");
    }

    private void logTaskEventExtra(String event, String adId, String type, String reason) {
        EventLogger.logAdReason(event, adId, "taskhall", type, reason);
    }

    /**
     * -1 means no task is pending. whitelistConfirmed is never set in the shown code, so
     * onComplete depends only on pendingTaskId.
     */
    private int pendingTaskId = -1;
    private boolean whitelistConfirmed = false;
    private boolean rewardPendingOnResume = false;
    private int pendingRewardAmount = 0;

    /**
     * Stores the id before showing the guide, because the guide calls onComplete later. The weak
     * reference keeps the guide from holding this controller.
     */
    public void setPendingTaskId(int taskId) {
        this.pendingTaskId = taskId;
        IntentUtils.showWhitelistGuide(getActivity(), new WeakReference<CompletionCallback>(this));
    }

    @Override
    public void onComplete() {
        // pendingTaskId is not cleared after reporting, so every later onComplete reports the same
        // task again.
        if (pendingTaskId != -1 && !whitelistConfirmed) {
            reportTask(String.valueOf(pendingTaskId));
            EventLogger.logClick("任务大厅", "白名单对话框确定");
        }
    }

    /**
     * Each call replaces delayedRunnable, so onShown can cancel only the latest one; earlier
     * runnables stay posted. The delay uses 1000L, so the multiplication is done in long
     * arithmetic. For example, 30 gives 30000 ms.
     */
    public void delayReward(final String uniqueId, final boolean firstTime, final int delaySeconds) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        delayedRunnable = new Runnable() {
            @Override
            public void run() {
                TaskService.getInstance().addGoldForFirstReadAd(uniqueId, firstTime)
                        .subscribe(new ResponseSubscriber<BaseResponse>(lifecycle) {
                            @Override
                            public void onSuccess(BaseResponse o) {
                                handleResult(o);
                            }

                            public void handleResult(BaseResponse baseResponse) {
                                ToastUtils.showShort("奖励已发放");
                            }
                        });
            }
        };
        handler.postDelayed(delayedRunnable, delaySeconds * 1000L);
        // Marks a reward as queued so that the next onShown removes it if it has not fired yet.
        rewardPending = true;
    }

    public void loadYomobAd(final String slot) {
        // An empty slot does nothing, and no loading view is shown.
        if (!StringUtil.isEmpty(slot)) {
            getLoadingView().show();
            YomobAdApi.getInstance().requestYomobAd()
                    .subscribe(new ResponseSubscriber<VmYomob>(null) {
                        @Override
                        public void onSuccess(VmYomob vmYomob) {
                            handleResult(vmYomob);
                        }

                        public void handleResult(VmYomob vmYomob) {
                            getLoadingView().hide();
                            // Only code 0 with a non-empty ad list is used. Anything else shows
                            // the "tasks taken for this period" toast.
                            if (vmYomob.getCode() == 0 && ListUtil.isNotEmpty(vmYomob.getAds())) {
                                // nextInt(size) picks an index in [0, size). With 3 ads, the index
                                // is 0, 1 or 2.
                                int index = new Random().nextInt(vmYomob.getAds().size());
                                VmYomob.Ad ad = vmYomob.getAds().get(index);
                                MiniProgramLauncher.getInstance().launch(slot, ad.getAppId(), ad.getPath(), 0);
                                // The flag makes the next onShown query the lucky toast for this
                                // launch.
                                yomobPending = true;
                                logTaskEvent("request_success", ad.getAdId(), "yomob");
                                // Monitor URLs are requested only when the monitor and both URL
                                // lists are present. Each show URL and each click URL goes through
                                // checkUrlAccessible, and the results are ignored.
                                if (ad.getMonitor() != null && ad.getMonitor().getShowUrls() != null && ad.getMonitor().getClickUrls() != null) {
                                    for (String sss : ad.getMonitor().getShowUrls()) {
                                        YomobAdApi.getInstance().checkUrlAccessible(sss).subscribe(new EmptyObserver());
                                    }
                                    for (String iii : ad.getMonitor().getClickUrls()) {
                                        YomobAdApi.getInstance().checkUrlAccessible(iii).subscribe(new EmptyObserver());
                                    }
                                }
                            } else {
                                ToastUtils.showShort("本时段任务已抢光，请稍后再试");
                            }
                        }

                        @Override
                        public void onApiError(ApiError error) {
                            ToastUtils.showShort("本时段任务已抢光，请稍后再试");
                            getLoadingView().hide();
                            logTaskEventExtra("request_error", "", "", error.getMessage());
                        }
                    });
        }
    }

    /**
     * Clears any pending reward before opening the app by its scheme URL. If startActivity throws,
     * for example when no app handles the scheme, the exception is printed and AppActivateService
     * is not started.
     */
    public void openAppAndActivate(String schemeUrl, final String packageName, final String taskId, final int position) {
        try {
            rewardPendingOnResume = false;
            pendingRewardAmount = 0;
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(schemeUrl));
            getActivity().startActivity(intent);
            // Only getSubtitle, getPosition and getAdapter return call-specific values here: the
            // package name, the position and a gold-claim action. The other members are empty or
            // constant.
            AppActivateService.start(new NewsListView() {
                @Override
                public String getTitle() {
                    return null;
                }

                @Override
                public String getSubtitle() {
                    return packageName;
                }

                @Override
                public boolean isLoading() {
                    return false;
                }

                @Override
                public int getItemCount() {
                    return 0;
                }

                @Override
                public int getPosition() {
                    return position;
                }

                @Override
                public void setSubtitle(String subtitle) {
                }

                @Override
                public ActionCallback getAdapter() {
                    // The returned action asks for gold by taskId. A positive result is stored for
                    // onResume, which shows it 1500 ms after the user comes back.
                    return new ActionCallback() {
                        @Override
                        public void call() {
                            try {
                                TaskService.getInstance().addGoldForLuckyReadAdById(taskId)
                                        .subscribe(new ResponseSubscriber<VmResultInt>(lifecycle) {
                                            @Override
                                            public void onSuccess(VmResultInt result) {
                                                handleResult(result);
                                            }

                                            public void handleResult(VmResultInt result) {
                                                // A result of 0 or less sets nothing, so no overlay
                                                // appears on resume.
                                                if (result.result > 0) {
                                                    rewardPendingOnResume = true;
                                                    pendingRewardAmount = result.result;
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
                public void setRefreshCallback(RefreshCallback callback) {
                }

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
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
