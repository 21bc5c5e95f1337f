package com.welvilio.http;

import com.welvilio.protocol.Connection;

/** An HTTP/1 request; its start line holds the method, the path and the version. */
public final class HttpRequest extends HttpMessage {

  public HttpRequest(Connection conn, long start, long end, int windowSize, int step, int ssl) {
    super(start, end, windowSize, ssl);
    this.step = step;
  }

  public HttpRequest(Connection conn, long start, long end, int windowSize, int ssl) {
    this(conn, start, end, windowSize, 0, ssl);
  }
}
