package com.welvilio.http.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welvilio.http.HttpRequest;
import com.welvilio.http.HttpResponse;
import com.welvilio.http2.PrefaceDetector;
import com.welvilio.protocol.Connection;
import com.welvilio.util.HeaderUtil;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

public class ParsersTest {

  private static byte[] bytes(String s) {
    return s.getBytes(StandardCharsets.ISO_8859_1);
  }

  private static Connection http() {
    Connection conn = new Connection(true, 40000, 65535);
    conn.setParser(new HttpParser(conn));
    return conn;
  }

  // HTTP/1

  @Test
  public void requestSplitAcrossChunksCompletesOnce() {
    Connection conn = http();
    String[] chunks = {"GE", "T /chat?room=1 HTTP/1.1\r\nHo", "st: example.com\r\nContent-Len", "gth: 5\r\n\r", "\nhel", "lo"};
    for (String chunk : chunks) {
      assertEquals(0, conn.requests.size());
      conn.nextParser().parseRequest(0, 1, 2, bytes(chunk));
    }
    assertEquals(1, conn.requests.size());
    HttpRequest request = (HttpRequest) conn.requests.get(0);
    assertEquals("GET /chat?room=1 HTTP/1.1 | Host: example.com; Content-Length: 5 | "
        + String.join("", chunks).length() + " bytes", request.describe());
    assertEquals("example.com", HeaderUtil.headerValue("host", request.headerBlock()));
  }

  @Test
  public void truncatedBodyStaysIncomplete() {
    Connection conn = http();
    conn.nextParser().parseResponse(0, 1, 2, bytes("HTTP/1.1 200 OK\r\nContent-Length: 10\r\n\r\n12345"));
    assertEquals(0, conn.responses.size());
    conn.nextParser().parseResponse(0, 3, 4, bytes("6789"));
    assertEquals(0, conn.responses.size());
    conn.nextParser().parseResponse(0, 5, 6, bytes("0"));
    assertEquals(1, conn.responses.size());
  }

  @Test
  public void chunkedBodyEndsAtTheZeroChunkAndTrailer() {
    Connection conn = http();
    // Sizes are hex (A = 10, 10 = 16 bytes); a chunk extension and a trailer line follow the rules.
    String first = "HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n"
        + "A;name=x\r\n0123456789\r\n10\r\n0123456789abcdef\r\n0\r\nX-Sum: 1\r\n\r\n";
    String all = first + "HTTP/1.1 204 No Content\r\n\r\n";
    for (int at = 0; at < all.length(); at += 7) {
      conn.nextParser().parseResponse(0, 1, 2, bytes(all.substring(at, Math.min(all.length(), at + 7))));
    }
    assertEquals(2, conn.responses.size());
    assertTrue(conn.responses.get(0).describe().endsWith(" | " + first.length() + " bytes"));
    assertEquals(204, ((HttpResponse) conn.responses.get(1)).statusCode());
  }

  // Upgrade to WebSocket

  @Test
  public void upgradeHandsTheRestToWebSocket() {
    Connection conn = http();
    conn.nextParser().parseRequest(0, 1, 2, bytes("GET /ws HTTP/1.1\r\nHost: a\r\nConnection: Upgrade\r\nUpgrade: websocket\r\n\r\n"));
    // The 101 and the server's first frame (FIN, text, unmasked "hi") arrive in one chunk.
    conn.nextParser().parseResponse(0, 3, 4, bytes("HTTP/1.1 101 Switching Protocols\r\nConnection: Upgrade\r\nUpgrade: WebSocket\r\n\r\n\u0081\u0002hi"));
    assertTrue(conn.nextParser() instanceof WebSocketParser);
    assertEquals(101, ((HttpResponse) conn.responses.get(0)).statusCode());
    assertEquals("websocket text: hi", conn.responses.get(1).describe());

    // The client's frame is masked; it arrives cut inside the masking key.
    byte[] key = {0x37, (byte) 0xfa, 0x21, 0x3d};
    byte[] frame = {(byte) 0x81, (byte) 0x85, key[0], key[1], key[2], key[3], 0, 0, 0, 0, 0};
    for (int i = 0; i < 5; i++) {
      frame[6 + i] = (byte) ("hello".charAt(i) ^ key[i % 4]);
    }
    conn.nextParser().parseRequest(0, 5, 6, Arrays.copyOf(frame, 4));
    conn.nextParser().parseRequest(0, 7, 8, Arrays.copyOfRange(frame, 4, frame.length));
    assertEquals(2, conn.requests.size());
    assertEquals("websocket text: hello", conn.requests.get(1).describe());
  }

  // HTTP/2

  @Test
  public void http2PrefaceSplitAcrossChunksThenFrames() {
    Connection conn = new Connection(true, 40000, 65535);
    conn.setParser(new Http2Parser(conn));
    byte[] preface = PrefaceDetector.prefaceBytes;
    byte[] frames = {
      0, 0, 0, 4, 1, 0, 0, 0, 0, // SETTINGS with ACK (the END_STREAM bit of DATA/HEADERS), stream 0
      0, 0, 2, 1, 4, (byte) 0x80, 0, 0, 3, (byte) 0x82, (byte) 0x84, // HEADERS, reserved bit set, stream 3
      0, 0, 5, 0, 1, 0, 0, 0, 3, 'h', 'e', 'l', 'l', 'o' // DATA, END_STREAM, stream 3
    };
    byte[] rest = new byte[14 + 12];
    System.arraycopy(preface, 10, rest, 0, 14);
    System.arraycopy(frames, 0, rest, 14, 12);
    conn.nextParser().parseRequest(0, 1, 2, Arrays.copyOf(preface, 10));
    conn.nextParser().parseRequest(0, 3, 4, rest);
    conn.nextParser().parseRequest(0, 5, 6, Arrays.copyOfRange(frames, 12, frames.length));
    assertEquals(1, conn.requests.size());
    assertEquals("h2 stream 3: 2 frames, data \"hello\"", conn.requests.get(0).describe());
  }
}
