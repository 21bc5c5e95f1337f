/*
 * Shows one app-install reward offer (icon, description, screenshots, reward tasks) with a single
 * action button that downloads, installs or launches the app depending on its state. newInstance
 * stores the ad and its info, and initView binds the views, calls bindAdInfo and reports an
 * impression. Each later refresh replaces adInfo and calls bindAdInfo again, which redraws tasks,
 * button, review state and the uninstall overlay. A tap on the button starts a download with this
 * fragment as listener, installs a downloaded file and watches the install, or launches the
 * installed package. On return to the page, onShown shows any pendingCoins, refetches the info and
 * drops an unfinished pendingTask.
 */
package com.meltezo.xinwenzhuan.controller.ad;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.lib_http.ApiError;
import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.bumptech.glide.load.Transformation;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.broadcast.ReceiverApps;
import com.meltezo.xinwenzhuan.helper.AppUtils;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.ImageLoader;
import com.meltezo.xinwenzhuan.helper.InstallWatcher;
import com.meltezo.xinwenzhuan.helper.OverlayHelper;
import com.meltezo.xinwenzhuan.helper.PackageHelper;
import com.meltezo.xinwenzhuan.helper.PermissionHelper;
import com.meltezo.xinwenzhuan.helper.download.DownloadManager2;
import com.meltezo.xinwenzhuan.helper.download.DownloadTask;
import com.meltezo.xinwenzhuan.helper.download.Downloader;
import com.meltezo.xinwenzhuan.remote.api.AdApi;
import com.meltezo.xinwenzhuan.remote.callback.EmptyObserver;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.ad.VmCpa;
import com.meltezo.xinwenzhuan.service.AppActivateService;
import com.meltezo.xinwenzhuan.view.ChainLayout;
import com.meltezo.xinwenzhuan.view.transform.BlurTransform;
import com.meltezo.xinwenzhuan.view.transform.CircleTransform;
import com.galriria.base.ActionCallback;
import com.galriria.base.ListUtil;
import com.galriria.base.controller.BaseFragment;
import com.meltezo.xinwenzhuan.helper.SpanBuilder;
import com.galriria.base.helper.ToastUtils;
import com.galriria.base.helper.ViewUtils;
import com.galriria.base.view.Overlay;
import com.xubai.taojinhao.R;

import java.io.File;
import java.util.Locale;

@Instrumented
public class ADCpaDetail extends BaseFragment implements View.OnClickListener, Downloader.DownloadListener2 {
    /**
     * Set when the button starts or resumes a task; onShown clears it and tells the user the task
     * did not finish.
     */
    public VmCpa.VmCpaTask pendingTask;
    /**
     * Coins to show in a reward overlay the next time the page is shown; zeroed once shown.
     */
    public int pendingCoins;
    private ImageView iconImage;
    private ImageView bgImage;
    private ImageView bgImage2;
    private TextView titleText;
    private TextView downloadTimesText;
    private TextView pkgSizeText;
    private TextView totalGoldText;
    private TextView goldText;
    private TextView apkDescText;
    private TextView actionButton;
    private TextView downloadTipText;
    private TextView apkText;
    private CardView goldContainer;
    private ChainLayout taskContainer;
    private LinearLayout apkImgsLayout;
    private HorizontalScrollView apkImgsScroll;
    private LinearLayout installTipLayout;
    private SwipeRefreshLayout refreshLayout;
    private TextView checkingStateText;
    private TextView uploadImageButton;

    /**
     * Row colors for the task chain: highlight for a flagged open task, gold for earned, gray for
     * timed out or not passed, dark gray for other open rows.
     */
    private int colorHighlight = Color.parseColor("#FF5645");
    private int colorGold = Color.parseColor("#D8A04E");
    private int colorGray = Color.parseColor("#C7C7C7");
    private int colorDarkGray = Color.parseColor("#8E8E8E");

