/*
 * Shows one news item in an embedded bridge web view and builds the native screen around it: a
 * comment bar, a share overlay, favourites, reading-reward tracking, and a fallback recommendation
 * page with ads for when the page fails to load. A newInstance factory fixes the item, channel and
 * origin and bakes them into the url to load. initView then creates the web view, comment controls
 * and reading controller, and registers the receivers and the event bus; onDestroy undoes these
 * steps. The loaded page calls back through the JS bridge, and dispatchJsBridge routes each named
 * call to sharing, comments, paging, native ads, full-screen video ads or device info. Rewards
 * come from a ReadController that follows scrolling or a countdown, and from a one-off feed credit
 * request guarded by rewardRequested.
 */
package com.meltezo.xinwenzhuan.controller;

import android.annotation.TargetApi;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.jsbridge.JsBridgeHandler;
import com.android.jsbridge.JsBridgeResponder;
import com.android.jsbridge.origin.BridgeWebViewClient;
import com.android.jsbridge.origin.BridgeWebViewNative;
import com.android.lib_http.BaseResponse;
import com.android.lib_http.ApiError;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobads.BaiduHybridAdManager;
import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.welvilio.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.welvilio.agent.android.instrumentation.WebViewInstrumentation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.broadcast.ReceiverHomeWatcher;
import com.meltezo.xinwenzhuan.helper.AdInfoCache;
import com.meltezo.xinwenzhuan.helper.AppUtils;
import com.meltezo.xinwenzhuan.helper.BitmapUtils;
import com.meltezo.xinwenzhuan.helper.Colors;
import com.meltezo.xinwenzhuan.helper.ConfigHolder;
import com.meltezo.xinwenzhuan.helper.EventHelper;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.ImageLoader;
import com.meltezo.xinwenzhuan.helper.LocationManager;
import com.meltezo.xinwenzhuan.helper.NewsFeedCache2;
import com.meltezo.xinwenzhuan.helper.OverlayHelper;
import com.meltezo.xinwenzhuan.helper.ServerUrls;
import com.meltezo.xinwenzhuan.helper.ShareHelper;
import com.meltezo.xinwenzhuan.helper.ShareListenerFactory;
import com.meltezo.xinwenzhuan.helper.SpanBuilder;
import com.meltezo.xinwenzhuan.helper.UrlBuilder;
import com.meltezo.xinwenzhuan.helper.UrlRouter;
import com.meltezo.xinwenzhuan.helper.read.ReadController;
import com.meltezo.xinwenzhuan.js.JsBridgeData;
import com.meltezo.xinwenzhuan.js.NewsWebViewJsBridge;
import com.meltezo.xinwenzhuan.wechat.MiniProgramLauncher;
import com.meltezo.xinwenzhuan.model.AdConfigManager;
import com.meltezo.xinwenzhuan.model.AdItem;
import com.meltezo.xinwenzhuan.model.LabelInfo;
import com.meltezo.xinwenzhuan.model.ShareInfo;
import com.meltezo.xinwenzhuan.model.UserInfo;
import com.meltezo.xinwenzhuan.model.feedad.FeedNewsItem;
import com.meltezo.xinwenzhuan.overlay.DislikeOverlay;
import com.meltezo.xinwenzhuan.overlay.OverlayDialogs;
import com.meltezo.xinwenzhuan.platform.SharePlatform;
import com.meltezo.xinwenzhuan.platform.ad.BaiduAdLoader;
import com.meltezo.xinwenzhuan.platform.ad.ToutiaoAdManager;
import com.meltezo.xinwenzhuan.push.intent.PushMsg;
import com.meltezo.xinwenzhuan.remote.api.CommentApi;
import com.meltezo.xinwenzhuan.remote.api.NewsApi;
import com.meltezo.xinwenzhuan.remote.api.RewardApi;
import com.meltezo.xinwenzhuan.remote.api.ShareService;
import com.meltezo.xinwenzhuan.remote.api.TaskService;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmComments;
import com.meltezo.xinwenzhuan.remote.model.VmConf;
import com.meltezo.xinwenzhuan.remote.model.VmCredit;
import com.meltezo.xinwenzhuan.remote.model.VmFavoriteAdd;
import com.meltezo.xinwenzhuan.remote.model.VmNews;
import com.meltezo.xinwenzhuan.remote.model.VmNewsExtraInfos;
import com.meltezo.xinwenzhuan.remote.model.VmReadNews;
import com.meltezo.xinwenzhuan.remote.model.VmShareList;
import com.meltezo.xinwenzhuan.remote.model.VmUrl;
import com.meltezo.xinwenzhuan.remote.model.ad.VmH5Ad;
import com.meltezo.xinwenzhuan.remote.model.read.VmReadStats;
import com.meltezo.xinwenzhuan.utils.ArticleStatsReporter;
import com.meltezo.xinwenzhuan.utils.InterceptManager;
import com.meltezo.xinwenzhuan.view.MyScrollView;
import com.galriria.base.ActionCallback;
import com.galriria.base.Callback;
import com.galriria.base.ListUtil;
import com.galriria.base.StringUtil;
import com.galriria.base.broadcast.ScreenStateChangeReceiver;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.controller.ControllerState;
import com.galriria.base.config.ChannelConstants;
import com.galriria.base.helper.GsonUtils;
import com.galriria.base.helper.ToastUtils;
import com.galriria.base.helper.ViewUtils;
import com.galriria.base.view.Overlay;
import com.xubai.taojinhao.R;

import java.io.File;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 文章详情页
 */
