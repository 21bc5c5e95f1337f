package com.meltezo.xinwenzhuan.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import java.lang.reflect.Field;

/**
 * ViewPager that builds only the current page, not its neighbours. ViewPager raises any offscreen
 * limit below 1 to 1, so the limit field is set to 0 directly.
 */
public class NoPreloadViewPager extends ViewPager {

    public NoPreloadViewPager(Context context) {
        this(context, null);
    }

    public NoPreloadViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // If the field lookup fails the pager keeps the default of one page on each side.
        try {
            Field field = ViewPager.class.getDeclaredField("mOffscreenPageLimit");
            field.setAccessible(true);
            field.setInt(this, 0);
        } catch (Exception e) {
        }
    }
}
