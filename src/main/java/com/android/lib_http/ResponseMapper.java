/*
 * RxJava function, suited to flatMap, that unwraps a BaseResponse: success codes emit its result,
 * and any other code fails with an ApiError carrying the code and message.
 */
package com.android.lib_http;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import com.android.lib_http.ApiError;

public class ResponseMapper<T> implements io.reactivex.functions.Function<BaseResponse<T>, Observable<T>> {

    @Override
    public Observable<T> apply(final BaseResponse<T> response) throws Exception {
        return Observable.create(new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(ObservableEmitter<T> emitter) throws Exception {
                // isSuccess is evaluated when the returned Observable is subscribed, not when
                // apply runs, and again for each subscriber.
                if (response.isSuccess()) {
                    emitter.onNext(response.result);
                } else {
                    emitter.onError(new ApiError(response.code, response.message));
                }
            }
        });
    }
}
