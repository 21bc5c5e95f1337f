package com.welvilio.http2;

import com.welvilio.model.Part;

import java.io.ByteArrayOutputStream;

/**
 * One HTTP/2 frame (RFC 9113 section 4.1): a 9-byte header (24-bit length, type, flags, reserved bit
 * and 31-bit stream id), then the payload.
 */
public final class Http2Part extends Part {

  private final byte[] head = new byte[9];
  private int headLen;
  private int flags;
  private int streamId;
  private long remaining;
  final ByteArrayOutputStream payload = new ByteArrayOutputStream();

  public Http2Part(long start, long end, int windowSize, int ssl) {
    super(start, end, windowSize, ssl, 0);
  }

  @Override
  public int parse(byte[] data, int from) {
    int i = from;
    while (i < data.length && !complete) {
      if (headLen < 9) {
        head[headLen++] = data[i++];
        if (headLen == 9) {
          remaining = (head[0] & 0xff) << 16 | (head[1] & 0xff) << 8 | head[2] & 0xff;
          kind = head[3] & 0xff;
          flags = head[4] & 0xff;
          streamId = ((head[5] & 0x7f) << 24 | (head[6] & 0xff) << 16 | (head[7] & 0xff) << 8 | head[8] & 0xff);
          complete = remaining == 0;
        }
        continue;
      }
      int n = (int) Math.min(remaining, data.length - i);
      payload.write(data, i, n);
      remaining -= n;
      i += n;
      complete = remaining == 0;
    }
    return i;
  }

  @Override
  public int flag() {
    return streamId;
  }

  /** Frames of unknown types are to be ignored (RFC 9113 section 4.1). */
  @Override
  public boolean isValid() {
    return kind <= 9;
  }

  /** END_STREAM on DATA or HEADERS, or RST_STREAM. */
  @Override
  public boolean isLast() {
    return kind <= 1 && (flags & 1) != 0 || kind == 3;
  }
}
