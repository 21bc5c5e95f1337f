package com.android.jsbridge;

/**
 * The bridge client under the name BrowserTXW uses; it behaves as BridgeWebViewClient.
 */
public class JsBridgeWebViewClient extends BridgeWebViewClient {

    public JsBridgeWebViewClient(BridgeWebView webView) {
        super(webView);
    }
}
