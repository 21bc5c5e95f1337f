/*
 * Runs the walk-to-earn page: it binds TodayStepService to read today's step count, sends that
 * count to WalkEarnApi for a ranking and four reward rungs, and lets the user claim a rung once
 * its step threshold (10, 1000, 3000 or 8000) is reached. Claiming opens an overlay that credits
 * the rung at once or, when a doubling video ad has preloaded, offers to play it and credits the
 * plain amount on dismiss if the offer is declined. A finished or closed video credits the rung
 * with the ad flag, and the overlay reopens in its doubled state. Two ad configs feed this: one
 * picks an AdHandler for the page's static ad, the other supplies doubleAd for the video and popAd
 * for a native ad inside the overlay. The flags adLoaded, rewardPending, rewardClaimed and
 * overlayShowing are shared by these asynchronous callbacks and decide which overlay state shows
 * and whether a claim carries the ad flag.
 */
package com.meltezo.xinwenzhuan.controller.ad.walkearn;

import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.lib_http.ApiError;
import com.baidu.mobad.feeds.NativeResponse;
import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.meltezo.stepcounter.StepCounterBinder;
import com.meltezo.stepcounter.TodayStepService;
import com.meltezo.xinwenzhuan.controller.ad.AdApiRewardVideoPlayer;
import com.meltezo.xinwenzhuan.helper.EventHelper;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.OverlayHelper;
import com.meltezo.xinwenzhuan.helper.SensorsEvent;
import com.meltezo.xinwenzhuan.helper.UrlRouter;
import com.meltezo.xinwenzhuan.helper.Colors;
import com.meltezo.xinwenzhuan.helper.ImageLoader;
import com.meltezo.xinwenzhuan.model.WalkEarnData;
import com.meltezo.xinwenzhuan.model.WalkInfo;
import com.meltezo.xinwenzhuan.model.walkearn.AdHandler;
import com.meltezo.xinwenzhuan.model.walkearn.BaiduFeedAd;
import com.meltezo.xinwenzhuan.model.walkearn.PlatformFeedAd;
import com.meltezo.xinwenzhuan.model.walkearn.ToutiaoFeedAd;
import com.meltezo.xinwenzhuan.overlay.WalkEarnShareOverlay;
import com.meltezo.xinwenzhuan.platform.ad.BaiduAdLoader;
import com.meltezo.xinwenzhuan.platform.ad.TorchNativeAdManager;
import com.meltezo.xinwenzhuan.platform.ad.ToutiaoAdManager;
import com.meltezo.xinwenzhuan.remote.api.AdApi;
import com.meltezo.xinwenzhuan.remote.api.WalkEarnApi;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmAd3rd;
import com.meltezo.xinwenzhuan.remote.model.VmAdInfo;
import com.meltezo.xinwenzhuan.remote.model.VmResultInt;
import com.meltezo.xinwenzhuan.remote.model.ad.TorchNativeAdWrapper;
import com.meltezo.xinwenzhuan.remote.model.ad.VmWalkEarnAd;
import com.meltezo.xinwenzhuan.remote.model.ad.VmWalkEarnPop;
import com.meltezo.xinwenzhuan.utils.ActivityUtils;
import com.meltezo.xinwenzhuan.utils.DetailSupplier;
import com.galriria.base.ActionCallback;
import com.galriria.base.ListUtil;
import com.galriria.base.RandomUtils;
import com.galriria.base.StringUtil;
import com.galriria.base.controller.BaseFragment;
import com.meltezo.xinwenzhuan.helper.SpanBuilder;
import com.galriria.base.helper.ToastUtils;
import com.galriria.base.helper.ViewUtils;
import com.galriria.base.view.Overlay;
import com.xubai.taojinhao.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 走路赚钱
 */
@Instrumented
public class WalkEarn extends BaseFragment implements View.OnClickListener {

    /**
     * Static nested class that reaches its fragment only through the DetailSupplier, so the
     * binding does not hold the fragment directly and is cut off once onDestroy detaches the
     * holder.
     */
    private static class WalkServiceConnection implements ServiceConnection {
        /**
         * Set once from the constructor; it is the fragment's own holder, which newInstance
         * attaches and onDestroy detaches.
         */
        DetailSupplier<WalkEarn> serviceHolder;

        WalkServiceConnection(DetailSupplier<WalkEarn> holder) {
            this.serviceHolder = holder;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A callback that arrives with no holder, or with a detail the holder rejects, is
            // dropped before any fragment field is touched.
            if (serviceHolder == null || !serviceHolder.isValid(serviceHolder.getDetail()))
                return;
            WalkEarn fragment = serviceHolder.getDetail();
            // Kept on the fragment so the service interface can be reached after this callback
            // returns.
            fragment.stepCounterService = StepCounterBinder.Stub.asInterface(service);
            try {
                int steps = fragment.stepCounterService.getTodaySteps();
                // A zero reading never overwrites a count already held, so a refresh that rebinds
                // cannot wipe a known value; a new non-zero reading replaces it.
                if (0 != steps && steps != fragment.stepCount) {
                    fragment.stepCount = steps;
                }
                // The service gave no steps and none were held, so the count comes from the stored
                // WalkInfo fallback instead.
                if (fragment.stepCount == 0) {
                    fragment.initWalkInfo();
                }
            } catch (Exception e) {
                // Any failure reading steps shows a short "not supported" toast and closes the
                // page; loadWalkData below still runs after this.
                ToastUtils.showShort("当前设备不支持此功能");
                fragment.close();
                e.printStackTrace();
            }
            // Runs on success and on the exception path alike, so the server always receives
            // whatever stepCount holds at this point, including the fallback value.
            fragment.loadWalkData();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }

    /**
     * Loaded lazily by initWalkInfo; staying non-null afterwards means the fallback is computed at
     * most once per fragment instance.
     */
    private WalkInfo walkInfo;
    private ImageView flashlightView;
    private TextView defeatText, cityRankText, stepCountText, showOffButton;
    private TextView step1Text, step2Text, step3Text, step4Text;
    private TextView step1TipText, step2TipText, step3TipText, step4TipText;
    private TextView step1AcquireText, step2AcquireText, step3AcquireText, step4AcquireText;
    private View lineV1, lineV2, lineV3, lineV4;
    /**
     * The count shown and sent to the server; the rung thresholds in onClick and
     * refreshLadderViews compare against it.
     */
    private int stepCount;
    private ObjectAnimator stepAnimator;
    private WalkServiceConnection serviceConnection;
    /**
     * Created with the field initialiser, before the constructor body runs, so the constructor can
     * hand it to the service connection.
     */
    private DetailSupplier<WalkEarn> holder = new DetailSupplier<>();
    private StepCounterBinder stepCounterService;
    /**
     * Last successful server reply; null until loadWalkData succeeds, and refreshLadderViews does
     * nothing while it is null.
     */
    WalkEarnData walkEarnData;
    /**
     * Public and filled in by showStaticAd each time it runs; they stay null until that method is
     * called.
     */
    public View staticAdContainer;
    public ImageView adImage, adIcon;
    public TextView adTitle, adLabel;

    /**
     * Attaches the fragment to its holder, so the service connection built in the constructor can
     * reach it once the service connects.
     */
    public static WalkEarn newInstance() {
        WalkEarn fragment = new WalkEarn();
        fragment.holder.attach(fragment);
        fragment.initArguments();
        return fragment;
    }

    private SwipeRefreshLayout refreshLayout;

    @Override
    public int getLayoutId() {
        return R.layout.step_money;
    }

    /**
     * The connection is built here and not in initView, so the same instance is used for every
     * bind, the refresh rebind and the final unbind.
     */
    public WalkEarn() {
        serviceConnection = new WalkServiceConnection(holder);
    }

