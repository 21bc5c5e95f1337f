package com.galriria.base.helper;

/**
 * Work handed to AsyncTaskUtil.execute; doInBackground runs on a pool thread, so it must not touch
 * views.
 */
public abstract class BackgroundTask implements Runnable {
  protected abstract void doInBackground();

  @Override
  public final void run() {
    doInBackground();
  }
}
