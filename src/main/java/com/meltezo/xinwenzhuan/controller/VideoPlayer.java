/*
 * Runs a video detail page: a player at the top, an embedded H5 page for the same video below it,
 * a bottom bar for comments, sharing and favorites, and an optional native patch ad. initView
 * wires these in order and starts the side flows: extra-info loading, a delayed reward credit
 * claim, read tracking, system receivers and a prefetch of the next video. The player's state
 * listener is the hub that shows or hides the ad, gates the duration ticker, drives the read timer
 * and starts the auto-advance countdown. playDuration builds up while timerRunning is true and is
 * logged once by reportDuration on destroy, screen-off or home key. Network calls go through
 * ResponseSubscriber bound to lifecycle, and their results update the shared fields that the click
 * and overlay paths read.
 */
package com.meltezo.xinwenzhuan.controller;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.widget.NestedScrollView;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.jsbridge.BridgeWebView;
import com.android.jsbridge.BridgeWebViewClient;
import com.android.jsbridge.JsBridgeHandler;
import com.android.jsbridge.JsBridgeResponder;
import com.android.lib_http.BaseResponse;
import com.android.lib_http.ApiError;
import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.meltezo.player.base.listener.PlayerListener;
import com.meltezo.player.standard.StandardVideoView;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.broadcast.ReceiverHomeWatcher;
import com.meltezo.xinwenzhuan.helper.AppUtils;
import com.meltezo.xinwenzhuan.helper.ConfigHolder;
import com.meltezo.xinwenzhuan.helper.CountDownHelper;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.ImageLoader;
import com.meltezo.xinwenzhuan.helper.NewsFeedCache2;
import com.meltezo.xinwenzhuan.helper.OverlayHelper;
import com.meltezo.xinwenzhuan.helper.ShareHelper;
import com.meltezo.xinwenzhuan.helper.ShareListenerFactory;
import com.meltezo.xinwenzhuan.helper.UrlBuilder;
import com.meltezo.xinwenzhuan.helper.UrlRouter;
import com.meltezo.xinwenzhuan.js.JsBridgeData;
import com.meltezo.xinwenzhuan.model.AdConfigManager;
import com.meltezo.xinwenzhuan.model.BaseNews;
import com.meltezo.xinwenzhuan.model.ShareInfo;
import com.meltezo.xinwenzhuan.model.feedad.RewardAdBase;
import com.meltezo.xinwenzhuan.overlay.OverlayDialogs;
import com.meltezo.xinwenzhuan.platform.SharePlatform;
import com.meltezo.xinwenzhuan.platform.ad.ToutiaoAdManager;
import com.meltezo.xinwenzhuan.remote.api.CommentApi;
import com.meltezo.xinwenzhuan.remote.api.RewardApi;
import com.meltezo.xinwenzhuan.remote.api.ShareService;
import com.meltezo.xinwenzhuan.remote.api.VideoApi;
import com.meltezo.xinwenzhuan.remote.model.VmComments;
import com.meltezo.xinwenzhuan.remote.model.VmConf;
import com.meltezo.xinwenzhuan.remote.model.VmCredit;
import com.meltezo.xinwenzhuan.remote.model.VmFavoriteAdd;
import com.meltezo.xinwenzhuan.remote.model.VmNews;
import com.meltezo.xinwenzhuan.remote.model.VmNewsExtraInfos;
import com.meltezo.xinwenzhuan.remote.model.VmReadNews;
import com.meltezo.xinwenzhuan.remote.model.VmShareList;
import com.meltezo.xinwenzhuan.remote.model.VmUrl;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.utils.InterceptManager;
import com.meltezo.xinwenzhuan.view.BottomBar;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.galriria.base.ActionCallback;
import com.galriria.base.Callback;
import com.galriria.base.ListUtil;
import com.galriria.base.broadcast.NetworkChangeReceiver;
import com.galriria.base.broadcast.ScreenStateChangeReceiver;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.controller.ControllerState;
import com.galriria.base.helper.NetworkStatus;
import com.galriria.base.helper.ToastUtils;
import com.galriria.base.helper.ViewUtils;
import com.galriria.base.StringUtil;
import com.galriria.base.config.ChannelConstants;
import com.galriria.base.proguard.Keep;
import com.xubai.taojinhao.R;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment that is its own click, scroll, home-key and network listener; one switch on view id in
 * onClick serves the bottom bar, the player, the ad close button and the share overlay buttons.
 */
