/*
 * Fetches the app's version updates, remote configuration, ad-pure channel flag and H5 component
 * info, and uploads the installed package list, each as an RxJava Observable built on the
 * SystemService Retrofit interface. Each request method takes the proxy from ServiceCache and
 * builds its endpoint with a ServerUrls-backed helper, except getPureChannel, which uses a fixed
 * relative path. It fills the fields with ParamsBuilder and, except in uploadPackages, unwraps the
 * payload with ResponseMapper before ioToMainTransformer. Only some endpoints send the base-key
 * header. The two update checks instead put a signature of a random number and the version code
 * inside the form.
 */
package com.meltezo.xinwenzhuan.remote.api;

import io.reactivex.Observable;

import android.os.Build;

import retrofit2.http.QueryMap;
import retrofit2.http.Url;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

import com.android.lib_http.BaseResponse;
import com.android.lib_http.ParamsBuilder;
import com.android.lib_http.ResponseMapper;
import com.android.lib_http.ServiceCache;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.helper.RequestSigner;
import com.meltezo.xinwenzhuan.remote.model.VmConf;
import com.meltezo.xinwenzhuan.remote.model.VmConfActivity;
import com.meltezo.xinwenzhuan.remote.model.VmConfV1;
import com.meltezo.xinwenzhuan.remote.model.VmH5Component;
import com.meltezo.xinwenzhuan.remote.model.VmPure;
import com.meltezo.xinwenzhuan.remote.model.VmVersion;
import com.galriria.base.StringUtil;
import com.galriria.base.config.ChannelConstants;
import com.galriria.base.helper.Pref;
import com.galriria.base.helper.RxSchedulers;

import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 系统相关API
 */
public class SystemApi extends ApiBase {

    private interface SystemService {

        /**
         * 检测升级版本（非手动检查）
         *
         * @param apiName API路径
         * @param params  参数
         * @return 升级版本信息
         */
        @FormUrlEncoded
        @POST
        Observable<BaseResponse<VmVersion>> checkAppUpdate(@Url String apiName,
                                                    @FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST("conf/isChannelVersionAdPure")
        Observable<BaseResponse<VmPure>> getPureChannel(@FieldMap Map<String, Object> params);


        /**
         * 获取通用配置
         *
         * @param baseKey base-key签名
         * @return 配置信息
         */
        @FormUrlEncoded
        @POST
        Observable<BaseResponse<VmConf>> getCommonConf(@Url String apiName, @Header("base-key") String baseKey,
                                                @FieldMap Map<String, Object> params);

        /**
         * Same form as getCommonConf but without the base-key header.
         */
        @FormUrlEncoded
        @POST
        Observable<BaseResponse<VmConfV1>> getCommonConfV1(@Url String apiName,
                                                    @FieldMap Map<String, Object> params);

        @GET
        Observable<BaseResponse<VmH5Component>> getH5Component(@Url String apiName, @Header("base-key") String baseKey,
                                                        @QueryMap Map<String, Object> params);

        /**
         * 获取活动配置
         *
         * @param apiName api名称
         * @param baseKey base-key签名
         * @return 配置信息
         */
        @FormUrlEncoded
        @POST
        Observable<BaseResponse<VmConfActivity>> getActivityConf(@Url String apiName, @Header("base-key") String baseKey, @FieldMap Map<String, Object> params);

        /**
         * 检测升级版本（手动检查）
         *
         * @param params 参数
         * @return 升级版本信息
         */
        @FormUrlEncoded
        @POST
        Observable<BaseResponse<VmVersion>> checkManualUpdate(@Url String api, @FieldMap Map<String, Object> params);

        /**
         * 上传APP列表
         *
         * @param apiName  API路径
         * @param baseKey  base-key签名
         * @param packages 包名列表（逗号分隔）
         * @return 结果
         */
        @FormUrlEncoded
        @POST
        Observable<BaseResponse> uploadPackages(@Url String apiName, @Header("base-key") String baseKey,
                                         @Field("pkgs") String packages);
    }


    /**
     * The JVM initializes this holder on the first getInstance call, and with the private
     * constructor this keeps SystemApi to one instance.
     */
    private static class SingletonHolder {
        public static final SystemApi INSTANCE = new SystemApi();
    }

    public static SystemApi getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Private, so getInstance is the only way to obtain a SystemApi.
     */
    private SystemApi() {
    }

    public Observable<VmVersion> checkAppUpdate() {
        // rnd is a random integer from 1 to 20: nextInt(20) yields 0 to 19, and 1 is added.
        String rnd = String.valueOf(new Random().nextInt(20) + 1);
        // The sign is computed by RequestSigner.signPair from rnd and the string "30555", which
        // must match the int appCurVersion 30555 sent alongside it. The SDK level, manufacturer
        // and download channel are added as plain fields.
        return ServiceCache.getInstance().getService(SystemService.class)
                .checkAppUpdate(prependConfUrl("version/updateAn"),
                        ParamsBuilder.create()
                                .add("appCurVersion", 30555)
                                .add("rnd", rnd)
                                .add("sign", RequestSigner.signPair(rnd, String.valueOf(30555)))
                                .add("mobile", App.ownerInfo().getMobile())
                                .add("userId", App.userId())
                                .add("anMobileVersion", Build.VERSION.SDK_INT)
                                .add("anMobileBrand", Build.MANUFACTURER)
                                .add("anDownloadChannel", ChannelConstants.channel)
                                .build()).flatMap(new ResponseMapper())
                .compose(RxSchedulers.ioToMainTransformer());
    }

