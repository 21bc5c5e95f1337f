package com.meltezo.xinwenzhuan.view;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * Action button of the video ads. setStatus picks the text and colour:
 * 0 "查看详情" and 1 "立即下载" in the dim first style, 2 "查看详情", 3 "立即下载", 4 "继续下载",
 * 5 "立即安装", 6 "立即打开" and 7 "立即拨打" in the highlight colour. setProgress shows a
 * download in progress, filling the button from the left.
 */
public class VideoADButton extends AppCompatTextView {

    private static final int DIM_COLOR = Color.parseColor("#66000000");
    private static final int HIGHLIGHT_COLOR = Color.parseColor("#FF5645");
    private static final String[] TEXTS = {"查看详情", "立即下载", "查看详情", "立即下载", "继续下载", "立即安装", "立即打开", "立即拨打"};

    private final GradientDrawable background = new GradientDrawable();
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int status;
    private int progress;
    private boolean downloading;

    public VideoADButton(Context context) {
        this(context, null);
    }

    public VideoADButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoADButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        background.setCornerRadius(4 * getResources().getDisplayMetrics().density);
        setBackground(background);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        background.setColor(DIM_COLOR);
        progressPaint.setColor(HIGHLIGHT_COLOR);
    }

    /**
     * Codes outside 0..7 are ignored. A status ends any progress display.
     */
    public void setStatus(int status) {
        if (status < 0 || status >= TEXTS.length) {
            return;
        }
        this.status = status;
        downloading = false;
        setText(TEXTS[status]);
        background.setColor(status <= 1 ? DIM_COLOR : HIGHLIGHT_COLOR);
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, 100));
        downloading = true;
        background.setColor(DIM_COLOR);
        setText("下载中 " + this.progress + "%");
        invalidate();
    }

    /**
     * false stops the progress display (a paused download); the text stays until the next status.
     */
    public void setStartDownLoad(boolean start) {
        downloading = start;
        background.setColor(start || status <= 1 ? DIM_COLOR : HIGHLIGHT_COLOR);
        invalidate();
    }

    /**
     * Fades the button from the dim style into the highlight colour.
     */
    public void highlight() {
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), DIM_COLOR, HIGHLIGHT_COLOR);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                background.setColor((int) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    /**
     * Highlights the new status with a short pulse of the button.
     */
    public void animateStatus() {
        highlight();
        animate().scaleX(1.1f).scaleY(1.1f).setDuration(150).withEndAction(new Runnable() {
            @Override
            public void run() {
                animate().scaleX(1f).scaleY(1f).setDuration(150).start();
            }
        }).start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (downloading) {
            canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), progressPaint);
        }
        super.onDraw(canvas);
    }
}
