package com.galriria.base.helper;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

/**
 * Runs work on AsyncTask's shared thread pool, the same pool RxSchedulers.executorScheduler uses.
 */
@SuppressWarnings("UnusedDeclaration")
public class AsyncTaskUtil {
  public static final Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;

  /**
   * Returns at once; the task runs later on a pool thread. A BackgroundTask is a Runnable too.
   */
  public static void execute(Runnable task) {
    executor.execute(task);
  }
}
