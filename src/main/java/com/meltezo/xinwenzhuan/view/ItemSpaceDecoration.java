package com.meltezo.xinwenzhuan.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galriria.base.helper.ViewUtils;

/**
 * Leaves a 1dp gap under every list item. With drawDivider the gap is painted as a light grey
 * line; without it the list background shows through.
 */
public class ItemSpaceDecoration extends RecyclerView.ItemDecoration {

    private final int space = ViewUtils.dpToPx(1);
    private final boolean drawDivider;
    private final Paint paint = new Paint();

    public ItemSpaceDecoration() {
        this(false);
    }

    public ItemSpaceDecoration(boolean drawDivider) {
        this.drawDivider = drawDivider;
        paint.setColor(Color.parseColor("#EEEEEE"));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, space);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (!drawDivider) {
            return;
        }
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int top = child.getBottom() + (int) child.getTranslationY();
            c.drawRect(left, top, right, top + space, paint);
        }
    }
}
