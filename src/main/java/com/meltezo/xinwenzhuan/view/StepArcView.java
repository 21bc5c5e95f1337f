/*
 * Draws a circular step dial: a full grey track, a white dashed ring, a progress arc, the step
 * count with a "步" suffix, a remaining-steps line and a bitmap indicator at the arc's leading end.
 * setCurrentCount stores the goal and count, picks a text size from the digit count, computes the
 * target arc angle and starts a ValueAnimator. Each animation frame rewrites progressAngle and
 * indicatorPoint and invalidates, and onDraw reads those fields. radius is recomputed from the
 * width on each draw and read by the animator. All geometry comes from the width, while text is
 * centred on the height, so the dial expects a square area.
 */
package com.meltezo.xinwenzhuan.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;

import com.welvilio.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.xubai.taojinhao.R;

@Instrumented
public class StepArcView extends View {
    private final String tag = "StepArcView";
    /**
     * Stroke width of both arcs; init replaces 38 with 12 dp in pixels.
     */
    private float borderWidth = 38F;//边框宽度
    /**
     * Inset of the outer oval; init sets it to 1.
     */
    private float borderWidthw = 3F;
    private float marginWidth = 10F;
    private PointF indicatorPoint;
    private float radius;
    private float indicatorRadius;//指示器半径
    private Bitmap stepBitmap;
    private float stepTextSize = 0;
    private String stepCountText = "0";
    /**
     * Canvas angles run clockwise from 3 o'clock, so 90 starts the arc at the bottom.
     */
    private float startAngle = 90;//初始角度
    private float sweepAngle = 360;//总进度角度
    /**
     * Set to the target by setCurrentCount, then overwritten on every animation frame.
     */
    private float progressAngle = 0;//进度条所占的角度
    private int animDuration = 3000;
    private int totalSteps;//多少步算是完成
    private ValueAnimator progressAnimator;



    public StepArcView(Context context) {
        super(context);
        init();
    }

