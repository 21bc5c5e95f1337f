package com.galriria.base.remote.crypto;

/**
 * Hex digests of strings.
 */
public class Digests {
  /**
   * The MD5 of the UTF-8 bytes, 32 lower-case hex digits.
   */
  public static String md5(String text) {
    return new String(HexCodec.encode(DigestUtil.digest(text), true));
  }
}
