/*
 * Runs a page where the user watches a sponsored video, downloads the app it promotes, opens that
 * app and earns gold. loadSuperDownloads fetches the page config into superDownloads, and
 * dispatchAdType preloads one of three ad kinds chosen by the config's adInfo.type; the view_video
 * click later shows whichever ad loaded. Ad click and SDK download callbacks lazily build one
 * DownloadAdItem in downloadTask and register it with ReceiverApps. The task's listener asks the
 * server for gold and parks the amount in rewardAmount. onShown then uses videoPlayed, appOpened
 * and that amount to explain a missing reward or show the reward overlay, plus any pending
 * uninstall notice.
 */
package com.meltezo.xinwenzhuan.controller.ad;

import android.support.annotation.NonNull;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.android.lib_http.ApiError;
import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.meltezo.xinwenzhuan.broadcast.ReceiverApps;
import com.meltezo.xinwenzhuan.callback.VideoListener;
import com.meltezo.xinwenzhuan.helper.AppInitializer;
import com.meltezo.xinwenzhuan.helper.AppUtils;
import com.meltezo.xinwenzhuan.helper.Colors;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.InstallWatcher;
import com.meltezo.xinwenzhuan.helper.OverlayHelper;
import com.meltezo.xinwenzhuan.helper.PackageHelper;
import com.meltezo.xinwenzhuan.helper.PermissionHelper;
import com.meltezo.xinwenzhuan.helper.download.Downloader;
import com.meltezo.xinwenzhuan.model.download.DownloadAdItem;
import com.meltezo.xinwenzhuan.platform.ad.ToutiaoAdManager;
import com.meltezo.xinwenzhuan.remote.api.AdApi;
import com.meltezo.xinwenzhuan.remote.api.TaskService;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmAd3rd;
import com.meltezo.xinwenzhuan.remote.model.VmAdInfo;
import com.meltezo.xinwenzhuan.remote.model.VmResultInt;
import com.meltezo.xinwenzhuan.remote.model.ad.VmSuperDownloads;
import com.meltezo.xinwenzhuan.service.AppActivateService;
import com.galriria.base.Action;
import com.galriria.base.ActionCallback;
import com.galriria.base.Callback;
import com.galriria.base.ListUtil;
import com.galriria.base.StringUtil;
import com.galriria.base.controller.BaseFragment;
import com.meltezo.xinwenzhuan.helper.SpanBuilder;
import com.galriria.base.helper.ToastUtils;
import com.galriria.base.view.Overlay;
import com.xubai.taojinhao.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 超值下载
 */
@Instrumented
public class AdSuperDownload extends BaseFragment implements View.OnClickListener {

    /**
     * Takes no arguments; all state is filled in later by initView and the ad callbacks.
     */
    public static AdSuperDownload newInstance() {
        return new AdSuperDownload();
    }


    /**
     * Stays null until the SDK load callback succeeds; a view_video click with a null ad reloads
     * the config instead of showing anything.
     */
    private TTRewardVideoAd rewardVideoAd;
    private TTFullScreenVideoAd fullScreenVideoAd;
    /**
     * Filled only on the third-party path (type "4") from the first entry returned by the ad API.
     */
    private VmAdInfo.ADInfo adInfo;
    private TextView remainView;
    private TextView goldView;
    private TextView playView;
    private TextView taskTipView;
    /**
     * Null until the first successful config fetch and replaced on every reload; the click,
     * download and reward paths read it without a null check, so they rely on a fetch having
     * succeeded first.
     */
    private VmSuperDownloads superDownloads;
    /**
     * Set only after a view_video click gets past every reload branch, and not cleared anywhere in
     * this class, so every later onShown runs the reward checks.
     */
    private boolean videoPlayed;
    private boolean requestError;
    /**
     * Set by the ad click callback and by onDownloadAction; onShown reads it to tell "clicked but
     * not installed" apart from "never clicked".
     */
    private boolean appOpened;
    /**
     * Created at most once, on the first qualifying click, and reused by later clicks so repeated
     * taps do not create a second tracked task.
     */
    private DownloadAdItem downloadTask;
    // 0 = download started, 1 = download finished, 2 = installed
    private int downloadState;
    /**
     * Set by the task listener when the server grants gold, and consumed and reset to 0 by
     * showRewardDialog.
     */
    public int rewardAmount;

