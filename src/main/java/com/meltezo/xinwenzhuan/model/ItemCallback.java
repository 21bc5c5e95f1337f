package com.meltezo.xinwenzhuan.model;

/**
 * Lifecycle events of an ad container: loaded (the container is delivered), shown (the exposure),
 * clicked (onItemClose), closed (onItemRemoved) and failed.
 */
public interface ItemCallback {
    void onItemShow(AdContainer adContainer);
    void onItemLoaded(AdContainer adContainer);
    void onItemError(String errorMsg);
    void onItemClose(AdContainer adContainer);
    void onItemRemoved(AdContainer adContainer);
}
