package com.welvilio.log;

/** Writes the agent's log lines to standard output. */
public final class LogWriter {

  private static final LogWriter INSTANCE = new LogWriter();

  private LogWriter() {}

  public static LogWriter getInstance() {
    return INSTANCE;
  }

  public synchronized void write(String line) {
    System.out.println(line);
  }
}
