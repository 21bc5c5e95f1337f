package com.meltezo.player.base.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meltezo.player.base.util.DisplayUtil;

/**
 * The box in the middle of the video that a swipe shows: an icon, a text (position, brightness or
 * volume) and a 0..100 bar. It centres itself in the controller it is added to.
 */
public class CenterView extends LinearLayout {
  private ImageView icon;
  private TextView textView;
  private ProgressBar progressBar;

  public CenterView(Context context) {
    super(context);
    setOrientation(VERTICAL);
    setGravity(Gravity.CENTER);
    int padding = DisplayUtil.dipToPx(context, 12);
    setPadding(padding, padding, padding, padding);
    GradientDrawable background = new GradientDrawable();
    background.setColor(0x99000000);
    background.setCornerRadius(DisplayUtil.dipToPx(context, 6));
    setBackground(background);
    icon = new ImageView(context);
    int iconSize = DisplayUtil.dipToPx(context, 36);
    addView(icon, new LayoutParams(iconSize, iconSize));
    textView = new TextView(context);
    textView.setTextColor(Color.WHITE);
    addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
    progressBar.setMax(100);
    addView(progressBar, new LayoutParams(DisplayUtil.dipToPx(context, 100), LayoutParams.WRAP_CONTENT));
    setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
        FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
  }

  public void setIcon(int resId) {
    icon.setImageResource(resId);
  }

  public void setText(CharSequence text) {
    textView.setText(text);
  }

  public void setProVisibility(int visibility) {
    progressBar.setVisibility(visibility);
  }

  public void setProPercent(int percent) {
    progressBar.setProgress(percent);
  }
}
