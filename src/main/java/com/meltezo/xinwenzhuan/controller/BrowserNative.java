/*
 * Base in-app browser fragment built on the platform WebView. initView binds the action bar, looks
 * up the web view and progress bar, attaches clients through setupWebView, then loads url.
 * Progress, downloads, non-HTTP links and load errors are handled by the installed clients, and
 * back presses step through page history before closing the fragment. Subclasses can replace
 * initView or setupWebView and turn on the red-bag action through redBagEnabled and onRedBagClick.
 */
package com.meltezo.xinwenzhuan.controller;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.welvilio.agent.android.instrumentation.WebViewInstrumentation;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.helper.AppUtils;
import com.meltezo.xinwenzhuan.helper.UrlRouter;
import com.meltezo.xinwenzhuan.helper.download.DownloadManager2;
import com.meltezo.xinwenzhuan.js.NewsWebView;
import com.galriria.base.StringUtil;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.helper.ActionBarHelper;
import com.galriria.base.helper.LoadingView;
import com.galriria.base.helper.ToastUtils;
import com.galriria.base.helper.ViewUtils;
import com.xubai.taojinhao.R;

/**
 * * 内部native浏览器
 */
@Instrumented
public class BrowserNative extends BaseFragment {
    /**
     * URL
     */
    protected String url;
    /**
     * Set in initView; it is null before then.
     */
    protected NewsWebView webView;
    protected ProgressBar progressBar;
    private String title;
    protected View closeButton;

    /**
     * Only stores the URL; the page loads later, in initView.
     */
    public static BrowserNative newInstance(String url) {
        BrowserNative fragment = new BrowserNative();
        fragment.url = url;
        return fragment;
    }

    /**
     * 缓存住
     */
    public static String userAgent;

    /**
     * Returns the cached value if there is one; otherwise it builds a throwaway WebView to read
     * the default string, but only on the main thread. Off the main thread, or if building fails,
     * it returns the cache as it stands, which may still be empty.
     */
    public static String getUserAgent() {
        try {
            if (StringUtil.isEmpty(userAgent) && AppUtils.isMainThread()) {
                userAgent = new WebView(App.instance()).getSettings().getUserAgentString();
            }
            return userAgent;
        } catch (Exception e) {
            return userAgent;
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.browser_native;
    }

    @Override
    public void initView() {
        // The action bar is bound first so goBack can later find the close button in it.
        actionBar = buildActionBar();
        webView = (NewsWebView) findView(R.id.browser_native_web);
        progressBar = (ProgressBar) findView(R.id.browser_native_progress);
        // Clients are attached before loadUrl so the first load already reports progress and
        // errors.
        setupWebView();
        webView.loadUrl(url);
    }

    @Override
    public void onLazyLoad() {

    }

    @Override
    public void refresh() {

    }

    @Override
    public boolean onBackPressed() {
        // Back is always consumed; goBack either walks history or closes.
        goBack();
        return true;
    }

    @Override
    public LoadingView getLoadingView() {
        // Created on first use and reused afterwards.
        if (loadingView == null) {
            loadingView = LoadingView.createWebLoading(findView(R.id.browser_native_body));
        }
        return loadingView;
    }

    protected ActionBarHelper.ExistingActionBarHelper buildActionBar() {

        // redBagEnabled is read here, so a subclass must set it before initView runs.
        ActionBarHelper.ExistingActionBarHelper h = ActionBarHelper.bindActionBar(this);
        /** 用特定的 Title **/
        if (StringUtil.isNotEmpty(title)) {
            h.setTitle(title);
        }
        h.setUpClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CrashTrail.getInstance().onClickEventEnter(view, BrowserNative.class);
                goBack();
                CrashTrail.getInstance().onClickEventEnd(view, BrowserNative.class);
            }
        });
        if (redBagEnabled) {
            h.setMoreClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CrashTrail.getInstance().onClickEventEnter(view, BrowserNative.class);
                    onRedBagClick();
                    CrashTrail.getInstance().onClickEventEnd(view, BrowserNative.class);
                }
            });
            redBagView = (TextView) findView(R.id.xlxl_actionbar_redbag);
        } else {
            // Without the red bag, the more button is only shown, with no listener set here.
            h.showMore();
        }
        return h;
    }

    protected boolean redBagEnabled;
    protected TextView redBagView;

    protected void onRedBagClick() {

    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void setupWebView() {

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                WebViewInstrumentation.setProgressChanged(webView, newProgress);
                super.onProgressChanged(webView, newProgress);
                // At 100 the bar hides; any lower value makes it visible again and sets its
                // progress, so a new load after a finished one brings it back.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE)
                        progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
        });

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                // Ignored once the fragment is detached, since startActivity needs a host.
                if (isAdded()) {
                    // The check is case-sensitive and looks at the whole URL, so "x.apk?v=1" goes
                    // to the ACTION_VIEW branch.
                    if (url.endsWith(".apk")) {
                        ToastUtils.showShort("开始下载");
                        DownloadManager2.getInstance().downloadSilently(url);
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
            }
        });

        NewsWebView web_view=webView;
        WebViewClient client = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Non-HTTP links go to the system; if no app takes them, the error is logged and
                // the web view gets the default handling.
                if (!UrlRouter.isHttpUrl(url)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                WebViewInstrumentation.webViewPageFinished(webView, s);
            }

            @Override
            public void onReceivedError(WebView webView, int i, String s, String s1) {
                super.onReceivedError(webView, i, s, s1);
                WebViewInstrumentation.onReceivedError(webView, i, s, s1);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                WebViewInstrumentation.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
                super.onReceivedHttpError(view, request, response);
                WebViewInstrumentation.onReceivedHttpError(view, request, response);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                WebViewInstrumentation.onReceivedSslError(view, handler, error);
            }
        };
        // When the view is an android.webkit.WebView, the client goes through
        // WebViewInstrumentation so its callbacks are also reported there; otherwise it is set
        // directly.
        if (!(web_view instanceof WebView)) {
            web_view.setWebViewClient(client);
        } else {
            WebViewInstrumentation.setsetWebViewClient((WebView) web_view, client);
        }

    }

    /**
     * With history, it steps back and, the first time only, finds the close button, enables it,
     * wires it to close and shows it; the non-null field keeps later steps from binding it again.
     */
    private void goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
            if (closeButton == null) {
                closeButton = actionBar.findView(R.id.xlxl_actionbar_close);
                closeButton.setEnabled(true);
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CrashTrail.getInstance().onClickEventEnter(view, BrowserNative.class);
                        close();
                        CrashTrail.getInstance().onClickEventEnd(view, BrowserNative.class);
                    }
                });
                ViewUtils.show(closeButton);
            }
        } else {
            close();
        }
    }
}
