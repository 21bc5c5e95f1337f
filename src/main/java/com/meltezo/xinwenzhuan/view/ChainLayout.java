/*
 * Draws a vertical chain of nodes in the left padding of a vertical `LinearLayout`. Each child
 * gets a filled circle at its vertical centre, plus a translucent ring around it. A single line
 * runs from the first node to near the bottom when there are two or more children. A child's node
 * colour comes from an Integer tag on that child, or from the default colour when there is no tag.
 */
package com.meltezo.xinwenzhuan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.galriria.base.helper.ViewUtils;

public class ChainLayout extends LinearLayout{
    private static final int ACTIVE_NODE_COLOR = Color.parseColor("#FF5645");
    public static final int DEFAULT_NODE_COLOR = Color.parseColor("#777777");
    private int nodeRadius;
    private int defaultColor;
    private int activeColor;
    private int lineColor;
    private int ringWidth;
    private Paint paint;

    public ChainLayout(Context context) {
        super(context);
        ringWidth = ViewUtils.dpToPx(3);
        init();
    }

    public ChainLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringWidth = ViewUtils.dpToPx(3);
        init();
    }

    public ChainLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ringWidth = ViewUtils.dpToPx(3);
        init();
    }

    public ChainLayout setActiveColor(int activeColor) {
        this.activeColor = activeColor;
        return this;
    }

    private void init() {
        setOrientation(VERTICAL);
        // With no left padding, 25dp is added to give the chain column room to draw.
        if (getPaddingLeft() == 0) setPadding(ViewUtils.dpToPx(25), 0, 0, 0);
        nodeRadius = ViewUtils.dpToPx(4);
        activeColor = ACTIVE_NODE_COLOR;
        // Lines and untagged nodes share the grey colour. `setActiveColor` changes `activeColor`,
        // but `onDraw` never reads it.
        defaultColor = lineColor = DEFAULT_NODE_COLOR;
        // A `LinearLayout` skips `onDraw` by default, so this is needed for the chain to appear.
        setWillNotDraw(false);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int childCount = getChildCount();
        if (childCount > 0) {
            View first = getChildAt(0);
            // The chain is centred in the left padding. For example, a padding of 75 px gives (75
            // + 1) / 2 = 38.
            int centerX = (getPaddingLeft() + 1) / 2;
            // The first child's vertical middle, which is where the line starts.
            int centerY = (int) (first.getY() + (first.getHeight() + 1) / 2);
            if (childCount > 1) {
                paint.setColor(lineColor);
                paint.setStrokeWidth(1.5f);
                // The line ends 8dp above the view's bottom, not at the last child.
                canvas.drawLine(centerX, centerY, centerX, getHeight() - ViewUtils.dpToPx(8), paint);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(getNodeColor(first));
            canvas.drawCircle(centerX, centerY, nodeRadius, paint);
            // Keeps the node's RGB and sets the alpha to 0x50, so the larger ring is a translucent
            // halo drawn over the solid node.
            paint.setColor(getNodeColor(first) & 0xffffff | 0x50000000);
            canvas.drawCircle(centerX, centerY, nodeRadius + ringWidth, paint);
            // The remaining children get the same solid node and ring at their own vertical
            // middle.
            for(int i = 1; i < childCount; i++) {
                View sub = getChildAt(i);
                paint.setColor(getNodeColor(sub));
                canvas.drawCircle(centerX, sub.getY() + (sub.getHeight() + 1) / 2, nodeRadius, paint);
                paint.setColor(getNodeColor(sub) & 0xffffff | 0x50000000);
                float start = sub.getY();
                canvas.drawCircle(centerX, ((sub.getHeight() + 1) / 2) + start, nodeRadius + ringWidth, paint);
            }
        }
    }

    public int getNodeColor(View child) {
        // The tag must be an Integer or null. Any other tag type throws a `ClassCastException`
        // here.
        Integer color = (Integer) child.getTag();
        return color == null ? defaultColor : color;
    }
}
