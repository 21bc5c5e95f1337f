package com.meltezo.player.base.listener;

/**
 * Player callbacks; override the ones needed. StandardVideoView (addStateListener) calls
 * onPlayStateChanged and onPlayerStateChanged, MiniVideoView (setPlayerListener) calls
 * onStateChanged and onStateReady.
 * Play states: -1 error, 0 idle, 1 preparing, 2 prepared, 3 playing, 4 paused, 5 completed.
 * Player states: 10 normal, 11 full screen.
 */
public abstract class PlayerListener {

  public void onPlayStateChanged(int playState) {
  }

  public void onPlayerStateChanged(int playerState) {
  }

  public void onStateChanged(int playState) {
  }

  /**
   * MediaPlayer's info codes (MediaPlayer.MEDIA_INFO_*), e.g. 3 when the first frame is drawn,
   * 701/702 when buffering starts/ends.
   */
  public void onStateReady(int what) {
  }
}
