/*
 * Turns an `EditText` into one with a clear icon in the right compound drawable slot. The icon is
 * present only while there is text. A text watcher refreshes it after every change. A touch-down
 * on the right compound area empties the field, unless clearing is disabled.
 */
package com.meltezo.xinwenzhuan.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.galriria.base.helper.ViewUtils;
import com.xubai.taojinhao.R;

public class ClearableEditText extends AppCompatEditText {

    private Drawable clearIcon;
    private boolean clearDisabled;

    public ClearableEditText(Context context) {
        super(context);
        init(context, null);
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(final Context context, AttributeSet attrs) {

        TypedArray attrArray = context.obtainStyledAttributes(attrs, R.styleable.ClearableEditText);
        // Reads the first attribute of the `ClearableEditText` styleable as the icon resource. It
        // falls back to the search bar clear icon.
        int clearIndex = attrArray.getResourceId(0, R.mipmap.icon_searchbar_clear);
        this.clearIcon = getResources().getDrawable(clearIndex);

        // Called before the watcher is added, so the initial text decides whether the icon is
        // shown.
        updateClearIcon();

        attrArray.recycle();

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearIcon();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int eventX = (int) event.getX();
            // The hit zone runs from the view's width minus the compound padding on the right up
            // to the width. For example, a width of 300 and a padding of 60 make x from 240 to 299
            // clear the text.
            if (!clearDisabled && eventX >= (getWidth() - getCompoundPaddingRight()) && eventX < getWidth()) {
                // Clearing fires `afterTextChanged`, which removes the icon.
                setText("");
            }
        }

        // The event always reaches `super`, so a touch that clears the text still moves the cursor
        // and focus as normal.
        return super.onTouchEvent(event);
    }

    public void setClearDisabled(boolean b) {
        clearDisabled = b;
    }

    public void updateClearIcon() {
        Drawable[] drawables = getCompoundDrawables();
        // `getCompoundDrawables` returns left, top, right, bottom. Only the right slot is
        // replaced, so the others are kept.
        if (length() > 0) {
            setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], clearIcon, drawables[3]);
            // Showing the icon sets the right padding to 12dp. Removing it does not restore the
            // earlier padding.
            setPadding(getPaddingLeft(), getPaddingTop(), ViewUtils.dpToPx(12), getPaddingBottom());
        } else {
            setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], null, drawables[3]);
        }
    }

    public void setClearIcon(@DrawableRes int res) {
        // The new icon takes effect at once if the field has text.
        clearIcon = getResources().getDrawable(res);
        updateClearIcon();
    }
}
