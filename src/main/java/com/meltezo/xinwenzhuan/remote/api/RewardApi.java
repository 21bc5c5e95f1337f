/*
 * Groups the reward calls: wallet, article read and search rewards, extra coins on an article,
 * feed and gift credits, gift and red bag costs, push message rewards, the dig-treasure activity
 * and the punch-the-clock check-in. Every method signs with the owner sign header. Many also add a
 * per-request sign field from RequestSigner, built from a random number or a timestamp, before
 * calling one RewardService method. Replies wrapped in a BaseResponse envelope are unwrapped with
 * ResponseMapper; service methods that return the model directly skip that step. Each chain ends
 * with the shared RxSchedulers transformer, and the class is a lazily created singleton.
 */
package com.meltezo.xinwenzhuan.remote.api;

import io.reactivex.Observable;

import com.android.lib_http.BaseResponse;
import com.android.lib_http.ParamsBuilder;
import com.android.lib_http.ResponseMapper;
import com.android.lib_http.ServiceCache;
import com.meltezo.xinwenzhuan.helper.RequestSigner;
import com.meltezo.xinwenzhuan.push.intent.PushMsg;
import com.meltezo.xinwenzhuan.remote.model.VmCredit;
import com.meltezo.xinwenzhuan.remote.model.VmCreditExtra;
import com.meltezo.xinwenzhuan.remote.model.VmGiftAdd;
import com.meltezo.xinwenzhuan.remote.model.VmGiftCost;
import com.meltezo.xinwenzhuan.remote.model.VmMessageReward;
import com.meltezo.xinwenzhuan.remote.model.VmPunchTheClock;
import com.meltezo.xinwenzhuan.remote.model.VmPunchTheClockAdd;
import com.meltezo.xinwenzhuan.remote.model.VmReadNews;
import com.meltezo.xinwenzhuan.remote.model.VmReadSearch;
import com.meltezo.xinwenzhuan.remote.model.VmRedbagCost;
import com.meltezo.xinwenzhuan.remote.model.VmRedbagMulti;
import com.meltezo.xinwenzhuan.remote.model.VmTreasureConfig;
import com.meltezo.xinwenzhuan.remote.model.VmWallet;
import com.galriria.base.StringUtil;
import com.galriria.base.helper.RxSchedulers;
import com.galriria.base.remote.crypto.Digests;

import java.util.Map;
import java.util.Random;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Url;

public class RewardApi extends ApiBase {

    private RewardApi() {

    }

    /**
     * Posts an empty form to credit/page through the ServiceCache proxy and unwraps the wallet
     * model.
     */
    public Observable<VmWallet> loadWallet() {
        return ServiceCache.getInstance().getService(RewardService.class)
                .fetchWallet(
                        RequestSigner.buildOwnerSign(),
                        ParamsBuilder.create().build()
                )
                .flatMap(new ResponseMapper<>())
                .compose(RxSchedulers.ioToMainTransformer());
    }


    /**
     * Builds the read-reward request for the feed. isRefreshRead 1 starts a refresh and signs only
     * the user with rnd. Any other value asks for the item after afterId, sends newsId and signs
     * the user plus afterId with rnd. If building the chain throws, the stack trace is printed and
     * null is returned, so callers must handle a null Observable.
     */
    public Observable<VmReadNews> loadNews(String afterId, int isRefreshRead, int contentType) {
        Observable<VmReadNews> apiCall = null;
        try {
            // random is a shared static created on first use. rnd is a value from 0 to 99 that is
            // sent both as a field and inside the sign, so both must come from the same draw.
            if (random == null) random = new Random();
            int rnd = random.nextInt(100);
            //1-刷新 ，0-取下一条
            if (isRefreshRead == 1) {
                apiCall = createService(RewardService.class)
                        .refreshNews(
                                RequestSigner.buildOwnerSign(),
                                ParamsBuilder.create()
                                        .add("rnd", rnd)
                                        .add("sign", RequestSigner.signUserId(rnd))
                                        .add("type", "read")
                                        .add("isRefresh", isRefreshRead)
                                        .add("contentType", contentType)
                                        .add("os", "android")
                                        .build()
                        )
                        .flatMap(new ResponseMapper<>())
                        .compose(RxSchedulers.ioToMainTransformer());
            } else {
                apiCall = createService(RewardService.class)
                        .refreshNews(
                                RequestSigner.buildOwnerSign(),
                                ParamsBuilder.create()
                                        .add("newsId", afterId)
                                        .add("rnd", rnd)
                                        .add("sign", RequestSigner.signUserAndKey(afterId, rnd))
                                        .add("type", "read")
                                        .add("isRefresh", isRefreshRead)
                                        .add("contentType", contentType)
                                        .add("os", "android")
                                        .build()
                        )
                        .flatMap(new ResponseMapper<>())
                        .compose(RxSchedulers.ioToMainTransformer());
            }

        } catch (Exception o) {
            o.printStackTrace();
        }
        return apiCall;
    }