@Instrumented
public class NewsDetail2 extends BaseFragment implements
        View.OnClickListener,
        ReceiverHomeWatcher.HomeKeyListener,
        MyScrollView.OnScrollChangeListener {

    @Override
    public int getLayoutId() {
        return R.layout.news_detail2;
    }

    /**
     * 分享弹窗
     */
    protected Overlay shareOverlay;

    private String articleId;
    private String articleTitle;
    /**
     * Origin tag sent as the url's origin parameter and in every click log; stays feed unless
     * setSourceTag runs before setNewsInfo builds the url.
     */
    private String sourceTag = "feed";

    /**
     * 分享相关
     */
    private boolean shareArticleUrlEnabled;
    /**
     * Image used on the chat share cards; stays empty until the page sends a shareImg bridge call
     * naming its own image.
     */
    private String shareImageUrl = "";

    /**
     * 统计时间
     */
    private long enterTime;
    /**
     * Set by the first reportStay call, so stay time is logged at most once, whichever of screen
     * off, home key or destroy comes first.
     */
    private boolean statsReported;

    /**
     * 当前正在展示的新闻
     */
    public UserInfo newsInfo;
    /**
     * Address loaded into the web view, built by setNewsInfo. Link handling compares against it to
     * tell the article apart from links it opens, and device info requests compare its host.
     */
    protected String url;
    /**
     * True when NewsFeedCache2 classes the item as an article; such items send every share
     * straight to the server share card instead of first asking for a replaced domain.
     */
    private boolean articleMode;
    /**
     * Per-article state sent by the page: comment count, collected flag and dislike state. Null
     * until an articleInfo bridge call arrives or comments are refreshed after the comments page
     * returns.
     */
    private VmNewsExtraInfos extraInfos;
    /**
     * Server id of the user's favourite entry, needed to delete it; taken from the extra infos or
     * from a successful add.
     */
    private String favoriteId;
    /**
     * Computed only for items that are not NewsKH. When true, links inside the page load in place
     * instead of opening in a recommendation browser.
     */
    private boolean isAd;
    /**
     * Time of the last favourite toggle attempt, read by the one second throttle in
     * toggleFavorite.
     */
    private long lastFavoriteTime;

    /**
     * 阅读奖励
     */
    protected int timeSlot;
    /**
     * Wall-clock millis at which initWebView began loading the page.
     */
    protected long pageStartTime;
    /**
     * Set on the first requestCredit call so the feed credit is asked for once, even though both
     * the ten second timer and page finish call requestCredit.
     */
    private boolean rewardRequested;
    private boolean fromRecommend;
    /**
     * Handler and task of a feed credit request still waiting on its delay, kept so onStop can
     * cancel it.
     */
    private Handler handler;
    private Runnable delayRewardRunnable;
    /**
     * Told when a reading or feed reward is granted, and handed on to every detail or browser page
     * opened from this one.
     */
    protected Callback<VmReadNews> readCallback;

    /**
     * 页面状态监听
     */
    private ScreenStateChangeReceiver screenReceiver;
    private ReceiverHomeWatcher homeReceiver;
    /**
     * True while the font settings or share overlay is open, so onShown does not restart the
     * reading timer underneath it.
     */
    private boolean overlayShowing;
    /**
     * Set on back press. A full-screen ad that finishes loading afterwards is then not shown, and
     * most of its later toasts and logs are skipped.
     */
    private boolean fullAdDismissed;

    /**
     * 传入的信息内容
     */
    protected FeedNewsItem feedItem;
    protected String sourceExtra;
    protected String channelId;
    /**
     * When true no ReadController is created; the flag is also handed to articles opened from
     * here.
     */
    protected boolean pushMode;
    protected boolean fromLockScreen;

    /**
     * UI
     */
    protected RelativeLayout bgLayout;
    protected FrameLayout webContainer;
    protected NewsWebViewJsBridge webView;
    private View commentContainer;
    private View actionContainer;
    private TextView sendButton;
    private EditText commentEdit;
    protected ImageView commentButton;
    private TextView commentCount;
    protected ImageView moreButton;
    protected ImageView shareButton;
    protected ImageView hotShareButton;
    private View commentLine;
    private Overlay loadingOverlay;
    /**
     * Native ad responses from the Baidu loader, keyed by the id the page chose in getAdInfo, so
     * later exposure and click events from the page act on the same response object.
     */
    private Map<String, Object> nativeAdMap = new HashMap<>();
    /**
     * Set once the user confirms a download ad; later download clicks on this page skip the
     * confirmation dialog.
     */
    private boolean downloadConfirmed = false;
    /**
     * Title from onReceivedTitle; showErrorPage looks in it for the browser's error text.
     */
    private String pageTitle;
    private String pageUrl; // the page the web view shows, as onPageStarted last told

    /**
     * Each of these exposure flags keeps one error page ad, or the bottom group, to a single
     * exposure report.
     */
    private boolean topAdExposed;

    //view and ad
    private View adTopView;
    private View adMidView;
    private AdItem topAd, midAd;
    //bottom ad
    private LinearLayout bottomAdContainer;
    private boolean bottomAdsExposed;
    /**
     * Slots 0 to 2 for the bottom ads, filled by request index as each load returns; slot i
     * reports to the ad as position 4 + i.
     */
    private View[] bottomAdViews = {null, null, null};
    private AdItem[] bottomAds = {null, null, null};
    //error page vars
    private boolean midAdExposed;
    private ImageView bottomAdIcon;
    MyScrollView errorScrollView;
    LinearLayout errorRecContainer;
    /**
     * Reused by every visibility check in onScrollChanged instead of allocating a Rect per scroll
     * event.
     */
    Rect visibleRect = new Rect();

    /**
     * Reading reward tracker; null when the item, push mode or region rules rule out reading
     * rewards, and again after destroy.
     */
    protected ReadController readController;
    protected VmConf conf;
    /**
     * Page the paged article reports as shown, and the highest page reached so far; only reaching
     * a new highest page counts as reading progress.
     */
    protected int currentPage, maxPage;


    /**
     * Feed entry point. Marks the page as recommended, keeps the feed item, whose credit flag
     * drives the one-off feed reward, and takes timeSlot from the ad config for that reward
     * request.
     */
    public static NewsDetail2 newInstance(FeedNewsItem newsItem, String extra, String typeId, String origin) {
        NewsDetail2 baseFragment = new NewsDetail2();
        // Origin, fromRecommend and channel must all be set before setNewsInfo, because it bakes
        // them into the url; setting them later would not change what loads.
        baseFragment.setSourceTag(origin);
        baseFragment.fromRecommend = true;
        baseFragment.channelId = typeId;
        baseFragment.setNewsInfo(newsItem.getNews());
        baseFragment.feedItem = newsItem;
        baseFragment.timeSlot = AdConfigManager.getAdInfo().timeSlot;

        // setNewsInfo only reads the item, so the newsInfo field itself is assigned here.
        baseFragment.newsInfo = newsItem.getNews();
        baseFragment.sourceExtra = extra;
        baseFragment.articleMode = NewsFeedCache2.isArticle(newsItem.getNews());

        baseFragment.initArguments();
        return baseFragment;
    }

    /**
     * Plain entry point: fromRecommend stays false, so NewsKH urls carry recommend=0, and with no
     * feed item no feed credit is ever requested.
     */
    public static NewsDetail2 newInstance(UserInfo newsInfo, String extra, String typeId, String origin) {
        NewsDetail2 detail = new NewsDetail2();
        detail.setSourceTag(origin);
        detail.channelId = typeId;
        detail.setNewsInfo(newsInfo);

        detail.newsInfo = newsInfo;
        detail.sourceExtra = extra;

        detail.initArguments();

        detail.articleMode = NewsFeedCache2.isArticle(newsInfo);
        return detail;
    }

    /**
     * Same as the plain entry point plus pushMode, which stops initReadController from creating a
     * reading controller.
     */
    public static NewsDetail2 newInstance(UserInfo newsInfo, boolean fromPush, String extra, String typeId, String origin) {
        NewsDetail2 detail = new NewsDetail2();
        detail.setSourceTag(origin);
        detail.channelId = typeId;
        detail.setNewsInfo(newsInfo);
        detail.newsInfo = newsInfo;
        detail.pushMode = fromPush;
        detail.sourceExtra = extra;
        detail.initArguments();
        detail.articleMode = NewsFeedCache2.isArticle(newsInfo);
        return detail;
    }

    /**
     * Full form used for related articles from the page and from the error page, so push mode and
     * fromRecommend carry over from the page that opens it.
     */
    public static NewsDetail2 newInstance(UserInfo newsInfo, boolean fromPush, String extra, String typeId, String origin, boolean fromRecommend) {
        NewsDetail2 detail = new NewsDetail2();
        detail.fromRecommend = fromRecommend;
        detail.setSourceTag(origin);
        detail.channelId = typeId;
        detail.setNewsInfo(newsInfo);

        detail.newsInfo = newsInfo;
        detail.pushMode = fromPush;
        detail.sourceExtra = extra;

        detail.initArguments();

        detail.articleMode = NewsFeedCache2.isArticle(newsInfo);
        return detail;
    }

    /**
     * A null item leaves id, title and url unset. Otherwise id and title are copied and the url is
     * chosen by item type, so fields read by the url builder must already hold their final values.
     */
    private void setNewsInfo(UserInfo newsInfo) {
        if (newsInfo != null) {
            articleId = newsInfo.getId();
            articleTitle = newsInfo.getTitle();
            if (newsInfo instanceof VmNews.NewsKH) {
                String baseUrl;

                // Gallery NewsKH items and video type 2 load the item's own url; other NewsKH
                // items use the configured article template with the id and common params, falling
                // back to the item url when no template is configured.
                if (((VmNews.NewsKH) newsInfo).gallery || newsInfo.getVideoType() == 2) {
                    baseUrl = newsInfo.getUrl();
                } else {
                    String articleUrl = ConfigHolder.getConf().getArticleUrl();
                    if (StringUtil.isNotEmpty(articleUrl)) {
                        baseUrl = UrlBuilder.of(articleUrl).appendParam("id", ((VmNews.NewsKH) newsInfo).id).appendCommonParams().getUrl();
                    } else {
                        baseUrl = newsInfo.getUrl();
                    }
                }
                // Every NewsKH url gains cuid, channel, origin, source key, the user's text size,
                // app version and the recommend flag, which the loaded page reads.
                this.url = UrlBuilder.of(baseUrl)
                        .appendCuid()
                        .appendParam("typeId", channelId)
                        .appendParam("origin", sourceTag)
                        .appendParam("source", NewsFeedCache2.getTypeKey(newsInfo))
                        .appendParam("textSize", String.valueOf(App.textSizeParams()))
                        .appendVersion()
                        .appendParam("recommend", fromRecommend ? "1" : "0")
                        .getUrl();
            } else {
                // Other item types load their url unchanged, and only here is the item checked for
                // being an ad.
                this.url = newsInfo.getUrl();
                this.isAd = NewsFeedCache2.isAd(newsInfo);
            }
        }
    }

    /**
     * For subclasses that build their own url: the article fields, arguments and article mode that
     * newInstance sets.
     */
    protected void prepareDetail() {
        // Expects newsInfo to be assigned already; url is left for the subclass to build.
        articleId = newsInfo.getId();
        articleTitle = newsInfo.getTitle();
        initArguments();
        articleMode = NewsFeedCache2.isArticle(newsInfo);
    }

    /**
     * Returns this so the call can be chained onto newInstance.
     */
    public NewsDetail2 setReadCallback(Callback<VmReadNews> callback) {
        this.readCallback = callback;
        return this;
    }

    public NewsDetail2 setSourceTag(String origin) {
        this.sourceTag = origin;
        return this;
    }

    public NewsDetail2 setTypeId(String typeId) {
        this.channelId = typeId;
        return this;
    }

    //================================================= 展示页面 =================================================

    @Override
    public void initView() {
        // Swipe-back starts anywhere in the left third of the screen, e.g. within 360 px on a 1080
        // px wide screen, at sensitivity 0.2.
        getSwipeBackLayout().setSensitivity(0.2F).setEdgeSize(ViewUtils.getScreenWidth(getHostActivity()) / 3);
        // conf must be loaded before initWebView and the steps after it, which all read it.
        conf = ConfigHolder.getConf();
        // The web view must exist before scheduleDelayedReward posts to it and initReadController
        // attaches its scroll listener.
        initWebView();
        shareArticleUrlEnabled = conf.switchShareArticleUrl;

        // Start time, in seconds, that reportStay subtracts from the current time.
        this.enterTime = AppUtils.currentTimeSeconds();
        getTitleBar();
        initCommentViews();
        initReadController();
        scheduleDelayedReward();
        // Registers both String subscribers, the notification close and the screen off handlers;
        // onDestroy unregisters.
        EventBus.getDefault().register(this);
        loadReadStats();
        registerReceivers();
    }

    /**
     * Both receivers are registered on the host activity and removed again in unregisterReceivers;
     * the home watcher reaches onHomeKeyPressed through its static listener list.
     */
    private void registerReceivers() {
        screenReceiver = new ScreenStateChangeReceiver();
        getHostActivity().registerReceiver(screenReceiver, new IntentFilter("android.intent.action.SCREEN_OFF"));
        homeReceiver = new ReceiverHomeWatcher();
        getHostActivity().registerReceiver(homeReceiver, new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
        ReceiverHomeWatcher.addListener(this);
    }

    @Override
    public void onClick(View v) {
        // CrashTrail enter and end calls bracket each click, as in every click handler here.
        CrashTrail.getInstance().onClickEventEnter(v, NewsDetail2.class);
        switch (v.getId()) {
            case R.id.share:
                showShareOverlay();
                break;
            case R.id.overlay_news_share_wx:
                shareWechat();
                break;
            // With the shareLimitCode switch on, the moments button shares to a chat instead.
            case R.id.overlay_news_share_wx_circle:
                if (ConfigHolder.getConf().shareLimitCode) {
                    shareWechat();
                } else {
                    shareWechatMoment();
                }
                break;
            case R.id.overlay_news_share_qq:
                shareQq();
                break;
            case R.id.overlay_news_share_qzone:
                shareQzone();
                break;
            case R.id.comment:
                if (conf.disableCommentShow) {
                    ToastUtils.showShort(R.string.comment_view_disabled);
                } else {
                    openComments();
                }
                EventLogger.logArticleClickDetail("资讯明细页", "查看评论", newsInfo.getId(), NewsFeedCache2.getTypeCode(newsInfo), NewsFeedCache2.getTypeKey(newsInfo), sourceTag, sourceExtra);
                break;
            case R.id.more:
                // Collected state for the settings dialog comes from the page's extra infos and is
                // false until they arrive.
                boolean isCollected = extraInfos != null && extraInfos.isCollect;
                // Keeps onShown from restarting the reading timer until the dialog's dismiss
                // action clears the flag.
                overlayShowing = true;
                OverlayDialogs.showFontSettings(this, isCollected, newsInfo instanceof VmNews.NewsKH, readController, new Callback<Integer>() {
                    @Override
                    public void onResult(Integer result) {
                        if (webView != null) {
                            // Applies the chosen size to the already loaded page through its
                            // changeFontSize script function, so no reload is needed.
                            webView.loadUrl(String.format(Locale.CHINA, "javascript:changeFontSize(%d);", App.textSizeParams()));
                        }
                    }
                }, new ActionCallback() {
                    @Override
                    public void call() {
                        overlayShowing = false;
                    }
                });
                EventLogger.logClick("资讯明细页", "字体调节");
                break;
            case R.id.comment_send:
                if (conf.disableCommentInput) {
                    ToastUtils.showShort(R.string.comment_send_disabled);
                } else {
                    sendComment();
                }
                // Push detail pages log with their push message so the comment click stays tied to
                // the notification.
                if (this instanceof NewsDetailPush2) {
                    PushMsg pushMsg = ((NewsDetailPush2) this).getPushMsg();
                    EventLogger.logArticleClickPush("资讯明细页", "发布评论", newsInfo.getId(), NewsFeedCache2.getTypeCode(newsInfo), NewsFeedCache2.getTypeKey(newsInfo), sourceTag, sourceExtra, pushMsg);
                } else {
                    EventLogger.logArticleClickDetail("资讯明细页", "发布评论", newsInfo.getId(), NewsFeedCache2.getTypeCode(newsInfo), NewsFeedCache2.getTypeKey(newsInfo), sourceTag, sourceExtra);
                }
                break;
            default:
                break;
        }
        // Any click ends by closing an attached share overlay, so picking a platform inside it
        // also closes it.
        if (shareOverlay != null && shareOverlay.isAdded()) {
            shareOverlay.dismiss();
            shareOverlay = null;
        }
        CrashTrail.getInstance().onClickEventEnd(v, NewsDetail2.class);
    }

    /**
     * Routes bridge calls from the page by their func name; a null payload and unknown names are
     * ignored. Parameters arrive as objects decoded from JSON and are cast to the type each case
     * expects.
     */
    private void dispatchJsBridge(JsBridgeData data, JsBridgeResponder callback) {
        if (data != null) {
            switch (data.func) {
                case "toComments":
                    openComments();
                    break;
                case "lookMore":
                    onLookMore();
                    break;
                case "openTargetChannel":  //选中了文章页的大分类Tab标签
                    // Posts the chosen channel id on the event bus, then closes every navigator
                    // entry whose tag starts with this class's simple name, leaving the detail
                    // pages for the channel.
                    EventHelper.postStringEvent((String) data.getParam("typeId"));
                    getHostActivity().getNavigator().closeTagsByPrefix(new String[]{getClass().getSimpleName()});
                    break;
                case "recArticle":    //打开明细页中的文章
                    // The related article arrives as a JSON string; a bad string yields null and
                    // nothing opens. The new page gets origin recommend and this page's push mode,
                    // extra, channel, fromRecommend and read callback.
                    VmNews.NewsKH newsKH = GsonUtils.fromJson((String) data.getParam("recArticle"), VmNews.NewsKH.class);
                    if (newsKH != null) {
                        open(NewsDetail2.newInstance(newsKH, pushMode, sourceExtra, channelId, "recommend", fromRecommend).setReadCallback(readCallback));
                        EventLogger.logArticleClickDetail("资讯明细页", "相关文章推荐", newsInfo.getId(), NewsFeedCache2.getTypeCode(newsInfo), NewsFeedCache2.getTypeKey(newsInfo), sourceTag, sourceExtra);
                    }
                    break;
                case "articleInfo":
                    VmNewsExtraInfos vmNewsExtraInfos = GsonUtils.fromJson((String) data.getParam("articleInfo"), VmNewsExtraInfos.class);
                    updateExtraInfos(vmNewsExtraInfos);
                    break;
                case "changePage":
                    if (readController == null || !readController.isFinished()) {
                        // JSON numbers come through as Double, so the value is narrowed via double
                        // to int. Example: pages 1, 2, 1, 3 from maxPage 0 call onUserScroll for
                        // 1, 2 and 3 but not for the return to 1. Paging is ignored once the
                        // reading controller has finished.
                        currentPage = (int) (double) ((Double) data.getParam("page"));
                        if (currentPage > maxPage) {
                            maxPage = currentPage;
                            if (readController != null) {
                                readController.onUserScroll();
                            }
                        }
                    }
                    break;
                case "dislike": //点 不喜欢
                    // Offered only once extra infos exist and the item is not yet disliked; the
                    // disliked mark is set only after the server accepts the chosen reason.
                    if (extraInfos != null && !extraInfos.isDisliked()) {
                        DislikeOverlay overlay = new DislikeOverlay(this, newsInfo, false);
                        overlay.setReasonCallback(new DislikeOverlay.ReasonCallback() {
                            @Override
                            public void onReasonPicked(String reason) {
                                CommentApi.getInstance().dislikeComment(reason, newsInfo.getId()).subscribe(new ResponseSubscriber<BaseResponse>(lifecycle) {
                                    @Override
                                    public void onSuccess(BaseResponse response) {
                                        extraInfos.markDisliked();
                                    }
                                });
                            }
                        });
                        overlay.show();
                        EventLogger.logArticleClickDetail("资讯明细页", "不喜欢", newsInfo.getId(), NewsFeedCache2.getTypeCode(newsInfo), NewsFeedCache2.getTypeKey(newsInfo), sourceTag, sourceExtra);
                    }
                    break;
                case "qq":
                    shareQq();
                    break;
                case "qZone":
                    shareQzone();
                    break;
                case "wechat":
                    shareWechat();
                    break;
                case "moment":
                    if (ConfigHolder.getConf().shareLimitCode) {
                        shareWechat();
                    }else {
                        shareWechatMoment();
                    }
                    break;
                case "taskBoxShare":    //任务新闻报箱的分享
                    ToastUtils.showShort("taskBoxShare");
                    break;
                case "showPictureGallery":
                    try {
                        // urls is one comma separated string; a position that is not a number is
                        // printed and the gallery is not opened.
                        int position = Integer.valueOf((String) data.getParam("position"));
                        open(ImageGallery.newInstance(((String) data.getParam("urls")).split(","), position));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    break;
                case "shareImg":
                    shareImageUrl = (String) data.getParam("img");
                    break;
                case "callNativeVideoAdv":
                    // Runs only under App.isRestrict and when a full-screen ad id is configured;
                    // otherwise the page's request gets no reaction.
                    if (App.isRestrict() && StringUtil.isNotEmpty(conf.newsTTFullScreenAdId)) {
                        loadFullScreenAd(conf.newsTTFullScreenAdId);
                    }
                    break;
                case "callNativeReport":
                    openReport();
                    break;
                case "openNewWebUrl":
                    // Opens the requested url in the in-app browser with the common params
                    // appended.
                    String webUrl = UrlBuilder.of((String) data.getParam("url"))
                    .appendCommonParams()
                    .getUrl();
                    open(BrowserTXW.ofUrl(webUrl));
                    break;
                case "getAdInfo":
                    requestAdInfo(data, callback);
                    break;
                case "h5AdEvent":
                    handleAdEvent(data);
                    break;
                case "getUserDeviceInfo": // only for a page on the article's own host
                    // pageUrl follows onPageStarted, so this compares the page on screen, not just
                    // the article url it began with. Example: after the view navigates from the
                    // article host to another host, the request gets no answer.
                    if (pageUrl != null && StringUtil.isEqual(Uri.parse(pageUrl).getHost(), Uri.parse(url).getHost())) {
                        sendDeviceInfo(callback);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only type 2 is loaded, through BaiduAdLoader with the page's posId and adId; appId is read
     * but not passed on. The request is logged at once, with position 2-2 for type 2 and an empty
     * position otherwise. The page gets its answer later through sendAdInfo. A type that is not an
     * integer string makes parseInt throw.
     */
    private void requestAdInfo(JsBridgeData data, final JsBridgeResponder callback) {
        int type = Integer.parseInt((String) data.getParam("type"));
        final String id = (String) data.getParam("id");
        String posId = (String) data.getParam("posId");
        String ttAppId = (String) data.getParam("appId");
        String adId = (String) data.getParam("adId");

        String position = "";
        switch (type) {
            case 2:
                position = "2-2";
                // Both callbacks forward the response to the page; shouldKeepAd then returns
                // false.
                BaiduAdLoader.load(posId, adId, new BaiduAdLoader.AdLoadListener() {
                    @Override
                    public void onAdReady(NativeResponse response) {
                        sendAdInfo(id, response, callback);
                    }

                    @Override
                    public boolean shouldKeepAd(NativeResponse response) {
                        sendAdInfo(id, response, callback);
                        return false;
                    }
                });
                break;
            default:
                break;
        }

        logAdEvent("request", adId, position);
    }

    /**
     * Stores the response, null included, under the page's id so later events find it, then
     * answers getAdInfo with result 0 for no ad, or result 1 plus a VmH5Ad holding the fields the
     * page renders.
     */
    private void sendAdInfo(String id, NativeResponse response, JsBridgeResponder callback) {
        nativeAdMap.put(id, response);
        JsBridgeData data = new JsBridgeData("getAdInfo");
        if (response == null) {
            data.putParam("result", 0);
            callback.respond(data.toJson());
        } else {
            data.putParam("result", 1);

            VmH5Ad adInfo = new VmH5Ad();
            adInfo.setTitle(response.getTitle());
            adInfo.setDesc(response.getDesc());
            adInfo.setBrandName(response.getBrandName());
            adInfo.setImageUrl(response.getImageUrl());
            adInfo.setMultiPicUrls(response.getMultiPicUrls());
            adInfo.setDownloadApp(response.isDownloadApp());

            data.putParam("adInfo", adInfo);
            callback.respond(data.toJson());
        }
    }

    /**
     * Exposure and click go to their own handlers; any other action is ignored.
     */
    private void handleAdEvent(JsBridgeData data) {
        String id = (String) data.getParam("id");
        final String adId = (String) data.getParam("adId");
        String action = (String) data.getParam("action");
        int type = Integer.parseInt((String) data.getParam("type"));

        if (action.equals("exposure")) {
            logAdExposure(id, adId, type);
        } else if (action.equals("click")) {
            logAdClick(id, adId, type);
        }
    }

    /**
     * Answers getUserDeviceInfo with app, user, network, location and device fields plus the
     * article id; coord is longitude then latitude, comma separated.
     */
    private void sendDeviceInfo(final JsBridgeResponder callback) {
        JsBridgeData data = new JsBridgeData("getUserDeviceInfo");

        data.putParam("app_name", App.instance().getResources().getString(R.string.app_name));
        data.putParam("bundle", "com.xubai.taojinhao");
        data.putParam("version", "3.5.5.5");
        data.putParam("uid", App.userId());
        data.putParam("uid_type", "imei");
        data.putParam("ipv4", ChannelConstants.getIp());
        data.putParam("device_make", Build.MODEL);
        data.putParam("coord", LocationManager.getInstance().getLongitude() + "," + LocationManager.getInstance().getLatitude());
        data.putParam("network", ChannelConstants.networkType);
        data.putParam("articleId", newsInfo.getId());
        data.putParam("imei", ChannelConstants.imei);

        callback.respond(data.toJson());
    }

    /**
     * For type 2 the stored response records an impression against the web container; other types
     * are only logged, with a null position.
     */
    private void logAdExposure(String id, String adId, int type) {
        String position = null;
        switch (type) {
            case 2:
                NativeResponse nativeResponse = (NativeResponse) nativeAdMap.get(id);
                nativeResponse.recordImpression(webContainer);
                position = "2-2";
                break;
            default:
                break;
        }
        logAdEvent("exposure", adId, position);
    }

    /**
     * Type 2 clicks are passed to the stored response, and ads that download an app wait for the
     * user's confirmation first. The click is logged only when the response actually handles it.
     * Other types are ignored.
     */
    private void logAdClick(String id, final String adId, int type) {
        switch (type) {
            case 2:
                final NativeResponse nativeResponse = (NativeResponse) nativeAdMap.get(id);
                if (nativeResponse.isDownloadApp()) {
                    confirmDownload(new ActionCallback() {
                        @Override
                        public void call() {
                            nativeResponse.handleClick(webContainer);
                            logAdEvent("click", adId, "2-2");
                        }
                    });
                } else {
                    nativeResponse.handleClick(this.webContainer);
                    logAdEvent("click", adId, "2-2");
                }
                break;
            default:
                break;
        }
    }

    /**
     * After one confirmation on this page the callback runs at once. Otherwise the confirm dialog
     * runs it, remembers the confirmation and closes; dismissing the dialog without confirming
     * drops the callback. A null callback is allowed in both paths.
     */
    protected void confirmDownload(final ActionCallback callback) {
        if (downloadConfirmed) {
            if (callback != null) {
                callback.call();
            }
        } else {
            Overlay.create(R.layout.overlay_download_confirm).setOnCreated(new Overlay.OnOverlayCreated() {
                @Override
                public void onCreated(final Overlay overlay, View view) {
                    TextView confirm = (TextView) view.findViewById(R.id.confirm);
                    confirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CrashTrail.getInstance().onClickEventEnter(v, NewsDetail2.class);
                            if (callback != null) {
                                callback.call();
                            }
                            downloadConfirmed = true;
                            overlay.dismiss();
                            CrashTrail.getInstance().onClickEventEnd(v, NewsDetail2.class);
                        }
                    });
                }
            }).show(getHostActivity());
        }
    }

    /**
     * 延迟10秒请求阅读金币
     */
    protected void scheduleDelayedReward() {
        // Only feed items carrying credit schedule this; requestCredit's flag makes this ten
        // second call and the page finish call share a single request.
        if (feedItem != null && feedItem.hasCredit()) {
            // 10秒后自动领金币
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestCredit(0L);
                }
            }, 10000L);
        }
    }

    protected void initReadController() {
        // Reading rewards need an item that is not isNewTimes, a page not opened from push, and
        // either the restricted mode or the config switch that allows article rewards elsewhere.
        if (!newsInfo.isNewTimes() && !pushMode && (App.isRestrict() || conf.isNonLimitRegionAllowArticleReward)) {
            readController = new ReadController(newsInfo.getId(), this);
            // On a reward the page result is set to true for the opener, and the read callback
            // receives the reward data.
            readController.setAutoNext(true).setListener(new Callback<VmReadNews>() {
                @Override
                public void onResult(VmReadNews readNews) {
                    NewsDetail2.this.setResult(true);
                    if (readCallback != null) {
                        readCallback.onResult(readNews);
                    }
                }
            });
            // A gallery has no scroll to follow, so the controller runs a countdown; other items
            // feed it the web view's scroll offsets.
            if (newsInfo.getVideoType() == 2) {//图集
                readController.prepareCountdown();
            } else {
                webView.setOnScrollChangedListener(new BridgeWebViewNative.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged(int l, int t, int oldl, int oldt) {
                        if (readController != null) {
                            readController.onScrollChanged(webView, l, t, oldl, oldt);
                        }
                    }
                });
            }

            // The guide flag is set for video type 1 items. A shown guide pauses the controller;
            // when none is shown onVisibilityChanged gets false.
            OverlayHelper.showScreenGuide(this, newsInfo != null && newsInfo.getVideoType() == 1, new Callback<Boolean>() {
                @Override
                public void onResult(Boolean shown) {
                    if (shown) {
                        if (readController != null) {
                            readController.onPause();
                        }
                    } else {
                        if (readController != null) {
                            readController.onVisibilityChanged(false);
                        }
                    }
                }
            });
        }
    }

    /**
     * isNewTimes items hide the whole comment bar and get no focus handling. Otherwise the hint
     * says whether input is disabled, sized 14 by SpanBuilder.
     */
    private void initCommentViews() {
        //初始化评论相关的View
        commentContainer = findView(R.id.comment_container);
        actionContainer = findView(R.id.news_comment_action_container);
        sendButton = (TextView) findView(R.id.comment_send);
        commentEdit = (EditText) findView(R.id.comment_edit);
        commentCount = (TextView) findView(R.id.comment_count);
        commentButton = (ImageView) findView(R.id.comment);
        moreButton = (ImageView) findView(R.id.more);
        shareButton = (ImageView) findView(R.id.share);
        hotShareButton = (ImageView) findView(R.id.hot_article_share);
        commentLine = findView(R.id.comment_container_line);
        sendButton.setOnClickListener(this);
        commentButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        if (newsInfo.isNewTimes()) {
            commentContainer.setVisibility(View.GONE);
        } else {
            String disableCommentHint;
            if (conf.disableCommentInput) {
                disableCommentHint = getString(R.string.comment_send_disabled_hint);
            } else {
                disableCommentHint = getString(R.string.hint_non_focus);
            }
            commentEdit.setHint(SpanBuilder.create(disableCommentHint).setAbsoluteSize(14, 0, disableCommentHint.length()).build());
            commentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Anonymous users are sent to the login guide and lose focus at once, so they
                    // never type in the box.
                    if (App.isAnonymous() && hasFocus) {
                        NewsDetail2.this.open(Guide1.newInstance(true));
                        v.clearFocus();
                    } else {
                        String hint = getString(hasFocus ? R.string.hint_focus : R.string.hint_non_focus);
                        if (conf.disableCommentInput) {
                            hint = getString(R.string.comment_send_disabled_hint);
                        }
                        commentEdit.setHint(SpanBuilder.create(hint).setAbsoluteSize(14, 0, hint.length()).build());
                        // Focused, the action icons and hot share button give way to the send
                        // button and the box widens to 284 dp. Unfocused, the icons return and the
                        // box narrows to 215 dp on NewsDetailHot, which also shows its share
                        // button, or 195 dp elsewhere.
                        if (hasFocus) {
                            ViewUtils.hide(actionContainer);
                            ViewUtils.hide(hotShareButton);
                            ViewUtils.show(sendButton);

                            ViewGroup.LayoutParams layoutParams = commentEdit.getLayoutParams();
                            layoutParams.width = ViewUtils.dpToPx(284);
                            commentEdit.setLayoutParams(layoutParams);
                        } else {
                            ViewUtils.show(actionContainer);
                            ViewUtils.hide(sendButton);

                            ViewGroup.LayoutParams layoutParams = commentEdit.getLayoutParams();
                            layoutParams.width = ViewUtils.dpToPx(NewsDetail2.this instanceof NewsDetailHot ? 215 : 195);
                            commentEdit.setLayoutParams(layoutParams);

                            if (NewsDetail2.this instanceof NewsDetailHot) {
                                ViewUtils.show(hotShareButton);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds the bridge web view with the application context, fills the container with it and
     * starts loading url, then installs the chrome client, web client and bridge handler.
     */
    protected void initWebView() {
        pageStartTime = System.currentTimeMillis();
        webContainer = (FrameLayout) findView(R.id.news_detail_web);
        webView = new NewsWebViewJsBridge(App.instance());
        webContainer.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        bgLayout = (RelativeLayout) findView(R.id.news_detail_bg);
        webView.loadUrl(url);
        final BaiduHybridAdManager hybridAdManager = new BaiduHybridAdManager();
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // A received title means content arrived, so the placeholder background is hidden
                // and the title is kept for showErrorPage.
                super.onReceivedTitle(view, title);
                ViewUtils.hide(bgLayout);
                pageTitle = title;

                applyNightTheme();
                // Items that are not NewsKH get the user's text size through a script that
                // restyles article paragraphs, since their urls carry no text size parameter.
                if (!(newsInfo instanceof VmNews.NewsKH) && webView != null) {
                    webView.loadUrl(String.format(Locale.CHINA, "javascript:$('.article p').css('font-size', '%dpx');", App.textSize()));
                }

                // Each received title is handed to ArticleStatsReporter with the view's url and
                // the article id and title.
                ArticleStatsReporter.reportWebError(view.getUrl(), title, articleId, articleTitle);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                WebViewInstrumentation.setProgressChanged(view, newProgress);
                super.onProgressChanged(view, newProgress);
            }
        });
        BridgeWebViewClient webViewClient = new BridgeWebViewClient(webView) {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The Baidu hybrid ad manager gets first claim on each navigation. Otherwise an
                // http link other than this page's url, on a non-ad item, opens in BrowserNewsRec
                // with the gallery flag for video type 2, and the web view does not load it;
                // anything else falls through to the bridge client.
                boolean ret = true;
                if (hybridAdManager == null || !hybridAdManager.shouldOverrideUrlLoading(view, url)) {
                    if (!StringUtil.isEqual(url, NewsDetail2.this.url) && UrlRouter.isHttpUrl(url) && !isAd) {
                        NewsDetail2.this.open(BrowserNewsRec.newInstance(url, newsInfo != null && newsInfo.getVideoType() == 2).setCallback(readCallback));
                    } else {
                        ret = super.shouldOverrideUrlLoading(view, url);
                    }
                }
                return ret;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                pageUrl = url;
                // The ad manager is given the bridge web view field, not the callback's view
                // argument.
                if (hybridAdManager != null) {
                    hybridAdManager.onPageStarted(NewsDetail2.this.webView, url, favicon);
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (hybridAdManager != null) {
                    hybridAdManager.onReceivedError(view, errorCode, description, failingUrl);
                }
                super.onReceivedError(view, errorCode, description, failingUrl);
                // showErrorPage acts only if the title already holds the error text;
                // onPageFinished calls it again once the title is known.
                showErrorPage();
            }

            // API 23 form of the error callback, forwarded to the ad manager in the older argument
            // shape.
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (hybridAdManager != null) { //百度广告展示，sdk方法
                    hybridAdManager.onReceivedError(view, error.getErrorCode(), String.valueOf(error.getDescription()), request.getUrl().toString());
                }
                super.onReceivedError(view, request, error);
                showErrorPage();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (hybridAdManager != null && webView != null) {  //百度广告展示，sdk方法
                    // The ad manager's script bridge is injected after every finished page,
                    // including pages reached by in-place navigation.
                    hybridAdManager.injectJavaScriptBridge(webView);
                }
                showErrorPage();
                if (webView != null) {
                    // Tells the page to refresh its recommendation block.
                    webView.sendToJs(new JsBridgeData("refreshRec").toJson());
                }
                // Feed credit is requested three seconds after the page finishes, unless the ten
                // second timer already asked.
                if (feedItem != null && feedItem.hasCredit()) {
                    requestCredit(3000L);
                }
            }


            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Requests InterceptManager claims are answered by it instead of the network; the
                // string overload below does the same on older API levels.
                InterceptManager manager = InterceptManager.getInstance();
                String url = request.getUrl().toString();
                if (manager.shouldIntercept(url)) {
                    return manager.interceptRequest(request);
                }
                return super.shouldInterceptRequest(view, request);
            }

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                InterceptManager manager = InterceptManager.getInstance();
                if (manager.shouldIntercept(url)) {
                    return manager.interceptLegacyUrl(url);
                }
                return super.shouldInterceptRequest(view, url);
            }
        };
        // The client goes through WebViewInstrumentation when the view is a WebView, and is set
        // directly otherwise.
        if (!(webView instanceof WebView)) {
            webView.setWebViewClient(webViewClient);
        } else {
            WebViewInstrumentation.setsetWebViewClient((WebView) webView, webViewClient);
        }
        webView.setBridgeHandler(new JsBridgeHandler() {
            @Override
            public void handle(String data, JsBridgeResponder callback) {
                // Each raw message is parsed and dispatched with its responder, which getAdInfo
                // and getUserDeviceInfo use to answer the page.
                JsBridgeData jsBridgeData = JsBridgeData.parse(data);
                dispatchJsBridge(jsBridgeData, callback);
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // Back first closes the loading overlay of a pending full-screen ad and stays on this
        // page. Otherwise it marks the full-screen ad dismissed, so one still loading never shows,
        // and leaves back handling to the base class.
        if (loadingOverlay != null && loadingOverlay.isAdded()) {
            OverlayHelper.dismiss(loadingOverlay);
            return true;
        } else {
            fullAdDismissed = true;
            return super.onBackPressed();
        }
    }

    /**
     * 加载并展示头条全屏视频广告
     */
    private void loadFullScreenAd(final String adId) {
        // Covers the page with a loading overlay while the full-screen video ad loads through
        // ToutiaoAdManager; on error the overlay closes, the reason is logged with its code, and a
        // toast reports failure.
        showLoadingOverlay();

        logFullScreenAdEvent("request", adId, "TTFull");
        ToutiaoAdManager.loadFullScreenVideoAd(adId, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int s, final String content) {
                OverlayHelper.dismiss(loadingOverlay);
                EventLogger.logAdReason("error", adId, "news_gallery", "TTFull", content + s);
                ToastUtils.showShort("资源加载失败");
            }

            @Override
            public void onFullScreenVideoAdLoad(final TTFullScreenVideoAd ad) {
                // Skipped entirely if back was pressed while loading; the loaded ad is then never
                // shown.
                if (!fullAdDismissed) {
                    OverlayHelper.dismiss(loadingOverlay);

                    logFullScreenAdEvent("loaded", adId, "TTFull");
                    ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                        // 下载状态，每次点击切换
                        private boolean paused;

                        @Override
                        public void onAdShow() {
                            if (!fullAdDismissed) {
                                logFullScreenAdEvent("exposure", adId, "TTFull");
                            }
                        }

                        @Override
                        public void onAdVideoBarClick() {
                            if (!fullAdDismissed) {
                                // For interaction type 4 each bar click alternates the toast,
                                // starting with the start message because paused begins false.
                                if (ad.getInteractionType() == 4) {
                                    if (paused) {
                                        ToastUtils.showShort("下载暂停");
                                    } else {
                                        ToastUtils.showShort("下载开始");
                                    }
                                    paused = !paused;
                                }
                                logFullScreenAdEvent("click", adId, "TTFull");
                            }
                        }

                        @Override
                        public void onAdClose() {
                            if (!fullAdDismissed) {
                                logFullScreenAdEvent("close", adId, "TTFull");
                            }
                        }

                        @Override
                        public void onVideoComplete() {
                            if (!fullAdDismissed) {
                                logFullScreenAdEvent("video_end", adId, "TTFull");
                            }
                        }

                        @Override
                        public void onSkippedVideo() {
                            // Skip is logged even after a back press, unlike the other events.
                            logFullScreenAdEvent("skip", adId, "TTFull");
                        }
                    });
                    // Type 4 ads also get a download listener; finish and install are always
                    // logged, but their toasts, like the failure toast, appear only while
                    // fullAdDismissed is false.
                    if (ad.getInteractionType() == 4) {
                        ad.setDownloadListener(new TTAppDownloadListener() {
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
                                if (!fullAdDismissed) {
                                    ToastUtils.showShort("下载失败");
                                }
                            }

                            @Override
                            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                                logFullScreenAdEvent("download_finish", adId, "TTFull");
                                if (!fullAdDismissed) {
                                    ToastUtils.showShort("下载完成");
                                }
                            }

                            @Override
                            public void onInstalled(String fileName, String appName) {
                                logFullScreenAdEvent("install_finish", adId, "TTFull");
                                if (!fullAdDismissed) {
                                    ToastUtils.showShort("安装完成");
                                }
                            }
                        });
                    }
                    // Shown on the host activity, above this page.
                    ad.showFullScreenVideoAd(getHostActivity());
                }
            }

            @Override
            public void onFullScreenVideoCached() {
            }
        });
    }

    /**
     * Reuses the overlay while it exists; dismissing it clears the field, so the next call builds
     * a fresh one.
     */
    private void showLoadingOverlay() {
        if (loadingOverlay == null) {
            loadingOverlay = Overlay.create(R.layout.__overlay_load).setOnCreated(new Overlay.OnOverlayCreated() {
                @Override
                public void onCreated(Overlay overlay, View view) {
                    TextView hint = (TextView) view.findViewById(com.meltezo.player.R.id.text);
                    hint.setText("精彩内容加载中，请稍后……");
                }
            }).setOnDismiss(new ActionCallback() {
                @Override
                public void call() {
                    loadingOverlay = null;
                }
            });
        }
        loadingOverlay.show(getHostActivity());
    }

    /**
     * Full-screen ad events log under the news_gallery page with the given position and an empty
     * reason.
     */
    private void logFullScreenAdEvent(String action, String adId, String position) {
        EventLogger.logAdReason(action, adId, "news_gallery", position, "");
    }

    /**
     * Bridge ad events log under the detail page label with an empty reason.
     */
    private void logAdEvent(String action, String adId, String position) {
        EventLogger.logAdReason(action, adId, "新闻详情页", position, "");
    }

    /**
     * 夜间模式
     */
    private void applyNightTheme() {
        // Only video type 1 items get the dark bar and light icons. Runs on each received title,
        // after initView has built the comment views.
        if (newsInfo != null && newsInfo.getVideoType() == 1) {
            if (actionBar != null) {
                actionBar.getContainer().setBackgroundColor(Color.BLACK);
                actionBar.setUpIcon(R.mipmap.c_arrow_left_white);
            }
            if (commentContainer != null) {
                commentContainer.setBackgroundColor(Color.parseColor("#0F0F0F"));
                commentLine.setBackgroundColor(Color.parseColor("#262626"));
                commentEdit.setBackgroundResource(R.drawable.news_comment_image);
                commentEdit.setHintTextColor(Color.parseColor("#BCBCBC"));
                commentButton.setImageResource(R.mipmap.news_comments_white);
                shareButton.setImageResource(R.mipmap.share_rnb_white);
                moreButton.setImageResource(R.mipmap.more_white);
            }
        }
    }

    /**
     * True for article items, when the share-article-url switch is on, or for NewsKH items in
     * playMode 2; these share the item's share url straight to the card step without asking for a
     * replaced domain.
     */
    private boolean shouldUseH5Share() {
        return articleMode
                || shareArticleUrlEnabled
                || (newsInfo instanceof VmNews.NewsKH && ((VmNews.NewsKH) newsInfo).playMode == 2);
    }

    protected void shareWechatMoment() {
        // The item is cast to ShareInfo, so every item shared from here must implement it or the
        // cast throws.
        ShareInfo share = (ShareInfo) newsInfo;
        if (AppUtils.isWeChatInstalled()) {
            ToastUtils.showShort("请稍后...");
            if (shouldUseH5Share()) {
                shareCardForChannel("newsshare_wechatmoment", "ne_newsmoment", share.getShareUrl());
            } else {
                shareNewsUrl(share.getShareUrl(), "ne_newsmoment", "newsshare_wechatmoment");
            }
            EventLogger.logArticleClickDetail("资讯明细页", "朋友圈", newsInfo.getId(), NewsFeedCache2.getTypeCode(newsInfo), NewsFeedCache2.getTypeKey(newsInfo), sourceTag, sourceExtra);
        } else {
            ToastUtils.showShort("未安装微信");
        }
    }

    protected void shareWechat() {
        ShareInfo share = (ShareInfo) newsInfo;
        if (AppUtils.isWeChatInstalled()) {
            ToastUtils.showShort("请稍后...");
            // With the mini program switch on, NewsKH items share as a mini program and skip both
            // url paths.
            if (conf.articleUseMPShare && newsInfo instanceof VmNews.NewsKH) {
                MiniProgramLauncher.getInstance().share((LabelInfo) (VmNews.NewsKH) newsInfo);
            } else if (shouldUseH5Share()) {
                shareCardForChannel("newsshare_wechat", "ne_newswechat", share.getShareUrl());
            } else {
                shareNewsUrl(share.getShareUrl(), "ne_newswechat", "newsshare_wechat");
            }
            EventLogger.logArticleClickDetail("资讯明细页", "微信", newsInfo.getId(), NewsFeedCache2.getTypeCode(newsInfo), NewsFeedCache2.getTypeKey(newsInfo), sourceTag, sourceExtra);
        } else {
            ToastUtils.showShort("未安装微信");
        }
    }

    private void shareQq() {
        // Needs QQ installed; the same url choice as the chat shares, with the QQ channel codes.
        ShareInfo share = (ShareInfo) newsInfo;
        if (AppUtils.isQqInstalled()) {
            ToastUtils.showShort("请稍后...");
            if (shouldUseH5Share()) {
                shareCardForChannel("newsshare_qq", "ne_newsqq", share.getShareUrl());
            } else {
                shareNewsUrl(share.getShareUrl(), "ne_newsqq", "newsshare_qq");
            }
            EventLogger.logArticleClickDetail("资讯明细页", "QQ", newsInfo.getId(), NewsFeedCache2.getTypeCode(newsInfo), NewsFeedCache2.getTypeKey(newsInfo), sourceTag, sourceExtra);
        } else {
            ToastUtils.showShort("未安装QQ");
        }
    }

    private void shareQzone() {
        // Also needs QQ installed; uses the Qzone channel codes, which shareCardForChannel routes
        // separately.
        ShareInfo share = (ShareInfo) newsInfo;
        if (AppUtils.isQqInstalled()) {
            ToastUtils.showShort("请稍后...");
            if (shouldUseH5Share()) {
                shareCardForChannel("newsshare_qzone", "ne_newsqzone", share.getShareUrl());
            } else {
                shareNewsUrl(share.getShareUrl(), "ne_newsqzone", "newsshare_qzone");
            }
            EventLogger.logArticleClickDetail("资讯明细页", "QQ空间", newsInfo.getId(), NewsFeedCache2.getTypeCode(newsInfo), NewsFeedCache2.getTypeKey(newsInfo), sourceTag, sourceExtra);
        } else {
            ToastUtils.showShort("未安装QQ");
        }
    }

    /**
     * Null input changes nothing. Counts above 999 show the overflow string, so 1000 shows it
     * while 999 shows 999; zero or less hides the badge.
     */
    private void updateExtraInfos(VmNewsExtraInfos vmNewsExtraInfos) {
        if (vmNewsExtraInfos != null) {
            this.extraInfos = vmNewsExtraInfos;
            if (vmNewsExtraInfos.info != null) {
                favoriteId = vmNewsExtraInfos.info.id;
            }
            if (vmNewsExtraInfos.commentNum > 0) {
                commentCount.setVisibility(View.VISIBLE);
                if (vmNewsExtraInfos.commentNum > 999) {
                    commentCount.setText(R.string.comment_count_outnumber);
                } else {
                    commentCount.setText(String.valueOf(vmNewsExtraInfos.commentNum));
                }
            } else {
                commentCount.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Empty here, so the page's lookMore call does nothing unless an override supplies behaviour.
     */
    protected void onLookMore() {
    }

    protected void requestCredit(long checkerDelay) {
        // The first call wins: it sets rewardRequested even when there is no feed credit, so every
        // later call does nothing. isNewTimes items never request.
        if (!rewardRequested && !newsInfo.isNewTimes()) {
            rewardRequested = true;
            if (feedItem != null && feedItem.hasCredit()) {
                // A new Handler posts the request after checkerDelay ms; onStop can cancel it
                // through the saved fields.
                handler = new Handler();
                delayRewardRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // The credit key is formatted from the current time by the feed item.
                        loadCreditForFeed(feedItem.formatNow(), 0);
                    }
                };
                handler.postDelayed(delayRewardRunnable, checkerDelay);
            }
        }
    }

    /**
     * Asks for the feed item's credit in timeSlot. Anonymous success and anonymous failure both
     * show the anonymous overlay, whose button opens the login guide, but only success notifies
     * readCallback, with null. Plain success shows the gold reward and notifies as well.
     */
    private void loadCreditForFeed(String creditKey, final int loop) {
        RewardApi.getInstance().loadCredit(creditKey, timeSlot).subscribe(new ResponseSubscriber<VmCredit>(lifecycle) {
            @Override
            public void onSuccess(final VmCredit credit) {
                if (credit.isAnonymousSuccess()) {
                    // show anonymous success overlay
                    OverlayHelper.showAnonymousCredit(NewsDetail2.this, credit.code, feedItem.gold + "金币", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CrashTrail.getInstance().onClickEventEnter(v, NewsDetail2.class);
                            NewsDetail2.this.open(Guide1.newInstance(true));
                            CrashTrail.getInstance().onClickEventEnd(v, NewsDetail2.class);
                        }
                    });
                    if (readCallback != null) {
                        readCallback.onResult(null);
                    }
                } else if (credit.isAnonymousFailure()) {
                    OverlayHelper.showAnonymousCredit(NewsDetail2.this, credit.code, feedItem.gold + "金币", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CrashTrail.getInstance().onClickEventEnter(v, NewsDetail2.class);
                            NewsDetail2.this.open(Guide1.newInstance(true));
                            CrashTrail.getInstance().onClickEventEnd(v, NewsDetail2.class);
                        }
                    });
                } else if (credit.isSuccess()) {
                    // show success overlay
                    OverlayHelper.showRewardWithCallback(NewsDetail2.this, feedItem.gold);
                    if (readCallback != null) {
                        readCallback.onResult(null);
                    }
                } else {
                    // Other results retry once when needsRetry holds, using a key built from the
                    // server time; loop 1 blocks a second retry. Example: first reply needsRetry
                    // with loop 0 leads to one retry, and a failing retry shows its code in a
                    // toast.
                    if (credit.needsRetry() && loop == 0) {
                        // 重新请求一次
                        loadCreditForFeed(feedItem.formatGold(credit.result.getTime()), 1);
                    } else {
                        ToastUtils.showShort("获取金币失败 " + credit.code);
                    }
                }
            }
        });
    }

    @Override
    public void onLazyLoad() {

    }

    @Override
    public void refresh() {

    }

    @Override
    public void onStop() {
        super.onStop();
        if (handler != null) {
            handler.removeCallbacks(delayRewardRunnable);
            handler = null;
            delayRewardRunnable = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceivers();
        reportStay("destroy");
        if (webView != null) {
            webView.setVisibility(View.GONE);
            webView.destroy();
            webView = null;
        }
        if (readController != null) {
            readController.destroy();
            readController = null;
        }
        EventBus.getDefault().unregister(this);
    }

    private void unregisterReceivers() {
        // unregisterReceiver throws for a receiver that is not registered; the exception is
        // printed and any remaining steps in the try are skipped.
        try {
            getHostActivity().unregisterReceiver(screenReceiver);
            getHostActivity().unregisterReceiver(homeReceiver);
            ReceiverHomeWatcher.removeListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: entering at 1000 s and turning the screen off at 1045 s logs a 45 s stay, and the
     * later destroy logs nothing more. Push pages add their push message; the url logged is the
     * one built for this item.
     */
    private void reportStay(String action) {
        if (!statsReported && newsInfo != null) {
            statsReported = true;
            long stay = AppUtils.currentTimeSeconds() - enterTime;
            EventLogger.logNewsView("资讯明细页", newsInfo, stay, sourceTag, NewsFeedCache2.getTypeCode(newsInfo), this instanceof NewsDetailPush2 ? ((NewsDetailPush2) this).getPushMsg() : null, url);
        }
    }

    /**
     * Pauses reading and flags an open overlay, both undone on dismiss. Platform buttons route to
     * onClick, which shares and closes the overlay; the banner opens the high reward share page
     * and logs the click with the article id.
     */
    public void showShareOverlay() {
        ReadController.pauseRead(readController);
        overlayShowing = true;
        shareOverlay = Overlay.create(R.layout.overlay__news_share_hot)
                .setOnCreated(new Overlay.OnOverlayCreated() {
                    @Override
                    public void onCreated(final Overlay overlay, View view) {
                        ImageView shareImage = (ImageView) view.findViewById(R.id.overlay_news_share_image);
                        TextView closeView = (TextView) view.findViewById(R.id.overlay_news_share_close);
                        TextView wxView = (TextView) view.findViewById(R.id.overlay_news_share_wx);
                        TextView wxCircleView = (TextView) view.findViewById(R.id.overlay_news_share_wx_circle);
                        TextView qqView = (TextView) view.findViewById(R.id.overlay_news_share_qq);
                        TextView qzoneView = (TextView) view.findViewById(R.id.overlay_news_share_qzone);
                        ImageLoader.loadFragmentImage(NewsDetail2.this, ConfigHolder.getConf().shareBannerUrl, shareImage, false);
                        wxView.setOnClickListener(NewsDetail2.this);
                        wxCircleView.setOnClickListener(NewsDetail2.this);
                        qqView.setOnClickListener(NewsDetail2.this);
                        qzoneView.setOnClickListener(NewsDetail2.this);
                        closeView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CrashTrail.getInstance().onClickEventEnter(v, NewsDetail2.class);
                                overlay.dismiss();
                                CrashTrail.getInstance().onClickEventEnd(v, NewsDetail2.class);
                            }
                        });
                        shareImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CrashTrail.getInstance().onClickEventEnter(v, NewsDetail2.class);
                                NewsDetail2.this.open(BrowserTXW.ofUrl(ServerUrls.getHighRewardShareUrl()));
                                overlay.dismiss();
                                ArrayMap<String, String> values = new ArrayMap<>(1);
                                values.put("articleId", newsInfo.getId());
                                EventLogger.logClickWithParams("资讯明细页弹窗", "点击图片", values);
                                CrashTrail.getInstance().onClickEventEnd(v, NewsDetail2.class);
                            }
                        });
                    }
                })
                .setOnDismiss(new ActionCallback() {
                    @Override
                    public void call() {
                        overlayShowing = false;
                        ReadController.resumeRead(readController);
                    }
                })
                .show(getHostActivity());
        EventLogger.logArticleClickDetail("资讯明细页", "分享", newsInfo.getId(), NewsFeedCache2.getTypeCode(newsInfo), NewsFeedCache2.getTypeKey(newsInfo), sourceTag, sourceExtra);
    }

    @Override
    public void onHidden() {
        // Hiding the page pauses the reading timer.
        super.onHidden();
        if (readController != null) {
            readController.onPause();
        }
    }

    @Override
    public void onShown() {
        // Showing the page resumes reading with the gallery flag, unless an overlay is still open
        // and will resume it on dismiss.
        super.onShown();
        if (readController != null && !overlayShowing) {
            readController.onVisibilityChanged(newsInfo != null && newsInfo.getVideoType() == 2);
        }
    }

    //================================================= 评论 与 收藏 =================================================

    /**
     * 评论页
     */
    private void openComments() {
        // Push pages pass their push message along. When the comments page returns a result, the
        // comment count and favourite state are fetched again.
        PushMsg msg = this instanceof NewsDetailPush2 ? ((NewsDetailPush2) this).getPushMsg() : null;
        NewsComments comments = NewsComments.create(newsInfo, msg).setSourceTag(sourceTag).setSourceExtra(sourceExtra).setResultListener(new ControllerState.ResultListener() {
            @Override
            public void onResult(ControllerState.ResultHolder result) {
                refreshExtraInfos();
            }
        });
        open(comments);
    }

    /**
     * 发表评论
     */
    private void sendComment() {
        // Blank input is refused. A comment within 60 s of the last successful one on this item is
        // refused too, e.g. one sent 30 s later. On success the time is stored on the item, the
        // keyboard hidden, the box cleared and the comments page opened.
        final String editText = commentEdit.getEditableText().toString();
        if (StringUtil.isBlank(editText)) {
            ToastUtils.showShort(R.string.comments_not_input);
            return;
        }
        if (System.currentTimeMillis() - newsInfo.getLastCommentTime() <= 60000L) {
            ToastUtils.showShort("您发布评论太频繁了，请休息一下");
            return;
        }
        CommentApi.getInstance().addComment(newsInfo.getId(), editText, 0, "").subscribe(new ResponseSubscriber<VmComments.Comment>(lifecycle) {
            @Override
            public void onSuccess(VmComments.Comment comment) {
                newsInfo.setLastCommentTime(System.currentTimeMillis());
                ToastUtils.showShort(R.string.commented);
                NewsDetail2.this.hideSoftInput();
                commentEdit.setText("");
                openComments();
            }
        });
    }

    private void refreshExtraInfos() { //获取文章信息
        // API errors are swallowed, keeping the current badge and collected state.
        CommentApi.getInstance().getArticleLandInfo(newsInfo.getId(), 0, newsInfo.getSourceType()).subscribe(new ResponseSubscriber<VmNewsExtraInfos>(lifecycle) {
            @Override
            public void onSuccess(VmNewsExtraInfos vmNewsExtraInfos) {
                updateExtraInfos(vmNewsExtraInfos);
            }

            @Override
            public void onApiError(ApiError error) {
            }
        });
    }

    public void openReport() {
        Report report = Report.newInstance(newsInfo.getId(), 0);
        open(report);
    }

    //切换收藏
    public void toggleFavorite(boolean before, final Callback<Boolean> callback) {
        // before is the current collected state: true removes, false adds. A call within 1 s of
        // the previous attempt is refused, and the time is recorded either way, so repeated taps
        // half a second apart all stay refused. callback gets the resulting state once the request
        // answers.
        final long now = System.currentTimeMillis();
        if (now - lastFavoriteTime <= 1000L) {
            ToastUtils.showShort(R.string.op_too_freq);
        } else {
            if (before) {
                removeFavorite(callback);
                EventLogger.logArticleClickDetail("资讯明细页", "取消收藏", newsInfo.getId(), NewsFeedCache2.getTypeCode(newsInfo), NewsFeedCache2.getTypeKey(newsInfo), sourceTag, sourceExtra);
            } else {
                addFavorite(callback);
                EventLogger.logArticleClickDetail("资讯明细页", "收藏", newsInfo.getId(), NewsFeedCache2.getTypeCode(newsInfo), NewsFeedCache2.getTypeKey(newsInfo), sourceTag, sourceExtra);
            }
        }
        lastFavoriteTime = now;
    }

    /**
     * Success keeps the new favourite id for later removal and marks the extra infos collected; an
     * API error reports false and clears the mark.
     */
    private void addFavorite(final Callback<Boolean> callback) { //增加收藏
        CommentApi.getInstance().addFavorite(newsInfo, sourceExtra).subscribe(new ResponseSubscriber<VmFavoriteAdd>(lifecycle) {
            @Override
            public void onSuccess(VmFavoriteAdd vmFavoriteAdd) {
                ToastUtils.showShort(R.string.favorite_success);
                callback.onResult(true);
                favoriteId = vmFavoriteAdd.id;
                if (extraInfos != null) {
                    extraInfos.isCollect = true;
                }
            }

            @Override
            public void onApiError(ApiError error) {
                super.onApiError(error);
                callback.onResult(false);
                if (extraInfos != null) {
                    extraInfos.isCollect = false;
                }
            }
        });
    }

    /**
     * Deletes by favoriteId; with no onApiError override here, the callback is only called on
     * success.
     */
    private void removeFavorite(final Callback<Boolean> callback) { //取消收藏
        CommentApi.getInstance().deleteFavorites(favoriteId, 0).subscribe(new ResponseSubscriber<BaseResponse>(lifecycle) {
            @Override
            public void onSuccess(BaseResponse response) {
                ToastUtils.showShort(R.string.unfavorite_success);
                callback.onResult(false);
                if (extraInfos != null) {
                    extraInfos.isCollect = false;
                }
            }
        });
    }

    //================================================= 分享 =================================================

    //获取分享文章链接
    private void shareNewsUrl(final String articleShareUrl, final String channel, final String shareType) {
        // Asks the share service for the article's share url on a replaced domain for this
        // channel, with the loading view shown meanwhile. The reply is URL-decoded, given a ch
        // parameter set to the share type and stripped of share2/, then handed to
        // shareCardForChannel; e.g. host/share2/a for newsshare_qq becomes host/a with
        // ch=newsshare_qq.
        ShareService.getInstance().replaceDomain(articleShareUrl, channel).subscribe(new ResponseSubscriber<VmUrl>(lifecycle) {
            @Override
            public void onStart() {
                super.onStart();
                NewsDetail2.this.getLoadingView().show();
            }

            @Override
            public void onApiError(ApiError error) {
                super.onApiError(error);
                NewsDetail2.this.getLoadingView().hide();
            }

            @Override
            public void onSuccess(VmUrl vmUrl) {
                NewsDetail2.this.getLoadingView().hide();

                String shareUrl = appendChannel(URLDecoder.decode(vmUrl.shareurl), shareType);
                if (shareUrl.contains("share2/")) {
                    shareUrl = shareUrl.replace("share2/", "");
                }
                shareCardForChannel(shareType, channel, shareUrl);
            }
        });
    }

    private void shareCardForChannel(final String shareType, final String channel, final String shareUrl) {
        // NewsKH items not in playMode 2 send tracking params built from the share type and
        // article id, and keep the server's download url on the card.
        String shareParams = null;
        if (newsInfo instanceof VmNews.NewsKH && ((VmNews.NewsKH) newsInfo).playMode != 2) {
            shareParams = buildShareParams(shareType, newsInfo.getId());
        }
        ShareService.getInstance().getShareConfig(shareType, channel, shareParams).subscribe(new ResponseSubscriber<VmShareList.Share>(lifecycle) {
            @Override
            public void onSuccess(VmShareList.Share share) {
                // All other items point the card at shareUrl, adjusted by source type below.
                if (!(newsInfo instanceof VmNews.NewsKH && ((VmNews.NewsKH) newsInfo).playMode != 2)) {
                    if (newsInfo.getSourceType() == 3) {
                        String url;
                        if (newsInfo.getVideoType() == 2) {
                            url = shareUrl;
                        } else {
                            // Source type 3, unless a gallery, drops the query and adds a
                            // utm_source; e.g. a/b?x=1 becomes a/b?utm_source=kuhua_xwz_api.
                            // Galleries keep shareUrl as it is.
                            url = shareUrl.contains("?") ? shareUrl.substring(0, shareUrl.indexOf("?")) : shareUrl;
                            url += "?utm_source=kuhua_xwz_api";
                        }
                        share.downloadUrl = url;
                    } else if (newsInfo.getSourceType() == 1) {
                        // Source type 1 drops the query the same way and adds the refer parameter.
                        String url = shareUrl.contains("?") ? shareUrl.substring(0, shareUrl.indexOf("?")) : shareUrl;
                        url += "?refer=openapi_for_rcmkuhua";
                        share.downloadUrl = url;
                    } else {
                        share.downloadUrl = shareUrl;
                    }
                }

                // The title always comes from the item; the two chat types also take the image the
                // page sent, empty if it sent none.
                share.title = ((ShareInfo) newsInfo).getShareTitle();
                switch (shareType) {
                    case "newsshare_wechat":
                        // 获取分享的图片
                        share.imageUrl = shareImageUrl;
                        ShareHelper.shareByQqConfig(NewsDetail2.this, share);
                        break;
                    case "newsshare_wechatmoment":
                        share.imageUrl = shareImageUrl;
                        ShareHelper.shareByQqConfigFallback(NewsDetail2.this, share);
                        break;
                    case "newsshare_qzone":
                        // An appid share config goes through the SDK platform; any other type
                        // shares a text built from the config.
                        if (StringUtil.isEqual(share.getType(), "appid")) {
                            SharePlatform.getInstance().shareToQzone(NewsDetail2.this.getHostActivity(), share, ShareListenerFactory.createShareListener());
                        } else {
                            ShareHelper.shareTextWechat(NewsDetail2.this, ShareHelper.buildShareContent(share));
                        }
                        break;
                    default:
                        if (StringUtil.isEqual(share.getType(), "appid")) {
                            SharePlatform.getInstance().shareToQq(NewsDetail2.this.getHostActivity(), share, ShareListenerFactory.createShareListener());
                        } else {
                            ShareHelper.shareTextDefault(NewsDetail2.this, ShareHelper.buildShareContent(share));
                        }
                        break;
                }
                // NewsKH shares also ask the server for the high reward share bonus five seconds
                // later.
                if (newsInfo instanceof VmNews.NewsKH) {
                    scheduleShareReward();
                }
            }
        });
    }

    /**
     * Maps each known news or video share type to a two-letter ch code; unknown types pass through
     * unchanged. Example: newsshare_qq gives ch=bc. The result also carries user id, article id,
     * server env code and s=t.
     */
    public static String buildShareParams(String shareType, String articleId) {
        String channel;
        switch (shareType) {
            case "newsshare_wechat":
                channel = "ba";
                break;
            case "newsshare_wechatmoment":
                channel = "bb";
                break;
            case "newsshare_qq":
                channel = "bc";
                break;
            case "newsshare_qzone":
                channel = "bd";
                break;
            case "videoshare_wechat":
                channel = "be";
                break;
            case "videoshare_wechatmoment":
                channel = "bf";
                break;
            case "videoshare_qq":
                channel = "bg";
                break;
            case "videoshare_qzone":
                channel = "bh";
                break;
            default:
                channel = shareType;
                break;
        }
        return UrlBuilder.ParamBuilder.create()
                .addParam("ch", channel)
                .addParam("uId", App.userId())
                .addParam("id", articleId)
                .addParam("env", ServerUrls.getEnvCode())
                .addParam("s", "t")
                .build();
    }


    /**
     * Returns shareUrl with a ch parameter set to channel, as UrlBuilder appends it.
     */
    public static String appendChannel(String shareUrl, String channel) {
        return UrlBuilder.of(shareUrl)
                .appendParam("ch", channel)
                .getUrl();
    }

    private void scheduleShareReward() {
        // Runs 5 s after the share on the web view's queue, so nothing is scheduled once the web
        // view has been destroyed; only a positive gold amount shows the reward overlay.
        if (webView != null) {
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    TaskService.getInstance().highRewardShare(newsInfo.getId(), newsInfo.getTitle()).subscribe(new ResponseSubscriber<Integer>(NewsDetail2.this.lifecycle) {
                        @Override
                        public void onSuccess(Integer gold) {
                            if (gold > 0) {
                                OverlayHelper.showRewardWithText(NewsDetail2.this.getHostActivity(), gold, "高额分享成功");
                            }
                        }
                    });
                }
            }, 5000L);
        }
    }

    //================================================= 点击普通通知打开明细页，这里需关闭通知 =================================================

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String message) {
        // Both String subscribers receive every String posted on the bus; this one acts only on
        // the close notification message.
        if (message.equals("close_notification_news")) {
            close();
        }
    }

    //阅读统计
    private void loadReadStats() {
        // Only video type 0 items check reading stats; API errors are ignored and no popup shows.
        if (newsInfo.getVideoType() == 0) {
            NewsApi.getInstance().loadReadStats().subscribe(new ResponseSubscriber<VmReadStats>(lifecycle) {
                @Override
                public void onSuccess(VmReadStats stats) {
                    if (stats.showReadShare) {
                        showReadShareOverlay(stats);
                    }
                }

                @Override
                public void onApiError(ApiError error) {
                }
            });
        }
    }

    /**
     * Pauses the reading controller while the popup is open and resumes it with the gallery flag
     * on dismiss. The text highlights the article count and total reward; tapping anywhere shares
     * the reading card and closes the popup.
     */
    private void showReadShareOverlay(final VmReadStats stats) {
        Overlay.create(R.layout.read_share_pop).setOnCreated(new Overlay.OnOverlayCreated() {
            @Override
            public void onCreated(final Overlay overlay, View view) {
                if (readController != null) {
                    readController.onPause();
                }
                TextView desc = (TextView) view.findViewById(R.id.desc);
                desc.setText(Html.fromHtml("通过阅读<font color='#f19f40'>" + stats.readPieces + "</font>篇文章，获得了<font color='#f19f40'>" + stats.readTotalReward + "</font>阅读金币"));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CrashTrail.getInstance().onClickEventEnter(v, NewsDetail2.class);
                        shareReadCard("game_moment", "ne_ansgamewechat", stats);
                        EventLogger.logClick("老用户分享弹窗", "去查看");
                        OverlayHelper.dismiss(overlay);
                        CrashTrail.getInstance().onClickEventEnd(v, NewsDetail2.class);
                    }
                });
                EventLogger.logPageView("老用户分享弹窗");
            }
        }).setOnDismiss(new ActionCallback() {
            @Override
            public void call() {
                if (readController != null) {
                    readController.onVisibilityChanged(newsInfo.getVideoType() == 2);
                }
            }
        }).show(getHostActivity());
    }

    private void shareReadCard(String type, String channel, final VmReadStats stats) {
        // pnoappid configs share the server's images with a QR index. Otherwise the background
        // picture is loaded, an avatar obtained, the default resource when the user has no avatar
        // url or else a 130 by 130 circle, and the composed card saved and shared with empty text.
        ShareService.getInstance().getShareConfig(type, channel, VmShareList.Share.buildCommonParams()).subscribe(new ResponseSubscriber<VmShareList.Share>(lifecycle) {
            @Override
            public void onSuccess(final VmShareList.Share share) {
                if (StringUtil.isEqual(share.getType(), "pnoappid")) {
                    ShareHelper.shareImagesWithQrIndex(NewsDetail2.this, share);
                } else {
                    ImageLoader.loadBitmapForFragment(NewsDetail2.this, stats.showPic, new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull final Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                            String avatar = App.ownerInfo().getAvatarUrl();
                            if (avatar == null) {
                                Bitmap avatarBitmap = BitmapFactoryInstrumentation.decodeResource(App.instance().getResources(), R.mipmap.default_avatar);
                                Bitmap card = buildReadCard(bitmap, avatarBitmap, stats.readPieces, stats.readDays, stats.readTotalReward, stats.riceAndOil, share.downloadUrl);
                                File file = ShareHelper.saveSharePicture(card, 0);
                                ShareHelper.shareImageWithText(NewsDetail2.this, "", file);
                            } else {
                                BitmapUtils.loadCircleAvatar(avatar, 130, 130, new BitmapUtils.BitmapCallback() {
                                    @Override
                                    public void onBitmap(Bitmap avatarBitmap) {
                                        Bitmap card = buildReadCard(bitmap, avatarBitmap, stats.readPieces, stats.readDays, stats.readTotalReward, stats.riceAndOil, share.downloadUrl);
                                        File file = ShareHelper.saveSharePicture(card, 0);
                                        ShareHelper.shareImageWithText(NewsDetail2.this, "", file);
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
    }

    private Bitmap buildReadCard(Bitmap bg, Bitmap avatarBitmap, String articleText, String daysText, int goldText, String ricText, String rec) {
        Bitmap card = null;
        // Returns null with a failure toast when the background or QR content is missing.
        if (bg == null || rec == null) {
            ToastUtils.showShort("分享失败");
        } else {
            // The avatar is scaled to 130 px and drawn at x = width / 2 - 64, y 25; on a 750 px
            // wide background that is x 311.
            Bitmap card1 = BitmapUtils.overlayBitmap(bg, BitmapUtils.scaleBitmap(avatarBitmap, 130, 130), bg.getWidth() / 2 - 64, 25.0F);

            // Falls back to the user id; the name is centred by its measured width on baseline
            // 205, size 38, in salmon.
            String nickName = App.ownerInfo().getNickNameOrUserId();
            if (StringUtil.isEmpty(nickName)) {
                nickName = App.userId();
            }

            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            if (StringUtil.isNotEmpty(nickName)) {
                p.setTextSize(38.0F);
                p.setColor(Colors.COLOR_SALMON);
                Rect nickRect = new Rect();
                p.getTextBounds(nickName, 0, nickName.length(), nickRect);
                card1 = BitmapUtils.drawText(card1, nickName, card1.getWidth() / 2 - nickRect.width() / 2, 205.0F, p);
            }
            // The three counts share column x 288 at baselines 357, 431 and 508, size 32; they are
            // salmon only when a name was drawn, since the colour is set inside that branch.
            p.setTextSize(32.0F);
            card1 = BitmapUtils.drawText(card1, articleText + "篇", 288, 357.0F, p);
            card1 = BitmapUtils.drawText(card1, daysText + "天", 288, 431.0F, p);
            card1 = BitmapUtils.drawText(card1, goldText + "金币", 288, 508.0F, p);
            p.setTextSize(28.0F);
            p.setColor(Colors.COLOR_SALMON);
            card1 = BitmapUtils.drawText(card1, ricText, 251.0F, 753.0F, p);
            // The QR code encodes the share config's download url.
            card = BitmapUtils.drawQrCode(card1, rec, 147, 243, 829);
        }
        return card;
    }

    //404 页面
    public void showErrorPage() {
        // Acts only when the title holds the browser's cannot-open text. errorScrollView guards
        // repeat calls from the error and finish callbacks, since a ViewStub inflates only once
        // and leaves the layout afterwards. The page then hides the placeholder, watches scrolling
        // for ad exposure, logs the 404 view and loads recommendations.
        if (pageTitle != null && pageTitle.contains("网页无法打开")) {
            ViewStub stub = (ViewStub) findView(R.id.view_stub_error_container);
            if (errorScrollView == null && stub != null) {
                errorScrollView = (MyScrollView) stub.inflate();
                ViewUtils.hide(bgLayout);
                errorRecContainer = (LinearLayout) errorScrollView.findViewById(R.id.news_error_recs);
                errorScrollView.setOnScrollChangeListener(this);

                bottomAdContainer = (LinearLayout) findView(R.id.news_detail_bottom_ads);
                bottomAdIcon = (ImageView) findView(R.id.news_detail_bottom_ads_icon);

                EventLogger.logPageView("404页");
                loadErrorRecommendations();
            }
        }
    }

    @Override
    public void onScrollChanged(MyScrollView scrollView, int x, int y, int oldx, int oldy) {
        // Reading progress also counts on the error page, with no web view passed.
        if (readController != null) {
            readController.onScrollChanged(null, x, y, oldx, oldy);
        }
        if (errorScrollView != null) {
            // Each ad reports exposure at most once, the first time getLocalVisibleRect finds part
            // of its view on screen. Positions: top 1, middle 3, bottom 4 to 6.
            errorScrollView.getHitRect(visibleRect);
            if (!topAdExposed && adTopView != null && topAd != null
                    && adTopView.getLocalVisibleRect(visibleRect)) {
                topAd.onExposure(adTopView, 1, false);
                topAdExposed = true;
            }
            if (!midAdExposed && adMidView != null && midAd != null
                    && adMidView.getLocalVisibleRect(visibleRect)) {
                midAd.onExposure(adMidView, 3, false);
                midAdExposed = true;
            }
            if (!bottomAdsExposed && bottomAdContainer != null && bottomAds.length > 1
                    && bottomAdContainer.getLocalVisibleRect(visibleRect)) {
                // All loaded bottom ads report together once the container shows; slots still
                // empty are skipped and will not report later.
                for (int i = 0; i < 3; i++) {
                    if (bottomAds[i] != null) {
                        bottomAds[i].onExposure(bottomAdViews[i], 4 + i, false);
                    }
                }
                bottomAdsExposed = true;
            }
        }
    }

    private void loadErrorRecommendations() {
        // API errors leave the error page without recommendations or ads.
        NewsApi.getInstance().loadRecommendations(channelId, newsInfo.getId()).subscribe(new ResponseSubscriber<List<VmNews.NewsKH>>(lifecycle) {
            @Override
            public void onSuccess(List<VmNews.NewsKH> list) {
                fillErrorRecommendations(list);
            }

            @Override
            public void onApiError(ApiError error) {
            }
        });
    }

    private void fillErrorRecommendations(List<VmNews.NewsKH> news) {
        if (errorRecContainer != null) {
            int size = ListUtil.size(news);

            loadTopAd();
            // Row 2 is the middle ad and the loop grows by one so no item is lost; rows after it
            // read item i - 1. Example: 4 items give rows item0, item1, ad, item2, item3. With 2
            // or fewer items no middle ad is requested.
            for (int i = 0; i < size; i++) {
                // 第三个位置插入广告，后面的新闻依次后移
                if (i == 2) {
                    loadMidAd();
                    size += 1;
                } else {
                    final VmNews.NewsKH item = news.get(i > 2 ? i - 1 : i);
                    View convertView = ViewUtils.inflateInto(R.layout.news_detail__item_recommend, errorRecContainer);
                    ImageView image = (ImageView) convertView.findViewById(R.id.news_details_recommend_image);
                    TextView title = (TextView) convertView.findViewById(R.id.news_details_recommend_title);
                    TextView uper = (TextView) convertView.findViewById(R.id.news_details_recommend_uper);
                    ImageLoader.loadFragmentImage(this, item.thumbImage, image, false);
                    title.setText(item.getTitle());
                    uper.setText(item.getAuthor());
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CrashTrail.getInstance().onClickEventEnter(v, NewsDetail2.class);
                            open(NewsDetail2
                                    .newInstance(item, pushMode, sourceExtra, channelId, "404", fromRecommend)
                                    .setReadCallback(readCallback));
                            EventLogger.logArticleClickDetail("资讯明细页", "相关文章推荐", item.getId(), NewsFeedCache2.getTypeCode(item), NewsFeedCache2.getTypeKey(item), sourceTag, sourceExtra);
                            CrashTrail.getInstance().onClickEventEnd(v, NewsDetail2.class);
                        }
                    });
                }
            }
            // Bottom ads fill their own container below the recommendations.
            loadBottomAds();
        }
    }

    private void loadTopAd() {
        // Skipped for no-ad users. The top ad reports exposure as soon as it is inflated, so the
        // scroll check never repeats it; clicks report position 1 with the article id.
        if (App.isNoAd()) {
            return;
        }
        AdInfoCache.loadFirstAd(new Callback<AdItem>() {
            @Override
            public void onResult(final AdItem baseAd) {
                if (baseAd != null) {
                    topAd = baseAd;
                    adTopView = ViewUtils.inflateInto(R.layout.news_detail__ad_item, errorRecContainer);
                    ImageView image = (ImageView) adTopView.findViewById(R.id.news_detail_ad_image);
                    TextView title = (TextView) adTopView.findViewById(R.id.news_detail_img_ad_title);
                    ImageView tag = (ImageView) adTopView.findViewById(R.id.news_detail_img_ad_icon);
                    tag.setBackgroundColor(Color.WHITE);
                    ImageLoader.loadActivityImage(getHostActivity(), baseAd.getImageUrl(), image);
                    title.setText(baseAd.getTitle());
                    baseAd.setPlaceholder(tag);
                    if (!topAdExposed && topAd != null) {
                        topAd.onExposure(adTopView, 1, false);
                        topAdExposed = true;
                    }
                    adTopView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CrashTrail.getInstance().onClickEventEnter(v, NewsDetail2.class);
                            baseAd.onClick(NewsDetail2.this, v, 1, false, newsInfo.getId(), null);
                            CrashTrail.getInstance().onClickEventEnd(v, NewsDetail2.class);
                        }
                    });
                }
            }
        });
    }

    private void loadMidAd() {
        // Skipped for no-ad users. Unlike the top ad, exposure waits for the scroll check; clicks
        // report position 3 with the article id.
        if (App.isNoAd()) {
            return;
        }
        AdInfoCache.loadSecondAd(new Callback<AdItem>() {
            @Override
            public void onResult(final AdItem baseAd) {
                if (baseAd != null) {
                    midAd = baseAd;
                    adMidView = ViewUtils.inflateInto(R.layout.news_detail__ad_item, errorRecContainer);
                    ImageView image = (ImageView) adMidView.findViewById(R.id.news_detail_ad_image);
                    TextView title = (TextView) adMidView.findViewById(R.id.news_detail_img_ad_title);
                    ImageView tag = (ImageView) adMidView.findViewById(R.id.news_detail_img_ad_icon);
                    tag.setBackgroundColor(Color.WHITE);
                    ImageLoader.loadActivityImage(getHostActivity(), baseAd.getImageUrl(), image);
                    title.setText(baseAd.getTitle());
                    baseAd.setPlaceholder(tag);
                    adMidView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CrashTrail.getInstance().onClickEventEnter(v, NewsDetail2.class);
                            baseAd.onClick(NewsDetail2.this, v, 3, false, newsInfo.getId(), null);
                            CrashTrail.getInstance().onClickEventEnd(v, NewsDetail2.class);
                        }
                    });
                }
            }
        });
    }

    private void loadBottomAds() {
        // Three independent requests, each filling its own slot by request index. The container
        // and icon appear when the first ad arrives; views are added in arrival order, and clicks
        // report 4 + index without an article id.
        if (App.isNoAd()) {
            return;
        }
        for (int i = 0; i < 3; i++) {
            final int index = i;
            AdInfoCache.loadThirdAd(new Callback<AdItem>() {
                @Override
                public void onResult(final AdItem baseAd) {
                    if (baseAd != null) {
                        if (!bottomAdIcon.isShown()) {
                            ViewUtils.show(new View[]{bottomAdContainer, bottomAdIcon});
                        }
                        View convertView = ViewUtils.inflateInto(R.layout.news_detail__ad_bottom, bottomAdContainer);
                        ImageView image = (ImageView) convertView.findViewById(R.id.news_detail_ad_bottom_image);
                        TextView title = (TextView) convertView.findViewById(R.id.news_detail_ad_bottom_title);
                        bottomAds[index] = baseAd;
                        bottomAdViews[index] = convertView;
                        ImageLoader.loadActivityImage(getHostActivity(), baseAd.getImageUrl(), image);
                        title.setText(baseAd.getDesc());
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CrashTrail.getInstance().onClickEventEnter(v, NewsDetail2.class);
                                baseAd.onClick(NewsDetail2.this, v, 4 + index, false, null, null);
                                CrashTrail.getInstance().onClickEventEnd(v, NewsDetail2.class);
                            }
                        });
                    }
                }
            });
        }
    }

    //================================================= 监听 =================================================

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScreenStateChanged(String action) {
        // Logs stay time when the posted string is the screen off action.
        if ("android.intent.action.SCREEN_OFF".equals(action)) {
            reportStay("screen");
        }
    }

    @Override
    public void onHomeKeyPressed() {
        // Logs stay time when home is pressed, through the watcher registered in
        // registerReceivers.
        reportStay("home");
    }
}
