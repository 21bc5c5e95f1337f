package com.meltezo.xinwenzhuan.js;

import android.content.Context;
import android.util.AttributeSet;

import com.android.jsbridge.origin.BridgeWebViewNative;

/**
 * The news detail's web view: a bridge web view (setBridgeHandler, sendToJs and the scroll
 * listener come from BridgeWebViewNative) made for the article page.
 */
public class NewsWebViewJsBridge extends BridgeWebViewNative {

    public NewsWebViewJsBridge(Context context) {
        super(context);
    }

    public NewsWebViewJsBridge(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
