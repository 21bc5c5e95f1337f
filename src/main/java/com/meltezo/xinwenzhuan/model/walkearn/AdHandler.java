package com.meltezo.xinwenzhuan.model.walkearn;

import android.graphics.Point;

import com.galriria.base.controller.BaseActivity;

/**
 * The pop-up ad of the walk-to-earn page, one subclass per ad network (Baidu, Toutiao, the
 * platform's own): loadAd fetches and shows it in the page's container, onAdClick forwards a tap
 * on it with the touch points (down, up, raw down, raw up).
 */
public abstract class AdHandler {

    public abstract void loadAd();

    public abstract void onAdClick(BaseActivity activity, Point[] points);
}
