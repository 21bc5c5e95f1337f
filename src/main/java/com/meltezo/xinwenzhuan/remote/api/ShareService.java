/*
 * Wraps the share-related HTTP endpoints. A private Retrofit interface declares each request, and
 * each public method gets a proxy through createService from ApiBase, fills in the signed base-key
 * header and the form or query parameters, and composes the result with
 * RxSchedulers.ioToMainTransformer(). Methods that flatMap through ResponseMapper give callers the
 * payload of a BaseResponse, while replaceDomain and getBlessingCompleted return the whole
 * response model. A request is sent only when the returned Observable is subscribed, except in
 * reportAdClick, which subscribes itself.
 */
package com.meltezo.xinwenzhuan.remote.api;

import io.reactivex.Observable;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import com.android.lib_http.BaseResponse;
import com.android.lib_http.ParamsBuilder;
import com.android.lib_http.ResponseMapper;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.helper.RequestSigner;
import com.meltezo.xinwenzhuan.remote.callback.EmptyObserver;
import com.meltezo.xinwenzhuan.remote.model.VmResultInt;
import com.meltezo.xinwenzhuan.remote.model.VmShareList;
import com.meltezo.xinwenzhuan.remote.model.VmUrl;
import com.meltezo.xinwenzhuan.remote.model.VmWeather;
import com.meltezo.xinwenzhuan.remote.model.VmWechatGroup;
import com.galriria.base.helper.RxSchedulers;

import java.net.URLEncoder;
import java.util.Map;

public class ShareService extends ApiBase {


    private interface ShareApi {

        @FormUrlEncoded
        @POST
        Observable<BaseResponse<VmShareList.Share>> shareConfig(@Url String url, @Header("base-key") String singKey, @FieldMap Map<String, Object> params);

        @GET("cpw/share")
        Observable<BaseResponse> sharePage(@Header("base-key") String singKey, @QueryMap Map<String, Object> fileds);

        /**
         * hasText goes into the query string; getWechatMassShare always passes true.
         */
        @GET
        Observable<BaseResponse<VmWechatGroup>> wechatMassShare(@Url String url, @Query("hasText") boolean hasText);

        @POST
        @FormUrlEncoded
        Observable<VmUrl> replaceDomain(@Url String url, @FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST("/share/weather")
        Observable<BaseResponse<VmWeather>> weather(@Header("base-key") String singKey, @FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST("/share/blessing/completed")
        Observable<VmResultInt> blessingCompleted(@Header("base-key") String singKey, @FieldMap Map<String, Object> params);

    }

    /**
     * Sends no base-key header, unlike the other methods here, and unwraps the VmWechatGroup
     * payload.
     */
    public Observable<VmWechatGroup> getWechatMassShare() {
        return createService(ShareApi.class)
                .wechatMassShare(prependUrlD("conf/wechatMassShare"), true)
                .flatMap(new ResponseMapper())
                .compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * Runs as fire-and-forget. adId and source go out as query parameters to cpw/share with the
     * signed header, and the method subscribes at once with an EmptyObserver, so the request
     * starts on the call and no result or error is returned to the caller.
     */
    public void reportAdClick(String adId, String source) {
        createService(ShareApi.class)
                .sharePage(RequestSigner.buildOwnerSign(), ParamsBuilder.create().add("adId", adId).add("source", source).build())
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(new EmptyObserver<>());
    }

    /**
     * 调域名服务
     */
    public Observable<VmUrl> replaceDomain(String shareUrl, String sharePool) {
        // shareUrl is URL-encoded here with the platform default charset and then form-encoded
        // again by @FieldMap. A "/" in the link therefore travels as %252F, and the server sees
        // %2F after one form decode. appVersion is a fixed literal, not read at runtime. VmUrl
        // comes back whole, with no ResponseMapper step.
        return createService(ShareApi.class)
                .replaceDomain(prependUrlJ("grow/domain/replace"), ParamsBuilder.create()
                        .add("sharepool", sharePool)
                        .add("shareurl", URLEncoder.encode(shareUrl))
                        .add("isNewsEarn", true)
                        .add("appVersion", "3.5.5.5")
                        .add("skipcheck",true)
                        .build())
                .compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * 分享配置接口
     * @param params 扩展字段
     */
    public Observable<VmShareList.Share> getShareConfig(String channel, String poolName, String params) {
        // params is forwarded as one opaque form field. isABTest is read from App on each call, so
        // a change there takes effect on the next request.
        return createService(ShareApi.class)
                .shareConfig(prependUrlD("share/shareConfigV190123"),
                        RequestSigner.buildOwnerSign(),
                        ParamsBuilder.create()
                        .add("channel", channel)
                        .add("poolName", poolName)
                        .add("params", params)
                        .add("isABTest",App.isABTest())
                        .add("os","Android")
                        .build())
                .flatMap(new ResponseMapper())
                .compose(RxSchedulers.ioToMainTransformer());
    }
    /**
     * userId is read from App when the method is called, not when the Observable is subscribed.
     */
    public Observable<VmWeather> getWeather() {
        return createService(ShareApi.class)
                .weather(RequestSigner.buildOwnerSign(),ParamsBuilder.create().add("userId", App.userId()).build())
                .flatMap(new ResponseMapper())
                .compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * Returns the whole VmResultInt without unwrapping, so any status check is left to the caller.
     */
    public Observable<VmResultInt> getBlessingCompleted() {
        return createService(ShareApi.class)
                .blessingCompleted(RequestSigner.buildOwnerSign(),ParamsBuilder.create().add("userId", App.userId()).build())
                .compose(RxSchedulers.ioToMainTransformer());
    }
    public static ShareService getInstance() {
        return ShareServiceHolder.INSTANCE;
    }

    private ShareService() {
    }

    /**
     * The JVM initializes this holder on first access, so the single instance is created lazily on
     * the first getInstance() call. Class initialization also guards against concurrent creation.
     */
    private static final class ShareServiceHolder {
        private static final ShareService INSTANCE = new ShareService();
    }
}