@Instrumented
public class VideoPlayer extends BaseFragment implements NestedScrollView.OnScrollChangeListener,
        View.OnClickListener, ReceiverHomeWatcher.HomeKeyListener, NetworkChangeReceiver.NetworkChangeListener {

    /**
     * Receives read results; readTracker gets it in initView, and the browser, recommended-video
     * and credit paths forward results to it after checking it for null.
     */
    protected com.galriria.base.Callback<VmReadNews> callback;
    protected boolean fromFeed;
    private VmConf conf;
    /**
     * True from play state 5 until the next state 1; a later player type 10 loads an ad only while
     * it is set.
     */
    private boolean playCompleted;
    private BottomBar bottomBar;
    private StandardVideoView videoView;
    protected com.meltezo.xinwenzhuan.helper.read.ReadController readTracker;
    private NestedScrollView scrollContainer;
    /**
     * Time of the last favorite toggle attempt in ms; it starts at 0, so the first toggle passes
     * the debounce.
     */
    private long lastFavoriteClick;
    /**
     * Gate for durationTimer ticks: set true on play state 2 and false on state 4.
     */
    private boolean timerRunning;
    private VmNewsExtraInfos extraInfos;
    private String favoriteId;
    private BaseNews news;
    /**
     * Count of durationTimer ticks taken while timerRunning, roughly seconds of playback, logged
     * once by reportDuration.
     */
    private long playDuration;
    private RewardAdBase adSource;
    /**
     * Set only by the reward-ad factory; the other factories leave it at 0, and it is sent with
     * every credit request.
     */
    private int timeSlot;
    /**
     * Shared by the credit runnable and the next-video runnable; onDestroy removes both callbacks
     * from it before dropping it.
     */
    private Handler handler;
    private Runnable creditRunnable;
    /**
     * True while the font or share overlay is open, so onShown does not mark reading visible
     * underneath it.
     */
    private boolean overlayShowing;
    private ScreenStateChangeReceiver screenReceiver;
    private ReceiverHomeWatcher homeWatcher;
    private BridgeWebView webView;
    private String videoUrl;

    /**
     * Every ad event is logged under the same page key with the ad type and a reason that is empty
     * or holds an error.
     */
    private void trackEvent(String event, String adId, String adType, String reason) {
        EventLogger.logAdReason(event, adId, "video_detail", adType, reason);
    }


    private TextView nextVideoCountText;
    private VmNews.NewsKH nextVideo;
    private long playStartTime;

    /**
     * Read from config once, when the fragment is constructed, so every loadAd call on this
     * instance requests the same slot.
     */
    private String adId = ConfigHolder.getConf().getPatchAd().adId;

    /**
     * Requests native ads and shows the first one in adContainer; items whose isYoukuVideo() is
     * true skip it. It runs on play state 4 outside full screen and on player type 10 after
     * playback has completed.
     */
    public void loadAd() {
        if (news instanceof VmNews.NewsKH && ((VmNews.NewsKH) news).isYoukuVideo()) return;
        ToutiaoAdManager.loadNativeAd(adId, new TTAdNative.NativeAdListener() {
            @Override
            public void onError(int code, String msg) {
                // The reason joins code and message with no separator, e.g. code 5 and message "x"
                // give "5x".
                trackEvent("request", adId, "TouTiao", code + msg);
            }

            @Override
            public void onNativeAdLoad(List<TTNativeAd> adList) {
                // An empty list leaves the ad hidden and logs nothing.
                if (!ListUtil.isEmpty(adList)) {
                    trackEvent("loaded", adId, "TouTiao", "");
                    TTNativeAd nativeAd = adList.get(0);
                    // Only the first ad and its first image are used, and the image view is the
                    // only view registered for clicks.
                    ImageLoader.loadFragmentImage(VideoPlayer.this, nativeAd.getImageList().get(0).getImageUrl(),
                            adImage, true);
                    ViewUtils.show(adContainer);
                    List<View> views = new ArrayList<>();
                    views.add(adImage);
                    nativeAd.registerViewForInteraction(adContainer, views, null, new TTNativeAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, TTNativeAd ad) {
                            // Both click callbacks hide the ad at once and, for download-type ads,
                            // show a download toast, so a clicked ad stays hidden until the next
                            // loadAd.
                            ViewUtils.hide(adContainer);
                            if (nativeAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                                ToastUtils.showShort("下载开始");
                            }
                            trackEvent("click", adId, "TouTiao", "");
                        }

                        @Override
                        public void onAdCreativeClick(View view, TTNativeAd ad) {
                            ViewUtils.hide(adContainer);
                            if (nativeAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                                ToastUtils.showShort("下载开始");
                            }
                            trackEvent("click", adId, "TouTiao", "");
                        }

                        @Override
                        public void onAdShow(TTNativeAd ad) {
                            trackEvent("exposure", adId, "TouTiao", "");
                        }
                    });
                    // Download progress is listened to only for download-type ads; idle, active
                    // and paused events are ignored.
                    if (nativeAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                        nativeAd.setDownloadListener(new TTAppDownloadListener() {
                            @Override
                            public void onIdle() {
                            }

                            @Override
                            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            }

                            @Override
                            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                            }

                            @Override
                            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                                // These toasts are suppressed once onDestroy has set destroyed.
                                if (!destroyed) ToastUtils.showShort("下载失败");
                            }

                            @Override
                            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                                if (!destroyed) ToastUtils.showShort("下载完成");
                            }

                            @Override
                            public void onInstalled(String fileName, String appName) {
                                if (!destroyed) ToastUtils.showShort("安装完成");
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Factory for the reward-ad entry: besides news it keeps adSource, which scheduleCredit needs,
     * and the current timeSlot from ad config. The fields are set before initArguments, and the
     * instance is returned so setCallback can be chained.
     */
    public static VideoPlayer newInstance(RewardAdBase adSource, BaseNews news) {
        VideoPlayer fragment = new VideoPlayer();
        fragment.adSource = adSource;
        fragment.news = news;
        fragment.timeSlot = AdConfigManager.getAdInfo().timeSlot;
        fragment.initArguments();
        return fragment;
    }

    public static VideoPlayer newInstance(BaseNews news) {
        VideoPlayer fragment = new VideoPlayer();
        fragment.news = news;
        fragment.initArguments();
        return fragment;
    }

    /**
     * Variant that also records whether the page was opened from the feed.
     */
    public static VideoPlayer newInstance(BaseNews news, boolean fromFeed) {
        VideoPlayer fragment = new VideoPlayer();
        fragment.news = news;
        fragment.fromFeed = fromFeed;
        fragment.initArguments();
        return fragment;
    }

    /**
     * Returns this for chaining. Call it before initView, because readTracker copies the callback
     * when it is created, while the other paths read the field only when they fire.
     */
    public VideoPlayer setCallback(com.galriria.base.Callback<VmReadNews> callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public int getLayoutId() {
        return R.layout.video;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void initView() {
        getSwipeBackLayout().setEnableGesture(false);
        videoView = findView(R.id.video_player);
        adContainer = findView(R.id.ad_container);
        adImage = findView(R.id.ad);
        findView(R.id.ad_close).setOnClickListener(this);
        bottomBar = findView(R.id.bottom_bar);
        bottomBar.setOnSendClickListener(this);
        bottomBar.setOnCommentClickListener(this);
        bottomBar.setOnShareClickListener(this);
        bottomBar.setOnFontClickListener(this);
        // scrollContainer must be found before initWebView, which adds the web view into it.
        scrollContainer = findView(R.id.scroll_container);
        scrollContainer.setOnScrollChangeListener(this);
        findView(R.id.video_back).setOnClickListener(this);
        TextView title = findView(R.id.video_title);
        TextView author = findView(R.id.video_author);
        // news must be non-null: only the title and author lines check it, and the rest of
        // initView uses it directly.
        if (news != null) {
            title.setText(news.getTitle());
            // Builds the source, then getType2(), then the suffix, e.g. source "Daily" and 1200
            // give "Daily 1200播放".
            author.setText(String.format("%1$s %2$d播放", news.getSource(), news.getType2()));
        }
        initWebView();

        // conf is kept for share bodies later; shareArticleUrl decides, in every share method,
        // between sharing directly and replacing the domain first.
        conf = ConfigHolder.getConf();
        shareArticleUrl = conf.switchShareArticleUrl;
        if (ListUtil.isNotEmpty(news.getImages())) {
            videoView.setThumb(news.getImages().get(0));
        }
        videoView.setUrl(news.getVideoUrl());
        videoView.setTitle(news.getTitle());
        // The numeric state codes come from the player library and are matched as they stand; each
        // branch adjusts the ad, the timers or the countdown.
        videoView.addStateListener(new PlayerListener() {
            @Override
            public void onPlayerStateChanged(int type) {
                // Type 10 loads an ad only after playback has completed; type 11 only logs a
                // full-screen click.
                if (type == 10) {
                    if (playCompleted) {
                        loadAd();
                    }
                } else if (type == 11) {
                    EventLogger.logClick("视频详情页", "全屏");
                }
            }

            @Override
            public void onPlayStateChanged(int state) {
                switch (state) {
                    case 1:
                        playCompleted = false;
                        // State 3 later logs the milliseconds elapsed since this stamp.
                        playStartTime = System.currentTimeMillis();//记录起始时间
                        break;
                    case 2:
                        timerRunning = true;
                        // Cancelling before starting means a repeated state 2 does not leave an
                        // earlier countdown running next to the new one.
                        durationTimer.cancel();
                        durationTimer.start();
                        break;
                    case 4:
                        // State 4 loads an ad only outside full screen, pauses the read timer and
                        // stops duration counting.
                        if (!videoView.isFullScreen()) loadAd();
                        if (readTracker != null) readTracker.pauseTimer();
                        timerRunning = false;
                        break;
                    case 5:
                        // Besides the countdown, playCompleted lets a later player type 10 load an
                        // ad.
                        playCompleted = true;//播放完成了
                        showNextVideoCountdown();
                        break;
                    case 3:
                        // State 3 undoes the pause and completion effects: it hides the ad,
                        // restarts the read timer, cancels any pending auto-advance and hides its
                        // text. It then logs the delay since state 1, e.g. 850 if state 3 arrives
                        // 850 ms later.
                        ViewUtils.hide(adContainer);
                        if (readTracker != null) readTracker.startTimer();
                        if (handler != null) handler.removeCallbacks(nextVideoRunnable);
                        ViewUtils.hide(nextVideoCountText);
                        EventLogger.logBufferClick("视频详情页", news.getId(), System.currentTimeMillis() - playStartTime);
                        break;
                    case -1:
                        // State -1 logs an error against the H5 page URL with code 404.
                        EventLogger.logArticleError(videoUrl, news.getId(), news.getTitle(), "视频", 404);
                        break;
                }
            }
        });
        videoView.setClickListener(this);

        // Plays automatically only when the recorded network type equals "wifi"; otherwise the
        // user starts playback.
        if (StringUtil.isEqual("wifi", ChannelConstants.networkType)) {
            videoView.start();
        }
        loadExtraInfos();
        scheduleCredit();
        // ReadController gets the id, this fragment, 2 and the style. setListener runs before
        // prepareCountdown, so the callback is in place when the countdown is prepared.
        readTracker = new com.meltezo.xinwenzhuan.helper.read.ReadController(news.getId(), this, 2, news.getStyle());
        readTracker.setListener(callback);

        readTracker.prepareCountdown();
        createTimer();
        registerReceivers();
        nextVideoCountText = findView(R.id.next_video_count_down);
        loadNextVideo();
    }

    /**
     * Prefetches a follow-up video only for NewsKH items, using the id and typeId. Only the first
     * element is kept, and an empty result leaves nextVideo null, so auto-advance then does
     * nothing.
     */
    private void loadNextVideo() {
        if (news instanceof VmNews.NewsKH) {
            final String typeId = ((VmNews.NewsKH) news).typeId;
            VideoApi.getInstance().getNextVideo(news.getId(), typeId).subscribe(new ResponseSubscriber<List<VmNews.NewsKH>>(lifecycle) {
                @Override
                public void onSuccess(List<VmNews.NewsKH> list) {
                    handleRecommendList(list);
                }

                public void handleRecommendList(List<VmNews.NewsKH> list) {
                    if (ListUtil.isNotEmpty(list)) {
                        nextVideo = list.get(0);
                    }
                }
            });
        }
    }

    /**
     * Created in createTimer and cancelled in onDestroy through CountDownHelper.
     */
    private CountDownTimer durationTimer;

    private void createTimer() {
        // Integer.MAX_VALUE ms is about 24.8 days, so the countdown acts as an open-ended
        // one-second ticker. Each tick adds 1 only while timerRunning, e.g. 30 ticks with 12 of
        // them while stopped leave playDuration at 18.
        durationTimer = new CountDownTimer(Integer.MAX_VALUE, 1000) {
            @Override
            public void onTick(long l) {
                if (timerRunning) {
                    playDuration++;
                }

            }

            @Override
            public void onFinish() {
            }
        };
    }

    /**
     * Registers screen-off and close-system-dialogs receivers on the host activity and adds this
     * as a home listener; unregisterReceivers undoes all three in onDestroy, so the two must stay
     * paired.
     */
    private void registerReceivers() {
        screenReceiver = new ScreenStateChangeReceiver();
        getHostActivity().registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        homeWatcher = new ReceiverHomeWatcher();
        getHostActivity().registerReceiver(homeWatcher, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        ReceiverHomeWatcher.addListener(this);
    }

    /**
     * Copy of conf.switchShareArticleUrl: true shares the news URL as it is, false asks
     * ShareService to replace its domain first.
     */
    private boolean shareArticleUrl;

    private void initWebView() {
        // Built with the application context and added to the scroll container at full width and
        // height.
        webView = new BridgeWebView(App.instance());
        scrollContainer.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The same URL is compared in shouldOverrideUrlLoading and sent with the error and view
        // logs, which is why it is kept in videoUrl.
        videoUrl = UrlBuilder.of(ConfigHolder.getConf().videoDomainNameH5)
                .appendParam("id", news.getId())
                .appendCommonParams()
                .getUrl();
        webView.loadUrl(videoUrl);

        webView.setWebViewClient(new BridgeWebViewClient(webView) {

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Any http link other than the page itself opens in a BrowserNewsRec page and
                // returns true, so the web view stays on the video page; a non-null result from it
                // is forwarded to callback. Other URLs, the page URL included, go to the bridge
                // client.
                if (!StringUtil.isEqual(url, videoUrl) && UrlRouter.isHttpUrl(url)) {
                    VideoPlayer.this.open(BrowserNewsRec.newInstance(url, false).setCallback(new Callback<VmReadNews>() {
                        @Override
                        public void onResult(VmReadNews vmReadNews) {
                            if (vmReadNews != null && callback != null)
                                callback.onResult(vmReadNews);
                        }
                    }));
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(VideoPlayer.this.webView, url);
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Both overloads ask InterceptManager first, one for request objects and one for
                // plain URL strings; unmatched requests fall through to the default handling.
                InterceptManager dm = InterceptManager.getInstance();
                String url = request.getUrl().toString();
                if (dm.shouldIntercept(url)) {
                    return dm.interceptLegacyRequest(request);
                } else return super.shouldInterceptRequest(view, request);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                InterceptManager dm = InterceptManager.getInstance();
                if (dm.shouldIntercept(url)) {
                    return dm.interceptUrl(url);
                } else return super.shouldInterceptRequest(view, url);
            }

        });

        webView.setDefaultHandler(new JsBridgeHandler() {
            @Override
            public void handle(String data, JsBridgeResponder jsBridgeResponder) {
                // An unparseable payload is ignored, as is any func other than the two handled
                // here.
                VideoDetailJsBridgeData jsBridgeData = JsBridgeData.parseAs(data, VideoDetailJsBridgeData.class);
                if (jsBridgeData != null) {
                    switch (jsBridgeData.func) {
                        case "recVideo":
                            // recVideo carries a JSON string under the params key "recVideo". The
                            // new player forwards its result to this page's callback, and this
                            // page then closes so the recommended video replaces it.
                            VmNews.NewsKH rec = JsBridgeData.parseAs((String) jsBridgeData.params.get("recVideo"), VmNews.NewsKH.class);
                            VideoPlayer.this.open(VideoPlayer.newInstance(rec).setCallback(new Callback<VmReadNews>() {
                                @Override
                                public void onResult(VmReadNews vmReadNews) {
                                    if (callback != null) callback.onResult(vmReadNews);
                                }
                            }));
                            close();
                            break;
                        case "toComments":
                            openComments();
                            break;
                    }
                }
            }

            // Field names must match the keys of the bridge JSON.
            class VideoDetailJsBridgeData implements Keep {
                public String func;
                public String path;
                private Map<String, Object> params;
            }
        });
    }

    @Override
    public void onLazyLoad() {

    }

    @Override
    public void refresh() {

    }

    /**
     * Resumes the inner video and marks reading visible unless an overlay is open; onHidden pauses
     * both whether or not an overlay is open.
     */
    @Override
    public void onShown() {
        if (videoView != null && videoView.getVideoView() != null) videoView.getVideoView().resume();
        if (readTracker != null && !overlayShowing) readTracker.onVisibilityChanged(true);
        super.onShown();
    }

    @Override
    public void onHidden() {
        if (videoView != null && videoView.getVideoView() != null) videoView.getVideoView().pause();
        if (readTracker != null) readTracker.onPause();
        super.onHidden();
    }

    /**
     * Receivers go first, then the one-shot duration report while playDuration is still set, then
     * the timers, player, tracker and web view. destroyed is set here so ad download toasts stop,
     * and both runnables are removed from handler before it is dropped.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceivers();
        reportDuration("destroy");
        CountDownHelper.cancelTimer(durationTimer);
        if (videoView != null) {
            videoView.release();
            videoView = null;
        }
        NetworkChangeReceiver.removeListener(this);
        if (readTracker != null) readTracker.destroy();

        destroyed = true;
        if (webView != null) {
            webView.setVisibility(View.GONE);
            webView.destroy();
            webView = null;
        }
        if (handler != null) {
            handler.removeCallbacks(creditRunnable);
            handler.removeCallbacks(nextVideoRunnable);
            handler = null;
            creditRunnable = null;
        }
    }

    private void unregisterReceivers() {
        getHostActivity().unregisterReceiver(screenReceiver);
        getHostActivity().unregisterReceiver(homeWatcher);
        ReceiverHomeWatcher.removeListener(this);
    }

    /**
     * Set once reportDuration has logged, so destroy, screen-off and home key can each call it
     * without a second log.
     */
    private boolean reported;

    /**
     * Logs only on the first call where playDuration is above 0; e.g. a home press after 20
     * counted ticks logs 20, and a later destroy logs nothing.
     */
    private void reportDuration(String reason) {
        if (!reported && news != null && playDuration > 0) {
            reported = true;
            EventLogger.logNewsViewAuto("视频详情页", news, playDuration, "视频",
                    NewsFeedCache2.getTypeCode(news), null, videoUrl, fromNextVideo);
        }
    }

    private ViewGroup adContainer;
    private ImageView adImage;

    @Override
    public void onClick(View v) {
        // Every click is bracketed by CrashTrail enter and end calls.
        CrashTrail.getInstance().onClickEventEnter(v, VideoPlayer.class);
        switch (v.getId()) {
            case R.id.ad_close:
                ViewUtils.hide(adContainer);
                break;
            case R.id.overlay_news_share_qq:
                shareToQq();
                break;
            case R.id.overlay_news_share_qzone:
                shareToQzone();
                break;
            case R.id.overlay_news_share_wx_circle:
                // With shareLimitCode on, the moments button goes down the friend-share path
                // instead.
                if (ConfigHolder.getConf().shareLimitCode) {
                    shareToWechat();
                } else {
                    shareToWechatMoment();
                }
                break;
            case R.id.overlay_news_share_wx:
                shareToWechat();
                break;
            case R.id.seekBar:
                EventLogger.logClick("视频详情页", "拖拽");
                break;
            case R.id.more:
                // The favorite state shown comes from the last loadExtraInfos or favorite result
                // and is false before either arrives.
                boolean isFavorited = extraInfos != null && extraInfos.isCollect;
                overlayShowing = true;
                OverlayDialogs.showFontSettings(this, isFavorited, true, readTracker, new Callback<Integer>() {
                    @Override
                    public void onResult(Integer integer) {
                    }
                }, new ActionCallback() {
                    @Override
                    public void call() {
                        overlayShowing = false;
                    }
                });
                EventLogger.logClick("视频详情页", "字体调节");
                break;
            case R.id.comment_send:
                // After sending, the keyboard is hidden and the input loses focus.
                sendComment();
                hideSoftInput();
                bottomBar.getEditText().clearFocus();
                EventLogger.logArticleClick("视频详情页", "发布评论", news.getId(), NewsFeedCache2.getTypeKey(news));
                break;
            case R.id.comment:
                openComments();
                break;
            case R.id.share:
                showMoreOverlay();
                break;
            case R.id.video_back:
                close();
                break;
        }
        CrashTrail.getInstance().onClickEventEnd(v, VideoPlayer.class);
    }

    /**
     * The four share methods share one pattern: check that the app is installed, cast news to
     * ShareInfo (news must implement it), share directly or through domain replacement depending
     * on shareArticleUrl, then log. shareType and channel go to doShare and requestShareUrl in
     * opposite orders.
     */
    private void shareToWechat() {
        if (AppUtils.isWeChatInstalled()) {
            ShareInfo shareInfo = (ShareInfo) news;
            if (shareArticleUrl) {
                doShare("videoshare_wechat", "ne_newswechat", shareInfo.getShareUrl());
            } else {
                requestShareUrl(shareInfo.getShareUrl(), "ne_newswechat", "videoshare_wechat");
            }
            EventLogger.logShareWeChatArticle("视频详情页", "分享", news.getId());
        } else {
            ToastUtils.showShort("未安装微信");
        }
    }

    private void shareToWechatMoment() {
        if (AppUtils.isWeChatInstalled()) {
            ShareInfo shareInfo = (ShareInfo) news;
            if (shareArticleUrl) {
                doShare("videoshare_wechatmoment", "ne_newsmoment", shareInfo.getShareUrl());
            } else {
                requestShareUrl(shareInfo.getShareUrl(), "ne_newsmoment", "videoshare_wechatmoment");
            }
            EventLogger.logShareMomentsArticle("视频详情页", "分享", news.getId());
        } else {
            ToastUtils.showShort("未安装微信");
        }
    }

    private void shareToQq() {
        if (AppUtils.isQqInstalled()) {
            ShareInfo shareInfo = (ShareInfo) news;
            if (shareArticleUrl) {
                doShare("videoshare_qq", "ne_newsqq", shareInfo.getShareUrl());
            } else {
                requestShareUrl(shareInfo.getShareUrl(), "ne_newsqq", "videoshare_qq");
            }
            EventLogger.logShareQQArticle("视频详情页", "分享", news.getId());
        } else {
            ToastUtils.showShort("未安装QQ");
        }
    }

    private void shareToQzone() {
        if (AppUtils.isQqInstalled()) {
            ShareInfo shareInfo = (ShareInfo) news;
            if (shareArticleUrl) {
                doShare("videoshare_qzone", "ne_newsqzone", shareInfo.getShareUrl());
            } else {
                requestShareUrl(shareInfo.getShareUrl(), "ne_newsqzone", "videoshare_qzone");
            }
            EventLogger.logShareQZoneArticle("视频详情页", "分享", news.getId());
        } else {
            ToastUtils.showShort("未安装QQ");
        }
    }

    /**
     * The loading view shows on start and hides on success or on an API error.
     */
    private void requestShareUrl(String originalUrl, String channel, String shareType) {
        ShareService.getInstance().replaceDomain(originalUrl, channel).subscribe(new ResponseSubscriber<VmUrl>(lifecycle) {
            @Override
            public void onSuccess(VmUrl result) {
                handleShareUrl(result);
            }

            @Override
            public void onStart() {
                super.onStart();
                VideoPlayer.this.getLoadingView().show();
            }

            @Override
            public void onApiError(ApiError apiError) {
                super.onApiError(apiError);
                VideoPlayer.this.getLoadingView().hide();
            }

            public void handleShareUrl(VmUrl result) {
                VideoPlayer.this.getLoadingView().hide();
                // The server URL is decoded, tagged with shareType by NewsDetail2.appendChannel
                // and stripped of every "share2/" segment, e.g. ".../share2/abc" becomes
                // ".../abc", before doShare.
                String url = URLDecoder.decode(result.shareurl);
                url = NewsDetail2.appendChannel(url, shareType);
                if (url.contains("share2/")) {
                    url = url.replace("share2/", "");
                }
                doShare(shareType, channel, url);
            }

        });
    }

    private void doShare(final String shareType, final String channel, String shareUrl) {

        // Fetches the share config for shareType and channel, with parameters built by NewsDetail2
        // from the news id; the returned share is then filled with this page's title, first image
        // and video share text.
        ShareService.getInstance().getShareConfig(shareType, channel, NewsDetail2.buildShareParams(shareType, news.getId()))
                .subscribe(new ResponseSubscriber<VmShareList.Share>(lifecycle) {

                    @Override
                    public void onSuccess(VmShareList.Share share) {
                        handleShare(share);
                    }

                    public void handleShare(VmShareList.Share share) {
                        share.title = news.getTitle();
                        if (ListUtil.isNotEmpty(news.getImages())) share.imageUrl = news.getImages().get(0);
                        share.body = conf.videoShareContent;
                        // type is set before dispatch; the qzone and default branches then pick
                        // the platform SDK or a text share by comparing share.getType() with
                        // "appid".
                        share.type = "qqappid";
                        // The wechat and moments types go through ShareHelper; qzone and the
                        // default case, which covers videoshare_qq, can go through the SDK
                        // instead.
                        switch (shareType) {
                            case "videoshare_wechat":
                                ShareHelper.dispatchSharePoster(VideoPlayer.this, share);
                                break;
                            case "videoshare_wechatmoment":
                                ShareHelper.dispatchShareExtended(VideoPlayer.this, share);
                                break;
                            case "videoshare_qzone":
                                // An "appid" share type shares through the platform SDK. Anything
                                // else goes through ShareHelper.
                                if (StringUtil.isEqual(share.getType(), "appid")) {
                                    SharePlatform.getInstance().shareToQzone(getHostActivity(), share, ShareListenerFactory.createShareListener());
                                } else {
                                    ShareHelper.shareTextWechat(VideoPlayer.this, ShareHelper.buildShareContent(share));
                                }
                                break;
                            default:
                                if (StringUtil.isEqual(share.getType(), "appid")) {
                                    SharePlatform.getInstance().shareToQq(getHostActivity(), share, ShareListenerFactory.createShareListener());
                                } else ShareHelper.shareTextDefault(VideoPlayer.this, ShareHelper.buildShareContent(share));
                                break;
                        }
                    }

                });
    }


    @Override
    public void onNetworkChange() {
        if (NetworkStatus.snapshot(App.instance()).isConnected()) {

        }
    }

    private boolean destroyed;
    private Runnable nextVideoRunnable;

    /**
     * Only reward-ad entries whose adSource has credit schedule a claim, 5000 ms after initView;
     * onDestroy removes it if the page closes sooner.
     */
    protected void scheduleCredit() {
        if (adSource != null && adSource.hasCredit()) {
            handler = new Handler();
            creditRunnable = new Runnable() {
                @Override
                public void run() {
                    requestCredit(adSource.formatNow(), 0);
                }
            };
            handler.postDelayed(creditRunnable, 5000);
        }
    }

    /**
     * Only NewsKH items auto-advance. A 4 s countdown updates the text each second, while a
     * runnable fires at 3000 ms and, if nextVideo has loaded, opens it flagged fromNextVideo and
     * closes this page. Play state 3 cancels the runnable.
     */
    private void showNextVideoCountdown() {
        if (news instanceof VmNews.NewsKH) {
            ViewUtils.show(nextVideoCountText);
            CountDownTimer nextVideTimer = new CountDownTimer(4000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    try {
                        // Whole seconds come from integer division, e.g. 2999 ms left shows 2; any
                        // error while setting the text is ignored.
                        nextVideoCountText.setText(String.format(Locale.CHINA,
                                "%d秒后自动播放下一个视频", millisUntilFinished / 1000));
                    } catch (Exception ignored) {
                    }
                }

                @Override
                public void onFinish() {
                }
            };
            nextVideTimer.start();
            handler = new Handler();
            nextVideoRunnable = new Runnable() {
                @Override
                public void run() {
                    if (nextVideo != null) {
                        VideoPlayer videoPlayer = VideoPlayer.newInstance(nextVideo);
                        videoPlayer.fromNextVideo = true;
                        open(videoPlayer);
                        close();
                    }
                }
            };
            handler.postDelayed(nextVideoRunnable, 3000);
        }
    }

    /**
     * trialFlag 0 marks the first attempt. A needsRetry response to it retries once, with
     * adSource.formatGold on the result's time and flag 1. A second needsRetry, or any
     * unrecognised result, shows the failure toast with the code.
     */
    private void requestCredit(String adType, final int trialFlag) {
        RewardApi.getInstance().loadCredit(adType, timeSlot).subscribe(new ResponseSubscriber<VmCredit>(lifecycle) {

            @Override
            public void onSuccess(VmCredit result) {
                handleCredit(result);
            }

            public void handleCredit(VmCredit credit) {
                // Anonymous success and anonymous failure both show the overlay whose button opens
                // Guide1; only anonymous success and plain success report null to callback.
                if (credit.isAnonymousSuccess()) {
                    OverlayHelper.showAnonymousCredit(VideoPlayer.this, credit.code,
                            adSource.gold + "金币", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    CrashTrail.getInstance().onClickEventEnter(view, VideoPlayer.class);
                                    VideoPlayer.this.open(Guide1.newInstance(true));
                                    CrashTrail.getInstance().onClickEventEnd(view, VideoPlayer.class);
                                }
                            });
                    if (callback != null) callback.onResult(null);
                } else if (credit.isAnonymousFailure()) {
                    OverlayHelper.showAnonymousCredit(VideoPlayer.this, credit.code,
                            adSource.gold + "金币", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    CrashTrail.getInstance().onClickEventEnter(view, VideoPlayer.class);
                                    VideoPlayer.this.open(Guide1.newInstance(true));
                                    CrashTrail.getInstance().onClickEventEnd(view, VideoPlayer.class);
                                }
                            });
                } else if (credit.isSuccess()) {
                    OverlayHelper.showRewardWithCallback(VideoPlayer.this, adSource.gold);
                    if (callback != null) callback.onResult(null);
                } else if (credit.needsRetry()) {
                    if (trialFlag == 0) {
                        requestCredit(adSource.formatGold(credit.result.getTime()), 1);
                    } else {
                        ToastUtils.showShort("获取金币失败 " + credit.code);
                    }
                } else {
                    ToastUtils.showShort("获取金币失败 " + credit.code);
                }
            }
        });
    }

    /**
     * Set by the auto-advance runnable on the new instance and passed into the view log.
     */
    private boolean fromNextVideo;

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldX, int oldY) {
        // Scrolling the page takes focus away from the comment box.
        if (bottomBar.getEditText() != null && bottomBar.getEditText().hasFocus()) {
            bottomBar.getEditText().clearFocus();
        }
    }

    /**
     * Blank comments are rejected, and so is any comment within 60 s of getLastCommentTime, e.g.
     * 45000 ms later is at most 60000 and is blocked. On success the new time is recorded, the box
     * is cleared and the comments page opens.
     */
    private void sendComment() {
        Editable editable = bottomBar.getEditText().getEditableText();
        String comment = editable.toString();
        // 检查字符
        if (StringUtil.isBlank(comment)) {
            ToastUtils.showShort(R.string.comments_not_input);
            return;
        }

        // 频繁发布
        if (news != null && System.currentTimeMillis() - news.getLastCommentTime() <= 60 * 1000) {
            ToastUtils.showShort("您发布评论太频繁了，请休息一下");
            return;
        }

        // Sends the id, the text, 1 and an empty string.
        CommentApi.getInstance().addComment(news.getId(), comment, 1, "").subscribe(new ResponseSubscriber<VmComments.Comment>(lifecycle) {
            @Override
            public void onSuccess(VmComments.Comment result) {
                handleComment(result);
            }

            public void handleComment(VmComments.Comment comment) {
                ToastUtils.showShort(R.string.commented);
                news.setLastCommentTime(System.currentTimeMillis());
                bottomBar.getEditText().setText("");
                openComments();
            }
        });
    }

    /**
     * Any result from the comments page reloads the extra infos, so the comment count on the
     * bottom bar picks up new comments.
     */
    private void openComments() {
        open(NewsComments.create(news).setResultListener(new ControllerState.ResultListener() {
            @Override
            public void onResult(ControllerState.ResultHolder resultHolder) {
                loadExtraInfos();
            }
        }));
    }

    /**
     * Stores the result for the favorite state, takes favoriteId from info when it is present and
     * updates the bottom-bar comment count.
     */
    private void loadExtraInfos() {
        CommentApi.getInstance().getArticleLandInfo(news.getId(), 1, 4).subscribe(new ResponseSubscriber<VmNewsExtraInfos>(lifecycle) {
            @Override
            public void onSuccess(VmNewsExtraInfos result) {
                handleExtraInfos(result);
            }

            public void handleExtraInfos(VmNewsExtraInfos extraInfos) {
                VideoPlayer.this.extraInfos = extraInfos;
                if (extraInfos.info != null) favoriteId = extraInfos.info.id;
                bottomBar.setCommentCount(extraInfos.commentNum);
            }
        });
    }

    /**
     * overlayShowing is raised before the share overlay opens and lowered by its dismiss callback.
     */
    public void showMoreOverlay() {
        if (bottomBar != null) {
            overlayShowing = true;
            bottomBar.showShareOverlay(this, readTracker, this, new ActionCallback() {
                @Override
                public void call() {
                    overlayShowing = false;
                }
            });
        }
    }

    public void reportVideo() {
        open(Report.newInstance(news.getId(), 1));
    }

    /**
     * Any call within 1000 ms of the previous attempt is rejected, and lastFavoriteClick is
     * updated even on rejection; taps at t, t+800 and t+1600 ms run only the first, because each
     * gap is 800 ms.
     */
    public void toggleFavorite(boolean isFavorited, final Callback<Boolean> listener) {
        long clickTime = System.currentTimeMillis();
        if (clickTime - lastFavoriteClick <= 1000) {
            //operation too frequently
            ToastUtils.showShort(R.string.op_too_freq);
        } else {
            if (isFavorited) {
                removeFavorite(listener);
                EventLogger.logArticleClick("视频详情页", "取消收藏", news.getId(), NewsFeedCache2.getTypeKey(news));
            } else {
                addFavorite(listener);
                EventLogger.logArticleClick("视频详情页", "收藏", news.getId(), NewsFeedCache2.getTypeKey(news));
            }
        }
        lastFavoriteClick = clickTime;

    }

    private void addFavorite(final Callback<Boolean> listener) {

        // On success favoriteId becomes the new id, which removeFavorite later sends; an API error
        // reports false and clears isCollect.
        CommentApi.getInstance().addFavoriteFromNews(news).subscribe(new ResponseSubscriber<VmFavoriteAdd>(lifecycle) {
            @Override
            public void onSuccess(VmFavoriteAdd result) {
                handleFavoriteAdded(result);
            }

            public void handleFavoriteAdded(VmFavoriteAdd favoriteAdded) {
                ToastUtils.showShort(R.string.favorite_success);
                favoriteId = favoriteAdded.id;
                listener.onResult(true);
                if (extraInfos != null) extraInfos.isCollect = true;
            }

            @Override
            public void onApiError(ApiError apiError) {
                super.onApiError(apiError);
                listener.onResult(false);
                if (extraInfos != null) extraInfos.isCollect = false;
            }
        });
    }

    private void removeFavorite(final Callback<Boolean> listener) {
        // Deletes by favoriteId, which loadExtraInfos or addFavorite filled in.
        CommentApi.getInstance().deleteFavorites(favoriteId, 1).subscribe(new ResponseSubscriber<BaseResponse>(lifecycle) {
            @Override
            public void onSuccess(BaseResponse result) {
                handleUnfavorite(result);
            }

            public void handleUnfavorite(BaseResponse response) {
                ToastUtils.showShort(R.string.unfavorite_success);
                listener.onResult(false);
                if (extraInfos != null) extraInfos.isCollect = false;
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // The player gets the back press first, and the fragment handles it only if the player
        // does not consume it.
        return videoView.handleBackPressed() || super.onBackPressed();
    }

    /**
     * EventBus delivers screen-state action strings on the main thread; only screen-off triggers
     * the duration report.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScreenStateChange(String action) {
        if (Intent.ACTION_SCREEN_OFF.equals(action))
            reportDuration("screen");
    }

    @Override
    public void onHomeKeyPressed() {
        reportDuration("home");
    }
}
