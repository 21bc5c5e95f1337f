/*
 * A FrameLayout placeholder that paints itself white and inflates feed_default into itself, with
 * no other state or behavior.
 */
package com.meltezo.xinwenzhuan.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.xubai.taojinhao.R;

public class FeedDefault extends FrameLayout {

    public FeedDefault(Context context) {
        this(context, null);
    }

    public FeedDefault(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public FeedDefault(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);

    }

    private void initView(Context context) {
        setBackgroundColor(Color.parseColor("#ffffff"));
        // Passing this as the root attaches the layout's views directly to this frame.
        inflate(context, R.layout.feed_default, this);
    }
}
