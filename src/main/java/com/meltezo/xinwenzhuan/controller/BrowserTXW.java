/*
 * Hosts a web page inside a fragment, using a bridged WebView that the fragment builds itself and
 * wires to the page in both directions. The static factories set the URL and the action-bar flags.
 * initView then builds the action bar from those flags, attaches the chrome, navigation, download
 * and bridge handlers, and only after that loads the URL. Navigation requests pass through a chain
 * of handlers; the first one that claims a URL stops the chain. Page messages, EventBus strings
 * and WeChat auth responses can each reload the page or push JSON back into it with sendData. The
 * public onCustom* hooks let subclasses take over each callback, and pull-to-refresh is off unless
 * isPullRefreshEnabled is overridden.
 */
package com.meltezo.xinwenzhuan.controller;

import io.reactivex.functions.Function;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.jsbridge.BridgeWebView;
import com.android.jsbridge.JsBridgeHandler;
import com.android.jsbridge.JsBridgeResponder;
import com.android.jsbridge.JsBridgeWebViewClient;
import com.android.lib_http.BaseResponse;
import com.android.lib_http.ApiError;
import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.controller.ad.BrowserDandanzhuan;
import com.meltezo.xinwenzhuan.helper.AppUtils;
import com.meltezo.xinwenzhuan.helper.ClipboardHelper;
import com.meltezo.xinwenzhuan.helper.ConfigHolder;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.PackageHelper;
import com.meltezo.xinwenzhuan.helper.ServerUrls;
import com.meltezo.xinwenzhuan.helper.UrlBuilder;
import com.meltezo.xinwenzhuan.helper.UrlRouter;
import com.meltezo.xinwenzhuan.helper.download.DownloadManager2;
import com.meltezo.xinwenzhuan.helper.download.Downloader;
import com.meltezo.xinwenzhuan.helper.jsbridge.YiqiniuBridge;
import com.meltezo.xinwenzhuan.js.JsBridgeData;
import com.meltezo.xinwenzhuan.overlay.InviteShareOverlay2;
import com.meltezo.xinwenzhuan.remote.api.ShareService;
import com.meltezo.xinwenzhuan.remote.api.UserRemote;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmOpenId;
import com.meltezo.xinwenzhuan.remote.model.VmResultInt;
import com.meltezo.xinwenzhuan.remote.model.VmUser;
import com.meltezo.xinwenzhuan.utils.ArticleStatsReporter;
import com.meltezo.xinwenzhuan.utils.InterceptManager;
import com.meltezo.xinwenzhuan.wechat.MiniProgramLauncher;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.galriria.base.Callback;
import com.galriria.base.StringUtil;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.helper.ActionBarHelper;
import com.galriria.base.helper.LoadingView;
import com.galriria.base.helper.ToastUtils;
import com.galriria.base.helper.ViewUtils;
import com.galriria.base.view.Overlay;
import com.xubai.taojinhao.R;
import com.xubai.taojinhao.wxapi.WXEntryActivity;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 类说明：通用WebView承载类
 */

public class BrowserTXW extends BaseFragment implements IWXAPIEventHandler {

    /**
     * Created in initView and set to null in onDestroy, so code that can run later (download
     * progress, reloads, delayed checks) tests it for null first.
     */
    protected BridgeWebView webView;
    protected String url;
    protected RelativeLayout bodyLayout;
    protected boolean showCloseButton;
    protected boolean backButtonHidden;
    /**
     * Single-file callback from the older chooser path; openImagePicker delivers the picked URI
     * here when it is set.
     */
    protected ValueCallback<Uri> fileCallback;
    protected ProgressBar progressBar;
    /**
     * Looked up on the first back navigation inside the page and kept, so its click listener is
     * attached only once.
     */
    protected View closeButton;
    /**
     * Array callback from onShowFileChooser; it receives a one-element array with the picked URI.
     */
    protected ValueCallback<Uri[]> fileCallbacks;
    /**
     * Passed unchanged to UrlRouter.handleUrl on every intercepted navigation.
     */
    protected boolean jumpEnabled;
    /**
     * Stays null when the layout has no refresh view, so every use checks for null first.
     */
    protected SwipeRefreshLayout refreshLayout;
    /**
     * 记录当前访问的url
     */
    protected String currentUrl = "";
    /**
     * When set, it takes priority over page titles in onReceivedTitle.
     */
    private String pageTitle;
    /**
     * Data given at creation time and handed to every dispatched bridge message; it is null for
     * the ofUrl and ofUrlWithTitle factories.
     */
    protected JsBridgeData bridgeData;

