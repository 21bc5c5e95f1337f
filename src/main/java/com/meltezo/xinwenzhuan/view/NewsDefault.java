/*
 * A white FrameLayout that inflates the news_default layout into itself; every constructor passes
 * through the three-argument one, so the layout is inflated once per instance.
 */
package com.meltezo.xinwenzhuan.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.xubai.taojinhao.R;

/**
 * 新闻页面列表默认的显示的view
 */
public class NewsDefault extends FrameLayout {
    public NewsDefault(Context context) {
        this(context, null);
    }

    public NewsDefault(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public NewsDefault(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setBackgroundColor(Color.parseColor("#ffffff"));
        inflate(context, R.layout.news_default, this);
    }
}
