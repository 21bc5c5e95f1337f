/*
 * Hosts the stock page in the in-app browser, lets the page request reward ads, and pays out a
 * timed reading task. playRewardVideo looks up a VideoReward by key in the config and loads either
 * a Toutiao reward video for type "2" or a draw feed ad for type "6". When an ad is ready the page
 * gets a "showVideoAdv" message, and initRefresh shows the held ad. A finished or clicked video,
 * or the draw ad's callback, completes the daily task for the page's source and reloads the page.
 * Separately, setTask and scheduleTaskCheck arm a timer that the next onResume checks and clears.
 */
package com.meltezo.xinwenzhuan.controller;

import io.reactivex.Observable;
import io.reactivex.Observer;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.controller.ad.AdTTDrawVideo;
import com.meltezo.xinwenzhuan.helper.ConfigHolder;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.OverlayHelper;
import com.meltezo.xinwenzhuan.helper.ServerUrls;
import com.meltezo.xinwenzhuan.helper.UrlBuilder;
import com.meltezo.xinwenzhuan.helper.UrlRouter;
import com.meltezo.xinwenzhuan.js.JsBridgeData;
import com.meltezo.xinwenzhuan.platform.ad.ToutiaoAdManager;
import com.meltezo.xinwenzhuan.remote.api.TaskService;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmConf;
import com.meltezo.xinwenzhuan.remote.model.VmTask;
import com.tencent.smtt.sdk.WebView;
import com.galriria.base.ActionCallback;
import com.galriria.base.controller.ControllerState;
import com.galriria.base.helper.ToastUtils;
import com.galriria.base.view.Overlay;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class BrowserStock extends BrowserTXW {
    /**
     * Only one of the two ads is held at a time, because each load clears both before requesting.
     */
    private TTDrawFeedAd drawAd;
    private TTRewardVideoAd rewardVideoAd;
    /**
     * Reading task armed by setTask, then checked and cleared by the next onResume.
     */
    protected VmTask task;
    protected boolean taskFinished;
    /**
     * Seconds the task timer waits; 0 means 60.
     */
    int waitSeconds;
    /**
     * Handle of the task timer, removed in onResume.
     */
    protected io.reactivex.disposables.Disposable taskDisposable;
    /**
     * Reward config from the last playRewardVideo call; the draw callback and the download
     * listener read its adId.
     */
    private VmConf.VideoReward videoReward;
    /**
     * Maps ad id to the source passed by the page, so the draw callback finishes the matching
     * daily task.
     */
    private Map<String, String> adSourceMap = new HashMap<>();
    private int retryCount;
    /**
     * Whether the user was anonymous at the last initView or refresh; a change makes refresh load
     * a newly built URL.
     */
    private boolean wasAnonymous;
    /**
     * Set when a reward video loads and cleared when it is shown or on back press. While it is
     * set, a new request only re-sends showVideoAdv.
     */
    private boolean rewardVideoReady = false;
    /**
     * Checked by loadDrawAd and cleared on back press or when the draw ad opens.
     */
    private boolean drawAdReady = false;
    /**
     * Set on back press and cleared by playRewardVideo; while it is true, ad callbacks do nothing.
     */
    private boolean leaving;
    /**
     * Set by the first click or by completion, so one video pays out once; reset when a new video
     * loads.
     */
    private boolean rewardClicked;
    /**
     * While true, a click on the reward video pays nothing.
     */
    private boolean drawAdShown;
    /**
     * Dismissed on back press when it is added.
     */
    private Overlay overlay;

    /**
     * backToHome becomes jumpEnabled, which routes back presses through HomeReadTask.
     */
    public static BrowserStock create(String url, boolean backToHome) {
        BrowserStock controller = new BrowserStock();
        controller.url = url;
        controller.jumpEnabled = backToHome;
        controller.initArguments();
        return controller;
    }

    @Override
    public void initView() {
        // Turns off swipe-back before super builds the view.
        getSwipeBackLayout().setEnableGesture(false);
        // Recorded before super.initView so refresh has a baseline to compare against.
        wasAnonymous = App.isAnonymous();
        super.initView();
    }

    @Override
    public void refresh() {
        super.refresh();
        if (webView != null) {
            // A user who logs in from this page was anonymous at initView, so the next refresh
            // loads the stock URL rebuilt with the current common parameters instead of reloading
            // the old one.
            if (wasAnonymous != App.isAnonymous()) {
                url = UrlBuilder.of(ServerUrls.getAllPeopleStockUrl()).appendCommonParams().getUrl();
                webView.loadUrl(url);
            } else {
                webView.reload();
            }
        }
        // Updated after the check, so the next refresh compares against the current state.
        wasAnonymous = App.isAnonymous();
    }

    @Override
    public boolean onCustomUrlOverride(WebView view, String url) {
        boolean handled = true;
        // The router gets the URL first. If it declines, http(s) links open in a new BrowserTXW
        // rather than in this page, and other schemes fall to super. Returns true unless super
        // returns false.
        if (!UrlRouter.handleUrl(this, url, true)) {
            if (UrlRouter.isHttpUrl(url)) {
                open(BrowserTXW.ofUrl(url));
            } else {
                handled = super.onCustomUrlOverride(view, url);
            }
        }
        return handled;
    }

    @Override
    public boolean onBackPressed() {
        boolean handled;
        // Set first so ad callbacks that arrive during or after leaving are ignored. Readiness is
        // cleared so a later request loads new ads.
        leaving = true;
        drawAdReady = false;
        rewardVideoReady = false;
        // An open overlay is dismissed, and the back press is still passed to super.
        if (overlay != null&&overlay.isAdded ()){
            OverlayHelper.dismiss (overlay);
            handled = super.onBackPressed();
        } else
        if (jumpEnabled) {
            HomeReadTask.handleBackPress(this, true);
            handled = true;
        } else {
            handled = super.onBackPressed();
        }
        return handled;
    }

    public void playRewardVideo(String key, String source) {
        // Clears leaving so callbacks of the new load are handled. Keys missing from watchVideoAd
        // and types other than "2" and "6" do nothing.
        leaving = false;
        VmConf conf = ConfigHolder.getConf ();
        Map<String, VmConf.VideoReward> watchVideoAd = conf.watchVideoAd;
        if (watchVideoAd != null && !watchVideoAd.isEmpty()) {
            videoReward = watchVideoAd.get(key);
            if (videoReward != null) {
                adSourceMap.put(videoReward.adId, source);
                switch (videoReward.type) {
                    case "2":
                        loadRewardVideo(videoReward, source);
                        break;
                    case "6":
                        playRewardVideoAd(videoReward, source);
                        break;
                }
            }
        }
    }

    private void loadRewardVideo(VmConf.VideoReward videoReward, final String source) {
        // A video that is already loaded is not loaded again; the page is only told again that it
        // can show one.
        if (rewardVideoReady) {
            JsBridgeData data = new JsBridgeData("showVideoAdv");
            webView.sendData(data.toJson ());
        } else {
            drawAd = null;
            rewardVideoAd = null;
            final String adId = videoReward.adId;
            reportAdEvent("request", adId, "TTVideo");
            ToutiaoAdManager.loadRewardVideoAd(adId, new TTAdNative.RewardVideoAdListener() {
                @Override
                public void onError(int i, String s) {
                }

                @Override
                public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                    // A load that finishes after the user backed out is dropped and not marked
                    // ready.
                    if (!leaving) {
                        rewardVideoReady = true;
                        retryCount = 0;
                        rewardClicked = false;
                        rewardVideoAd = ad;
                        JsBridgeData data = new JsBridgeData("showVideoAdv");
                        webView.sendData(data.toJson ());
                        reportAdEvent("loaded", adId, "TTVideo");
                        ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                            // Switches which toast a bar click on a download-type ad shows.
                            private boolean barToggle;

                            @Override
                            public void onAdShow() {
                                if (!leaving) {
                                    reportAdEvent("exposure", adId, "TTVideo");
                                }
                            }

                            @Override
                            public void onAdVideoBarClick() {
                                if (!leaving) {
                                    // Interaction type 4 is treated as a download ad: its toasts
                                    // alternate and a download listener is attached.
                                    if (ad.getInteractionType() == 4) {
                                        if (barToggle) {
                                            ToastUtils.showShort("");
                                        } else {
                                            ToastUtils.showShort("");
                                        }
                                        barToggle = !barToggle;
                                    }
                                    reportAdEvent("click", adId, "TTVideo");

                                    // Pays only if drawAdShown is false and no earlier click or
                                    // completion set rewardClicked. reportReward returns early if
                                    // the fragment has detached by the time the delayed runnable
                                    // runs.
                                    if (!drawAdShown && !rewardClicked) {
                                        rewardClicked = true;

                                        // reward 10 seconds after the first click on the ad
                                        getMainHandler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                reportReward(source, adId, false, "TTVideo");
                                            }
                                        }, 10 * 1000);
                                    }
                                }
                            }

                            @Override
                            public void onAdClose() {
                                if (!leaving) {
                                    reportAdEvent("skip", adId, "TTVideo");
                                }
                            }

                            @Override
                            public void onVideoComplete() {
                                // rewardClicked also marks the reward as taken, so a click and a
                                // completion of the same video report it only once.
                                if (!leaving && !rewardClicked) {
                                    rewardClicked = true;
                                    reportReward(source, adId, false, "TTVideo");
                                }
                            }

                            @Override
                            public void onVideoError() {

                            }

                            @Override
                            public void onRewardVerify(boolean b, int i, String s) {

                            }
                        });

                        if (ad.getInteractionType() == 4) {
                            ad.setDownloadListener(downloadListener);
                        }
                    }
                }

                @Override
                public void onRewardVideoCached() {
                }
            });
        }
    }

    public void initRefresh() {
        // Shows whichever ad is held. Showing clears the matching ready flag, so the next request
        // loads a new ad. The draw ad opens in AdTTDrawVideo with drawAdCallback as its reward
        // listener.
        if (rewardVideoAd != null) {
            rewardVideoReady = false;
            rewardVideoAd.showRewardVideoAd(getHostActivity());
        }

        if (drawAd != null) {
            drawAdReady = false;
            open(AdTTDrawVideo.newInstance(videoReward, drawAd, 1)
                    .setListener(drawAdCallback)
                    .setResultListener(new ControllerState.ResultListener() {
                        @Override
                        public void onResult(ControllerState.ResultHolder result) {
                            if (result.isSuccess()) {
                                int resultCode = (Integer) result.getData();
                            }
                        }
                    }));
        }
    }


    private void playRewardVideoAd(VmConf.VideoReward videoReward, final String source) {
        loadDrawAd(videoReward);
    }

    /**
     * Reads the current videoReward, so it pays the source stored for that ad id in adSourceMap.
     */
    private ActionCallback drawAdCallback = new ActionCallback() {
        @Override
        public void call() {
            reportReward(adSourceMap.get(videoReward.adId), videoReward.adId, false, "draw");
        }
    };

    private void reportReward(final String source, final String adId, final boolean startDownload, final String type) {
        // Returns early once the fragment is detached. The logged flag is 0 when a download
        // started and 1 otherwise, and every call here passes false. On success the page reloads
        // so it shows the finished task.
        if (isDetached()) return;
        EventLogger.logAdReasonType("reward", adId, "", type, "", startDownload ? 0 : 1);
        TaskService.getInstance().finishDailyTask(source)
                .subscribe(new ResponseSubscriber<Object>(lifecycle) {
                    @Override
                    public void onSuccess(Object result) {
                        if (webView != null) {
                            webView.reload();
                            ToastUtils.showShort("");
                        }
                    }
                });
    }

    private void reportAdEvent(String event, String adId, String position) {
        // Logs an ad event with the ad kind, "TTVideo" or "draw", as its position.
        EventLogger.logAdReason(event, adId, "", position, "");
    }

    public void loadDrawAd(VmConf.VideoReward videoReward) {
        // As in loadRewardVideo, a draw ad that is already ready is only announced again.
        if (drawAdReady) {
            JsBridgeData data = new JsBridgeData("showVideoAdv");
            webView.sendData(data.toJson ());
        } else {
            drawAd = null;
            rewardVideoAd = null;
            // Sets the app id from the reward config before polling.
            ToutiaoAdManager.setAppId(videoReward.appId);
            // Uses the videoReward field, which playRewardVideo set to the same object passed in
            // here.
            reportAdEvent("request", this.videoReward.adId, "draw");
            ToutiaoAdManager.pollDrawFeedAd(videoReward.adId, new ToutiaoAdManager.DrawAdListener() {
                @Override
                public void onDrawAdReady(TTDrawFeedAd ad) {
                    // Both callbacks keep the ad and notify the page only if webView still exists;
                    // shouldKeepDrawAd answers false to the manager.
                    drawAd = ad;
                    JsBridgeData data = new JsBridgeData("showVideoAdv");
                    if (webView != null) {
                        webView.sendData(data.toJson ());
                        reportAdEvent("request_success", BrowserStock.this.videoReward.adId, "draw");
                    }
                }

                @Override
                public boolean shouldKeepDrawAd(TTDrawFeedAd ad) {
                    drawAd = ad;
                    JsBridgeData data = new JsBridgeData("showVideoAdv");
                    if (webView != null) {
                        webView.sendData(data.toJson ());
                        reportAdEvent("request_success", BrowserStock.this.videoReward.adId, "draw");
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Attached only to download-type reward videos. Events are logged under the current
     * videoReward's ad id, and toasts are skipped after the user backed out.
     */
    private TTAppDownloadListener downloadListener = new TTAppDownloadListener() {
        @Override
        public void onIdle() {
        }

        @Override
        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            // Logged on each progress callback the SDK makes.
            reportAdEvent("download", videoReward.adId, "TTVideo");
        }

        @Override
        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

        }

        @Override
        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            if (!leaving) {
                ToastUtils.showShort("");
            }
        }

        @Override
        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            if (!leaving) {
                reportAdEvent("download_finish", videoReward.adId, "TTVideo");
                ToastUtils.showShort("");
            }
        }

        @Override
        public void onInstalled(String fileName, String appName) {
            if (!leaving) {
                reportAdEvent("install_finish", videoReward.adId, "TTVideo");
                ToastUtils.showShort("");
            }
        }
    };

    /**
     * Call before scheduleTaskCheck; the next onResume checks and clears the task.
     */
    public void setTask(VmTask task, int waitSeconds) {
        this.task = task;
        this.waitSeconds = waitSeconds;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pays only when the timer completed before the page resumed; otherwise a toast says the
        // reading time is not long enough.
        if (task != null) {
            if (taskFinished) {
                TaskService.getInstance().addGoldForLuckyReadAd(task.taskId, task.h5Jump)
                        .subscribe(new ResponseSubscriber(lifecycle) {
                            @Override
                            public void onSuccess(Object result) {
                                handleTaskReward((Integer) result);
                            }

                            public void handleTaskReward(Integer result) {
                                OverlayHelper.showRewardWithCallback(BrowserStock.this, result);
                            }
                        });
            } else {
                ToastUtils.showShort("阅读时长还不够哦");
            }
        }

        // The timer is disposed and the task cleared on every resume, so each task is checked
        // once.
        if(taskDisposable != null) {
            removeDisposable(taskDisposable);
            taskDisposable = null;
        }

        task = null;
        taskFinished = false;
    }

    public void scheduleTaskCheck() {
        taskFinished = false;

        // One-shot RxJava timer whose onComplete marks the task finished. waitSeconds 0 waits 60
        // s, and waitSeconds 15 waits 15 s.
        Observable.timer(waitSeconds == 0 ? 60 : waitSeconds, TimeUnit.SECONDS)
                .subscribe(new Observer() {
                    @Override
                    public void onNext(Object value) {
                        handleTick((Long) value);
                    }

                    public void handleTick(Long value) {
                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                        // Keeps the disposable so onResume can cancel a pending timer, and
                        // registers it with the controller's disposables.
                        taskDisposable = d;
                        addDisposable(d);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        taskFinished = true;
                    }
                });
    }
}
