/*
 * Builds WebSocket parts from the base frame parser and groups them into per-direction streams,
 * giving each single frame a stream of its own and attaching other frames to the latest open
 * stream.
 */
package com.welvilio.http.parser;

import com.welvilio.protocol.Connection;

import java.util.List;

public final class WebSocketParser extends com.welvilio.protocol.FrameParser {

  public WebSocketParser(Connection conn) {
    super(conn);
  }

  @Override
  public final com.welvilio.model.Part createPart(long startTime, long endTime, int ssl) {
    // Client parts carry the connection's window size; others carry 0.
    if (isClient()) {
      return new com.welvilio.websocket.WebSocketPart(ssl, startTime, endTime, connection().windowSize());
    } else {
      return new com.welvilio.websocket.WebSocketPart(ssl, startTime, endTime, 0);
    }
  }

  private static com.welvilio.model.Stream newStream(
      boolean isRequest, com.welvilio.model.Part frame) {
    return new com.welvilio.websocket.WebSocketStream(isRequest, frame);
  }

  @Override
  public final com.welvilio.model.Stream findOrCreateStream(
      boolean isRequest, com.welvilio.model.Part frame) {
    if (frame == null || !frame.isValid()) {
      return null;
    }
    List<com.welvilio.model.Stream> streams;
    if (isRequest) {
      streams = requestStreams();
    } else {
      streams = responseStreams();
    }

    com.welvilio.model.Stream stream;
    // A single frame gets a stream of its own, which is not added to the list.
    if (frame.isSingle()) {
      stream = newStream(isRequest, frame);
    } else {
      stream = null;
      if (streams != null) {
        // Searches from the newest stream backwards, so a non-single frame joins the most recent
        // stream that is still open; if none is open, a new stream is created and appended.
        for (int j = streams.size() - 1; j >= 0; j--) {
          if (!streams.get(j).isClosed()) {
            stream = streams.get(j);
            break;
          }
        }
      }

      if (stream == null) {
        stream = newStream(isRequest, frame);
        streams.add(stream);
      }
    }

    stream.addPart(frame);
    return stream;
  }
}
