package com.galriria.base;

import java.math.BigDecimal;
import java.util.Random;

@SuppressWarnings("UnusedDeclaration")
public class RandomUtils {
  private static final Random random = new Random();

  /**
   * A random int from min to max, both included.
   */
  public static int nextInt(int min, int max) {
    return min + random.nextInt(max - min + 1);
  }

  /**
   * True with a chance of percent in 100: 0 never hits, 100 always does.
   */
  public static boolean hitRatio(int percent) {
    return random.nextInt(100) < percent;
  }

  /**
   * Counts below 10000 as they are, larger ones in units of 10000 (万) with one decimal.
   */
  public static String formatCount(int count) {
    return count < 10000 ? String.valueOf(count) : formatNumber(count, 1);
  }

  /**
   * The count in units of 10000 (万), rounded half up to the given number of decimals, e.g.
   * formatNumber(123456, 2) gives "12.35万".
   */
  public static String formatNumber(int count, int decimals) {
    return new BigDecimal(count).divide(new BigDecimal(10000), decimals, BigDecimal.ROUND_HALF_UP).toPlainString() + "万";
  }
}
