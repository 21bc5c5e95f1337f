package com.welvilio.http2;

import com.welvilio.buffer.DataStream;
import com.welvilio.model.Part;
import com.welvilio.model.Stream;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The frames of one HTTP/2 stream in one direction; its DATA payloads are kept in the direction's DataStream. */
public final class Http2Stream extends Stream {

  private final DataStream data;
  /** Where each DATA payload of this stream lies in the DataStream: {position, length}. */
  private final List<int[]> body = new ArrayList<>();
  private int frames;

  public Http2Stream(boolean isRequest, DataStream data, long start, long end, int kind, int flag) {
    super(start, end, kind, flag);
    this.data = data;
  }

  @Override
  public void addPart(Part part) {
    super.addPart(part);
    frames++;
    if (part.kind() == 0) {
      byte[] payload = ((Http2Part) part).payload.toByteArray();
      body.add(new int[] {data.write(payload), payload.length});
    }
  }

  @Override
  public String describe() {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    for (int[] at : body) {
      bytes.write(data.read(at[0], at[1]), 0, at[1]);
    }
    return "h2 stream " + flag() + ": " + frames + " frames, data \"" + new String(bytes.toByteArray(), StandardCharsets.UTF_8) + "\"";
  }
}
