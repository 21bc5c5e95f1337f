/*
 * Full-screen activity that shows an ad URL in a NewsWebView. start() puts the URL in the AD_URL
 * extra and launches the activity in a new task. initViews reads the URL back, wires the up
 * button, installs the clients and loads the page. The chrome client drives a progress bar. The
 * download listener sends .apk files to DownloadManager2 and other files to ACTION_VIEW. The web
 * view client hands non-HTTP links to other apps and forwards page-finish and error callbacks to
 * WebViewInstrumentation. The back key and the up button go through goBackOrFinish, and every
 * lifecycle override reports to ActivityInfo around its superclass call.
 */
package com.meltezo.xinwenzhuan.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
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

import com.welvilio.agent.android.harvest.ActivityInfo;
import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.welvilio.agent.android.instrumentation.WebViewInstrumentation;
import com.meltezo.xinwenzhuan.helper.UrlRouter;
import com.meltezo.xinwenzhuan.helper.download.DownloadManager2;
import com.meltezo.xinwenzhuan.js.NewsWebView;
import com.galriria.base.controller.BaseActivity;
import com.galriria.base.helper.ToastUtils;
import com.galriria.base.helper.ViewUtils;
import com.xubai.taojinhao.R;

@Instrumented
public class BrowserAdActivity extends BaseActivity {

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers pass a non-Activity context such as the application; the
     * URL travels under the AD_URL key that initViews reads.
     */
    public static void start(Context context, String url) {
        Intent intent = new Intent(context, com.meltezo.xinwenzhuan.controller.BrowserAdActivity.class);
        intent.putExtra("AD_URL", url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    protected String url;
    protected NewsWebView webView;
    protected ProgressBar progressBar;

    @Override
    public int getLayoutId() {
        return R.layout.browser_ad;
    }

    @Override
    public int getRootViewId() {
        return R.id.browser_ad;
    }

    @Override
    public void initViews() {
        super.initViews();
        // Read after super.initViews(); a missing extra leaves url null, and that value goes
        // unchanged to loadUrl below.
        this.url = getIntent().getStringExtra("AD_URL");
        this.webView = (NewsWebView) findView(R.id.browser_native_web);
        this.progressBar = (ProgressBar) findView(R.id.browser_native_progress);
        View up = findView(R.id.xlxl_actionbar_up);
        // The up button shares goBackOrFinish with the back key, so both walk web history before
        // finishing.
        up.setEnabled(true);
        up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, com.meltezo.xinwenzhuan.controller.BrowserAdActivity.class);
                goBackOrFinish();
                CrashTrail.getInstance().onClickEventEnd(v, com.meltezo.xinwenzhuan.controller.BrowserAdActivity.class);
            }
        });
        // Clients are set before the first load so its progress, links and errors all reach the
        // handlers.
        initWebView();
        webView.loadUrl(this.url);
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void initWebView() {
        this.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int progress) {
                // Progress goes to WebViewInstrumentation first, then drives the bar: hidden at
                // 100, otherwise re-shown if hidden and set to the new value.
                WebViewInstrumentation.setProgressChanged(webView,progress);
                super.onProgressChanged(webView, progress);
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE)
                        progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(progress);
                }
            }
        });

        this.webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String
                    userAgent, String contentDisposition, String
                                                mimetype, long contentLength) {
                // Only the suffix decides the branch, e.g. .../game.apk downloads silently after a
                // toast. There is no attachment check here, and any exception from startActivity,
                // including a missing handler, is logged and the download is dropped.
                if (url.endsWith(".apk")) {
                    ToastUtils.showShort("开始下载");
                    DownloadManager2.getInstance().downloadSilently(url);
                } else {
                    Uri target = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, target);
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // A local reference to the field; the client built below is installed on this same
        // instance at the end of the method.
        NewsWebView webView = this.webView;
        WebViewClient client = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView
                                                            webView, String s) {
                // Non-HTTP links are sent as browsable ACTION_VIEW intents with no fixed
                // component, in a new task, so another app can open them.
                if (!UrlRouter.isHttpUrl(s)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(s));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(intent);
                        // Returning true after a successful hand-off keeps the web view from
                        // trying to load the non-HTTP address itself.
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // HTTP links, and non-HTTP links that no app accepted, get the default
                // WebViewClient answer, which lets the web view load them.
                return super.shouldOverrideUrlLoading(webView, s);
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                // Each callback in this client calls the superclass first, then forwards the same
                // arguments to WebViewInstrumentation.
                super.onPageFinished(webView, s);
                WebViewInstrumentation.webViewPageFinished(webView,s);
            }

            @Override
            public void onReceivedError(WebView webView, int i, String s, String s1) {
                super.onReceivedError(webView, i, s, s1);
                 WebViewInstrumentation.onReceivedError(webView,i,s,s1);
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(webView, request, error);
                WebViewInstrumentation.onReceivedError(webView, request, error);
            }

            @Override
            public void onReceivedHttpError(WebView webView, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(webView, request, errorResponse);
                WebViewInstrumentation.onReceivedHttpError(webView,request,errorResponse);
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // The superclass default cancels the request, so a page with an SSL error still
                // does not load; the handler and error are then passed to WebViewInstrumentation.
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
                WebViewInstrumentation.onReceivedSslError(webView,sslErrorHandler,sslError);
            }

        };
        // Clients set on an android.webkit.WebView are installed through
        // WebViewInstrumentation.setsetWebViewClient; any other view receives setWebViewClient
        // directly.
        if (!(webView instanceof WebView) ){
            webView.setWebViewClient(client);
        }else {
            WebViewInstrumentation.setsetWebViewClient((WebView) webView, client);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        goBackOrFinish();
    }

    protected View closeButton;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean r;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            r = true;
            goBackOrFinish();
        } else r = super.onKeyDown(keyCode, event);
        return r;
    }

    private void goBackOrFinish() {
        if (webView.canGoBack()) {
            webView.goBack();
            // The close button is found and wired only on the first step back, so repeated back
            // steps do not add listeners; it lets the user leave while web history remains.
            if (closeButton == null) {
                this.closeButton = findView(R.id.xlxl_actionbar_close);
                closeButton.setEnabled(true);
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CrashTrail.getInstance().onClickEventEnter(v, com.meltezo.xinwenzhuan.controller.BrowserAdActivity.class);
                        finish();
                        CrashTrail.getInstance().onClickEventEnd(v, com.meltezo.xinwenzhuan.controller.BrowserAdActivity.class);
                    }
                });
                ViewUtils.show(closeButton);
            }
        } else {
            // With no web history left, back finishes the activity.
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        
        // ActivityInfo is told after super.finish(), keyed by the runtime class name like the
        // lifecycle hooks below.
        ActivityInfo.finishActivity(getClass().getName());
    }

    @Override
    public void onCreate(Bundle p1) {
		// Start and end ActivityInfo calls bracket super.onCreate, keyed by getClass().getName(),
		// so subclasses report under their own names.
		ActivityInfo.startTraceActivity(getClass().getName());
        super.onCreate(p1);
		ActivityInfo.endTraceActivity(getClass().getName());
    }

    @Override
    public void onPause() {
		ActivityInfo.pauseActivity(getClass().getName());
        super.onPause();
		ActivityInfo.endPauseActivity(getClass().getName());
    }

    @Override
    public void onRestart() {
		// Restart has only a start call; no end marker follows super.onRestart().
		ActivityInfo.onReStartTrace(getClass().getName());
        super.onRestart();
    }

    @Override
    public void onResume() {
		ActivityInfo.resumeActivity(getClass().getName());
        super.onResume();
		ActivityInfo.endResumeTrace(getClass().getName());
    }

    @Override
    public void onStart() {
		ActivityInfo.onStartTrace(getClass().getName());
        super.onStart();
		ActivityInfo.endStartTrace(getClass().getName());
    }

    @Override
    public void onStop() {
        super.onStop();
		// Unlike the other hooks, stop reports after the superclass and passes no class name.
		ActivityInfo.stopActivity();
    }
}
