package com.meltezo.xinwenzhuan.remote.api;

import a.a.f_2;

import android.os.Build;

import c.b.u;
import c.b.x;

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
import com.galriria.base.config.AppConfig;
import com.galriria.base.helper.Pref;
import com.galriria.base.helper.RxSchedulers;

import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 系统相关API
 */
public class SystemApi extends ApiBase {

    /**
     * Every call except getPureChannel takes its address as the first argument, built with one of
     * the ApiBase prepend helpers.
     */
    private interface SystemService {

        /**
         * 检测升级版本（非手动检查）
         *
         * @param apiName API路径
         * @param params  参数
         * @return 升级版本信息
         */
        @c.b.e
        @c.b.o
        f_2<BaseResponse<VmVersion>> checkAppUpdate(@x String apiName,
                                                    @c.b.d Map<String, Object> params);

        @c.b.e
        @c.b.o(a = "conf/isChannelVersionAdPure")
        f_2<BaseResponse<VmPure>> getPureChannel(@c.b.d Map<String, Object> params);


        /**
         * 获取通用配置
         *
         * @param baseKey base-key签名
         * @return 配置信息
         */
        @c.b.e
        @c.b.o
        f_2<BaseResponse<VmConf>> getCommonConf(@x String apiName, @c.b.i(a = "base-key") String baseKey,
                                                @c.b.d Map<String, Object> params);

        @c.b.e
        @c.b.o
        f_2<BaseResponse<VmConfV1>> getCommonConfV1(@x String apiName,
                                                    @c.b.d Map<String, Object> params);

        @c.b.f
        f_2<BaseResponse<VmH5Component>> getH5Component(@x String apiName, @c.b.i(a = "base-key") String baseKey,
                                                        @u Map<String, Object> params);

        /**
         * 获取活动配置
         *
         * @param apiName api名称
         * @param baseKey base-key签名
         * @return 配置信息
         */
        @c.b.e
        @c.b.o
        f_2<BaseResponse<VmConfActivity>> getActivityConf(@x String apiName, @c.b.i(a = "base-key") String baseKey, @c.b.d Map<String, Object> params);

        /**
         * 检测升级版本（手动检查）
         *
         * @param params 参数
         * @return 升级版本信息
         */
        @c.b.e
        @c.b.o
        f_2<BaseResponse<VmVersion>> checkManualUpdate(@x String api, @c.b.d Map<String, Object> params);

        /**
         * 上传APP列表
         *
         * @param apiName  API路径
         * @param baseKey  base-key签名
         * @param packages 包名列表（逗号分隔）
         * @return 结果
         */
        @c.b.e
        @c.b.o
        f_2<BaseResponse> uploadPackages(@x String apiName, @c.b.i(a = "base-key") String baseKey,
                                         @c.b.c_2(a = "pkgs") String packages);
    }


    /**
     * The instance is created once, when getInstance first loads this holder class; class
     * initialization runs only once even across threads.
     */
    private static class SingletonHolder {
        public static final SystemApi INSTANCE = new SystemApi();
    }

    /**
     * Returns the one shared instance; the private constructor leaves no other way to get one.
     */
    public static SystemApi getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private SystemApi() {
    }

