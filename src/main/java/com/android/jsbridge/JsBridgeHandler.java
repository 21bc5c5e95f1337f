package com.android.jsbridge;

/**
 * Handles a message the page sent through the bridge. data is the message's data as the page gave
 * it; responder carries the answer back to the page's callback.
 */
public interface JsBridgeHandler {
    void handle(String data, JsBridgeResponder responder);
}
