/*
 * Shows a draggable floating panel over the host activity with a reading progress ring, a time
 * text, a coin-reward label and an expandable extra-reward strip. The content view is inflated
 * once and reused. show adds it to the WindowManager with the shared FloatWindowParams object and
 * hide removes it, with the shown flag guarding both. Because layoutParams is that shared object,
 * dragging, edge snapping, slideToY and expand/collapse change the position and width seen by any
 * other holder. A tap, meaning a drag of at most 20 pixels, opens a ReadProgress page in the
 * fragment.
 */
package com.meltezo.xinwenzhuan.helper.read;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltezo.xinwenzhuan.controller.read.ReadProgress;
import com.meltezo.xinwenzhuan.model.ReadNewsManager;
import com.meltezo.xinwenzhuan.remote.model.VmReadExtraInfo;
import com.meltezo.xinwenzhuan.remote.model.VmReadNews;
import com.meltezo.xinwenzhuan.utils.ViewVisibility;
import com.meltezo.xinwenzhuan.view.RoundProgressBar;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.helper.ViewUtils;
import com.xubai.taojinhao.R;

import java.text.MessageFormat;

public class ReadProgressWindow {

    private Activity activity;
    private BaseFragment fragment;
    private RelativeLayout rootLayout;
    private TextView timeText;
    private TextView amountText;
    private RoundProgressBar progressRing;
    private ImageView redbagImage;
    private View extraView;
    private TextView goldText;
    private ProgressBar extraProgressBar;
    private boolean shown;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    /**
     * A null fragment leaves every field null, so show does nothing and the setters skip because
     * their views are null.
     */
    public ReadProgressWindow(BaseFragment fragment) {
        if (fragment != null) {
            this.fragment = fragment;
            this.activity = fragment.getHostActivity();
            this.windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            this.layoutParams = FloatWindowParams.getInstance().getParams();
            createContentView();
        }
    }

