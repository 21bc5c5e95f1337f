/*
 * Shows a web page whose address arrives in the EXTRA_URL intent extra, inside an AdvancedWebView
 * with a back button that closes the screen. A custom WebViewClient sends a.app.qq.com links to an
 * outside activity. It runs the default handling for page-finished and error callbacks, then
 * reports them to an instrumentation helper. Most lifecycle methods wrap their super call in
 * ActivityInfo trace calls, and the web view is told about resume, pause, destroy and activity
 * results. The AdvancedWebView.Listener methods are left empty.
 */
package com.meltezo.xinwenzhuan.controller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.welvilio.agent.android.harvest.ActivityInfo;
import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.welvilio.agent.android.instrumentation.WebViewInstrumentation;
import com.xubai.taojinhao.R;

import im.delight.android.webview.AdvancedWebView;

@Instrumented
public class FeedBackActivity extends Activity implements AdvancedWebView.Listener {

    /**
     * Key of the intent extra holding the page address. Callers use it when building the intent.
     */
    public static String EXTRA_URL = "URL";
    private AdvancedWebView webView;
    private TextView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The start and end trace calls surround all of onCreate, including super, layout
        // inflation and the first loadUrl.
        ActivityInfo.startTraceActivity(
                getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        webView = (AdvancedWebView) findViewById(R.id.webview);
        backButton = (TextView) findViewById(R.id.feedback_actionbar_back);
        webView.setListener(this, this);
        String url = getIntent().getStringExtra(EXTRA_URL);
        webView.loadUrl(url);
        AdvancedWebView advancedWebView = webView;
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A URL containing this host is stopped in the web view and opened with
                // ACTION_VIEW in another app. Returning true keeps WebView from loading it itself,
                // and every other URL gets the default behavior.
                if (url.contains("a.app.qq.com/")) {
                    view.stopLoading();
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Each callback runs the default handling first and then reports the event to
                // WebViewInstrumentation.
                super.onPageFinished(view, url);
                WebViewInstrumentation.webViewPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView webView, int i, String s, String s1) {
                super.onReceivedError(webView, i, s, s1);
                WebViewInstrumentation.onReceivedError(webView, i, s, s1);
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);
                WebViewInstrumentation.onReceivedError(webView, webResourceRequest, webResourceError);
            }

            @Override
            public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
                super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
                WebViewInstrumentation.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // The default handling cancels the load on an SSL error, and the error is then
                // only reported.
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
                WebViewInstrumentation.onReceivedSslError(webView, sslErrorHandler, sslError);
            }
        };
        // The client is set directly when the view is not a WebView. Otherwise it is set through
        // the instrumentation helper's setter.
        if (!(advancedWebView instanceof WebView)) {
            advancedWebView.setWebViewClient(webViewClient);
        } else {
            WebViewInstrumentation.setsetWebViewClient((WebView) advancedWebView, webViewClient);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The enter and end calls surround finish, so the click trace covers the close.
                CrashTrail.getInstance().onClickEventEnter(view, FeedBackActivity.class);
                finish();
                CrashTrail.getInstance().onClickEventEnd(view, FeedBackActivity.class);
            }
        });
        ActivityInfo.endTraceActivity(
                getClass().getName());
    }

    @Override
    protected void onResume() {
        ActivityInfo.resumeActivity(
                getClass().getName());
        // The web view resumes before the activity's super call, and onPause keeps the same order.
        webView.onResume();
        super.onResume();
        ActivityInfo.endResumeTrace(
                getClass().getName());
    }

    @Override
    protected void onPause() {
        ActivityInfo.pauseActivity(
                getClass().getName());
        webView.onPause();
        super.onPause();
        ActivityInfo.endPauseActivity(
                getClass().getName());
    }

    @Override
    protected void onDestroy() {
        webView.b();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        webView.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // The activity goes back only when webView.c() returns true. Otherwise the press is
        // consumed and nothing else happens.
        if (!webView.c()) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
    }

    @Override
    public void a(String url) {
    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
    }

    @Override
    public void onDownloadRequested(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
    }

    @Override
    public void b(String url) {
    }

    @Override
    public void finish() {
        super.finish();
        // Recorded after super.finish, both for the back button and for any other finish call.
        ActivityInfo.finishActivity(
                getClass().getName());
    }

    @Override
    public void onRestart() {
        ActivityInfo.onReStartTrace(
                getClass().getName());
        super.onRestart();
    }

    @Override
    public void onStart() {
        ActivityInfo.onStartTrace(
                getClass().getName());
        super.onStart();
        ActivityInfo.endStartTrace(
                getClass().getName());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stop is traced after super.onStop with one call and no paired end trace.
        ActivityInfo.stopActivity();
    }
}
