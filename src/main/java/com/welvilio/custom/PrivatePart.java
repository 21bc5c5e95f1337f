package com.welvilio.custom;

import com.welvilio.model.Part;

/**
 * A message of a private framing that cannot be read: it takes every byte of its direction and
 * ends only when the other side sends (state -1).
 */
public final class PrivatePart extends Part {

  public PrivatePart(long start, long end, int windowSize, int ssl, byte kind) {
    super(start, end, windowSize, ssl, kind);
  }

  @Override
  public int parse(byte[] data, int from) {
    return data.length;
  }

  @Override
  public String describe() {
    return "private kind " + kind + ", " + size + " bytes" + (state == -1 ? ", ended by the other side" : "");
  }
}