    public Observable<BaseResponse> uploadPackages(List<String> packages) {
        // Each package is followed by a comma, so ["a","b"] is sent as "a,b," with the trailing
        // comma kept, and an empty list sends an empty string. There is no ResponseMapper step, so
        // the caller gets the raw BaseResponse.
        StringBuilder sb = new StringBuilder();
        for (String pack : packages) {
            sb.append(pack).append(",");
        }
        return ServiceCache.getInstance().getService(SystemService.class)
                .uploadPackages(prependNapApiUrl("ad/uploadPkgs"),
                        RequestSigner.buildOwnerSign(), sb.toString())
                .compose(RxSchedulers.ioToMainTransformer());
    }

    public Observable<VmConf> getCommonConf() {
        return ServiceCache.getInstance().getService(SystemService.class)
                .getCommonConf(prependConfUrl("conf/commonV3"),
                        RequestSigner.buildOwnerSign(),
                        ParamsBuilder.create()
                                .add("os", "Android")
                                .add("userId", StringUtil.isEmpty(App.userId()) ? 0 : App.userId())
                                .add("appCurVersion", "3.5.5.5")
                                .build())
                .flatMap(new ResponseMapper())
                .compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * Sends the same three fields as getCommonConf to conf/commonV1, but without a base-key header
     * and with a VmConfV1 result.
     */
    public Observable<VmConfV1> getCommonConfV1() {
        return ServiceCache.getInstance().getService(SystemService.class)
                .getCommonConfV1(prependConfUrl("conf/commonV1"),
                        ParamsBuilder.create()
                                .add("os", "Android")
                                .add("userId", StringUtil.isEmpty(App.userId()) ? 0 : App.userId())
                                .add("appCurVersion", "3.5.5.5")
                                .build())
                .flatMap(new ResponseMapper())
                .compose(RxSchedulers.ioToMainTransformer());
    }


    /**
     * Uses the same fields and signing as getCommonConf, but places the path
     * activityV1/conf/commonV1 on the API base host from prependApiBaseUrl instead of the conf
     * host.
     */
    public Observable<VmConfActivity> getActivityConf() {
        return ServiceCache.getInstance().getService(SystemService.class)
                .getActivityConf(prependApiBaseUrl("activityV1/conf/commonV1"),
                        RequestSigner.buildOwnerSign(),
                        ParamsBuilder.create()
                                .add("os", "Android")
                                .add("userId", StringUtil.isEmpty(App.userId()) ? 0 : App.userId())
                                .add("appCurVersion", "3.5.5.5")
                                .build())
                .flatMap(new ResponseMapper())
                .compose(RxSchedulers.ioToMainTransformer());

    }

    /**
     * Builds exactly the same signed fields as checkAppUpdate, drawing a fresh rnd on each call;
     * only the path version/updateMannualAn differs.
     */
    public Observable<VmVersion> checkManualUpdate() {
        String rnd = String.valueOf(new Random().nextInt(20) + 1);
        return ServiceCache.getInstance().getService(SystemService.class)
                .checkManualUpdate(prependConfUrl("version/updateMannualAn"),
                        ParamsBuilder.create()
                                .add("appCurVersion", 30555)
                                .add("rnd", rnd)
                                .add("sign", RequestSigner.signPair(rnd, String.valueOf(30555)))
                                .add("mobile", App.ownerInfo().getMobile())
                                .add("userId", App.userId())
                                .add("anMobileVersion", Build.VERSION.SDK_INT)
                                .add("anMobileBrand", Build.MANUFACTURER)
                                .add("anDownloadChannel", ChannelConstants.channel)
                                .build()).flatMap(new ResponseMapper()).compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * channel and version are the only fields, no signature is sent, and the path comes from the
     * service annotation.
     */
    public Observable<VmPure> getPureChannel() {
        return ServiceCache.getInstance().getService(SystemService.class)
                .getPureChannel(ParamsBuilder.create()
                        .add("channel", ChannelConstants.channel)
                        .add("version", "3.5.5.5")
                        .build()).flatMap(new ResponseMapper()).compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * offline_ver falls back to "0.0.0" when no offline H5 version is stored. Like the other
     * calls here, the chain applies the mapper and then ioToMainTransformer().
     */
    public Observable<VmH5Component> getH5Component() {
        // Parameters go into the query string of a GET while the signature travels in the base-key
        // header. app_ver uses the dotted version string, and product is fixed at "1".
        return ServiceCache.getInstance().getService(SystemService.class)
                .getH5Component(prependComponentUrl("component/h5"),
                        RequestSigner.buildOwnerSign(),
                        ParamsBuilder.create()
                                .add("app_ver", "3.5.5.5")
                                .add("offline_ver", Pref.getString("offline_h5_ver", new String[]{"0.0.0"}))
                                .add("product", "1")
                                .add("os", "Android")
                                .build()).flatMap(new ResponseMapper())
                .compose(RxSchedulers.ioToMainTransformer());
    }
}
