package com.meltezo.xinwenzhuan.remote.api;

import a.a.f_2;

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

/**
 * Single instance via getInstance(). Each method builds its request, including the base-key
 * signature from RequestSigner, when it is called, not when the result is consumed.
 */
public class ShareService extends ApiBase {


    private interface ShareApi {

        @FormUrlEncoded
        @POST
        f_2<BaseResponse<VmShareList.Share>> shareConfig(@Url String url, @Header("base-key") String singKey, @FieldMap Map<String, Object> params);

        @GET("cpw/share")
        f_2<BaseResponse> sharePage(@Header("base-key") String singKey, @QueryMap Map<String, Object> fileds);

        /**
         * The only caller here, getWechatMassShare, passes true for hasText.
         */
        @GET
        f_2<BaseResponse<VmWechatGroup>> wechatMassShare(@Url String url, @Query("hasText") boolean hasText);

        @POST
        @FormUrlEncoded
        f_2<VmUrl> replaceDomain(@Url String url, @FieldMap Map<String, Object> params);

        /**
         * The leading slash makes Retrofit resolve this path from the host root and drop any path
         * in the base URL, unlike cpw/share above.
         */
        @FormUrlEncoded
        @POST("/share/weather")
        f_2<BaseResponse<VmWeather>> weather(@Header("base-key") String singKey, @FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST("/share/blessing/completed")
        f_2<VmResultInt> blessingCompleted(@Header("base-key") String singKey, @FieldMap Map<String, Object> params);

    }

    public f_2<VmWechatGroup> getWechatMassShare() {
        return createService(ShareApi.class)
                .wechatMassShare(prependUrlD("conf/wechatMassShare"), true)
                .a(new ResponseMapper())
                .a(RxSchedulers.ioToMainTransformer());
    }

    /**
     * Sends adId and source as query parameters to cpw/share. Nothing is returned and nothing here
     * reads the response, so callers cannot tell whether it succeeded.
     */
    public void reportAdClick(String adId, String source) {
        createService(ShareApi.class)
                .sharePage(RequestSigner.buildOwnerSign(), ParamsBuilder.create().add("adId", adId).add("source", source).build())
                .a(RxSchedulers.ioToMainTransformer())
                .b(new EmptyObserver<>());
    }

    /**
     * 调域名服务
     */
    public f_2<VmUrl> replaceDomain(String shareUrl, String sharePool) {
        // shareUrl is percent-encoded here and encoded again as a form field, so the server
        // receives it encoded twice. A null shareUrl makes URLEncoder throw NullPointerException.
        // appVersion is a fixed string, not the installed version.
        return createService(ShareApi.class)
                .replaceDomain(prependUrlJ("grow/domain/replace"), ParamsBuilder.create()
                        .add("sharepool", sharePool)
                        .add("shareurl", URLEncoder.encode(shareUrl))
                        .add("isNewsEarn", true)
                        .add("appVersion", "3.5.5.5")
                        .add("skipcheck",true)
                        .build())
                .a(RxSchedulers.ioToMainTransformer());
    }

    /**
     * 分享配置接口
     * @param params 扩展字段
     */
    public f_2<VmShareList.Share> getShareConfig(String channel, String poolName, String params) {
        // The params string is sent as one field. isABTest is read from App on every call, so a
        // change takes effect on the next request.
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
                .a(new ResponseMapper())
                .a(RxSchedulers.ioToMainTransformer());
    }
    /**
     * userId is read from App at call time.
     */
    public f_2<VmWeather> getWeather() {
        return createService(ShareApi.class)
                .weather(RequestSigner.buildOwnerSign(),ParamsBuilder.create().add("userId", App.userId()).build())
                .a(new ResponseMapper())
                .a(RxSchedulers.ioToMainTransformer());
    }

    /**
     * There is no ResponseMapper, so callers get the whole VmResultInt and check its result
     * themselves.
     */
    public f_2<VmResultInt> getBlessingCompleted() {
        return createService(ShareApi.class)
                .blessingCompleted(RequestSigner.buildOwnerSign(),ParamsBuilder.create().add("userId", App.userId()).build())
                .a(RxSchedulers.ioToMainTransformer());
    }
    public static ShareService getInstance() {
        return ShareServiceHolder.INSTANCE;
    }

    private ShareService() {
    }

    /**
     * Holder idiom. The instance is created on the first getInstance() call, exactly once, and
     * class initialisation makes this thread-safe.
     */
    private static final class ShareServiceHolder {
        private static final ShareService INSTANCE = new ShareService();
    }
}
