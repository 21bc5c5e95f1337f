package com.meltezo.xinwenzhuan.view.walletbanner;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller that runs every page switch over a fixed duration instead of the one ViewPager asks
 * for. AutoViewPager puts it in place of the pager's own scroller.
 */
public class PagerScroller extends Scroller {

    private int scrollDuration = 250;

    public PagerScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setScrollDuration(int duration) {
        this.scrollDuration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, scrollDuration);
    }
}
