/*
 * Routes WebView navigation to the bridge: decoded URLs that start with the return-data prefix or
 * the bridge scheme go to the BridgeWebViewNative instead of being loaded, and every other URL
 * gets the default handling. After each page finishes it injects the configured bridge script from
 * assets, then dispatches the messages the bridge buffered before load and clears that buffer. The
 * error callbacks only forward to the superclass and to the instrumentation hooks.
 */
package com.android.jsbridge.origin;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.jsbridge.BridgeMessage;
import com.android.jsbridge.BridgeUtil;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.welvilio.agent.android.instrumentation.WebViewInstrumentation;

import java.net.URLDecoder;

@Instrumented
public class BridgeWebViewClient extends WebViewClient {

    /**
     * The view whose return-data handling, message queue and startup buffer this client drives.
     */
    private BridgeWebViewNative bridge;

    public BridgeWebViewClient(BridgeWebViewNative webView) {
        bridge = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        try {
            // Decoding first lets the prefix checks below see the unescaped URL; if decoding
            // throws, the raw url is used unchanged.
            url = URLDecoder.decode(url, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Checked before the scheme test, so a URL matching both prefixes is treated as returned
        // data.
        if (url.startsWith(BridgeUtil.RETURN_DATA)) { //如果是返回数据
            bridge.handleReturnData(url);
            // Returning true stops the WebView from navigating to the bridge URL.
            return true;
        } else if (url.startsWith(BridgeUtil.SCHEME)) {
            // A plain scheme URL only triggers flushMessageQueue; the rest of the URL is not read
            // here.
            bridge.flushMessageQueue();
            return true;
        }

        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        WebViewInstrumentation.webViewPageFinished(webView, url);
        super.onPageFinished(webView, url);
        // Runs on every page finish, so each newly loaded page gets the script again, and it runs
        // before the buffered messages below are dispatched.
        if (BridgeUtil.JS_FILE != null) {
            AssetJsLoader.injectJs(webView, BridgeUtil.JS_FILE);
        }

        // 发送页面加载完成前缓存的消息
        if (bridge.getStartupMessage() != null) {
            for (BridgeMessage m : bridge.getStartupMessage()) {
                bridge.dispatchMessage(m);
            }
            // Clearing the buffer makes the null check above skip it on later page loads, so
            // buffered messages are dispatched only once.
            bridge.setStartupMessage(null);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        WebViewInstrumentation.onReceivedError(view, errorCode, description, failingUrl);
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        WebViewInstrumentation.onReceivedError(view, request, error);
    }

    @Override
    public void onReceivedHttpError(WebView webView, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(webView, request, errorResponse);
        WebViewInstrumentation.onReceivedHttpError(webView, request, errorResponse);
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
        super.onReceivedSslError(webView, handler, error);
        WebViewInstrumentation.onReceivedSslError(webView, handler, error);
    }

}
