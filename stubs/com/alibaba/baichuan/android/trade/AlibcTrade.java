// Stand-in for Alibaba Baichuan's com.alibaba.baichuan.android.trade.AlibcTrade (not served): opens trade pages as on a device without Taobao.
package com.alibaba.baichuan.android.trade;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.page.AlibcPage;

import java.util.Map;

public class AlibcTrade {

    /**
     * Shows the page in the caller's web view (the SDK's web mode): the clients are set on it and
     * the page URL is loaded; the page itself reports back to the app. taokeParams stands for the
     * SDK's AlibcTaokeParams (callers pass null). Returns 0.
     */
    public static int show(Activity activity, WebView webView, WebViewClient webViewClient, WebChromeClient webChromeClient,
                           AlibcPage page, AlibcShowParams showParams, Object taokeParams, Map<String, String> trackParams,
                           AlibcTradeCallback callback) {
        if (webViewClient != null) webView.setWebViewClient(webViewClient);
        if (webChromeClient != null) webView.setWebChromeClient(webChromeClient);
        webView.loadUrl(page.getUrl());
        return 0;
    }

    /**
     * Shows the page in the Taobao app. It is not installed, so the callback gets a failure on the
     * main thread. Returns the failure code.
     */
    public static int show(Activity activity, AlibcPage page, AlibcShowParams showParams, Object taokeParams,
                           Map<String, String> trackParams, final AlibcTradeCallback callback) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(-1, "Taobao is not installed");
                }
            });
        }
        return -1;
    }
}