    /**
     * Builds a browser with the share-overlay listener enabled; the URL must be set before
     * initView, because initView loads it straight away.
     */
    public static BrowserTXW ofUrl(String url) {
        BrowserTXW browser = new BrowserTXW();
        browser.initArguments();
        browser.setShowCloseButton(true);
        browser.url = url;
        return browser;
    }

    /**
     * Same as ofUrl, but also keeps bridgeData, which initJsBridge later passes to each page
     * message it dispatches.
     */
    public static BrowserTXW ofUrlWithData(String url, JsBridgeData bridgeData) {
        BrowserTXW browser = new BrowserTXW();
        browser.initArguments();
        browser.setShowCloseButton(true);
        browser.url = url;
        browser.bridgeData = bridgeData;
        return browser;
    }

    /**
     * Unlike the other factories, this does not call initArguments or set showCloseButton, so
     * createActionBar takes the showMore branch instead of attaching the share listener.
     */
    public static BrowserTXW ofUrlWithTitle(String url, String pageTitle) {
        BrowserTXW browser = new BrowserTXW();
        browser.url = url;
        browser.pageTitle = pageTitle;
        return browser;
    }

    public static BrowserTXW create(String url) {
        return ofUrl(url);
    }

    public static BrowserTXW createWithData(String url, JsBridgeData bridgeData) {
        return ofUrlWithData(url, bridgeData);
    }

    /**
     * Whether the action bar's more button opens the share overlay (the flag setShowCloseButton sets).
     */
    public <F extends BrowserTXW> F withShare(boolean share) {
        return setShowCloseButton(share);
    }

    /**
     * Fluent setter; the unchecked cast lets subclasses chain it and keep their own type.
     */
    public <F extends BrowserTXW> F setTitleVisible(boolean visible) {
        setTitleBarVisible(visible);
        return (F) this;
    }

    @Override
    public int getLayoutId() {
        return R.layout.browser_txw;
    }