    public f_2<VmVersion> checkAppUpdate() {
        // nextInt(20) yields 0..19, so rnd is 1..20. For example, 7 is sent as "7" and signed
        // together with "30555".
        String rnd = String.valueOf(new Random().nextInt(20) + 1);
        // appCurVersion 30555 and the version string passed to signPair must stay equal, so change
        // both together. checkManualUpdate repeats the same parameters.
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
                                .add("anDownloadChannel", AppConfig.downloadChannel)
                                .build()).a(new ResponseMapper())
                .a(RxSchedulers.ioToMainTransformer());
    }

    /**
     * Packages are joined with a trailing comma: ["a","b"] sends "a,b,", and an empty list sends
     * "". The response is not mapped, so callers get the raw BaseResponse.
     */
    public f_2<BaseResponse> uploadPackages(List<String> packages) {
        StringBuilder sb = new StringBuilder();
        for (String pack : packages) {
            sb.append(pack).append(",");
        }
        return ServiceCache.getInstance().getService(SystemService.class)
                .uploadPackages(prependNapApiUrl("ad/uploadPkgs"),
                        RequestSigner.buildOwnerSign(), sb.toString())
                .a(RxSchedulers.ioToMainTransformer());
    }

    public f_2<VmConf> getCommonConf() {
        return ServiceCache.getInstance().getService(SystemService.class)
                .getCommonConf(prependConfUrl("conf/commonV3"),
                        RequestSigner.buildOwnerSign(),
                        ParamsBuilder.create()
                                .add("os", "Android")
                                .add("userId", StringUtil.isEmpty(App.userId()) ? 0 : App.userId())
                                .add("appCurVersion", "3.5.5.5")
                                .build())
                .a(new ResponseMapper())
                .a(RxSchedulers.ioToMainTransformer());
    }

    /**
     * Same parameters as getCommonConf, but against conf/commonV1 and without the base-key header.
     */
    public f_2<VmConfV1> getCommonConfV1() {
        return ServiceCache.getInstance().getService(SystemService.class)
                .getCommonConfV1(prependConfUrl("conf/commonV1"),
                        ParamsBuilder.create()
                                .add("os", "Android")
                                .add("userId", StringUtil.isEmpty(App.userId()) ? 0 : App.userId())
                                .add("appCurVersion", "3.5.5.5")
                                .build())
                .a(new ResponseMapper())
                .a(RxSchedulers.ioToMainTransformer());
    }


    /**
     * Same parameters as getCommonConf, but the path is built on the API base URL rather than the
     * conf URL.
     */
    public f_2<VmConfActivity> getActivityConf() {
        return ServiceCache.getInstance().getService(SystemService.class)
                .getActivityConf(prependApiBaseUrl("activityV1/conf/commonV1"),
                        RequestSigner.buildOwnerSign(),
                        ParamsBuilder.create()
                                .add("os", "Android")
                                .add("userId", StringUtil.isEmpty(App.userId()) ? 0 : App.userId())
                                .add("appCurVersion", "3.5.5.5")
                                .build())
                .a(new ResponseMapper())
                .a(RxSchedulers.ioToMainTransformer());

    }

    /**
     * Identical to checkAppUpdate except for the path; keep the two parameter lists in step.
     */
    public f_2<VmVersion> checkManualUpdate() {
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
                                .add("anDownloadChannel", AppConfig.downloadChannel)
                                .build()).a(new ResponseMapper()).a(RxSchedulers.ioToMainTransformer());
    }

    /**
     * The map carries only the channel and the version. No base URL is prepended and no base-key
     * header is sent.
     */
    public f_2<VmPure> getPureChannel() {
        return ServiceCache.getInstance().getService(SystemService.class)
                .getPureChannel(ParamsBuilder.create()
                        .add("channel", AppConfig.channel)
                        .add("version", "3.5.5.5")
                        .build()).a(new ResponseMapper()).a(RxSchedulers.ioToMainTransformer());
    }

    /**
     * offline_ver falls back to "0.0.0" when no offline H5 version is stored. Unlike the other
     * calls here, the chain applies RxSchedulers.mainThread() through b(...) and then the mapper,
     * with no ioToMainTransformer().
     */
    public f_2<VmH5Component> getH5Component() {
        return ServiceCache.getInstance().getService(SystemService.class)
                .getH5Component(prependComponentUrl("component/h5"),
                        RequestSigner.buildOwnerSign(),
                        ParamsBuilder.create()
                                .add("app_ver", "3.5.5.5")
                                .add("offline_ver", Pref.getString("offline_h5_ver", new String[]{"0.0.0"}))
                                .add("product", "1")
                                .add("os", "Android")
                                .build()).b(RxSchedulers.mainThread())
                .a(new ResponseMapper());
    }
}
