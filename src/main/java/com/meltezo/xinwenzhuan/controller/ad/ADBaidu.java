/*
 * Shows a Baidu native download ad (title, image, icon and description) and guides the user
 * through downloading, installing and opening the advertised app. The button state comes from two
 * checks: whether the package is installed, and whether an APK with the matching package name sits
 * in a fixed Baidu download folder. refreshActionButton picks one of three states from these
 * checks, and a one-second repeating timer polls the folder after a download click. When adModel
 * is loading, the fragment registers it with ReceiverApps and as its refresh callback, so
 * onRefresh updates the button and fires the ActionCallback. onDestroy undoes both registrations
 * and stops the timer.
 */
package com.meltezo.xinwenzhuan.controller.ad;

import android.os.CountDownTimer;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobad.feeds.NativeResponse;
import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.meltezo.xinwenzhuan.broadcast.ReceiverApps;
import com.meltezo.xinwenzhuan.helper.AppUtils;
import com.meltezo.xinwenzhuan.helper.ImageLoader;
import com.meltezo.xinwenzhuan.helper.PackageHelper;
import com.meltezo.xinwenzhuan.helper.PermissionHelper;
import com.meltezo.xinwenzhuan.helper.SpanBuilder;
import com.meltezo.xinwenzhuan.model.NewsListView;
import com.meltezo.xinwenzhuan.model.RefreshCallback;
import com.meltezo.xinwenzhuan.remote.api.AdApi;
import com.meltezo.xinwenzhuan.remote.model.VmAdInfo;
import com.meltezo.xinwenzhuan.service.AppActivateService;
import com.meltezo.xinwenzhuan.view.DrawableTextView;
import com.galriria.base.ActionCallback;
import com.galriria.base.ListUtil;
import com.galriria.base.controller.BaseFragment;
import com.xubai.taojinhao.R;

import java.io.File;
import java.io.FileFilter;

@Instrumented
public class ADBaidu extends BaseFragment implements View.OnClickListener, RefreshCallback {
    private static final String downloadDir;

    static {
        // Fixed folder on external storage that isApkDownloaded scans for finished downloads.
        downloadDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.meltezo.xinwenzhuan/files/bddownload/";
    }

    NewsListView adModel;
    private ImageView imageView;
    private ImageView iconView;
    private TextView nameView;
    private TextView descView;
    private TextView downloadHintView;
    private TextView downloadTipView;
    private DrawableTextView actionView;
    private DownloadStateTimer countDownTimer;
    private ActionCallback callback;
    private NativeResponse nativeResponse;
    private VmAdInfo.ADInfo adInfo;

    public ADBaidu() {
    }

    public static ADBaidu newInstance(NewsListView model, NativeResponse nativeResponse, VmAdInfo.ADInfo adInfo) {
        ADBaidu fragment = new ADBaidu();
        fragment.adModel = model;
        fragment.nativeResponse = nativeResponse;
        fragment.adInfo = adInfo;
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.ad_bd;
    }

    public ADBaidu setCallback(ActionCallback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public void initView() {
        imageView = (ImageView) findView(R.id.ad_placeholder_image);
        iconView = (ImageView) findView(R.id.ad_placeholder_icon);
        nameView = (TextView) findView(R.id.ad_placeholder_name);
        descView = (TextView) findView(R.id.ad_placeholder_desc);
        downloadHintView = (TextView) findView(R.id.ad_placeholder_download_hint);
        downloadTipView = (TextView) findView(R.id.ad_placeholder_download_tip);
        actionView = (DrawableTextView) findView(R.id.action);
        // Integer.MAX_VALUE milliseconds is about 24.8 days, so with 1000 ms ticks the timer in
        // practice runs until onTick or onDestroy cancels it.
        countDownTimer = new DownloadStateTimer(Integer.MAX_VALUE, 1000);

        // Only a loading model is registered for app events and refresh callbacks. onDestroy
        // removes it and clears the callback again.
        if (adModel.isLoading()) {
            ReceiverApps.addTask(adModel);
            adModel.setRefreshCallback(this);
        }

        actionView.setOnClickListener(this);
        actionView.setText("点击下载");

        bindAdInfo();
        isApkDownloaded();
    }

    @Override
    public void onClick(View v) {
        CrashTrail.getInstance().onClickEventEnter(v, ADBaidu.class);
        switch (v.getId()) {
            case R.id.action:
                // When the usage-access guide must be shown, the click goes to the settings guide
                // instead of the SDK, and no click is reported.
                if (PermissionHelper.shouldShowUsageAccessGuide()) {
                    AppUtils.showSettingsGuide(this, adInfo.id);
                } else {
                    nativeResponse.handleClick(actionView);
                    // Polling starts only when the app is neither downloaded nor installed. The
                    // same branch shows the low-storage dialog and calls showEmpty on the model.
                    if (!isApkDownloaded() && !isAppInstalled() && (countDownTimer != null)) {
                        countDownTimer.start();
                        PermissionHelper.showLowStorageDialog(this);
                        adModel.showEmpty();
                    }
                    // If the app is already installed while the model is loading, the click starts
                    // the activation service for this model.
                    if (isAppInstalled() && adModel.isLoading()) {
                        AppActivateService.start(adModel);
                        adModel.hideProgress();
                    }
                    AdApi.getInstance().reportAdClick(adInfo.id); // 广告点击上报
                }
                break;
        }
        CrashTrail.getInstance().onClickEventEnd(v, ADBaidu.class);
    }

    @Override
    public void onShown() {
        super.onShown();
        // Runs on every show, so returning from the installer or the app updates the button text
        // and hints.
        refreshActionButton();
    }

    private void bindAdInfo() {
        if (nativeResponse != null) {
            getTitleBar().setTitle(nativeResponse.getTitle());
            ImageLoader.loadFragmentImage(this, nativeResponse.getImageUrl(), imageView, false);
            ImageLoader.loadFragmentImage(this, nativeResponse.getIconUrl(), iconView, false);
            nameView.setText(nativeResponse.getTitle());
            descView.setText(nativeResponse.getDesc());
        }
    }

    @Override
    public void onRefresh() {
        refreshActionButton();
        if (null != callback) {
            callback.call();
        }
    }

    @Override
    public void onLazyLoad() {

    }

    @Override
    public void refresh() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ReceiverApps.removeTask(adModel);
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (null != adModel) {
            adModel.setRefreshCallback(null);
        }
    }