    @Override
    public void initView() {
        // The action bar is built first because createActionBar reads pageTitle, backButtonHidden
        // and showCloseButton, which the factories and setters fill in before the view exists.
        actionBar = createActionBar();
        bodyLayout = (RelativeLayout) findView(R.id.browser_js_body);
        // The view is built with the application context, not the activity, which is why
        // handleWeixinScheme adds FLAG_ACTIVITY_NEW_TASK when it starts an activity from
        // webView.getContext().
        webView = new BridgeWebView(App.instance());
        // Index 0 places the WebView first among the body's children, so the progress bar and any
        // other children in that layout draw on top of it.
        bodyLayout.addView(webView, 0, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar = (ProgressBar) findView(R.id.browser_js_progress);
        initRefresh();
        // Clients and the bridge must be attached before loadUrl, or the first navigation would
        // bypass the URL chain, the progress bar and the message handler.
        initWebView();
        webView.loadUrl(url);
        // Registered here and unregistered in onDestroy; onEventArrive is the receiving method.
        EventBus.getDefault().register(this);
    }


    private void initRefresh() {
        refreshLayout = (SwipeRefreshLayout) findView(R.id.refresh);
        // The layout may not contain a refresh view; without it, pull-to-refresh is simply absent.
        if(refreshLayout!=null){
            refreshLayout.setColorSchemeResources(R.color.meltezo_color);
            refreshLayout.setEnabled(isPullRefreshEnabled());
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshLayout.setRefreshing(true);
                    webView.reload();
                    // The spinner is cleared after 1000 ms even when the reload is still running;
                    // onPageFinished and onReceivedError clear it as well.
                    refreshLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.setRefreshing(false);
                        }
                    },1000);
                }
            });
        }
    }

    @Override
    public void onLazyLoad() {

    }

    @Override
    public void refresh() {

    }

    /**
     * Always returns true, so the host never handles back itself; goBackOrExit decides between
     * going back in the page history and closing the fragment.
     */
    @Override
    public boolean onBackPressed() {
        goBackOrExit();
        return true;
    }

    @Override
    public LoadingView getLoadingView() {
        // Created lazily over the browser body, so onResp and bindWechat can show or hide it
        // without any setup step.
        if (loadingView == null) {
            loadingView = LoadingView.createWebLoading(findView(R.id.browser_js_body));
        }
        return loadingView;
    }

    /**
     * @return 是否启用下拉刷新
     */
    protected boolean isPullRefreshEnabled(){
        return false;
    }

    /**
     * Only takes effect when the action bar is built, so call it before initView, or call
     * refreshActionBar afterwards.
     */
    public <F extends BrowserTXW> F setShowCloseButton(boolean show) {
        showCloseButton = show;
        return (F) this;
    }

    public <F extends BrowserTXW> F setBackButtonHidden(boolean backButtonHidden) {
        this.backButtonHidden = backButtonHidden;
        return (F) this;
    }

    /**
     * Returns a new helper each time; the caller stores it in actionBar, which goBackOrExit,
     * onReceivedTitle and showLinkButton later use.
     */
    protected ActionBarHelper.ExistingActionBarHelper createActionBar() {
        ActionBarHelper.ExistingActionBarHelper helper = ActionBarHelper.bindActionBar(this);
        if (StringUtil.isNotEmpty(pageTitle)) {
            helper.setTitle(pageTitle);
        }
        // A hidden up view gets no listener, so back can then only come from the system back key.
        if (backButtonHidden) {
            ViewUtils.hide(helper.getUpView());
        } else {
            helper.setUpClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CrashTrail.getInstance().onClickEventEnter(v, BrowserTXW.class);
                    goBackOrExit();
                    CrashTrail.getInstance().onClickEventEnd(v, BrowserTXW.class);
                }
            });
        }

        // True routes the more button to the share overlay; false only shows the more button and
        // leaves it without a listener here.
        if (showCloseButton) {
            helper.setMoreClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CrashTrail.getInstance().onClickEventEnter(v, BrowserTXW.class);
                    showShareOverlay();
                    CrashTrail.getInstance().onClickEventEnd(v, BrowserTXW.class);
                }
            });
        } else {
            helper.showMore();
        }
        helper.setTheme(1);
        return helper;
    }

    /**
     * Binds the action bar again, so a changed showCloseButton takes effect.
     */
    protected void refreshActionBar() {
        actionBar = createActionBar();
    }

    /**
     * While the page has history, back steps within the page and the close button appears so the
     * user can leave in one tap. With no history left, back closes the fragment.
     */
    protected void goBackOrExit() {
        if (webView.canGoBack()) {
            webView.goBack();
            if (closeButton == null) {
                // The null check on closeButton means this runs on the first in-page back only;
                // later backs reuse the button and its listener.
                closeButton = actionBar.findView(R.id.xlxl_actionbar_close);
                closeButton.setEnabled(true);
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CrashTrail.getInstance().onClickEventEnter(v, BrowserTXW.class);
                        close();
                        // The WebView is destroyed right after close here; onDestroy later
                        // destroys it again and sets the field to null.
                        webView.destroy();
                        CrashTrail.getInstance().onClickEventEnd(v, BrowserTXW.class);
                    }
                });
                ViewUtils.show(closeButton);
            }
        } else {
            close();
        }
    }

    /**
     * 加载WebView
     */
    protected void initWebView() {
        // Guards the case where initView has not created the view; the chrome client is attached
        // before the others, and the bridge last.
        if (webView != null) {
            initChromeClient();
            initWebViewClient();
            initDownloadListener();
            // Exposes a YiqiniuBridge object to page scripts under this global name, separate from
            // the message bridge set up in initJsBridge.
            webView.addJavascriptInterface(new YiqiniuBridge(), "$MelteZo");
            initJsBridge();
        }
    }

    /**
     * Holds the function name of the most recent page message and is overwritten by each new one.
     */
    protected String currentFunc;

    protected void initJsBridge() {
        webView.setDefaultHandler(new JsBridgeHandler() {
            @Override
            public void handle(String data, JsBridgeResponder responder) {
                // The local bridgeData is the parsed message; BrowserTXW.this.bridgeData is the
                // creation-time data passed along as context.
                JsBridgeData bridgeData = JsBridgeData.parse(data);
                currentFunc = bridgeData.func;
                bridgeData.dispatch(BrowserTXW.this, responder, BrowserTXW.this.bridgeData, false);
            }
        });
    }

    protected void initWebViewClient() {
        webView.setWebViewClient(new JsBridgeWebViewClient(webView) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                boolean result = true;
                // do/while(false) acts as a block that break can leave, so the first handler that
                // claims the URL ends the chain.
                do {
                    if (onCustomUrlOverride(webView, url)) {
                        break;
                    }
                    // URLs containing either substring open in a BrowserDandanzhuan fragment
                    // instead of this view.
                    if (url.contains("ifsapp.pceggs.com") || url.contains("weal_hall_egg")) {
                        BrowserTXW.this.open(BrowserDandanzhuan.newInstance(url));
                        break;
                    }

                    if (UrlRouter.handleUrl(BrowserTXW.this, url, jumpEnabled)) {
                        break;
                    }
                    if (handleWeixinScheme(url)) {
                        break;
                    }
                    if (UrlRouter.isHttpUrl(url) || url.startsWith("ne://")) {
                        result = super.shouldOverrideUrlLoading(webView, url);
                        break;
                    }

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // If no app can open the scheme, the exception is only printed, and result
                    // stays true, so the WebView does not try to load the URL either.
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } while (false);
                return result;
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
                // When the hook claims the start, currentUrl is left unchanged, and
                // showShareOverlay then sees the previous page's address.
                if (onCustomPageStarted(webView, url, favicon)) {
                    return;
                }
                currentUrl = url;
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
            }


            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }


                try {
                    // Unless a subclass claims the finish, each loaded page receives an
                    // isInstallMeltezoClient message whose isInstall flag reflects a package
                    // check. Errors from the check or from sending are only printed.
                    if (!onCustomPageFinished(webView, url)) {
                        // 告知页面是否安装了客户端
                        JsBridgeData data = new JsBridgeData("isInstallMeltezoClient");
                        data.putParam("isInstall", PackageHelper.isPackageInstalled("com.coohuaclient"));
                        BrowserTXW.this.webView.sendData(data.toJson());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // This overload receives a request object and exists from API 21; the URL-string
            // overload below covers older callers. Both consult the same InterceptManager.
            @TargetApi(21)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                InterceptManager interceptManager = InterceptManager.getInstance();
                if (interceptManager.shouldIntercept(url)) {
                    return interceptManager.interceptLegacyRequest(request);
                }
                return super.shouldInterceptRequest(view, request);
            }

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                InterceptManager interceptManager = InterceptManager.getInstance();
                if (interceptManager.shouldIntercept(url)) {
                    return interceptManager.interceptUrl(url);
                }
                return super.shouldInterceptRequest(view, url);
            }
        });

        // Pull-to-refresh is enabled only while the page sits at vertical offset 0 and the
        // subclass allows it, so a downward drag in the middle of the page scrolls the page.
        webView.setOnScrollChangedListener(new BridgeWebView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                if (refreshLayout != null) {
                    if (t == 0 && isPullRefreshEnabled()) {
                        refreshLayout.setEnabled(true);
                    } else {
                        refreshLayout.setEnabled(false);
                    }
                }
            }

        });

    }

    protected void initDownloadListener() {
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                if (onCustomDownload(url, userAgent, contentDisposition, mimetype, contentLength)) {
                    return;
                }
                // Skips work when the fragment is detached, because startActivity needs an
                // attached fragment.
                if (isAdded()) {
                    // The test is a case-sensitive suffix match on the whole URL, so ".../app.apk"
                    // downloads in the background, while ".../app.apk?v=2" or ".APK" goes to the
                    // external viewer.
                    if (url.endsWith(".apk")) {
                        ToastUtils.showShort("开始下载");
                        DownloadManager2.getInstance().downloadInBackground(url, new DownloadProgressListener());
                    } else {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            BrowserTXW.this.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    protected void initChromeClient() {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int progress) {
                super.onProgressChanged(webView, progress);
                // A hook that returns true skips the progress bar updates for that tick.
                if (onCustomProgress(webView, progress)) {
                    return;
                }
                if (progressBar != null) {
                    // Progress 100 hides the bar; any lower value shows it again and sets the
                    // value, so a new load after a finished one makes it reappear.
                    if (progress == 100) {
                        progressBar.setVisibility(View.GONE);
                    } else {
                        if (progressBar.getVisibility() == View.GONE) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                        progressBar.setProgress(progress);
                    }
                }
            }

            @Override
            public void onReceivedTitle(WebView webView, String s) {
                super.onReceivedTitle(webView, s);
                // A fixed pageTitle overrides page titles; otherwise titles starting with "http",
                // such as a bare URL before a real title arrives, are ignored.
                if (!onCustomTitle(webView, s)) {
                    if (StringUtil.isEmpty(pageTitle)) {
                        if (actionBar != null && s != null && !s.startsWith("http")) {
                            actionBar.setTitle(s);
                        }
                    } else {
                        actionBar.setTitle(pageTitle);
                    }
                }
                // Runs for every received title, even when onCustomTitle returned true, and passes
                // the current URL, the page title, an empty string and the fixed pageTitle.
                ArticleStatsReporter.reportWebError(BrowserTXW.this.webView.getUrl(), s, "",pageTitle);
            }


            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                // Older chooser path: the callback is stored and answered later by
                // openImagePicker.
                fileCallback = uploadMsg;
                openImagePicker();
            }

            @Override
            @SuppressLint("NewApi")
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true tells the WebView that the callback will be answered, which
                // openImagePicker does once the picker returns.
                fileCallbacks = filePathCallback;
                openImagePicker();
                return true;
            }
        });
    }

    protected void openImagePicker() {
        // The callback is stored statically on PickImgActivity before the activity starts, so it
        // is in place when the picker returns its result.
        PickImgActivity.setImgPickCall(new Callback<Intent>() {
            @Override
            public void onResult(Intent data) {
                Uri uri = Uri.EMPTY;
                // A cancelled pick comes back as null data and is reported as Uri.EMPTY rather
                // than null.
                if (data == null) {
                    uri = Uri.EMPTY;
                } else {
                    uri = data.getData();
                }
                // Both callbacks are checked because either chooser path may have stored one.
                if (fileCallback != null) {
                    fileCallback.onReceiveValue(uri);
                }
                if (fileCallbacks != null) {
                    Uri[] uris = new Uri[]{uri};
                    fileCallbacks.onReceiveValue(uris);
                }
            }
        });
        Intent intent = new Intent(getActivity(), PickImgActivity.class);
        startActivity(intent);
    }

    protected boolean handleWeixinScheme(String url) {
        boolean result = true;
        if (url.equals("weixin://")) {
            if (AppUtils.isWeChatInstalled()) {
                // The configured share text is copied before WeChat opens, so the user can paste
                // it there.
                ClipboardHelper.copyToClipboard(ConfigHolder.getConf().shareConfigCopyText);
                ToastUtils.showShort(App.instance().getString(R.string.go_to_wechat_copy_success));
                Intent intent = new Intent();
                ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                intent.setAction("android.intent.action.MAIN");
                intent.addCategory("android.intent.category.LAUNCHER");
                // Needed because webView.getContext() is the application context, and a
                // non-activity context must start activities in a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(cmp);
                webView.getContext().startActivity(intent);
            } else {
                ToastUtils.showShort(App.instance().getString(R.string.not_install_wechat));
            }
        } else {
            result = false;
        }
        return result;
    }

    public void openWechat() { handleWeixinScheme("weixin://"); }

    protected void showShareOverlay() {
        InviteShareOverlay2 overlay = new InviteShareOverlay2(BrowserTXW.this);
        overlay.show();
        // The extra tutorial click is logged only while the current URL contains the invite-help
        // page; the generic share click is logged every time.
        if (currentUrl!=null&& currentUrl.contains("https://www.sharehost.example/share2/help/invite_help/index.html")) {
            EventLogger.logClick("快速邀请教程","分享");
        }
        EventLogger.logClick("活动页","分享按钮");

    }


    /**
     * Prefers the app checked by isPinduoduoInstalled, then WeChat, and otherwise loads httpUrl in
     * this view. Any exception from the launch is only printed.
     */
    public void jumpToWechatOrLink(String pddUrl, String wcUrl, String httpUrl) {
        try {
            if (AppUtils.isPinduoduoInstalled()) {
                JumpActivity.start(getHostActivity(), pddUrl);
            } else if (AppUtils.isWeChatInstalled()) {
                JumpActivity.start(getHostActivity(), wcUrl);
            } else {
                webView.loadUrl(httpUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same three targets as jumpToWechatOrLink, but WeChat is tried first; with both apps
     * installed, this one opens wcUrl and the other opens pddUrl.
     */
    public void jumpToAlternateOrLink(String pddUrl, String wcUrl, String httpUrl) {
        try {
            if (AppUtils.isWeChatInstalled()) {
                JumpActivity.start(getHostActivity(), wcUrl);
            } else if (AppUtils.isPinduoduoInstalled()) {
                JumpActivity.start(getHostActivity(), pddUrl);
            } else {
                webView.loadUrl(httpUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here stops onEventArrive from running against the null WebView left by the
        // following lines.
        EventBus.getDefault().unregister(this);
        if (webView != null) {
            webView.setVisibility(View.GONE);
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Delivered on the main thread, as the WebView calls require.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventArrive(String arrive) {
        // Exact match reloads; any other string containing NOTIFY_TBID is split on commas and its
        // second field is sent to the page. For example, "NOTIFY_TBID,12345" calls
        // callTbUid("12345").
        if (arrive.equals("refresh_webview")) {
            webView.reload();
        } else {
            if (arrive.contains("NOTIFY_TBID")) {
                String[] tbidArry = arrive.split(",");
                callTbUid(tbidArry[1]);
            }
        }
    }

    /**
     * Pushes a getTbUid message with the id under tb_uid to the page through the bridge.
     */
    public void callTbUid(String tbid) {
        JsBridgeData data = new JsBridgeData("getTbUid");
        data.putParam("tb_uid", tbid);
        webView.sendData(data.toJson());
    }

    /**
     * Hook for subclasses: returning true takes over the progress callback and skips the default
     * bar handling.
     */
    public boolean onCustomProgress(WebView v, int progress) {
        return false;
    }


    /**
     * Returning true skips the action-bar title update; the title report in onReceivedTitle still
     * runs.
     */
    public boolean onCustomTitle(WebView v, String title) {
        return false;
    }


    /**
     * Checked first in shouldOverrideUrlLoading; true stops the chain, and the WebView does not
     * load the URL.
     */
    public boolean onCustomUrlOverride(WebView v, String url) {
        return false;
    }


    /**
     * Returning true keeps currentUrl from being updated for this page start.
     */
    public boolean onCustomPageStarted(WebView v, String url, Bitmap favicon) {
        return false;
    }

    /**
     * Returning true suppresses the install-status message sent after each page load.
     */
    public boolean onCustomPageFinished(WebView view, String url) {
        return false;
    }

    /**
     * Returning true takes over the download entirely, including the .apk background path.
     */
    public boolean onCustomDownload(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        return false;
    }

//----------------------------------------下载相关---------------------------------------------------------

    class DownloadProgressListener implements Downloader.DownloadListener2 {

        /**
         * One message object is reused and its params are overwritten on each callback; total is
         * always 100, so current is a percentage.
         */
        private JsBridgeData progressData = new JsBridgeData("downloadProgress");

        @Override
        public void onStart(long totalSize) {
            if (webView != null) {
                progressData.putParam("total", 100);
                progressData.putParam("current", 0);
                webView.sendData(progressData.toJson());
            }
        }

        @Override
        public void onProgress(long readSize, long totalSize) {
            // A zero totalSize is skipped to avoid dividing by zero. The multiply is done in long
            // before the divide: 3,000,000 of 12,000,000 bytes gives 300,000,000 / 12,000,000 =
            // 25.
            if (totalSize != 0 && webView != null) {
                int progress = (int) (readSize * 100 / totalSize);
                progressData.putParam("total", 100);
                progressData.putParam("current", progress);
                webView.sendData(progressData.toJson());
            }
        }


        @Override
        public void onFinish(File file) {
            if (webView != null) {
                progressData.putParam("total", 100);
                progressData.putParam("current", 100);
                webView.sendData(progressData.toJson());
            }
        }

        /**
         * Errors send nothing to the page, so its last progress value stays as it was.
         */
        @Override
        public void onError(String error) {
        }
    }


    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(final BaseResp baseResp) {
        // Clears the spinner and removes this handler before looking at the result, so each
        // addEventHandler call covers one response.
        getLoadingView().hide();
        WXEntryActivity.removeEventHandler(this);
        // Only auth responses are handled; the state string tells the login-bind flow and the
        // withdrawal flow apart.
        if (baseResp != null && baseResp instanceof SendAuth.Resp) {
            SendAuth.Resp resp = (SendAuth.Resp) baseResp;
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK://验证成功
                    if ("com.meltezo.newseran.wechat.login".equals(resp.state)) {
                        // The auth code is sent to the server; the returned user refreshes the
                        // stored session, and the page reloads to show it.
                        UserRemote.getInstance().bindWeChat(resp.code).subscribe(new ResponseSubscriber(lifecycle) {
                            @Override
                            public void onSuccess(Object response) {
                                handleUser((VmUser) response);
                            }

                            public void handleUser(VmUser vmUser) {
                                App.ownerInfo().updateSession(vmUser.openId, vmUser.avatarUrl, vmUser.nickName, vmUser.createTime);
                                if (webView != null) {
                                    webView.reload();
                                }
                            }
                        });
                    } else if ("com.meltezo.xinwenzhuan.pay".equals(resp.state)) {
                        // Three chained calls: code to access token, token to profile, and then an
                        // order that also carries wxCode, which bindWechat stored.
                        UserRemote.getInstance().getWeChatAccessToken(resp.code)
                                .flatMap(new Function<VmOpenId, io.reactivex.ObservableSource<VmOpenId>>() {
                                    @Override
                                    public io.reactivex.ObservableSource<VmOpenId> apply(VmOpenId vmOpenId) throws Exception {
                                        return UserRemote.getInstance().getWeChatUserInfo(vmOpenId.access_token, vmOpenId.openid);
                                    }
                                }).flatMap(new Function<VmOpenId, io.reactivex.ObservableSource<BaseResponse>>() {
                            @Override
                            public io.reactivex.ObservableSource<BaseResponse> apply(VmOpenId vmOpenId) throws Exception {
                                return UserRemote.getInstance().createWeChatOrder(vmOpenId.openid, vmOpenId.headimgurl, vmOpenId.nickname, wxCode);
                            }
                        }).subscribe(new ResponseSubscriber(lifecycle) {
                            @Override
                            public void onSuccess(Object response) {
                                handleResponse((BaseResponse) response);
                            }

                            public void handleResponse(BaseResponse response) {
                                try {
                                    Overlay.withMessage(ConfigHolder.getConf().loginWithdrawalsSuccess)
                                            .setTitle("提现成功").setPositiveText("好的").show(getHostActivity());
                                    // On success, the mall history page opens with common params,
                                    // and this browser closes.
                                    BrowserTXW browser = BrowserTXW.ofUrl(UrlBuilder.of(ServerUrls.getMallHistoryUrl())
                                            .appendCommonParams()
                                            .getUrl());
                                    BrowserTXW.this.open(browser);
                                    BrowserTXW.this.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onApiError(ApiError e) {
                                // Two specific server codes get their own explanatory dialogs; any
                                // other error shows the server's message under a generic failure
                                // title.
                                switch (e.getCode()) {
                                    case 5235:
                                        Overlay.withMessage("7天内不能更换提现微信，谢谢！")
                                                .setTitle("提现账号说明").setPositiveText("好的")
                                                .show(getHostActivity());
                                        break;
                                    case 5230:
                                        Overlay.withMessage("该微信账号已经被其他淘金号账号使用，请您更换账户进行提现，谢谢！")
                                                .setTitle("请更换微信账号").setPositiveText("好的")
                                                .show(getHostActivity());
                                        break;
                                    default:
                                        Overlay.withMessage(e.getMessage())
                                                .setTitle("提现失败").setPositiveText("好的")
                                                .show(getHostActivity());
                                        break;
                                }
                            }
                        });
                    }
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL://取消
                    ToastUtils.showShort("取消绑定");
                    break;
                default:
                    ToastUtils.showShort("绑定失败");
                    break;
            }
        }
    }

    /**
     * 登陆微信
     */
    public void loginWechat() {
        // Registers for the response before requesting login, so onResp can receive it; unlike
        // bindWechat, no spinner is shown.
        if (AppUtils.isWeChatInstalled()) {
            WXEntryActivity.addEventHandler(this);
            MiniProgramLauncher.getInstance().requestLogin();
        } else {
            ToastUtils.showShort("未安装微信");
        }
    }


    /**
     * 绑定微信
     */
    private String wxCode = "";

    /**
     * Stores wxCode for the withdrawal branch of onResp, shows the spinner that onResp hides, then
     * starts the auth request.
     */
    public void bindWechat(final String wxCode) {
        this.wxCode = wxCode;
        if (AppUtils.isWeChatInstalled()) {
            getLoadingView().show();
            WXEntryActivity.addEventHandler(this);
            MiniProgramLauncher.getInstance().requestBindAuth();
        } else {
            ToastUtils.showShort("未安装微信");
        }
    }


    public void reloadWebView() {
        if (webView != null) {
            webView.reload();
        }
    }


    /**
     * Swaps the more button for a text link, clearing its icons; the click opens the link with
     * common params in a new browser, replacing any share listener.
     */
    public void showLinkButton(String title, final String link) {
        if (actionBar != null) {
            actionBar.setMoreText(title)
                    .setMoreIcon(0, 0, 0, 0)
                    .setMoreClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CrashTrail.getInstance().onClickEventEnter(v, BrowserTXW.class);
                            BrowserTXW browser = BrowserTXW.ofUrl(UrlBuilder.of(link).appendCommonParams().getUrl());
                            BrowserTXW.this.open(browser);
                            CrashTrail.getInstance().onClickEventEnd(v, BrowserTXW.class);
                        }
                    });
        }
    }

    /**
     * delay is in seconds; 3 becomes 3000 ms. The check is skipped when the view is already gone,
     * and the toast appears only when the server's result is greater than 0.
     */
    public void delayRewardCheck(int delay) {
        if (webView != null) {
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ShareService.getInstance()
                            .getBlessingCompleted()
                            .subscribe(new ResponseSubscriber(lifecycle) {
                                @Override
                                public void onSuccess(Object response) {
                                    handleResult((VmResultInt) response);
                                }

                                public void handleResult(VmResultInt result) {
                                    if (result.result > 0) {
                                        ToastUtils.showShort("奖励已发放");
                                    }
                                }
                            });
                }
            }, delay * 1000);
        }
    }

}
