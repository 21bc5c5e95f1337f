/*
 * Fetches the master's statistics from the server as a single Rx stream. loadMaster gets the
 * MasterService proxy from ServiceCache and sends an empty form with the owner signature in the
 * base-key header. It then unwraps the BaseResponse envelope with ResponseMapper and applies the
 * shared RxSchedulers transformer. The class is a lazily created singleton.
 */
package com.meltezo.xinwenzhuan.remote.api;

import io.reactivex.Observable;

import com.android.lib_http.BaseResponse;
import com.android.lib_http.ParamsBuilder;
import com.android.lib_http.ResponseMapper;
import com.android.lib_http.ServiceCache;
import com.meltezo.xinwenzhuan.helper.RequestSigner;
import com.meltezo.xinwenzhuan.remote.model.VmMaster;
import com.galriria.base.helper.RxSchedulers;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

public class MasterApi extends ApiBase {

    private MasterApi() {

    }

    public Observable<VmMaster> loadMaster() {
        return ServiceCache.getInstance().getService(MasterService.class)
                .fetchMasterStats(
                        RequestSigner.buildOwnerSign(),
                        ParamsBuilder.create().build()
                )
                .flatMap(new ResponseMapper<>())
                .compose(RxSchedulers.ioToMainTransformer());
    }

    public static MasterApi getInstance() {
        return MasterApiHolder.instance;
    }

    /**
     * Holder idiom: the JVM initializes this nested class, and so builds the single MasterApi, on
     * the first getInstance call.
     */
    private static class MasterApiHolder {
        private static final MasterApi instance = new MasterApi();
    }

    public interface MasterService {

        @FormUrlEncoded
        @POST("taskMa/statsV2")
        Observable<BaseResponse<VmMaster>> fetchMasterStats(@Header("base-key") String sign,
                                                     @FieldMap Map<String, Object> params);

    }
}
