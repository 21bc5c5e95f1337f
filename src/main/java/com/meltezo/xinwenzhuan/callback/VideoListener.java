package com.meltezo.xinwenzhuan.callback;

/**
 * Told about an ad video's life in the player: shown, played to its end, and a landing page that
 * failed to open.
 */
public interface VideoListener {
    void onExposure();

    void onVideoEnd();

    void onLandingError();
}