    private VmCpa.VmCpaADInfo adInfo;
    /**
     * Kept from newInstance and never replaced by refreshes, so the ad.type read by
     * bindReviewState stays as first given while adInfo changes.
     */
    private VmCpa.VmCpaAD ad;
    private CountDownTimer countDownTimer;
    /**
     * Non-null once a download finished, until an install attempt fails or the uninstall after the
     * overlay resets it; while set, a tap installs from it instead of downloading again.
     */
    private File apkFile;
    private InstallWatcher installTask;
    private ADCpa parentFragment;
    private TextView failReasonText;
    private Overlay uninstallOverlay;
    /**
     * True after the uninstall overlay was shown for an installed package; the next bind that
     * finds the package gone uses it to drop apkFile and reset the button.
     */
    private boolean overlayShown;

    public static ADCpaDetail newInstance(VmCpa.VmCpaAD ad, ADCpa activity) {
        ADCpaDetail detail = new ADCpaDetail();
        detail.parentFragment = activity;
        detail.adInfo = ad.adInfo;
        detail.ad = ad;
        return detail;
    }

    @Override
    public int getLayoutId() {
        return R.layout.ad_cpa_detail;
    }

    @Override
    public void initView() {
        getTitleBar().setTitle("应用详情");
        iconImage = findView(R.id.ad_cpa_detail_image);
        bgImage = findView(R.id.ad_cpa_detail_bg);
        bgImage2 = findView(R.id.ad_cpa_detail_bg2);
        titleText = findView(R.id.ad_cpa_detail_title);
        downloadTimesText = findView(R.id.ad_cpa_detail_download_times);
        pkgSizeText = findView(R.id.ad_cpa_detail_pkg_size);
        totalGoldText = findView(R.id.ad_cpa_detail_total_gold);
        goldContainer = findView(R.id.ad_cpa_detail_gold_container);
        goldText = findView(R.id.ad_cpa_detail_gold);
        taskContainer = findView(R.id.ad_cpa_detail_task_container);
        apkImgsLayout = findView(R.id.ad_cpa_detail_apk_imgs);
        apkImgsScroll = findView(R.id.ad_cpa_detail_apk_imgs_container);
        apkText = findView(R.id.ad_cpa_detail_apk);
        apkDescText = findView(R.id.ad_cpa_detail_apk_des);
        actionButton = findView(R.id.ad_cpa_detail_btn);
        downloadTipText = findView(R.id.ad_cpa_detail_download_tip);
        installTipLayout = findView(R.id.ad_cpa_detail_install_tip);
        refreshLayout = findView(R.id.ad_cpa_detail_swipe);
        checkingStateText = findView(R.id.task_checking_state);
        uploadImageButton = findView(R.id.task_upload_image);
        failReasonText = findView(R.id.task_fail_reason);

        uploadImageButton.setOnClickListener(this);
        refreshLayout.setColorSchemeResources(R.color.meltezo_color);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        actionButton.setOnClickListener(this);
        bindAdInfo();

        // The second argument is 0 when adInfo.remain is 0 and 1 for any other value, e.g. remain
        // 3 sends 1.
        AdApi.getInstance().reportAdImpression(adInfo.adId, adInfo.remain == 0 ? 0 : 1);
        EventLogger.logAdState("应用详情页", adInfo.getActionLabel(), adInfo.adId, "exposure",
                adInfo.isFirstTaskFlagged(), adInfo.state);

    }

