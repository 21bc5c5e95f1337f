package com.galriria.base;

/**
 * A parameterless action run by an overlay button (confirm, cancel, dismiss).
 */
public interface Action {
  void onAction();
}
