/*
 * Shows text cut to a set number of lines, ending in a clickable expand label. setOriginText and
 * onAttachedToWindow both post setExpandedText. That method sets the full text and reads the
 * resulting layout. If the text runs past maxLines, it rebuilds the first lines with an ellipsis
 * and the label as clickable spans. Tapping the label restores the full text. Tapping the rest, or
 * after expanding the whole view, calls OnOtherPartClickListener.
 */
package com.meltezo.xinwenzhuan.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;

import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.xubai.taojinhao.R;

/**
 * Description：可展开全文的TextView
 */

public class ExpandableTextView extends AppCompatTextView {

    private String originText;
    private String expandLabel = "全文";
    /**
     * The constructor replaces this with the styled value at index 2, whose default is 2, not 4.
     */
    private int maxLines = 4;

    private OnOtherPartClickListener otherPartListener;
    private int expandColor;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandableTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ExpandableTextView);
        maxLines = ta.getInt(2, 2);
        String label = ta.getString(1);
        if (label != null) {
            expandLabel = label;
        }
        expandColor = ta.getColor(0, Color.parseColor("#FC3B40"));

        ta.recycle();
    }

    public void setOriginText(final String originText) {
        this.originText = originText;

        // Posted because getLayout() is null until the text has been laid out, and then no
        // truncation would happen.
        post(new Runnable() {
            @Override
            public void run() {
                setExpandedText(originText);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Truncation is applied again each time the view is attached.
        post(new Runnable() {
            @Override
            public void run() {
                setExpandedText(originText);
            }
        });
    }

    public void setExpandedText(String originText) {
        setText(originText);

        Layout layout = getLayout();
        if (layout != null && layout.getLineCount() > maxLines) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < maxLines; i++) {
                // Copies each of the first maxLines lines through the layout's character offsets,
                // which index into originText.
                builder.append(originText.substring(layout.getLineStart(i), layout.getLineEnd(i)));
            }

            // The last three kept characters become "...". With maxLines 2 and lines "abcdefgh"
            // and "ijklmnop", the text is "abcdefghijklm" followed by "..." and the label.
            builder.delete(builder.length() - 3, builder.length()).append("...").append(expandLabel);


            SpannableString spannableString = new SpannableString(builder);
            int expandLabelStart = builder.length() - expandLabel.length();
            spannableString.setSpan(new ExpandSpan(), expandLabelStart, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // The ellipsis falls inside this span, which covers everything before the label.
            spannableString.setSpan(new OtherPartSpan(), 0, builder.length() - expandLabel.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            setText(spannableString);
            // LinkMovementMethod is what routes taps to the ClickableSpans.
            setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    public void setOnClickOtherPartListener(OnOtherPartClickListener otherPartListener) {
        this.otherPartListener = otherPartListener;
    }

    class ExpandSpan extends ClickableSpan {

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(expandColor);
            ds.setUnderlineText(false);        //去掉下划线
        }

        @Override
        public void onClick(View widget) {
            setText(originText);
            // Lifts the line limit so the whole text can show.
            setMaxLines(Integer.MAX_VALUE);

            // After 300 ms, any tap on the view calls otherPartListener between CrashTrail enter
            // and end calls.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CrashTrail.getInstance().onClickEventEnter(v, ExpandableTextView.class);
                            if (otherPartListener != null) {
                                otherPartListener.onOtherPartClick();
                            }
                            CrashTrail.getInstance().onClickEventEnd(v, ExpandableTextView.class);
                        }
                    });
                }
            }, 300);
            requestLayout();
        }
    }

    //可点击的
    class OtherPartSpan extends ClickableSpan {

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(ExpandableTextView.this.getCurrentTextColor());
            ds.setUnderlineText(false);        //去掉下划线
        }

        @Override
        public void onClick(View widget) {
            if (otherPartListener != null) {
                otherPartListener.onOtherPartClick();
            }
        }
    }

    public interface OnOtherPartClickListener {
        void onOtherPartClick();
    }
}
