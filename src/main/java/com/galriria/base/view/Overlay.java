package com.galriria.base.view;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galriria.base.ActionCallback;
import com.galriria.base.R;
import com.galriria.base.StringUtil;

import java.util.List;

import base.overlay.content.OverlayContent;

/**
 * A layer over the whole activity: a dimmed backdrop with the layout (layoutRes) in its middle.
 * show() adds it to the activity's content; dismiss() removes it. A tap on the backdrop, or a back
 * press, dismisses it when it is cancelable. OnOverlayCreated binds the layout each time it is
 * created. withMessage() makes a message dialog with a title, a message and two buttons; sheet()
 * a list of choices at the bottom.
 */
public class Overlay extends Fragment {
  private static final int DIM = 0x99000000;

  public int layoutRes;
  //浮层内发起的请求, 随浮层释放
  public final OverlayContent content = new OverlayContent();
  protected View rootView;
  private View contentView;
  private FrameLayout container;

  private OnOverlayCreated onCreated;
  private OnOverlayClick onOverlayClick;
  private ActionCallback onDismiss;
  private ActionCallback onPause;
  private boolean cancelable = true;
  private boolean fullScreen;
  private boolean transparent;
  private boolean outsideTouchable;
  private boolean keepAlive;
  private boolean noAnimation;
  private boolean hidden;
  private boolean touchable = true;
  private boolean anchorBelow;
  private View anchorView;

  //消息对话框
  private boolean messageDialog;
  private String title;
  private String message;
  private String positiveText = "确定";
  private String negativeText = "取消";
  private ActionCallback onPositive;
  private ActionCallback onNegative;
  private boolean singleButton;
  private boolean centerContent;

  //选择列表
  private List<String> sheetItems;
  private Sheet.SheetListener sheetListener;

  public interface OnOverlayCreated {
    void onCreated(Overlay overlay, View contentView);
  }

  /**
   * A tap on the backdrop, outside the layout; it replaces the cancelable dismiss.
   */
  public interface OnOverlayClick {
    void onClick(Overlay overlay, View contentView);
  }

  public static class Sheet {
    public interface SheetListener {
      void onSelect(int position);
    }
  }

  public static Overlay create(int layoutRes) {
    Overlay overlay = new Overlay();
    overlay.layoutRes = layoutRes;
    return overlay;
  }

  public static Overlay withMessage(String message) {
    Overlay overlay = create(R.layout.base_overlay_message);
    overlay.messageDialog = true;
    overlay.message = message;
    return overlay;
  }

  /**
   * The items in a list at the bottom; a tap selects one and dismisses the sheet.
   */
  public static Overlay sheet(List<String> items, Sheet.SheetListener listener) {
    Overlay overlay = new Overlay();
    overlay.sheetItems = items;
    overlay.sheetListener = listener;
    return overlay;
  }

  //-------------------------- settings --------------------------
  public Overlay setOnCreated(OnOverlayCreated onCreated) {
    this.onCreated = onCreated;
    return this;
  }

  public Overlay setOnOverlayClick(OnOverlayClick onOverlayClick) {
    this.onOverlayClick = onOverlayClick;
    return this;
  }

  public Overlay setOnDismiss(ActionCallback onDismiss) {
    this.onDismiss = onDismiss;
    return this;
  }

  public Overlay setOnPause(ActionCallback onPause) {
    this.onPause = onPause;
    return this;
  }

  //返回键及点击背景可关闭
  public Overlay setCancelable(boolean cancelable) {
    this.cancelable = cancelable;
    return this;
  }

  //布局铺满整个浮层
  public Overlay setFullScreen(boolean fullScreen) {
    this.fullScreen = fullScreen;
    return this;
  }

  //无背景色
  public Overlay transparent() {
    this.transparent = true;
    return this;
  }

  /**
   * Touches outside the layout go to the screen below, and back presses are not taken.
   */
  public Overlay outsideTouchable(boolean outsideTouchable) {
    this.outsideTouchable = outsideTouchable;
    return this;
  }

  /**
   * The layout is kept when dismissed and shown again as it was, without OnOverlayCreated.
   */
  public Overlay keepAlive(boolean keepAlive) {
    this.keepAlive = keepAlive;
    return this;
  }

  public Overlay noAnimation() {
    this.noAnimation = true;
    return this;
  }

  /**
   * Puts the layout just below (or above) anchor instead of in the middle.
   */
  public Overlay anchor(boolean below, View anchor) {
    this.anchorBelow = below;
    this.anchorView = anchor;
    return this;
  }

  public Overlay setTitle(String title) {
    this.title = title;
    return this;
  }

  public Overlay setPositiveText(String positiveText) {
    this.positiveText = positiveText;
    return this;
  }

  public Overlay setNegativeText(String negativeText) {
    this.negativeText = negativeText;
    return this;
  }

  public Overlay onPositive(ActionCallback onPositive) {
    this.onPositive = onPositive;
    return this;
  }

  public Overlay onNegative(ActionCallback onNegative) {
    this.onNegative = onNegative;
    return this;
  }

  //只有确定按钮
  public Overlay singleButton() {
    this.singleButton = true;
    return this;
  }

  public Overlay centerContent() {
    this.centerContent = true;
    return this;
  }

