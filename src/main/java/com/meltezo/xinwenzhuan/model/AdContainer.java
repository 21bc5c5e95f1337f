/*
 * Contract for a loaded ad that binds into a ViewGroup and reports readiness.
 */
package com.meltezo.xinwenzhuan.model;

import android.view.ViewGroup;

public interface AdContainer {
    void bindView(ViewGroup container);
    boolean isReady();
    void onShow();
    void onContainerReady(ViewGroup container);
}