    public StepArcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StepArcView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        indicatorPoint = new PointF();
        stepBitmap = BitmapFactoryInstrumentation.decodeResource(this.getResources(), R.mipmap.step_people);
        setBorderWidth(dpToPx(12));
        setBorderWidthw(1);
        setMarginWidth(3);
    }

    public float getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
    }

    public float getBorderWidthw() {
        return borderWidthw;
    }

    public void setBorderWidthw(float borderWidthw) {
        this.borderWidthw = borderWidthw;
    }

    public float getMarginWidth() {
        return marginWidth;
    }

    public void setMarginWidth(float marginWidth) {
        this.marginWidth = marginWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        radius = getWidth() / 2;

        RectF oval = new RectF(0F + borderWidthw, 0F + borderWidthw, radius * 2 - borderWidthw, radius * 2 - borderWidthw);//外层区域
        // The arcs' strokes are centred on this oval, which is inset by borderWidth plus
        // marginWidth; e.g. width 300, border 36 and margin 3 give an oval from 39 to 261.
        RectF oval1 = new RectF(0F + borderWidth+ marginWidth, 0F + borderWidth+ marginWidth, radius * 2 - borderWidth-marginWidth, radius * 2 - borderWidth-marginWidth);//内部弧形layout,包括背景弧形layout和前景弧形layout
        // Later draws cover earlier ones, so the track goes first, progress above it and the
        // indicator on top.
        drawBackgroundArc(canvas, oval1);
        drawDashedCircle(canvas,oval);
        drawProgressArc(canvas, oval1);
        drawStepText(canvas, radius);
        drawRemainingText(canvas, radius);
        drawIndicator(canvas);
    }

    /**
     * 绘制背景弧形
     *
     * @param canvas canvas
     * @param oval oval
     */
    private void drawBackgroundArc(Canvas canvas, RectF oval) {
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.step_default_color));
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(borderWidth);
        canvas.drawArc(oval, startAngle, sweepAngle, false, paint);

    }

    /**
     * 绘制虚线圆圈
     *
     * @param canvas canvas
     */
    private void drawDashedCircle(Canvas canvas,RectF oval) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(5);
        paint.setPathEffect(new DashPathEffect(new float[]{20,15}, 0) );
        // Same radius as the inner oval, so the dashed ring (20 px dashes, 15 px gaps) runs along
        // the centre of the track.
        canvas.drawCircle(radius, radius, radius - borderWidth - marginWidth, paint);
    }
    /**
     * 进度弧形
     *
     * @param canvas canvas
     * @param oval   oval
     */
    private void drawProgressArc(Canvas canvas, RectF oval) {
        Paint paint = new Paint();
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(borderWidth);
        paint.setColor(getResources().getColor(R.color.step_progress_color));
        // Round caps extend each end of the arc by half the stroke width.
        canvas.drawArc(oval, startAngle, progressAngle, false, paint);
    }

    /**
     * 绘制步数计数
     *
     * @param canvas canvas
     * @param radius radius
     */
    private void drawStepText(Canvas canvas, float radius) {
        Paint stepPaint = new Paint();
        stepPaint.setTextAlign(Paint.Align.CENTER);
        stepPaint.setAntiAlias(true);
        stepPaint.setTextSize(stepTextSize);
        stepPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
        stepPaint.setColor(getResources().getColor(R.color.black));
        Rect bounds = new Rect();
        stepPaint.getTextBounds(stepCountText, 0, stepCountText.length(), bounds);
        // Adding half the text height to the vertical centre places the digits visually centred.
        canvas.drawText(stepCountText, radius, getHeight()/2+bounds.height()/2, stepPaint);
        new Paint(stepPaint);

        Rect boundsStep = new Rect();
        stepPaint.setTextSize(dpToPx(18));
        stepPaint.getTextBounds("步", 0, 1, boundsStep);
        // The count is centre-aligned, so its right edge is at radius plus half its width; "步" is
        // centred half its own width plus 5 px beyond that, e.g. 120 and 54 put it at radius+92.
        float offsetStart1 = radius + bounds.width() / 2;
        float offsetStart2 = offsetStart1 + boundsStep.width() / 2 + 5F;
        canvas.drawText("步", offsetStart2, getHeight()/2+bounds.height() / 2, stepPaint);
    }

    /**
     * 绘制还差...
     *
     * @param canvas canvas
     * @param radius radius
     */
    private void drawRemainingText(Canvas canvas, float radius) {
        Paint stepPaint = new Paint();
        stepPaint.setTextSize(dpToPx(13));
        stepPaint.setTextAlign(Paint.Align.CENTER);
        stepPaint.setAntiAlias(true);
        stepPaint.setColor(getResources().getColor(R.color.gray6));
        String leftText;
        // Parsing holds because stepCountText is only ever "0" or built from an int.
        int step= Integer.valueOf(stepCountText);
        int leftStep=totalSteps-step;
        // At or past the goal the line shows encouragement instead of a count.
        if (leftStep <= 0) {
            leftText = "再接再厉";
        } else {
            leftText = "还差" + leftStep + "步";
        }
        Rect bounds = new Rect();
        stepPaint.getTextBounds(leftText, 0, leftText.length(), bounds);
        // Places this line below the count: half the height plus its own height plus the count's
        // height at stepTextSize.
        canvas.drawText(leftText, radius, getHeight()/2+bounds.height() + measureTextHeight(stepTextSize), stepPaint);
        canvas.save();
    }

    /**
     * 绘制指示标
     *
     * @param canvas canvas
     */
    private void drawIndicator(Canvas canvas) {
        Matrix matrix = new Matrix();
        // The angle is startAngle+progressAngle-90, so at zero progress the bitmap is unrotated
        // and it then turns with the arc; a new rotated copy is made on every draw.
        matrix.preRotate(startAngle + progressAngle - 90, indicatorPoint.x, indicatorPoint.y);
        Bitmap map = Bitmap.createBitmap(stepBitmap, 0, 0, stepBitmap.getWidth(), stepBitmap.getHeight(), matrix, true);
        Paint indicatorPaint = new Paint(Paint.DITHER_FLAG);
        // Centring uses the rotated copy's own size, which can exceed the original's.
        canvas.drawBitmap(map, indicatorPoint.x-map.getWidth() / 2, indicatorPoint.y - map.getHeight() / 2, indicatorPaint);
    }


    public int measureTextHeight(float textSize) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        Rect textBounds = new Rect();
        paint.getTextBounds(stepCountText, 0, stepCountText.length(), textBounds);
        return textBounds.height();
    }

    private int dpToPx(float dp) {
        // Rounds to the nearest pixel, away from zero; e.g. 12 dp at density 2.75 is 33.5 and
        // becomes 33.
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + (dp >= 0 ? 0.5f : -0.5f));
    }

    /**
     * 设置目标步数(总进度)和当前步数
     *
     * @param totalSteps   目标步数
     * @param currentCount 当前步数
     */
    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    public void setCurrentCount(int totalSteps, int currentCount) {
        this.totalSteps = totalSteps;
        stepCountText = "" + currentCount;
        setTextSize(currentCount);
        // The count is capped at the goal, so the arc never exceeds sweepAngle; goal 8000 with
        // 6000 steps gives 270°, and 10000 steps gives 360°.
        progressAngle = (float) (currentCount > totalSteps ? totalSteps : currentCount) / totalSteps * (sweepAngle);
        // Every update animates from 0, not from the previous angle.
        animateProgress(0, progressAngle, animDuration);
    }

    /**
     * 开启动画
     *
     * @param startValue    动画起点值
     * @param endValue      动画终点值
     * @param durationMills 动画时长毫秒
     */
    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    private void animateProgress(float startValue, float endValue, int durationMills) {
        // Cancelling keeps a single animator writing progressAngle.
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(startValue, endValue);
        progressAnimator = valueAnimator;
        valueAnimator.setDuration(durationMills);
        valueAnimator.setTarget(progressAngle);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                //已经转过的角度
                progressAngle = (float) animation.getAnimatedValue();
                //计算指示标的圆心：圆心轨迹所在圆半径 r=radius-marginWidth-borderWidthw-borderWidth-bitmapWidth/3，
                //圆心位置 x=radius+r*cos(角度), y=radius+r*sin(角度)
                indicatorRadius=radius-marginWidth-borderWidthw-borderWidth-stepBitmap.getWidth()/3;
                // Degrees become radians, and because y grows downward the angle runs clockwise as
                // on the canvas; at 90° with zero progress the point is (radius,
                // radius+indicatorRadius), at the bottom.
                indicatorPoint.x = (float) (radius+indicatorRadius* Math.cos((startAngle + progressAngle)*Math.PI/180));
                indicatorPoint.y = (float) (radius+indicatorRadius*Math.sin((startAngle + progressAngle)*Math.PI/180));
                invalidate();
            }
        });
        valueAnimator.start();
    }

    public void setTextSize(int currentStepSize) {
        // Digit count picks the size: up to 4 gives 40 dp, 5–6 gives 30, 7–8 gives 25 and more
        // gives 20; e.g. 12345 gives 30. A minus sign counts as a digit.
        int stepLen = String.valueOf(currentStepSize).length();
        if (stepLen <= 4) {
            stepTextSize = dpToPx(40);
        } else if (stepLen > 4 && stepLen <= 6) {
            stepTextSize = dpToPx(30);
        } else if (stepLen > 6 && stepLen <= 8) {
            stepTextSize = dpToPx(25);
        } else if (stepLen > 8) {
            stepTextSize = dpToPx(20);
        }
    }
}
