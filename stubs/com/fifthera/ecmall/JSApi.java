// Stand-in for the Fifthera e-mall SDK's page bridge com.fifthera.ecmall.JSApi (not served). The page-side method names are this stand-in's own.
package com.fifthera.ecmall;

import android.content.Context;
import android.webkit.JavascriptInterface;

public class JSApi {
    private d callback;

    public JSApi(Context context) {
    }

    /** Sets the app's callback for the page's requests. */
    public void a(d callback) {
        this.callback = callback;
    }

    @JavascriptInterface
    public void loginState(int state) {
        if (callback != null) callback.a(state);
    }

    @JavascriptInterface
    public void goBack() {
        if (callback != null) callback.a();
    }

    @JavascriptInterface
    public void reload() {
        if (callback != null) callback.b();
    }

    @JavascriptInterface
    public void openTask() {
        if (callback != null) callback.c();
    }
}
