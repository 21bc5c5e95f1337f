/*
 * Runs a lucky-turntable web page and the reward videos behind each spin and each treasure box.
 * The page calls the public methods through a JS bridge, and they reply through a
 * JsBridgeResponder or push "updateInfo" to the web view. For a spin, startTurntable picks a
 * preloadable video (currentAd) and a fallback (nextAd) and starts a loader; onPrimaryAction later
 * plays the video behind a double-card dialog, or uses the fallback. Boxes use boxAd and pendingAd
 * in the same way, and boxClicked tells the shared addDoubleCard reward which server endpoint to
 * credit. All AdApi replies update the one shared turntableAd in place.
 */
package com.meltezo.xinwenzhuan.controller.ad.turntable;

import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.jsbridge.JsBridgeResponder;
import com.android.lib_http.BaseResponse;
import com.android.lib_http.ApiError;
import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.controller.BrowserTXW;
import com.meltezo.xinwenzhuan.controller.ad.AdApiRewardVideoPlayer;
import com.meltezo.xinwenzhuan.wechat.MiniProgramLauncher;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.OverlayHelper;
import com.meltezo.xinwenzhuan.helper.RequestSigner;
import com.meltezo.xinwenzhuan.helper.UrlBuilder;
import com.meltezo.xinwenzhuan.js.JsBridgeData;
import com.meltezo.xinwenzhuan.platform.ad.GdtNativeAdCache;
import com.meltezo.xinwenzhuan.platform.ad.ToutiaoAdManager;
import com.meltezo.xinwenzhuan.remote.api.AdApi;
import com.meltezo.xinwenzhuan.remote.api.RewardApi;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmAd3rd;
import com.meltezo.xinwenzhuan.remote.model.VmAdInfo;
import com.meltezo.xinwenzhuan.remote.model.VmTurntableAd;
import com.meltezo.xinwenzhuan.remote.model.VmWallet;
import com.meltezo.xinwenzhuan.remote.model.turntable.VmAddGold;
import com.meltezo.xinwenzhuan.remote.model.turntable.VmNextIndex;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;
import com.galriria.base.ActionCallback;
import com.galriria.base.ListUtil;
import com.galriria.base.StringUtil;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.helper.ToastUtils;
import com.galriria.base.helper.ViewUtils;
import com.galriria.base.view.Overlay;
import com.xubai.taojinhao.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 幸运大转盘
 */
public class BrowserTurntable extends BrowserTXW {

    /**
     * Set while a box claim is in progress. addDoubleCard reads it to credit the box endpoint
     * instead of the normal double-card endpoint, and both dialogs read it to choose which click
     * and page-view events to log.
     */
    private boolean boxClicked = false;
    /**
     * Server config shared by every path; later responses overwrite its left, index, doubleCard,
     * boxAds and refreshTimestamp fields in place rather than replacing the object.
     */
    private VmTurntableAd turntableAd;

    /**
     * Stops onShown from opening the mini-program dialog more than once per instance; the gold
     * dialog also sets it when it offers the dialog itself.
     */
    private boolean miniTipShown = false;
    /**
     * Kept in a field so the dialog's asynchronous click handler can dismiss it once the mini
     * program has been launched.
     */
    private Overlay miniProgramOverlay;

    /**
     * Video chosen for the current spin. Loaders, listeners and showCurrentAd read it; when it is
     * null, a tap falls through to nextAd.
     */
    private VmTurntableAd.TurntableAd currentAd;
    /**
     * Fallback for the spin: type 0 means a plain gold claim through addGoldReward, and any other
     * type opens a BaseTurnTableAd page.
     */
    private VmTurntableAd.TurntableAd nextAd;
    /**
     * Becomes true when a currentAd preload succeeds. onPrimaryAction takes the dialog-and-video
     * path only when it is set, and the gdt branch of showCurrentAd clears it after showing.
     */
    private boolean adReady;

    /**
     * Preloaded handles for currentAd, one per source. showCurrentAd plays whichever is set and
     * clears the tt handles afterwards, so each handle plays at most once.
     */
    private TTRewardVideoAd ttRewardAd;
    private TTFullScreenVideoAd ttFullScreenAd;
    private RewardVideoAD gdtRewardAd;
    /**
     * First creative returned for a type 27 current ad; showCurrentAd plays it through
     * AdApiRewardVideoPlayer.
     */
    private VmAdInfo.ADInfo apiAdInfo;

    // box: 宝箱状态
    private VmTurntableAd.BoxAds boxAd;
    /**
     * Preloaded box video: a TTRewardVideoAd, a TTFullScreenVideoAd or a VmAdInfo.ADInfo, held as
     * Object and told apart with instanceof in showPendingAd. Whether it is null decides if a
     * claimable box plays a video or just pays gold.
     */
    private Object pendingAd;
    /**
     * Responder of the pending clickBox call. Whichever path finishes first answers it and then
     * nulls it, so the page gets one reply per box click.
     */
    private JsBridgeResponder pendingResponder;

    /**
     * Appends the common query params to the url and selects as boxAd the first box with state 1
     * and a non-zero adId. For example, boxes with states [2, 1, 1] select the second one. An
     * empty list, or no box that qualifies, leaves boxAd null, so no box video is preloaded.
     */
    public static BrowserTurntable create(String url, VmTurntableAd ad) {
        BrowserTurntable web = new BrowserTurntable();
        web.url = UrlBuilder.of(url).appendCommonParams().getUrl();
        web.turntableAd = ad;
        web.turntableAd.boxAds = web.turntableAd.boxAds;
        if (ListUtil.isNotEmpty(ad.boxAds)) {
            for (VmTurntableAd.BoxAds box : ad.boxAds) {
                if (box.state == 1  && box.adId != 0) {
                    web.boxAd = box;
                    break;
                }
            }
        }
        return web;
    }

    @Override
    public void onShown() {
        // After the base class handles showing, offers the mini-program dialog once if the spins
        // are already used up (left is zero or less).
        super.onShown();
        if (turntableAd != null && turntableAd.left <= 0 && !miniTipShown) {
            miniTipShown = true;
            showMiniProgramDialog(false);
        }
    }

    @Override
    public void initView() {
        // The box video preload starts right after the view is built, so pendingAd can be ready
        // before the user taps a box.
        super.initView();
        if (boxAd != null) {
            loadBoxAd();
        }
    }

