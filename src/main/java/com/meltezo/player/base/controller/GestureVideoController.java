/*
 * Adds touch gestures on top of the base video controller: a GestureDetector turns single taps
 * into showing or hiding the controls, double taps into play/pause, and drags into seeking,
 * brightness or volume changes shown in a CenterView overlay. onDown records the current volume
 * and window brightness and resets the per-touch flags. The first scroll of each touch then fixes
 * which adjustment the rest of that drag makes. A seek drag only updates seekPosition, and the
 * player seeks once the finger lifts.
 */
package com.meltezo.player.base.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.meltezo.player.R;
import com.meltezo.player.base.util.DisplayUtil;
import com.meltezo.player.base.widget.CenterView;

public abstract class GestureVideoController extends BaseVideoController {

  protected AudioManager audioManager;
  protected CenterView centerView;

  protected boolean gestureEnabled;

  protected GestureDetector gestureDetector;
  protected boolean seeking;
  /**
   * Baselines recorded in onDown. Each scroll step works from these plus the total drag distance
   * since touch-down, not by adding to the previous step.
   */
  protected int startVolume;
  protected float startBrightness;
  private SpannableString progressText;
  /**
   * Target chosen by the latest seek scroll. It is applied on ACTION_UP only while seeking is
   * true.
   */
  protected int seekPosition;


  public GestureVideoController(@NonNull Context context) {
    super(context);
  }

  public GestureVideoController(
      @NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  public GestureVideoController(
      @NonNull Context context,
      @Nullable AttributeSet attrs,
      int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * Must run before any touch arrives, since onTouchEvent and the listener use centerView,
   * audioManager and gestureDetector. The overlay stays GONE until a drag starts.
   */
  @Override
  protected void initGestures() {
    super.initGestures();
    centerView = new CenterView(getContext());
    centerView.setVisibility(GONE);
    addView(centerView);
    audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
    gestureDetector = new GestureDetector(getContext(), new GestureListener());
    // Asks the parent not to intercept, so an enclosing scrolling container keeps passing the drag
    // to this view.
    setOnTouchListener(new OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        (getParent()).requestDisallowInterceptTouchEvent(true);
        return gestureDetector.onTouchEvent(event);
      }
    });
  }

  /**
   * On an ACTION_UP that the detector does not consume, hides the overlay and commits a pending
   * seek. Clearing seeking keeps a later tap from seeking again. The event is always passed on to
   * super.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    final int action = event.getAction();
    boolean end = action == MotionEvent.ACTION_UP;
    if (!gestureDetector.onTouchEvent(event) && end) {
      if (centerView.getVisibility() == VISIBLE) {
        centerView.setVisibility(GONE);
      }
      if (seeking) {
        mediaPlayer.seekTo(seekPosition);
        seeking = false;
      }
    }
    return super.onTouchEvent(event);
  }

  /**
   * The four flags describe the current touch only. onDown resets them and the first onScroll sets
   * them.
   */
  protected class GestureListener extends GestureDetector.SimpleOnGestureListener {

    private boolean firstScroll;
    private boolean horizontalScroll;
    private boolean brightnessScroll;
    private boolean volumeScroll;

    @Override
    public boolean onDown(MotionEvent e) {
      // Near-edge touches return the default false and skip the baseline capture. onScroll makes
      // the same check on e1, so no adjustment starts from an edge.
      if (DisplayUtil.isEdgeTouch(getContext(), e)) {
        return super.onDown(e);
      }
      startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
      // The value can be -1, meaning the window has no brightness override. onBrightnessScroll
      // treats that as 0.5.
      startBrightness = DisplayUtil.getActivity(getContext()).getWindow().getAttributes().screenBrightness;
      //手势标识位的初始化
      firstScroll = true;
      horizontalScroll = false;
      brightnessScroll = false;
      volumeScroll = false;
      return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
      // Fires only after the double-tap timeout has passed, so a double tap does not also toggle
      // the controls.
      if (showing) {
        hide();
      } else {
        show();
      }
      if (clickListener != null) {
        clickListener.onClick(controllerView);
      }
      return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
      // While locked, the double tap is still consumed but playback is not toggled.
      if (!locked) {
        togglePlayback();
      }
      return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
      if (DisplayUtil.isEdgeTouch(getContext(), e1)) {
        return super.onScroll(e1, e2, distanceX, distanceY);
      }

      // Measured from the touch-down point, so handlers get the total drag. For example, moving
      // 100px left from the start gives deltaX = 100, and moving up gives a positive deltaY.
      float deltaX = e1.getX() - e2.getX();
      float deltaY = e1.getY() - e2.getY();
      if (firstScroll) {
        // Uses the first step's incremental distances, and a tie counts as horizontal. A vertical
        // drag on the right half of the view adjusts brightness, and one on the left half adjusts
        // volume.
        horizontalScroll = Math.abs(distanceX) >= Math.abs(distanceY);
        if (!horizontalScroll) {
          // 按触摸点位置区分亮度调节与音量调节
          if (e2.getX() > getMeasuredWidth() / 2) {
            brightnessScroll = true;
          } else {
            volumeScroll = true;
          }
        }
        firstScroll = false;//第一次scroll执行完成，修改标志位
      }
      //每次触摸屏幕后第一次scroll决定的调节类型，之后的scroll事件都沿用，
      //直到离开屏幕执行下一次操作
      if (horizontalScroll) {
        onSeekScroll(deltaX);
      } else if (brightnessScroll) {
        onBrightnessScroll(deltaY);
      } else if (volumeScroll) {
        onVolumeScroll(deltaY);
      }
      return true;
    }
  }

