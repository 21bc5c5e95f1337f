/*
 * Runs a ViewPager that advances itself one page at a time on a Handler timer and pauses while the
 * user touches or drags it. Each posted autoScrollTask moves to the next item, and onPageSelected
 * reposts it for every interior page, so the timer chains from page to page. Touch handling in
 * dispatchTouchEvent and drag tracking in the page listener cancel pending steps and decide when
 * to restart them. When scrolling settles on the first or last index, the listener jumps without
 * animation to index count-2 or 1, which suits adapters whose outer pages copy the opposite real
 * pages.
 */
package com.meltezo.xinwenzhuan.view.walletbanner;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;

import com.welvilio.agent.android.harvest.crash.CrashTrail;

import java.lang.reflect.Field;

public class AutoViewPager extends ViewPager {

    /**
     * Last position reported by onPageSelected; it is read when scrolling goes idle to detect
     * landing on an edge page.
     */
    public int currentPage;

    public AutoViewPager(Context context) {
        this(context, null);
    }

    public AutoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalFadingEdgeEnabled(false);
        handler = new Handler();
        // If any reflective step fails, the exception is ignored and the pager keeps its own
        // scroller and timing.
        try {
            // Replace the pager's scroller to control the page switch duration
            Field mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            PagerScroller mPagerScroller =
                    new PagerScroller(getContext(), new LinearInterpolator());
            mField.set(this, mPagerScroller);
            // Animated page switches then take 500 ms at constant speed.
            mPagerScroller.setScrollDuration(500);
        } catch (Exception e) {
        }
        addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        // A drag that ends on the same page never fires onPageSelected, so the
                        // timer is restarted here; dragStartItem is -1 outside a drag, so settles
                        // without a drag skip this.
                        if (dragStartItem == getCurrentItem()) {
                            handler.postDelayed(autoScrollTask, duration);
                        }
                        dragStartItem = -1;
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        dragStartItem = getCurrentItem();
                        isDragging = true;
                        // Clearing all callbacks drops any waiting step so the page does not move
                        // under the finger.
                        handler.removeCallbacksAndMessages(null);
                        break;
                    case SCROLL_STATE_SETTLING:
                        break;
                }
                // Jump from the duplicated edge pages to their real counterparts
                if (state == 0) {
                    if (AutoViewPager.this.currentPage == 0) {
                        // For five pages [C',A,B,C,A'], settling on 0 jumps to 3 and settling on 4
                        // jumps to 1; the unanimated jump selects the real page, whose
                        // onPageSelected restarts the timer.
                        setCurrentItem(getAdapter().getCount() - 2, false);
                    } else if (AutoViewPager.this.currentPage == getAdapter().getCount() - 1) {
                        setCurrentItem(1, false);
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                CrashTrail.getInstance().onPageSelectedEnter(position, AutoViewPager.class);
                currentPage = position;
                // Edge pages schedule no step because the idle handler swaps them for their real
                // page first.
                if (position != 0 && position != getAdapter().getCount() - 1) {
                    handler.postDelayed(autoScrollTask, duration);
                }
                CrashTrail.getInstance().onPageSelectedEnd(position, AutoViewPager.class);
            }
        });
    }

    Handler handler;
    /**
     * Delay in milliseconds between steps; it stays 0 until setDuration is called.
     */
    long duration;

    boolean isDragging;
    int dragStartItem = -1;
    SwipeRefreshLayout refreshLayout;

    Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            int curItem = getCurrentItem();
            int nextItem =
                    curItem == getAdapter().getCount() - 1 ? 0 : curItem + 1;
            setCurrentItem(nextItem);
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each touch starts with isDragging false; only a drag state change sets it, so a
                // tap can be told apart on release.
                isDragging = false;
                handler.removeCallbacksAndMessages(null);
                if (refreshLayout != null) {
                    // The refresh layout is kept disabled while a finger is down on the pager.
                    refreshLayout.setEnabled(false);
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!isDragging) {
                    // After a tap the timer restarts here; after a drag it restarts from the
                    // scroll-state listener instead.
                    handler.postDelayed(autoScrollTask, duration);
                }
                if (refreshLayout != null) {
                    refreshLayout.setEnabled(true);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        // With two or more pages the pager starts on index 1, the first real page when the edges
        // are padded copies.
        if (adapter.getCount() > 1)
            setCurrentItem(1);
    }

    public boolean isAutoScrolling() {
        // True only while the handler exists and holds a pending message with what code 0.
        return handler != null && handler.hasMessages(0);
    }

    public void setDuration(long d) {
        duration = d;
    }

    public void setRefreshLayout(SwipeRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
    }

    public void startAutoScroll() {
        if (handler != null)
        handler.postDelayed(autoScrollTask, duration);
    }

    public void stopAutoScroll() {
        if (handler != null)
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (handler == null) {
            handler = new Handler();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacksAndMessages(null);
        // The handler is nulled on detach and recreated on the next attach; startAutoScroll and
        // stopAutoScroll do nothing while it is null.
        handler = null;
    }
}
