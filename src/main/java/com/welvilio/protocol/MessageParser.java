package com.welvilio.protocol;

import com.welvilio.model.Message;
import com.welvilio.model.Part;

/** Base of the parsers that read one whole message at a time in each direction. */
public abstract class MessageParser extends Connection.Parser {

  /** The message in progress in each direction, kept across chunks until it completes. */
  protected Part request;
  protected Part response;

  protected MessageParser(Connection conn) {
    super(conn);
  }

  public void onRequestPart(Message request) {
    connection().onRequest(request);
  }

  public void onResponsePart(Message response) {
    connection().onResponse(response);
  }

  /** Client side: the messages in progress are under way (step 1), or back at step 0 on reset. */
  protected final void advance(boolean reset) {
    for (Part part : new Part[] {request, response}) {
      if (part != null) {
        part.setStep(reset ? 0 : 1);
      }
    }
  }

  /** Where to go on after a message: the end of the data when only zero bytes are left. */
  protected final int trimTrailing(byte[] data, int from) {
    for (int i = from; i < data.length; i++) {
      if (data[i] != 0) {
        return from;
      }
    }
    return data.length;
  }

  protected final int trimResponseTrailing(byte[] data, int from) {
    return trimTrailing(data, from);
  }
}
