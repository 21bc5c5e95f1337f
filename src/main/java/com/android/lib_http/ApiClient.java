/*
 * Builds one shared Retrofit setup: an OkHttp client with retry on connection failure, a logging
 * interceptor, the converter factory's interceptor and 20-second connect, write and read timeouts,
 * wrapped by Retrofit with RxJava2 call adapters. The constructor must configure the client before
 * building Retrofit, because buildRetrofit reads okHttpClient. The single instance is created on
 * first getInstance through the holder class.
 */
package com.android.lib_http;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.Retrofit;

import com.android.lib_http.converter.HttpConverterFactory;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class ApiClient {
    private OkHttpClient okHttpClient;
    private Retrofit retrofit;
    /**
     * Returns the interceptor already added to the client, so callers can change its logging level
     * after construction.
     */
    public okhttp3.logging.HttpLoggingInterceptor getLoggingInterceptor() {
        return loggingInterceptor;
    }
    private okhttp3.logging.HttpLoggingInterceptor loggingInterceptor;

    private ApiClient() {
        HttpConverterFactory converterFactory = HttpConverterFactory.create();
        configureClient(converterFactory);
        buildRetrofit(converterFactory);
    }

    private void buildRetrofit(HttpConverterFactory converterFactory) {
        retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(converterFactory)
                .baseUrl(ApiConfig.getBaseUrl())
                .build();
    }

    private void configureClient(HttpConverterFactory converterFactory) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true);
        // The same instance is returned by getLoggingInterceptor.
        loggingInterceptor = new okhttp3.logging.HttpLoggingInterceptor();
        // Added first, so it sees each request before the converter's interceptor and each
        // response after it.
        builder.addInterceptor(loggingInterceptor);
        builder.addInterceptor(converterFactory.getInterceptor());

        okHttpClient = builder.connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();
    }

    public static ApiClient getInstance() {
        return ApiClientHolder.INSTANCE;
    }

    private static class ApiClientHolder {
        /**
         * Created once, on first access to the holder, under the JVM's class initialization lock.
         */
        private static final ApiClient INSTANCE = new ApiClient();
    }

    public <T> T createService(Class<T> t) {
        return retrofit.create(t);
    }

}
