package com.android.jsbridge.origin;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.android.jsbridge.BridgeMessage;
import com.android.jsbridge.BridgeUtil;
import com.android.jsbridge.DefaultHandler;
import com.android.jsbridge.JsBridgeHandler;
import com.android.jsbridge.JsBridgeResponder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The system-WebView twin of com.android.jsbridge.BridgeWebView, with the same page bridge (format
 * in BridgeUtil). Every message the page sends goes to the handler set by setBridgeHandler;
 * sendToJs passes a message to the page's default handler. Messages sent before the first page
 * has finished loading wait in the startup queue, which BridgeWebViewClient flushes once the
 * bridge script is injected.
 */
public class BridgeWebViewNative extends WebView {

    public interface OnScrollChangedListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    /** Callbacks waiting for the page's "ne://return/<function>/" answer, by function name. */
    private final Map<String, JsBridgeResponder> responseHandlers = new HashMap<>();
    private JsBridgeHandler bridgeHandler = new DefaultHandler();
    private List<BridgeMessage> startupMessage = new ArrayList<>();
    private OnScrollChangedListener onScrollChangedListener;

    public BridgeWebViewNative(Context context) {
        super(context);
        init();
    }

    public BridgeWebViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebViewNative(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void setBridgeHandler(JsBridgeHandler handler) {
        this.bridgeHandler = handler;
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
    public void sendToJs(String data) {
        BridgeMessage message = new BridgeMessage();
        message.setData(data);
        queueMessage(message);
    }

    public List<BridgeMessage> getStartupMessage() {
        return startupMessage;
    }

    public void setStartupMessage(List<BridgeMessage> startupMessage) {
        this.startupMessage = startupMessage;
    }

    private void queueMessage(BridgeMessage message) {
        if (startupMessage != null) {
            startupMessage.add(message);
        } else {
            dispatchMessage(message);
        }
    }

    /**
     * Only on the main thread, as loadUrl requires; elsewhere the message is dropped.
     */
    public void dispatchMessage(BridgeMessage message) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            loadUrl(BridgeUtil.toJavascriptCommand(message));
        }
    }

    /**
     * Called for a "ne://return/<function>/<data>" URL: the callback waiting for function gets data.
     */
    public void handleReturnData(String url) {
        String functionName = BridgeUtil.getFunctionFromReturnUrl(url);
        JsBridgeResponder responder = responseHandlers.remove(functionName);
        if (responder != null) {
            responder.respond(BridgeUtil.getDataFromReturnUrl(url));
        }
    }

    /**
     * Called when the page signals queued messages: fetches the queue and handles each message.
     */
    public void flushMessageQueue() {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            return;
        }
        loadUrl(BridgeUtil.JS_FETCH_QUEUE_FROM_JAVA);
        responseHandlers.put(BridgeUtil.parseFunctionName(BridgeUtil.JS_FETCH_QUEUE_FROM_JAVA), new JsBridgeResponder() {
            @Override
            public void respond(String queue) {
                List<BridgeMessage> messages;
                try {
                    messages = BridgeMessage.parseList(queue);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                for (BridgeMessage message : messages) {
                    handleMessage(message);
                }
            }
        });
    }

    private void handleMessage(BridgeMessage message) {
        String responseId = message.getResponseId();
        if (!TextUtils.isEmpty(responseId)) {
            JsBridgeResponder responder = responseHandlers.remove(responseId);
            if (responder != null) {
                responder.respond(message.getResponseData());
            }
            return;
        }
        final String callbackId = message.getCallbackId();
        JsBridgeResponder responder = new JsBridgeResponder() {
            @Override
            public void respond(String responseData) {
                // A message without a callback id expects no answer.
                if (!TextUtils.isEmpty(callbackId)) {
                    BridgeMessage answer = new BridgeMessage();
                    answer.setResponseId(callbackId);
                    answer.setResponseData(responseData);
                    queueMessage(answer);
                }
            }
        };
        if (bridgeHandler != null) {
            bridgeHandler.handle(message.getData(), responder);
        }
    }
}
