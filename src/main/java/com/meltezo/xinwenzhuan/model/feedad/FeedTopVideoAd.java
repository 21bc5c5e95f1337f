/*
 * Loads one video ad for the feed top slot from the source chosen by adInfo.type, and grants a
 * reward at most once per item. setupAdView dispatches to a loader, and every loader stores the
 * ready ad in adObject and then calls notifyTab. A non-null adObject makes isDirectDownload true,
 * and that enables the 1800 view type, the reward layout in onBind and the show calls in
 * onItemClick. onItemClick casts adObject back to the type that the same loader stored. The reward
 * paths (closing, completing, the result listener, or ten seconds after a click inside the ad) all
 * call grantReward. grantReward uses rewardGranted and the config's isClick flag, so later
 * callbacks change nothing and the item returns to the plain type.
 */
package com.meltezo.xinwenzhuan.model.feedad;

import android.graphics.Point;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mobads.rewardvideo.RewardVideoAd;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.meltezo.xinwenzhuan.controller.MainActivity;
import com.meltezo.xinwenzhuan.controller.TabBase;
import com.meltezo.xinwenzhuan.controller.ad.AdApiRewardVideoPlayer;
import com.meltezo.xinwenzhuan.controller.ad.AdTTDrawVideo;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.ImageLoader;
import com.meltezo.xinwenzhuan.helper.RequestSigner;
import com.meltezo.xinwenzhuan.model.AdConfigManager;
import com.meltezo.xinwenzhuan.platform.tracking.LandingTracker;
import com.meltezo.xinwenzhuan.platform.ad.GdtNativeAdCache;
import com.meltezo.xinwenzhuan.platform.ad.ToutiaoAdManager;
import com.meltezo.xinwenzhuan.remote.api.AdApi;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmAd3rd;
import com.meltezo.xinwenzhuan.remote.model.VmAdInfo;
import com.meltezo.xinwenzhuan.remote.model.VmConf;
import com.meltezo.xinwenzhuan.viewholder.feed.FeedRecyclerHolder;
import com.android.lib_http.ApiError;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;
import com.galriria.base.ActionCallback;
import com.galriria.base.Callback;
import com.galriria.base.ListUtil;
import com.galriria.base.StringUtil;
import com.galriria.base.controller.ControllerState;
import com.galriria.base.helper.ViewUtils;

import java.util.ArrayList;

public class FeedTopVideoAd extends AdItem {

    /**
     * Ready ad from the active source: TTFullScreenVideoAd, TTRewardVideoAd, TTDrawFeedAd,
     * VmAdInfo.ADInfo, RewardVideoAD or the Baidu RewardVideoAd. It stays null until a loader
     * succeeds.
     */
    private Object adObject;
    /**
     * Created on the first onItemClick. The ten second reward timers are posted on it, so the
     * callbacks that post assume a click has already happened.
     */
    private Handler handler;
    private RewardVideoAd baiduRewardAd;
    private RewardVideoAD gdtRewardAd;
    /**
     * Lets grantReward run its body only once, even if close, completion and a delayed click all
     * fire for the same video.
     */
    private boolean rewardGranted = false;
    /**
     * Makes sure the download event is sent once, however many progress callbacks arrive.
     */
    private boolean downloadStarted = false;
    /**
     * Makes sure install_finish is sent once per item.
     */
    private boolean installGranted = false;
    /**
     * Download listener built by createDownloadListener and shared by the full screen and reward
     * video loaders.
     */
    private TTAppDownloadListener downloadListener;

    public FeedTopVideoAd(VmAdInfo.ADInfo adInfo, int gold, int position, TabBase tabRef) {
        // The slot position is passed where the base class takes baseGold. That is why
        // reportEvent's position and formatGold's baseGold carry it, while gold is kept in its own
        // field.
        super(adInfo, false, position, false, tabRef);
        this.gold = gold;
    }

    @Override
    public int getTypeId() {
        // Returns 1800 only when an ad is ready and the feedTopAd config exists and has not been
        // clicked. Once grantReward sets isClick, the same item returns 101.
        if (isDirectDownload() && AdConfigManager.getAdInfo().feedTopAd != null && !AdConfigManager.getAdInfo().feedTopAd.isClick) {
            return 1800;
        }
        return 101;
    }

    @Override
    protected String getAdSource() {
        return "";
    }

