// Stand-in for Pangle's com.bytedance.sdk.openadsdk.TTAdManager (SDK settings and the loader factory).
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public interface TTAdManager {
    TTAdManager setName(String name);

    void requestPermissionIfNecessary(Context context);

    TTAdManager setAppId(String appId);

    TTAdManager setDirectDownloadNetworkType(int... networkTypes);

    TTAdNative createAdNative(Context context);
}
