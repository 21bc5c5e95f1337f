package com.meltezo.xinwenzhuan.helper.jsbridge;

/**
 * Common base of the objects that a page's script reaches through addJavascriptInterface under
 * the name "$MelteZo". Each subclass exposes its own @JavascriptInterface methods.
 */
public abstract class JsBridgeBase {
}
