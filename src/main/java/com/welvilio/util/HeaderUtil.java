package com.welvilio.util;

/** Reads header values out of a block of "Name: value" lines. */
public final class HeaderUtil {

  private HeaderUtil() {}

  /** The value of the first header called {@code name} (any case), or "" when there is none. */
  public static String headerValue(String name, String headerBlock) {
    for (String line : headerBlock.split("\r\n")) {
      int colon = line.indexOf(':');
      if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
        return line.substring(colon + 1).trim();
      }
    }
    return "";
  }
}
