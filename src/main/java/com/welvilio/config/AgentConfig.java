package com.welvilio.config;

import java.util.concurrent.atomic.AtomicBoolean;

/** The agent's settings. */
public final class AgentConfig {

  private static final AgentConfig INSTANCE = new AgentConfig();

  /** Whether the parsers write a log line for each completed message; off by default. */
  public final AtomicBoolean logEnabled = new AtomicBoolean();

  private AgentConfig() {}

  public static AgentConfig getInstance() {
    return INSTANCE;
  }
}
