/*
 * Runs a mini-game page in the inherited browser and lets the page ask for a rewarded video ad.
 * loadRewardAd shows a loading overlay and asks ToutiaoAdManager for the ad. It reports the load
 * result back to the page as a "flappybird" bridge message, then plays the ad and logs each stage
 * through EventLogger. The exiting flag is set when back leaves the page, and every ad and
 * download callback checks it before its toasts and logging, so those stop once the user has left.
 * initView must run before loadRewardAd, because it creates the bridge message that the callbacks
 * fill.
 */
package com.meltezo.xinwenzhuan.controller;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.OverlayHelper;
import com.meltezo.xinwenzhuan.js.JsBridgeData;
import com.meltezo.xinwenzhuan.platform.ad.ToutiaoAdManager;
import com.galriria.base.ActionCallback;
import com.galriria.base.helper.ToastUtils;
import com.galriria.base.view.Overlay;
import com.xubai.taojinhao.R;

/**
 * Description: 小游戏的管理
 */

public class BrowserGame extends BrowserTXW {

    /**
     * Non-null only while an overlay exists; its dismiss callback sets it back to null, so the
     * next initRefresh builds a fresh one.
     */
    private Overlay loadingOverlay;
    /**
     * Set once the user backs out past the loading overlay and never cleared, so late ad and
     * download callbacks skip their toasts and tracking.
     */
    private boolean exiting;
    /**
     * One message object is reused for every load result; each callback overwrites its "loaded"
     * param before sending.
     */
    private JsBridgeData gameBridgeData;

    public static BrowserGame newInstance(String url_) {
        BrowserGame frag = new BrowserGame();
        frag.url = url_;
        return frag;
    }

    @Override
    public void initView() {
        super.initView();
        // Built after the superclass has set up the page; loadRewardAd dereferences it in both
        // outcomes.
        gameBridgeData = new JsBridgeData();
        gameBridgeData.func = "flappybird";
    }

    @Override
    public boolean onBackPressed() {
        // 优先关闭加载广告的弹窗
        if (loadingOverlay != null&& loadingOverlay.isAdded()) {
            // A back press while the overlay shows only closes the overlay and stays on the page,
            // leaving exiting false so a pending ad can still play.
            OverlayHelper.dismiss(loadingOverlay);
            return true;
        }
        // Reached only when no overlay is showing; from here on the ad and download callbacks skip
        // their toasts and tracking.
        exiting = true;
        return super.onBackPressed();
    }

    private void initRefresh() {
        // An overlay still in place is reused rather than a second one being created when another
        // load is requested.
        if (loadingOverlay == null) {
            loadingOverlay = Overlay.create(R.layout.__overlay_load)
                    .setOnDismiss(new ActionCallback() {
                        @Override
                        public void call() {
                            loadingOverlay = null;
                        }
                    });
        }
        loadingOverlay.show(getHostActivity());
    }

    /**
     * 加载并播放激励视频广告
     *
     * @param rewardId
     */
    public void loadRewardAd(final String rewardId) {
        // The request is logged first, so every attempt is counted even when loading then fails.
        trackAdEvent("request", rewardId, "TTRewardGame");
        initRefresh();
        ToutiaoAdManager.loadRewardVideoAd(rewardId, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int i, String error) {
                // The page hears loaded=0 on failure and loaded=1 on success, so the game can
                // react either way.
                gameBridgeData.putParam("loaded", 0);
                webView.sendData(gameBridgeData.toJson());
                OverlayHelper.dismiss(loadingOverlay);
                // The reason is the error text with the code appended, e.g. "timeout" and 5 give
                // "timeout5".
                trackAdEventExtra("error", rewardId, "TTRewardGame", error + i);
                ToastUtils.showShort("加载失败，请重试");
            }

            @Override
            public void onRewardVideoCached() {

            }

            @Override
            public void onRewardVideoAdLoad(final TTRewardVideoAd ad) {
                // The page is told of success before the exiting check, so it still gets loaded=1
                // while the user is leaving.
                gameBridgeData.putParam("loaded", 1);
                webView.sendData(gameBridgeData.toJson());

                if (exiting) {
                    return;
                }

                // The overlay is dismissed here only when the ad is still wanted; the ad is then
                // shown after its listeners are attached.
                OverlayHelper.dismiss(loadingOverlay);
                trackAdEvent("loaded", rewardId, "TTRewardGame");

                ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    // Per-ad toggle starting false: the first bar click shows "下载开始" and sets it
                    // true, the second shows "下载暂停" and sets it false, and so on alternately.
                    private boolean downloadPaused;
                    @Override
                    public void onAdShow() {
                        if (exiting) {
                            return;
                        }

                        trackAdEvent("exposure", rewardId, "TTRewardGame");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        if (exiting) {
                            return;
                        }

                        // 下载类广告
                        if (ad.getInteractionType() == 4) {
                            if (downloadPaused) {
                                ToastUtils.showShort("下载暂停");
                            } else {
                                ToastUtils.showShort("下载开始");
                            }
                            downloadPaused = !downloadPaused;
                        }
                        trackAdEvent("click", rewardId, "TTRewardGame");
                    }

                    @Override
                    public void onAdClose() {
                        if (exiting) {
                            return;
                        }
                        trackAdEvent("skip", rewardId, "TTRewardGame");
                    }

                    @Override
                    public void onVideoComplete() {
                        if (exiting) {
                            return;
                        }
                        trackAdEvent("reward", rewardId, "TTRewardGame");
                    }

                    @Override
                    public void onVideoError() {

                    }

                    @Override
                    public void onRewardVerify(boolean b, int i, String s) {

                    }
                });

                // The download listener is attached only for the same interaction type that drives
                // the toggle above, and before the ad is shown.
                if (ad.getInteractionType() == 4) {
                    // 设置下载监听
                    ad.setDownloadListener(new AdDownloadListener(rewardId));
                }
                ad.showRewardVideoAd(getHostActivity());
            }
        });
    }

    /**
     * Every ad event from this screen is logged under "game" with an empty reason;
     * trackAdEventExtra is the variant that carries one.
     */
    private void trackAdEvent(String eventCode, String advId, String from) {
        EventLogger.logAdReason(eventCode, advId, "game", from, "");
    }

    private void trackAdEventExtra(String eventCode, String advId, String from, String reason) {
        EventLogger.logAdReason(eventCode, advId, "game", from, reason);
    }

    /**
     * An inner class so it can read the fragment's exiting flag; adCode is the reward id of the ad
     * that was loaded. Only failure, finish and install produce a toast and an event.
     */
    private class AdDownloadListener implements TTAppDownloadListener {

        private String adCode;

        public AdDownloadListener(String adCode) {
            this.adCode = adCode;
        }

        @Override
        public void onIdle() {
            //前端不做操作
        }

        @Override
        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            //前端不做操作
        }

        @Override
        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            //前端不做操作
        }

        @Override
        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            if (exiting) {
                return;
            }
            ToastUtils.showShort("下载失败");
            trackAdEvent("download_failed", adCode, "TTRewardGame");
        }

        @Override
        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            if (exiting) {
                return;
            }
            ToastUtils.showShort("下载完成");
            trackAdEvent("download_finish", adCode, "TTRewardGame");
        }

        @Override
        public void onInstalled(String fileName, String appName) {
            if (exiting) {
                return;
            }
            ToastUtils.showShort("安装完成");
            trackAdEvent("install_finish", adCode, "TTRewardGame");
        }
    }

}
