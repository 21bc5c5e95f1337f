package com.pp.sdk.ui.view;

/**
 * The loading indicator of a page.
 */
public interface LoadingController {
    void showLoading();

    void hideLoading();

    void setLoadingState(boolean loading);

    /**
     * The page became visible.
     */
    void onPageShown();
}