    /**
     * 新闻详情页面 金币扩动
     *
     * @param newsId        文章id
     * @param tag           标识
     * @param isDoubleClick 是否双倍领取，false 为 点赞领取，true 为双倍领取
     */
    public Observable<VmCreditExtra> loadCreditExtra(String newsId, String tag, boolean isDoubleClick) {
        // type is 2 for a double claim and 1 for a like claim. The same number, together with
        // newsId, tag and rnd, feeds the sign, and tag is also sent as adId. For example,
        // isDoubleClick true with rnd 42 sends type 2 and signs (newsId, tag, 2, 42).
        if (random == null) random = new Random();
        int rnd = random.nextInt(100);
        return createService(RewardService.class)
                .fetchCreditExtra(
                        RequestSigner.buildOwnerSign(),
                        ParamsBuilder.create()
                                .add("rnd", rnd)
                                .add("sign", RequestSigner.signFields(newsId, tag, isDoubleClick ? 2 : 1, rnd))
                                .add("type", isDoubleClick ? 2 : 1)
                                .add("newsId", newsId)
                                .add("adId", tag)
                                .add("os", "android")
                                .build()
                )
                .flatMap(new ResponseMapper<>())
                .compose(RxSchedulers.ioToMainTransformer());

    }


    /**
     * Shared by all instances and created lazily by the methods that need an rnd value; it is
     * never reseeded.
     */
    private static Random random;


    /// 搜索view
    public Observable<VmReadSearch> loadSearch(int isRefreshRead) {

        // Search reuses the reward/refresh endpoint with type search, and rnd signs the user id
        // the same way as a read refresh.
        if (random == null) random = new Random();
        int rnd = random.nextInt(100);

        return createService(RewardService.class).searchNews(RequestSigner.buildOwnerSign(), ParamsBuilder.create()
                .add("rnd", rnd)
                .add("sign", RequestSigner.signUserId(rnd)).add("type", "search")
                .add("isRefresh", isRefreshRead)
                .add("os", "android")
                //1-刷新 ，0-取下一条
                .build()).flatMap(new ResponseMapper<>()).compose(RxSchedulers.ioToMainTransformer());
    }


