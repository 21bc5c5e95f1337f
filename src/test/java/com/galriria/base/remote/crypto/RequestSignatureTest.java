package com.galriria.base.remote.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The digests RequestSigner builds its signatures from: an upper-case hex MD5 for the field
 * signatures, a lower-case hex SHA-1 of the sorted values for the sorted signatures.
 */
public class RequestSignatureTest {
  @Test
  public void fieldSignatureIsUpperCaseHexMd5() {
    assertEquals("900150983CD24FB0D6963F7D28E17F72", new String(HexCodec.encode(DigestUtil.digest("abc"), false)));
    assertEquals("900150983cd24fb0d6963f7d28e17f72", Digests.md5("abc"));
  }

  @Test
  public void sortedSignatureIsLowerCaseHexSha1() {
    assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", SignHash.hash("abc"));
  }

  @Test
  public void blankKeyLeavesBytesAndKeyRoundTrips() {
    byte[] plain = "1^2^3".getBytes();
    assertArrayEquals(plain, ByteKeyCipher.encrypt(plain, new byte[0]));
    byte[] key = {7, 1};
    assertArrayEquals(plain, ByteKeyCipher.encrypt(ByteKeyCipher.encrypt(plain, key), key));
  }
}
