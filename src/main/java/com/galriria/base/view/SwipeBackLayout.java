package com.galriria.base.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds a screen's content. A drag that starts within edgeSize of the left edge moves the content
 * right; released past a third of the width (or flung right) it slides out and onSwipeBack runs,
 * otherwise it slides back. It takes every touch its content leaves, so none reach the screen
 * below.
 */
public class SwipeBackLayout extends FrameLayout {
  private ViewDragHelper dragHelper;
  private boolean enableGesture = true;
  private int edgeSize;
  private float downX;
  private boolean swipedBack;
  private Runnable onSwipeBack;

  public SwipeBackLayout(Context context) {
    super(context);
    edgeSize = (int) (20 * getResources().getDisplayMetrics().density);
    dragHelper = createDragHelper(1.0f);
  }

  public void setEnableGesture(boolean enable) {
    this.enableGesture = enable;
  }

  public SwipeBackLayout setSensitivity(float sensitivity) {
    dragHelper = createDragHelper(sensitivity);
    return this;
  }

  public SwipeBackLayout setEdgeSize(int edgeSize) {
    this.edgeSize = edgeSize;
    return this;
  }

  public void setOnSwipeBack(Runnable onSwipeBack) {
    this.onSwipeBack = onSwipeBack;
  }

  private ViewDragHelper createDragHelper(float sensitivity) {
    return ViewDragHelper.create(this, sensitivity, new ViewDragHelper.Callback() {
      @Override
      public boolean tryCaptureView(View child, int pointerId) {
        return enableGesture && child == getChildAt(0) && downX <= edgeSize;
      }

      @Override
      public int getViewHorizontalDragRange(View child) {
        return enableGesture ? getWidth() : 0;
      }

      @Override
      public int clampViewPositionHorizontal(View child, int left, int dx) {
        return Math.max(0, Math.min(left, getWidth()));
      }

      @Override
      public int clampViewPositionVertical(View child, int top, int dy) {
        return 0;
      }

      @Override
      public void onViewReleased(View child, float xvel, float yvel) {
        swipedBack = child.getLeft() > getWidth() / 3 || (xvel > 0 && child.getLeft() > 0);
        dragHelper.settleCapturedViewAt(swipedBack ? getWidth() : 0, 0);
        invalidate();
      }

      @Override
      public void onViewDragStateChanged(int state) {
        if (state == ViewDragHelper.STATE_IDLE && swipedBack) {
          swipedBack = false;
          if (onSwipeBack != null) {
            onSwipeBack.run();
          }
        }
      }
    });
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    if (!enableGesture) {
      return false;
    }
    if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
      downX = ev.getX();
    }
    return dragHelper.shouldInterceptTouchEvent(ev);
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    if (enableGesture) {
      if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
        downX = ev.getX();
      }
      dragHelper.processTouchEvent(ev);
    }
    return true;
  }

  @Override
  public void computeScroll() {
    if (dragHelper.continueSettling(true)) {
      ViewCompat.postInvalidateOnAnimation(this);
    }
  }
}
