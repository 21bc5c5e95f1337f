package com.android.jsbridge;

import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The page bridge of a web view (format in BridgeUtil), shared by BridgeWebView (X5) and
 * origin.BridgeWebViewNative (system WebView): every message the page sends goes to the handler;
 * send passes a message to the page's default handler. Messages sent before the first page has
 * finished loading wait in the startup queue, which the view's client flushes once the bridge
 * script is injected.
 */
public class BridgeQueue {

    /** The view's loadUrl, which runs javascript: URLs in the page. */
    public interface UrlLoader {
        void loadUrl(String url);
    }

    private final UrlLoader view;
    /** Callbacks waiting for the page's "ne://return/<function>/" answer, by function name. */
    private final Map<String, JsBridgeResponder> responseHandlers = new HashMap<>();
    private JsBridgeHandler handler = new DefaultHandler();
    private List<BridgeMessage> startupMessage = new ArrayList<>();

    public BridgeQueue(UrlLoader view) {
        this.view = view;
    }

    public void setHandler(JsBridgeHandler handler) {
        this.handler = handler;
    }

    /**
     * Sends data to the page's default handler.
     */
    public void send(String data) {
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
            view.loadUrl(BridgeUtil.toJavascriptCommand(message));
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
        view.loadUrl(BridgeUtil.JS_FETCH_QUEUE_FROM_JAVA);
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
        if (handler != null) {
            handler.handle(message.getData(), responder);
        }
    }
}
