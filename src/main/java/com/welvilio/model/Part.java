package com.welvilio.model;

/**
 * A unit read from the bytes of one direction: an HTTP message, a frame or a private message.
 * {@link #parse} takes the bytes of one chunk and is called again with the next chunk until the
 * part is complete.
 */
public abstract class Part extends Message {

  protected final int windowSize;
  protected final int ssl;
  protected int kind;
  protected int step;
  protected byte state;
  /** Bytes the parser has counted into this part (see {@link #advance}). */
  protected long size;
  protected boolean complete;

  protected Part(long start, long end, int windowSize, int ssl, int kind) {
    super(start, end);
    this.windowSize = windowSize;
    this.ssl = ssl;
    this.kind = kind;
  }

  /**
   * Reads from {@code from} on and returns the index after the last byte consumed: the end of the
   * data while the part is incomplete, the end of the part once it is complete.
   */
  public abstract int parse(byte[] data, int from);

  public int parse(byte[] data) {
    return parse(data, 0);
  }

  public boolean isComplete() {
    return complete;
  }

  /** Counts {@code bytes} more consumed bytes into the part. */
  public void advance(int bytes) {
    size += bytes;
  }

  public void setStep(int step) {
    this.step = step;
  }

  public void setState(byte state) {
    this.state = state;
  }

  /** The part's type: a frame type or opcode, or the kind a private part was made with. */
  public int kind() {
    return kind;
  }

  /** The stream the part belongs to (HTTP/2 stream id); 0 where parts carry none. */
  public int flag() {
    return 0;
  }

  /** False for a part the parser should drop. */
  public boolean isValid() {
    return true;
  }

  /** True for a part that makes a whole stream by itself. */
  public boolean isSingle() {
    return true;
  }

  /** True for the part that ends its stream. */
  public boolean isLast() {
    return true;
  }
}
