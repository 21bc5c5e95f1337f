/*
 * Hosts a health-news page in a NewsWebView fragment with a progress bar, file upload through an
 * image picker, download handling and routing for non-http links. initView tags the user agent,
 * wires the clients in setupWebView, then loads url, which newInstance must have set. Each
 * WebViewClient callback also forwards to WebViewInstrumentation after the default handling. A
 * file-chooser request is stored in a field and answered later from the picker result in
 * openImagePicker. Back first walks the page history and closes the fragment only when none is
 * left.
 */
package com.meltezo.xinwenzhuan.controller;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.welvilio.agent.android.instrumentation.Instrumented;
import com.welvilio.agent.android.instrumentation.WebViewInstrumentation;
import com.meltezo.xinwenzhuan.helper.UrlRouter;
import com.meltezo.xinwenzhuan.helper.download.DownloadManager2;
import com.meltezo.xinwenzhuan.js.NewsWebView;
import com.galriria.base.Callback;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.helper.LoadingView;
import com.galriria.base.helper.ToastUtils;
import com.xubai.taojinhao.R;

/**
 *  健康资讯的Browser
 */
@Instrumented
public class BrowserHealth extends BaseFragment {

    protected NewsWebView webView;
    protected ProgressBar progressBar;
    protected String url;
    /**
     * Set by the older single-file chooser path; filePathCallbacks below is set by
     * onShowFileChooser, and openImagePicker answers whichever is non-null.
     */
    protected ValueCallback<Uri> filePathCallback;
    protected ValueCallback<Uri[]> filePathCallbacks;

    /**
     * The url must be set here before initView, which loads it directly.
     */
    public static BrowserHealth newInstance(String url_) {
        BrowserHealth frag = new BrowserHealth();
        frag.url = url_;
        return frag;
    }

    @Override
    public int getLayoutId() {
        return R.layout.browser_health;
    }

    @Override
    public void initView() {
        // Adjust-resize keeps focused page inputs visible above the soft keyboard; state-hidden
        // keeps the keyboard closed on entry.
        getHostActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        webView = (NewsWebView) findView(R.id.browser_native_web);
        // The suffix is appended to the default agent rather than replacing it, so pages can
        // detect the app and still see the normal browser string.
        String agent = webView.getSettings().getUserAgentString() + " TaoXinWen/3.5.5.5";
        webView.getSettings().setUserAgentString(agent);
        progressBar = (ProgressBar) findView(R.id.browser_native_progress);
        // The clients are installed before loadUrl, so the first page's progress, downloads and
        // link routing already go through them.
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
        handleBack();
        // Always true, so back never reaches the host directly; handleBack chooses between page
        // history and closing.
        return true;
    }

    @Override
    public LoadingView getLoadingView() {
        // Created once, lazily, over the browser body view.
        if (loadingView == null){
            loadingView = LoadingView.createWebLoading(findView(R.id.browser_native_body));
        }
        return loadingView;
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void setupWebView() {
        // 进度条
        webView.setWebChromeClient(new WebChromeClient() {
            // 加载进度
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Instrumentation is notified before the default handling runs.
                WebViewInstrumentation.setProgressChanged(view, newProgress);
                super.onProgressChanged(view, newProgress);

                // At 100 the bar is hidden; any lower value shows it again, e.g. a new navigation
                // reporting 10 after a finished page makes the bar visible at 10.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
            }

            @Override
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> uploadMsgs, FileChooserParams p) {
                // Returning true tells the WebView a result will come later through uploadMsgs.
                filePathCallbacks = uploadMsgs;
                openImagePicker();
                return true;
            }

            // Has no @Override, so it runs only when the WebView calls a method by this name.
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                filePathCallback = valueCallback;
                openImagePicker();
            }
        });

        // 处理下载
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Nothing is done once the fragment is detached, since starting an activity needs
                // a host.
                if (BrowserHealth.this.isAdded()) {
                    // The choice rests only on the suffix: "a.apk" downloads in-app, while
                    // "a.apk?x=1" does not match and goes to an external viewer.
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
        // The WebViewClient below overrides shouldOverrideUrlLoading(WebView, String), which takes
        // a url parameter.
        NewsWebView webView = this.webView;
        WebViewClient client = new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Non-http schemes are handed to the system, and returning true stops the WebView
                // loading them; if starting fails, the default handling applies.
                if (!UrlRouter.isHttpUrl(url)) {
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                WebViewInstrumentation.webViewPageFinished(view,url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                WebViewInstrumentation.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                WebViewInstrumentation.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                WebViewInstrumentation.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                WebViewInstrumentation.onReceivedSslError(view, handler, error);
            }
        };
        // The client is installed through WebViewInstrumentation when the view is a platform
        // WebView, otherwise set directly.
        if (!(webView instanceof android.webkit.WebView )){
            webView.setWebViewClient(client);
        }else {
            WebViewInstrumentation.setsetWebViewClient((android.webkit.WebView) webView,client);
        }
    }

    protected void openImagePicker() {
        // The result callback is registered with PickImgActivity before the activity is started,
        // so the picker's result has a receiver.
        PickImgActivity.setImgPickCall(new Callback<Intent>() {
            @Override
            public void onResult(Intent data) {
                Uri[] results = null;
                Uri uri;
                // A null result is delivered as Uri.EMPTY rather than null, so a pending callback
                // still gets a value.
                if (data == null) {
                    uri = Uri.EMPTY;
                } else {
                    uri = data.getData();
                }
                // Both callbacks are answered when both are set; neither field is cleared here.
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(uri);
                }
                if (filePathCallbacks != null) {
                    results = new Uri[]{uri};
                    filePathCallbacks.onReceiveValue(results);
                }
            }
        });
        Intent intent = new Intent(getActivity(), PickImgActivity.class);
        startActivity(intent);
    }

    private void handleBack() {
        // Closing happens only when the page has no history left.
        if (webView.canGoBack()) {
            // 优先H5后退
            webView.goBack();
        } else {
            close();
        }
    }

}
