package com.meltezo.player.standard;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.meltezo.player.R;
import com.meltezo.player.base.controller.BaseVideoController;
import com.meltezo.player.base.listener.PlayerListener;
import com.meltezo.player.base.player.BaseVideoView;
import com.meltezo.player.base.util.DisplayUtil;
import com.meltezo.player.noland.NoLandVideoController;

/**
 * A video view with the standard controls: those of NoLandVideoController with a seek bar
 * (0..100) and a full-screen button, and the title on top in full screen. Back leaves full screen
 * first. getVideoView() is the player itself, whose controller can be replaced.
 */
public class StandardVideoView extends FrameLayout {
  private BaseVideoView videoView;
  private StandardController controller;

  public StandardVideoView(Context context) {
    this(context, null);
  }

  public StandardVideoView(Context context, AttributeSet attrs) {
    super(context, attrs);
    videoView = new BaseVideoView(context);
    addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    controller = new StandardController(context);
    videoView.setVideoController(controller);
  }

  public BaseVideoView getVideoView() {
    return videoView;
  }

  public BaseVideoController getVideoController() {
    return videoView.getVideoController();
  }

  public void setUrl(String url) {
    videoView.setUrl(url);
  }

  /**
   * Loads the image at url into the controller's thumb.
   */
  public void setThumb(String url) {
    BaseVideoController videoController = getVideoController();
    if (videoController instanceof NoLandVideoController) {
      Glide.with(getContext()).load(url).into(((NoLandVideoController) videoController).getThumb());
    }
  }

  public void setTitle(String title) {
    controller.setTitle(title);
  }

  /**
   * Told of the controls' own clicks: the seek bar (id seekBar) when a drag ends.
   */
  public void setClickListener(View.OnClickListener listener) {
    controller.controlClickListener = listener;
  }

  public void addStateListener(PlayerListener listener) {
    videoView.addPlayerListener(listener);
  }

  public void start() {
    videoView.start();
  }

  public void pause() {
    videoView.pause();
  }

  public void release() {
    videoView.release();
  }

  public boolean isFullScreen() {
    return videoView.isFullScreen();
  }

  /**
   * True when back was used to leave full screen.
   */
  public boolean onBackPressed() {
    BaseVideoController videoController = getVideoController();
    return videoController != null && videoController.onBackPressed();
  }

  public boolean handleBackPressed() {
    return onBackPressed();
  }

  static class StandardController extends NoLandVideoController {
    // Set in initView, which runs from the super constructor: no field initializers here.
    private TextView title;
    private ImageView fullScreenButton;
    private boolean dragging;
    View.OnClickListener controlClickListener;

    StandardController(Context context) {
      super(context);
    }

    @Override
    protected void initView() {
      super.initView();
      Context context = getContext();
      fullScreenButton = new ImageView(context);
      fullScreenButton.setImageResource(R.mipmap.ic_action_fullscreen);
      fullScreenButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          toggleFullScreen();
        }
      });
      bottomBar.addView(fullScreenButton);
      title = new TextView(context);
      title.setTextColor(Color.WHITE);
      title.setSingleLine();
      title.setEllipsize(TextUtils.TruncateAt.END);
      title.setBackgroundColor(0x80000000);
      int padding = DisplayUtil.dipToPx(context, 12);
      title.setPadding(padding, padding, padding, padding);
      title.setVisibility(GONE);
      addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    @Override
    protected ProgressBar createProgressBar() {
      SeekBar seekBar = new SeekBar(getContext());
      seekBar.setId(R.id.seekBar);
      seekBar.setMax(100);
      seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
          if (fromUser) {
            currentTime.setText(formatTime((int) ((long) mediaPlayer.getDuration() * progress / seekBar.getMax())));
          }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
          dragging = true;
          show();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
          dragging = false;
          mediaPlayer.seekTo((int) ((long) mediaPlayer.getDuration() * seekBar.getProgress() / seekBar.getMax()));
          show();
          if (controlClickListener != null) controlClickListener.onClick(seekBar);
        }
      });
      return seekBar;
    }

    @Override
    protected int progressMax(int duration) {
      return 100;
    }

    @Override
    protected void updateProgress() {
      if (!dragging) super.updateProgress();
    }

    @Override
    public void setPlayerState(int playerState) {
      boolean full = playerState == BaseVideoView.PLAYER_FULL_SCREEN;
      title.setVisibility(full ? VISIBLE : GONE);
      fullScreenButton.setImageResource(full ? R.mipmap.ic_action_fullscreen_exit : R.mipmap.ic_action_fullscreen);
    }

    void setTitle(String text) {
      title.setText(text);
    }
  }
}
