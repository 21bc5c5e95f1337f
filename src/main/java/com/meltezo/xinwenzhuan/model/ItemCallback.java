package com.meltezo.xinwenzhuan.model;

/**
 * Lifecycle events of an ad container: show, click, error, close and removal.
 */
public interface ItemCallback {
    void onItemShow(AdContainer adContainer);
    void onItemClick(AdContainer adContainer);
    void onItemError(String errorMsg);
    void onItemClose(AdContainer adContainer);
    void onItemRemoved(AdContainer adContainer);
}
