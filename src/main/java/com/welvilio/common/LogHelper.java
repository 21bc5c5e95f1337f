package com.welvilio.common;

import java.util.logging.Logger;

/** The agent's debug messages, at level FINE of the "com.welvilio" logger. */
public final class LogHelper {

  private static final Logger LOG = Logger.getLogger("com.welvilio");

  private LogHelper() {}

  public static void debug(String message) {
    LOG.fine(message);
  }
}
