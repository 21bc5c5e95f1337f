package com.galriria.base.remote.crypto;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 and SHA-1 of the UTF-8 bytes of a string.
 */
public class DigestUtil {
  private static final Charset UTF_8 = Charset.forName("UTF-8");

  /**
   * The MD5 digest, 16 bytes.
   */
  public static byte[] digest(String text) {
    return digest("MD5", text);
  }

  static byte[] digest(String algorithm, String text) {
    try {
      return MessageDigest.getInstance(algorithm).digest(text.getBytes(UTF_8));
    } catch (NoSuchAlgorithmException e) {
      // every Java and Android runtime has MD5 and SHA-1
      throw new IllegalStateException(e);
    }
  }
}
