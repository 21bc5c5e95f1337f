package com.welvilio.buffer;

/** One direction's bytes, kept in a SharedBuffer; a writer gets back where its bytes lie. */
public final class DataStream {

  private final SharedBuffer shared;

  public DataStream(SharedBuffer shared) {
    this.shared = shared;
  }

  /** Stores the bytes and returns their position, for {@link #read}. */
  public int write(byte[] bytes) {
    return shared.append(bytes);
  }

  public byte[] read(int at, int len) {
    return shared.copy(at, len);
  }
}
