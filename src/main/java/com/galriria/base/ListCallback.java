package com.galriria.base;

import java.util.List;

/**
 * Callbacks of a list load; override the ones needed, the others do nothing.
 */
public abstract class ListCallback<T> {
  public void onStart() {
  }

  public void onSuccess(List<T> items) {
  }

  public void onFailure() {
  }

  public void onFinish() {
  }
}