    public static void open(final BaseFragment fragment, final String url) {
        // Fetches fresh turntable config first; the page is opened only from onSuccess, so it
        // never opens without a VmTurntableAd.
        AdApi.getInstance().getTurntableAd()
                .subscribe(new ResponseSubscriber<VmTurntableAd>(null) {
                    @Override
                    public void onSuccess(VmTurntableAd ad) {
                        fragment.open(create(url, ad));
                    }
                });
    }

    // region 开始转盘 -----------------------------------------------------------------------------

    public void startTurntable(final JsBridgeResponder responder) {
        // The preferred ad is the video to preload and the normal ad is the fallback; each spin
        // recomputes both, replacing any state from the previous spin.
        currentAd = turntableAd.getPreferredAd();
        nextAd = turntableAd.getNormalAd();

        if (currentAd == null) {
            // With no preferred ad and a gold fallback, the spin is counted at once with stage 0.
            // A non-gold fallback is counted later, through the listener that showNextAd attaches
            // to its page.
            if (nextAd != null && nextAd.type == 0) {
                fetchNextIndex(this, 0);
            }
        } else {
            dispatchCurrentAd();
        }

        // Answers the bridge right away, after dispatchCurrentAd may have moved a no-preload ad
        // into nextAd, so isGold describes the state the tap will actually use.
        sendGoldStatus(responder);
    }

    private void dispatchCurrentAd() {
        // Starts the preload that matches currentAd.type. Types not listed start nothing, keep
        // currentAd, and rely on the fallback paths of showCurrentAd.
        switch (currentAd.type) {
            // no preload
            case 2:
            case 6:
            case 18:
            case 20:
                // These types have no preload, so the ad becomes the fallback and currentAd is
                // cleared. onPrimaryAction then opens it through showNextAd, which counts the spin
                // when the page reports back.
                nextAd = currentAd;
                currentAd = null;
                break;

            // api
            case 27:
                load3rdForCurrent();
                break;

            // gdt
            case 38:
                // The gdt loader needs the info entry for its position id. When no entry exists,
                // the fallback is shown at once instead of waiting for the tap.
                VmTurntableAd.TurntableAdInfo gdtInfo = turntableAd.findAdInfo(currentAd.adId);
                if (gdtInfo != null) {
                    loadGdtRewardForCurrent();
                } else {
                    showNextAd();
                }
                break;

            // tt
            case 26:
                // The ext flag picks the full-screen loader or the reward loader. With no info
                // entry nothing loads, adReady is not set by this spin, and the tap uses the
                // fallback.
                VmTurntableAd.TurntableAdInfo ttInfo = turntableAd.findAdInfo(currentAd.adId);
                if (ttInfo != null) {
                    if (ttInfo.ext.isExtendTypeFour()) {
                        loadTtFullScreenForCurrent();
                    } else {
                        loadTtRewardForCurrent();
                    }
                }
                break;
        }
    }

    // endregion ----------------------------------------------------------------------------------
    // region ttFullScreen --------------------------------------------------------------------------

