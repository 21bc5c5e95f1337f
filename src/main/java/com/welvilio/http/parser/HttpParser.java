/*
 * Parses HTTP/1 requests and responses from raw byte chunks, keeping one message object per
 * direction that persists across calls until it is complete. Each parse call feeds bytes from an
 * offset into the current message and advances the message by the consumed count. Once the message
 * is complete, the call emits it through onRequestPart or onResponsePart, then hands any
 * unconsumed bytes to the connection's next parser. onResponsePart forwards responses to the
 * connection and, on a 101 reply with upgrade headers, replaces the connection's parser with a
 * WebSocketParser or Http2Parser, so later bytes on that connection go to the new protocol.
 */
package com.welvilio.http.parser;

import com.welvilio.common.LogHelper;
import com.welvilio.protocol.Connection;
import com.welvilio.util.HeaderUtil;

public final class HttpParser extends com.welvilio.protocol.MessageParser {

  public HttpParser(Connection conn) {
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

    // A message spanning several chunks keeps its object; later chunks only extend its end time.
    if (request == null) {
      if (isClient()) {
        request = new com.welvilio.http.HttpRequest(connection(), startTime, endTime, connection().windowSize(), 0, ssl);
      } else {
        request = new com.welvilio.http.HttpRequest(connection(), startTime, endTime, 0, ssl);
      }
    } else {
      request.setEndTime(endTime);
    }

    // parse returns the index just past what it consumed; a result equal to fromIndex means no
    // progress, so nothing is advanced or emitted.
    int parsedEndIndex = request.parse(data, fromIndex);
    if (parsedEndIndex == fromIndex) {
      LogHelper.debug("http parser parseReqData parsedEndIndex == fromIndex,no need handle!");
      return;
    }

    if (parsedEndIndex != fromIndex) {
      request.advance(parsedEndIndex - fromIndex);
    }

    // The client side advances the parser itself, while the other side sets the request's step to
    // 1 instead.
    if (isClient()) {
      advance(false);
    } else {
      request.setStep(1);
    }

    if (request.isComplete()) {
      if (com.welvilio.config.AgentConfig.getInstance().logEnabled.get()) {
        com.welvilio.log.LogWriter.getInstance().write("HttpRequest-ParseCompleted:" + request.describe() + ", localport:"+connection().localPort());
      }
      onRequestPart(request);
      // Clearing the field makes the next call start a fresh request.
      request = null;
    }

    final int dataLen = data.length;
    // Leftover bytes may begin another message: after trimTrailing skips the trailing filler, a
    // non-empty rest goes to the connection's next parser with endTime as both times. For example,
    // 100 bytes with 60 consumed hand over from index 60 or later.
    if (parsedEndIndex < dataLen) {
      int offset = trimTrailing(data, parsedEndIndex);
      if (offset < dataLen) {
        // Failures in the hand-off are printed and swallowed, so this call still returns normally.
        try {
          connection().nextParser().parseRequest(ssl, endTime, endTime, data, offset);
        } catch (Exception e) {
          e.printStackTrace();
        }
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

    if (response == null) {
      // A response starts with endTime as both its start and end time.
      response = new com.welvilio.http.HttpResponse(connection(), endTime, endTime, 0, ssl);
    } else {
      response.setEndTime(endTime);
    }

    int parsedEndIndex = response.parse(data, fromIndex);
    if (parsedEndIndex == fromIndex) {
      LogHelper.debug("http parser parseRespData parsedEndIndex == fromIndex,no need handle!");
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
      if (com.welvilio.config.AgentConfig.getInstance().logEnabled.get()) {
        com.welvilio.log.LogWriter.getInstance().write("HttpResponse-ParseCompleted:" + ((com.welvilio.http.HttpResponse)response).statusCode() + ", localport:"+connection().localPort());
      }
      onResponsePart(response);
      response = null;
    }

    final int dataLen = data.length;
    if (parsedEndIndex < dataLen) {
      // Unlike the request side, a failure from the next parser here propagates to the caller.
      int offset = trimResponseTrailing(data, parsedEndIndex);
      if (offset < dataLen) {
        connection().nextParser().parseResponse(ssl, startTime, endTime, data, offset);
      } else {
        //去掉数据末尾的尾零字符后,不需要再次解析剩余字符
        LogHelper.debug("去掉数据末尾的尾零字符后,不需要再次解析剩余字符!");
      }
    }
  }

  @Override
  public final void onResponsePart(com.welvilio.model.Message resp) {
    com.welvilio.http.HttpResponse httpResp = (com.welvilio.http.HttpResponse) resp;
    int code = httpResp.statusCode();
    Connection conn = connection();
    // Status 100 is dropped and never reaches the connection, 101 is forwarded and may switch the
    // protocol, and every other code is forwarded unchanged.
    switch (code) {
      case 100:
        break;
      case 101:
        conn.onResponse(httpResp);
        String headerBlock = httpResp.headerBlock();
        String upgradeName;
        WebSocketParser webSocketParser;
        // WebSocket is chosen when Connection is Upgrade and the lowercased Upgrade value contains
        // websocket.
        if (headerBlock != null
            && HeaderUtil.headerValue("Connection", headerBlock).equalsIgnoreCase("Upgrade")
            && (upgradeName = HeaderUtil.headerValue("Upgrade", headerBlock).toLowerCase()) != null
            && upgradeName.contains("websocket")) {
          LogHelper.debug("upgrade WebSocketParser!!!!!");
          webSocketParser = new WebSocketParser(connection());
        } else {
          webSocketParser = null;
        }
        if (webSocketParser != null) {
          conn.setParser(webSocketParser);
        } else {
          Http2Parser http2Parser = null;
          // Otherwise an Upgrade value containing h2, such as h2c, installs an Http2Parser; with
          // no match, the current parser stays in place.
          if (headerBlock != null
              && HeaderUtil.headerValue("Connection", headerBlock).equalsIgnoreCase("Upgrade")) {
            String h2Name = HeaderUtil.headerValue("Upgrade", headerBlock).toLowerCase();
            if (h2Name != null && h2Name.contains("h2")) {
              LogHelper.debug("upgrade Http2Parser!!!!!");
              http2Parser = new Http2Parser(connection(), h2Name);
            }
          }
          if (http2Parser != null) {
            conn.setParser(http2Parser);
          }
        }
        break;
      default:
        conn.onResponse(httpResp);
        break;
    }
  }
}