    @Override
    public int getLayoutId() {
        return R.layout.ad_super_download;
    }

    @Override
    public void initView() {
        getTitleBar().setTitle("超值下载");
        remainView = findView(R.id.remain);
        goldView = findView(R.id.gold);
        taskTipView = findView(R.id.task_tip);
        playView = findView(R.id.play);
        findView(R.id.view_video).setOnClickListener(this);
        playView.setOnClickListener(this);
        loadSuperDownloads();
        EventLogger.logPageView("超值下载页");
    }

    @Override
    public void onLazyLoad() {

    }

    @Override
    public void onShown() {
        super.onShown();
        // The checks run only after a video was shown. An installed app with no reward yet gets
        // the "play time too short" toast, and every other case gets the "app not installed"
        // toast.
        if (videoPlayed) {
            if (appOpened) {
                if (downloadTask != null && downloadTask.isInstalled()) {
                    if (rewardAmount <= 0) {
                        ToastUtils.showLong("体验时长不足，请重新开始体验");
                    }
                } else {
                    ToastUtils.showLong("未安装视频中的App,请重试");
                }
            } else {
                ToastUtils.showLong("未安装视频中的App,请重试");
            }
        }
        // Refreshing first lets the play button turn active once the package has been installed
        // while the page was hidden; showRewardDialog then consumes any reward earned meanwhile.
        updateViews();
        showRewardDialog();
        showUninstallOverlay();
    }

    @Override
    public void refresh() {

    }

    private void setRequestError(boolean value) {
        requestError = value;
        // Each change of the flag is also logged as request success or failure.
        trackEvent(value ? "request_error" : "request_success", null);
    }

    private void onNoAppAvailable() {
        ToastUtils.showLong("本次无APP可下载，请重试");
        // Reloading the config lets the next view_video click pick up a fresh ad.
        loadSuperDownloads();
    }

    private void loadSuperDownloads() {
        // The subscription is bound to the fragment lifecycle; only onSuccess is handled, so a
        // failed fetch leaves superDownloads as it was.
        TaskService.getInstance().getSuperDownloads().subscribe(new ResponseSubscriber<VmSuperDownloads>(lifecycle) {
            @Override
            public void onSuccess(VmSuperDownloads vmSuperDownloads) {
                superDownloads = vmSuperDownloads;
                // Ads are preloaded only when the config carries adInfo; without it the view_video
                // click keeps reloading.
                if (vmSuperDownloads.adInfo != null) {
                    dispatchAdType(vmSuperDownloads.adInfo);
                }
                updateViews();
            }
        });
    }

    private void updateViews() {
        if (superDownloads != null) {
            // The count is inserted with %s, so it prints exactly as the field renders.
            remainView.setText(String.format(Locale.CHINA, "今日剩余%s份", superDownloads.num));
            String tip = "下载试玩得";
            String text = tip + superDownloads.gold + "金币";
            // The colour span covers just the number. With gold 100, tip has length 5 and text
            // "下载试玩得100金币" has length 10, so the span runs from 5 to 8 over "100" and leaves the
            // two trailing characters plain.
            goldView.setText(SpanBuilder.create(text).setForegroundColor(Colors.COLOR_GOLD_YELLOW, tip.length(), text.length() - 2).build());
            taskTipView.setText(Html.fromHtml(superDownloads.introduce));
            // The play button looks enabled only when the task's subtitle names a package that is
            // now installed; the same test guards the play click.
            if (downloadTask != null && StringUtil.isNotEmpty(downloadTask.getSubtitle()) && PackageHelper.isPackageInstalled(downloadTask.getSubtitle())) {
                playView.setBackgroundResource(R.drawable.selector_btn);
            } else {
                playView.setBackgroundResource(R.drawable.c_body_gray30);
            }
        }
    }