    /**
     * 读文颗粒化激励
     *
     * @param key  根据key请求
     */
    public Observable<VmCredit> loadCredit(final String key, final int type) {
        // key goes straight into the sign field and type into timeSlot, plus a tdSign value from
        // RequestSigner built with a null argument. fetchCredit returns VmCredit without an
        // envelope, so no ResponseMapper step is applied.
        return createService(RewardService.class)
                .fetchCredit(RequestSigner.buildOwnerSign(),
                        ParamsBuilder.create().add("sign", key)
                                .add("timeSlot", type)
                                .add("tdSign", RequestSigner.getTongdunSign(null))
                                .build())
                .compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * 领取私信金币
     */
    public Observable<VmGiftAdd> loadGiftAdd(String key, String creditKey, int type) {
        // Same shape as loadCredit with an extra creditKey field; addGift also returns the bare
        // model, so the result is not unwrapped.
        return createService(RewardService.class)
                .addGift(RequestSigner.buildOwnerSign(), ParamsBuilder.create()
                        .add("sign", key)
                        .add("creditKey", creditKey)
                        .add("timeSlot", type)
                        .add("tdSign", RequestSigner.getTongdunSign(null))
                        .build())
                .compose(RxSchedulers.ioToMainTransformer());

    }


    public Observable<VmGiftCost> loadGiftCost(String sign, boolean isBalance) {
        // isBalance selects the gift/goldCost path over gift/cost for the @Url argument. The
        // caller-supplied sign is sent unchanged together with a tdSign field.
        return createService(RewardService.class)
                .fetchGiftCost(
                        prependUrlC(isBalance ? "gift/goldCost" : "gift/cost"),
                        RequestSigner.buildOwnerSign(), ParamsBuilder.create()
                                .add("sign", sign)
                                .add("tdSign", RequestSigner.getTongdunSign(null))
                                .build())
                .compose(RxSchedulers.ioToMainTransformer());
    }


    public Observable<VmRedbagCost> loadRedbagCost(String sign, boolean isBalance) {
        // Mirrors loadGiftCost for red bags: isBalance picks redbag/goldCost, otherwise
        // redbag/cost, and the bare VmRedbagCost reply is not unwrapped.
        return createService(RewardService.class)
                .fetchRedbagCost(
                        prependUrlC(isBalance ? "redbag/goldCost" : "redbag/cost"),
                        RequestSigner.buildOwnerSign(), ParamsBuilder.create()
                                .add("sign", sign)
                                .add("tdSign", RequestSigner.getTongdunSign(null))
                                .build())
                .compose(RxSchedulers.ioToMainTransformer());
    }

    public Observable<VmRedbagMulti> loadRedbagMulti() {
        // Opens all red bags in one request that carries only the tdSign field; unlike the
        // single-cost calls, this reply is enveloped and gets unwrapped.
        return createService(RewardService.class)
                .openAllRedbags(RequestSigner.buildOwnerSign(), ParamsBuilder.create()
                        .add("tdSign", RequestSigner.getTongdunSign(null))
                        .build())
                .flatMap(new ResponseMapper<>())
                .compose(RxSchedulers.ioToMainTransformer());
    }


    /**
     * 阅读推送消息
     */
    public Observable<VmMessageReward> loadMessageReward(PushMsg pushMsg) {
        // The message is identified by an MD5 of its title and content concatenated, plus its
        // timestamp. Java string concatenation turns a null part into the text null before
        // hashing.
        String contentMD5 = Digests.md5(pushMsg.title + pushMsg.content);
        ParamsBuilder builder = ParamsBuilder.create();
        builder.add("messageMd5", contentMD5);
        builder.add("timestamp", pushMsg.timestamp);
        return createService(RewardService.class)
                .rewardPushMessage(RequestSigner.buildOwnerSign(), builder.build())
                .flatMap(new ResponseMapper<>())
                .compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * 阅读点击消息
     */
    public Observable<VmMessageReward> loadMessageRewardByType(PushMsg pushMsg, int clickType) {
        // Hashes title plus content the same way as loadMessageReward and adds clickType as the
        // type field.
        String contentMD5 = Digests.md5(pushMsg.title + pushMsg.content);


        ParamsBuilder builder = ParamsBuilder.create();
        builder.add("messageMd5", contentMD5);
        builder.add("type", clickType);
        // A non-empty id identifies the message; otherwise the timestamp is sent instead, so
        // exactly one of the two goes out.
        if (StringUtil.isNotEmpty(pushMsg.id)) {
            builder.add("id", pushMsg.id);
        } else {
            builder.add("timestamp", pushMsg.timestamp);
        }
        return createService(RewardService.class)
                .clickPushMessage(RequestSigner.buildOwnerSign(), builder.build())
                .flatMap(new ResponseMapper<>())
                .compose(RxSchedulers.ioToMainTransformer());
    }


    /**
     * 获取挖矿配置
     */
    public Observable<VmTreasureConfig> loadTreasureConfig() {
        // A GET with no form body: only the base-key header is sent, and the envelope is unwrapped
        // to the treasure config.
        return createService(RewardService.class)
                .fetchTreasureConfig(RequestSigner.buildOwnerSign())
                .flatMap(new ResponseMapper<>())
                .compose(RxSchedulers.ioToMainTransformer());
    }


    /**
     * 报告挖矿成功
     */
    public Observable<Boolean> reportTreasureSucceed(int type, String adId, int index, int Gold, String goldId) {

        // Read once so that the sign and the timestamp field carry the same millisecond value; two
        // separate currentTimeMillis calls could return different values.
        long timestamp = System.currentTimeMillis();

        // Gold is sent as the gold field, and the envelope's Boolean payload reaches the caller
        // after unwrapping.
        return createService(RewardService.class)
                .succeedDigTreasure(RequestSigner.buildOwnerSign(),
                        ParamsBuilder.create()
                                .add("type", type)
                                .add("adId", adId)
                                .add("index", index)
                                .add("gold", Gold)
                                .add("sign", RequestSigner.signUserTime(timestamp))
                                .add("timestamp", timestamp)
                                .add("goldId", goldId)
                                .build())
                .flatMap(new ResponseMapper<>())
                .compose(RxSchedulers.ioToMainTransformer());
    }


    public Observable<VmPunchTheClock> loadPunchTheClock() {
        return createService(RewardService.class)
                .fetchPunchTheClockStatus(RequestSigner.buildOwnerSign(), ParamsBuilder.create()
                        .build())
                .flatMap(new ResponseMapper<>())
                .compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * Claims the punch-the-clock gold with an empty form, so the base-key header is the only
     * request data sent.
     */
    public Observable<VmPunchTheClockAdd> addPunchTheClockGold() {
        return createService(RewardService.class)
                .addPunchTheClockGold(RequestSigner.buildOwnerSign(), ParamsBuilder.create()
                        .build())
                .flatMap(new ResponseMapper<>())
                .compose(RxSchedulers.ioToMainTransformer());
    }


    public static RewardApi getInstance() {
        return RewardApiHolder.instance;
    }

    /**
     * Holder idiom: the single RewardApi is created by JVM class initialization on the first
     * getInstance call.
     */
    private static class RewardApiHolder {
        private static final RewardApi instance = new RewardApi();
    }


    public interface RewardService {

        @GET("activity/digTreasure/conf")
        Observable<BaseResponse<VmTreasureConfig>> fetchTreasureConfig(
                @Header("base-key") String sign
        );

        @FormUrlEncoded
        @POST("credit/page")
        Observable<BaseResponse<VmWallet>> fetchWallet(
                @Header("base-key") String sign,
                @FieldMap Map<String, Object> params
        );

        @FormUrlEncoded
        @POST("taskDaily/rewardClickingPushMessage")
        Observable<BaseResponse<VmMessageReward>> rewardPushMessage(@Header("base-key") String sign,
                                                             @FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST("msg/clickingMsgMessage")
        Observable<BaseResponse<VmMessageReward>> clickPushMessage(@Header("base-key") String sign,
                                                            @FieldMap Map<String, Object> params);


        @FormUrlEncoded
        @POST("punchTheClock/status")
        Observable<BaseResponse<VmPunchTheClock>> fetchPunchTheClockStatus(
                @Header("base-key") String sign,
                @FieldMap Map<String, Object> params
        );

        @FormUrlEncoded
        @POST("punchTheClock/addGold")
        Observable<BaseResponse<VmPunchTheClockAdd>> addPunchTheClockGold(
                @Header("base-key") String sign,
                @FieldMap Map<String, Object> params
        );


        @FormUrlEncoded
        @POST
        Observable<VmGiftCost> fetchGiftCost(@Url() String url,
                                      @Header("base-key") String sign,
                                      @FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST
        Observable<VmRedbagCost> fetchRedbagCost(@Url() String url,
                                          @Header("base-key") String sign,
                                          @FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST("redbag/openAll")
        Observable<BaseResponse<VmRedbagMulti>> openAllRedbags(
                @Header("base-key") String sign,
                @FieldMap Map<String, Object> params);


        /**
         * Shares reward/refresh with searchNews; the two differ only in the type field their
         * callers send and the model the reply is parsed into.
         */
        @FormUrlEncoded
        @POST("reward/refresh")
        Observable<BaseResponse<VmReadNews>> refreshNews(@Header("base-key") String sign,
                                                  @FieldMap Map<String, Object> params);

        /**
         * 阅读 点赞领币
         */
        @FormUrlEncoded
        @POST("reward/extra")
        Observable<BaseResponse<VmCreditExtra>> fetchCreditExtra(@Header("base-key") String sign,
                                                          @FieldMap Map<String, Object> params);


        /// 搜索详情

        @FormUrlEncoded
        @POST("reward/refresh")
        Observable<BaseResponse<VmReadSearch>> searchNews(@Header("base-key") String sign,
                                                   @FieldMap Map<String, Object> params);


        /**
         * 信息流 颗粒化奖励接口
         *
         * @param sign Header标记
         */
        @FormUrlEncoded
        @POST("credit/goldCost")
        Observable<VmCredit> fetchCredit(@Header("base-key") String sign,
                                  @FieldMap Map<String, Object> params);


        /**
         * 私信领币
         *
         * @param sign Header标记
         */
        @FormUrlEncoded
        @POST("gift/goldAdd")
        Observable<VmGiftAdd> addGift(@Header("base-key") String sign,
                               @FieldMap Map<String, Object> params);


        //挖矿成功确定
        @FormUrlEncoded
        @POST("activity/digTreasure/succeed")
        Observable<BaseResponse<Boolean>> succeedDigTreasure(@Header("base-key") String sign, @FieldMap Map<String, Object> params);


    }
}
