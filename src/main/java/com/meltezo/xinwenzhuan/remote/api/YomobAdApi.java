package com.meltezo.xinwenzhuan.remote.api;

import io.reactivex.Observable;

import android.os.Build;

import com.android.lib_http.ParamsBuilder;
import com.meltezo.xinwenzhuan.helper.RequestSigner;
import com.meltezo.xinwenzhuan.remote.model.yomob.VmYomob;
import com.meltezo.xinwenzhuan.utils.UserAgentHolder;
import com.galriria.base.config.ChannelConstants;
import com.galriria.base.helper.RxSchedulers;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * Yomob mini-program ads of the task hall: the ad request, on the third-party ad path of the ad
 * host, and the pings of the ad's show and click monitor URLs.
 */
public class YomobAdApi extends ApiBase {

    private interface YomobService {

        /**
         * The whole body is the VmYomob answer (code 0 is success), so no mapping.
         */
        @FormUrlEncoded
        @POST
        Observable<VmYomob> requestAd(@Url String url, @Header("base-key") String baseKey,
                                      @FieldMap Map<String, Object> params);

        /**
         * The body is taken as plain text and not read.
         */
        @GET
        Observable<String> fetchUrl(@Url String url, @Header("User-Agent") String userAgent);
    }

    private YomobService service() {
        return createService(YomobService.class);
    }

    public Observable<VmYomob> requestYomobAd() {
        return service()
                .requestAd(build3rdAdUrl("ad/yomob"), RequestSigner.buildOwnerSign(), ParamsBuilder.create()
                        .add("os", "android")
                        .add("model", Build.MODEL)
                        .add("osv", Build.VERSION.SDK_INT)
                        .add("imei", ChannelConstants.imei)
                        .add("androidId", ChannelConstants.androidId)
                        .add("ua", UserAgentHolder.getUserAgent())
                        .add("userPkg", "com.example.newsreward")
                        .build())
                .compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * Requests a monitor URL as given, with the app's user agent, like AdApi.sendTrackingUrl.
     */
    public Observable<String> checkUrlAccessible(String url) {
        return service()
                .fetchUrl(url, UserAgentHolder.getUserAgent())
                .compose(RxSchedulers.ioToMainTransformer());
    }

    private static class YomobAdApiHolder {
        private static final YomobAdApi INSTANCE = new YomobAdApi();
    }

    public static YomobAdApi getInstance() {
        return YomobAdApiHolder.INSTANCE;
    }

    private YomobAdApi() {
    }
}
