package com.meltezo.xinwenzhuan.helper.download;

import com.android.lib_http.ApiConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Retrofit client for file downloads: no signing interceptor and no converter, since the services
 * it makes return raw ResponseBody streams from absolute @Url addresses (the base URL is only
 * Retrofit's required default). Reads may take long, so the read timeout is longer than the API
 * client's.
 */
public class HttpClient {

    private final Retrofit retrofit;

    private HttpClient() {
        OkHttpClient client = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();
        retrofit = new Retrofit.Builder()
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(ApiConfig.getBaseUrl())
                .build();
    }

    public static HttpClient getInstance() {
        return Holder.INSTANCE;
    }

    public <T> T createService(Class<T> service) {
        return retrofit.create(service);
    }

    private static class Holder {
        private static final HttpClient INSTANCE = new HttpClient();
    }
}
