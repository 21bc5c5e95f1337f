package com.welvilio.http;

import com.welvilio.model.Part;
import com.welvilio.util.HeaderUtil;

/**
 * An HTTP/1 message read across chunks: the start line, the header lines up to the empty line, then
 * a body of Content-Length bytes or in chunks (hex size line, data, CRLF; a 0 size ends it, then
 * trailer lines up to an empty line). Without either header the body is empty.
 */
public abstract class HttpMessage extends Part {

  private static final int HEAD = 0, BODY = 1, CHUNK_SIZE = 2, CHUNK_END = 3, TRAILER = 4;

  private final StringBuilder line = new StringBuilder();
  private final StringBuilder headers = new StringBuilder();
  protected String startLine;
  private int phase = HEAD;
  /** Body bytes still to come in the body or the current chunk. */
  private long remaining;

  protected HttpMessage(long start, long end, int windowSize, int ssl) {
    super(start, end, windowSize, ssl, 0);
  }

  @Override
  public int parse(byte[] data, int from) {
    int i = from;
    while (i < data.length && !complete) {
      if (remaining > 0) {
        int n = (int) Math.min(remaining, data.length - i);
        remaining -= n;
        i += n;
        complete = remaining == 0 && phase == BODY;
        continue;
      }
      char c = (char) (data[i++] & 0xff);
      if (c == '\n') {
        onLine(line.toString().trim());
        line.setLength(0);
      } else {
        line.append(c);
      }
    }
    return i;
  }

  private void onLine(String l) {
    if (startLine == null) {
      // Empty lines before the start line are skipped (RFC 7230 section 3.5).
      startLine = l.isEmpty() ? null : l;
      return;
    }
    switch (phase) {
      case HEAD:
        if (!l.isEmpty()) {
          headers.append(l).append("\r\n");
        } else if (HeaderUtil.headerValue("Transfer-Encoding", headerBlock()).toLowerCase().contains("chunked")) {
          phase = CHUNK_SIZE;
        } else {
          String length = HeaderUtil.headerValue("Content-Length", headerBlock());
          remaining = hasBody() && !length.isEmpty() ? Long.parseLong(length) : 0;
          phase = BODY;
          complete = remaining == 0;
        }
        break;
      case CHUNK_SIZE:
        remaining = Long.parseLong(l.split(";")[0].trim(), 16);
        phase = remaining == 0 ? TRAILER : CHUNK_END;
        break;
      case CHUNK_END:
        // The CRLF after a chunk's data.
        phase = CHUNK_SIZE;
        break;
      default:
        complete = l.isEmpty();
    }
  }

  /** False where the rules give the message no body whatever its headers say. */
  protected boolean hasBody() {
    return true;
  }

  /** The header lines, each ending in CRLF. */
  public String headerBlock() {
    return headers.toString();
  }

  @Override
  public String describe() {
    return startLine + " | " + headerBlock().trim().replace("\r\n", "; ") + " | " + size + " bytes";
  }
}