    /**
     * Order matters: the service is bound before the views are found, but onServiceConnected
     * arrives later through the main looper, so the step views exist by the time loadWalkData
     * fills them.
     */
    @Override
    public void initView() {
        getTitleBar().setTitle("走一走");
        getTitleBar().getContainer().setBackgroundColor(color(R.color.white));
        refreshLayout = (SwipeRefreshLayout) findView(R.id.refresh);
        refreshLayout.setColorSchemeResources(R.color.meltezo_color);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh does nothing once the host is gone or finishing, or after onDestroy
                // has cleared serviceConnection.
                if (getHostActivity() == null || getHostActivity().isFinishing() || serviceConnection == null)
                    return;
                // Unbinding and binding again makes onServiceConnected fire anew, which re-reads
                // the steps and reloads walk data; the walk data callbacks stop the spinner.
                getHostActivity().unbindService(serviceConnection);
                getHostActivity().bindService(new Intent(getHostActivity(), TodayStepService.class), serviceConnection, Context.BIND_AUTO_CREATE);
                loadAdConfig();
                // The spinner is turned off in both the success and the error handler of
                // loadWalkData.
                refreshLayout.setRefreshing(true);
            }
        });
        // Initial binding; BIND_AUTO_CREATE starts TodayStepService if it is not already running.
        if (getHostActivity() != null) {
            getHostActivity().bindService(new Intent(getHostActivity(), TodayStepService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        }
        defeatText = (TextView) findView(R.id.defeat);
        cityRankText = (TextView) findView(R.id.city_rank);
        stepCountText = (TextView) findView(R.id.step_count);
        showOffButton = (TextView) findView(R.id.show_off);
        flashlightView = (ImageView) findView(R.id.flashlight);
        showOffButton.setOnClickListener(this);
        // 阶梯
        step1Text = (TextView) findView(R.id.step1);
        step2Text = (TextView) findView(R.id.step2);
        step3Text = (TextView) findView(R.id.step3);
        step4Text = (TextView) findView(R.id.step4);
        lineV1 = findView(R.id.line_v1);
        lineV2 = findView(R.id.line_v2);
        lineV3 = findView(R.id.line_v3);
        lineV4 = findView(R.id.line_v4);
        // 提示
        step1TipText = (TextView) findView(R.id.step1_tip);
        step2TipText = (TextView) findView(R.id.step2_tip);
        step3TipText = (TextView) findView(R.id.step3_tip);
        step4TipText = (TextView) findView(R.id.step4_tip);
        // 领取
        step1AcquireText = (TextView) findView(R.id.step1_acquire);
        step2AcquireText = (TextView) findView(R.id.step2_acquire);
        step3AcquireText = (TextView) findView(R.id.step3_acquire);
        step4AcquireText = (TextView) findView(R.id.step4_acquire);

        // Default rung tips show first; refreshLadderViews later replaces them with server gold
        // amounts. Both ad configs load in parallel with the step service binding.
        setLadderTexts();
        loadAdConfig();
        loadPopConfig();
    }

    /**
     * The rung of the most recent click, taken from the view tag; the overlay, its dismiss handler
     * and onRewardAdFinished all read this one shared field.
     */
    WalkEarnData.Ladder ladder;

    /**
     * Handles the share button and the four claim buttons; each early return calls onClickEventEnd
     * first, so the CrashTrail enter and end calls stay paired.
     */
    @Override
    public void onClick(View v) {
        CrashTrail.getInstance().onClickEventEnter(v, WalkEarn.class);
        // Claim buttons carry the WalkEarnData.Ladder set in refreshLadderViews; the share button
        // has no such tag, so ladder becomes null here.
        ladder = (WalkEarnData.Ladder) v.getTag();
        switch (v.getId()) {
            case R.id.show_off:
                // The share overlay receives the current server data and step count; the reference
                // is kept so onDestroy can release it.
                walkShareOverlay = new WalkEarnShareOverlay(this, R.layout.overlay__walk_share, walkEarnData, stepCount);
                walkShareOverlay.show();
                break;
            case R.id.step1_acquire:
                // These thresholds repeat the ones in refreshLadderViews, so a listener left over
                // from an older binding still cannot claim a rung the current count has not
                // reached. Example: with stepCount 2500, step1 and step2 go on, step3 returns
                // here.
                if (stepCount < 10) {
                    CrashTrail.getInstance().onClickEventEnd(v, WalkEarn.class);
                    return;
                }
                // false selects the countdown-close variant; adLoaded at this moment decides
                // whether the doubling offer appears.
                showLadderOverlay(false, adLoaded);
                break;
            case R.id.step2_acquire:
                if (stepCount < 1000) {
                    CrashTrail.getInstance().onClickEventEnd(v, WalkEarn.class);
                    return;
                }
                showLadderOverlay(false, adLoaded);
                break;
            case R.id.step3_acquire:
                if (stepCount < 3000) {
                    CrashTrail.getInstance().onClickEventEnd(v, WalkEarn.class);
                    return;
                }
                showLadderOverlay(false, adLoaded);
                break;
            case R.id.step4_acquire:
                if (stepCount < 8000) {
                    CrashTrail.getInstance().onClickEventEnd(v, WalkEarn.class);
                    return;
                }
                showLadderOverlay(false, adLoaded);
                break;
        }
        CrashTrail.getInstance().onClickEventEnd(v, WalkEarn.class);
    }

    /**
     * Fallback used only when the step service reports zero steps and none are held.
     */
    private void initWalkInfo() {
        if (null == walkInfo) {
            walkInfo = WalkInfo.load();
            int preStep = walkInfo.getStepNum();
            if (preStep == 0) {
                // First use on this device with nothing stored: a value from
                // RandomUtils.nextInt(10, 20) is saved, which lands near the 10-step threshold of
                // the first rung.
                stepCount = RandomUtils.nextInt(10, 20);
                walkInfo.setStepNum(stepCount);
                walkInfo.save();
            } else {
                // The stored count is increased by popStayInAppSeconds(), and the sum is written
                // back so the next fallback starts from it. Example: stored 500 and 30 popped
                // seconds give 530.
                stepCount = preStep + walkInfo.popStayInAppSeconds();
                walkInfo.setStepNum(stepCount);
                walkInfo.save();
            }
        }
    }

    /**
     * Config for the page's static feed ad, handed to whichever AdHandler loadAdConfig builds.
     */
    protected VmWalkEarnAd ad;
    /**
     * Video ad offered to double a rung's gold; comes from the pop config, and its type picks the
     * loader in showAdByType and the player in playAd.
     */
    private VmWalkEarnAd doubleAd;
    /**
     * Native ad shown inside the claim overlay; loading it is skipped when it or its ext is null.
     */
    VmWalkEarnAd popAd;
    /**
     * Chosen by the feed config type; the static ad container's click is passed on to it.
     */
    private AdHandler adHandler;
    /**
     * Set when a reward video loads; playAd checks it before fullScreenVideoAd.
     */
    private TTRewardVideoAd rewardVideoAd;
    /**
     * First entry of the third-party ad list, used by playAd for type 27.
     */
    private VmAdInfo.ADInfo ad3rdInfo;

    /**
     * Fetches the feed ad config and builds an AdHandler from it; the refresh listener calls this
     * again, which replaces the handler.
     */
    private void loadAdConfig() {
        // The subscriber is raw, so the reply reaches onSuccess as Object and is cast to
        // VmWalkEarnAd.
        AdApi.getInstance().getWalkEarnAd().subscribe(new ResponseSubscriber(lifecycle) {
            @Override
            public void onSuccess(Object o) {
                bindWalkAd((VmWalkEarnAd) o);
            }

            @Override
            public void onApiError(ApiError e) {
                Log.e("--", "--");
            }

            public void bindWalkAd(VmWalkEarnAd value) {
                ad = value;
                // Types 2 and 18 get dedicated handlers; every other value falls back to
                // PlatformFeedAd.
                switch (value.type) {
                    case 2:
                        adHandler = new BaiduFeedAd(ad, WalkEarn.this);
                        break;
                    case 18:
                        adHandler = new ToutiaoFeedAd(ad, WalkEarn.this);
                        break;
                    default:
                        adHandler = new PlatformFeedAd(ad, WalkEarn.this);
                        break;
                }
                // Each handler is built with WalkEarn.this, so it can reach the fragment's public
                // ad views and methods.
                adHandler.loadAd();
            }
        });
    }

    /**
     * Runs once from initView and fills doubleAd and popAd; nothing else in the class calls it.
     */
    private void loadPopConfig() {
        AdApi.getInstance().getWalkEarnPop().subscribe(new ResponseSubscriber<VmWalkEarnPop>(lifecycle) {
            @Override
            public void onSuccess(VmWalkEarnPop value) {
                bindPop(value);
            }

            @Override
            public void onApiError(ApiError e) {

            }

            public void bindPop(VmWalkEarnPop value) {
                // Both are stored before showAdByType runs, because it reads doubleAd and the
                // overlay later reads popAd.
                doubleAd = value.doubleAd;
                popAd = value.popUpAd;
                // Preloads the doubling video at once, so the offer can be shown when the user
                // first claims.
                showAdByType();
            }
        });
    }

    /**
     * Preloads the next doubling ad; called after the pop config arrives, after an ad-backed
     * reward and after an offer is declined.
     */
    private void showAdByType() {
        if (null != doubleAd && null != doubleAd.ext) {
            // Reset before any load, so until the new ad reports loaded the overlay offers no
            // doubling; a type other than 26 or 27 leaves it false.
            adLoaded = false;
            switch (doubleAd.type) {
                case 26:
                    // Within type 26, ext.isExtendTypeFour() selects the full-screen video;
                    // otherwise the reward video is loaded.
                    if (doubleAd.ext.isExtendTypeFour())
                        showFullScreenAd();
                    else showRewardAd();
                    break;
                case 27:
                    // Type 27 loads through the app's own API instead of an SDK.
                    showThirdPartyAd();
                    break;
            }
        }
    }

    private TTFullScreenVideoAd fullScreenVideoAd;

    /**
     * Loads a full-screen video for doubleAd.ext.posId and reports each stage through reportEvent
     * with the tag "TTFull".
     */
    private void showFullScreenAd() {
        if (null != doubleAd && null != doubleAd.ext) {
            reportEvent("request", doubleAd.adId, "TTFull");
            ToutiaoAdManager.loadFullScreenVideoAd(doubleAd.ext.posId, new TTAdNative.FullScreenVideoAdListener() {
                @Override
                public void onError(int i, String s) {
                    if (null != doubleAd)
                        reportEvent("request_error", doubleAd.adId, "TTFull");
                }

                @Override
                public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
                    reportEvent("loaded", doubleAd.adId, "TTFull");
                    fullScreenVideoAd = ttFullScreenVideoAd;
                    // Loading is what makes the overlay offer the doubling button; see
                    // showLadderOverlay.
                    adLoaded = true;
                    //设置广告互动的监听回调
                    ttFullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                        // Both onAdClose and onVideoComplete can grant the reward; this flag makes
                        // sure only the first of them calls onRewardAdFinished, so one video
                        // yields one claim.
                        private boolean rewardHandled;

                        @Override
                        public void onAdShow() {
                            //广告展示
                            if (null != doubleAd)
                                reportEvent("exposure", doubleAd.adId, "TTFull");
                        }

                        @Override
                        public void onAdVideoBarClick() {
                            //广告的下载bar点击回调
                            if (null != doubleAd)
                                reportEvent("click", doubleAd.adId, "TTFull");
                        }

                        @Override
                        public void onAdClose() {
                            //关闭广告
                            if (!rewardHandled) {
                                // Closing the video also rewards, so a skipped or early-closed
                                // video still claims with the ad flag.
                                rewardHandled = true;
                                onRewardAdFinished();
                            }
                            if (null != doubleAd)
                                reportEvent("close", doubleAd.adId, "TTFull");
                        }

                        @Override
                        public void onVideoComplete() {
                            //广告播放完成
                            if (!rewardHandled) {
                                rewardHandled = true;
                                onRewardAdFinished();
                            }
                            if (null != doubleAd)
                                reportEvent("reward", doubleAd.adId, "TTFull");
                        }

                        @Override
                        public void onSkippedVideo() {
                            //广告被跳过
                            if (null != doubleAd)
                                reportEvent("skip", doubleAd.adId, "TTFull");
                        }
                    });

                    //应用下载的回调
                    if (ttFullScreenVideoAd.getInteractionType() == 4) {
                        // Only attached when the interaction type is 4; download progress
                        // callbacks are left empty and only stage changes are reported.
                        ttFullScreenVideoAd.setDownloadListener(new TTAppDownloadListener() {
                            @Override
                            public void onIdle() {
                                if (null != doubleAd)
                                    reportEvent("download", doubleAd.adId, "TTFull");
                            }

                            @Override
                            public void onDownloadActive(long l, long l1, String s, String s1) {
                            }

                            @Override
                            public void onDownloadPaused(long l, long l1, String s, String s1) {
                            }

                            @Override
                            public void onDownloadFailed(long l, long l1, String s, String s1) {
                            }

                            @Override
                            public void onDownloadFinished(long l, String s, String s1) {
                                if (null != doubleAd) {
                                    // A finished download logs both the finish and the install
                                    // step in one go.
                                    reportEvent("download_finish", doubleAd.adId, "TTFull");
                                    reportEvent("install", doubleAd.adId, "TTFull");
                                }
                            }

                            @Override
                            public void onInstalled(String s, String s1) {
                                //安装完成
                                if (null != doubleAd)
                                    reportEvent("install_finish", doubleAd.adId, "TTFull");
                            }
                        });
                    }
                }

                @Override
                public void onFullScreenVideoCached() {

                }
            });
        }
    }

    /**
     * Same flow as showFullScreenAd but for a reward video, reported with the tag "TTReward".
     */
    private void showRewardAd() {
        if (null != doubleAd && null != doubleAd.ext) {
            reportEvent("request", doubleAd.adId, "TTReward");
            ToutiaoAdManager.loadRewardVideoAd(doubleAd.ext.posId, new TTAdNative.RewardVideoAdListener() {
                @Override
                public void onError(int code, String message) {
                    if (null != doubleAd)
                        reportEvent("request_error", doubleAd.adId, "TTReward");
                }

                @Override
                public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                    reportEvent("loaded", doubleAd.adId, "TTReward");
                    rewardVideoAd = ad;
                    // The SDK's ad object is stored on the field, shadowing the class field ad of
                    // the same name only inside this callback.
                    adLoaded = true;
                    rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                        // Same guard as in the full-screen listener: close or completion rewards,
                        // whichever comes first, and the other call is ignored.
                        private boolean rewardHandled;

                        @Override
                        public void onAdShow() {
                            if (null != doubleAd)
                                reportEvent("exposure", doubleAd.adId, "TTReward");
                        }

                        @Override
                        public void onAdVideoBarClick() {
                            if (null != doubleAd)
                                reportEvent("click", doubleAd.adId, "TTReward");
                        }

                        @Override
                        public void onAdClose() {
                            //关闭广告
                            if (!rewardHandled) {
                                rewardHandled = true;
                                onRewardAdFinished();
                            }
                            if (null != doubleAd)
                                reportEvent("close", doubleAd.adId, "TTReward");
                        }

                        @Override
                        public void onVideoComplete() {
                            //广告播放完成
                            if (!rewardHandled) {
                                rewardHandled = true;
                                onRewardAdFinished();
                            }
                            if (null != doubleAd)
                                reportEvent("reward", doubleAd.adId, "TTReward");
                        }

                        @Override
                        public void onVideoError() {

                        }

                        // Left empty, so the reward here depends on completion or close, not on
                        // the verify callback.
                        @Override
                        public void onRewardVerify(boolean b, int i, String s) {

                        }
                    });

                    // Download reporting mirrors the full-screen path and is attached only for
                    // interaction type 4.
                    if (rewardVideoAd.getInteractionType() == 4) {
                        rewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                            @Override
                            public void onIdle() {
                                if (null != doubleAd)
                                    reportEvent("download", doubleAd.adId, "TTReward");
                            }

                            @Override
                            public void onDownloadActive(long l, long l1, String s, String s1) {
                            }

                            @Override
                            public void onDownloadPaused(long l, long l1, String s, String s1) {

                            }

                            @Override
                            public void onDownloadFailed(long l, long l1, String s, String s1) {

                            }

                            @Override
                            public void onDownloadFinished(long l, String s, String s1) {
                                if (null != doubleAd) {
                                    reportEvent("download_finish", doubleAd.adId, "TTReward");
                                    reportEvent("install", doubleAd.adId, "TTReward");
                                }
                            }

                            @Override
                            public void onInstalled(String s, String s1) {
                                //安装完成
                                if (null != doubleAd)
                                    reportEvent("install_finish", doubleAd.adId, "TTReward");
                            }
                        });
                    }
                }

                @Override
                public void onRewardVideoCached() {

                }
            });
        }
    }

    /**
     * Requests ad info for the single doubleAd id through AdApi; the result is played by
     * AdApiRewardVideoPlayer in playAd.
     */
    private void showThirdPartyAd() {
        if (null != doubleAd) {
            reportEvent("request", doubleAd.adId, "2-27");
            // get3rdAdInfo takes a list of ids, so the single id is wrapped in a one-element list.
            ArrayList<String> ids = new ArrayList<>(1);
            ids.add(doubleAd.adId);
            AdApi.getInstance().get3rdAdInfo(ids).subscribe(new ResponseSubscriber<VmAd3rd>(lifecycle) {
                @Override
                public void onSuccess(VmAd3rd value) {
                    bindThirdParty(value);
                }

                @Override
                public void onApiError(ApiError e) {
                    reportEvent("request_error", doubleAd.adId, "2-27");
                }

                public void bindThirdParty(VmAd3rd value) {
                    // An empty or missing list leaves adLoaded false, so the overlay shows no
                    // doubling offer.
                    if (ListUtil.isNotEmpty(value.adInfo)) {
                        reportEvent("loaded", doubleAd.adId, "2-27");
                        // Only the first entry is used, since one id was requested.
                        ad3rdInfo = value.adInfo.get(0);
                        adLoaded = true;
                    }
                }
            });
        }
    }

    /**
     * Called from the overlay's doubling button, which only appears when adLoaded was true as the
     * overlay opened.
     */
    final void playAd() {
        if (null != doubleAd) {
            switch (doubleAd.type) {
                case 26:
                    // For type 26 whichever video loaded is shown; the reward video wins if both
                    // fields are set.
                    if (null != rewardVideoAd)
                        rewardVideoAd.showRewardVideoAd(getHostActivity());
                    else if (null != fullScreenVideoAd)
                        fullScreenVideoAd.showFullScreenVideoAd(getHostActivity());
                    break;
                case 27:
                    // Plays the stored third-party ad info; the reward arrives through the
                    // callback set below.
                    AdApiRewardVideoPlayer player = AdApiRewardVideoPlayer.newInstance(ad3rdInfo, null, 2);
                    // The player cannot be closed early, so the reward callback is the way it ends
                    // with a claim.
                    player.setCloseable(false);
                    player.setRewardCallback(new ActionCallback() {
                        @Override
                        public void call() {
                            onRewardAdFinished();
                        }
                    });
                    // Opened as a separate fragment; returning from it triggers onShown, which may
                    // reopen the overlay in the doubled state.
                    open(player);
                    break;
            }
        }
    }

    /**
     * True only after the current doubling ad has loaded; showAdByType resets it before each load.
     */
    private boolean adLoaded;
    /**
     * Set when the user taps the doubling button and cleared when the next overlay opens; it stops
     * the dismiss handler from claiming plainly while the ad plays.
     */
    boolean rewardPending;
    /**
     * Set only when the server accepts an ad-backed claim; switches the overlay to its doubled
     * text and is cleared on overlay dismiss.
     */
    boolean rewardClaimed;
    /**
     * Stops a second overlay from opening while one is shown, since both onShown and claimLadder
     * can try to open the doubled overlay.
     */
    boolean overlayShowing;
    private WalkEarnShareOverlay walkShareOverlay;

    /**
     * Covers the order where the server accepted the ad-backed claim while another fragment was on
     * top: claimLadder skipped the overlay then, so it opens here on return.
     */
    @Override
    public void onShown() {
        super.onShown();
        // Both flags are needed: pending means the user chose to double, claimed means the server
        // has already confirmed it.
        if (rewardPending && rewardClaimed)
            showLadderOverlay(true, adLoaded);
    }

    /**
     * Logs to EventLogger with the page name fixed, for the doubling video ad stages.
     */
    public void reportEvent(String action, String adId, String type) {
        EventLogger.logAdReason(action, adId, "走路赚钱", type, "");
    }

    /**
     * Reports overlay ad events through SensorsEvent; adPosition carries the rung number, and
     * isAdType is 0 for the doubled overlay and 1 for the first one.
     */
    public void reportAdEvent(String action, String adId, String type, int adPosition, int isAdType) {
        SensorsEvent.create("AdData")
                .putString("ad_action", action)
                .putString("ad_id", adId)
                .putString("ad_page", "走路赚钱金币弹窗")
                .putString("ad_type", type)
                .putInt("ad_position", adPosition)
                .putInt("is_ad_type", isAdType)
                .report();
    }

    /**
     * Sends the current stepCount and receives ranking and rung data; called after the service
     * connects and after each accepted claim.
     */
    private void loadWalkData() {
        WalkEarnApi.getInstance()
                .getWalkEarnData(stepCount)
                .subscribe(new ResponseSubscriber<WalkEarnData>(lifecycle) {
                    @Override
                    public void onSuccess(WalkEarnData value) {
                        bindWalkData(value);
                    }

                    @Override
                    public void onApiError(ApiError e) {
                        super.onApiError(e);
                        // Stops the spinner on failure as well, so a failed refresh does not leave
                        // it running.
                        refreshLayout.setRefreshing(false);
                    }

                    public void bindWalkData(WalkEarnData value) {
                        // The reply replaces walkEarnData in full before the rung views are
                        // redrawn.
                        refreshLayout.setRefreshing(false);
                        walkEarnData = value;
                        refreshLadderViews();
                    }
                });
    }

    /**
     * Placeholder gold amounts shown before server data arrives; refreshLadderViews writes the
     * server amounts over them.
     */
    private void setLadderTexts() {
        // Range 0 to 4 covers the four-character title before the line break; only the title gets
        // the 14 size and the dark gray colour.
        step1TipText.setText(SpanBuilder.create("初试身手\n+10金币").setAbsoluteSize(14, 0, 4)
                .setForegroundColor(Colors.COLOR_DARK_GRAY, 0, 4).build());
        step2TipText.setText(SpanBuilder.create("运动达人\n+50金币").setAbsoluteSize(14, 0, 4)
                .setForegroundColor(Colors.COLOR_DARK_GRAY, 0, 4).build());
        step3TipText.setText(SpanBuilder.create("健身小将\n+100金币").setAbsoluteSize(14, 0, 4)
                .setForegroundColor(Colors.COLOR_DARK_GRAY, 0, 4).build());
        step4TipText.setText(SpanBuilder.create("永不止步\n+120金币").setAbsoluteSize(14, 0, 4)
                .setForegroundColor(Colors.COLOR_DARK_GRAY, 0, 4).build());
    }

    /**
     * Reset to true at each redraw and cleared by markAcquirable, so after the four rungs it tells
     * whether any rung is claimable.
     */
    boolean stepsShown;

    /**
     * Redraws ranking, step count and the four rungs from walkEarnData; with fewer than four
     * ladders only the ranking and count texts change.
     */
    private void refreshLadderViews() {
        if (null != walkEarnData) {
            // Must be set before the rungs are processed, since markAcquirable clears it for every
            // claimable rung.
            stepsShown = true;
            defeatText.setText("打败了全国" + walkEarnData.beat + "的用户");
            cityRankText.setText(walkEarnData.lbsArea + " 第" + walkEarnData.rank + "名");
            String str = String.valueOf(stepCount);
            String str1 = str + "步";
            // Styles only the unit suffix. Example: stepCount 1234 gives "1234步", and the range 4
            // to 5 covers the suffix alone.
            stepCountText.setText(SpanBuilder.create(str1).setAbsoluteSize(14, str.length(), str1.length())
                    .setForegroundColor(Colors.COLOR_DARK_GRAY, str.length(), str1.length()).build());
            // The four rungs are read by fixed index 0 to 3, so the list must hold at least four
            // entries.
            if (ListUtil.size(walkEarnData.newLadders) >= 4) {
                WalkEarnData.Ladder ldr = walkEarnData.newLadders.get(0);
                // The rung number is written into the server object here; claimLadder sends it as
                // the claim type and the overlay reports it as ad_position.
                ldr.ladder = 1;
                step1AcquireText.setTag(ldr);
                step1TipText.setText(SpanBuilder.create("初试身手\n+" + ldr.gold + "金币")
                        .setAbsoluteSize(14, 0, 4).setForegroundColor(Colors.COLOR_DARK_GRAY, 0, 4).build());
                // At or above the threshold the rung is drawn as reached; the ladder's step flag
                // then tells whether it was already claimed (true) or can still be claimed
                // (false).
                if (stepCount >= 10) {
                    step1Text.setBackgroundResource(R.drawable.c_body_ff883a);
                    lineV1.setBackgroundResource(R.drawable.c_body_walk_line);
                    // Example: stepCount 1200 with ladder 1 step true and ladder 2 step false
                    // makes rung 1 claimed, rung 2 claimable, rungs 3 and 4 locked.
                    if (ldr.step) markAcquired(step1AcquireText);
                    else markAcquirable(step1AcquireText);
                } else markLocked(step1AcquireText);
                ldr = walkEarnData.newLadders.get(1);
                ldr.ladder = 2;
                step2AcquireText.setTag(ldr);
                step2TipText.setText(SpanBuilder.create("运动达人\n+" + ldr.gold + "金币")
                        .setAbsoluteSize(14, 0, 4).setForegroundColor(Colors.COLOR_DARK_GRAY, 0, 4).build());
                if (stepCount >= 1000) {
                    step2Text.setBackgroundResource(R.drawable.c_body_ff6a27);
                    lineV2.setBackgroundResource(R.drawable.c_body_walk_line);
                    if (ldr.step) markAcquired(step2AcquireText);
                    else markAcquirable(step2AcquireText);
                } else markLocked(step2AcquireText);
                ldr = walkEarnData.newLadders.get(2);
                ldr.ladder = 3;
                step3AcquireText.setTag(ldr);
                step3TipText.setText(SpanBuilder.create("健身小将\n+" + ldr.gold + "金币")
                        .setAbsoluteSize(14, 0, 4).setForegroundColor(Colors.COLOR_DARK_GRAY, 0, 4).build());
                if (stepCount >= 3000) {
                    step3Text.setBackgroundResource(R.drawable.c_body_ff5112);
                    lineV3.setBackgroundResource(R.drawable.c_body_walk_line);
                    if (ldr.step) markAcquired(step3AcquireText);
                    else markAcquirable(step3AcquireText);
                } else markLocked(step3AcquireText);
                ldr = walkEarnData.newLadders.get(3);
                ldr.ladder = 4;
                step4AcquireText.setTag(ldr);
                step4TipText.setText(SpanBuilder.create("永不止步\n+" + ldr.gold + "金币")
                        .setAbsoluteSize(14, 0, 4).setForegroundColor(Colors.COLOR_DARK_GRAY, 0, 4).build());
                if (stepCount >= 8000) {
                    step4Text.setBackgroundResource(R.drawable.c_body_ff3a00);
                    lineV4.setBackgroundResource(R.drawable.c_body_walk_line);
                    if (ldr.step) markAcquired(step4AcquireText);
                    else markAcquirable(step4AcquireText);
                } else markLocked(step4AcquireText);
                // Reached only with four ladders: stepsShown is still true when no rung is
                // claimable, which starts the flashlight sweep; otherwise a running sweep is
                // cancelled and the flashlight hidden.
                if (stepsShown) startStepAnimation();
                else if (null != stepAnimator) {
                    stepAnimator.cancel();
                    stepAnimator = null;
                    ViewUtils.hide(flashlightView);
                }
            }
        }
    }

    /**
     * Claimed rungs lose their listener, so a second claim through this view is not possible until
     * a redraw.
     */
    private void markAcquired(TextView view) {
        if (null != view) {
            view.setText("已领取");
            view.setTextColor(Color.WHITE);
            view.setBackgroundResource(R.drawable.c_body_walk_acquired);
            view.setOnClickListener(null);
        }
    }

    /**
     * The only state with a click listener, which routes the tap to onClick and from there to the
     * threshold check.
     */
    private void markAcquirable(TextView view) {
        if (null != view) {
            view.setText("领取");
            view.setTextColor(Colors.COLOR_RED);
            view.setBackgroundResource(R.drawable.c_border_walk);
            view.setOnClickListener(this);
            // Clearing this tells refreshLadderViews that at least one rung is claimable.
            stepsShown = false;
        }
    }

    /**
     * Looks the same as a claimed rung but keeps the claim label; no listener is attached.
     */
    private void markLocked(TextView view) {
        if (null != view) {
            view.setText("领取");
            view.setTextColor(Color.WHITE);
            view.setBackgroundResource(R.drawable.c_body_walk_acquired);
            view.setOnClickListener(null);
        }
    }

    /**
     * Any running animator is cancelled before a new one starts, so repeated redraws do not stack
     * animations.
     */
    private void startStepAnimation() {
        ViewUtils.show(flashlightView);
        if (null != stepAnimator)
            stepAnimator.cancel();
        // The sweep runs from 60 px left to 250 px right of the view's current x, over 1200 ms,
        // repeating without end until cancelled in refreshLadderViews or onDestroy.
        stepAnimator = ObjectAnimator.ofFloat(flashlightView, "translationX",
                flashlightView.getX() - 60, flashlightView.getX() + 250);
        stepAnimator.setDuration(1200).setRepeatCount(Animation.INFINITE);
        stepAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        stepAnimator.start();
    }

    @Override
    public void onLazyLoad() {
    }

    @Override
    public void refresh() {
    }

    /**
     * Fills and shows the page's static ad container; the view fields are looked up again on each
     * call, and nothing happens if the container is absent from the layout.
     */
    public void showStaticAd(String title, String label, String image, int iconRes) {
        staticAdContainer = findView(R.id.walk_earn_static_ad_container);
        adImage = (ImageView) findView(R.id.ad_image);
        adIcon = (ImageView) findView(R.id.ad_icon);
        adTitle = (TextView) findView(R.id.ad_title);
        adLabel = (TextView) findView(R.id.ad_label);
        if (null != staticAdContainer) {
            staticAdContainer.setVisibility(View.VISIBLE);
            // The four points are created before the listeners that write and read them are set.
            upPoint = new Point();
            downPoint = new Point();
            downRawPoint = new Point();
            upRawPoint = new Point();
            staticAdContainer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Down and up positions are kept both relative to the view and as raw screen
                    // coordinates, so adHandler receives both sets.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        downPoint.x = (int) event.getX();
                        downPoint.y = (int) event.getY();
                        downRawPoint.x = (int) event.getRawX();
                        downRawPoint.y = (int) event.getRawY();
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        upPoint.x = (int) event.getX();
                        upPoint.y = (int) event.getY();
                        upRawPoint.x = (int) event.getRawX();
                        upRawPoint.y = (int) event.getRawY();
                    }
                    // Returning false lets the event continue, so the click listener below still
                    // fires after the points are recorded.
                    return false;
                }
            });
            staticAdContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CrashTrail.getInstance().onClickEventEnter(v, WalkEarn.class);
                    // Points are passed in the order down, up, down raw, up raw.
                    adHandler.onAdClick(getHostActivity(), new Point[]{downPoint, upPoint, downRawPoint, upRawPoint});
                    CrashTrail.getInstance().onClickEventEnd(v, WalkEarn.class);
                }
            });
            adTitle.setText(title);
            adIcon.setImageResource(iconRes);
            ImageLoader.loadFragmentImage(this, image, adImage, false);
            // An empty label falls back to a fixed default label.
            if (StringUtil.isEmpty(label)) {
                label = "精选";
            }
            String labelText = label + "|了解详情 >>";
            // Only the part after the separator is coloured. Example: a two-character label gives
            // "label|…" and colouring starts at index 3.
            adLabel.setText(SpanBuilder.create(labelText)
                    .setForegroundColor(Colors.COLOR_CORAL, label.length() + 1, labelText.length()).build());
        }
    }

    /**
     * Opens the claim overlay; isAdType true means the doubled variant reached after a video,
     * false means the first variant with a 4-second countdown, and showAd decides whether doubling
     * is offered.
     */
    private void showLadderOverlay(final boolean isAdType, final boolean showAd) {
        // A second call while one overlay is up is dropped, so onShown and claimLadder cannot both
        // open it.
        if (overlayShowing)
            return;
        // A null ladder, for example after the share button replaced the field, shows a failure
        // toast and opens nothing.
        if (null == ladder)
            ToastUtils.showShort("获取失败");
        else Overlay.create(R.layout.__overlay_walk_earn_ad)
                .setCancelable(false)
                .setOnCreated(new Overlay.OnOverlayCreated() {
                    @Override
                    public void onCreated(Overlay overlay, View view) {
                    }
                })
                .setOnCreated(new Overlay.OnOverlayCreated() {
                    // State of this one overlay instance: its views and the touch points used for
                    // the native ad click.
                    private ImageView adIconView, adImageView;
                    private TextView adTitleText, countdownText;
                    RelativeLayout adContainer;
                    Point touchDownPoint = new Point(), touchUpPoint = new Point();

                    @Override
                    public void onCreated(final Overlay overlay, final View view) {
                        // Set here, not before show, so the guard covers the time the overlay is
                        // on screen; the dismiss handler clears it.
                        overlayShowing = true;
                        countdownText = view.findViewById(R.id.countdown);
                        final TextView adText = view.findViewById(android.support.v4.R.id.title);
                        final TextView button = view.findViewById(R.id.button);
                        TextView more = view.findViewById(R.id.more);
                        adContainer = view.findViewById(R.id.walk_earn_pop_ad_container);
                        adImageView = view.findViewById(R.id.ad_image);
                        adIconView = view.findViewById(R.id.ad_icon);
                        adTitleText = view.findViewById(R.id.ad_title);
                        // Cleared as each overlay opens, so a pending doubling from the previous
                        // overlay does not carry over.
                        rewardPending = false;
                        // One listener for the main button, the countdown/close button and the
                        // "more" link, told apart by view id.
                        final View.OnClickListener clk = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CrashTrail.getInstance().onClickEventEnter(v, WalkEarn.class);
                                switch (v.getId()) {
                                    case R.id.button:
                                        // The doubled overlay's button leads to the task list and
                                        // closes this page.
                                        if (rewardClaimed) {
                                            EventLogger.clickBuilder("走路赚钱金币弹窗", "更多赚钱任务")
                                                    .putInt("ad_position", ladder.ladder)
                                                    .putInt("is_ad_type", isAdType ? 0 : 1).report();
                                            OverlayHelper.dismiss(overlay);
                                            close();
                                            EventHelper.openTask();
                                        } else if (showAd) {
                                            EventLogger.clickBuilder("走路赚钱金币弹窗", "翻倍")
                                                    .putInt("ad_position", ladder.ladder)
                                                    .report();
                                            playAd();
                                            // Set before the dismiss below, because the dismiss
                                            // handler checks rewardPending to skip the plain claim
                                            // while the video plays.
                                            rewardPending = true;
                                            OverlayHelper.dismiss(overlay);
                                        } else {
                                            EventLogger.clickBuilder("走路赚钱金币弹窗", "更多赚钱任务")
                                                    .putInt("ad_position", ladder.ladder)
                                                    .putInt("is_ad_type", isAdType ? 0 : 1).report();
                                            OverlayHelper.dismiss(overlay);
                                            close();
                                            EventHelper.openTask();
                                        }
                                        break;
                                    // Receives clicks only after bindCountdownClose attaches the
                                    // listener; it dismisses without leaving the page.
                                    case R.id.countdown:
                                        EventLogger.clickBuilder("走路赚钱金币弹窗", "关闭")
                                                .putInt("ad_position", ladder.ladder)
                                                .putInt("is_ad_type", isAdType ? 0 : 1).report();
                                        OverlayHelper.dismiss(overlay);
                                        break;
                                    case R.id.more:
                                        EventLogger.clickBuilder("走路赚钱金币弹窗", "更多赚钱任务")
                                                .putInt("ad_position", ladder.ladder)
                                                .putInt("is_ad_type", isAdType ? 0 : 1).report();
                                        OverlayHelper.dismiss(overlay);
                                        close();
                                        EventHelper.openTask();
                                        break;
                                }
                                CrashTrail.getInstance().onClickEventEnd(v, WalkEarn.class);
                            }
                        };
                        // Three variants: doubled result after an accepted ad claim, offer to
                        // double when an ad is ready, or plain result with an immediate claim.
                        if (rewardClaimed) {
                            adText.setText(Html.fromHtml("奖励翻倍至<font color='#FF5645'>"
                                    + ladder.goldMultiple + "金币</font>"));
                            button.setText("更多赚钱任务");
                            more.setVisibility(View.GONE);
                            EventLogger.pageViewBuilder("走路赚钱金币弹窗")
                                    .putString("element_name", "更多赚钱任务")
                                    .putInt("ad_position", ladder.ladder)
                                    .putInt("is_ad_type", isAdType ? 0 : 1).report();
                        } else if (showAd) {
                            adText.setText(Html.fromHtml("恭喜获得<font color='#FF5645'>"
                                    + ladder.gold + "金币</font>"));
                            // The multiplier comes from the walk data; no claim is sent yet,
                            // because the dismiss handler claims plainly if the user does not
                            // double.
                            button.setText("金币翻倍  x" + walkEarnData.multiple);
                            more.setVisibility(View.VISIBLE);
                            EventLogger.pageViewBuilder("走路赚钱金币弹窗")
                                    .putString("element_name", "翻倍")
                                    .putInt("ad_position", ladder.ladder)
                                    .putInt("is_ad_type", isAdType ? 0 : 1).report();
                        } else {
                            adText.setText(Html.fromHtml("恭喜获得<font color='#FF5645'>"
                                    + ladder.gold + "金币</font>"));
                            button.setText("更多赚钱任务");
                            more.setVisibility(View.GONE);
                            // With no ad to offer, the rung is claimed without the ad flag as soon
                            // as the overlay opens.
                            claimLadder(ladder.ladder, false);
                            EventLogger.pageViewBuilder("走路赚钱金币弹窗")
                                    .putString("element_name", "更多赚钱任务")
                                    .putInt("ad_position", ladder.ladder)
                                    .putInt("is_ad_type", isAdType ? 0 : 1).report();
                        }
                        // The first overlay cannot be closed for 4 seconds; the doubled overlay
                        // gets its close button at once.
                        if (!isAdType) {
                            // Ticks every second; integer division shows whole seconds left, e.g.
                            // 3998 ms left shows 3, and onFinish swaps in the close icon.
                            new CountDownTimer(4000, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    if (null != countdownText)
                                        countdownText.setText(String.valueOf(millisUntilFinished / 1000));
                                }

                                @Override
                                public void onFinish() {
                                    bindCountdownClose(overlay, clk);
                                }
                            }.start();
                        } else bindCountdownClose(overlay, clk);
                        button.setOnClickListener(clk);
                        more.setOnClickListener(clk);
                        // The overlay still works without a native ad; the ad container stays as
                        // the layout defines it.
                        if (null == popAd || null == popAd.ext)
                            return;
                        // Each ad event carries the rung number and the overlay variant, matching
                        // the click and page view logs above.
                        reportAdEvent("request", popAd.adId, EventLogger.PageSourceTag.sourceTagOf(popAd.type), ladder.ladder,
                                isAdType ? 0 : 1);
                        // Type 2 goes to BaiduAdLoader, 18 to ToutiaoAdManager, and any other type
                        // to TorchNativeAdManager.
                        switch (popAd.type) {
                            case 2:
                                BaiduAdLoader.load(popAd.ext.appId, popAd.ext.posId, "",
                                        new BaiduAdLoader.AdLoadListener() {
                                            @Override
                                            public void onAdReady(NativeResponse response) {
                                                handleBaiduAd(response);
                                            }

                                            @Override
                                            public boolean shouldKeepAd(NativeResponse response) {
                                                // Both loader callbacks render the ad, and returning
                                                // false here tells the loader not to keep it.
                                                handleBaiduAd(response);
                                                return false;
                                            }

                                            private void handleBaiduAd(final NativeResponse response) {
                                                if (null != response) {
                                                    reportAdEvent("loaded", popAd.adId,
                                                            EventLogger.PageSourceTag.sourceTagOf(popAd.type), ladder.ladder,
                                                            isAdType ? 0 : 1);
                                                    adContainer.setVisibility(View.VISIBLE);
                                                    // With at least three pictures the first is shown;
                                                    // otherwise the single image URL is used.
                                                    String imgUrl = ListUtil.size(response.getMultiPicUrls()) >= 3
                                                            ? response.getMultiPicUrls().get(0) : response.getImageUrl();
                                                    updatePopAd(response.getTitle(), response.getBrandName(),
                                                            imgUrl, R.mipmap.ad_icon_bd_new);
                                                    // The impression is reported to the server and
                                                    // logged as soon as the ad is drawn, then recorded
                                                    // with the SDK on the container.
                                                    AdApi.getInstance().reportAdImpression(popAd.adId);
                                                    reportAdEvent("exposure", popAd.adId,
                                                            EventLogger.PageSourceTag.sourceTagOf(popAd.type), ladder.ladder,
                                                            isAdType ? 0 : 1);
                                                    response.recordImpression(adContainer);
                                                    // The icon opens a fixed page in the browser,
                                                    // separate from the ad's own click handling.
                                                    adIconView.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            CrashTrail.getInstance().onClickEventEnter(v, WalkEarn.class);
                                                            UrlRouter.openInBrowser(Uri.parse("http://yingxiao.baidu.com/"));
                                                            CrashTrail.getInstance().onClickEventEnd(v, WalkEarn.class);
                                                        }
                                                    });
                                                    adContainer.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            CrashTrail.getInstance().onClickEventEnter(v, WalkEarn.class);
                                                            // The SDK handles the click first; the server report
                                                            // and the event log follow.
                                                            response.handleClick(adContainer);
                                                            EventLogger.AdMaterialType.materialTypeOf(response);
                                                            AdApi.getInstance().reportAdClick(popAd.adId);
                                                            reportAdEvent("click", popAd.adId,
                                                                    EventLogger.PageSourceTag.sourceTagOf(popAd.type), ladder.ladder,
                                                                    isAdType ? 0 : 1);
                                                            CrashTrail.getInstance().onClickEventEnd(v, WalkEarn.class);
                                                        }
                                                    });
                                                }
                                            }
                                        });
                                break;
                            case 18:
                                // Same pattern as the Baidu path: both callbacks render, and
                                // shouldKeepFeedAd returns false.
                                ToutiaoAdManager.pollFeedAd(popAd.ext.posId, "", new ToutiaoAdManager.FeedAdCallback() {
                                    @Override
                                    public void onFeedAdReady(TTFeedAd ad) {
                                        handleToutiaoAd(ad);
                                    }

                                    @Override
                                    public boolean shouldKeepFeedAd(TTFeedAd ad) {
                                        handleToutiaoAd(ad);
                                        return false;
                                    }

                                    private void handleToutiaoAd(TTFeedAd ad) {
                                        if (null != ad) {
                                            reportAdEvent("loaded", popAd.adId,
                                                    EventLogger.PageSourceTag.sourceTagOf(popAd.type), ladder.ladder,
                                                    isAdType ? 0 : 1);
                                            adContainer.setVisibility(View.VISIBLE);
                                            // Reads the first image of the list without a size
                                            // check.
                                            String imgUrl = ad.getImageList().get(0).getImageUrl();
                                            updatePopAd(ad.getDescription(), ad.getSource(), imgUrl, R.mipmap.ad_icon_tt_new);
                                            List<View> clickViews = new ArrayList<>();
                                            clickViews.add(adContainer);
                                            // The overlay root view is the interaction container
                                            // and adContainer the one click view; clicks and
                                            // impressions are then reported from the SDK callbacks
                                            // instead of directly.
                                            ad.registerViewForInteraction((ViewGroup) view, clickViews, null, new TTNativeAd.AdInteractionListener() {
                                                @Override
                                                public void onAdClicked(View view, TTNativeAd ad) {
                                                    AdApi.getInstance().reportAdClick(popAd.adId);
                                                    reportAdEvent("click", popAd.adId,
                                                            EventLogger.PageSourceTag.sourceTagOf(popAd.type), ladder.ladder,
                                                            isAdType ? 0 : 1);
                                                }

                                                @Override
                                                public void onAdCreativeClick(View view, TTNativeAd ad) {
                                                    AdApi.getInstance().reportAdClick(popAd.adId);
                                                    reportAdEvent("click", popAd.adId,
                                                            EventLogger.PageSourceTag.sourceTagOf(popAd.type), ladder.ladder,
                                                            isAdType ? 0 : 1);
                                                }

                                                @Override
                                                public void onAdShow(TTNativeAd ad) {
                                                    // For this type the impression is reported when the
                                                    // SDK says the ad showed, not when it is drawn.
                                                    AdApi.getInstance().reportAdImpression(popAd.adId);
                                                    reportAdEvent("exposure", popAd.adId,
                                                            EventLogger.PageSourceTag.sourceTagOf(popAd.type), ladder.ladder,
                                                            isAdType ? 0 : 1);
                                                }
                                            });
                                        }
                                    }
                                });
                                break;
                            default:
                                // Fallback loader for all pop ad types other than 2 and 18.
                                TorchNativeAdManager.fetchNativeAd(popAd.ext.posId, "",
                                        new TorchNativeAdManager.TorchAdListener() {
                                            @Override
                                            public void onAdReady(TorchNativeAdWrapper wrapper) {
                                                handleTorchAd(wrapper);
                                            }

                                            @Override
                                            public boolean shouldKeepAd(TorchNativeAdWrapper wrapper) {
                                                handleTorchAd(wrapper);
                                                return false;
                                            }

                                            private void handleTorchAd(final TorchNativeAdWrapper wrapper) {
                                                // Also checks adContainer, so nothing is drawn if
                                                // the overlay view lacks the container.
                                                if (null != wrapper && null != adContainer) {
                                                    reportAdEvent("loaded", popAd.adId,
                                                            EventLogger.PageSourceTag.sourceTagOf(popAd.type), ladder.ladder,
                                                            isAdType ? 0 : 1);
                                                    adContainer.setVisibility(View.VISIBLE);
                                                    // Prefers the first of the image list; without
                                                    // images the content image is used.
                                                    String imgUrl = wrapper.hasImages() ? wrapper.getImageUrls().get(0) : wrapper.getContentImg();
                                                    updatePopAd(wrapper.getTitle(), wrapper.getExtText(), imgUrl, R.mipmap.ad_icon_new);
                                                    wrapper.onAdShown(adContainer);
                                                    AdApi.getInstance().reportAdImpression(popAd.adId);
                                                    reportAdEvent("exposure", popAd.adId,
                                                            EventLogger.PageSourceTag.sourceTagOf(popAd.type), ladder.ladder,
                                                            isAdType ? 0 : 1);
                                                    // Records the local touch positions so the wrapper's
                                                    // click receives where the finger went down and up;
                                                    // returning false keeps the click firing.
                                                    adContainer.setOnTouchListener(new View.OnTouchListener() {
                                                        @Override
                                                        public boolean onTouch(View v, MotionEvent event) {
                                                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                                                touchDownPoint.x = (int) event.getX();
                                                                touchDownPoint.y = (int) event.getY();
                                                            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                                                                touchUpPoint.x = (int) event.getX();
                                                                touchUpPoint.y = (int) event.getY();
                                                            }
                                                            return false;
                                                        }
                                                    });
                                                    adContainer.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            CrashTrail.getInstance().onClickEventEnter(v, WalkEarn.class);
                                                            // The wrapper receives the up point before the down
                                                            // point.
                                                            wrapper.onAdClick(getHostActivity(), adContainer, touchUpPoint, touchDownPoint);
                                                            AdApi.getInstance().reportAdClick(popAd.adId);
                                                            reportAdEvent("click", popAd.adId,
                                                                    EventLogger.PageSourceTag.sourceTagOf(popAd.type), ladder.ladder,
                                                                    isAdType ? 0 : 1);
                                                            CrashTrail.getInstance().onClickEventEnd(v, WalkEarn.class);
                                                        }
                                                    });
                                                }

                                            }
                                        });
                                break;
                        }
                    }

                    // 倒计时结束后，倒计时按钮变为关闭按钮
                    private void bindCountdownClose(Overlay overlay, View.OnClickListener clk) {
                        // The timer can finish after the overlay is gone, so the close button is
                        // bound only while the overlay is still valid.
                        if (null != countdownText && !ActivityUtils.isInvalid(overlay)) {
                            countdownText.setText("");
                            countdownText.setBackgroundResource(0);
                            countdownText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.close, 0, 0, 0);
                            countdownText.setOnClickListener(clk);
                            // The overlay becomes cancelable only now, so before the countdown
                            // ends it can be left through the main button or the link only.
                            overlay.setCancelable(true);
                        }
                    }


                    // Shared by all three ad paths; the text argument is not written to any view
                    // here, and the icon is the resource passed by the path.
                    final void updatePopAd(String adTitle, String adText, String imageUrl, int default_icon_resId) {
                        if (null != adContainer) {
                            adTitleText.setText(adTitle);
                            adIconView.setImageResource(default_icon_resId);
                            ImageLoader.loadFragmentImage(WalkEarn.this, imageUrl, adImageView, false);
                        }
                    }
                })
                .setOnDismiss(new ActionCallback() {
                    @Override
                    public void call() {
                        // Cleared first so a later onShown or claimLadder can open a new overlay.
                        overlayShowing = false;
                        // An offer that was shown but not taken (no video pending, no doubled
                        // claim) ends in a plain claim, and the next doubling ad is preloaded.
                        if (showAd && !rewardPending && !rewardClaimed && null != ladder) {
                            claimLadder(ladder.ladder, false);
                            showAdByType();
                        }
                        // Reset on every dismiss, so the next overlay starts in the first state
                        // unless a new ad-backed claim is accepted.
                        rewardClaimed = false;
                    }
                })
                .show(getHostActivity());
    }

    /**
     * Reached from both video listeners and from AdApiRewardVideoPlayer; claims the rung held in
     * ladder with the ad flag and preloads the next doubling ad.
     */
    private void onRewardAdFinished() {
        if (null != ladder) {
            claimLadder(ladder.ladder, true);
            showAdByType();
        }
    }

    /**
     * Logs the claim and asks the server to add gold for the rung; ifAd tells the server whether
     * the claim follows a video.
     */
    private void claimLadder(int ladder, boolean ifAd) {
        Map<String, String> param = new HashMap<>();
        // The rung number is logged as the type parameter, matching the value sent to addGold.
        param.put("type", String.valueOf(ladder));
        EventLogger.logClickWithParams("走路赚钱", "领取", param);
        // Unlike the other requests, this subscriber gets null instead of lifecycle.
        WalkEarnApi.getInstance()
                .addGold(ladder, ifAd)
                .subscribe(new ResponseSubscriber<VmResultInt>(null) {
                    @Override
                    public void onSuccess(VmResultInt value) {
                        bindClaimResult(value);
                    }

                    public void bindClaimResult(VmResultInt value) {
                        // A result of zero or less changes nothing: no flag, no overlay and no
                        // reload.
                        if (value.result > 0) {
                            // Only an ad-backed claim that the server accepts (result > 0)
                            // switches the next overlay to the doubled-amount text.
                            // the after-ad overlay waits for this answer (the ad screen may close before it)
                            if (ifAd) rewardClaimed = true;
                            // Shows the doubled overlay only when this fragment is current;
                            // otherwise onShown opens it once the user comes back.
                            if (ifAd && rewardPending && getNavigator().findCurrentFragment() == WalkEarn.this) showLadderOverlay(true, adLoaded);
                            // Reloads walk data so the claimed rung redraws as claimed.
                            loadWalkData();
                        }
                    }
                });
    }

    /**
     * Releases the binding, animation, holder and share overlay.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinding is skipped when the host is finishing; clearing serviceConnection afterwards
        // makes the refresh listener return early.
        if (null != getHostActivity() && !getHostActivity().isFinishing() && null != serviceConnection) {
            getHostActivity().unbindService(serviceConnection);
            serviceConnection = null;
        }
        if (null != stepAnimator)
            stepAnimator.cancel();
        // Detaching cuts off the service connection's path to this fragment, so a late
        // onServiceConnected cannot update it.
        holder.detach();
        if (null != walkShareOverlay) {
            // Released and cleared so the overlay does not keep a reference to the fragment.
            walkShareOverlay.release();
            walkShareOverlay = null;
        }
    }

    /**
     * Touch positions for the static ad, created in showStaticAd and passed to adHandler on click.
     */
    private Point downPoint, upPoint, downRawPoint, upRawPoint;
}