    private void bindAdInfo() {
        // adInfo comes from newInstance or a successful refresh; a null here leaves the views as
        // they were.
        if (adInfo == null) return;

        ImageLoader.loadFragmentImageWithTransform(this, adInfo.cpaExt.icon, iconImage,
                new Transformation[]{new CircleTransform(8)});
        ImageLoader.loadFragmentImageWithTransform(this, adInfo.cpaExt.icon, bgImage,
                new Transformation[]{new BlurTransform(getHostActivity(), 15, 2)});
        titleText.setText(adInfo.cpaExt.title);
        downloadTimesText.setText(adInfo.cpaExt.getDownloadCountText());
        pkgSizeText.setText(adInfo.cpaExt.pkgSize);
        totalGoldText.setText("总奖励:" + adInfo.totalGold + "金币");

        if (adInfo.hasRewardGold > 0) {
            ViewUtils.show(goldContainer);
            goldText.setText("已获奖励 " + adInfo.hasRewardGold + "金币");
        } else {
            ViewUtils.hide(goldContainer);
        }

        bindTasks();

        // With no screenshots, the screenshot label, strip and description are all hidden.
        if (ListUtil.isEmpty(adInfo.cpaExt.appImages)) {
            ViewUtils.hide(new View[]{apkText, apkImgsScroll, apkDescText});
        } else {
            ViewUtils.show(apkText, apkImgsScroll, apkDescText);
            // Clears old thumbnails so a refresh does not append a second copy of the strip.
            apkImgsLayout.removeAllViews();
            for (String imgUrl : adInfo.cpaExt.appImages) {
                View imgView = ViewUtils.inflateInto(R.layout.ad_cpa_detail_app_img_item, apkImgsLayout);
                ImageView imv = (ImageView) imgView.findViewById(R.id.ad_cpa_detail_apk_img);
                ImageLoader.loadFragmentImage(this, imgUrl, imv, false);
            }

            apkDescText.setText(adInfo.cpaExt.appDesc);
        }
        // Button and overlay are bound last, after the task rows, both from the same adInfo.
        bindActionButton();
        bindUninstallOverlay();
    }

