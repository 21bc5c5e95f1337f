package com.android.lib_http;

import c.a.a.h;
import c.n;

import com.android.lib_http.converter.HttpConverterFactory;

import java.util.concurrent.TimeUnit;

import okhttp3.x;

public class ApiClient {
    private x okHttpClient;
    private n retrofit;
    public okhttp3.a.a_2 getCookieJar() {
        return cookieJar;
    }
    private okhttp3.a.a_2 cookieJar;

    private ApiClient() {
        // One factory supplies both the client interceptor and the converter. configureClient must
        // run first because buildRetrofit reads okHttpClient.
        HttpConverterFactory header = HttpConverterFactory.create();
        configureClient(header);
        buildRetrofit(header);
    }

    private void buildRetrofit(HttpConverterFactory header) {
        retrofit = new n.a_2()
                .a(okHttpClient)
                .a(h.a())
                .a(header)
                .a(ApiConfig.getBaseUrl())
                .a();
    }

    private void configureClient(HttpConverterFactory header) {
        x.a_2 builder = new x.a_2()
                .b(true);
        // The same instance is returned by getCookieJar.
        cookieJar = new okhttp3.a.a_2();
        builder.a(cookieJar);
        builder.a(header.getInterceptor());

        okHttpClient = builder.a(20, TimeUnit.SECONDS)
                .c(20, TimeUnit.SECONDS)
                .b(20, TimeUnit.SECONDS)
                .a();
    }

    public static ApiClient getInstance() {
        return ApiClientHolder.INSTANCE;
    }

    /**
     * ApiClient is built on the first getInstance call, or the first ServiceCache.getService miss.
     */
    private static class ApiClientHolder {
        private static final ApiClient INSTANCE = new ApiClient();
    }

    public <T> T createService(Class<T> t) {
        return retrofit.a(t);
    }

}
