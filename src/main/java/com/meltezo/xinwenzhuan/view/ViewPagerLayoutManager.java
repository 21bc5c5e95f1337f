package com.meltezo.xinwenzhuan.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * LinearLayoutManager that snaps one full-size item at a time, like a ViewPager, and reports the
 * paging to a PageListener: once when the first page is laid out, when a page leaves the window,
 * and when scrolling settles on a page.
 */
public class ViewPagerLayoutManager extends LinearLayoutManager {

    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private PageListener pageListener;
    /**
     * Last scroll delta; 0 or more means the list moved towards later items.
     */
    private int drift;

    public ViewPagerLayoutManager(Context context, int orientation) {
        super(context, orientation, false);
    }

    public void setPageListener(PageListener pageListener) {
        this.pageListener = pageListener;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        snapHelper.attachToRecyclerView(view);
        view.addOnChildAttachStateChangeListener(childListener);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        view.removeOnChildAttachStateChangeListener(childListener);
    }

    @Override
    public void onScrollStateChanged(int state) {
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            View view = snapHelper.findSnapView(this);
            if (view != null && pageListener != null && getChildCount() == 1) {
                int position = getPosition(view);
                pageListener.onPageSelected(position, position == getItemCount() - 1, view);
            }
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        drift = dy;
        return super.scrollVerticallyBy(dy, recycler, state);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        drift = dx;
        return super.scrollHorizontallyBy(dx, recycler, state);
    }

    private final RecyclerView.OnChildAttachStateChangeListener childListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {
            // The first attached child is the first page on screen.
            if (pageListener != null && getChildCount() == 1) {
                pageListener.onPageReleased();
            }
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {
            if (pageListener != null) {
                pageListener.onPageScrolled(drift >= 0, getPosition(view), view);
            }
        }
    };

    public interface PageListener {
        /**
         * The first page has been laid out.
         */
        void onPageReleased();

        /**
         * A page left the window; isUp is true when the list moved towards later items.
         */
        void onPageScrolled(boolean isUp, int position, View itemView);

        /**
         * Scrolling settled on position; isBottom is true for the last item.
         */
        void onPageSelected(int position, boolean isBottom, View itemView);
    }
}