    private void bindTasks() {
        if (adInfo == null || taskContainer == null) return;

        // Rows are rebuilt from scratch on each bind; an empty list leaves the previous rows in
        // place.
        if (ListUtil.isNotEmpty(adInfo.taskList)) {
            taskContainer.removeAllViews();
            int size = adInfo.taskList.size();
            boolean moreAdded = false;
            final boolean isFirstTaskFlagged = adInfo.isFirstTaskFlagged();
            // Without a flagged first task, the chain's active color falls back to its default.
            if (!isFirstTaskFlagged) {
                taskContainer.setActiveColor(ChainLayout.DEFAULT_NODE_COLOR);
            }
            for (int i = 0; i < size; i++) {
                final VmCpa.VmCpaTask task = adInfo.taskList.get(i);
                // Null tasks are skipped, and once the collapsed "more tasks" row exists, further
                // open (state 0) tasks are skipped too, while earned, timed-out and failed tasks
                // still get rows. Example with a flagged first task and states [0,0,0,1]: index 0
                // is highlighted, index 1 gets its own row, index 2 becomes the "more tasks" row
                // and index 3 is shown as earned.
                if (task != null && (task.state != 0 || !moreAdded)) {
                    final View view;

                    // The first task uses its own row layout; every later one uses the common task
                    // layout.
                    if (i == 0) {
                        view = ViewUtils.inflateInto(R.layout.ad_cpa_detail_first_task_item, taskContainer);
                    } else {
                        view = ViewUtils.inflateInto(R.layout.ad_cpa_detail_task_item, taskContainer);
                    }
                    final TextView title = (TextView) view.findViewById(android.support.v4.R.id.title);
                    final TextView goldText = (TextView) view.findViewById(R.id.gold);
                    final TextView descText = (TextView) view.findViewById(R.id.desc);

                    final TextView helperView = (TextView) view.findViewById(R.id.task_helper);

                    // The screenshot-upload helper shows only when the offer allows uploads and
                    // the package is installed on the device.
                    if (adInfo.showUploadButton && PackageHelper.isPackageInstalled(adInfo.getSubtitle())) {
                        ViewUtils.show(helperView);
                        if (helperView != null) {

                            helperView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CrashTrail.getInstance().onClickEventEnter(v, ADCpaDetail.class);
                                    //上传截图
                                    open(ADCpaUploadImage.newInstance(adInfo));
                                    CrashTrail.getInstance().onClickEventEnd(v, ADCpaDetail.class);
                                }
                            });


                        }
                    } else {
                        ViewUtils.hide(helperView);
                    }

                    if (task.state == 0) {
                        // A flagged open task is the one shown in full: highlighted title, gold
                        // and description.
                        if (task.isFlagged()) {
                            ViewUtils.tintAll(colorHighlight, new TextView[]{title, goldText, descText});
                            view.setTag(colorHighlight);
                            title.setText(task.title);
                            goldText.setText(String.format(Locale.CHINA, getString(R.string.add_gold), task.gold));
                            descText.setText(task.taskDesc);
                        } else {
                            // Among unflagged open tasks only one gets its own row: index 1 when
                            // the first task is flagged, otherwise index 0. The next one becomes a
                            // single row titled with adInfo.getRemainGold().
                            if (isFirstTaskFlagged) {
                                if (i == 1) {
                                    title.setText(task.title);
                                    goldText.setText(String.format(Locale.CHINA, getString(R.string.add_gold), task.gold));
                                    ViewUtils.hide(descText);
                                } else {
                                    moreAdded = true;
                                    title.setText("更多任务+" + adInfo.getRemainGold() + "金币");
                                    ViewUtils.hide(descText);

                                }
                            } else {
                                if (i == 0) {
                                    title.setText(task.title);
                                    goldText.setText(String.format(Locale.CHINA, getString(R.string.add_gold), task.gold));
                                    ViewUtils.hide(descText);
                                } else {
                                    moreAdded = true;
                                    title.setText("更多任务+" + adInfo.getRemainGold() + "金币");
                                    ViewUtils.hide(descText);
                                }
                            }
                            // Each row's tag holds its color; unflagged open rows are dark gray.
                            view.setTag(colorDarkGray);
                        }
                    } else if (task.state == 1) {
                        // State 1 rows are gold and marked as earned, state 2 rows are gray and
                        // marked timed out, and any other nonzero state is gray and marked not
                        // passed.
                        ViewUtils.tintAll(colorGold, new TextView[]{title, goldText, descText});
                        view.setTag(colorGold);
                        title.setText(task.title);
                        goldText.setText("+" + task.gold + "金币(已获得)");
                        ViewUtils.hide(descText);
                    } else if (task.state == 2) {
                        ViewUtils.tintAll(colorGray, new TextView[]{title});
                        view.setTag(colorGray);
                        title.setText(task.title + "(已超时)");
                        ViewUtils.hide(descText);
                    } else {
                        ViewUtils.tintAll(colorGray, new TextView[]{title});
                        view.setTag(colorGray);
                        title.setText(task.title + "(未通过)");
                        ViewUtils.hide(descText);
                    }
                }
            }
        }
    }

    private void bindActionButton() {
        if (adInfo == null || actionButton == null) return;
        // The package name from getSubtitle decides the branch: an installed package wins over a
        // downloaded file, which wins over downloading.
        if (PackageHelper.isPackageInstalled(adInfo.getSubtitle())) {
            actionButton.setText("继续体验");
            ViewUtils.hide(installTipLayout);
            ViewUtils.hide(new View[]{uploadImageButton, failReasonText, checkingStateText});
            bindReviewState();
        } else if (apkFile != null) {
            actionButton.setText("立即安装");
        } else {
            // Downloads are keyed by adInfo.getTitle(). An existing task for that key gets this
            // fragment as its listener, and the button text is left to its callbacks.
            DownloadTask task = DownloadManager2.getInstance().getTask(adInfo.getTitle());
            if (task != null) {
                task.setListener(this);
            } else {
                actionButton.setText("立即下载");
            }
            ViewUtils.show(installTipLayout);
        }

        // The button looks active only while adInfo has a current task; otherwise it gets muted
        // text on a translucent gray.
        if (adInfo.getCurrentTask() != null) {
            actionButton.setTextColor(color(R.color.white));
            actionButton.setBackgroundResource(R.drawable.mini);
        } else {
            actionButton.setTextColor(color(R.color.text_sx));
            actionButton.setBackgroundColor(Color.parseColor("#26000000"));
        }
    }

    private void bindReviewState() { //审核状态
        // Only ads of type 1 show review state; for others the review views stay as
        // bindActionButton left them, hidden.
        if (ad.type != 1) {
            return;
        }
        // State 4 shows the under-review label, and state 5 the failure label plus the reason. Any
        // other state shows the upload button when uploads are allowed.
        if (adInfo.state == 4) {
            ViewUtils.show(checkingStateText);
            checkingStateText.setText("审核中");
        } else if (adInfo.state == 5) {

            ViewUtils.show(checkingStateText, failReasonText);
            String reason = "未通过原因\n" + adInfo.reason;

            // Only the heading, the characters up to and including the newline, is sized to 14;
            // the reason keeps the view's size.
            failReasonText.setText(SpanBuilder.create(reason).setAbsoluteSize(14, 0, "未通过原因\n".length()).build());
            checkingStateText.setText("审核未通过");
        } else {
            if (adInfo.showUploadButton) {
                ViewUtils.show(uploadImageButton);
            }
        }

    }


    private void bindUninstallOverlay() {
        // While isApkPending is true this method does nothing, so neither the overlay nor the
        // uninstall report happens.
        if (adInfo == null || adInfo.isApkPending()) return;
        // Reaching here with the package installed shows the overlay asking the user to uninstall
        // it and install again.
        if (PackageHelper.isPackageInstalled(adInfo.getSubtitle())) {
            // The field guard keeps one overlay at a time; the dismiss callback clears it so a
            // later bind can show it again.
            if (uninstallOverlay == null) {
                uninstallOverlay = Overlay.create(R.layout.overlay_cpa_uninstall).setOnCreated(new Overlay.OnOverlayCreated() {
                    @Override
                    public void onCreated(final Overlay overlay, View view) {
                        TextView desc = (TextView) view.findViewById(R.id.desc);
                        final TextView button = (TextView) view.findViewById(R.id.btn);
                        desc.setText("当安装的“" + adInfo.cpaExt.title + "”非本平台原始安装包，无法继续完成任务，请卸载后重新安装！");
                        View.OnClickListener listener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CrashTrail.getInstance().onClickEventEnter(v, ADCpaDetail.class);
                                // Clicks on the overlay's root view reach this listener too but
                                // match neither case, so they only record the click trail.
                                switch (v.getId()) {
                                    case R.id.btn:
                                        PackageHelper.uninstallPackage(adInfo.getSubtitle());
                                        EventLogger.logClick("被劫持弹窗", "卸载");
                                        OverlayHelper.dismiss(overlay);
                                        break;
                                    case R.id.close:
                                        OverlayHelper.dismiss(overlay);
                                        break;
                                }
                                CrashTrail.getInstance().onClickEventEnd(v, ADCpaDetail.class);
                            }
                        };
                        view.setOnClickListener(listener);
                        button.setOnClickListener(listener);
                        view.findViewById(R.id.close).setOnClickListener(listener);
                        EventLogger.logPageView("被劫持弹窗");
                    }
                }).setOnDismiss(new ActionCallback() {
                    @Override
                    public void call() {
                        uninstallOverlay = null;
                    }
                }).show(getHostActivity());
            }
            // Set on every bind that finds the package installed, including ones where the overlay
            // already existed.
            overlayShown = true;
        } else {
            // Runs on every bind with the package absent, including before any install. Each such
            // bind sends the uninstall report and resets apkState; the downloaded file is dropped
            // only once the user uninstalled the package the overlay named, so a cancelled install
            // can still be installed from the file the button offers.
            if (uninstallOverlay != null) {
                OverlayHelper.dismiss(uninstallOverlay);
                uninstallOverlay = null;
            }
            if (overlayShown) {
                apkFile = null;
                actionButton.setText("立即下载");
                ToastUtils.showShort("卸载成功，请重新下载");
                overlayShown = false;
            }
            AdApi.getInstance().reportCpaUninstall(adInfo.adId).subscribe(new EmptyObserver());
            EventLogger.logAdState("应用详情页", adInfo.getActionLabel(), adInfo.adId, "uninstall",
                    adInfo.isFirstTaskFlagged(), adInfo.state);
            adInfo.apkState = 0;
        }
    }

    @Override
    public void onShown() {
        // Pending coins are shown before the refetch, so the reward overlay does not wait on the
        // network.
        submitPendingReward();
        // initView already bound the info on the first show, so only later shows refetch it.
        if (!firstResume) {
            requestAdInfo();
        }
        firstResume = false;
        cancelCountDown();
        // A task still in pendingTask when the user returns is treated as unfinished: it is
        // dropped and the user is asked to start again.
        if (pendingTask != null) {
            pendingTask = null;
            ToastUtils.showLong("任务未完成，请点击任务按钮重新开始");
        }
    }

    /**
     * True until the first onShown, which skips the refetch.
     */
    private boolean firstResume = true;

    private void submitPendingReward() {
        // Zero or negative pending coins show nothing.
        if (pendingCoins > 0) {
            OverlayHelper.showGoldIconDefault(this, pendingCoins);
            EventLogger.pageViewBuilder("任务完成弹窗")
                    .putString("ad_id", adInfo.adId)
                    .putString("ad_type", adInfo.getActionLabel())
                    .report();
            pendingCoins = 0;
        }
    }

    @Override
    public void onClick(View v) {
        CrashTrail.getInstance().onClickEventEnter(v, ADCpaDetail.class);
        switch (v.getId()) {
            case R.id.ad_cpa_detail_btn:
                boolean noPermission = PermissionHelper.shouldShowUsageAccessGuide();
                // Without usage access the guide is shown and the tap ends here, so the click
                // trail is closed before returning.
                if (noPermission) {
                    AppUtils.showSettingsGuide(this, null);
                    CrashTrail.getInstance().onClickEventEnd(v, ADCpaDetail.class);
                    return;
                }
                // Links the info to this page before any launch, install or download step uses it.
                adInfo.setAdDetail(this);
                if (PackageHelper.isPackageInstalled(adInfo.getSubtitle())) {
                    PackageHelper.launchPackage(adInfo.getSubtitle());
                    // Launching starts task tracking only for a pending app with a current task;
                    // an installed package that is not pending gets an install-error toast
                    // instead.
                    if (adInfo.isApkPending()) {
                        pendingTask = adInfo.getCurrentTask();
                        if (pendingTask != null) {
                            AppActivateService.start(adInfo);
                        }
                    } else {
                        ToastUtils.showLong("应用安装错误，请按提示安装");
                    }
                    adInfo.hideProgress();
                } else {
                    // Recorded before installing or downloading, so onShown can tell on return
                    // whether the task was left unfinished.
                    pendingTask = adInfo.getCurrentTask();
                    if (apkFile != null) {
                        ReceiverApps.addTask(adInfo);
                        handleDownloaded(apkFile);
                    } else {
                        // download returns a boolean, and only true calls showEmpty; onFinish
                        // later calls showContent.
                        if (DownloadManager2.getInstance().download(adInfo.getTitle(), this)) {
                            adInfo.showEmpty();
                        }
                    }
                }
                // Click and state are reported for every branch that got past the permission
                // check.
                AdApi.getInstance().reportAdClick(adInfo.adId, adInfo.remain == 0 ? 0 : 1);
                EventLogger.logAdState("应用详情页", adInfo.getActionLabel(), adInfo.adId, "click",
                        adInfo.isFirstTaskFlagged(), adInfo.state);
                break;
            case R.id.task_upload_image:

                open(ADCpaUploadImage.newInstance(adInfo));
                break;
        }
        CrashTrail.getInstance().onClickEventEnd(v, ADCpaDetail.class);
    }

    /**
     * Cancels and clears any running timer; called on each show and on destroy.
     */
    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    private void startInstallWatch() {
        // A later install of the same offer reuses the watcher and restarts its monitoring; the
        // first call only constructs it with the callback.
        if (installTask != null) {
            installTask.startMonitoring();
        } else {
            installTask = new InstallWatcher(adInfo.getSubtitle(), new InstallWatcher.InstallCallback() {
                @Override
                public void onIntercepted() {
                    ToastUtils.showLong("应用安装错误，请按提示安装");
                    AdApi.getInstance().reportCpaInstallError(adInfo.adId).subscribe(new EmptyObserver());
                    EventLogger.logAdState("应用详情页", adInfo.getActionLabel(), adInfo.adId, "interrupt",
                            adInfo.isFirstTaskFlagged(), adInfo.state);
                    // apkState 1 marks the install as interrupted; bindUninstallOverlay sets it
                    // back to 0 on a bind that finds the package missing.
                    adInfo.apkState = 1;
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        cancelCountDown();
        // Stops install monitoring so the watcher's callback does not fire after the page is gone.
        if (installTask != null) {
            installTask.stopMonitoring();
        }
        super.onDestroy();
    }

    private void handleDownloaded(File apk) {
        // installApk reports whether installation could start; on failure the file is forgotten
        // and the next tap downloads again.
        boolean startInstall = PackageHelper.installApk(apk, App.instance());
        if (startInstall) {
            startInstallWatch();
        } else {
            apkFile = null;
            if (actionButton != null) {
                actionButton.setText("立即下载");
            }
        }
    }

    private void updateProgress(int progress) {
        if (actionButton != null) {
            actionButton.setText("正在下载 " + progress + "%");
        }
    }

    @Override
    public void onStart(long length) {
        ToastUtils.showShort("开始下载");
    }

    @Override
    public void onFinish(File file) {
        // Kept so a cancelled install can be retried from the same file.
        apkFile = file;
        if (adInfo != null) {
            adInfo.showContent();
        }
        handleDownloaded(file);
    }

    @Override
    public void onProgress(long percent, long total) {
        // Multiplying before dividing keeps the integer percentage: 512 of 2048 gives 100*512/2048
        // = 25, whereas dividing first would give 0.
        int progress = (int) (100 * percent / total);
        updateProgress(progress);
    }

    @Override
    public void onError(String error) {
        // A failed download is only logged; the button keeps its last progress text.
        EventLogger.logAdState("应用详情页", adInfo.getActionLabel(), adInfo.adId, "download_error",
                adInfo.isFirstTaskFlagged(), adInfo.state);
    }

    @Override
    public void onLazyLoad() {
    }

    @Override
    public void refresh() {
        requestAdInfo();
    }

    private void requestAdInfo() {
        // The subscriber is tied to the fragment's lifecycle; onStart shows the spinner, and both
        // success and an API error hide it.
        AdApi.getInstance().refreshCpaAd(adInfo.adId).subscribe(new ResponseSubscriber<VmCpa.VmCpaADInfo>(lifecycle) {
            @Override
            public void onSuccess(VmCpa.VmCpaADInfo result) {
                refreshLayout.setRefreshing(false);
                // The fetched info replaces adInfo as a whole, and everything is rebound from it.
                adInfo = result;
                bindAdInfo();

            }

            @Override
            public void onStart() {
                super.onStart();
                refreshLayout.setRefreshing(true);
            }

            @Override
            public void onApiError(ApiError e) {
                super.onApiError(e);
                refreshLayout.setRefreshing(false);
            }
        });
    }

}
