/*
 * An AppCompatImageView that fills in a zero dimension from the other one using aspectRatio. The
 * ratio comes from the view's styleable attributes and defaults to 1. setAspectRatio only stores
 * the value, so it takes effect at the next measure pass.
 */
package com.meltezo.xinwenzhuan.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import com.xubai.taojinhao.R;

/**
 * 一个宽高固定比例的image
 */
public class PercentImageView extends AppCompatImageView {
    private float aspectRatio;

    public PercentImageView(Context context) {
        this(context, null);
    }

    public PercentImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PercentImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PercentImageView);
        // Index 0 is the first attribute of R.styleable.PercentImageView; the default of 1 makes
        // the missing side equal to the given side.
        aspectRatio = a.getFloat(0, 1);
        a.recycle();
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        // Sizes come from the specs, not from super's result. A zero width becomes height times
        // ratio, and a zero height becomes width times ratio (e.g. width 200, ratio 1.5 gives
        // height 300). When both sizes are zero both stay 0, and when both are non-zero they are
        // used as given.
        if (width == 0) {
            width = (int) (height * (aspectRatio));
        } else if (height == 0) {
            height = (int) (width * (aspectRatio));
        }
        setMeasuredDimension(width, height);
    }
}
