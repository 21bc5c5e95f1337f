package com.meltezo.xinwenzhuan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.meltezo.xinwenzhuan.view.walletbanner.AutoViewPager;

/**
 * Row of dots under an AutoViewPager: the current page is a wide white oval, the others small
 * translucent dots. The pager's edge copies (index 0 and the last index when there is more than
 * one page) are not counted; they show the dot of the real page they copy. One page or none draws
 * nothing.
 */
public class OvalViewPagerIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float density;
    private AutoViewPager viewPager;
    private int selected;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            selected = realIndex(position);
            invalidate();
        }
    };

    public OvalViewPagerIndicator(Context context) {
        this(context, null);
    }

    public OvalViewPagerIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OvalViewPagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
    }

    /**
     * May be called again after the pager's pages change; the listener is registered once.
     */
    public void bindViewPager(AutoViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = pager;
        pager.addOnPageChangeListener(pageListener);
        selected = realIndex(pager.getCurrentItem());
        invalidate();
    }

    private int pageCount() {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return 0;
        }
        int count = viewPager.getAdapter().getCount();
        return count > 1 ? count - 2 : count;
    }

    private int realIndex(int position) {
        int count = pageCount();
        if (count <= 1) {
            return 0;
        }
        if (position == 0) {
            return count - 1;
        }
        if (position == count + 1) {
            return 0;
        }
        return position - 1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = pageCount();
        if (count <= 1) {
            return;
        }
        float dot = 6 * density;
        float wide = 14 * density;
        float gap = 5 * density;
        float total = wide + (count - 1) * (dot + gap);
        float x = (getWidth() - total) / 2f;
        float top = (getHeight() - dot) / 2f;
        for (int i = 0; i < count; i++) {
            float w = i == selected ? wide : dot;
            paint.setColor(i == selected ? Color.WHITE : Color.parseColor("#80FFFFFF"));
            rect.set(x, top, x + w, top + dot);
            canvas.drawRoundRect(rect, dot / 2, dot / 2, paint);
            x += w + gap;
        }
    }
}
