/*
 * Common contract for feed ads: display text, image and placeholder, plus exposure and click
 * handling keyed by the ad's list index.
 */
package com.meltezo.xinwenzhuan.model;

import android.view.View;
import android.widget.ImageView;

import com.galriria.base.controller.BaseFragment;

public interface AdItem {
    String getTitle();
    String getDesc();
    String getImageUrl();
    void setPlaceholder(ImageView imageView);
    void onExposure(View adFrame, int adIndex, boolean showProgress);
    <F extends BaseFragment> void onClick(F fragment, View adFrame, int adIndex, boolean showProgress, String taskId, ProgressCallback callback);
}
