package com.galriria.base.remote.crypto;

/**
 * The hash of a request signature whose parts were sorted and concatenated, as in the WeChat-style
 * check (sort token, timestamp and nonce, join, SHA-1).
 */
public class SignHash {
  /**
   * The SHA-1 of the UTF-8 bytes, 40 lower-case hex digits.
   */
  public static String hash(String text) {
    return new String(HexCodec.encode(DigestUtil.digest("SHA-1", text), true));
  }
}
