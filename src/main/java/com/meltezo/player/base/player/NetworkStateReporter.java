package com.meltezo.player.base.player;

import com.meltezo.player.base.util.Logger;

/**
 * Keeps the one player that plays now: a player that starts releases the one before it, and the
 * hosting page pauses, resumes and releases it through here. Also takes the network type that
 * DisplayUtil.reportNetworkState reports when a player prepares. Main thread only.
 */
public class NetworkStateReporter {
  private static NetworkStateReporter instance;
  private BaseVideoView current;

  public static NetworkStateReporter getInstance() {
    if (instance == null) {
      instance = new NetworkStateReporter();
    }
    return instance;
  }

  /**
   * 0: no network, 1: not connected, 2: ethernet, 3: wifi, 4: mobile, -1: other.
   */
  public void report(int networkType) {
    Logger.debug("network type " + networkType);
  }

  void setCurrentPlayer(BaseVideoView player) {
    if (current != null && current != player) {
      BaseVideoView last = current;
      current = null;
      last.release();
    }
    current = player;
  }

  void clear(BaseVideoView player) {
    if (current == player) {
      current = null;
    }
  }

  public void pause() {
    if (current != null) current.pause();
  }

  public void resume() {
    if (current != null) current.resume();
  }

  public void release() {
    if (current != null) current.release();
    current = null;
  }
}
