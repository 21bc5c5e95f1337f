package com.android.lib_http;

import a.a.f_2;
import a.a.g_2;
import a.a.h_2;

import com.android.lib_http.ApiError;

public class ResponseMapper<T> implements a.a.d.e<BaseResponse<T>, f_2<T>> {

    @Override
    public f_2<T> a(final BaseResponse<T> response) throws Exception {
        return f_2.a(new h_2<T>() {
            @Override
            public void a(g_2<T> emitter) throws Exception {
                // The emitter gets response.result when isSuccess() holds, even if it is null.
                // Otherwise it gets an ApiError carrying the server's code and message.
                if (response.isSuccess()) {
                    emitter.a(response.result);
                } else {
                    emitter.a(new ApiError(response.code, response.message));
                }
            }
        });
    }
}
