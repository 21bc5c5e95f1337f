package com.welvilio.http2;

import java.nio.charset.StandardCharsets;

/** Finds the HTTP/2 client connection preface (RFC 9113 section 3.4) at the start of a chunk. */
public final class PrefaceDetector {

  /** "PRI * HTTP/2.0\r\n\r\nSM\r\n\r\n", 24 bytes. */
  public static final byte[] prefaceBytes = "PRI * HTTP/2.0\r\n\r\nSM\r\n\r\n".getBytes(StandardCharsets.US_ASCII);

  private PrefaceDetector() {}

  /**
   * True when the bytes at {@code off} are the preface, its start cut short by the end of the
   * chunk, or the rest of a preface that an earlier chunk began (a rest that still holds "SM").
   */
  public static boolean matchesPreface(byte[] bytes, int off) {
    for (int k = 0; k <= 18; k++) {
      int n = Math.min(bytes.length - off, 24 - k);
      if ((k == 0 || n == 24 - k) && same(bytes, off, k, n)) {
        return true;
      }
    }
    return false;
  }

  /** True when the bytes at {@code off} are the preface's first 18 bytes, "PRI * HTTP/2.0\r\n\r\n", alone. */
  public static boolean matchesAltPreface(byte[] bytes, int off) {
    return bytes.length - off >= 18 && same(bytes, off, 0, 18);
  }

  private static boolean same(byte[] bytes, int off, int k, int n) {
    for (int i = 0; i < n; i++) {
      if (bytes[off + i] != prefaceBytes[k + i]) {
        return false;
      }
    }
    return true;
  }
}