  //-------------------------- show / dismiss --------------------------
  public Overlay show(FragmentActivity activity) {
    activity.getSupportFragmentManager().beginTransaction()
        .add(android.R.id.content, this, getClass().getName() + "@" + System.identityHashCode(this))
        .commitAllowingStateLoss();
    return this;
  }

  public void dismiss() {
    if (isAdded()) {
      getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
      if (onDismiss != null) {
        onDismiss.call();
      }
    }
  }

  //暂时隐藏, 不关闭
  public void setHidden(boolean hidden) {
    this.hidden = hidden;
    if (rootView != null) {
      rootView.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
    }
  }

  //不接收触摸时, 触摸交给下层
  public void setTouchable(boolean touchable) {
    this.touchable = touchable;
  }

  /**
   * Called by BaseActivity on a back press; true when this overlay took it.
   */
  public boolean onBackPressed() {
    if (hidden || outsideTouchable) {
      return false;
    }
    if (cancelable) {
      dismiss();
    }
    return true;
  }

  //-------------------------- views --------------------------
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
    FrameLayout root = new FrameLayout(inflater.getContext()) {
      @Override
      public boolean dispatchTouchEvent(MotionEvent ev) {
        return touchable && super.dispatchTouchEvent(ev);
      }
    };
    if (!transparent) {
      root.setBackgroundColor(DIM);
    }
    if (!outsideTouchable) {
      root.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (onOverlayClick != null) {
            onOverlayClick.onClick(Overlay.this, contentView);
          } else if (cancelable) {
            dismiss();
          }
        }
      });
    }
    boolean reuse = keepAlive && contentView != null;
    container = new FrameLayout(inflater.getContext());
    container.setClickable(true);
    if (reuse) {
      ((ViewGroup) contentView.getParent()).removeView(contentView);
    } else {
      contentView = sheetItems != null ? createSheet(inflater) : inflater.inflate(layoutRes, container, false);
    }
    container.addView(contentView);
    FrameLayout.LayoutParams params;
    if (fullScreen) {
      params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    } else {
      params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      params.gravity = anchorView != null ? Gravity.TOP | Gravity.CENTER_HORIZONTAL
          : sheetItems != null ? Gravity.BOTTOM : Gravity.CENTER;
    }
    root.addView(container, params);
    rootView = root;
    rootView.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
    if (!reuse) {
      if (messageDialog) {
        bindMessage(contentView);
      }
      if (onCreated != null) {
        onCreated.onCreated(this, contentView);
      }
    }
    return rootView;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    if (anchorView != null) {
      anchorView.post(new Runnable() {
        @Override
        public void run() {
          placeAtAnchor();
        }
      });
    }
    if (!noAnimation) {
      container.setAlpha(0f);
      container.animate().alpha(1f).setDuration(200).start();
    }
  }

  private void placeAtAnchor() {
    if (container == null) {
      return;
    }
    int[] anchorAt = new int[2];
    int[] rootAt = new int[2];
    anchorView.getLocationOnScreen(anchorAt);
    rootView.getLocationOnScreen(rootAt);
    int top = anchorAt[1] - rootAt[1];
    container.setY(anchorBelow ? top + anchorView.getHeight() : top - container.getHeight());
  }

  @Override
  public void onPause() {
    super.onPause();
    if (onPause != null) {
      onPause.call();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (!keepAlive) {
      content.dispose();
    }
  }

  private void bindMessage(View view) {
    TextView titleView = (TextView) view.findViewById(R.id.base_overlay_title);
    TextView messageView = (TextView) view.findViewById(R.id.base_overlay_message);
    TextView positiveView = (TextView) view.findViewById(R.id.base_overlay_positive);
    TextView negativeView = (TextView) view.findViewById(R.id.base_overlay_negative);
    titleView.setText(title);
    titleView.setVisibility(StringUtil.isEmpty(title) ? View.GONE : View.VISIBLE);
    messageView.setText(message);
    if (centerContent) {
      messageView.setGravity(Gravity.CENTER);
    }
    positiveView.setText(positiveText);
    negativeView.setText(negativeText);
    negativeView.setVisibility(singleButton ? View.GONE : View.VISIBLE);
    positiveView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
        if (onPositive != null) {
          onPositive.call();
        }
      }
    });
    negativeView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
        if (onNegative != null) {
          onNegative.call();
        }
      }
    });
  }

  private View createSheet(LayoutInflater inflater) {
    LinearLayout list = new LinearLayout(inflater.getContext());
    list.setOrientation(LinearLayout.VERTICAL);
    list.setBackgroundColor(Color.WHITE);
    int padding = (int) (16 * getResources().getDisplayMetrics().density);
    for (int i = 0; i < sheetItems.size(); i++) {
      final int position = i;
      TextView item = new TextView(inflater.getContext());
      item.setText(sheetItems.get(i));
      item.setGravity(Gravity.CENTER);
      item.setPadding(padding, padding, padding, padding);
      item.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dismiss();
          sheetListener.onSelect(position);
        }
      });
      list.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
    ScrollView scroll = new ScrollView(inflater.getContext());
    scroll.addView(list);
    scroll.setLayoutParams(new FrameLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT));
    return scroll;
  }
}