    private void dispatchAdType(VmSuperDownloads.SuperDownload item) {
        // Any other type loads nothing, but the request event is still logged with the item's
        // adId.
        switch (item.type) {
            case "2":
                loadRewardVideo(item.adId);
                break;
            case "3":
                loadFullScreenVideo(item.adId);
                break;
            case "4":
                loadThirdPartyAd(item.adId);
                break;
        }
        trackEvent("request", item.adId);
    }

    @Override
    public void onClick(View view) {
        // Every early return below calls onClickEventEnd before returning, so each enter call is
        // matched by an end call.
        CrashTrail.getInstance().onClickEventEnter(view, AdSuperDownload.class);
        switch (view.getId()) {
            case R.id.play:
                if (downloadTask != null && StringUtil.isNotEmpty(downloadTask.getSubtitle()) && PackageHelper.isPackageInstalled(downloadTask.getSubtitle())) {
                    // Launching the app and starting AppActivateService together begin the timed
                    // trial that the task listener later rewards.
                    PackageHelper.launchPackage(downloadTask.getSubtitle());
                    AppActivateService.start(downloadTask);
                    downloadTask.hideProgress();
                    EventLogger.clickBuilder("超值下载页", "试玩应用").putInt("status", 1).report();
                } else {
                    ToastUtils.showShortOnce("请先点击【观看视频】，并下载应用");
                    EventLogger.clickBuilder("超值下载页", "试玩应用").putInt("status", 0).report();
                }
                break;
            case R.id.view_video:
                // The usage-access settings guide takes priority; nothing is logged or shown until
                // it no longer needs to be shown.
                if (PermissionHelper.shouldShowUsageAccessGuide()) {
                    AppUtils.showSettingsGuide(this, null);
                    CrashTrail.getInstance().onClickEventEnd(view, AdSuperDownload.class);
                    return;
                }
                EventLogger.logClick("超值下载页", "观看视频");
                // A missing config, or a failed load of the last ad, triggers a reload rather than
                // an attempt to show a stale or absent ad.
                if (superDownloads == null || superDownloads.adInfo == null || requestError) {
                    loadSuperDownloads();
                    ToastUtils.showShortOnce("加载失败，请重试");
                    CrashTrail.getInstance().onClickEventEnd(view, AdSuperDownload.class);
                    return;
                }
                // These type codes match dispatchAdType: "2" shows the preloaded reward video, "3"
                // the full-screen video, and anything else falls to the third-party player.
                if ("2".equals(superDownloads.adInfo.type)) {
                    if (rewardVideoAd != null) {
                        rewardVideoAd.showRewardVideoAd(getHostActivity());
                    } else {
                        loadSuperDownloads();
                        ToastUtils.showShortOnce("加载失败，请重试");
                        CrashTrail.getInstance().onClickEventEnd(view, AdSuperDownload.class);
                        return;
                    }
                } else if ("3".equals(superDownloads.adInfo.type)) {
                    if (fullScreenVideoAd != null) {
                        fullScreenVideoAd.showFullScreenVideoAd(getHostActivity());
                    } else {
                        loadSuperDownloads();
                        ToastUtils.showShortOnce("加载失败，请重试");
                        CrashTrail.getInstance().onClickEventEnd(view, AdSuperDownload.class);
                        return;
                    }
                } else {
                    if (adInfo == null) {
                        loadSuperDownloads();
                        ToastUtils.showShortOnce("加载失败，请重试");
                        CrashTrail.getInstance().onClickEventEnd(view, AdSuperDownload.class);
                        return;
                    }
                    // Both handled subtypes open the same player with the same arguments and
                    // listeners; any other subtype opens nothing, yet videoPlayed is still set
                    // below.
                    switch (superDownloads.adInfo.subType) {
                        case "1":
                            open(AdApiRewardVideoPlayer.newInstance(adInfo, null, 3)
                                    .setDownloadListener(createProgressListener())
                                    .setClickCallback(createClickCallback())
                                    .setVideoListener(createVideoListener()));
                            break;
                        case "2":
                            open(AdApiRewardVideoPlayer.newInstance(adInfo, null, 3)
                                    .setDownloadListener(createProgressListener())
                                    .setClickCallback(createClickCallback())
                                    .setVideoListener(createVideoListener()));
                            break;
                    }
                }
                // Reached only after a show attempt, so onShown reports the outcome when the user
                // comes back.
                videoPlayed = true;
                break;
        }
        CrashTrail.getInstance().onClickEventEnd(view, AdSuperDownload.class);
    }

