/*
 * Contract between the splash view and its ad handler: the handler reports image readiness through
 * the callback, and the view forwards taps and exposure to the handler.
 */
package com.meltezo.xinwenzhuan.model.ad;

import android.graphics.Point;
import android.view.View;

import com.galriria.base.controller.BaseFragment;

public interface SplashAdActions {

    interface SplashAdCallback {
        void onImageReady(String imgUrl);

        void onImageError(String imgUrl);
    }

    void onAdClick(BaseFragment fragment, View view, Point[] points);

    void onAdExposed(View view);
}
