// Stand-in for Baidu's com.baidu.mobad.feeds.NativeResponse (a loaded native feed ad).
package com.baidu.mobad.feeds;

import android.view.View;

import java.util.List;

public interface NativeResponse {
    String getTitle();

    String getDesc();

    String getImageUrl();

    String getIconUrl();

    List<String> getMultiPicUrls();

    String getBrandName();

    String getAppPackage();

    MaterialType getMaterialType();

    boolean isDownloadApp();

    void recordImpression(View view);

    void handleClick(View view);

    enum MaterialType {
        NORMAL, HTML, VIDEO
    }
}
