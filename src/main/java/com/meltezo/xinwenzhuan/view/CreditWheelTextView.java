/*
 * Animates a numeric TextView from its old value to a new one by rolling each character upward
 * like a wheel. setTargetText captures the shown text as displayedText and stores the new value.
 * startRoll can pad the old text, starts one staggered ValueAnimator per character of both
 * strings, then sets the real text to the target. Each animator writes a vertical offset into
 * currentOffsets or targetOffsets through WheelValueListener and invalidates. onDraw then paints
 * the old characters moving up and out while the new ones rise from one view height below, after
 * an optional icon.
 */
package com.meltezo.xinwenzhuan.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.galriria.base.StringUtil;
import com.xubai.taojinhao.R;

/**
 * Description：现金变化view
 */

public class CreditWheelTextView extends AppCompatTextView {

    private CharSequence targetText;
    private CharSequence displayedText;
    private Drawable iconDrawable;
    /**
     * Raw pixels here. The three-argument constructor replaces this with 10dp or the styled value,
     * but the one-argument constructor skips init, so this value and a density of 0 remain.
     */
    private float iconSpacing = 10;

    private int viewHeight;

    private int duration = 1000;//动画时间总长

    private int staggerTime = 1000;//字符变换动画交错时间

    private long startOffset = 0;//延迟时间

    /**
     * One vertical offset per character of displayedText and targetText, filled by the animators
     * and read in drawText. Their lengths must match those strings for onDraw to take the animated
     * path.
     */
    private int[] currentOffsets;
    private int[] targetOffsets;

    private ValueAnimator animator;

    private boolean animated = true;//是否显示动画

    private float density;

    public CreditWheelTextView(Context context) {
        super(context);
    }