    private void loadTtFullScreenForCurrent() {
        // The id is captured in a final local so every listener logs the ad that was requested,
        // whatever currentAd becomes later. findAdInfo must return non-null here;
        // dispatchCurrentAd only calls this after checking that.
        if (currentAd == null) return;
        final String adId = currentAd.adId;
        trackEvent("request", adId, "TTFull");
        VmTurntableAd.TurntableAdInfo info = turntableAd.findAdInfo(adId);
        ToutiaoAdManager.loadFullScreenVideoAd(info.ext.posId,
                new TTAdNative.FullScreenVideoAdListener() {
                    @Override
                    public void onError(int code, String s) {
                        // Load errors are logged only while a current ad is still set; nothing
                        // else is done, so adReady stays false unless set earlier and the tap
                        // falls back.
                        if (currentAd == null) return;
                        trackEventWithExtra("request", adId, "TTFull", s + code);
                    }

                    @Override
                    public void onFullScreenVideoCached() {
                    }

                    @Override
                    public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                        // On load, the handle is stored and marked ready, and the spin is counted
                        // as stage 1. The spin is therefore counted when the video loads, not when
                        // it is watched.
                        trackEvent("loaded", adId, "TTFull");
                        ttFullScreenAd = ad;
                        adReady = true;
                        fetchNextIndex(BrowserTurntable.this, 1);

                        ad.setFullScreenVideoAdInteractionListener(
                                new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                                    @Override
                                    public void onAdShow() {
                                        trackEvent("exposure", adId, "TTFull");
                                    }

                                    @Override
                                    public void onAdVideoBarClick() {
                                        trackEvent("click", adId, "TTFull");
                                    }

                                    @Override
                                    public void onVideoComplete() {
                                        // Finishing the video grants a double card; addDoubleCard
                                        // routes it to the normal endpoint unless a box claim is
                                        // in progress.
                                        addDoubleCard();
                                        trackEvent("reward", adId, "TTFull");
                                    }

                                    @Override
                                    public void onSkippedVideo() {
                                        trackEvent("skip", adId, "TTFull");
                                    }

                                    @Override
                                    public void onAdClose() {
                                        trackEvent("close", adId, "TTFull");
                                    }
                                });

                        // 4: download-type ad
                        if (ad.getInteractionType() == 4) {
                            // Download events are logged only while currentAd is set; a finished
                            // download logs both download_finish and install, and onInstalled logs
                            // install_finish.
                            ad.setDownloadListener(new TTAppDownloadListener() {
                                @Override
                                public void onIdle() {
                                    if (currentAd == null) return;
                                    trackEvent("download", adId, "TTFull");
                                }

                                @Override
                                public void onDownloadActive(long l, long l1, String fileName, String appName) {
                                    // no use
                                }

                                @Override
                                public void onDownloadPaused(long l, long l1, String fileName, String appName) {
                                    // no use
                                }

                                @Override
                                public void onDownloadFailed(long totalBytes, long currBytes,
                                                             String fileName, String appName) {
                                    // no use
                                }

                                @Override
                                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                                    if (currentAd == null) return;
                                    trackEvent("download_finish", adId, "TTFull");
                                    trackEvent("install", adId, "TTFull");
                                }

                                @Override
                                public void onInstalled(String fileName, String appName) {
                                    if (currentAd == null) return;
                                    trackEvent("install_finish", adId, "TTFull");
                                }
                            });
                        }
                    }
                });
    }

    private void loadTtFullScreenForBox() {
        // Same load flow as the current-ad loader, but the handle goes to pendingAd, without
        // setting adReady or counting a spin, because opening a box uses no spin. Its events are
        // logged whether or not currentAd is set.
        if (boxAd == null) return;
        // boxAd.adId is numeric; concatenating it with an empty string gives the String key that
        // findAdInfo and the tracking calls take.
        final String adId = "" + boxAd.adId;
        trackEvent("request", adId, "TTFull");
        VmTurntableAd.TurntableAdInfo info = turntableAd.findAdInfo(adId);
        ToutiaoAdManager.loadFullScreenVideoAd(info.ext.posId,
                new TTAdNative.FullScreenVideoAdListener() {
                    @Override
                    public void onError(int code, String s) {
                        trackEventWithExtra("request", adId, "TTFull", s + code);
                    }

                    @Override
                    public void onFullScreenVideoCached() {
                    }

                    @Override
                    public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                        trackEvent("loaded", adId, "TTFull");
                        pendingAd = ad;
                        ad.setFullScreenVideoAdInteractionListener(
                                new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                                    @Override
                                    public void onAdShow() {
                                        trackEvent("exposure", adId, "TTFull");
                                    }

                                    @Override
                                    public void onAdVideoBarClick() {
                                        trackEvent("click", adId, "TTFull");
                                    }

                                    @Override
                                    public void onVideoComplete() {
                                        // Completing the box video calls addDoubleCard;
                                        // showPendingAd has set boxClicked, so the card goes to
                                        // the box's position.
                                        addDoubleCard();
                                        trackEvent("reward", adId, "TTFull");
                                    }

                                    @Override
                                    public void onSkippedVideo() {
                                        trackEvent("skip", adId, "TTFull");
                                    }

                                    @Override
                                    public void onAdClose() {
                                        trackEvent("close", adId, "TTFull");
                                    }
                                });

                        // 4: download-type ad
                        if (ad.getInteractionType() == 4) {
                            ad.setDownloadListener(new TTAppDownloadListener() {
                                @Override
                                public void onIdle() {
                                    trackEvent("download", adId, "TTFull");
                                }

                                @Override
                                public void onDownloadActive(long l, long l1, String fileName, String appName) {
                                    // no use
                                }

                                @Override
                                public void onDownloadPaused(long l, long l1, String fileName, String appName) {
                                    // no use
                                }

                                @Override
                                public void onDownloadFailed(long totalBytes, long currBytes,
                                                             String fileName, String appName) {
                                    // no use
                                }

                                @Override
                                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                                    trackEvent("download_finish", adId, "TTFull");
                                    trackEvent("install", adId, "TTFull");
                                }

                                @Override
                                public void onInstalled(String fileName, String appName) {
                                    trackEvent("install_finish", adId, "TTFull");
                                }
                            });
                        }
                    }
                });
    }

    // endregion ----------------------------------------------------------------------------------
    // region gdtReward -----------------------------------------------------------------------------

    private void loadGdtRewardForCurrent() {
        // Unlike the tt loaders, these listeners read currentAd when each event fires instead of
        // capturing the id, so events that arrive after currentAd is cleared are not logged. The
        // object is assigned before loadAD so the callbacks can clear it.
        trackEvent("request", currentAd.adId, "GDTReward");
        VmTurntableAd.TurntableAdInfo info = turntableAd.findAdInfo(currentAd.adId);
        gdtRewardAd = new RewardVideoAD(getHostActivity(), GdtNativeAdCache.appId, info.ext.posId,
                new RewardVideoADListener() {
                    @Override
                    public void onADLoad() {
                        if (currentAd != null) {
                            trackEvent("loaded", currentAd.adId, "GDTReward");
                        }
                        // Readiness and the stage 1 spin count are set even if currentAd was
                        // cleared in the meantime; only the logging depends on currentAd.
                        adReady = true;
                        fetchNextIndex(BrowserTurntable.this, 1);
                    }

                    @Override
                    public void onVideoCached() {
                    }

                    @Override
                    public void onADShow() {
                    }

                    @Override
                    public void onADExpose() {
                        if (currentAd != null) {
                            trackEvent("exposure", currentAd.adId, "GDTReward");
                        }
                    }

                    @Override
                    public void onReward() {
                    }

                    @Override
                    public void onADClick() {
                        if (currentAd != null) {
                            trackEvent("click", currentAd.adId, "GDTReward");
                        }
                    }

                    @Override
                    public void onVideoComplete() {
                        // The reward comes from onVideoComplete, not onReward. Clearing
                        // gdtRewardAd here, on close and on error makes showCurrentAd fall back
                        // instead of replaying a used or failed ad.
                        addDoubleCard();
                        gdtRewardAd = null;
                        if (currentAd != null) {
                            trackEvent("reward", currentAd.adId, "GDTReward");
                        }
                    }

                    @Override
                    public void onADClose() {
                        gdtRewardAd = null;
                        if (currentAd != null) {
                            trackEvent("close", currentAd.adId, "GDTReward");
                        }
                    }

                    @Override
                    public void onError(AdError adError) {
                        gdtRewardAd = null;
                        if (currentAd != null) {
                            trackEventWithExtra("request", currentAd.adId, "GDTReward",
                                    adError.getErrorMsg() + adError.getErrorCode());
                        }
                    }
                });
        gdtRewardAd.loadAD();
    }

    // endregion ----------------------------------------------------------------------------------
    // region ttReward ------------------------------------------------------------------------------

    private void loadTtRewardForCurrent() {
        // Same pattern as the full-screen loader: the id is captured, the handle is stored in
        // ttRewardAd, and on load adReady is set and the spin is counted as stage 1.
        if (currentAd == null) return;
        final String adId = currentAd.adId;
        trackEvent("request", adId, "TTReward");
        VmTurntableAd.TurntableAdInfo info = turntableAd.findAdInfo(adId);
        ToutiaoAdManager.loadRewardVideoAd(info.ext.posId,
                new TTAdNative.RewardVideoAdListener() {
                    @Override
                    public void onError(int code, String s) {
                        trackEventWithExtra("request", adId, "TTReward", s + code);
                    }

                    @Override
                    public void onRewardVideoCached() {
                    }

                    @Override
                    public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                        trackEvent("loaded", adId, "TTReward");
                        ttRewardAd = ad;
                        adReady = true;
                        fetchNextIndex(BrowserTurntable.this, 1);
                        ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                            @Override
                            public void onAdShow() {
                                if (currentAd == null) return;
                                trackEvent("exposure", adId, "TTReward");
                            }

                            @Override
                            public void onAdVideoBarClick() {
                                if (currentAd == null) return;
                                trackEvent("click", adId, "TTReward");
                            }

                            @Override
                            public void onAdClose() {
                                if (currentAd == null) return;
                                trackEvent("close", adId, "TTReward");
                            }

                            @Override
                            public void onVideoComplete() {
                                // The double card is granted before the currentAd check, so the
                                // reward is given even when the reward event is not logged.
                                addDoubleCard();
                                if (currentAd == null) return;
                                trackEvent("reward", adId, "TTReward");
                            }

                            @Override
                            public void onVideoError() {
                            }

                            @Override
                            public void onRewardVerify(boolean b, int i, String s) {
                            }
                        });

                        // 4: download-type ad
                        if (ad.getInteractionType() == 4) {
                            ad.setDownloadListener(new TTAppDownloadListener() {
                                @Override
                                public void onIdle() {
                                    if (currentAd == null) return;
                                    trackEvent("download", adId, "TTReward");
                                }

                                @Override
                                public void onDownloadActive(long l, long l1, String fileName, String appName) {
                                    // no use
                                }

                                @Override
                                public void onDownloadPaused(long l, long l1, String fileName, String appName) {
                                    // no use
                                }

                                @Override
                                public void onDownloadFailed(long totalBytes, long currBytes,
                                                             String fileName, String appName) {
                                    // no use
                                }

                                @Override
                                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                                    if (currentAd == null) return;
                                    trackEvent("download_finish", adId, "TTReward");
                                    trackEvent("install", adId, "TTReward");
                                }

                                @Override
                                public void onInstalled(String fileName, String appName) {
                                    if (currentAd == null) return;
                                    trackEvent("install_finish", adId, "TTReward");
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Box variant: the loaded handle is stored in pendingAd, with no readiness flag and no spin
     * count. Its show, click and close events below are logged only while currentAd is set.
     */
    private void loadTtRewardForBox() {
        if (boxAd == null) return;
        final String adId = "" + boxAd.adId;
        trackEvent("request", adId, "TTReward");
        VmTurntableAd.TurntableAdInfo info = turntableAd.findAdInfo(adId);
        ToutiaoAdManager.loadRewardVideoAd(info.ext.posId,
                new TTAdNative.RewardVideoAdListener() {
                    @Override
                    public void onError(int code, String s) {
                        trackEventWithExtra("request", adId, "TTReward", s + code);
                    }

                    @Override
                    public void onRewardVideoCached() {
                    }

                    @Override
                    public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                        trackEvent("loaded", adId, "TTReward");
                        pendingAd = ad;
                        ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                            @Override
                            public void onAdShow() {
                                if (currentAd == null) return;
                                trackEvent("exposure", adId, "TTReward");
                            }

                            @Override
                            public void onAdVideoBarClick() {
                                if (currentAd == null) return;
                                trackEvent("click", adId, "TTReward");
                            }

                            @Override
                            public void onAdClose() {
                                if (currentAd == null) return;
                                trackEvent("close", adId, "TTReward");
                            }

                            @Override
                            public void onVideoComplete() {
                                // Completion always grants the card and logs the reward event,
                                // without checking currentAd.
                                addDoubleCard();
                                trackEvent("reward", adId, "TTReward");
                            }

                            @Override
                            public void onVideoError() {
                            }

                            @Override
                            public void onRewardVerify(boolean b, int i, String s) {
                            }
                        });

                        // 4: download-type ad
                        if (ad.getInteractionType() == 4) {
                            ad.setDownloadListener(new TTAppDownloadListener() {
                                @Override
                                public void onIdle() {
                                    // Download events for the box video are logged whether or not
                                    // currentAd is set.
                                    trackEvent("download", adId, "TTReward");
                                }

                                @Override
                                public void onDownloadActive(long l, long l1, String fileName, String appName) {
                                    // no use
                                }

                                @Override
                                public void onDownloadPaused(long l, long l1, String fileName, String appName) {
                                    // no use
                                }

                                @Override
                                public void onDownloadFailed(long totalBytes, long currBytes,
                                                             String fileName, String appName) {
                                    // no use
                                }

                                @Override
                                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                                    trackEvent("download_finish", adId, "TTReward");
                                    trackEvent("install", adId, "TTReward");
                                }

                                @Override
                                public void onInstalled(String fileName, String appName) {
                                    trackEvent("install_finish", adId, "TTReward");
                                }
                            });
                        }
                    }
                });
    }

    // endregion ----------------------------------------------------------------------------------
    // region 3rd -----------------------------------------------------------------------------------

    private void load3rdForCurrent() {
        // Requests creative info for a one-element id list and keeps only the first entry. An
        // empty adInfo list logs nothing and leaves adReady as it was, so the tap falls back.
        // "2-27" is the source label for tracking.
        if (currentAd == null) return;
        final String adId = currentAd.adId;
        trackEvent("request", adId, "2-27");
        ArrayList<String> adIds = new ArrayList<>(1);
        adIds.add(currentAd.adId);
        AdApi.getInstance().get3rdAdInfo(adIds)
                .subscribe(new ResponseSubscriber<VmAd3rd>(lifecycle) {
                    @Override
                    public void onSuccess(VmAd3rd ad3rd) {
                        if (ListUtil.isNotEmpty(ad3rd.adInfo)) {
                            trackEvent("loaded", adId, "2-27");
                            apiAdInfo = ad3rd.adInfo.get(0);
                            // A usable creative marks the spin ready and counts it as stage 1,
                            // like the video loaders.
                            adReady = true;
                            fetchNextIndex(BrowserTurntable.this, 1);
                        }
                    }

                    @Override
                    public void onApiError(ApiError e) {
                        trackEvent("error", adId, "2-27");
                    }
                });
    }

    private void load3rdForBox() {
        if (boxAd == null) return;
        // Box variant of the api request: the first creative goes to pendingAd, with no readiness
        // flag and no spin count.
        final String adId = "" + boxAd.adId;
        trackEvent("request", adId, "2-27");
        ArrayList<String> adIds = new ArrayList<>(1);
        adIds.add(adId);
        AdApi.getInstance().get3rdAdInfo(adIds)
                .subscribe(new ResponseSubscriber<VmAd3rd>(lifecycle) {
                    @Override
                    public void onSuccess(VmAd3rd ad3rd) {
                        if (ListUtil.isNotEmpty(ad3rd.adInfo)) {
                            trackEvent("loaded", adId, "2-27");
                            pendingAd = ad3rd.adInfo.get(0);
                        }
                    }

                    @Override
                    public void onApiError(ApiError e) {
                        trackEvent("error", adId, "2-27");
                    }
                });
    }

    // endregion ----------------------------------------------------------------------------------

    private void showCurrentAd() {
        // Plays the handle that the preload stored for currentAd.type; when no handle is present,
        // it uses showNextAd. Types without a case here do nothing on tap.
        if (currentAd == null) return;
        switch (currentAd.type) {
            case 26: // ttReward/ttFull
                // For type 26 the reward handle is checked first, then the full-screen handle;
                // whichever plays is cleared so a later tap cannot replay it.
                if (ttRewardAd != null) {
                    ttRewardAd.showRewardVideoAd(getHostActivity());
                    ttRewardAd = null;
                } else if (ttFullScreenAd != null) {
                    ttFullScreenAd.showFullScreenVideoAd(getHostActivity());
                    ttFullScreenAd = null;
                } else {
                    showNextAd();
                }
                break;

            case 27: // api
                if (apiAdInfo != null) {
                    // The api player cannot be closed, and its reward callback grants the double
                    // card through addDoubleCard.
                    AdApiRewardVideoPlayer adApiRewardVideoPlayer =
                            AdApiRewardVideoPlayer.newInstance(apiAdInfo, null, 1);
                    adApiRewardVideoPlayer.setCloseable(false);
                    adApiRewardVideoPlayer.setRewardCallback(new ActionCallback() {
                        @Override
                        public void call() {
                            addDoubleCard();
                        }
                    });
                    open(adApiRewardVideoPlayer);
                } else {
                    showNextAd();
                }
                break;

            case 38: // gdt
                // gdt also requires adReady, because gdtRewardAd is assigned before loadAD and
                // exists before the ad has loaded.
                if (gdtRewardAd != null && adReady) {
                    gdtRewardAd.showAD();
                    adReady = false;
                } else {
                    showNextAd();
                }
                break;
        }
    }

    // region track ---------------------------------------------------------------------------------

    private void trackEvent(String stage, String adId, String source) {
        // Shorthand for events that carry no extra detail: extra is passed as an empty string.
        trackEventWithExtra(stage, adId, source, "");
    }

    private void trackEventWithExtra(String stage, String adId, String source, String extra) {
        // Every event from this page is tagged "bigwheel"; stage names the step (request, loaded,
        // exposure, click, reward, close, download…) and source names the ad network label.
        EventLogger.logAdReason(stage, adId, "bigwheel", source, extra);
    }

    // endregion ------------------------------------------------------------------------------------
    // region 点击主要区域 ---------------------------------------------------------------------------

    public void onPrimaryAction(final JsBridgeResponder responder) {
        // With a preloaded current ad, the double-card dialog comes first and its button plays the
        // video. If the preload has not finished, the fallback is used instead. With no current
        // ad, only a fallback is used.
        if (currentAd != null) {
            if (adReady) {
                showDoubleCardDialog(new ActionCallback() {
                    @Override
                    public void call() {
                        showCurrentAd();
                    }
                });
            } else {
                showNextAd();
            }
        } else if (nextAd != null) {
            showNextAd();
        }

        // The box list is refreshed after every tap, whichever branch ran, and that refresh is
        // what answers this bridge call.
        refreshBoxes(responder);
    }

    private void refreshBoxes(final JsBridgeResponder responder) {
        // Re-fetches the config but copies only boxAds onto the local turntableAd. The responder
        // is answered with code 1 only when the request succeeds.
        AdApi.getInstance().getTurntableAd()
                .subscribe(new ResponseSubscriber<VmTurntableAd>(null) {
                    @Override
                    public void onSuccess(VmTurntableAd ad) {
                        turntableAd.boxAds = ad.boxAds;

                        // js bridge
                        JsBridgeData data = new JsBridgeData("getAdvTurnTableEnd");
                        data.putParam("code", "1");
                        responder.respond(data.toJson());

                        // When no box is selected, picks the first claimable box and starts its
                        // preload, so a box that became claimable during the session gets a video
                        // ready. A box that is already selected is kept.
                        if (boxAd == null) {
                            if (ListUtil.isNotEmpty(turntableAd.boxAds)) {
                                for (VmTurntableAd.BoxAds box : turntableAd.boxAds) {
                                    if (box.state == 1 && box.adId != 0) {
                                        boxAd = box;
                                        loadBoxAd();
                                        break;
                                    }
                                }
                            }
                        }
                    }
                });
    }

    private void loadBoxAd() {
        // Single entry point for box preloading, used from initView and refreshBoxes.
        loadBoxAdByType();
    }

    private void loadBoxAdByType() {
        // Only types 27 and 26 have box loaders. For any other type pendingAd stays null, so
        // claiming the box pays out through the plain gold dialog.
        if (boxAd == null) return;
        switch (boxAd.type) {
            // api
            case 27:
                load3rdForBox();
                break;

            // tt
            case 26:
                VmTurntableAd.TurntableAdInfo ttInfo = turntableAd.findAdInfo("" + boxAd.adId);
                if (ttInfo != null) {
                    if (ttInfo.ext.isExtendTypeFour()) {
                        loadTtFullScreenForBox();
                    } else {
                        loadTtRewardForBox();
                    }
                }
                break;
        }
    }

    private void showNextAd() {
        // Type 0 claims gold directly. Any other type opens a BaseTurnTableAd page built from
        // nextAd's info entry plus the default info, and the page's listener counts the spin as
        // stage 1 when it reports back.
        if (nextAd == null) return;

        if (nextAd.type == 0) {
            addGoldReward();
        } else {
            VmTurntableAd.TurntableAdInfo info = turntableAd.findAdInfo(nextAd.adId);
            BaseTurnTableAd tableAd = BaseTurnTableAd.create(turntableAd, info,
                    turntableAd.getDefaultAdInfo());
            tableAd.setListener(new ActionCallback() {
                @Override
                public void call() {
                    fetchNextIndex(BrowserTurntable.this, 1);
                }
            });
            open(tableAd);
        }
    }

    // endregion ----------------------------------------------------------------------------------
    // region index & gold --------------------------------------------------------------------------

    public void fetchNextIndex(final BrowserTurntable activity, final int stage) {
        // Tells the server a spin was used. On success, left is decremented locally by one and the
        // server's next index is stored, then the page is told through updateInfo with the given
        // stage. The subscriber is bound to the passed instance's lifecycle.
        AdApi.getInstance().addTurntableTimes()
                .subscribe(new ResponseSubscriber<VmNextIndex>(activity.lifecycle) {
                    @Override
                    public void onSuccess(VmNextIndex ad) {
                        turntableAd.left--;
                        turntableAd.index = ad.index;

                        // js bridge
                        activity.sendUpdateInfo(stage);
                    }

                    @Override
                    public void onApiError(ApiError e) {
                        super.onApiError(e);
                    }
                });
    }

    public void sendUpdateInfo(int stage) {
        // Sent with webView.sendData rather than a responder, so it can be called from async
        // callbacks that have no pending bridge call.
        JsBridgeData data = new JsBridgeData("updateInfo");
        data.putParam("num", "" + stage);
        String jsonStr = data.toJson();
        webView.sendData(jsonStr);
    }

    private void addGoldReward() {
        // Claims nextAd.gold. When the server reports twice, the returned gold already includes
        // the doubling, so the description shows half of it times 2: gold 200 reads "100 x 2", and
        // 201 also reads "100 x 2" because of integer division. One double card is then taken off
        // locally.
        AdApi.getInstance().addTurntableGold(nextAd.gold).subscribe(new ResponseSubscriber<VmAddGold>(lifecycle) {
            @Override
            public void onSuccess(VmAddGold gold) {
                String title = "恭喜您获得" + gold.gold + "金币";
                String desc = "";
                if (gold.twice) {
                    desc = "已获得翻倍奖励：" + (gold.gold / 2) + "金币" + " x " + 2;
                    turntableAd.doubleCard -= 1;
                }
                // The page is told with stage 0 after the dialog opens; this path does not call
                // fetchNextIndex, because startTurntable already counted the gold spin.
                showGoldRewardDialog(title, desc, gold.twice);
                sendUpdateInfo(0);
            }
        });
    }

    // endregion ----------------------------------------------------------------------------------
    // region 宝箱 ----------------------------------------------------------------------------------

    private void openBox(final boolean isClick) {
        // Claims the box at boxAd.pos. Without a video (isClick false), the gold dialog is shown
        // only for a result of 0 or more. With a video, clickBox is answered with 1 and the
        // undismissable double-card dialog plays pendingAd. A server error answers clickBox with
        // 0.
        if (boxAd != null) {
            AdApi.getInstance().addTurntableGoldForBox(boxAd.pos)
                    .subscribe(new ResponseSubscriber<VmAddGold>(lifecycle) {
                        @Override
                        public void onSuccess(VmAddGold gold) {
                            String title = "恭喜您获得" + gold.result + "金币";

                            if (!isClick) {
                                if (gold.result >= 0) {
                                    showGoldRewardDialog(title, "", false);
                                }
                            } else {
                                if (pendingResponder != null) {
                                    JsBridgeData data = new JsBridgeData("clickBox");
                                    data.putParam("result", 1);
                                    pendingResponder.respond(data.toJson());
                                    pendingResponder = null;
                                }
                                showDoubleCardDialog(new ActionCallback() {
                                    @Override
                                    public void call() {
                                        showPendingAd();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onApiError(ApiError e) {
                            if (pendingResponder != null) {
                                JsBridgeData data = new JsBridgeData("clickBox");
                                data.putParam("result", 0);
                                pendingResponder.respond(data.toJson());
                                pendingResponder = null;
                            }
                        }
                    });
        }
    }

    private void addDoubleCard() {
        // Shared reward path for every video. During a box claim, it answers any pending clickBox
        // and credits the box position; boxClicked is reset right away, not when the server
        // replies. Otherwise it credits a normal card and reloads the web view so the page shows
        // the new count.
        if (boxClicked) {
            if (boxAd != null) {
                if (pendingResponder != null) {
                    JsBridgeData data = new JsBridgeData("clickBox");
                    data.putParam("result", 1);
                    pendingResponder.respond(data.toJson());
                    pendingResponder = null;
                }
                AdApi.getInstance().addTurntableDoubleCardForBox(boxAd.pos)
                        .subscribe(new ResponseSubscriber<BaseResponse>(lifecycle) {
                            @Override
                            public void onSuccess(BaseResponse response) {
                                ToastUtils.showShort("翻倍卡添加成功");
                                turntableAd.doubleCard += 1;
                                // Clearing boxAd after the box card is credited lets the next
                                // refreshBoxes select and preload the next claimable box.
                                boxAd = null;
                                sendUpdateInfo(0);
                            }
                        });
                boxClicked = false;
            }
        } else {
            AdApi.getInstance().addTurntableDoubleCard()
                    .subscribe(new ResponseSubscriber<BaseResponse>(lifecycle) {
                        @Override
                        public void onSuccess(BaseResponse response) {
                            ToastUtils.showShort("翻倍卡添加成功");
                            turntableAd.doubleCard += 1;
                            webView.reload();
                        }
                    });
        }
    }

    private void showGoldRewardDialog(final String title, final String desc,
                                      final boolean twiced) {
        Overlay.create(com.xubai.taojinhao.R.layout.overlay_turntable_tip)
                .setOnCreated(new Overlay.OnOverlayCreated() {
                    @Override
                    public void onCreated(final Overlay overlay, View contentView) {
                        // Page views are logged only when a fallback exists, and twiced picks the
                        // doubled-reward or plain-gold label.
                        if (nextAd != null) {
                            if (twiced) {
                                EventLogger.logPageView("翻倍奖励弹窗");
                            } else {
                                EventLogger.logPageView("金币奖励弹窗");
                            }
                        }
                        TextView titleView = contentView.findViewById(android.support.v4.R.id.title);
                        TextView descView = contentView.findViewById(R.id.desc);
                        ImageView imageView = contentView.findViewById(com.meltezo.player.R.id.image);
                        TextView actionView = contentView.findViewById(R.id.action);

                        titleView.setText(title);
                        if (StringUtil.isNotEmpty(desc)) {
                            descView.setText(desc);
                        } else {
                            ViewUtils.hide(descView);
                        }
                        imageView.setImageResource(R.mipmap.turntable_coin);
                        actionView.setText("立即领取");

                        actionView.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                CrashTrail.getInstance().onClickEventEnter(view,
                                        BrowserTurntable.class);
                                // Outside a box claim, the button logs the click, and if no spins
                                // are left, it follows with the mini-program dialog. Both branches
                                // dismiss the dialog and clear boxClicked.
                                if (!boxClicked) {
                                    if (twiced) {
                                        EventLogger.logClick("翻倍奖励弹窗", "立即领取");
                                    } else {
                                        EventLogger.logClick("金币奖励弹窗", "立即领取");
                                    }
                                    OverlayHelper.dismiss(overlay);

                                    if (turntableAd.left == 0) {
                                        miniTipShown = true;
                                        showMiniProgramDialog(false);
                                    }
                                } else {
                                    OverlayHelper.dismiss(overlay);
                                }
                                boxClicked = false;
                                CrashTrail.getInstance().onClickEventEnd(view,
                                        BrowserTurntable.class);
                            }
                        });
                    }
                }).setCancelable(true)
                .show(getHostActivity());

        // Answers any pending clickBox with 1 once the dialog is up. This covers the no-video box
        // path, where openBox leaves the reply to this dialog.
        if (pendingResponder != null) {
            JsBridgeData data = new JsBridgeData("clickBox");
            data.putParam("result", 1);
            pendingResponder.respond(data.toJson());
            pendingResponder = null;
        }
    }

    private void showDoubleCardDialog(final ActionCallback run) {
        // Not cancelable, so the user must press the button. The button runs the callback (playing
        // the spin or box video) before the dialog is dismissed.
        Overlay.create(com.xubai.taojinhao.R.layout.overlay_turntable_tip)
                .setOnCreated(new Overlay.OnOverlayCreated() {
                    @Override
                    public void onCreated(final Overlay overlay, View contentView) {
                        TextView titleView = contentView.findViewById(android.support.v4.R.id.title);
                        TextView descView = contentView.findViewById(R.id.desc);
                        ImageView imageView = contentView.findViewById(com.meltezo.player.R.id.image);
                        TextView actionView = contentView.findViewById(R.id.action);
                        // boxClicked and currentAd together tell a spin dialog from a box dialog.
                        // Only the spin dialog logs exposure and click against the current ad
                        // under the "0-2" source.
                        if (!boxClicked && currentAd != null) {
                            EventLogger.logPageView("翻倍卡弹窗");
                            trackEvent("exposure", currentAd.adId, "0-2");
                        }

                        titleView.setText("恭喜您获得翻倍卡");
                        descView.setText("下次奖励翻倍");
                        imageView.setImageResource(R.mipmap.turntable_double);
                        actionView.setText("观看视频 领取翻倍卡");

                        actionView.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                CrashTrail.getInstance().onClickEventEnter(view,
                                        BrowserTurntable.class);
                                if (run != null) {
                                    run.call();
                                }
                                if (!boxClicked && currentAd != null) {
                                    EventLogger.logClick("翻倍卡弹窗", "看视频");
                                    trackEvent("click", currentAd.adId, "0-2");
                                } else {
                                    // 开宝箱弹窗看视频
                                    EventLogger.logClick("开宝箱弹窗", "开宝箱");
                                }
                                OverlayHelper.dismiss(overlay);
                                CrashTrail.getInstance().onClickEventEnd(view,
                                        BrowserTurntable.class);
                            }
                        });
                    }
                }).setCancelable(false)
                .show(getHostActivity());
    }

    // endregion ----------------------------------------------------------------------------------

    /**
     * 发送信息
     */
    public void sendTurntableInfo(final JsBridgeResponder responder, final boolean refresh) {
        // With refresh, boxAds, doubleCard and refreshTimestamp are taken from a fresh fetch,
        // while left keeps its local value, which fetchNextIndex maintains. Both branches send the
        // same getAdvTurnTableInfo payload, including the owner's avatar url.
        if (refresh) {
            AdApi.getInstance().getTurntableAd()
                    .subscribe(new ResponseSubscriber<VmTurntableAd>(null) {
                        @Override
                        public void onSuccess(VmTurntableAd ad) {
                            turntableAd.boxAds = ad.boxAds;
                            turntableAd.doubleCard = ad.doubleCard;
                            turntableAd.refreshTimestamp = ad.refreshTimestamp;

                            // js bridge
                            JsBridgeData data = new JsBridgeData("getAdvTurnTableInfo");
                            data.putParam("doubleCard", turntableAd.doubleCard);
                            data.putParam("left", turntableAd.left);
                            data.putParam("refreshTimestamp", turntableAd.refreshTimestamp);
                            data.putParam("boxAds", turntableAd.boxAds);
                            data.putParam("avatar", App.ownerInfo().getAvatarUrl());
                            responder.respond(data.toJson());
                        }
                    });
        } else {
            // js bridge
            JsBridgeData data = new JsBridgeData("getAdvTurnTableInfo");
            data.putParam("doubleCard", turntableAd.doubleCard);
            data.putParam("left", turntableAd.left);
            data.putParam("refreshTimestamp", turntableAd.refreshTimestamp);
            data.putParam("boxAds", turntableAd.boxAds);
            data.putParam("avatar", App.ownerInfo().getAvatarUrl());
            responder.respond(data.toJson());
        }
    }

    public void sendTodayGold(final JsBridgeResponder responder) {
        // Answers getGoldNum with today's gold from the wallet; a null wallet sends no reply.
        RewardApi.getInstance().loadWallet()
                .subscribe(new ResponseSubscriber<VmWallet>(null) {
                    @Override
                    public void onSuccess(VmWallet vmWallet) {
                        if (vmWallet != null) {
                            JsBridgeData data = new JsBridgeData("getGoldNum");
                            data.putParam("gold", vmWallet.todayGold);
                            responder.respond(data.toJson());
                        }
                    }
                });
    }

    public void onBoxClicked(final JsBridgeResponder responder, int pos) {
        boxClicked = true;
        pendingResponder = responder;
        // pos is 1-based, so pos 1 selects index 0. The clicked box replaces boxAd even if a
        // different box's video was preloaded into pendingAd.
        boxAd = turntableAd.boxAds.get(pos - 1);
        // The status label is used only for the click event below; states other than 0, 1 and 2
        // log an empty source.
        String status = "";
        if (boxAd.state == 0) {
            status = "不可领取";
        } else if (boxAd.state == 1) {
            status = "可领取";
        } else if (boxAd.state == 2) {
            status = "已领取";
        }
        Map<String, String> params = new HashMap<>();
        params.put("source", status);
        EventLogger.logClickWithParams("幸运大转盘", "宝箱", params);
        // State 0 and 2 answer clickBox with 0 and clear pendingResponder and boxClicked. For state
        // 1, a preloaded box video (pendingAd) turns the claim into a video flow; without one the
        // box pays out through the plain gold dialog.
        if (boxAd.state == 0 || boxAd.state == 2) {
            // boxClicked is cleared here as well, so a later video reward is not credited to this
            // unclaimable box.
            boxClicked = false;
            JsBridgeData data = new JsBridgeData("clickBox");
            data.putParam("result", 0);
            responder.respond(data.toJson());
            pendingResponder = null;
        } else {
            // 可领取
            if (pendingAd == null) {
                // 默认金币对话框
                openBox(false);
            } else {
                // 视频
                openBox(true);
            }
        }
    }

    private void showPendingAd() {
        // Sets boxClicked so the reward from the video lands on the box. The instanceof chain
        // picks the player for the stored type, and pendingAd is cleared afterwards so each
        // preloaded box video plays at most once; a null pendingAd plays nothing.
        boxClicked = true;
        if (pendingAd instanceof TTRewardVideoAd) {
            ((TTRewardVideoAd) pendingAd).showRewardVideoAd(getHostActivity());
        } else if (pendingAd instanceof TTFullScreenVideoAd) {
            ((TTFullScreenVideoAd) pendingAd).showFullScreenVideoAd(getHostActivity());
        } else if (pendingAd instanceof VmAdInfo.ADInfo) {
            AdApiRewardVideoPlayer adApiRewardVideoPlayer =
                    AdApiRewardVideoPlayer.newInstance((VmAdInfo.ADInfo) pendingAd, null, 1);
            adApiRewardVideoPlayer.setCloseable(false);
            adApiRewardVideoPlayer.setRewardCallback(new ActionCallback() {
                @Override
                public void call() {
                    addDoubleCard();
                }
            });
            open(adApiRewardVideoPlayer);
        }
        pendingAd = null;
    }

    public void showMiniProgramDialog(final boolean isCountOver) {
        // Requires a config with a non-empty miniProgramId; otherwise nothing is shown or logged.
        // isCountOver only chooses the image.
        if (turntableAd.miniProgramDialConfig == null ||
                StringUtil.isEmpty(turntableAd.miniProgramDialConfig.miniProgramId)) {
            return;
        }
        EventLogger.logPageView("小程序导流弹窗");
        miniProgramOverlay = Overlay.create(com.xubai.taojinhao.R.layout.overlay_turntable_tip)
                .setOnCreated(new Overlay.OnOverlayCreated() {
                    @Override
                    public void onCreated(Overlay overlay, View contentView) {
                        TextView titleView = contentView.findViewById(android.support.v4.R.id.title);
                        TextView descView = contentView.findViewById(R.id.desc);
                        ImageView imageView = contentView.findViewById(com.meltezo.player.R.id.image);
                        TextView actionView = contentView.findViewById(R.id.action);

                        titleView.setText("当前时段抽奖次数使用完毕");
                        descView.setText("前往微信赚取更多福利");
                        if (isCountOver) {
                            imageView.setImageResource(R.mipmap.icon_turntable_nocount);
                        } else {
                            imageView.setImageResource(R.mipmap.icon_turntable_mini);
                        }
                        actionView.setText("立即前往");

                        actionView.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                CrashTrail.getInstance().onClickEventEnter(view,
                                        BrowserTurntable.class);
                                // The click re-fetches the config so the launch uses current ids.
                                // The dialog is dismissed only after a successful launch request,
                                // and only if the fresh config still has a mini-program entry.
                                AdApi.getInstance().getTurntableAd()
                                        .subscribe(new ResponseSubscriber<VmTurntableAd>(null) {
                                            @Override
                                            public void onSuccess(VmTurntableAd ad) {
                                                EventLogger.logClick("小程序导流弹窗", "立即前往");
                                                if (ad.miniProgramDialConfig != null) {
                                                    String deviceInfo =
                                                            RequestSigner.buildOwnerSign();
                                                    // The params string "baseKey=<owner
                                                    // sign>&userId=<id>" is encoded as URL-safe Base64
                                                    // without line breaks, so it can be placed in the
                                                    // path's query string.
                                                    String params = "baseKey=" + deviceInfo +
                                                            "&userId=" + App.userId();
                                                    String paramsFinal = Base64.encodeToString
                                                            (params.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
                                                    MiniProgramLauncher.getInstance().launch(
                                                            ad.miniProgramDialConfig.miniProgramWxId,
                                                            ad.miniProgramDialConfig.miniProgramId,
                                                            ad.miniProgramDialConfig.miniProgramPath +
                                                                    "?params=" + paramsFinal);
                                                    miniProgramOverlay.dismiss();
                                                }
                                            }
                                        });
                                CrashTrail.getInstance().onClickEventEnd(view,
                                        BrowserTurntable.class);
                            }
                        });
                    }
                }).setCancelable(true)
                .show(getHostActivity());
    }

    public void sendGoldStatus(final JsBridgeResponder responder) {
        JsBridgeData data = new JsBridgeData("getAdvTurnTableInfo");
        // isGold is 0 while a video ad is current, 1 when only a gold fallback exists, 0 for a
        // non-gold fallback and -1 when neither exists. For example, currentAd null with
        // nextAd.type 0 sends 1.
        int isGold = 0;
        if (currentAd == null) {
            if (nextAd != null) {
                isGold = nextAd.type == 0 ? 1 : 0;
            } else {
                isGold = -1;
            }
        }
        data.putParam("isGold", isGold);
        responder.respond(data.toJson());
    }
}
