/*
 * Loads queued URLs one at a time in a single NewsWebView created from the application context
 * when the class loads. The ready flag means no load is in flight. loadNext takes the last pending
 * URL, clears ready and loads it. The client sets ready again and calls loadNext when a page
 * finishes or the four-argument error callback fires, so the queue drains last-in, first-out.
 * Every client callback also passes its arguments to WebViewInstrumentation.
 */
package com.meltezo.xinwenzhuan.js;

import android.annotation.TargetApi;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welvilio.agent.android.instrumentation.Instrumented;
import com.welvilio.agent.android.instrumentation.WebViewInstrumentation;
import com.meltezo.xinwenzhuan.application.App;
import com.galriria.base.ListUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Instrumented
public class WebViewPreloader {

    /**
     * A synchronized list makes single clear, size and remove calls atomic; the size-then-remove
     * pair in loadNext relies on the class lock instead.
     */
    private static List<String> pendingUrls = Collections.synchronizedList(new ArrayList<String>());
    private static boolean ready = true;
    private static NewsWebView webView = NewsWebView.create(App.instance());

    /**
     * A load already running is not stopped; when it finishes, its callback calls loadNext, which
     * finds nothing to load.
     */
    public static void clearPending() {
        if (pendingUrls != null) {
            pendingUrls.clear();
        }
        ready = true;
    }

    public static void clearCache() {
        webView.clearCache(true);
    }

    private static WebViewClient clientListener = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        public void onPageFinished(WebView view, String url) {
            WebViewInstrumentation.webViewPageFinished(view,url);
            super.onPageFinished(view, url);
            ready = true;
            loadNext();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            WebViewInstrumentation.onReceivedError(view,errorCode,description,failingUrl);
            super.onReceivedError(view, errorCode, description, failingUrl);
            ready = true;
            loadNext();
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            WebViewInstrumentation.onReceivedError(view,request,error);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            WebViewInstrumentation.onReceivedHttpError(view,request,errorResponse);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
            WebViewInstrumentation.onReceivedSslError(view,handler,error);
        }
    };

    private static synchronized void loadNext() {
        // ready must be true, so a call made while a page is loading returns without starting a
        // second load.
        if (ready && !ListUtil.isEmpty(pendingUrls)) {
            ready = false;
            String url = pendingUrls.remove(pendingUrls.size() - 1);
            webView.loadUrl(url);
            // clientListener is attached here, and its finish and error callbacks are what
            // continue the queue.
            WebViewInstrumentation.setsetWebViewClient(webView,clientListener);
        }
    }

}
