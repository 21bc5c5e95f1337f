package com.welvilio.model;

/** Something a parser reports to its connection: a message, a part or a stream, with its times. */
public abstract class Message {

  protected long start;
  protected long end;

  protected Message(long start, long end) {
    this.start = start;
    this.end = end;
  }

  public long start() {
    return start;
  }

  public long end() {
    return end;
  }

  /** A message that spans chunks ends at the end time of its latest chunk. */
  public void setEndTime(long end) {
    this.end = end;
  }

  /** One line on what was parsed. */
  public String describe() {
    return getClass().getSimpleName() + " " + start + "-" + end;
  }
}
