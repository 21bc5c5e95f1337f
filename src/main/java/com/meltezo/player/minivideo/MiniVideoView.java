package com.meltezo.player.minivideo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.meltezo.player.R;
import com.meltezo.player.base.listener.PlayerListener;
import com.meltezo.player.base.player.BaseVideoView;

/**
 * The player of one mini video page: no controls, the thumb until the video plays, and a tap
 * that pauses or plays on (the play icon shows while paused). Its PlayerListener gets the play
 * states in onStateChanged and MediaPlayer's info codes in onStateReady. play() before the url is
 * known plays once setUrl gives it.
 */
public class MiniVideoView extends BaseVideoView {
  private ImageView thumb;
  private ImageView playIcon;
  private PlayerListener playerListener;

  public MiniVideoView(Context context) {
    this(context, null);
  }

  public MiniVideoView(Context context, AttributeSet attrs) {
    super(context, attrs);
    thumb = new ImageView(context);
    thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
    addView(thumb, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    playIcon = new ImageView(context);
    playIcon.setImageResource(R.mipmap.ic_action_play);
    playIcon.setVisibility(GONE);
    addView(playIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (isPlaying()) {
          pause();
        } else {
          play();
        }
      }
    });
  }

  public void setThumb(String url) {
    Glide.with(getContext()).load(url).into(thumb);
  }

  public void play() {
    start();
  }

  public void setPlayerListener(PlayerListener playerListener) {
    this.playerListener = playerListener;
  }

  @Override
  protected void setPlayState(int state) {
    super.setPlayState(state);
    if (state == STATE_PLAYING) {
      thumb.setVisibility(GONE);
    } else if (state != STATE_PAUSED) {
      thumb.setVisibility(VISIBLE);
    }
    playIcon.setVisibility(state == STATE_PAUSED || state == STATE_PLAYBACK_COMPLETED ? VISIBLE : GONE);
    if (playerListener != null) playerListener.onStateChanged(state);
  }

  @Override
  protected void onInfo(int what) {
    if (playerListener != null) playerListener.onStateReady(what);
  }
}
