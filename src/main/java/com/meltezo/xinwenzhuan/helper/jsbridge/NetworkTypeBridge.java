package com.meltezo.xinwenzhuan.helper.jsbridge;

import android.webkit.JavascriptInterface;

import com.meltezo.xinwenzhuan.application.App;
import com.galriria.base.helper.NetworkStatus;

/**
 * Tells an ad page which network the device is on.
 */
public class NetworkTypeBridge extends JsBridgeBase {

    /**
     * "wifi", "2g", "3g", "4g", or "" when it cannot be told.
     */
    @JavascriptInterface
    public String getNetworkType() {
        return NetworkStatus.snapshot(App.instance()).getNetworkType();
    }
}