    public ReadProgressWindow show() {
        if (!shown)
            if (windowManager != null && layoutParams != null && activity != null && !activity.isFinishing()) {
                try {
                    // createContentView returns the cached rootLayout, so the same view tree is
                    // added on every show.
                    windowManager.addView(createContentView(), layoutParams);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                // shown becomes true even when addView throws, so later show calls are skipped
                // until hide runs.
                shown = true;
            }
        return this;
    }

    public void hide() {
        if (shown && windowManager != null && rootLayout != null) {
            try {
                // A removal failure is printed, and shown is still cleared so a later show can add
                // the view again.
                windowManager.removeView(rootLayout);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            shown = false;
        }
    }

    public void hideIfShown() {
        if (shown)
            hide();
    }

    public void setProgress(int progress) {
        if (progressRing != null) {
            progressRing.setProgress(progress);
        }
    }

    /**
     * Swaps the red-bag icon for a coin label for 3 seconds, e.g. amount 50 shows "50金币", then
     * restores the icon in the state given by showRedbag; zero or negative amounts do nothing.
     */
    public void showRewardAmount(final int amount, final boolean showRedbag) {
        if (amount > 0 && amountText != null) {
            amountText.setVisibility(View.VISIBLE);
            amountText.setText(MessageFormat.format("{0}金币", amount));
            ViewVisibility.hideIcon(redbagImage);
            ViewVisibility.showText(amountText);
            amountText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setRedbagState(showRedbag);
                    ViewVisibility.hideText(amountText);
                    ViewVisibility.showIcon(redbagImage);
                }
            }, 3000);
        }
    }

    public boolean isShown() {
        return shown;
    }

    public void setMax(int max) {
        if (progressRing != null)
            progressRing.setMax(max);
    }

    public void showTimeText(String text) {
        // Time updates are dropped while the reward label is visible on screen, so the two texts
        // do not show together.
        if ((amountText == null || !amountText.isShown()) && timeText != null) {
            timeText.setVisibility(View.VISIBLE);
            timeText.setText(text);
        }
    }

    /**
     * With a red bag the bag icon replaces the time text; without one the empty icon shows, the
     * reward label is hidden and the ring drops to zero.
     */
    public void setRedbagState(boolean hasRedbag) {
        if (redbagImage != null) {
            if (hasRedbag) {
                redbagImage.setImageResource(R.mipmap.screen_view_redbag);
                ViewUtils.hide(timeText);
            } else {
                redbagImage.setImageResource(R.mipmap.screen_view_redbag_none);
                ViewUtils.hide(amountText);
                setProgress(0);
            }
        }
    }

    public void showExtraInfo(VmReadExtraInfo info) {
        // Requires the ISB flag, a state other than 2 and an attached window; the strip then stays
        // open for 4 seconds.
        if (extraView != null && info != null && info.ISB && info.state != 2 && isShown()) {
            expandExtraView();
            goldText.setText(info.reward + "金币");
            // The bar's max is baseRead and its progress is time, e.g. baseRead 60 and time 45
            // fill three quarters.
            extraProgressBar.setMax(info.baseRead);
            extraProgressBar.setProgress(info.time);
            extraView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    collapseExtraView();
                }
            }, 4000);
        }
    }

    private void expandExtraView() {
        if (isShown() && extraView != null) {
            extraView.setVisibility(View.VISIBLE);
            // The width lives in the shared params, so collapseExtraView must set WRAP_CONTENT
            // back.
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            windowManager.updateViewLayout(rootLayout, layoutParams);
        }
    }

    private void collapseExtraView() {
        // extraView.isShown stops a second collapse, e.g. when a tap has already closed the strip
        // before the 4-second timer fires.
        if (isShown() && extraView != null && extraView.isShown()) {
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            extraView.setVisibility(View.GONE);
            windowManager.updateViewLayout(rootLayout, layoutParams);
        }
    }


    /**
     * Builds the view tree only on the first call and caches its children in fields; with no
     * activity it returns null.
     */
    private View createContentView() {
        if (rootLayout == null) {
            if (activity != null) {
                rootLayout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.__screen_view, null);
                progressRing = rootLayout.findViewById(R.id.read_progress_bar);
                amountText = rootLayout.findViewById(R.id.read_amount);
                redbagImage = rootLayout.findViewById(R.id.read_redbag);
                timeText = rootLayout.findViewById(R.id.read_time);
                extraView = rootLayout.findViewById(R.id.screen_view_read_extra);
                goldText = rootLayout.findViewById(R.id.screen_view_read_gold);
                extraProgressBar = rootLayout.findViewById(R.id.screen_view_read_progress);
                TextView readInfoTv = rootLayout.findViewById(R.id.screen_view_read_info);
                ViewUtils.styleText(readInfoTv);

                rootLayout.setOnTouchListener(new View.OnTouchListener() {

                    int startWinX, startWinY;

                    float downX, downY;

                    int moved = 0;

                    // Drags keep y strictly between 35 dp from the top and 145 dp above the bottom
                    // of the screen.
                    int minY = ViewUtils.dpToPx(35);//浮窗距离顶部距离
                    int maxY = ViewUtils.getScreenHeight() - ViewUtils.dpToPx(145);//浮窗距离顶部距离
                    int screenWidth = ViewUtils.getScreenWidth();

                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        float x = motionEvent.getX();
                        float y = motionEvent.getY();

                        // The position saved here is the drag start that ACTION_UP compares
                        // against to tell a tap from a drag.
                        if (moved == 0) {
                            //按下时记录悬浮窗位置
                            startWinX = layoutParams.x;
                            startWinY = layoutParams.y;
                        }

                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                downX = x;
                                downY = y;
                                break;
                            case MotionEvent.ACTION_MOVE:
                                int newX = layoutParams.x;
                                int offsetX = (int) (x - downX);
                                // Only a third of the finger offset is applied per move event,
                                // e.g. a 90-pixel offset moves the window 30 pixels; since event
                                // coordinates are relative to the moving view, the offset shrinks
                                // as the window follows.
                                newX += offsetX / 3;
                                // An out-of-range value is dropped for that axis only, so the
                                // other axis can still move.
                                if (newX > 0 && newX < screenWidth)
                                    layoutParams.x = newX;

                                int offsetY = (int) (y - downY);
                                int newY = layoutParams.y;
                                newY += offsetY / 3;
                                if (newY > minY && newY < maxY)
                                    layoutParams.y = newY;

                                moved = 1;
                                windowManager.updateViewLayout(view, layoutParams);
                                break;
                            case MotionEvent.ACTION_UP:
                                newX = layoutParams.x;
                                newY = layoutParams.y;
                                // 移动位置不超过 20px 认为是点击事件
                                if (Math.abs(startWinX - newX) <= 20 && Math.abs(startWinY - newY) <= 20) {
                                    onRedbagClicked();
                                } else {//移动能否收起
                                    // moved goes back to 0 only after a drag, so the next gesture
                                    // records a fresh start position.
                                    moved = 0;

                                    int x0 = layoutParams.x;
                                    // Snaps to the nearer edge: on a 1080-pixel screen with a
                                    // 200-pixel view the threshold is 540 - 100 = 440, so x 500
                                    // animates to 1080 and x 300 to 0, over 260 ms.
                                    int x1 = x0 > screenWidth / 2 - view.getWidth() / 2 ? screenWidth : 0;
                                    ValueAnimator animator = ValueAnimator.ofInt(x0, x1).setDuration(260);
                                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                        @Override
                                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                            try {
                                                // The shown check stops updates once hide has
                                                // removed the view, and layout errors are printed
                                                // rather than thrown.
                                                if (shown) {
                                                    layoutParams.x = (int) valueAnimator.getAnimatedValue();
                                                    windowManager.updateViewLayout(view, layoutParams);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                    animator.start();
                                }
                                break;
                            default:
                                break;
                        }

                        // Returning true consumes every event, so the view receives the whole
                        // gesture.
                        return true;

                    }
                });
            }
        }
        return rootLayout;
    }

    public void slideToY(int y) {
        animateYTo(y, 400);
    }

    /**
     * Moves only upward or in place: it runs when shown and the current y is at least y0, e.g.
     * from 1400 to 900 over delay milliseconds; a lower target is ignored.
     */
    private void animateYTo(int y0, final long delay) {
        if (shown && layoutParams != null && layoutParams.y >= y0) {
            ValueAnimator animator = ValueAnimator.ofInt(layoutParams.y, y0).setDuration(delay);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    try {
                        if (windowManager != null && layoutParams != null && shown) {
                            layoutParams.y = (int) valueAnimator.getAnimatedValue();
                            windowManager.updateViewLayout(rootLayout, layoutParams);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            animator.start();
        }
    }

    /**
     * The strip is collapsed first; the page opens with the totals from the current
     * ReadNewsManager callback, and nothing opens when that is null.
     */
    private void onRedbagClicked() {
        VmReadNews news = ReadNewsManager.getInstance().getCallback();
        collapseExtraView();
        if (news != null)
            this.fragment.open(ReadProgress.newInstance(news.totalTimesGot, news.totalTimes));
    }

}
