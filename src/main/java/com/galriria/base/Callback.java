package com.galriria.base;

/**
 * Receives one result of type T.
 */
public interface Callback<T> {
  void onResult(T result);
}
