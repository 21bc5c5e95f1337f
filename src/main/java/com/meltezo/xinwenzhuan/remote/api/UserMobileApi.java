/*
 * Exposes one signed lookup of phone numbers as an RxJava stream. It follows the same chain as the
 * other ApiBase subclasses: a Retrofit proxy from createService, the owner sign as the base-key
 * header, then ResponseMapper and the shared scheduler transformer on the result.
 */
package com.meltezo.xinwenzhuan.remote.api;

import io.reactivex.Observable;

import com.android.lib_http.BaseResponse;
import com.android.lib_http.ParamsBuilder;
import com.android.lib_http.ResponseMapper;
import com.meltezo.xinwenzhuan.helper.RequestSigner;
import com.galriria.base.helper.RxSchedulers;

import java.util.List;
import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

public class UserMobileApi extends ApiBase {

    /**
     * Sends mobile unchanged under the plural field mobiles and yields the string list from the
     * unwrapped response. A new proxy is requested on every call.
     */
    public Observable<List<String>> checkMobileRegistered(String mobile) {
        return createService(UserMobileService.class)
                .checkNotRegistered(RequestSigner.buildOwnerSign(), ParamsBuilder.create().add("mobiles", mobile).build())
                .flatMap(new ResponseMapper<List<String>>()).compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * Private, so only this class issues the call. The fixed path resolves against the base URL
     * that ApiBase configures.
     */
    private interface UserMobileService {
        @FormUrlEncoded
        @POST("user/notRegisterMobile")
        Observable<BaseResponse<List<String>>> checkNotRegistered(@Header("base-key") String owner, @FieldMap Map<String, Object> params);
    }

    /**
     * Holder idiom: the instance is built once, when getInstance first touches this class.
     */
    private static class UserMobileApiHolder {
        public static final UserMobileApi INSTANCE = new UserMobileApi();
    }

    public static UserMobileApi getInstance() {
        return UserMobileApiHolder.INSTANCE;
    }

    private UserMobileApi() {
    }
}
