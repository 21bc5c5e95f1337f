package com.meltezo.xinwenzhuan.remote.api;

import io.reactivex.Observable;

import com.android.lib_http.BaseResponse;
import com.android.lib_http.ParamsBuilder;
import com.android.lib_http.ResponseMapper;
import com.meltezo.xinwenzhuan.helper.RequestSigner;
import com.meltezo.xinwenzhuan.model.WalkEarnData;
import com.meltezo.xinwenzhuan.remote.model.VmResultInt;
import com.galriria.base.helper.RxSchedulers;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * Walk-to-earn: the day's ladders for the counted steps, and the claim of a ladder's gold. Both
 * carry the base-key header.
 */
public class WalkEarnApi extends ApiBase {

    private interface WalkEarnService {

        @FormUrlEncoded
        @POST("walk/index")
        Observable<BaseResponse<WalkEarnData>> getWalkEarnData(@Header("base-key") String baseKey,
                                                           @FieldMap Map<String, Object> params);

        /**
         * The whole body is read as VmResultInt, like TaskService's gold calls, so no mapping.
         */
        @FormUrlEncoded
        @POST("walk/addGold")
        Observable<VmResultInt> addGold(@Header("base-key") String baseKey, @FieldMap Map<String, Object> params);
    }

    private WalkEarnService service() {
        return createService(WalkEarnService.class);
    }

    public Observable<WalkEarnData> getWalkEarnData(int steps) {
        return service()
                .getWalkEarnData(RequestSigner.buildOwnerSign(), ParamsBuilder.create()
                        .add("steps", steps)
                        .build())
                .flatMap(new ResponseMapper<WalkEarnData>())
                .compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * ladder is the ladder's type; ifAd (sent as 1 or 0) claims the doubled amount after a reward
     * ad. result is the gold granted.
     */
    public Observable<VmResultInt> addGold(int ladder, boolean ifAd) {
        return service()
                .addGold(RequestSigner.buildOwnerSign(), ParamsBuilder.create()
                        .add("type", ladder)
                        .add("isDouble", ifAd ? 1 : 0)
                        .build())
                .compose(RxSchedulers.ioToMainTransformer());
    }

    private static class WalkEarnApiHolder {
        private static final WalkEarnApi INSTANCE = new WalkEarnApi();
    }

    public static WalkEarnApi getInstance() {
        return WalkEarnApiHolder.INSTANCE;
    }

    private WalkEarnApi() {
    }
}
