package com.galriria.base.remote.crypto;

/**
 * Hex text of bytes, two digits a byte, high nibble first.
 */
public class HexCodec {
  private static final char[] LOWER = "0123456789abcdef".toCharArray();
  private static final char[] UPPER = "0123456789ABCDEF".toCharArray();

  public static char[] encode(byte[] data, boolean toLowerCase) {
    char[] digits = toLowerCase ? LOWER : UPPER;
    char[] out = new char[data.length * 2];
    for (int i = 0; i < data.length; i++) {
      out[2 * i] = digits[(data[i] >> 4) & 0x0F];
      out[2 * i + 1] = digits[data[i] & 0x0F];
    }
    return out;
  }
}
