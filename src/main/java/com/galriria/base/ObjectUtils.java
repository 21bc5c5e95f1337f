package com.galriria.base;

@SuppressWarnings("UnusedDeclaration")
public class ObjectUtils {
  /**
   * Two nulls are equal; a null and a non-null are not.
   */
  public static boolean equals(Object a, Object b) {
    return a == b || (a != null && a.equals(b));
  }
}
