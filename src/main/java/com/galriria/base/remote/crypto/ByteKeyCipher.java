package com.galriria.base.remote.crypto;

/**
 * A repeating-key XOR of the data. Applying it twice with the same key gives the data back; an
 * empty key leaves the data unchanged.
 */
public class ByteKeyCipher {
  public static byte[] encrypt(byte[] data, byte[] key) {
    byte[] out = data.clone();
    if (key == null || key.length == 0) {
      return out;
    }
    for (int i = 0; i < out.length; i++) {
      out[i] ^= key[i % key.length];
    }
    return out;
  }
}
