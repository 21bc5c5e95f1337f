/*
 * Supplies RxJava schedulers: one that wraps AsyncTaskUtil.executor for background work, and the
 * Android main thread for delivering results.
 */
package com.galriria.base.helper;

import io.reactivex.ObservableTransformer;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

@SuppressWarnings("UnusedDeclaration")
public class RxSchedulers {
  /**
   * Applies executorScheduler() before the result of AndroidSchedulers.mainThread().
   */
  public static <T> ObservableTransformer<T, T> ioToMainTransformer() {
    return upstream -> upstream.subscribeOn(executorScheduler()).observeOn(AndroidSchedulers.mainThread());
  }

  public static Scheduler executorScheduler() {
    // Builds a new Scheduler wrapper on each call, all over the same executor.
    return Schedulers.from(AsyncTaskUtil.executor);
  }

  public static Scheduler mainThread() {
    return AndroidSchedulers.mainThread();
  }
}