    private class DownloadStateTimer extends CountDownTimer {

        DownloadStateTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick rescans the folder. Once a matching APK is found, or there is no response,
            // the button reads install and the timer stops itself.
            if (isApkDownloaded() || nativeResponse == null) {
                actionView.setText("安装");
                cancel();
            } else {
                actionView.setText("正在下载");
            }
        }

        @Override
        public void onFinish() {
        }
    }

    /**
     * Files are kept when their path ends in "apk". Each one is parsed for its package name and
     * compared with the ad's package, and the first match returns true. The loop runs only when
     * ListUtil.isEmpty reports the array non-empty.
     */
    private boolean isApkDownloaded() {
        File dir = new File(downloadDir);
        File[] apks = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.getAbsolutePath().endsWith("apk");
            }
        });
        if (!ListUtil.isEmpty(apks)) {
            for (File file : apks) {
                if (PackageHelper.getApkPackageName(file.getAbsolutePath()).equals(nativeResponse.getAppPackage())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks installed first, then downloaded, then neither. Each state has a gift-icon variant
     * for a loading model. The colored ranges in those variants are hard-coded character offsets
     * into the literal text, so changing the wording means recounting them.
     */
    private void refreshActionButton() {
        if (isAppInstalled()) {
            actionView.setText("打开");
            downloadTipView.setText("打开提示");
            if (adModel.isLoading()) {
                actionView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ad_gift_red, 0);

                String text = "通过此页面打开、注册并登录使用一段时间，就可获得惊喜礼盒";
                int green = color(R.color.color);
                downloadHintView.setText(SpanBuilder.create(text)
                        .setForegroundColor(green, 0, 10)
                        .setForegroundColor(green, 24, text.length())
                        .build());
            } else {
                actionView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                downloadHintView.setText("您已安装，请打开、登录并使用一段时间~");
            }
        } else if (isApkDownloaded()) {
            actionView.setText("安装");
            downloadTipView.setText("安装提示");
            if (adModel.isLoading()) {
                actionView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ad_gift_red, 0);

                String text = "1.您已下载，可直接安装此应用\n2.通过此页面打开、注册并登录使用一段时间，就可获得惊喜礼盒";
                int green = color(R.color.color);
                downloadHintView.setText(SpanBuilder.create(text)
                        .setForegroundColor(green, 18, 28)
                        .setForegroundColor(green, 42, text.length())
                        .build());
            } else {
                actionView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                downloadHintView.setText("您已下载，请安装、注册并登录使用一段时间~");
            }
        } else {
            actionView.setText("点击下载");
            downloadTipView.setText("下载提示");
            if (adModel.isLoading()) {
                actionView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ad_gift_red, 0);

                String text = "1.下载并安装此应用\n2.通过此页面打开、注册并登录使用一段时间，就可获得惊喜礼盒";
                int green = color(R.color.color);
                downloadHintView.setText(SpanBuilder.create(text)
                        .setForegroundColor(green, 13, 23)
                        .setForegroundColor(green, 37, text.length())
                        .build());
            } else {
                actionView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                downloadHintView.setText("下载软件、注册并使用一段时间，请在wifi环境下下载使用~");
            }
        }
    }

    private boolean isAppInstalled() {
        // Returns false when there is no ad response, so a missing response never reaches
        // PackageHelper.
        return nativeResponse != null && PackageHelper.isPackageInstalled(nativeResponse.getAppPackage());
    }
}
