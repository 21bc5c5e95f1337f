/*
 * Helpers for EditText: switching a password field between masked and plain text, coloring its
 * hint, and reading trimmed input.
 */
package com.galriria.base.helper;

import android.text.InputType;
import android.widget.EditText;

import com.meltezo.xinwenzhuan.helper.SpanBuilder;

public class EditTextUtils {
  public static void setTextVisible(EditText editText, boolean isVisible) {
    if (editText == null) return;
    if (isVisible) {
      editText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
    } else {
      editText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
    }
    // Moves the cursor after the last character once the input type has changed.
    editText.setSelection(editText.getEditableText().length());
  }

  public static void setStyledHint(EditText editText, String hint, int hintColor) {
    // The color span covers the whole hint, from 0 to its length.
    editText.setHint(SpanBuilder.create(hint).setForegroundColor(hintColor, 0, hint.length()).build());
  }

  public static String getText(EditText editText) {
    return editText.getText().toString().trim();
  }
}
