/*
 * Wraps a Glide request as an RxJava Observable that delivers one loaded resource and then
 * completes, or errors when the load fails. Each subscription makes a fresh BitmapTarget, which is
 * both the Glide target and the Disposable handed to the observer. Disposing only sets a flag that
 * silences later callbacks; the Glide request itself is left running.
 */
package com.meltezo.xinwenzhuan.image;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

/**
 * Emits the resource of a Glide request once it is ready, then completes.
 */
public class BitmapLoadObservable<T> extends Observable<T> {

  private RequestBuilder<T> requestBuilder;

  public BitmapLoadObservable(RequestBuilder<T> requestBuilder) {
    this.requestBuilder = requestBuilder;
  }

  @Override
  protected void subscribeActual(Observer<? super T> observer) {

    if (requestBuilder != null) {
      BitmapTarget<T> target = new BitmapTarget<>(observer);
      // The disposable is handed over before the load starts, so the observer can dispose before
      // any callback arrives.
      observer.onSubscribe(target);
      requestBuilder.into(target);
    } else {
      // RxJava requires onSubscribe before any terminal event, so an empty disposable is given
      // first, then the error.
      observer.onSubscribe(Disposables.empty());
      observer.onError(new RuntimeException("not have glide"));
    }
  }

  /**
   * Bridges Glide callbacks to one observer; the volatile flag lets dispose, called from any
   * thread, stop later emissions.
   */
  static final class BitmapTarget<T> extends SimpleTarget<T> implements Disposable {

    private Observer<? super T> observer;
    private volatile boolean cancelled;

    public BitmapTarget(Observer<? super T> observer) {
      this.observer = observer;
    }

    @Override
    public void onResourceReady(@NonNull T resource, @Nullable Transition<? super T> transition) {
      if (cancelled) {
        return;
      }
      observer.onNext(resource);
      observer.onComplete();
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
      if (cancelled) {
        return;
      }
      RuntimeException exception = new RuntimeException("url is invalid");
      observer.onError(exception);
    }

    @Override
    public void dispose() {
      cancelled = true;
    }

    @Override
    public boolean isDisposed() {
      return cancelled;
    }
  }

}
