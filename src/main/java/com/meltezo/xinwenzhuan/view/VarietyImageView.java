package com.meltezo.xinwenzhuan.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Full-size picture of a lock screen page. The bitmap handed to setmBitmap is scaled to cover the
 * whole view and centred, cutting off what overhangs; without one nothing is drawn.
 */
public class VarietyImageView extends View {

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Matrix drawMatrix = new Matrix();
    private Bitmap mBitmap;

    public VarietyImageView(Context context) {
        this(context, null);
    }

    public VarietyImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VarietyImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setmBitmap(Bitmap bitmap) {
        this.mBitmap = bitmap;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null || mBitmap.isRecycled() || mBitmap.getWidth() == 0 || mBitmap.getHeight() == 0) {
            return;
        }
        float s = Math.max(getWidth() / (float) mBitmap.getWidth(), getHeight() / (float) mBitmap.getHeight());
        drawMatrix.setScale(s, s);
        drawMatrix.postTranslate((getWidth() - mBitmap.getWidth() * s) / 2f, (getHeight() - mBitmap.getHeight() * s) / 2f);
        canvas.drawBitmap(mBitmap, drawMatrix, paint);
    }
}
