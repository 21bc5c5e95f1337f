package com.meltezo.player.base.config;

import com.meltezo.player.base.util.Logger;

/**
 * Process-wide player settings.
 */
public class PlayerConfig {

  /**
   * Turns the player's log (Logger, tag MelteZoPlayer) on or off.
   */
  public static void setDebug(boolean debug) {
    Logger.setEnabled(debug);
  }
}
