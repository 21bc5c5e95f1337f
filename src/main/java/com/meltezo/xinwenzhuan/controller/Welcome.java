/*
 * Runs the launch splash: it decides whether an ad is shown, loads one through one of several ad
 * SDKs or an in-house view, and then replaces itself with the guide or home screen. initView picks
 * the path. startSplash loads a timed ad or a single default ad and starts a countdown that
 * navigates if no ad shows in time, and dispatchAdType routes by ad type to the matching loader.
 * SDK callbacks post to a main-looper handler, or call the targets directly once onDestroy has
 * cleared it. goToNextScreen navigates at most once, and isResumed holds navigation back while the
 * fragment is paused.
 */
package com.meltezo.xinwenzhuan.controller;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.mobads.AdView;
import com.baidu.mobads.SplashAd;
import com.baidu.mobads.SplashAdListener;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.helper.ConfigHolder;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.model.ad.SplashAdLoader;
import com.meltezo.xinwenzhuan.model.ad.AdSlot2;
import com.meltezo.xinwenzhuan.model.ad.SplashAdView;
import com.meltezo.xinwenzhuan.platform.ad.GdtNativeAdCache;
import com.meltezo.xinwenzhuan.platform.ad.ToutiaoAdManager;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.galriria.base.StringUtil;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.helper.LaunchTimes;
import com.galriria.base.helper.Pref;
import com.galriria.base.helper.ViewUtils;
import com.xubai.taojinhao.R;

public class Welcome extends BaseFragment {

    private SplashAdLoader adRepository;
    private AdSlot2 currentAd;
    private ViewGroup splashContainer;
    private ImageView splashHolder;

    /**
     * Handler message codes: MSG_FINISH goes through proceedWhenResumed, MSG_GO_NEXT navigates at
     * once, and MSG_SHOW_AD reveals the splash with msg.obj as its page-source tag.
     */
    private final int MSG_FINISH = 0;
    private final int MSG_GO_NEXT = 1;
    private final int MSG_SHOW_AD = 2;

    /**
     * Time limit for the ad request. If no ad callback cancels it first, onFinish navigates
     * directly rather than through the handler; ticks are ignored.
     */
    class SplashCountdown extends CountDownTimer {

        public SplashCountdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {

        }

        @Override
        public void onFinish() {
            goToNextScreen();
            EventLogger.logAppRequest(5, 0);
            // Clearing the reference lets startCountdown build a new timer and turns
            // cancelCountdown into a no-op for this finished one.
            countdownTimer = null;
        }
    }

    private SplashCountdown countdownTimer;

    /**
     * Bound to the main looper, so navigation and view changes requested by SDK callbacks run on
     * the UI thread whatever thread the callback came on.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_FINISH:
                    proceedWhenResumed();
                    break;
                case MSG_GO_NEXT:
                    goToNextScreen();
                    break;
                case MSG_SHOW_AD:
                    String pageSource = (String) msg.obj;
                    showSplashView(pageSource);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeMessages(MSG_FINISH);
            handler.removeMessages(MSG_GO_NEXT);
            handler.removeMessages(MSG_SHOW_AD);
            // Pending messages are removed before the handler is cleared so none run against a
            // destroyed fragment. After this, callbacks see null, call the target methods directly
            // and log that.
            handler = null;
        }

        // Cancelling here stops the countdown's onFinish from navigating after destruction.
        cancelCountdown();
    }

    public static Welcome newInstance() {
        return new Welcome();
    }

    @Override
    public int getLayoutId() {
        return R.layout.welcome;
    }

    @Override
    public void initView() {
        // Both stamps take one timestamp: welcomeStart measures the gap from app start logged
        // below, and splashStart is later used for the time to navigation.
        LaunchTimes.splashStart = LaunchTimes.welcomeStart = System.currentTimeMillis();
        EventLogger.logAppRequest(2, (int) (LaunchTimes.welcomeStart - LaunchTimes.appStart));
        getSwipeBackLayout().setEnableGesture(false);
        splashContainer = (ViewGroup) findView(R.id.splash_container);
        splashHolder = (ImageView) findView(R.id.splash_holder);
        adRepository = new SplashAdLoader();

        // On first install no ad or countdown is started and navigation is posted to the holder
        // view's queue. With ads turned off, navigation follows after 600 ms. Only the last branch
        // requests an ad.
        if (App.isFirstInstall()) {
            splashHolder.post(new Runnable() {
                @Override
                public void run() {
                    goToNextScreen();
                }
            });
        } else if (App.isNoAd()) {
            splashHolder.postDelayed(new Runnable() {
                @Override
                public void run() {
                    goToNextScreen();
                }
            }, 600);
        } else {
            startSplash();
        }
    }

    /**
     * 开屏广告展示
     */
    private void startSplash() {
        LaunchTimes.adRequestStart = System.currentTimeMillis();
        // getTimedAd may return null, in which case the default ad is tried instead. The countdown
        // starts after dispatch in both cases and covers whichever request is running.
        currentAd = adRepository.getTimedAd();
        if (currentAd != null) {
            dispatchAdType();
        } else {
            tryFallbackAd();
        }
        startCountdown();
    }

