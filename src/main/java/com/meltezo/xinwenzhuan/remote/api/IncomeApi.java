package com.meltezo.xinwenzhuan.remote.api;

import io.reactivex.Observable;

import com.android.lib_http.BaseResponse;
import com.android.lib_http.ParamsBuilder;
import com.android.lib_http.ResponseMapper;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.helper.RequestSigner;
import com.meltezo.xinwenzhuan.remote.model.VmItems;
import com.meltezo.xinwenzhuan.remote.model.user.VmIncomeWelMall;
import com.meltezo.xinwenzhuan.remote.model.user.VmMallCashGuide;
import com.galriria.base.helper.RxSchedulers;

import java.util.List;
import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * Income detail lists and the mall entries of the wallet. The gold and cash-income lists are paged
 * by the createTime of the last item shown (0 for the first page) and carry the base-key header;
 * the withdrawal list and the mall entries go through prependUrlP, so, like UserRemote's mall
 * calls, they carry userId and the owner ticket in the parameters instead.
 */
public class IncomeApi extends ApiBase {

    private interface IncomeService {

        @FormUrlEncoded
        @POST("credit/goldList")
        Observable<BaseResponse<List<VmItems.Item>>> getGoldList(@Header("base-key") String baseKey,
                                                             @FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST("credit/cashIncomeList")
        Observable<BaseResponse<List<VmItems.Item>>> getCashIncomeList(@Header("base-key") String baseKey,
                                                                   @FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST
        Observable<BaseResponse<VmItems>> getCashPayList(@Url String url, @FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST
        Observable<BaseResponse<VmMallCashGuide>> getMallCashGuide(@Url String url, @FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST
        Observable<BaseResponse<VmIncomeWelMall>> getWelMallEntry(@Url String url, @FieldMap Map<String, Object> params);
    }

    private IncomeService service() {
        return createService(IncomeService.class);
    }

    /**
     * 金币明细
     */
    public Observable<List<VmItems.Item>> getGoldList(long lastTime) {
        return service()
                .getGoldList(RequestSigner.buildOwnerSign(), ParamsBuilder.create()
                        .add("lastTime", lastTime)
                        .build())
                .flatMap(new ResponseMapper<List<VmItems.Item>>())
                .compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * 零钱收入明细
     */
    public Observable<List<VmItems.Item>> getCashIncomeList(long lastTime) {
        return service()
                .getCashIncomeList(RequestSigner.buildOwnerSign(), ParamsBuilder.create()
                        .add("lastTime", lastTime)
                        .build())
                .flatMap(new ResponseMapper<List<VmItems.Item>>())
                .compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * 提现记录, paged by page number.
     */
    public Observable<VmItems> getCashPayList(int pageNo) {
        return service()
                .getCashPayList(prependUrlP("api/order/list"), ParamsBuilder.create()
                        .add("userId", App.userId())
                        .add("ticket", App.ownerInfo().getTicket())
                        .add("pageNo", pageNo)
                        .build())
                .flatMap(new ResponseMapper<VmItems>())
                .compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * 钱包页的商城提现引导文案
     */
    public Observable<VmMallCashGuide> getMallCashGuide() {
        return service()
                .getMallCashGuide(prependUrlP("api/user/cashGuide"), ParamsBuilder.create()
                        .add("userId", App.userId())
                        .add("ticket", App.ownerInfo().getTicket())
                        .build())
                .flatMap(new ResponseMapper<VmMallCashGuide>())
                .compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * 收益页的福利商城入口
     */
    public Observable<VmIncomeWelMall> getWelMallEntry() {
        return service()
                .getWelMallEntry(prependUrlP("api/user/welMallEntry"), ParamsBuilder.create()
                        .add("userId", App.userId())
                        .add("ticket", App.ownerInfo().getTicket())
                        .build())
                .flatMap(new ResponseMapper<VmIncomeWelMall>())
                .compose(RxSchedulers.ioToMainTransformer());
    }

    private static class IncomeApiHolder {
        private static final IncomeApi INSTANCE = new IncomeApi();
    }

    public static IncomeApi getInstance() {
        return IncomeApiHolder.INSTANCE;
    }

    private IncomeApi() {
    }
}
