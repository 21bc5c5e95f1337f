/*
 * Plays a feed ad's video and loads the ad's click URL in an X5WebView on the same page. Both need
 * the ad extension copied in by newInstance; without it, initView builds nothing. Playback
 * position goes out to every video play report in whole seconds. When the ad item is in its
 * loading state, a 30-second timer requests a reward credit once, with at most one retry carrying
 * a server-supplied time. Downloads started from the web view are split by URL suffix. Hiding,
 * showing and destroying the fragment pause, restart and release the player.
 */
package com.meltezo.xinwenzhuan.controller.ad;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.View;

import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.meltezo.lib_tentent.utils.X5WebView;
import com.meltezo.player.base.listener.OnProgressChangeListener;
import com.meltezo.player.noland.NoLandVideoController;
import com.meltezo.player.standard.StandardVideoView;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.controller.Guide1;
import com.meltezo.xinwenzhuan.helper.ImageLoader;
import com.meltezo.xinwenzhuan.helper.OverlayHelper;
import com.meltezo.xinwenzhuan.helper.download.DownloadManager2;
import com.meltezo.xinwenzhuan.model.AdConfigManager;
import com.meltezo.xinwenzhuan.model.feedad.AdItem;
import com.meltezo.xinwenzhuan.remote.api.RewardApi;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmAdInfo;
import com.meltezo.xinwenzhuan.remote.model.VmCredit;
import com.tencent.smtt.sdk.DownloadListener;
import com.galriria.base.ActionCallback;
import com.galriria.base.ListUtil;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.helper.ToastUtils;
import com.xubai.taojinhao.R;

/**
 * 原生广告的视频播放器
 */
@Instrumented
public class AdApiVideoPlayer extends BaseFragment implements View.OnClickListener{

    /**
     * Called after the credit response succeeds, including both anonymous outcomes; set through
     * the chainable setListener.
     */
    protected ActionCallback listener;
    private AdItem adItem;
    private VmAdInfo.ADExt ext;
    private X5WebView webView;
    private StandardVideoView videoPlayer;
    /**
     * Set by the first credit request so that a repeated mode-0 call sends nothing; a mode-1 retry
     * ignores it.
     */
    private boolean requested;
    private View adContainer;

    /**
     * ext is copied only when the item has an ad extension; otherwise it stays null and initView
     * returns before finding any view.
     */
    public static AdApiVideoPlayer newInstance(AdItem item) {
        AdApiVideoPlayer fragment = new AdApiVideoPlayer();
        fragment.adItem = item;
        if (item.hasAdExt()) {
            fragment.ext = item.adInfo.ext;
        }
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.ad_api_video;
    }