    @NonNull
    private VideoListener createVideoListener() {
        return new VideoListener() {
            @Override
            public void onExposure() {
                trackEvent("exposure", null);
            }

            @Override
            public void onVideoEnd() {
                trackEvent("video_end", null);
            }

            @Override
            public void onLandingError() {
                trackEvent("landing_error", null);
            }
        };
    }

    @NonNull
    private Callback<Boolean> createClickCallback() {
        return new Callback<Boolean>() {
            @Override
            public void onResult(Boolean hasApp) {
                if (hasApp) {
                    if (downloadTask == null) {
                        downloadTask = new DownloadAdItem(superDownloads.adInfo.adId);
                        downloadTask.setPageCount(superDownloads.time);
                        // Direct download is on only when the config offers gold; a granted reward
                        // later turns it off.
                        downloadTask.setDirectDownload(superDownloads.gold > 0);
                        downloadTask.setDeepLink(superDownloads.tips);
                        // The package name from the third-party ad becomes the subtitle that
                        // updateViews and the play click check for installation.
                        if (adInfo != null && StringUtil.isNotEmpty(adInfo.ext.appPkgName)) {
                            downloadTask.setSubtitle(adInfo.ext.appPkgName);
                        }
                        downloadTask.setDownloadConfig(createInterruptListener());
                        downloadTask.setListener(createTaskListener());
                    }
                    appOpened = true;
                    registerReceiver();
                } else {
                    // When the ad reports no app, the config is reloaded so a new ad can be tried.
                    onNoAppAvailable();
                }
                trackEvent("click", null);
            }
        };
    }

    @NonNull
    private Downloader.DownloadListener2 createProgressListener() {
        return new Downloader.DownloadListener2() {
            @Override
            public void onStart(long fileSize) {
                if (downloadTask != null) {
                    downloadTask.showEmpty();
                }
            }

            @Override
            public void onFinish(File file) {
                if (downloadTask != null) {
                    downloadTask.showContent();
                }
            }

            @Override
            public void onProgress(long progress, long max) {

            }

            @Override
            public void onError(String message) {

            }


        };
    }

    /**
     * The SDK-ad counterpart of the click callback. It builds the same task but sets no subtitle,
     * then acts on the download state recorded by the SDK listener.
     */
    private void onDownloadAction() {
        if (downloadTask == null) {
            downloadTask = new DownloadAdItem(superDownloads.adInfo.adId);
            downloadTask.setPageCount(superDownloads.time);
            downloadTask.setDirectDownload(superDownloads.gold > 0);
            downloadTask.setDeepLink(superDownloads.tips);
            downloadTask.setDownloadConfig(createInterruptListener());
            downloadTask.setListener(createTaskListener());
        }
        appOpened = true;
        // States 0 and 1 register the task for install tracking; state 2 means the app is already
        // installed, so activation starts at once with no registration.
        switch (downloadState) {
            case 0:
                downloadTask.showEmpty();
                registerReceiver();
                break;
            case 1:
                downloadTask.showContent();
                registerReceiver();
                break;
            case 2:
                AppActivateService.start(downloadTask);
                downloadTask.hideProgress();
                break;
        }
        trackEvent("click", null);
    }

    private void registerReceiver() {
        // Adds the task to ReceiverApps; onDestroy removes it again.
        ReceiverApps.addTask(downloadTask);
    }

    private void showRewardDialog() {
        // Both overlay actions close the page, and zeroing the amount right after showing keeps
        // the next onShown from showing it twice.
        if (rewardAmount > 0) {
            Action callback = new Action() {
                @Override
                public void onAction() {
                    close();
                }
            };
            OverlayHelper.showGoldIcon(this, rewardAmount, false, callback, callback);
            rewardAmount = 0;
        }
    }

