package com.welvilio.protocol;

import com.welvilio.model.Part;
import com.welvilio.model.Stream;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the parsers that read frames: each complete frame is filed under a stream, and a stream
 * is reported to the connection when the frame that ends it arrives.
 */
public abstract class FrameParser extends Connection.Parser {

  private final List<Stream> requestStreams = new ArrayList<>();
  private final List<Stream> responseStreams = new ArrayList<>();
  /** A frame cut off by the end of a chunk, finished by the next chunk. */
  private Part requestPart;
  private Part responsePart;

  protected FrameParser(Connection conn) {
    super(conn);
  }

  /** Makes the part for the next frame, in either direction. */
  public abstract Part createPart(long startTime, long endTime, int ssl);

  /** Files a complete frame under its stream; null drops the frame. */
  public abstract Stream findOrCreateStream(boolean isRequest, Part part);

  protected final List<Stream> requestStreams() {
    return requestStreams;
  }

  protected final List<Stream> responseStreams() {
    return responseStreams;
  }

  @Override
  public void parseRequest(int ssl, long startTime, long endTime, byte[] bytes) {
    parseRequest(ssl, startTime, endTime, bytes, 0);
  }

  @Override
  public void parseRequest(int ssl, long startTime, long endTime, byte[] bytes, int bytesOff) {
    requestPart = parse(true, requestPart, ssl, startTime, endTime, bytes, bytesOff);
  }

  @Override
  public void parseResponse(int ssl, long startTime, long endTime, byte[] bytes) {
    parseResponse(ssl, startTime, endTime, bytes, 0);
  }

  @Override
  public void parseResponse(int ssl, long startTime, long endTime, byte[] bytes, int bytesOff) {
    responsePart = parse(false, responsePart, ssl, startTime, endTime, bytes, bytesOff);
  }

  /** Reads frames to the end of the data and returns the one left incomplete, if any. */
  private Part parse(boolean isRequest, Part part, int ssl, long startTime, long endTime, byte[] bytes, int off) {
    while (off < bytes.length) {
      if (part == null) {
        part = createPart(startTime, endTime, ssl);
      } else {
        part.setEndTime(endTime);
      }
      off = part.parse(bytes, off);
      if (!part.isComplete()) {
        return part;
      }
      Stream stream = findOrCreateStream(isRequest, part);
      if (stream != null && part.isLast()) {
        if (isRequest) {
          connection().onRequest(stream);
        } else {
          connection().onResponse(stream);
        }
      }
      part = null;
    }
    return part;
  }
}
