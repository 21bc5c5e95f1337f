package com.android.jsbridge;

/**
 * The handler a bridge has until one is set: the page's message is dropped and its callback gets
 * no answer.
 */
public class DefaultHandler implements JsBridgeHandler {
    @Override
    public void handle(String data, JsBridgeResponder responder) {
    }
}
