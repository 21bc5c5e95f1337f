package com.meltezo.player.base.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.MediaController;

import com.meltezo.player.base.controller.BaseVideoController;
import com.meltezo.player.base.listener.PlayerListener;
import com.meltezo.player.base.util.DisplayUtil;
import com.meltezo.player.base.util.Logger;
import com.meltezo.player.base.util.TimeStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The player view: Android's MediaPlayer drawing into a TextureView, with a controller on top.
 * The controller and the PlayerListeners follow its play state. The position is kept in TimeStore
 * by url when playback pauses or the player is freed, and the next prepare of that url goes on
 * from there. Full screen moves the picture and controller into the activity's content view.
 */
public class BaseVideoView extends FrameLayout implements MediaController.MediaPlayerControl,
    TextureView.SurfaceTextureListener {

  public static final int STATE_ERROR = -1;
  public static final int STATE_IDLE = 0;
  public static final int STATE_PREPARING = 1;
  public static final int STATE_PREPARED = 2;
  public static final int STATE_PLAYING = 3;
  public static final int STATE_PAUSED = 4;
  public static final int STATE_PLAYBACK_COMPLETED = 5;

  public static final int PLAYER_NORMAL = 10;
  public static final int PLAYER_FULL_SCREEN = 11;

  protected MediaPlayer mediaPlayer;
  protected String url;
  protected int playState = STATE_IDLE;
  protected BaseVideoController videoController;
  /**
   * What start() and pause() asked for last; applied when preparing ends.
   */
  private boolean playWhenPrepared;
  private int bufferPercentage;
  private int videoWidth;
  private int videoHeight;
  private boolean fullScreen;
  private List<PlayerListener> listeners = new ArrayList<>();
  /**
   * Holds the picture and the controller; this is what full screen moves.
   */
  private FrameLayout playerContainer;
  private TextureView textureView;
  private SurfaceTexture surfaceTexture;
  private Surface surface;

  public BaseVideoView(Context context) {
    this(context, null);
  }

  public BaseVideoView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public BaseVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    playerContainer = new FrameLayout(context);
    playerContainer.setBackgroundColor(Color.BLACK);
    addView(playerContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    // Measured to the video's aspect ratio inside the container, centred.
    textureView = new TextureView(context) {
      @Override
      protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0) {
          if (videoWidth * height > width * videoHeight) {
            height = width * videoHeight / videoWidth;
          } else {
            width = height * videoWidth / videoHeight;
          }
        }
        setMeasuredDimension(width, height);
      }
    };
    textureView.setSurfaceTextureListener(this);
    playerContainer.addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
  }

  public void setUrl(String url) {
    // A new url frees the player of the old one; the same url leaves playback alone.
    if (mediaPlayer != null && !TextUtils.equals(this.url, url)) stop();
    // start() was called before there was a url (one that arrives later): play it now.
    boolean waiting = playWhenPrepared && mediaPlayer == null;
    this.url = url;
    if (waiting) startPrepare();
  }

  public void setVideoController(BaseVideoController controller) {
    if (videoController != null) playerContainer.removeView(videoController);
    videoController = controller;
    if (controller != null) {
      controller.setMediaPlayer(this);
      playerContainer.addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
      controller.setPlayState(playState);
    }
  }

  public BaseVideoController getVideoController() {
    return videoController;
  }

  public void addPlayerListener(PlayerListener listener) {
    listeners.add(listener);
  }

  /**
   * Prepares the url when idle (or after an error), otherwise plays on. This player becomes the
   * current one, which releases any other.
   */
  @Override
  public void start() {
    NetworkStateReporter.getInstance().setCurrentPlayer(this);
    if (playState == STATE_IDLE || playState == STATE_ERROR) {
      releasePlayer();
      playWhenPrepared = true;
      startPrepare();
    } else {
      playWhenPrepared = true;
      if (isInPlaybackState() && !mediaPlayer.isPlaying()) {
        mediaPlayer.start();
        setPlayState(STATE_PLAYING);
      }
    }
  }

  protected void startPrepare() {
    if (TextUtils.isEmpty(url)) return;
    DisplayUtil.reportNetworkState(getContext());
    mediaPlayer = new MediaPlayer();
    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    PlayerCallback callback = new PlayerCallback();
    mediaPlayer.setOnPreparedListener(callback);
    mediaPlayer.setOnCompletionListener(callback);
    mediaPlayer.setOnErrorListener(callback);
    mediaPlayer.setOnInfoListener(callback);
    mediaPlayer.setOnBufferingUpdateListener(callback);
    mediaPlayer.setOnVideoSizeChangedListener(callback);
    try {
      mediaPlayer.setDataSource(url);
      if (surface != null) mediaPlayer.setSurface(surface);
      mediaPlayer.prepareAsync();
      setPlayState(STATE_PREPARING);
    } catch (Exception e) {
      Logger.error("prepare " + url + ": " + e);
      setPlayState(STATE_ERROR);
    }
  }

  @Override
  public void pause() {
    playWhenPrepared = false;
    if (isInPlaybackState() && mediaPlayer.isPlaying()) {
      mediaPlayer.pause();
      TimeStore.put(url, mediaPlayer.getCurrentPosition());
      setPlayState(STATE_PAUSED);
    }
  }

  /**
   * Plays on after pause(); a completed video stays completed.
   */
  public void resume() {
    if (playState == STATE_PREPARING) {
      playWhenPrepared = true;
    } else if (playState == STATE_PAUSED) {
      playWhenPrepared = true;
      mediaPlayer.start();
      setPlayState(STATE_PLAYING);
    }
  }

  /**
   * Frees the MediaPlayer (the position is kept) and goes back to idle; start() prepares again.
   */
  public void stop() {
    releasePlayer();
    setPlayState(STATE_IDLE);
  }

  /**
   * stop(), after leaving full screen, and this is no longer the current player.
   */
  public void release() {
    if (fullScreen) stopFullScreen();
    stop();
    if (textureView.getWindowToken() == null) releaseSurface();
    NetworkStateReporter.getInstance().clear(this);
  }

  private void releaseSurface() {
    if (surface != null) surface.release();
    if (surfaceTexture != null) surfaceTexture.release();
    surface = null;
    surfaceTexture = null;
  }

  private void releasePlayer() {
    if (mediaPlayer != null) {
      if (isInPlaybackState() && playState != STATE_PLAYBACK_COMPLETED) {
        TimeStore.put(url, mediaPlayer.getCurrentPosition());
      }
      mediaPlayer.release();
      mediaPlayer = null;
    }
    playWhenPrepared = false;
    bufferPercentage = 0;
  }

  protected boolean isInPlaybackState() {
    return mediaPlayer != null && playState >= STATE_PREPARED;
  }

  protected void setPlayState(int state) {
    Logger.debug("play state " + state + " " + url);
    playState = state;
    setKeepScreenOn(state == STATE_PLAYING);
    if (videoController != null) videoController.setPlayState(state);
    for (PlayerListener listener : new ArrayList<>(listeners)) {
      listener.onPlayStateChanged(state);
    }
  }

  protected void setPlayerState(int state) {
    if (videoController != null) videoController.setPlayerState(state);
    for (PlayerListener listener : new ArrayList<>(listeners)) {
      listener.onPlayerStateChanged(state);
    }
  }

  /**
   * MediaPlayer's info codes; see PlayerListener.onStateReady.
   */
  protected void onInfo(int what) {
  }

  public void startFullScreen() {
    Activity activity = DisplayUtil.getActivity(getContext());
    if (fullScreen || activity == null) return;
    ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
    removeView(playerContainer);
    content.addView(playerContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    DisplayUtil.hideActionBar(getContext());
    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    fullScreen = true;
    setPlayerState(PLAYER_FULL_SCREEN);
  }

  public void stopFullScreen() {
    Activity activity = DisplayUtil.getActivity(getContext());
    if (!fullScreen || activity == null) return;
    ((ViewGroup) playerContainer.getParent()).removeView(playerContainer);
    addView(playerContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    DisplayUtil.showActionBar(getContext());
    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    fullScreen = false;
    setPlayerState(PLAYER_NORMAL);
  }

  public boolean isFullScreen() {
    return fullScreen;
  }

  @Override
  public int getDuration() {
    return isInPlaybackState() ? mediaPlayer.getDuration() : 0;
  }

  @Override
  public int getCurrentPosition() {
    return isInPlaybackState() ? mediaPlayer.getCurrentPosition() : 0;
  }

  @Override
  public void seekTo(int pos) {
    if (isInPlaybackState()) mediaPlayer.seekTo(pos);
  }

  @Override
  public boolean isPlaying() {
    return isInPlaybackState() && mediaPlayer.isPlaying();
  }

  @Override
  public int getBufferPercentage() {
    return bufferPercentage;
  }

  @Override
  public boolean canPause() {
    return true;
  }

  @Override
  public boolean canSeekBackward() {
    return true;
  }

  @Override
  public boolean canSeekForward() {
    return true;
  }

  @Override
  public int getAudioSessionId() {
    return mediaPlayer != null ? mediaPlayer.getAudioSessionId() : 0;
  }

  @Override
  public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
    // Back after a move (full screen): the texture the player draws into is kept and put back.
    if (surfaceTexture != null) {
      textureView.setSurfaceTexture(surfaceTexture);
      return;
    }
    surfaceTexture = texture;
    surface = new Surface(texture);
    if (mediaPlayer != null) mediaPlayer.setSurface(surface);
  }

  @Override
  public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
  }

  @Override
  public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
    // Kept while there is a player, so the picture survives the TextureView leaving the window.
    if (mediaPlayer == null && surface != null) {
      surface.release();
      surface = null;
      surfaceTexture = null;
    }
    return surfaceTexture == null;
  }

  @Override
  public void onSurfaceTextureUpdated(SurfaceTexture texture) {
  }

  private class PlayerCallback implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
      MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener,
      MediaPlayer.OnVideoSizeChangedListener {

    @Override
    public void onPrepared(MediaPlayer mp) {
      setPlayState(STATE_PREPARED);
      long position = TimeStore.get(url);
      if (position > 0) mp.seekTo((int) position);
      if (playWhenPrepared) {
        mp.start();
        setPlayState(STATE_PLAYING);
      } else {
        setPlayState(STATE_PAUSED);
      }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
      TimeStore.put(url, 0);
      setPlayState(STATE_PLAYBACK_COMPLETED);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
      Logger.error("error " + what + "/" + extra + " " + url);
      setPlayState(STATE_ERROR);
      return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
      BaseVideoView.this.onInfo(what);
      return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
      bufferPercentage = percent;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
      videoWidth = width;
      videoHeight = height;
      textureView.requestLayout();
    }
  }
}
