package com.welvilio.protocol;

import com.welvilio.model.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * One captured connection: the parser its next bytes go to, and what its parsers reported. A
 * client connection is one seen from the side that sends the requests.
 */
public final class Connection {

  private final boolean client;
  private final int localPort;
  private final int windowSize;
  private Parser parser;

  /** Reported in order: completed requests and responses, and frame streams once they end. */
  public final List<Message> requests = new ArrayList<>();
  public final List<Message> responses = new ArrayList<>();

  public Connection(boolean client, int localPort, int windowSize) {
    this.client = client;
    this.localPort = localPort;
    this.windowSize = windowSize;
  }

  public int localPort() {
    return localPort;
  }

  public int windowSize() {
    return windowSize;
  }

  /** The parser for the connection's next bytes; a 101 response may have switched it. */
  public Parser nextParser() {
    return parser;
  }

  public void setParser(Parser parser) {
    this.parser = parser;
  }

  public void onRequest(Message request) {
    requests.add(request);
  }

  public void onResponse(Message response) {
    responses.add(response);
  }

  /** Reads one connection's chunks, request and response side, each from an index on. */
  public abstract static class Parser {

    private final Connection conn;

    protected Parser(Connection conn) {
      this.conn = conn;
    }

    protected final Connection connection() {
      return conn;
    }

    protected final boolean isClient() {
      return conn.client;
    }

    public abstract void parseRequest(int ssl, long startTime, long endTime, byte[] data);

    public abstract void parseRequest(int ssl, long startTime, long endTime, byte[] data, int fromIndex);

    public abstract void parseResponse(int ssl, long startTime, long endTime, byte[] data);

    public abstract void parseResponse(int ssl, long startTime, long endTime, byte[] data, int fromIndex);
  }
}
