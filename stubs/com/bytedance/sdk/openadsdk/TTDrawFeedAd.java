// Stand-in for Pangle's com.bytedance.sdk.openadsdk.TTDrawFeedAd (a full-screen "draw" video feed ad).
package com.bytedance.sdk.openadsdk;

public interface TTDrawFeedAd extends TTFeedAd {
    void setCanInterruptVideoPlay(boolean canInterrupt);
}
