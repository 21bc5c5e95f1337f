package com.galriria.base;

import java.util.regex.Pattern;

/**
 * Null-safe string checks. Empty means null or length 0; blank means empty or only whitespace.
 */
@SuppressWarnings("UnusedDeclaration")
public class StringUtil {
  //大陆手机号: 1开头的11位数字
  private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

  public static boolean isEmpty(CharSequence s) {
    return s == null || s.length() == 0;
  }

  public static boolean isNotEmpty(CharSequence s) {
    return !isEmpty(s);
  }

  public static boolean isBlank(CharSequence s) {
    return isEmpty(s) || s.toString().trim().length() == 0;
  }

  public static boolean isNotBlank(CharSequence s) {
    return !isBlank(s);
  }

  /**
   * Two nulls are equal; a null and a non-null are not.
   */
  public static boolean isEqual(String a, String b) {
    return a == null ? b == null : a.equals(b);
  }

  public static boolean isMobile(String s) {
    return s != null && MOBILE.matcher(s).matches();
  }

  /**
   * Hides the middle four digits of an 11-digit number, e.g. 138****5678; anything else is
   * returned unchanged.
   */
  public static String maskMobile(String mobile) {
    if (mobile == null || mobile.length() != 11) {
      return mobile;
    }
    return mobile.substring(0, 3) + "****" + mobile.substring(7);
  }

  /**
   * Cuts the text to maxLength characters and appends "..." when it is longer.
   */
  public static String truncate(String s, int maxLength) {
    if (s == null || s.length() <= maxLength) {
      return s;
    }
    return s.substring(0, maxLength) + "...";
  }
}
