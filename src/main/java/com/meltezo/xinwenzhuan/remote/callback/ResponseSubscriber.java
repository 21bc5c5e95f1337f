/*
 * Base observer for API requests that wires RxJava callbacks to simpler hooks. On subscribe it
 * stores the Disposable, adds it to an optional lifecycle container and calls onStart. Values go
 * to onSuccess. Errors are turned by ApiErrorFactory into an ApiError for onApiError. After any
 * terminal or next callback, release removes the Disposable from the container. The Rx callbacks
 * are final, so subclasses only override the hooks.
 */
package com.meltezo.xinwenzhuan.remote.callback;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableContainer;
import io.reactivex.internal.util.EndConsumerHelper;

import android.text.TextUtils;

import com.android.lib_http.ApiError;
import com.android.lib_http.error.ApiErrorFactory;
import com.meltezo.xinwenzhuan.helper.EventLogger;

import java.io.PrintWriter;
import java.io.StringWriter;

public abstract class ResponseSubscriber<VM> implements Observer<VM> {

    private Disposable disposable;
    // 请求的生命周期容器
    DisposableContainer lifecycle;

    public ResponseSubscriber(DisposableContainer dc) {
        lifecycle = dc;
    }

    public void onStart() {

    }

    public abstract void onSuccess(VM data);

    /**
     * By default, shows the mapped toast and sends the failure to event logging. Overriding it
     * replaces both.
     */
    public void onApiError(ApiError apiError) {
        ApiErrorHandler.handleError(apiError);
        logError(apiError);
    }

    public Disposable getDisposable() {
        return disposable;
    }

    @Override
    public final void onNext(VM value) {
        onSuccess(value);
        // Release runs after the first value, so any later values are still delivered but are no
        // longer tracked by the container.
        release();
    }

    @Override
    public final void onError(Throwable e) {
        onApiError(ApiErrorFactory.create(e));
        e.printStackTrace();
        release();
    }

    @Override
    public final void onComplete() {
        release();
    }


    @Override
    public final void onSubscribe(Disposable d) {
        // The validate helper rejects a second subscription: it disposes the new Disposable and
        // reports the violation, so onStart runs at most once.
        if (EndConsumerHelper.validate(disposable, d, getClass())) {
            if (lifecycle != null) {
                lifecycle.add(d);
            }
            disposable = d;
            onStart();
        }
    }


    private void release() {
        // With a null container, the Disposable field is kept. Otherwise it and the container are
        // cleared, so a second release is a no-op.
        if (lifecycle != null) {
            lifecycle.remove(disposable);
            lifecycle = null;
            disposable = null;
        }
    }

    protected void logError(ApiError e) {
        // Any failure while building or sending the report, including a missing cause, is printed
        // and ignored, so logging never breaks error handling.
        try {
            //获取异常信息
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            pw.flush();
            pw.close();
            String exception = sw.toString();
            EventLogger.logNetException(TextUtils.isEmpty(e.getSource()) ? "" : e.getSource(),
                    e.getCause().toString() + " errorCode:" + e.getCode(), exception);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

}
