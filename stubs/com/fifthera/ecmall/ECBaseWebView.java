// Stand-in for the Fifthera e-mall SDK's com.fifthera.ecmall.ECBaseWebView (not served): a WebView that the mall page's bridge is added to.
package com.fifthera.ecmall;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ECBaseWebView extends WebView {

    public ECBaseWebView(Context context) {
        super(context);
    }

    public ECBaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Adds the bridge to the page as window.ecmall, with JavaScript on. */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public void a(JSApi jsApi) {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(jsApi, "ecmall");
    }
}
