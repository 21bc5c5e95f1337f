package com.galriria.base.helper;

@SuppressWarnings("UnusedDeclaration")
public class RxSchedulers {
  /**
   * Applies executorScheduler() before the result of a.a.a.b.a_2.a().
   */
  public static <T> a.a.j<T, T> ioToMainTransformer() {
    return upstream -> upstream.b(executorScheduler()).a(a.a.a.b.a_2.a());
  }

  public static a.a.l executorScheduler() {
    return a.a.h.a_2.a(AsyncTaskUtil.executor);
  }
}
