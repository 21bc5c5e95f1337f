package com.android.jsbridge;

import android.content.Context;

import com.android.jsbridge.origin.AssetJsLoader;

/**
 * The wire format between the Java side and assets/WebViewJavascriptBridge.js (injected after
 * each page finishes):
 * - Java to page: loadUrl("javascript:WebViewJavascriptBridge._handleMessageFromNative('<json>');")
 *   with one BridgeMessage as JSON inside a single-quoted JS string.
 * - Page to Java: the page queues its messages and navigates a hidden frame to any other "ne://"
 *   URL (e.g. "ne://__QUEUE_MESSAGE__/"); Java then runs
 *   "javascript:WebViewJavascriptBridge._fetchQueue();", and the page answers by navigating to
 *   "ne://return/_fetchQueue/" + encodeURIComponent(JSON array of the queued messages).
 *   In general "ne://return/<function>/<data>" returns data for the Java call named function.
 */
public class BridgeUtil {

    public static final String SCHEME = "ne://";
    public static final String RETURN_DATA = SCHEME + "return/";
    public static final String JS_FILE = "WebViewJavascriptBridge.js";
    public static final String JS_HANDLE_MESSAGE_FROM_JAVA = "javascript:WebViewJavascriptBridge._handleMessageFromNative('%s');";
    public static final String JS_FETCH_QUEUE_FROM_JAVA = "javascript:WebViewJavascriptBridge._fetchQueue();";
    private static final String JS_PREFIX = "javascript:WebViewJavascriptBridge.";

    /**
     * "ne://return/_fetchQueue/[...]" gives "_fetchQueue".
     */
    public static String getFunctionFromReturnUrl(String url) {
        String functionAndData = url.replace(RETURN_DATA, "");
        int slash = functionAndData.indexOf('/');
        return slash < 0 ? functionAndData : functionAndData.substring(0, slash);
    }

    /**
     * "ne://return/_fetchQueue/[...]" gives "[...]" (everything after the function's slash, so the
     * data may hold slashes); null when there is no data part.
     */
    public static String getDataFromReturnUrl(String url) {
        String functionAndData = url.replace(RETURN_DATA, "");
        int slash = functionAndData.indexOf('/');
        return slash < 0 ? null : functionAndData.substring(slash + 1);
    }

    /**
     * "javascript:WebViewJavascriptBridge._fetchQueue();" gives "_fetchQueue", the name the page
     * returns its answer under.
     */
    public static String parseFunctionName(String jsUrl) {
        return jsUrl.replace(JS_PREFIX, "").replaceAll("\\(.*\\);", "");
    }

    public static String readAssetFile(Context context, String path) {
        return AssetJsLoader.readAssetScript(context, path);
    }

    /**
     * The javascript: URL that hands message to the page. The JSON is escaped for a single-quoted
     * JS string; '%' is written as \x25 so that a WebView which URL-decodes javascript: URLs
     * leaves it alone.
     */
    public static String toJavascriptCommand(BridgeMessage message) {
        String json = message.toJson()
                .replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("%", "\\x25")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
        return String.format(JS_HANDLE_MESSAGE_FROM_JAVA, json);
    }
}
