/*
 * Shows centered toasts with a custom text layout through the application context, plus
 * once-variants that skip a repeat of the same content within a time window. lastToast and
 * lastToastTime are shared by the short and long variants, so a long toast can suppress a short
 * one with the same content.
 */
package com.galriria.base.helper;

import android.annotation.SuppressLint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galriria.base.R;
import com.galriria.base.application.BaseApp;

@SuppressWarnings("UnusedDeclaration")
public class ToastUtils {
  private static Object lastToast;
  private static long lastToastTime;

  public static void showShort(Object content) {
    showContent(content, 0, Toast.LENGTH_SHORT);
  }

  public static void showLong(Object content) {
    showContent(content, 0, Toast.LENGTH_LONG);
  }

  public static void showShortOnce(Object content) {
    // "Saved" shown at 0 ms is skipped again at 1500 ms and shown at 2100 ms. Content is compared
    // with equals, and different content is always shown.
    if (content == null || !content.equals(lastToast) || System.currentTimeMillis() - lastToastTime >= 2 * 1000) {
      showContent(content, 0, Toast.LENGTH_SHORT);
      lastToastTime = System.currentTimeMillis();
      lastToast = content;
    }
  }

  public static void showLongOnce(Object content) {
    // Same rule as showShortOnce, with a 3500 ms window.
    if (content == null || !content.equals(lastToast) || System.currentTimeMillis() - lastToastTime >= 3 * 1000 + 500) {
      showContent(content, 0, Toast.LENGTH_LONG);
      lastToastTime = System.currentTimeMillis();
      lastToast = content;
    }
  }

  public static void showView(View v) {
    showViewWithDuration(v, Toast.LENGTH_SHORT);
  }

  @SuppressLint("InflateParams")
  private static void showContent(Object content, int iconTop, int duration) {
    // Negative icon ids are refused. Callers in this class always pass 0, meaning no icon.
    if (content == null || iconTop < 0) {
      return;
    }
    TextView tv = (TextView) LayoutInflater.from(BaseApp.instance()).inflate(R.layout.xlxl__toast, null);
    // An Integer is treated as a string resource id; anything else is shown through toString().
    if (content instanceof Integer) {
      tv.setText((Integer) content);
    } else {
      tv.setText(content.toString());
    }
    tv.setCompoundDrawablesWithIntrinsicBounds(0, iconTop, 0, 0);
    showViewWithDuration(tv, duration);
  }

  private static void showViewWithDuration(View v, int duration) {
    // Any failure while creating or showing the toast is printed and swallowed.
    try {
      Toast toast = new Toast(BaseApp.instance());
      toast.setView(v);
      toast.setDuration(duration);
      toast.setGravity(Gravity.CENTER, 0, 0);
      toast.show();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
