/*
 * Strips a leading connection preface from each direction of a connection and passes the remaining
 * bytes to the base frame parser, then groups the resulting parts into streams. parseRequest and
 * parseResponse run the same skip logic on separate state: a flag that turns on once the preface
 * has been fully passed, and a count of preface bytes consumed so far. Parts from createPart are
 * routed through findOrCreateStream, which reuses a listed stream with the same flag or builds a
 * new one over this direction's DataStream. Both DataStreams are built over the one SharedBuffer.
 */
package com.welvilio.http.parser;

import com.welvilio.buffer.DataStream;
import com.welvilio.buffer.SharedBuffer;
import com.welvilio.http2.Http2Part;
import com.welvilio.http2.Http2Stream;
import com.welvilio.http2.PrefaceDetector;
import com.welvilio.protocol.Connection;

import java.util.List;

public final class Http2Parser extends com.welvilio.protocol.FrameParser {

  private SharedBuffer shared = new SharedBuffer();
  private DataStream reqStream = new DataStream(shared);
  private DataStream respStream = new DataStream(shared);

  /**
   * Set once the preface has been skipped for that direction; after that no preface check is made
   * again.
   */
  private boolean reqPrefixSkipped = false;
  private boolean respPrefixSkipped = false;

  /**
   * Preface bytes already discarded per direction, subtracted from the preface length so that a
   * skip split across chunks drops only what is left.
   */
  private int reqConsumed = 0;
  private int respConsumed = 0;

  public Http2Parser(Connection conn, String ua) {
    super(conn);
  }

  public Http2Parser(Connection conn) {
    super(conn);
  }

  @Override
  public final void parseRequest(int ssl, long startTime, long endTime, byte[] bytes) {
    parseRequest(ssl, startTime, endTime, bytes, 0);
  }

  @Override
  public final void parseRequest(
      int ssl, long startTime, long endTime, byte[] bytes, int bytesOff) {
    if (bytesOff >= bytes.length) {
      return;
    }

    // Skip the connection preface before handing the frames to the base parser.
    int advanceBytes = 0;
    boolean matchPrefaceSuccess = false;
    if (!reqPrefixSkipped) {
      if (PrefaceDetector.matchesPreface(bytes, bytesOff)) {
        // Remaining preface to drop: with 0 consumed, all 24 bytes are skipped; with 10 already
        // consumed, only 14 remain.
        advanceBytes = 24 - reqConsumed;
        matchPrefaceSuccess = true;
      } else if (PrefaceDetector.matchesAltPreface(bytes, bytesOff)) {
        advanceBytes = 18 - reqConsumed;
        matchPrefaceSuccess = true;
      }

      // advanceBytes is 0 when no preface matched, and not positive when the consumed count
      // already covers the preface; either way the bytes go to the base parser from bytesOff.
      if (matchPrefaceSuccess && advanceBytes > 0) {
        // Bytes after the offset no longer than the remaining preface are counted as preface and
        // not parsed. The flag is set only on an exact fit, so a later chunk can finish the skip.
        if (bytes.length - bytesOff <= advanceBytes) {
          // For example, 10 bytes from offset 0 with 24 needed: the count becomes 10, the flag
          // stays off and nothing is parsed, while a chunk of exactly 24 bytes sets the flag.
          reqConsumed += bytes.length - bytesOff;
          if (bytes.length - bytesOff == advanceBytes) {
            reqPrefixSkipped = true;
          }
          return;
        } else {
          // For example, 30 bytes with 24 needed: the count becomes 24 and the base parser starts
          // at bytesOff + 24, seeing the remaining 6 bytes.
          reqConsumed += advanceBytes;
          reqPrefixSkipped = true;
        }
      }
    }
    super.parseRequest(ssl, startTime, endTime, bytes, bytesOff + advanceBytes);
  }

  @Override
  public final void parseResponse(int ssl, long startTime, long endTime, byte[] bytes) {
    parseResponse(ssl, startTime, endTime, bytes, 0);
  }

  @Override
  public final void parseResponse(
      int ssl, long startTime, long endTime, byte[] bytes, int bytesOff) {
    if (bytesOff >= bytes.length) {
      return;
    }

    int advanceBytes = 0;
    boolean matchPrefaceSuccess = false;
    // Same preface skip as parseRequest, kept on the response-side flag and counter.
    if (!respPrefixSkipped) {
      if (PrefaceDetector.matchesPreface(bytes, bytesOff)) {
        advanceBytes = 24 - respConsumed;
        matchPrefaceSuccess = true;

      } else if (PrefaceDetector.matchesAltPreface(bytes, bytesOff)) {
        advanceBytes = 18 - respConsumed;
        matchPrefaceSuccess = true;
      }

      if (matchPrefaceSuccess && advanceBytes > 0) {
        if (bytes.length - bytesOff <= advanceBytes) {
          respConsumed += bytes.length - bytesOff;
          if (bytes.length - bytesOff == advanceBytes) {
            respPrefixSkipped = true;
          }
          return;
        } else {
          respConsumed += advanceBytes;
          respPrefixSkipped = true;
        }
      }
    }

    super.parseResponse(ssl, startTime, endTime, bytes, bytesOff + advanceBytes);
  }

  @Override
  public final com.welvilio.model.Part createPart(long startTime, long endTime, int ssl) {
    // Only the client side records the connection's window size on a part; the other side passes
    // 0.
    if (isClient()) {
      return new Http2Part(startTime, endTime, connection().windowSize(), ssl);
    } else {
      return new Http2Part(startTime, endTime, 0, ssl);
    }
  }

  @Override
  public final com.welvilio.model.Stream findOrCreateStream(
      boolean isRequest, com.welvilio.model.Part streamPart) {
    com.welvilio.model.Stream stream = null;
    // Missing or invalid parts are dropped before any stream lookup.
    if (streamPart == null || !streamPart.isValid()) {
      return null;
    }

    List<com.welvilio.model.Stream> streams;
    if (isRequest) {
      streams = requestStreams();
    } else {
      streams = responseStreams();
    }

    if (streams != null) {
      for (com.welvilio.model.Stream s : streams) {
        // A part joins the first listed stream with the same flag; a flag of 0 matches only a
        // stream that is not closed, while a positive flag also reattaches to a closed one.
        if (streamPart != null
            && (streamPart.flag() > 0 || !s.isClosed())
            && streamPart.flag() == s.flag()) {
          stream = s;
          break;
        }
      }
    }
    if (stream == null) {
      if (streamPart != null) {
        int kind = streamPart.kind();
        long start = streamPart.start();
        long end = streamPart.end();
        int flag = streamPart.flag();
        DataStream dstream;
        if (isRequest) {
          dstream = reqStream;
        } else {
          dstream = respStream;
        }
        // A new stream takes the start, end, kind and flag of the part that opened it and is bound
        // to this direction's DataStream.
        stream = new Http2Stream(isRequest, dstream, start, end, kind, flag);
      }
      streams.add(stream);
    }
    stream.addPart(streamPart);
    return stream;
  }
}
