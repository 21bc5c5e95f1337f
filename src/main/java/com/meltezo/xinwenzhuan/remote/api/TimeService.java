/*
 * Fetches the server's current time from a fixed host. getServerTime posts an empty form to an
 * absolute URL given through @Url, which Retrofit uses in place of the base URL, and returns the
 * VmTime body with no ResponseMapper step. It applies only subscribeOn(RxSchedulers.mainThread()),
 * not the ioToMainTransformer used by the other services.
 */
package com.meltezo.xinwenzhuan.remote.api;

import io.reactivex.Observable;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

import com.android.lib_http.ParamsBuilder;
import com.meltezo.xinwenzhuan.remote.model.VmTime;
import com.galriria.base.helper.RxSchedulers;

import java.util.Map;

public class TimeService extends ApiBase {

    private interface TimeApi {

        @POST
        @FormUrlEncoded
        Observable<VmTime> getServerTime(@Url String url, @FieldMap Map<String, Object> params);

    }

    /**
     * This holder is loaded on the first getInstance() call, which creates the single instance
     * lazily.
     */
    private static class TimeServiceHolder {
        public static final TimeService INSTANCE = new TimeService();
    }

    public static TimeService getInstance() {
        return TimeServiceHolder.INSTANCE;
    }

    private TimeService() {

    }

    //获取服务器当前时间
    public Observable<VmTime> getServerTime() {
        return createService(TimeApi.class)
                .getServerTime("https://api.time-host.example:443/p/servertime.do", ParamsBuilder.create()
                        .build())
                .subscribeOn(RxSchedulers.mainThread());
    }
}