    public CreditWheelTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CreditWheelTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);

        // init sets the 10dp default spacing before the styled value is read.
        init(context);

        // Styled index 1 holds the icon and index 0 the spacing. getDimension falls back to the
        // value init just stored.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CreditWheelTextView);
        iconDrawable = ta.getDrawable(1);
        iconSpacing = ta.getDimension(0, iconSpacing);
        ta.recycle();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewHeight = h;
    }

    private void init(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        iconSpacing = dpToPx(10);
    }

    private int dpToPx(float value){
        // Rounds to the nearest pixel: density 2.75 and 10dp give 27.5 + 0.5 = 28.
        return (int) (density * value + 0.5f);
    }

    public CreditWheelTextView setTargetText(CharSequence text) {
        targetText = text;
        // The current text becomes the "from" string of the roll, so call this before the text
        // changes and before startRoll.
        displayedText = getText();

        return this;
    }

    /**
     * @param isAdd 是否是增加
     */
    public void startRoll(boolean isAdd) {
        // A null or empty target does nothing. With animation off, the target is shown at once.
        if (!TextUtils.isEmpty(targetText)) {
            if (!animated) {
                setText(targetText);
            } else {
                //因为现金是要加在后面
                int targetTextLength = targetText.length();
                int length = displayedText.length();
                // Only a growing value is padded, so its digits line up column by column with the
                // longer target. Non-blank old text must parse as a number, since Float.valueOf
                // and Double.parseDouble throw NumberFormatException otherwise.
                if (targetTextLength > length && isAdd) {
                    int offset = targetTextLength - length;
                    if (targetText.toString().contains(".")) {
                        float display = 0;
                        //如果无数字
                        if (!isBlank(displayedText.toString())) {
                            display = Float.valueOf(String.valueOf(displayedText));
                        }
                        //因为第一次"."也会算一个字符，所以两位现金要加2
                        displayedText = String.format("%." + (2 + offset) + "f", display);
                        setText(displayedText);
                    } else {
                        // Zero-pads to the target length: "7" rolling to "120" uses "%03d" and
                        // becomes "007".
                        String format = "%0" + targetTextLength + "d";
                        int display = 0;
                        if (!isBlank(displayedText.toString())) {
                            display = (int) Double.parseDouble(displayedText.toString());
                        }
                        displayedText = String.format(format, display);
                        setText(displayedText);
                    }
                }
               // Both strings stay in fields after setText, so the next onDraw finds
               // currentOffsets matching displayedText and draws the roll instead of the plain
               // text.
               startAnimators();
               setText(targetText);
            }
        }
    }

    private void startAnimators() {
        currentOffsets = new int[displayedText.length()];
        targetOffsets = new int[targetText.length()];

        int dividend = staggerTime;
        // Spreads start delays over staggerTime. With 1000 ms and 4 characters the interval is
        // 250, giving delays of 0, 250, 500 and 750 ms plus startOffset.
        int divisor = displayedText.length() == 0 ? 1 : displayedText.length();
        //避免除以0
        int interval = dividend / divisor;

        for (int i = 0; i < displayedText.length(); i++) {
            int startOffset = interval * i;
            animator = ValueAnimator.ofInt(0, viewHeight);
            animator.setDuration(duration);
            animator.setStartDelay(startOffset + this.startOffset);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.addUpdateListener(new WheelValueListener(i, currentOffsets));
            animator.start();
        }

        dividend = staggerTime;
        divisor = targetText.length() == 0 ? 1 : targetText.length();
        //避免除以0
        interval = dividend / divisor;

        for (int i = 0; i < targetText.length(); i++) {
            int startOffset = interval * i;
            animator = ValueAnimator.ofInt(0, viewHeight);
            animator.setDuration(duration);
            animator.setStartDelay(startOffset + this.startOffset);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.addUpdateListener(new WheelValueListener(i, targetOffsets));
            animator.start();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint paint = getPaint();
        if (TextUtils.isEmpty(displayedText) || currentOffsets == null || displayedText.length() != currentOffsets.length) {
            drawText(canvas, paint, false);
        } else {
            drawText(canvas, paint, true);
        }
    }

    private void drawText(Canvas canvas, TextPaint paint, boolean animated) {
        paint.setColor(getCurrentTextColor());
        float cellHeight = getTopSpace();
        drawIcon(canvas);
        float offsetX = 0f;
        if (!animated) {
            // The plain path resyncs displayedText with getText(), which changes what onDraw's
            // next length check compares against.
            displayedText = getText();
            for (int i = 0; i < displayedText.length(); i++) {
                float cellWidth = paint.measureText(displayedText, i, i + 1);
                canvas.drawText(displayedText, i, i + 1, offsetX, getHeight() - cellHeight + getPaddingTop(), paint);
                offsetX += cellWidth;
            }
        } else {
            for (int i = 0; i < displayedText.length(); i++) {
                float value = currentOffsets[i];
                float cellWidth = paint.measureText(displayedText, i, i + 1);
                canvas.drawText(displayedText, i, i + 1, offsetX, getHeight() - cellHeight + getPaddingTop() - value, paint);
                offsetX += cellWidth;
            }

            float targetX = 0f;
            for (int i = 0; i < targetText.length(); i++) {
                float value = targetOffsets[i];
                float targetWidth = paint.measureText(targetText, i, i + 1);
                // New characters start one view height lower (getHeight() * 2). When their offset
                // reaches viewHeight they land on the same baseline the plain path uses.
                canvas.drawText(targetText, i, i + 1, targetX, getHeight() * 2 - cellHeight + getPaddingTop() - value, paint);
                targetX += targetWidth;
            }
        }
    }

    private void drawIcon(Canvas canvas) {
        if (iconDrawable != null) {
            iconDrawable.setBounds(0, 0, iconDrawable.getIntrinsicWidth(), iconDrawable.getIntrinsicHeight());
            canvas.save();
            canvas.translate(0, getTopSpace());
            iconDrawable.draw(canvas);
            canvas.restore();
            // This translation is outside save/restore, so it stays in effect and pushes the text
            // drawn next to the right by the icon width plus iconSpacing.
            canvas.translate(iconDrawable.getIntrinsicWidth() + iconSpacing, 0);
        }
    }

    public float getTopSpace() {
        String curText = getText().toString();

        // Returns the space above the glyph: half the height when there is no text, otherwise half
        // of what the first character's bounds leave free. For example, height 60 with a 20 px
        // tall glyph gives 20.
        float cellHeight;
        if (StringUtil.isEmpty(curText)) {
            cellHeight = getHeight() / 2;
        } else {
            Rect textBounds = new Rect();
            getPaint().getTextBounds(curText, 0, 1, textBounds);
            int height = textBounds.bottom - textBounds.top;
            cellHeight = (getHeight() - height) / 2;
        }
        return cellHeight;
    }

    public String getCurText(){
        if (displayedText == null || isBlank(displayedText.toString())){
            // A null or blank value reads as "0.00", and that string is also stored back into
            // displayedText.
            displayedText = "0.00";
        }
        return displayedText.toString();
    }

    public static boolean isBlank(String str) {
        return isNullOrEmpty(str) || str.trim().isEmpty();
    }

    public static boolean isNullOrEmpty(String str) {
        return str == null || str.isEmpty();
    }

    /**
     * Each instance writes one animator's value into a fixed slot of the array it was given, then
     * invalidates. Listeners from an earlier roll keep writing into that roll's arrays.
     */
    class WheelValueListener implements ValueAnimator.AnimatorUpdateListener {
        private int index = 0;
        private int[] values;

        public WheelValueListener(int index, int[] values) {
            this.index = index;
            this.values = values;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            values[index] = (int) animation.getAnimatedValue();
            invalidate();
        }
    }
}
