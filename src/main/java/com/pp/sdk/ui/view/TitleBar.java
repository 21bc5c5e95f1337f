package com.pp.sdk.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A page's title bar: the title, and on the right a button labelled with the subtitle (shown when
 * there is one). The texts come from the TitleBarListener; a tap on the button goes to the
 * PageCallback's dispatchClick, a tap on the bar to the bar's own OnClickListener.
 */
public class TitleBar extends LinearLayout {
    private TextView title;
    private TextView button;
    private TitleBarListener listener;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        title = new TextView(context);
        title.setTextSize(18);
        title.setSingleLine();
        title.setEllipsize(TextUtils.TruncateAt.END);
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        button = new TextView(context);
        button.setVisibility(GONE);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setCallbacks(TitleBarListener listener, final PageCallback callback) {
        this.listener = listener;
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.dispatchClick(v, null);
            }
        });
    }

    public View getButton() {
        return button;
    }

    /**
     * While the page loads: the title only.
     */
    public void reset() {
        title.setText(listener != null ? listener.getTitle() : "");
        button.setVisibility(GONE);
    }

    /**
     * The page has loaded with status: the title and the subtitle button.
     */
    public void update(int status) {
        if (listener == null) return;
        title.setText(listener.getTitle());
        CharSequence subtitle = listener.getSubtitle();
        button.setText(subtitle);
        button.setVisibility(TextUtils.isEmpty(subtitle) ? GONE : VISIBLE);
    }

    public interface TitleBarListener {
        CharSequence getTitle();

        CharSequence getSubtitle();
    }
}
