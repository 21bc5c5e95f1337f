package com.android.lib_http.error;

import com.android.lib_http.ApiError;
import com.google.gson.JsonParseException;
import com.google.gson.stream.MalformedJsonException;

import org.json.JSONException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

/**
 * Turns whatever a request observable failed with into an ApiError. The client-side codes are the
 * ones ApiErrorHandler shows a fixed text for; an HTTP error keeps its status (420 and 500 have
 * their own texts there).
 */
public class ApiErrorFactory {

    /** The body could not be read as the expected model, or the failure is not a network one. */
    public static final int PARSE_ERROR = 1000;
    public static final int TIMEOUT_ERROR = 1001;
    /** No connection could be made: no network, or the host is unknown. */
    public static final int NETWORK_UNAVAILABLE = 1002;
    /** Any other network failure (reset, SSL, broken stream). */
    public static final int NETWORK_ERROR = 1003;

    public static ApiError create(Throwable e) {
        if (e instanceof ApiError) {
            return (ApiError) e;
        }
        if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            String url = httpException.response() == null ? null : httpException.response().raw().request().url().toString();
            return new ApiError(httpException.code(), httpException.message(), e, url);
        }
        if (e instanceof JsonParseException || e instanceof MalformedJsonException || e instanceof JSONException) {
            return new ApiError(PARSE_ERROR, "获取数据失败，请稍后再试", e, null);
        }
        if (e instanceof SocketTimeoutException) {
            return new ApiError(TIMEOUT_ERROR, "网络错误，请稍后重试", e, null);
        }
        if (e instanceof ConnectException || e instanceof UnknownHostException) {
            return new ApiError(NETWORK_UNAVAILABLE, "当前网络不可用，请检查网络连接", e, null);
        }
        if (e instanceof IOException) {
            return new ApiError(NETWORK_ERROR, "网络错误，请稍后重试", e, null);
        }
        return new ApiError(PARSE_ERROR, "获取数据失败，请稍后再试", e, null);
    }
}
