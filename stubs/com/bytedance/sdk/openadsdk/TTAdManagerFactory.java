// Stand-in for Pangle's com.bytedance.sdk.openadsdk.TTAdManagerFactory (gives the one TTAdManager).
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManagerFactory {
    private static TTAdManager manager;

    public static synchronized TTAdManager getInstance(Context context) {
        if (manager == null) manager = new PlaceholderAds.Manager();
        return manager;
    }
}
