package com.galriria.base.remote.crypto;

import java.nio.charset.Charset;

/**
 * ByteKeyCipher with the UTF-8 bytes of a text key.
 */
public class StringKeyCipher {
  public static byte[] encrypt(byte[] data, String key) {
    return ByteKeyCipher.encrypt(data, key.getBytes(Charset.forName("UTF-8")));
  }
}