    @Override
    public void onDestroy() {
        // Runs even if no task was ever created, so removeTask may receive null.
        ReceiverApps.removeTask(downloadTask);
        super.onDestroy();
    }

    @NonNull
    private ActionCallback createTaskListener() {
        return new ActionCallback() {
            @Override
            public void call() {
                TaskService.getInstance().addGoldForLuckyReadAdById(superDownloads.taskId).subscribe(new ResponseSubscriber<VmResultInt>(lifecycle) {
                    @Override
                    public void onSuccess(VmResultInt vmResultInt) {
                        if (vmResultInt.result > 0) {
                            ToastUtils.showShort("完成任务，奖励" + vmResultInt.result + "金币");
                            // Stored instead of shown right away; onShown displays it when the
                            // user returns from the trial app.
                            rewardAmount = vmResultInt.result;
                            // The reward time is recorded in whole seconds, cast down to int.
                            AppInitializer.recordRewardTime((int) AppUtils.currentTimeSeconds());
                            downloadTask.setDirectDownload(false);
                            trackEvent("reward", null);
                        }
                    }
                });
            }
        };
    }

    /**
     * Set by the install-intercept callback and consumed once by showUninstallOverlay.
     */
    private boolean uninstallPending;

    private void showUninstallOverlay() {
        if (uninstallPending) {
            // Cleared before the overlay is built, so each intercept produces at most one notice.
            uninstallPending = false;
            Overlay.create(R.layout.overlay_cpa_uninstall).setOnCreated(new Overlay.OnOverlayCreated() {
                @Override
                public void onCreated(final Overlay overlay, final View contentView) {
                    TextView desc = contentView.findViewById(R.id.desc);
                    TextView btn = contentView.findViewById(R.id.btn);
                    desc.setText("当安装的应用非本平台原始安装包，无法继续完成任务，请重新加载视频");
                    btn.setText("确定");
                    View.OnClickListener onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CrashTrail.getInstance().onClickEventEnter(v, AdSuperDownload.class);
                            // Only the btn and close ids dismiss; a click on contentView itself is
                            // handled here too but dismisses only if its id is one of those two.
                            switch (v.getId()) {
                                case R.id.btn:
                                case R.id.close:
                                    OverlayHelper.dismiss(overlay);
                                    break;
                            }
                            CrashTrail.getInstance().onClickEventEnd(v, AdSuperDownload.class);
                        }
                    };
                    contentView.setOnClickListener(onClickListener);
                    btn.setOnClickListener(onClickListener);
                    contentView.findViewById(R.id.close).setOnClickListener(onClickListener);
                }
            }).show(getHostActivity());
        }
    }

    @NonNull
    private InstallWatcher.InstallCallback createInterruptListener() {
        return new InstallWatcher.InstallCallback() {
            @Override
            public void onIntercepted() {
                ToastUtils.showLong("应用市场拦截");
                uninstallPending = true;
                trackEvent("interrupt", null);
            }
        };
    }

    /**
     * A new listener is made for each loaded ad, so the started flag and its one-time "download
     * started" toast are per ad.
     */
    private TTAppDownloadListener createAppDownloadListener() {
        return new TTAppDownloadListener() {
            private boolean started;

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                if (!started) {
                    started = true;
                    ToastUtils.showShort("开始下载");
                    // These callbacks are the only writers of downloadState: 0 on first activity,
                    // 1 on finish, 2 on install.
                    downloadState = 0;
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                // Pause and failure only show a toast and leave downloadState unchanged.
                ToastUtils.showShort("下载暂停");
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                ToastUtils.showShort("下载失败");
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                downloadState = 1;
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                downloadState = 2;
            }

            @Override
            public void onIdle() {
            }
        };
    }

    /**
     * Preloads the reward video. A load error flags requestError so the next view_video click
     * reloads; a success stores the ad and wires its events.
     */
    private void loadRewardVideo(final String adId) {
        ToutiaoAdManager.loadRewardVideoAd(adId, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int i, String s) {
                setRequestError(true);
                trackEvent("landing_error", adId);
            }

            @Override
            public void onRewardVideoAdLoad(final TTRewardVideoAd ttRewardVideoAd) {
                setRequestError(false);
                rewardVideoAd = ttRewardVideoAd;
                ttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        trackEvent("exposure", adId);
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        // Only interaction type 4 leads into the download-and-trial flow on a bar
                        // click.
                        if (ttRewardVideoAd.getInteractionType() == 4) onDownloadAction();
                    }

                    @Override
                    public void onAdClose() {
                        trackEvent("skip", adId);
                        // Closing an ad of any other interaction type counts as having no app and
                        // reloads the config.
                        if (ttRewardVideoAd.getInteractionType() != 4) {
                            onNoAppAvailable();
                        }
                    }

                    @Override
                    public void onVideoComplete() {
                        trackEvent("video_end", adId);
                    }

                    @Override
                    public void onVideoError() {

                    }

                    @Override
                    public void onRewardVerify(boolean b, int i, String s) {

                    }
                });
                // The download listener is attached only for interaction type 4, the same type
                // that triggers onDownloadAction.
                if (ttRewardVideoAd.getInteractionType() == 4) {
                    ttRewardVideoAd.setDownloadListener(createAppDownloadListener());
                }
            }

            @Override
            public void onRewardVideoCached() {

            }
        });
    }

    /**
     * Mirrors loadRewardVideo for full-screen ads, except that skips are logged from
     * onSkippedVideo instead of on close.
     */
    private void loadFullScreenVideo(final String adId) {
        ToutiaoAdManager.loadFullScreenVideoAd(adId, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int i, String s) {
                setRequestError(true);
                trackEvent("landing_error", adId);
            }

            @Override
            public void onFullScreenVideoAdLoad(final TTFullScreenVideoAd ttFullScreenVideoAd) {
                setRequestError(false);
                fullScreenVideoAd = ttFullScreenVideoAd;
                ttFullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        trackEvent("exposure", adId);
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        if (ttFullScreenVideoAd.getInteractionType() == 4) onDownloadAction();
                    }

                    @Override
                    public void onAdClose() {
                        if (ttFullScreenVideoAd.getInteractionType() != 4) {
                            onNoAppAvailable();
                        }
                    }

                    @Override
                    public void onVideoComplete() {
                        trackEvent("video_end", adId);
                    }

                    @Override
                    public void onSkippedVideo() {
                        trackEvent("skip", adId);
                    }
                });
                if (ttFullScreenVideoAd.getInteractionType() == 4) {
                    ttFullScreenVideoAd.setDownloadListener(createAppDownloadListener());
                }
            }

            @Override
            public void onFullScreenVideoCached() {

            }
        });
    }

    /**
     * Asks the ad API for exactly one id and keeps only the first returned entry; an empty list or
     * an API error flags requestError.
     */
    private void loadThirdPartyAd(final String adId) {
        ArrayList<String> ids = new ArrayList<>(1);
        ids.add(adId);
        AdApi.getInstance().get3rdAdInfo(ids).subscribe(new ResponseSubscriber<VmAd3rd>(lifecycle) {
            @Override
            public void onSuccess(VmAd3rd vmAd3rd) {
                if (ListUtil.isNotEmpty(vmAd3rd.adInfo)) {
                    setRequestError(false);
                    adInfo = vmAd3rd.adInfo.get(0);
                } else {
                    setRequestError(true);
                }
            }

            @Override
            public void onApiError(ApiError error) {
                setRequestError(true);
            }
        });

    }

    private void trackEvent(String event, String adId) {
        // An empty or null adId falls back to the config's adId once the config is loaded;
        // otherwise the given value, possibly null, is logged as is.
        EventLogger.logAdAction(event, StringUtil.isEmpty(adId) && superDownloads != null && superDownloads.adInfo != null ? superDownloads.adInfo.adId : adId, "超值下载页");
    }
}
