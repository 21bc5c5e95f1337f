/*
 * One-method hook a NewsListView receives through setRefreshCallback.
 */
package com.meltezo.xinwenzhuan.model;

public interface RefreshCallback {
    void onRefresh();
}
