// Stand-in for Baidu's com.baidu.mobads.SplashAdListener (splash ad callbacks).
package com.baidu.mobads;

public interface SplashAdListener {
    void onAdPresent();

    void onAdDismissed();

    void onAdFailed(String reason);

    void onAdClick();
}