    @Override
    protected void setupAdView() {
        if (isDirectDownload()) {
            return;
        }
        // Type 26 loads a full screen video when the extend type is four and a reward video
        // otherwise. Type 18 loads a draw feed ad, 27 an ad fetched through AdApi, 2 a Baidu video
        // only when extendType is 3, and 38 a GDT reward video. Any other type loads nothing.
        switch (adInfo.type) {
            case 26: {
                if (adInfo.ext.isExtendTypeFour()) {
                    loadFullScreenVideo();
                    break;
                }
                loadRewardVideo();
                break;
            }
            case 18: {
                loadDrawVideo();
                break;
            }
            case 27: {
                loadApiVideo();
                break;
            }
            case 2: {
                if (adInfo.ext.extendType == 3) {
                    loadBaiduVideo();
                }
                break;
            }
            case 38: {
                loadGdtVideo();
                break;
            }
        }
    }

    /**
     * Left empty so no icon is bound here; onBind loads the first config image into adIcon itself.
     */
    @Override
    protected <V extends FeedRecyclerHolder> void bindAdIcon(TabBase context, V holder) {

    }

    @Override
    public <V> void onBind(final TabBase context, V holder) {
        FeedRecyclerHolder h = (FeedRecyclerHolder) holder;
        viewHolder = h;
        // The reward layout needs a ready ad, gold above 0 and an existing, unclicked feedTopAd
        // config. If any of these is missing, the item only gets showItemView.
        if (!isDirectDownload() || gold <= 0 || AdConfigManager.getAdInfo().feedTopAd == null || AdConfigManager.getAdInfo().feedTopAd.isClick) {
            showItemView(h);
            return;
        }
        // A height of 0 marks an item not yet opened, so exposure is reported as it is expanded to
        // wrap its content.
        if (h.itemView.getHeight() == 0) {
            reportEvent("exposure");
            ViewUtils.setHeight(h.itemView, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (ListUtil.isNotEmpty(adInfo.ext.imgUrl)) {
            ImageLoader.loadFragmentImage(context, adInfo.ext.imgUrl.get(0), h.adIcon, false);
        }
    }

    @Override
    public void onItemClick(final TabBase context, final View v, Point[] points) {
        if (!isDirectDownload()) {
            return;
        }
        // The delayed reward runnables posted from the ad callbacks need this handler to exist.
        if (handler == null) {
            handler = new Handler();
        }
        reportEvent("click");
        // Each case must cast adObject to the same class that the loader for that type stored.
        switch (adInfo.type) {
            case 26: {
                if (adInfo.ext.isExtendTypeFour()) {
                    TTFullScreenVideoAd fullScreenVideoAd = (TTFullScreenVideoAd) adObject;
                    fullScreenVideoAd.showFullScreenVideoAd(context.getHostActivity());
                    break;
                }
                TTRewardVideoAd rewardVideoAd = (TTRewardVideoAd) adObject;
                rewardVideoAd.showRewardVideoAd(context.getHostActivity());
                break;
            }
            case 18: {
                // A draw ad opens in a full page AdTTDrawVideo, and its result listener grants the
                // reward on any result.
                VmConf.VideoReward videoReward = new VmConf.VideoReward();
                videoReward.adId = this.adInfo.id;
                videoReward.appId = this.adInfo.ext.appId;
                AdTTDrawVideo tt_sdk = AdTTDrawVideo.newInstance(videoReward, (TTDrawFeedAd) adObject, 2);
                MainActivity.open(tt_sdk.setResultListener(new ControllerState.ResultListener() {
                    @Override
                    public void onResult(ControllerState.ResultHolder resultHolder) {
                        grantReward();
                    }
                }));
                break;
            }
            case 27: {
                // The API ad plays in AdApiRewardVideoPlayer with auto finish off. It rewards
                // through its reward callback, or ten seconds after a click inside the ad.
                final AdApiRewardVideoPlayer player = AdApiRewardVideoPlayer.newInstance((VmAdInfo.ADInfo) adObject, null, 4);
                player.setAutoFinish(false);
                player.setRewardCallback(new ActionCallback() {
                    @Override
                    public void call() {
                        grantReward();
                    }
                });
                player.setClickCallback(new Callback<Boolean>() {
                    @Override
                    public void onResult(Boolean aBoolean) {
                        reportEvent("in_ad_click");
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                grantReward();
                            }
                        }, 1000 * 10);
                    }
                });
                MainActivity.open(player);
                break;
            }
            case 2: {
                // The Baidu ad is shown only when it reports ready; otherwise the tap sends just
                // the click event.
                if (adInfo.ext.extendType == 3 && baiduRewardAd != null && baiduRewardAd.isReady()) {
                    baiduRewardAd.show();
                }
                break;
            }
            // adObject here is the same RewardVideoAD that loadGdtVideo keeps in gdtRewardAd.
            case 38: {
                ((RewardVideoAD) adObject).showAD();
                break;
            }
        }
    }

    @Override
    public <V> void onExpose(TabBase context, V holder) {

    }

    @Override
    public <V> void onAction(TabBase context, V holder) {

    }

    @Override
    public boolean isDirectDownload() {
        // Any source's loaded ad, and nothing else, makes the item active.
        return this.adObject != null;
    }

    private void loadFullScreenVideo() {
        // Load errors are ignored, so adObject stays null and the item keeps its placeholder type.
        reportEvent("request");
        ToutiaoAdManager.loadFullScreenVideoAd(adInfo.ext.posId, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                reportEvent("request_success");
                adObject = ad;
                ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        reportEvent("play");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        // A click inside the ad grants the reward after 10000 ms (1000 * 10).
                        // rewardGranted keeps the later close from rewarding a second time.
                        reportEvent("in_ad_click");
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                grantReward();
                            }
                        }, 1000 * 10);
                    }

                    @Override
                    public void onAdClose() {
                        // Closing grants the reward even when the video was skipped.
                        grantReward();
                    }

                    @Override
                    public void onVideoComplete() {
                        reportEvent("play_over");
                    }

                    @Override
                    public void onSkippedVideo() {
                        reportEvent("jump");
                    }
                });
                // For download style ads, the shared listener is attached so download and install
                // events get reported.
                if (ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                    createDownloadListener();
                    ad.setDownloadListener(downloadListener); // 注册下载监听器
                }
                // notifyTab runs after adObject is set, so anything it triggers already sees
                // isDirectDownload as true.
                notifyTab();
            }

            @Override
            public void onFullScreenVideoCached() {
            }
        });
    }

    private void loadRewardVideo() {
        reportEvent("request");
        // Follows the same flow as loadFullScreenVideo. onRewardVerify is ignored, so the reward
        // comes only from closing or from a click inside the ad.
        ToutiaoAdManager.loadRewardVideoAd(adInfo.ext.posId, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                reportEvent("request_success");
                adObject = ad;
                ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        reportEvent("play");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        reportEvent("in_ad_click");
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                grantReward();
                            }
                        }, 1000 * 10);
                    }

                    @Override
                    public void onAdClose() {
                        grantReward();
                    }

                    @Override
                    public void onVideoComplete() {
                        reportEvent("play_over");
                    }

                    @Override
                    public void onVideoError() {
                    }

                    @Override
                    public void onRewardVerify(boolean b, int i, String s) {

                    }
                });
                if (ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                    createDownloadListener();
                    ad.setDownloadListener(downloadListener); // 注册下载监听器
                }
                notifyTab();
            }

            @Override
            public void onRewardVideoCached() {
            }
        });
    }

    private void loadDrawVideo() {
        reportEvent("request");
        // The app id from the config is set on the manager before it polls for a draw ad.
        ToutiaoAdManager.setAppId(adInfo.ext.appId);
        ToutiaoAdManager.pollDrawFeedAd(adInfo.ext.posId, new ToutiaoAdManager.DrawAdListener() {
            @Override
            public void onDrawAdReady(TTDrawFeedAd ttDrawFeedAd) {
                // Both callbacks treat a null ad as a failed request. shouldKeepDrawAd stores a
                // non-null ad the same way and always returns false.
                if (ttDrawFeedAd == null) {
                    reportEvent("request_error");
                    return;
                }
                adObject = ttDrawFeedAd;
                notifyTab();
            }

            @Override
            public boolean shouldKeepDrawAd(TTDrawFeedAd ttDrawFeedAd) {
                if (ttDrawFeedAd == null) {
                    reportEvent("request_error");
                    return false;
                }
                adObject = ttDrawFeedAd;
                notifyTab();
                return false;
            }
        });
    }

    private void loadApiVideo() {
        reportEvent("request");
        // Requests only this ad's id and keeps the first ad returned. notifyTab still runs when
        // the list is empty, with adObject left unchanged.
        ArrayList<String> ids = new ArrayList<String>(1);
        ids.add(adInfo.id);
        AdApi.getInstance().get3rdAdInfo(ids).subscribe(new ResponseSubscriber<VmAd3rd>(null) {
            @Override
            public void onSuccess(VmAd3rd adInfo) {
                applyAdInfo(adInfo);
            }

            private void applyAdInfo(VmAd3rd adInfo) {
                if (ListUtil.isNotEmpty(adInfo.adInfo)) {
                    adObject = adInfo.adInfo.get(0);
                }
                notifyTab();
            }

            @Override
            public void onApiError(ApiError e) {
            }
        });
    }

    private void loadGdtVideo() {
        reportEvent("request");
        // The tab's host activity is handed to the SDK, so this loader needs the tab to be present
        // when it is called.
        gdtRewardAd = new RewardVideoAD(tabRef.get().getHostActivity(), GdtNativeAdCache.appId, adInfo.ext.posId, new RewardVideoADListener() {
            @Override
            public void onADLoad() {
                reportEvent("request_success");
                adObject = gdtRewardAd;
                notifyTab();
            }

            @Override
            public void onVideoCached() {
            }

            @Override
            public void onADShow() {
                reportEvent("play");
            }

            @Override
            public void onADExpose() {
            }

            @Override
            public void onReward() {
            }

            @Override
            public void onADClick() {
                reportEvent("in_ad_click");
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        grantReward();
                    }
                }, 1000 * 10);
            }

            // Completion grants the reward at once; closing the ad only logs close.
            @Override
            public void onVideoComplete() {
                reportEvent("play_over");
                grantReward();
            }

            @Override
            public void onADClose() {
                reportEvent("close");
            }

            @Override
            public void onError(AdError error) {
            }
        });
        // loadAD starts the request, and onADLoad later stores the ad and notifies the tab.
        gdtRewardAd.loadAD();
    }

    private void loadBaiduVideo() {
        TabBase context = tabRef.get();
        if (context == null) {
            return;
        }
        reportEvent("request");
        // The Baidu ad counts as ready only after its video has downloaded, in
        // onVideoDownloadSuccess.
        baiduRewardAd = new RewardVideoAd(context.getHostActivity(), adInfo.ext.posId, new RewardVideoAd.RewardVideoAdListener() {

            //视频缓存成功的回调
            @Override
            public void onVideoDownloadSuccess() {
                reportEvent("request_success");
                adObject = baiduRewardAd;
                notifyTab();
            }

            //视频缓存失败的回调
            @Override
            public void onVideoDownloadFailed() {
            }

            //点击广告的回调
            @Override
            public void onAdClick() {
                reportEvent("in_ad_click");
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        grantReward();
                    }
                }, 1000 * 10);
            }

            //视频播放完毕的回调
            @Override
            public void playCompletion() {
                reportEvent("play_over");
                // Completion grants the reward, while closing or an error only logs an event.
                grantReward();
            }

            //广告展示的回调
            @Override
            public void onAdShow() {
                reportEvent("play");
            }

            //关闭广告的回调
            @Override
            public void onAdClose(float updateProgress) {
                reportEvent("close");
            }

            //广告出错的回调
            @Override
            public void onAdFailed(String errMsg) {
                reportEvent("error");
            }
        });
        baiduRewardAd.load();
    }

    private void createDownloadListener() {
        // The listener is built once and reused; the once-only flags it sets belong to this item.
        if (downloadListener == null) {
            downloadListener = new TTAppDownloadListener() {

                @Override
                public void onIdle() {
                }

                @Override
                public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                    if (!downloadStarted) {
                        downloadStarted = true;
                        reportEvent("download");
                    }
                }

                @Override
                public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                }

                @Override
                public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                }

                @Override
                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                    reportEvent("download_finish");
                }

                @Override
                public void onInstalled(String fileName, String appName) {
                    if (!installGranted) {
                        installGranted = true;
                        reportEvent("install_finish");
                    }
                }
            };
        }
    }

    @Override
    public String formatGold(long time) {
        // Signs the timed gift from the time, page, slot, baseGold (the slot position here) and
        // gold.
        return RequestSigner.signTimedGift(time, pageId, slotId, baseGold, gold);
    }

    @Override
    public void reportEvent(String eventName) {
        // Exposure events skip the landing tracker and go only to EventLogger; every other event
        // goes to both.
        if (!StringUtil.isEqual(eventName, "exposure")) {
            LandingTracker.create("").setPage("").setAction(eventName).setAdId(adInfo.id).setPosition(baseGold).setSource(source).build().send();
        }
        String sourceTag = EventLogger.PageSourceTag.sourceTagOf(adInfo.type);
        // remain is sent as 1 or 0, together with the current isLoading() state.
        EventLogger.logAdPosition(eventName, adInfo.id, baseGold, "feed_top", "", sourceTag, adInfo.remain ? 1 : 0, isLoading());
    }

    private void grantReward() {
        // Nothing happens if the reward was already granted, the tab is gone, or there is no
        // feedTopAd config.
        if (rewardGranted || tabRef == null || tabRef.get() == null || AdConfigManager.getAdInfo().feedTopAd == null) {
            return;
        }
        rewardGranted = true;
        reportEvent("reward");
        // Marking the config as clicked switches off the 1800 type and the reward layout in onBind
        // for this slot.
        AdConfigManager.getAdInfo().feedTopAd.isClick = true;
        // The reward itself is handed to the tab through delayCreditSilently, with this item and
        // 1.
        tabRef.get().delayCreditSilently(FeedTopVideoAd.this, 1);
    }
}
