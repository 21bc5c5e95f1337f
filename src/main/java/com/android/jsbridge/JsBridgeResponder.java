package com.android.jsbridge;

/**
 * Answers one bridge message: the page's callback for it receives responseData.
 */
public interface JsBridgeResponder {
    void respond(String responseData);
}
