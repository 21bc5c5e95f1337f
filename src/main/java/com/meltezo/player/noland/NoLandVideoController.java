package com.meltezo.player.noland;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meltezo.player.R;
import com.meltezo.player.base.controller.GestureVideoController;
import com.meltezo.player.base.player.BaseVideoView;
import com.meltezo.player.base.util.DisplayUtil;

/**
 * Controls without full screen (no landscape): the thumb, a play button in the middle, a loading
 * spinner and a bottom bar with position, progress bar and duration. Its progress bar counts
 * milliseconds, so the OnProgressChangeListener gets the position in ms.
 */
public class NoLandVideoController extends GestureVideoController {
  // Set in initView, which runs from the super constructor: no field initializers here.
  protected ImageView thumb;
  protected ImageView playButton;
  protected ProgressBar loading;
  protected LinearLayout bottomBar;
  protected TextView currentTime;
  protected ProgressBar progressBar;
  protected TextView totalTime;
  protected int playRes;

  public NoLandVideoController(Context context) {
    super(context);
  }

  public NoLandVideoController(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void initView() {
    Context context = getContext();
    playRes = R.mipmap.ic_action_play;
    thumb = new ImageView(context);
    thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
    addView(thumb, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

    bottomBar = new LinearLayout(context);
    bottomBar.setGravity(Gravity.CENTER_VERTICAL);
    bottomBar.setBackgroundColor(0x80000000);
    int padding = DisplayUtil.dipToPx(context, 8);
    bottomBar.setPadding(padding, padding, padding, padding);
    currentTime = createTimeView(context);
    bottomBar.addView(currentTime);
    progressBar = createProgressBar();
    LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
    barParams.leftMargin = barParams.rightMargin = padding;
    bottomBar.addView(progressBar, barParams);
    totalTime = createTimeView(context);
    bottomBar.addView(totalTime);
    bottomBar.setVisibility(GONE);
    addView(bottomBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    controllerView = bottomBar;

    loading = new ProgressBar(context);
    loading.setVisibility(GONE);
    addView(loading, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

    playButton = new ImageView(context);
    playButton.setImageResource(playRes);
    playButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        togglePlayback();
      }
    });
    addView(playButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
  }

  private TextView createTimeView(Context context) {
    TextView view = new TextView(context);
    view.setTextColor(Color.WHITE);
    view.setTextSize(12);
    view.setText(formatTime(0));
    return view;
  }

  protected ProgressBar createProgressBar() {
    return new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
  }

  /**
   * The progress bar's maximum for a video of duration ms.
   */
  protected int progressMax(int duration) {
    return duration;
  }

  @Override
  protected void updateProgress() {
    int position = mediaPlayer.getCurrentPosition();
    int duration = mediaPlayer.getDuration();
    int max = progressMax(duration);
    progressBar.setMax(max);
    int progress = duration > 0 ? (int) ((long) position * max / duration) : 0;
    int secondaryProgress = (int) ((long) mediaPlayer.getBufferPercentage() * max / 100);
    progressBar.setProgress(progress);
    progressBar.setSecondaryProgress(secondaryProgress);
    currentTime.setText(formatTime(position));
    totalTime.setText(formatTime(duration));
    if (onProgressChangeListener != null) {
      onProgressChangeListener.onProgressChanged(progress, secondaryProgress, duration);
    }
  }

  @Override
  public void setPlayState(int playState) {
    super.setPlayState(playState);
    switch (playState) {
      case BaseVideoView.STATE_IDLE:
        hide();
        thumb.setVisibility(VISIBLE);
        loading.setVisibility(GONE);
        showPlayButton(playRes);
        progressBar.setProgress(0);
        progressBar.setSecondaryProgress(0);
        currentTime.setText(formatTime(0));
        break;
      case BaseVideoView.STATE_PREPARING:
        thumb.setVisibility(VISIBLE);
        loading.setVisibility(VISIBLE);
        playButton.setVisibility(GONE);
        break;
      case BaseVideoView.STATE_PREPARED:
        loading.setVisibility(GONE);
        break;
      case BaseVideoView.STATE_PLAYING:
        thumb.setVisibility(GONE);
        loading.setVisibility(GONE);
        playButton.setVisibility(GONE);
        break;
      case BaseVideoView.STATE_PAUSED:
        showPlayButton(playRes);
        break;
      case BaseVideoView.STATE_PLAYBACK_COMPLETED:
        hide();
        thumb.setVisibility(VISIBLE);
        showPlayButton(playRes);
        break;
      case BaseVideoView.STATE_ERROR:
        loading.setVisibility(GONE);
        showPlayButton(playRes);
        break;
    }
  }

  private void showPlayButton(int res) {
    playButton.setImageResource(res);
    playButton.setVisibility(VISIBLE);
  }

  /**
   * While playing, the middle button shows as pause as long as the controls show.
   */
  @Override
  public void show() {
    super.show();
    if (mediaPlayer != null && mediaPlayer.isPlaying()) showPlayButton(R.mipmap.ic_action_pause);
  }

  @Override
  public void hide() {
    super.hide();
    if (mediaPlayer != null && mediaPlayer.isPlaying()) playButton.setVisibility(GONE);
  }

  /**
   * The controls as before playing: thumb and play button.
   */
  public void prepare() {
    setPlayState(BaseVideoView.STATE_IDLE);
  }

  public void setPlayRes(int playRes) {
    this.playRes = playRes;
    if (mediaPlayer == null || !mediaPlayer.isPlaying()) playButton.setImageResource(playRes);
  }

  public ImageView getThumb() {
    return thumb;
  }
}
