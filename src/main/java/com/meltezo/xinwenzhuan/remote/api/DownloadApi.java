package com.meltezo.xinwenzhuan.remote.api;

import io.reactivex.Observable;

import okhttp3.ResponseBody;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * A file fetched whole from its own address (the offline HTML packages, app downloads). Streaming,
 * so the body is read from the network as the caller consumes it.
 */
public interface DownloadApi {

    @Streaming
    @GET
    Observable<ResponseBody> download(@Url String url);
}
