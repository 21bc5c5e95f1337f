package com.meltezo.player.base.util;

import android.text.TextUtils;

import java.util.LinkedHashMap;

/**
 * Process-wide static store. Entries are never removed.
 */
public class TimeStore {

  /**
   * Keyed by the string itself, so each distinct key has its own entry.
   */
  private static LinkedHashMap<String, Long> times = new LinkedHashMap<>();

  /**
   * Null or empty keys are ignored.
   */
  public static void put(String key, long time) {
    if (!TextUtils.isEmpty(key))
      times.put(key, time);
  }

  /**
   * Returns 0 for a null, empty or never-stored key.
   */
  public static long get(String key) {
    return !TextUtils.isEmpty(key) && times.containsKey(key) ?
        times.get(key) : 0;
  }
}
