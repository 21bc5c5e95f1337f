package com.galriria.base;

import java.io.Closeable;
import java.io.IOException;

@SuppressWarnings("UnusedDeclaration")
public class IoUtils {
  /**
   * Closes without throwing; a null stream is ignored.
   */
  public static void closeQuietly(Closeable closeable) {
    if (closeable == null) {
      return;
    }
    try {
      closeable.close();
    } catch (IOException ignored) {
    }
  }
}