    /**
     * 默认广告只尝试加载一次，已尝试过则返回 false
     */
    private boolean fallbackRequested;

    /**
     * Called from startSplash when there is no timed ad, and from each failure callback. The first
     * call resets adRequestStart so duration logs measure the default ad's own request, swaps
     * currentAd and dispatches it. Callers that get false cancel the countdown and leave the
     * screen.
     */
    private boolean tryFallbackAd() {
        boolean needRetry = false;
        if (!fallbackRequested) {
            fallbackRequested = true;
            needRetry = true;
            LaunchTimes.adRequestStart = System.currentTimeMillis();
            currentAd = adRepository.getDefaultAd();
            dispatchAdType();
        }
        return needRetry;
    }

    private void dispatchAdType() {
        // Type 1 uses the com.qq.e SplashAD, 2 the Baidu SplashAd, 6 and 28 the in-house
        // SplashAdView, and 18 as well as any other value the TouTiao loader.
        switch (currentAd.type) {
            case 1:
                showGdtSplash();
                break;

            case 2:
                showBaiduSplash();
                break;

            case 6:
            case 28:
                showInhouseSplash();
                break;

            case 18:
                showTouTiaoSplash();
                break;
            default:
                showTouTiaoSplash();
                break;
        }
    }

    // 广点通 sdk
    private void showGdtSplash() {
        // The container and listener go straight to the SDK, and outcomes arrive only through the
        // listener. Dismissal and click post MSG_FINISH; a failure with no default ad left posts
        // MSG_GO_NEXT.
        new SplashAD(getHostActivity(), splashContainer, GdtNativeAdCache.appId, currentAd.appKey, new SplashADListener() {
            @Override
            public void onADDismissed() {
                logAdEvent("timeover", EventLogger.PageSourceTag.sourceTagOf(currentAd.type));
                if (handler != null)
                    handler.sendEmptyMessage(MSG_FINISH);
                else {
                    logHandlerNull();
                    proceedWhenResumed();
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                logAdEventDetail("error", EventLogger.PageSourceTag.sourceTagOf(currentAd.type),
                        adError.getErrorMsg());
                logSplashDuration(0, EventLogger.PageSourceTag.sourceTagOf(currentAd.type));

                if (!tryFallbackAd()) {
                    cancelCountdown();
                    if (handler != null)
                        handler.sendEmptyMessage(MSG_GO_NEXT);
                    else {
                        logHandlerNull();
                        goToNextScreen();
                    }
                }

            }

            @Override
            public void onADPresent() {
                //展示广告成功
                cancelCountdown();
                // Status 1 records success together with the time since adRequestStart. The
                // countdown was cancelled just before, so the ad's own dismissal now decides when
                // to leave.
                logSplashDuration(1, EventLogger.PageSourceTag.sourceTagOf(currentAd.type));

                if (handler != null) {
                    Message message = handler.obtainMessage();
                    message.what = MSG_SHOW_AD;
                    message.obj = EventLogger.PageSourceTag.sourceTagOf(currentAd.type);
                    handler.sendMessage(message);
                } else {
                    logHandlerNull();
                    showSplashView(EventLogger.PageSourceTag.sourceTagOf(currentAd.type));
                }
            }

            @Override
            public void onADClicked() {
                // A click goes through proceedWhenResumed, so if the ad opened another screen and
                // paused this fragment, navigation waits until the user returns.
                logAdEvent("click", EventLogger.PageSourceTag.sourceTagOf(currentAd.type));
                if (handler != null)
                    handler.sendEmptyMessage(MSG_FINISH);
                else {
                    logHandlerNull();
                    proceedWhenResumed();
                }
            }

            @Override
            public void onADTick(long l) {

            }

            @Override
            public void onADExposure() {

            }
        });
    }

    // SplashAdView 展示的广告
    private void showInhouseSplash() {
        logAdEvent("request", EventLogger.PageSourceTag.sourceTagOf(currentAd.type));

        // Success is reported by onImageLoaded rather than onAdReady, so the countdown keeps
        // running until the image is in place.
        new SplashAdView(this, splashContainer, currentAd,
                new SplashAdView.SplashAdViewListener() {
                    @Override
                    public void onError(String message) {
                        logAdEventDetail("error", EventLogger.PageSourceTag.sourceTagOf(currentAd.type),
                                message);
                        logSplashDuration(0, EventLogger.PageSourceTag.sourceTagOf(currentAd.type));
                        if (!tryFallbackAd()) {
                            cancelCountdown();
                            if (handler != null) {
                                handler.sendEmptyMessage(MSG_GO_NEXT);
                            } else {
                                logHandlerNull();
                                goToNextScreen();
                            }
                        }
                    }

                    @Override
                    public void onAdReady() {

                    }

                    @Override
                    public void onAdClicked() {
                        logAdEvent("click", EventLogger.PageSourceTag.sourceTagOf(currentAd.type));
                        if (handler != null) {
                            handler.sendEmptyMessage(MSG_FINISH);
                        } else {
                            logHandlerNull();
                            proceedWhenResumed();
                        }
                    }

                    @Override
                    public void onImageLoaded() {

                        cancelCountdown();
                        logSplashDuration(1, EventLogger.PageSourceTag.sourceTagOf(currentAd.type));

                        if (handler != null) {
                            Message message = handler.obtainMessage();
                            message.what = MSG_SHOW_AD;
                            message.obj = EventLogger.PageSourceTag.sourceTagOf(currentAd.type);
                            handler.sendMessage(message);
                        } else {
                            logHandlerNull();
                            showSplashView(EventLogger.PageSourceTag.sourceTagOf(currentAd.type));
                        }
                    }

                    @Override
                    public void onSkipClicked() {
                        // Skip navigates at once, while a finished ad countdown goes through
                        // proceedWhenResumed.
                        logAdEvent("skip", EventLogger.PageSourceTag.sourceTagOf(currentAd.type));

                        if (handler != null) {
                            handler.sendEmptyMessage(MSG_GO_NEXT);
                        } else {
                            logHandlerNull();
                            goToNextScreen();
                        }
                    }

                    @Override
                    public void onCountdownFinished() {
                        logAdEvent("timeover", EventLogger.PageSourceTag.sourceTagOf(currentAd.type));
                        if (handler != null) {
                            handler.sendEmptyMessage(MSG_FINISH);
                        } else {
                            logHandlerNull();
                            proceedWhenResumed();
                        }
                    }
                });
    }

    // 头条sdk
    private void showTouTiaoSplash() {

        // The app id must be set before loadSplashAd so the request uses this ad's account.
        ToutiaoAdManager.setAppId(currentAd.appId);

        logAdEvent("request", "TouTiao");

        ToutiaoAdManager.loadSplashAd(currentAd.appKey,
                new TTAdNative.SplashAdListener() {


                    @Override
                    public void onError(int i, String s) {
                        // The log detail is the message followed directly by the error code, with
                        // no separator.
                        logAdEventDetail("error", "TouTiao", s + i);
                        logSplashDuration(0, "TouTiao");

                        if (!tryFallbackAd()) {
                            cancelCountdown();
                            if (handler != null)
                                handler.sendEmptyMessage(MSG_GO_NEXT);
                            else {
                                logHandlerNull();
                                goToNextScreen();
                            }
                        }
                    }

                    @Override
                    public void onTimeout() {
                        // A load timeout is handled like an error: it starts the default ad if
                        // that has not been tried, otherwise the screen moves on.
                        logAdEventDetail("timeout", "TouTiao", "timeout");
                        logSplashDuration(0, "TouTiao");

                        if (!tryFallbackAd()) {
                            cancelCountdown();

                            if (handler != null)
                                handler.sendEmptyMessage(MSG_GO_NEXT);
                            else {
                                logHandlerNull();
                                goToNextScreen();
                            }

                        }
                    }

                    @Override
                    public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                        cancelCountdown();
                        logSplashDuration(1, "TouTiao");

                        // The SDK's view goes into the container before the show message is
                        // posted, and the interaction listener is attached after both.
                        splashContainer.addView(ttSplashAd.getSplashView());
                        sendShowAdMessage();
                        ttSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                            @Override
                            public void onAdClicked(View view, int i) {
                                logAdEvent("click", "TouTiao");
                                if (handler != null) {
                                    handler.sendEmptyMessage(MSG_FINISH);
                                } else {
                                    logHandlerNull();
                                    proceedWhenResumed();
                                }
                            }

                            @Override
                            public void onAdShow(View view, int i) {

                            }

                            @Override
                            public void onAdSkip() {
                                // Skip navigates at once, while click and time-over go through
                                // proceedWhenResumed; here the log is written after the message is
                                // posted.
                                if (handler != null) {
                                    handler.sendEmptyMessage(MSG_GO_NEXT);
                                } else {
                                    logHandlerNull();
                                    goToNextScreen();
                                }
                                logAdEvent("skip", "TouTiao");
                            }

                            @Override
                            public void onAdTimeOver() {
                                if (handler != null) {
                                    handler.sendEmptyMessage(MSG_FINISH);
                                } else {
                                    logHandlerNull();
                                    proceedWhenResumed();
                                }
                                logAdEvent("timeover", "TouTiao");
                            }
                        });
                    }

                    // Posts MSG_SHOW_AD tagged "TouTiao", or shows the splash directly when the
                    // handler has been cleared.
                    private void sendShowAdMessage() {
                        if (handler != null) {
                            Message message = handler.obtainMessage();
                            message.what = MSG_SHOW_AD;
                            message.obj = "TouTiao";
                            handler.sendMessage(message);
                        } else {
                            logHandlerNull();
                            showSplashView("TouTiao");
                        }
                    }
                });
    }

    // 百度sdk
    private void showBaiduSplash() {

        logAdEvent("request", "baidu");

        SplashAdListener listener = new SplashAdListener() {
            @Override
            public void onAdDismissed() {
                // Baidu dismissal navigates at once, whereas the other SDKs' time-over paths go
                // through proceedWhenResumed.
                if (handler != null)
                    handler.sendEmptyMessage(MSG_GO_NEXT);
                else {
                    logHandlerNull();
                    goToNextScreen();
                }
                logAdEvent("timeover", "baidu");
            }

            @Override
            public void onAdFailed(String s) {
                logAdEventDetail("error", "baidu", s);
                logSplashDuration(0, "baidu");
                // With no default ad left this path posts MSG_FINISH rather than MSG_GO_NEXT, so
                // navigation waits while the fragment is paused.
                if (!tryFallbackAd()) {
                    cancelCountdown();
                    if (handler != null)
                        handler.sendEmptyMessage(MSG_FINISH);
                    else {
                        logHandlerNull();
                        proceedWhenResumed();
                    }
                }
            }

            @Override
            public void onAdPresent() {
                cancelCountdown();
                logSplashDuration(1, "baidu");

                if (handler != null) {
                    Message message = handler.obtainMessage();
                    message.what = MSG_SHOW_AD;
                    message.obj = "baidu";
                    handler.sendMessage(message);
                } else {
                    logHandlerNull();
                    showSplashView("baidu");
                }
            }

            @Override
            public void onAdClick() {
                logAdEvent("click", "baidu");
                if (handler != null) {
                    handler.sendEmptyMessage(MSG_FINISH);
                } else {
                    logHandlerNull();
                    proceedWhenResumed();
                }
            }
        };

        // The app SID comes from currentAd.appId and is set before the SplashAd is built with the
        // container, listener and appKey.
        AdView.setAppSid(App.instance(), currentAd.appId);

        new SplashAd(getHostActivity(), splashContainer, listener, currentAd.appKey, true);
    }

    private void logAdEvent(String action, String pageSource) {
        logAdEventDetail(action, pageSource, "");
    }

    /**
     * currentAd.tag identifies the ad in logs when it is non-empty, otherwise appKey does. Each
     * event is reported for the "splash" slot with the given action, page source and detail.
     */
    private void logAdEventDetail(String action, String pageSource, String detail) {
        if (StringUtil.isNotEmpty(currentAd.tag)) {
            EventLogger.logAdReason(action, currentAd.tag, "splash", pageSource, detail);
        } else {
            EventLogger.logAdReason(action, currentAd.appKey, "splash", pageSource, detail);
        }
    }

    private void logSplashDuration(int status, String pageSource) {

        // Once the default ad has been requested, durations go to the type-14 log, before that to
        // type 4. The duration is now minus adRequestStart, which tryFallbackAd resets; for
        // example, a default ad failing 800 ms after its own request logs 800 with status 0.
        if (fallbackRequested) {
            EventLogger.logAppRequestType14((int) (System.currentTimeMillis() - LaunchTimes.adRequestStart),
                    status,
                    pageSource);
        } else {
            EventLogger.logAppRequestType4((int) (System.currentTimeMillis() - LaunchTimes.adRequestStart),
                    status,
                    pageSource);
        }

    }

    /**
     * Records each time a callback found the handler cleared and had to act directly.
     */
    private void logHandlerNull() {
        EventLogger.logClick("Welcome", "handlerNull");
    }

    /**
     * True while the fragment is in the foreground. It also serves as a pending-navigation flag:
     * proceedWhenResumed sets it while paused so that the next onResume navigates.
     */
    public boolean isResumed = false;

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first onResume only sets the flag. Later, for example, an ad click pauses the
        // fragment, and MSG_FINISH then finds the flag cleared and sets it; on return this check
        // sees true and navigates.
        if (isResumed) {
            proceedWhenResumed();
        }
        isResumed = true;
    }

    @Override
    public void onLazyLoad() {

    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public void refresh() {

    }

    private void showSplashView(String pageSource) {
        // Hides the placeholder image, shows the slogan and logs an exposure for the given page
        // source.
        splashHolder.setVisibility(View.INVISIBLE);
        ViewUtils.show(findView(R.id.welcome_slogan));
        logAdEvent("exposure", pageSource);
    }

    /**
     * Navigates only when in the foreground; otherwise it marks navigation as pending for
     * onResume.
     */
    private void proceedWhenResumed() {
        if (isResumed) {
            goToNextScreen();
        } else {
            isResumed = true;
        }
    }

    private boolean navigated;

    /**
     * Reached from the countdown, from handler messages and from direct callback fallbacks. Being
     * synchronized, and checking navigated, lets only the first call replace the screen; later
     * calls log code 6 and return.
     */
    private synchronized void goToNextScreen() {
        try {
            if (navigated) {
                EventLogger.logAppRequest(6, 0);
                return;
            }

            // Set before replace, so later calls return early even if replace throws.
            navigated = true;

            // First install, or no user id together with the hasLogout preference, leads to the
            // guide; otherwise home. Either screen is installed as the new root.
            if (App.isFirstInstall()) {
                replace(Guide1.newInstance(false).asRoot());
            } else if (StringUtil.isEmpty(App.userId()) && Pref.getBoolean("hasLogout")) {
                replace(Guide1.newInstance(false).asRoot());
            } else {
                replace(Home.create().asRoot());
            }

            LaunchTimes.navigateTime = System.currentTimeMillis();
            // Logs the time from splashStart to navigation.
            EventLogger.logAppRequest(3, (int) (LaunchTimes.navigateTime - LaunchTimes.splashStart));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startCountdown() {
        try {
            // The null check keeps a running timer from being restarted by a second call.
            if (countdownTimer == null) {
                // The timeout is splashAdTimeOut from the config, converted with Long.valueOf,
                // with one-second ticks. If this throws, the exception is printed and no timer
                // runs, so only the ad callbacks can navigate.
                countdownTimer = new SplashCountdown(Long.valueOf(ConfigHolder.getConf().splashAdTimeOut), 1000);
                countdownTimer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void cancelCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }
}
