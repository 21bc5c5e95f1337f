package com.welvilio.http;

import com.welvilio.protocol.Connection;

/** An HTTP/1 response; its start line holds the version, the status code and the reason. */
public final class HttpResponse extends HttpMessage {

  public HttpResponse(Connection conn, long start, long end, int windowSize, int ssl) {
    super(start, end, windowSize, ssl);
  }

  public int statusCode() {
    return Integer.parseInt(startLine.split(" ")[1]);
  }

  /** 1xx, 204 and 304 responses carry no body (RFC 7230 section 3.3.3). */
  @Override
  protected boolean hasBody() {
    int code = statusCode();
    return code >= 200 && code != 204 && code != 304;
  }
}
