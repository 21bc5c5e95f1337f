package com.meltezo.xinwenzhuan.js;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The app's plain web view for news, ad and task pages. It reports its own scrolling to one
 * listener, which the pages use to tell how far a reader has gone.
 */
public class NewsWebView extends WebView {

    public interface ScrollListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    private ScrollListener scrollListener;

    public NewsWebView(Context context) {
        super(context);
    }

    public NewsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewsWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A web view made in code, e.g. one that is never shown and only loads pages ahead of time.
     */
    public static NewsWebView create(Context context) {
        return new NewsWebView(context);
    }

    /**
     * Replaces the listener; null stops the reports.
     */
    public void setOnScrollChangedListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrollChanged(l, t, oldl, oldt);
        }
    }
}
