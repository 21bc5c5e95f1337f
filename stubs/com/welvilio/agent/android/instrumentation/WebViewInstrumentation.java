// Stand-in for the monitoring agent's com.welvilio.agent.android.instrumentation.WebViewInstrumentation (not served): for the platform and the X5 WebView, setsetWebViewClient calls straight through and the hooks record nothing.
package com.welvilio.agent.android.instrumentation;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewInstrumentation {

    public static void setsetWebViewClient(WebView webView, WebViewClient client) {
        webView.setWebViewClient(client);
    }

    public static void setsetWebViewClient(com.tencent.smtt.sdk.WebView webView, com.tencent.smtt.sdk.WebViewClient client) {
        webView.setWebViewClient(client);
    }

    public static void setProgressChanged(WebView webView, int progress) {
    }

    public static void setProgressChanged(com.tencent.smtt.sdk.WebView webView, int progress) {
    }

    public static void webViewPageFinished(WebView webView, String url) {
    }

    public static void webViewPageFinished(com.tencent.smtt.sdk.WebView webView, String url) {
    }

    public static void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
    }

    public static void onReceivedError(com.tencent.smtt.sdk.WebView webView, int errorCode, String description, String failingUrl) {
    }

    public static void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
    }

    public static void onReceivedError(com.tencent.smtt.sdk.WebView webView,
                                       com.tencent.smtt.export.external.interfaces.WebResourceRequest request,
                                       com.tencent.smtt.export.external.interfaces.WebResourceError error) {
    }

    public static void onReceivedHttpError(WebView webView, WebResourceRequest request, WebResourceResponse response) {
    }

    public static void onReceivedHttpError(com.tencent.smtt.sdk.WebView webView,
                                           com.tencent.smtt.export.external.interfaces.WebResourceRequest request,
                                           com.tencent.smtt.export.external.interfaces.WebResourceResponse response) {
    }

    public static void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
    }

    public static void onReceivedSslError(com.tencent.smtt.sdk.WebView webView,
                                          com.tencent.smtt.export.external.interfaces.SslErrorHandler handler,
                                          com.tencent.smtt.export.external.interfaces.SslError error) {
    }
}
