package com.meltezo.xinwenzhuan.remote.api;

import io.reactivex.Observable;

import com.android.lib_http.BaseResponse;
import com.android.lib_http.ParamsBuilder;
import com.android.lib_http.ResponseMapper;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.helper.RequestSigner;
import com.meltezo.xinwenzhuan.remote.callback.EmptyObserver;
import com.meltezo.xinwenzhuan.remote.model.VmNews;
import com.galriria.base.helper.RxSchedulers;

import java.util.List;
import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * The video feed of the video tab, the next video of the player and the video open report. They
 * live on the news host (apiUrl), with the same request fields as NewsApi's news feed.
 */
public class VideoApi extends ApiBase {

    private interface VideoService {

        @FormUrlEncoded
        @POST
        Observable<BaseResponse<List<VmNews.NewsKH>>> getVideoList(@Url String url, @Header("base-key") String baseKey,
                                                              @FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST
        Observable<BaseResponse<List<VmNews.NewsKH>>> getNextVideo(@Url String url, @FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST
        Observable<BaseResponse<Object>> reportVideo(@Url String url, @Header("base-key") String baseKey,
                                                     @FieldMap Map<String, Object> params);
    }

    private VideoService service() {
        return createService(VideoService.class);
    }

    /**
     * direction: 1 pull to refresh, 0 load more, 2 first load. exposureTime is the time the list
     * was last shown, passed through unchanged.
     */
    public Observable<List<VmNews.NewsKH>> getVideoList(String typeId, int direction, long exposureTime) {
        return service()
                .getVideoList(apiUrl("api/video/list"), RequestSigner.buildOwnerSign(), ParamsBuilder.create()
                        .add("typeId", typeId)
                        .add("userId", App.userId())
                        .add("appCurVersion", "3.5.5.5")
                        .add("os", "Android")
                        .add("direction", direction)
                        .add("exposureTime", exposureTime)
                        .build())
                .flatMap(new ResponseMapper<List<VmNews.NewsKH>>())
                .compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * Videos to play after the given one; the player takes the first.
     */
    public Observable<List<VmNews.NewsKH>> getNextVideo(String videoId, String typeId) {
        return service()
                .getNextVideo(apiUrl("api/video/next"), ParamsBuilder.create()
                        .add("article_id", videoId)
                        .add("typeId", typeId)
                        .add("userId", App.userId())
                        .build())
                .flatMap(new ResponseMapper<List<VmNews.NewsKH>>())
                .compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * Reports that a video was opened. Fire-and-forget: the outcome goes only to EmptyObserver.
     */
    public void reportVideo(String newsId) {
        service()
                .reportVideo(apiUrl("api/video/report"), RequestSigner.buildOwnerSign(), ParamsBuilder.create()
                        .add("id", newsId)
                        .add("userId", App.userId())
                        .build())
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(new EmptyObserver<>());
    }

    private static class VideoApiHolder {
        private static final VideoApi INSTANCE = new VideoApi();
    }

    public static VideoApi getInstance() {
        return VideoApiHolder.INSTANCE;
    }

    private VideoApi() {
    }
}
