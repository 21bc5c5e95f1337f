/*
 * Observer whose four callbacks all do nothing. It keeps no Disposable, so the subscription cannot
 * be cancelled through it.
 */
package com.meltezo.xinwenzhuan.remote.callback;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class EmptyObserver<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable disposable) {

    }

    @Override
    public void onNext(T t) {

    }

    @Override
    public void onError(Throwable throwable) {

    }

    @Override
    public void onComplete() {

    }
}
