/*
 * Goes straight to the backup ad on load; the click hook is empty, so clicks are left to the
 * backup's own handler.
 */
package com.meltezo.xinwenzhuan.controller.ad.turntable;

import android.graphics.Point;

import com.galriria.base.controller.BaseActivity;

public class TurnTableAdDefault extends BaseTurnTableAd {

    @Override
    protected void loadAd(String posId) {
        showBackupAd();
    }

    @Override
    protected void handleAdClick(BaseActivity activity, Point[] points) {

    }
}
