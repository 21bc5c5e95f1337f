package com.welvilio.websocket;

import com.welvilio.model.Part;

import java.io.ByteArrayOutputStream;

/**
 * One WebSocket frame (RFC 6455 section 5.2): FIN bit and opcode, MASK bit and a 7-bit length (126:
 * a 16-bit length follows, 127: a 64-bit one), the 4-byte masking key when masked, then the payload,
 * kept unmasked.
 */
public final class WebSocketPart extends Part {

  private final byte[] head = new byte[14];
  private int headLen;
  private int need = 2;
  private long remaining;
  final ByteArrayOutputStream payload = new ByteArrayOutputStream();

  public WebSocketPart(int ssl, long start, long end, int windowSize) {
    super(start, end, windowSize, ssl, 0);
  }

  private boolean masked() {
    return (head[1] & 0x80) != 0;
  }

  @Override
  public int parse(byte[] data, int from) {
    int i = from;
    while (i < data.length && !complete) {
      if (headLen < need) {
        head[headLen++] = data[i++];
        int len = head[1] & 0x7f;
        if (headLen == 2) {
          need = 2 + (len == 126 ? 2 : len == 127 ? 8 : 0) + (masked() ? 4 : 0);
        }
        if (headLen == need) {
          kind = head[0] & 0x0f;
          remaining = len;
          for (int k = 2; len >= 126 && k < (len == 126 ? 4 : 10); k++) {
            remaining = (k == 2 ? 0 : remaining << 8) | head[k] & 0xff;
          }
          remaining &= Long.MAX_VALUE;
          complete = remaining == 0;
        }
        continue;
      }
      int n = (int) Math.min(remaining, data.length - i);
      for (int end = i + n; i < end; i++) {
        payload.write(masked() ? data[i] ^ head[need - 4 + payload.size() % 4] : data[i]);
      }
      remaining -= n;
      complete = remaining == 0;
    }
    return i;
  }

  /** Opcodes 0 (continuation), 1 (text), 2 (binary), 8 (close), 9 (ping), 10 (pong). */
  @Override
  public boolean isValid() {
    return kind <= 2 || kind >= 8 && kind <= 10;
  }

  /** A FIN frame that starts a message: a whole message, or a control frame. */
  @Override
  public boolean isSingle() {
    return isLast() && kind != 0;
  }

  @Override
  public boolean isLast() {
    return (head[0] & 0x80) != 0;
  }
}
