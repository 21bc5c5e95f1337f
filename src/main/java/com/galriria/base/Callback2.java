package com.galriria.base;

/**
 * A load listener; each method returns true when the listener is done and can be detached.
 */
public interface Callback2 {
  boolean onSuccess();

  boolean onFailure();
}
