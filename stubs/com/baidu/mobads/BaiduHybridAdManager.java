// Stand-in for Baidu's com.baidu.mobads.BaiduHybridAdManager (serves Baidu ads inside an app's web page).
package com.baidu.mobads;

import android.graphics.Bitmap;
import android.webkit.WebView;

/** The stand-in serves no ads into pages, so it claims no url and leaves the page as it is. */
public class BaiduHybridAdManager {
    public BaiduHybridAdManager() {
    }

    public void injectJavaScriptBridge(WebView webView) {
    }

    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
    }

    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
    }

    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        return false;
    }
}
