/*
 * Parses a custom protocol into PrivatePart messages, keeping one pending part per direction that
 * accumulates bytes across calls. Data arriving in one direction ends the other: a pending
 * response is marked with state -1 and emitted when request bytes arrive, and a pending request is
 * handled the same way when response bytes arrive. Otherwise the flow mirrors HttpParser: parse,
 * advance by the consumed count, emit when complete, and pass leftovers to the connection's next
 * parser.
 */
package com.welvilio.http.parser;

import com.welvilio.common.LogHelper;
import com.welvilio.protocol.Connection;

public final class PrivateParser extends com.welvilio.protocol.MessageParser {

  public PrivateParser(Connection conn) {
    super(conn);
  }

  @Override
  public final void parseRequest(int ssl, long startTime, long endTime, byte[] data) {
    parseRequest(ssl, startTime, endTime, data, 0);
  }

  @Override
  public final void parseRequest(int ssl, long startTime, long endTime, byte[] data, int fromIndex) {
    if (fromIndex >= data.length) {
      return;
    }

    // A new request means the previous response gets no more bytes, so it is flushed incomplete
    // before the request is parsed.
    if (response != null) {
      response.setState((byte) -1);
      onResponsePart(response);
      response = null;
    }

    if (request == null) {
      request = newPart(startTime, endTime, ssl);
    }

    int parsedEndIndex = request.parse(data, fromIndex);
    if (parsedEndIndex == fromIndex) {
      LogHelper.debug("private parser parseReqData parsedEndIndex == fromIndex,no need handle!");
      return;
    }

    if (parsedEndIndex != fromIndex) {
      request.advance(parsedEndIndex - fromIndex);
    }

    if (isClient()) {
      advance(false);
    } else {
      request.setStep(1);
    }

    // Once complete, the request is emitted and cleared so the next call starts a new part.
    if (request.isComplete()) {
      onRequestPart(request);
      request = null;
    }

    final int dataLen = data.length;
    if (parsedEndIndex < dataLen) {
      int offset = trimTrailing(data, parsedEndIndex);
      if (offset < dataLen) {
        connection().nextParser().parseRequest(ssl, endTime, endTime, data, offset);
      } else {
        //去掉数据末尾的尾零字符后,不需要再次解析剩余字符
        LogHelper.debug("去掉数据末尾的尾零字符后,不需要再次解析剩余字符!");
      }
    }
  }

  @Override
  public final void parseResponse(int ssl, long startTime, long endTime, byte[] data) {
    parseResponse(ssl, startTime, endTime, data, 0);
  }

  @Override
  public final void parseResponse(int ssl, long startTime, long endTime, byte[] data, int fromIndex) {
    if (fromIndex >= data.length) {
      return;
    }

    if (request != null) {
      request.setState((byte) -1);
      onRequestPart(request);
      request = null;
    }

    if (response == null) {
      // Response parts use endTime as their start time as well.
      response = newPart(endTime, endTime, ssl);
    }

    int parsedEndIndex = response.parse(data, fromIndex);
    if (parsedEndIndex == fromIndex) {
      LogHelper.debug("private parser parseRespData parsedEndIndex == fromIndex,no need handle!");
      return;
    }

    if (parsedEndIndex != fromIndex) {
      response.advance(parsedEndIndex - fromIndex);
    }

    if (isClient()) {
      advance(false);
    } else {
      response.setStep(1);
    }

    if (response.isComplete()) {
      onResponsePart(response);
      response = null;
    }

    final int dataLen = data.length;
    if (parsedEndIndex < dataLen) {
      int offset = trimResponseTrailing(data, parsedEndIndex);
      if (offset < dataLen) {
        connection().nextParser().parseResponse(ssl, startTime, endTime, data, offset);
      } else {
        //去掉数据末尾的尾零字符后,不需要再次解析剩余字符
        LogHelper.debug("去掉数据末尾的尾零字符后,不需要再次解析剩余字符!");
      }
    }
  }

  /**
   * Builds a part with the connection window size on the client side and 1 otherwise; the other
   * arguments pass through and the last is fixed at 5.
   */
  private com.welvilio.custom.PrivatePart newPart(long startTime, long endTime, int ssl) {
    int windowSize;
    if (isClient()) {
      windowSize = connection().windowSize();
    } else {
      windowSize = 1;
    }
    return new com.welvilio.custom.PrivatePart(startTime, endTime, windowSize, ssl, (byte) 5);
  }
}
