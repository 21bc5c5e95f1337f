/*
 * Draws a fixed 64dp countdown dial. It has a white ring, an orange progress arc and a centred
 * number. Sizes are fixed in `onMeasure`, and `onDraw` works around the view's centre after
 * translating the canvas there. The arc's extent comes from `sweepAngle` and the label from
 * `countDownText`. A held `ValueAnimator` gives the elapsed seconds and is cancelled on detach.
 */
package com.meltezo.xinwenzhuan.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class CountDownView extends View {

    Paint backgroundPaint;
    Paint progressPaint;
    Paint textPaint;
    ValueAnimator animator;
    /**
     * A full circle in degrees, so the progress arc starts fully drawn.
     */
    float sweepAngle = 360.f;
    RectF arcBounds;
    String countDownText = "10";
    Rect textBounds;

    public CountDownView(Context context) {
        this(context, null);
    }

    public CountDownView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountDownView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaints();
    }

    private void initPaints() {
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setColor(Color.WHITE);
        backgroundPaint.setStrokeWidth(dpToPx(11));

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(Color.parseColor("#F9BA4D"));
        progressPaint.setStrokeWidth(dpToPx(6));

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(dpToPx(25));

        textBounds = new Rect();
        arcBounds = new RectF();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Overrides the measured size to 64dp square, whatever the parent's measure spec.
        setMeasuredDimension(dpToPx(64), dpToPx(64));

        // At density 1 this gives a radius of 32 − 3 = 29, so the bounds are −29 to 29 around the
        // origin that `onDraw` moves to the centre.
        int radius = getMeasuredWidth() / 2 - dpToPx(3);
        arcBounds.left = -radius;
        arcBounds.top = -radius;
        arcBounds.right = radius;
        arcBounds.bottom = radius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.translate(getMeasuredWidth() / 2, getMeasuredHeight() / 2);
        // The radius is 32 − 11/2, where the integer division gives 5, so 27dp at density 1. Its
        // 11dp stroke fills most of the view.
        canvas.drawCircle(0, 0, getMeasuredWidth() / 2 - dpToPx(11) / 2, backgroundPaint);
        // Starts at the top (−90°). The negative sweep draws the arc counter-clockwise.
        canvas.drawArc(arcBounds, -90, -sweepAngle, false, progressPaint);

        textPaint.getTextBounds(countDownText, 0, countDownText.length(), textBounds);
        // The text is centred horizontally and shifted 1dp left. The baseline sits at half the
        // text height below the centre.
        canvas.drawText(countDownText, -textBounds.width() / 2 - dpToPx(1), textBounds.height() / 2, textPaint);
    }

    public int getCurrentSecond() {
        // Converts the animator's play time to whole seconds, so 2500 ms gives 2. `animator` must
        // be non-null.
        return (int) (animator.getCurrentPlayTime() / 1000);
    }

    /**
     * Casting to int truncates the scaled value, so 1.5 × 11 = 16.5 becomes 16.
     */
    public int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getContext().getResources().getDisplayMetrics());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the animator so it does not keep running once the view leaves the window.
        if (null != animator) animator.cancel();
    }

    OnCountDownFinishListener finishListener;
    public void setOnCountDownFinishListener(OnCountDownFinishListener listener) {
        this.finishListener = listener;
    }

    public interface OnCountDownFinishListener {
    }
}
