package com.meltezo.xinwenzhuan.helper;

import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

/**
 * Adds size and colour spans to a string. Offsets are character positions with end exclusive.
 */
public class SpanBuilder {
    private SpannableString text;

    private static SpanBuilder instance;

    private static int spanFlags = 17;

    private SpanBuilder(String text) {
        this.text = new SpannableString(text);
    }

    public static SpanBuilder create(String text) {
        // Each create replaces the shared instance; the setters return the builder they are called
        // on, so chain calls directly on the result of create.
        return instance = new SpanBuilder(text);
    }

    public SpanBuilder setAbsoluteSize(int fontSize, int start, int end) {
        // true makes the size in dip, not pixels.
        text.setSpan(new AbsoluteSizeSpan(fontSize, true), start, end, spanFlags);
        return this;
    }

    public SpanBuilder setForegroundColor(int color, int start, int end) {
        text.setSpan(new ForegroundColorSpan(color), start, end, spanFlags);
        return this;
    }

    public SpannableString build() {
        return text;
    }
}
