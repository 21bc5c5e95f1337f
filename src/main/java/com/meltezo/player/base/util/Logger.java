/*
 * Static debug and error logging under one tag. It stays silent until setEnabled(true), and the
 * flag is shared by every caller.
 */
package com.meltezo.player.base.util;

import android.util.Log;

public class Logger {
  private static boolean enabled = false;

  public static void debug(String msg) {
    if (enabled)
      Log.d("MelteZoPlayer", msg);
  }

  public static void error(String msg) {
    if (enabled)
      Log.e("MelteZoPlayer", msg);
  }

  public static void setEnabled(boolean enabled) {
    Logger.enabled = enabled;
  }
}
