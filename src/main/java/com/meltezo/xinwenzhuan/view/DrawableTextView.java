/*
 * Centers the text together with one compound drawable by recomputing padding just before each
 * draw. A left or right drawable gets equal left and right padding. Otherwise a top or bottom
 * drawable gets equal top and bottom padding, with the text size standing in for the text height.
 */
package com.meltezo.xinwenzhuan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * Description：中心对齐包含drawable的TextView
 */
public class DrawableTextView extends AppCompatTextView {
    public DrawableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DrawableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableTextView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] drawables = this.getCompoundDrawables();
        if (drawables != null) {
            Drawable drawableLeft = drawables[0];
            Drawable drawableTop = drawables[1];
            Drawable drawableRight = drawables[2];
            Drawable drawableBottom = drawables[3];

            if (drawableLeft != null || drawableRight != null) {
                float textWidth = this.getPaint().measureText(getText().toString());
                int drawablePadding = this.getCompoundDrawablePadding();
                int drawableWidth = 0;
                // When both side drawables exist, only the left one's width is counted.
                if (drawableLeft != null) {
                    drawableWidth = drawableLeft.getIntrinsicWidth();
                } else if (drawableRight != null) {
                    drawableWidth = drawableRight.getIntrinsicWidth();
                }
                float bodyWidth = textWidth + drawableWidth + drawablePadding;
                // Example: width 300, text 100, drawable 24 and padding 8 give a 132 px body and
                // 84 px of padding on each side.
                int offset = (int) ((getWidth() - bodyWidth) / 2);
                setPadding(offset, getPaddingTop(), offset, getPaddingBottom());

            } else if (drawableTop != null || drawableBottom != null) {
                float textSize = this.getTextSize();
                int drawablePadding = this.getCompoundDrawablePadding();
                int drawableHeight = 0;
                if (drawableTop != null) {
                    drawableHeight = drawableTop.getIntrinsicHeight();
                } else if (drawableBottom != null) {
                    drawableHeight = drawableBottom.getIntrinsicHeight();
                }
                // Only one line of text is allowed for, since textSize alone stands for the text
                // height.
                float bodyHeight = textSize + drawableHeight + drawablePadding;
                int offset = (int) ((getHeight() - bodyHeight) / 2);
                setPadding(getPaddingLeft(), offset, getPaddingRight(), offset);
            }
        }

        super.onDraw(canvas);
    }
}
