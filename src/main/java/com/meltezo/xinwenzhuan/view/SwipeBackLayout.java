/*
 * A LinearLayout that lets its first child, a ZoomImageView, be dragged vertically with
 * ViewDragHelper to dismiss it. onLayout caches that child, and touches are not intercepted while
 * it reports being zoomed. Each position change reports the absolute top offset to the listener.
 * On release past 100 dp the child settles one full height up or down and onClose follows 200 ms
 * later; otherwise it settles back to 0. computeScroll drives the settling, and the listener must
 * be set before any drag.
 */
package com.meltezo.xinwenzhuan.view;

import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.galriria.base.helper.LogUtils;
import com.galriria.base.helper.ViewUtils;

public class SwipeBackLayout extends LinearLayout {
    int offsetTop;
    ZoomImageView mImageView;
    ViewDragHelper mDragHelper;
    SwipeListener listener;

    public interface SwipeListener {
        void onProgress(int top);

        void onClose();
    }

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Any touched child can be captured; it moves only vertically, because the
                // horizontal range is 0 and the horizontal clamp keeps its default.
                return true;
            }

            @Override
            public int getViewVerticalDragRange(View child) {
                return ViewUtils.getScreenHeight(getContext());
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                // top is not clamped, so the child can travel past either edge.
                return top;
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                if (Math.abs(offsetTop) > ViewUtils.dpToPx(100)) {
                    // A positive offset means a downward drag, so the child leaves through the
                    // bottom; otherwise it leaves through the top.
                    if (offsetTop > 0)
                        mDragHelper.settleCapturedViewAt(0, mImageView.getHeight());
                    else
                        mDragHelper.settleCapturedViewAt(0, -mImageView.getHeight());
                    invalidate();
                    // The delay gives the settle animation time to run before onClose.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listener.onClose();
                        }
                    }, 200);
                } else {
                    mDragHelper.settleCapturedViewAt(0, 0);
                    invalidate();

                }
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return 0;
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                offsetTop = top;
                listener.onProgress(Math.abs(top));
                LogUtils.debug(new Object[]{"---top", "" + top});
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        mImageView = (ZoomImageView) getChildAt(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mImageView.isZoomed())
            return false;
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        // Each call moves the child one step, and invalidate schedules the next call until
        // settling ends.
        if (mDragHelper.continueSettling(true)) {
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mDragHelper.processTouchEvent(event);
        // Returning true keeps the gesture's later events coming to the drag helper.
        return true;
    }

    public void setOnSwipeListener(SwipeListener listener) {
        this.listener = listener;
    }
}
