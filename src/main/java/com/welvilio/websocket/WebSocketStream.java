package com.welvilio.websocket;

import com.welvilio.model.Part;
import com.welvilio.model.Stream;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** One WebSocket message: a single frame, or a first frame and its continuations up to the FIN frame. */
public final class WebSocketStream extends Stream {

  private final ByteArrayOutputStream payload = new ByteArrayOutputStream();

  public WebSocketStream(boolean isRequest, Part frame) {
    super(frame.start(), frame.end(), frame.kind(), frame.flag());
  }

  @Override
  public void addPart(Part part) {
    super.addPart(part);
    byte[] bytes = ((WebSocketPart) part).payload.toByteArray();
    payload.write(bytes, 0, bytes.length);
  }

  @Override
  public String describe() {
    return kind == 1
        ? "websocket text: " + new String(payload.toByteArray(), StandardCharsets.UTF_8)
        : "websocket opcode " + kind + ": " + payload.size() + " bytes";
  }
}
