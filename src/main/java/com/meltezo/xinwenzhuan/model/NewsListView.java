/*
 * View contract a news list offers its controller: titles, refresh hook, loading and paging state,
 * first visible position, adapter and empty, content or error display.
 */
package com.meltezo.xinwenzhuan.model;

import com.galriria.base.ActionCallback;

public interface NewsListView {
    String getTitle();

    void setSubtitle(String scene);

    void setRefreshCallback(RefreshCallback callback);

    String getSubtitle();

    boolean isLoading();

    int getItemCount();

    /**
     * 得到显示的item的位置
     * return 首条想显示的item位置
     */
    int getPosition();

    ActionCallback getAdapter();

    boolean hasMore();

    void showEmpty();

    void showContent();

    void showError();

    void hideProgress();
}
