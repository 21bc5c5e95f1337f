package com.welvilio.model;

/** Parts of one direction that belong together; it closes with the part that ends it. */
public abstract class Stream extends Message {

  protected final int kind;
  private final int flag;
  private boolean closed;

  protected Stream(long start, long end, int kind, int flag) {
    super(start, end);
    this.kind = kind;
    this.flag = flag;
  }

  public int flag() {
    return flag;
  }

  public boolean isClosed() {
    return closed;
  }

  public void addPart(Part part) {
    setEndTime(part.end());
    if (part.isLast()) {
      closed = true;
    }
  }
}
