package com.android.jsbridge.origin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.android.jsbridge.JsBridgeHandler;
import com.android.jsbridge.JsBridgeResponder;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BridgeRoundTripTest {

    @Test
    public void messagesTravelBothWays() throws Exception {
        BridgeWebViewNative webView = new BridgeWebViewNative(RuntimeEnvironment.getApplication());
        BridgeWebViewClient client = new BridgeWebViewClient(webView);
        final List<String> received = new ArrayList<>();
        webView.setBridgeHandler(new JsBridgeHandler() {
            @Override
            public void handle(String data, JsBridgeResponder responder) {
                received.add(data);
                responder.respond("pong");
            }
        });

        // Sent before the page finished: delivered once the page is done, in the page's format.
        webView.sendToJs("{\"func\":\"refreshRec\"}");
        client.onPageFinished(webView, "http://127.0.0.1/news.html");
        assertEquals("javascript:WebViewJavascriptBridge._handleMessageFromNative('{\"data\":\"{\\\\\"func\\\\\":\\\\\"refreshRec\\\\\"}\"}');",
                shadowOf(webView).getLastLoadedUrl());

        // The page signals a queued message; Java fetches the queue.
        assertTrue(client.shouldOverrideUrlLoading(webView, "ne://__QUEUE_MESSAGE__/"));
        assertEquals("javascript:WebViewJavascriptBridge._fetchQueue();", shadowOf(webView).getLastLoadedUrl());

        // The page returns its queue; the handler gets the data and its answer goes back to the callback.
        String queue = "[{\"handlerName\":\"NEH5CallNative\",\"callbackId\":\"cb_1_100\",\"data\":\"ping/1\"}]";
        assertTrue(client.shouldOverrideUrlLoading(webView, "ne://return/_fetchQueue/" + URLEncoder.encode(queue, "UTF-8")));
        assertEquals(1, received.size());
        assertEquals("ping/1", received.get(0));
        assertEquals("javascript:WebViewJavascriptBridge._handleMessageFromNative('{\"responseId\":\"cb_1_100\",\"responseData\":\"pong\"}');",
                shadowOf(webView).getLastLoadedUrl());
    }
}
