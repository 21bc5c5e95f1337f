package com.meltezo.player.base.controller;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.meltezo.player.base.listener.OnProgressChangeListener;
import com.meltezo.player.base.player.BaseVideoView;
import com.meltezo.player.base.util.DisplayUtil;

import java.util.Locale;

/**
 * The controls over a BaseVideoView. Subclasses build them in initView (controllerView is the part
 * that show and hide toggle), follow the play states in setPlayState and show the position in
 * updateProgress, which runs once a second while the video plays.
 */
public abstract class BaseVideoController extends FrameLayout {

  protected BaseVideoView mediaPlayer;
  protected View controllerView;
  protected boolean showing;
  protected boolean locked;
  /**
   * Told of a tap on the video, with controllerView.
   */
  protected View.OnClickListener clickListener;
  protected OnProgressChangeListener onProgressChangeListener;
  /**
   * Whether full screen turns the activity to landscape (and back to portrait).
   */
  protected boolean orientationChange = true;

  private Runnable fadeOut = new Runnable() {
    @Override
    public void run() {
      hide();
    }
  };

  private Runnable progressTask = new Runnable() {
    @Override
    public void run() {
      updateProgress();
      if (mediaPlayer != null && mediaPlayer.isPlaying()) {
        postDelayed(this, 1000);
      }
    }
  };

  public BaseVideoController(@NonNull Context context) {
    this(context, null);
  }

  public BaseVideoController(@NonNull Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public BaseVideoController(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView();
    initGestures();
  }

  /**
   * Builds the controls. Runs from the constructor, before the subclass's field initializers.
   */
  protected abstract void initView();

  protected void initGestures() {
  }

  /**
   * Position, duration and progress bar; called once a second while playing.
   */
  protected abstract void updateProgress();

  public void setMediaPlayer(BaseVideoView mediaPlayer) {
    this.mediaPlayer = mediaPlayer;
  }

  public void setPlayState(int playState) {
    removeCallbacks(progressTask);
    if (playState == BaseVideoView.STATE_PLAYING) {
      post(progressTask);
    }
  }

  public void setPlayerState(int playerState) {
  }

  /**
   * Shows the controls for 4 seconds.
   */
  public void show() {
    if (controllerView != null) controllerView.setVisibility(VISIBLE);
    showing = true;
    removeCallbacks(fadeOut);
    postDelayed(fadeOut, 4000);
  }

  public void hide() {
    if (controllerView != null) controllerView.setVisibility(GONE);
    showing = false;
    removeCallbacks(fadeOut);
  }

  protected void togglePlayback() {
    if (mediaPlayer.isPlaying()) {
      mediaPlayer.pause();
    } else {
      mediaPlayer.start();
    }
  }

  protected void toggleFullScreen() {
    Activity activity = DisplayUtil.getActivity(getContext());
    if (mediaPlayer.isFullScreen()) {
      mediaPlayer.stopFullScreen();
      if (orientationChange && activity != null) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      }
    } else {
      mediaPlayer.startFullScreen();
      if (orientationChange && activity != null) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
      }
    }
  }

  /**
   * Back leaves full screen; returns false when not in full screen.
   */
  public boolean onBackPressed() {
    if (mediaPlayer != null && mediaPlayer.isFullScreen()) {
      toggleFullScreen();
      return true;
    }
    return false;
  }

  /**
   * 65000 gives "01:05", 3725000 gives "1:02:05".
   */
  protected String formatTime(int timeMs) {
    int totalSeconds = timeMs / 1000;
    int seconds = totalSeconds % 60;
    int minutes = totalSeconds / 60 % 60;
    int hours = totalSeconds / 3600;
    return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
        : String.format(Locale.US, "%02d:%02d", minutes, seconds);
  }

  public void setOnProgressChangeListener(OnProgressChangeListener onProgressChangeListener) {
    this.onProgressChangeListener = onProgressChangeListener;
  }

  public void setPlayerClickListener(View.OnClickListener clickListener) {
    this.clickListener = clickListener;
  }

  public void setIsOrientationChange(boolean orientationChange) {
    this.orientationChange = orientationChange;
  }
}
