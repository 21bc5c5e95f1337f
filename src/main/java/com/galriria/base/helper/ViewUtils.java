package com.galriria.base.helper;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.galriria.base.application.BaseApp;

/**
 * View helpers. Sizes without a Context come from the system display metrics. show and hide skip
 * null views; hide means GONE.
 */
@SuppressWarnings("UnusedDeclaration")
public class ViewUtils {
  public static int screenWidth = getScreenWidth();
  public static int screenHeight = getScreenHeight();
  public static float dpi = getDisplayMetrics().density;
  public static int densityDpi = getDisplayMetrics().densityDpi;

  //-------------------------- visibility --------------------------
  public static void show(View... views) {
    setVisibility(View.VISIBLE, views);
  }

  public static void hide(View... views) {
    setVisibility(View.GONE, views);
  }

  public static void setVisible(View view, boolean visible) {
    setVisibility(visible ? View.VISIBLE : View.GONE, view);
  }

  public static boolean isVisible(View view) {
    return view != null && view.getVisibility() == View.VISIBLE;
  }

  private static void setVisibility(int visibility, View... views) {
    for (View v : views) {
      if (v != null) {
        v.setVisibility(visibility);
      }
    }
  }

  /**
   * Throws NullPointerException for a null view, otherwise returns it.
   */
  public static <V extends View> V requireView(V view) {
    if (view == null) {
      throw new NullPointerException("view is null");
    }
    return view;
  }

  /**
   * Null when the view is null or has no such child.
   */
  public static <V extends View> V findViewById(View view, int id) {
    return view == null ? null : (V) view.findViewById(id);
  }

  /**
   * Takes the view out of its parent, if it has one.
   */
  public static void remove(View view) {
    ViewParent parent = view == null ? null : view.getParent();
    if (parent instanceof ViewGroup) {
      ((ViewGroup) parent).removeView(view);
    }
  }

  //-------------------------- inflate --------------------------
  /**
   * Inflates with parent's layout params but does not attach the view.
   */
  public static View inflate(int layoutId, ViewGroup parent) {
    return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
  }

  /**
   * Inflates, adds the view as the last child of parent and returns the view (not the parent).
   */
  public static View inflateInto(int layoutId, ViewGroup parent) {
    View view = inflate(layoutId, parent);
    parent.addView(view);
    return view;
  }

  //-------------------------- size --------------------------
  public static void setHeight(View view, int height) {
    ViewGroup.LayoutParams p = view.getLayoutParams();
    p.height = height;
    view.setLayoutParams(p);
  }

  /**
   * Measures and lays out a detached view at exactly width x height pixels, so it can be drawn.
   */
  public static void layoutView(View view, int width, int height) {
    view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    view.layout(0, 0, width, height);
  }

  public static DisplayMetrics getDisplayMetrics() {
    return Resources.getSystem().getDisplayMetrics();
  }

  public static int dpToPx(int dp) {
    return Math.round(dp * getDisplayMetrics().density);
  }

  public static int getScreenWidth() {
    return getDisplayMetrics().widthPixels;
  }

  public static int getScreenHeight() {
    return getDisplayMetrics().heightPixels;
  }

  public static int getScreenWidth(Context context) {
    return context.getResources().getDisplayMetrics().widthPixels;
  }

  public static int getScreenHeight(Context context) {
    return context.getResources().getDisplayMetrics().heightPixels;
  }

  public static int getDimenPixels(Resources res, int dimenId) {
    return res.getDimensionPixelSize(dimenId);
  }

  /**
   * 0 when the system defines no status bar height.
   */
  public static int getStatusBarHeight(Resources res) {
    int id = res.getIdentifier("status_bar_height", "dimen", "android");
    return id > 0 ? res.getDimensionPixelSize(id) : 0;
  }

  public static int getStatusBarHeight(Context context) {
    return getStatusBarHeight(context.getResources());
  }

  /**
   * 0 when the system defines no navigation bar height.
   */
  public static int getNavigationBarHeight() {
    Resources res = Resources.getSystem();
    int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
    return id > 0 ? res.getDimensionPixelSize(id) : 0;
  }

  //-------------------------- keyboard --------------------------
  /**
   * Hides the soft keyboard of the activity's window.
   */
  public static void hideKeyboard(Activity activity) {
    View focus = activity.getCurrentFocus();
    View v = focus != null ? focus : activity.getWindow().getDecorView();
    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
  }

  public static void showKeyboard(EditText editText) {
    editText.requestFocus();
    InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
  }

  /**
   * Shows the keyboard for whichever view has the focus.
   */
  public static void showKeyboard() {
    InputMethodManager imm = (InputMethodManager) BaseApp.instance().getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
  }

  //-------------------------- style --------------------------
  public static void tintAll(int color, TextView... views) {
    for (TextView v : views) {
      v.setTextColor(color);
    }
  }

  public static void underline(TextView textView) {
    textView.getPaint().setFlags(textView.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
  }

  public static void styleText(TextView textView) {
    textView.getPaint().setFakeBoldText(true);
  }

  public static void makeTransparent(View view) {
    view.setBackgroundColor(Color.TRANSPARENT);
  }

  /**
   * Notifications follow the system night mode, so a dark background means night mode is on.
   */
  public static boolean isNotificationBackgroundDark(Context context) {
    return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
  }

  //-------------------------- animation --------------------------
  /**
   * Fades the view in over 300 ms.
   */
  public static void animateIn(View view) {
    AlphaAnimation a = new AlphaAnimation(0f, 1f);
    a.setDuration(300);
    view.startAnimation(a);
  }

  /**
   * A pulse that repeats until stopAnimation: the view grows to 110% and back.
   */
  public static void startAnimation(View view) {
    animate(view, 600);
  }

  /**
   * The repeating pulse of startAnimation, each half taking duration ms.
   */
  public static void animate(View view, int duration) {
    ScaleAnimation a = new ScaleAnimation(1f, 1.1f, 1f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    a.setDuration(duration);
    a.setRepeatCount(Animation.INFINITE);
    a.setRepeatMode(Animation.REVERSE);
    view.startAnimation(a);
  }

  public static void stopAnimation(View view) {
    view.clearAnimation();
  }
}
