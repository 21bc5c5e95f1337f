package com.galriria.base;

import android.text.TextUtils;

import java.util.Collection;
import java.util.List;

/**
 * Null-safe checks on collections and arrays: a null collection counts as empty, with size 0.
 */
@SuppressWarnings("UnusedDeclaration")
public class ListUtil {
  public static boolean isEmpty(Collection<?> c) {
    return c == null || c.isEmpty();
  }

  public static boolean isNotEmpty(Collection<?> c) {
    return !isEmpty(c);
  }

  public static <T> boolean isEmpty(T[] array) {
    return array == null || array.length == 0;
  }

  public static int size(Collection<?> c) {
    return c == null ? 0 : c.size();
  }

  /**
   * The last element, or null for an empty list.
   */
  public static <T> T last(List<T> list) {
    return isEmpty(list) ? null : list.get(list.size() - 1);
  }

  /**
   * The elements joined with ",", or "" for an empty list.
   */
  public static String join(List<?> list) {
    return isEmpty(list) ? "" : TextUtils.join(",", list);
  }
}