  /**
   * 滑动改变播放进度
   */
  protected void onSeekScroll(float deltaX) {
    // Hides the normal controls and shows only the time text, with the overlay's progress bar
    // hidden.
    centerView.setVisibility(VISIBLE);
    hide();
    centerView.setProVisibility(GONE);
    int viewWidth = getMeasuredWidth();
    int duration = mediaPlayer.getDuration();
    int currentPosition = mediaPlayer.getCurrentPosition();
    int newPosition;
    // One full view-width drag moves 120000 position units, and dragging right moves forward. For
    // example, width 1000, drag right 250px (deltaX -250), current 30000: 30000 + 30000 = 60000.
    newPosition = (int) ((-deltaX / viewWidth * 120000) + currentPosition);
    // 控制快进快退图标显示
    if (newPosition > currentPosition) {
      // The icon is picked before clamping, so a drag past the end still shows fast-forward.
      centerView.setIcon(R.mipmap.ic_action_fast_forward);
    } else {
      centerView.setIcon(R.mipmap.ic_action_fast_rewind);
    }
    // Clamps into [0, duration].
    if (newPosition > duration) {
      newPosition = duration;
    }
    if (newPosition < 0) {
      newPosition = 0;
    }
    seekPosition = newPosition;
    String newPositionStr = formatTime(newPosition);
    String durationStr = formatTime(duration);
    progressText = new SpannableString(newPositionStr + "/" + durationStr);
    // Only the new-position part of the text is colored.
    progressText.setSpan(new ForegroundColorSpan(Color.parseColor("#FF3300")), 0, newPositionStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    centerView.setText(progressText);
    seeking = true;
  }

  /**
   * 滑动改变亮度
   */
  protected void onBrightnessScroll(float deltaY) {
    centerView.setVisibility(VISIBLE);
    hide();
    centerView.setProVisibility(VISIBLE);
    Activity activity = DisplayUtil.getActivity(getContext());
    Window window = activity.getWindow();
    WindowManager.LayoutParams attributes = window.getAttributes();
    centerView.setIcon(R.mipmap.ic_action_brightness);
    int viewHeight = getMeasuredHeight();
    // -1 means no override, so the drag starts from the middle of the range.
    if (startBrightness == -1.0f) {
      startBrightness = 0.5f;
    }
    // Dragging up brightens, and half the view height spans the whole 0..1 range. For example,
    // start 0.5, height 800, drag up 200px: 0.5 + 400/800 = 1.0.
    float percent = startBrightness + 2 * deltaY / viewHeight;

    if (percent < 0) {
      percent = 0;
    }

    if (percent > 1.0f) {
      percent = 1.0f;
    }
    centerView.setText((int) (percent * 100) + "%");
    centerView.setProPercent((int) (percent * 100));
    // Sets brightness on this window's attributes rather than a system-wide setting.
    attributes.screenBrightness = percent;
    window.setAttributes(attributes);
  }

  /**
   * 滑动改变声音大小
   */
  protected void onVolumeScroll(float deltaY) {
    centerView.setVisibility(VISIBLE);
    hide();
    centerView.setProVisibility(VISIBLE);
    int streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    int viewHeight = getMeasuredHeight();
    // Half the view height spans the full volume range. For example, max 15, height 800,
    // startVolume 5, drag up 160px: deltaV = 320/800*15 = 6, index 11, shown as 73%.
    float deltaV = (2 * deltaY) / viewHeight * streamMaxVolume;
    float index = startVolume + deltaV;
    if (index > streamMaxVolume) {
      index = streamMaxVolume;
    }
    // The muted icon appears only when the raw value went below zero. An exact 0 keeps the
    // volume-up icon.
    if (index < 0) {
      index = 0f;
      centerView.setIcon(R.mipmap.ic_action_volume_off);
    } else {
      centerView.setIcon(R.mipmap.ic_action_volume_up);
    }
    centerView.setText((int) (index / streamMaxVolume * 100) + "%");
    centerView.setProPercent((int) (index / streamMaxVolume * 100));
    // The volume is truncated to a whole step, and flag 0 asks for no system volume UI.
    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) index, 0);
  }
}