    @Override
    public void initView() {
        // Returning here leaves videoPlayer, webView and adContainer null, which is why the
        // lifecycle methods below check them for null.
        if (ext == null) {
            return;
        }
        getSwipeBackLayout().setEnableGesture(false);
        videoPlayer = (StandardVideoView) findView(R.id.video_player);
        webView = (X5WebView) findView(R.id.web_view);
        adContainer = findView(R.id.video_ad_container);
        NoLandVideoController videoController = new NoLandVideoController(App.instance());
        videoController.setPlayRes(com.meltezo.player.R.mipmap.ic_action_play);
        videoController.setOnProgressChangeListener(new OnProgressChangeListener() {
            @Override
            public void onProgressChanged(int progress, int duration, int bufferPercentage) {
                // Also checked inside the callback because ext may hold no reports or be absent at
                // the time progress fires.
                if (ext == null || ListUtil.isEmpty(ext.videoPlayReports)) {
                    return;
                }
                for (VmAdInfo.ADExt.VideoPlayReport report : ext.videoPlayReports) {
                    // The controller reports milliseconds and the reports take whole seconds, so
                    // 45300 ms becomes 45 by integer division.
                    int progressSecond = progress / 1000;
                    report.reportPlayProgress(progressSecond);
                }
            }
        });
        videoPlayer.getVideoView().setVideoController(videoController);
        // Only the first track URL is shown as the thumbnail, with the same drawable used as the
        // loading and error placeholder.
        if (ListUtil.isNotEmpty(ext.getTrackUrls())) {
            ImageLoader.loadFragmentImageWithPlaceholder(
                    this, ext.getTrackUrls().get(0), videoController.getThumb(), true, R.drawable.bg_default_placeholder, R.drawable.bg_default_placeholder);
        }

        // The controller is attached and prepared before the URL is set and playback starts.
        videoController.prepare();
        videoPlayer.setUrl(ext.videoUrl);
        videoPlayer.start();
        // Needs webView, so it must run after findView has assigned it.
        loadClickUrl();
        if (adItem.isLoading()) {
            ToastUtils.showShort("停留30秒即可领取奖励");
            // Posted on the main handler and skipped if the fragment has been detached by the time
            // 30000 ms pass; the request id comes from adItem.formatNow.
            getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isDetached()) {
                        requestCredit(adItem.formatNow(), 0);
                    }
                }
            }, 30000);
        }
    }

    private void loadClickUrl() {
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // startActivity needs an attached fragment, so a download fired after detaching is
                // ignored.
                if (!isAdded()) {
                    return;
                }
                // The suffix test is case-sensitive and covers the whole URL, so "a.apk" downloads
                // silently while "a.APK" or "a.apk?x=1" is handed to an ACTION_VIEW intent.
                if (url.endsWith(".apk")) {
                    ToastUtils.showShort("开始下载");
                    DownloadManager2.getInstance().
                            downloadSilently(url);
                } else {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // The listener is set before loading so that a download triggered by the first page is
        // caught.
        webView.loadUrl(ext.clkUrl);
        webView.setVisibility(View.VISIBLE);
    }

    /**
     * mode 0 is the timed first attempt and mode 1 the retry; requested is set before the call, so
     * a second mode-0 call sends nothing even if the first is still in flight.
     */
    private void requestCredit(String requestId, final int mode) {
        if (!requested || mode == 1) {
            requested = true;
            RewardApi.getInstance().loadCredit(requestId, AdConfigManager.getAdInfo().timeSlot)
                    .subscribe(new ResponseSubscriber(lifecycle) {
                        @Override
                        public void onSuccess(Object data) {
                            handleCredit((VmCredit) data);
                        }

                        public void handleCredit(VmCredit credit) {
                            // Checked in order: anonymous success, anonymous failure, success,
                            // retry, then failure; both anonymous branches show the same overlay
                            // and link to Guide1.
                            if (credit.isAnonymousSuccess()) {
                                OverlayHelper.showAnonymousCredit(
                                        AdApiVideoPlayer.this,
                                        credit.code, adItem.gold + "金币",
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                CrashTrail.getInstance().onClickEventEnter(v, AdApiVideoPlayer.class);
                                                AdApiVideoPlayer.this.open(Guide1.newInstance(true));
                                                CrashTrail.getInstance().onClickEventEnd(v, AdApiVideoPlayer.class);
                                            }
                                        });
                                if (listener != null) listener.call();
                            } else if (credit.isAnonymousFailure()) {
                                OverlayHelper.showAnonymousCredit(
                                        AdApiVideoPlayer.this,
                                        credit.code, adItem.gold + "金币",
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                CrashTrail.getInstance().onClickEventEnter(v, AdApiVideoPlayer.class);
                                                AdApiVideoPlayer.this.open(Guide1.newInstance(true));
                                                CrashTrail.getInstance().onClickEventEnd(v, AdApiVideoPlayer.class);
                                            }
                                        });
                                if (listener != null) listener.call();
                            } else if (credit.isSuccess()) {
                                if (listener != null) listener.call();
                            } else if (credit.needsRetry() && mode == 0) {
                                requestCredit(adItem.formatGold(
                                        credit.result.getTime()), 1);
                            } else {
                                // The toast includes the response code.
                                ToastUtils.showShort("获取金币失败 " + credit.code);
                            }
                        }
                    });
        }
    }

    public AdApiVideoPlayer setListener(ActionCallback listener) {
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
        // The ad container is shown only in portrait and hidden in any other orientation.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            adContainer.setVisibility(View.VISIBLE);
        } else {
            adContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onBackPressed() {
        // The player gets the back press first; if it consumes it, the fragment does not handle
        // it.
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
        super.onDestroy();
        if (videoPlayer != null) {
            videoPlayer.release();
            videoPlayer = null;
        }
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        // Every play report is marked useful once the page is destroyed.
        if (ext != null && ListUtil.isNotEmpty(ext.videoPlayReports)) {
            for (VmAdInfo.ADExt.VideoPlayReport report : ext.videoPlayReports) {
                report.isUseful = true;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The click is only wrapped between CrashTrail enter and end calls.
        CrashTrail.getInstance().onClickEventEnter(v, AdApiVideoPlayer.class);
        v.getId();
        CrashTrail.getInstance().onClickEventEnd(v, AdApiVideoPlayer.class);
    }
}
