package com.welvilio.buffer;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/** One growing byte store that several DataStreams write into. */
public final class SharedBuffer extends ByteArrayOutputStream {

  /** Appends the bytes and returns where they start. */
  synchronized int append(byte[] bytes) {
    write(bytes, 0, bytes.length);
    return count - bytes.length;
  }

  synchronized byte[] copy(int at, int len) {
    return Arrays.copyOfRange(buf, at, at + len);
  }
}
