// Stand-in for Pangle's com.bytedance.sdk.openadsdk.TTAdSdk (SDK start-up with a TTAdConfig).
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    /** Hands the config's app id, app name and download network types to the shared manager. */
    public static TTAdManager init(Context context, TTAdConfig config) {
        return TTAdManagerFactory.getInstance(context).setAppId(config.appId).setName(config.appName)
                .setDirectDownloadNetworkType(config.directDownloadNetworkType);
    }
}
