package com.android.jsbridge;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

import java.util.List;

/**
 * X5 WebView that speaks the page bridge (format in BridgeUtil). Every message the page sends,
 * named or not, goes to the handler set by setDefaultHandler; sendData passes a message to the
 * page's own default handler. Messages sent before the first page has finished loading wait in
 * the startup queue, which BridgeWebViewClient flushes once the bridge script is injected.
 */
public class BridgeWebView extends WebView {

    public interface OnScrollChangedListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    private final BridgeQueue bridge = new BridgeQueue(this::loadUrl);
    private OnScrollChangedListener onScrollChangedListener;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void setDefaultHandler(JsBridgeHandler handler) {
        bridge.setHandler(handler);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.onScrollChangedListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChangedListener != null) {
            onScrollChangedListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    /**
     * Sends data to the page's default handler.
     */
    public void sendData(String data) {
        bridge.send(data);
    }

    public List<BridgeMessage> getStartupMessage() {
        return bridge.getStartupMessage();
    }

    public void setStartupMessage(List<BridgeMessage> startupMessage) {
        bridge.setStartupMessage(startupMessage);
    }

    public void dispatchMessage(BridgeMessage message) {
        bridge.dispatchMessage(message);
    }

    public void handleReturnData(String url) {
        bridge.handleReturnData(url);
    }

    public void flushMessageQueue() {
        bridge.flushMessageQueue();
    }
}
