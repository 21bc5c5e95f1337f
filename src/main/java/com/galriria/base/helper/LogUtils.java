package com.galriria.base.helper;

import android.util.Log;

/**
 * Logcat output under one tag, switched off with setLogEnabled(false). The arguments of a call are
 * joined with spaces; an array argument is printed element by element.
 */
@SuppressWarnings("UnusedDeclaration")
public class LogUtils {
  private static final String TAG = "galriria";
  private static boolean logEnabled = true;

  public static void setLogEnabled(boolean enabled) {
    logEnabled = enabled;
  }

  public static void debug(Object... msgs) {
    if (logEnabled) {
      Log.d(TAG, join(msgs));
    }
  }

  /**
   * A Throwable is logged with its stack trace.
   */
  public static void error(Object msg) {
    if (!logEnabled) {
      return;
    }
    if (msg instanceof Throwable) {
      Log.e(TAG, String.valueOf(((Throwable) msg).getMessage()), (Throwable) msg);
    } else {
      Log.e(TAG, String.valueOf(msg));
    }
  }

  /**
   * Logs msgs under the given tag instead of the common one.
   */
  public static void log(String tag, Object... msgs) {
    if (logEnabled) {
      Log.d(tag, join(msgs));
    }
  }

  private static String join(Object[] msgs) {
    StringBuilder sb = new StringBuilder();
    for (Object m : msgs) {
      if (sb.length() > 0) {
        sb.append(' ');
      }
      sb.append(m instanceof Object[] ? join((Object[]) m) : String.valueOf(m));
    }
    return sb.toString();
  }
}
