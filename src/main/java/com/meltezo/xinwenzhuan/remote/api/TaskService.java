/*
 * Groups task, reward, apprentice and lucky-ad endpoints behind one shared instance. TaskApi
 * declares each Retrofit request. Every public method gets a proxy, either through
 * ServiceCache.getInstance().getService or through createService from ApiBase, passes
 * RequestSigner.buildOwnerSign() as the base-key header, and composes the result with
 * RxSchedulers.ioToMainTransformer(). Methods that flatMap through ResponseMapper yield the
 * payload type of BaseResponse, while the rest return the raw BaseResponse or a Vm result model
 * for the caller to check. Nothing is sent until the caller subscribes.
 */
package com.meltezo.xinwenzhuan.remote.api;

import io.reactivex.Observable;

import retrofit2.http.Field;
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
import com.android.lib_http.ServiceCache;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.helper.RequestSigner;
import com.meltezo.xinwenzhuan.remote.model.VmAppIdResult;
import com.meltezo.xinwenzhuan.remote.model.VmAuthPageResult;
import com.meltezo.xinwenzhuan.remote.model.VmAwakenCheckResult;
import com.meltezo.xinwenzhuan.remote.model.VmAwakenList;
import com.meltezo.xinwenzhuan.remote.model.VmBox;
import com.meltezo.xinwenzhuan.remote.model.VmCreditExtra;
import com.meltezo.xinwenzhuan.remote.model.VmFirstInviteStatus;
import com.meltezo.xinwenzhuan.remote.model.VmMaster;
import com.meltezo.xinwenzhuan.remote.model.VmMasterLevelConfigList;
import com.meltezo.xinwenzhuan.remote.model.VmNewUserRemindTask;
import com.meltezo.xinwenzhuan.remote.model.VmNewUserTaskCashList;
import com.meltezo.xinwenzhuan.remote.model.VmReadExtraInfo;
import com.meltezo.xinwenzhuan.remote.model.VmRemainTasks;
import com.meltezo.xinwenzhuan.remote.model.VmResultInt;
import com.meltezo.xinwenzhuan.remote.model.VmResultString;
import com.meltezo.xinwenzhuan.remote.model.VmRobotApprenticeResult;
import com.meltezo.xinwenzhuan.remote.model.VmShowStockBanner;
import com.meltezo.xinwenzhuan.remote.model.VmStock;
import com.meltezo.xinwenzhuan.remote.model.VmTaskBubble;
import com.meltezo.xinwenzhuan.remote.model.ad.VmSuperDownloads;
import com.galriria.base.helper.RxSchedulers;

import java.util.List;
import java.util.Map;

public class TaskService extends ApiBase {


    /**
     * Some paths are shared by two declarations with different shapes. task/treasureBoxShare is
     * declared with and without a query map, taskDaily/addGoldForReadAd as both POST and GET, and
     * task/addGoldForLuckyReadAd with a boxed Integer and with a raw VmResultInt response. A
     * change to one of a pair should be checked against the other and its caller.
     * /taskNew/cashList starts with a slash, so Retrofit resolves it from the host root rather
     * than the base URL path.
     */
    private interface TaskApi {
        @FormUrlEncoded
        @POST
        Observable<BaseResponse> finishTask(@Url String url, @Field("taskId") int taskId, @Header("base-key") String singKey);

        @GET("taskMa/statsV2")
        Observable<BaseResponse<VmMaster>> getMasterStats(@Header("base-key") String key);


        //剩余任务列表
        @GET("task/retain/list")
        Observable<BaseResponse<List<VmRemainTasks.RemainTask>>> getRetainList(@Header("base-key") String key, @Query("refresh") boolean refresh);


        @GET("taskMa/authPage")
        Observable<BaseResponse<VmAuthPageResult>> getAuthPage(@Header("base-key") String key);


        //师徒唤醒
        @GET("taskMa/awakenPage")
        Observable<BaseResponse<VmAwakenList>> getAwakenPage(@Header("base-key") String key, @Query("pageNo") int pageNo);

        @GET("taskMa/awakenFinish")
        Observable<BaseResponse> finishAwaken(@Header("base-key") String key, @Query("apprenticeId") String apprenticeId);

        @GET("taskMa/awakenCheck")
        Observable<BaseResponse<VmAwakenCheckResult>> getAwakenCheck(@Header("base-key") String key);


        //分享宝箱
        @GET("task/treasureBoxShare")
        Observable<BaseResponse> shareTreasureBox(@Header("base-key") String key);


        /**
         * The only form field is the boolean showOrAddIncome, sent as true or false.
         */
        @FormUrlEncoded
        @POST("taskDaily/newShareIncome")
        Observable<BaseResponse> shareNewIncome(@Field("showOrAddIncome") boolean showOrAddIncome, @Header("base-key") String key);

        @GET("taskMa/getMasterLevelConfig")
        Observable<BaseResponse<List<VmMasterLevelConfigList.VmMasterLevelConfig>>> getMasterLevelConfig(@Header("base-key") String key);


        @GET("taskMa/robotApprentice")
        Observable<BaseResponse<VmRobotApprenticeResult>> getRobotApprentice(@Header("base-key") String key);


        //开宝箱
        @FormUrlEncoded
        @POST("task/openTreasureBox")
        Observable<BaseResponse<VmBox>> openTreasureBox(@Header("base-key") String key, @FieldMap Map<String, Object> params);

        //task 宝箱炫耀
        @GET("task/treasureBoxShare")
        Observable<VmCreditExtra> getTreasureBoxCredit(@Header("base-key") String key, @QueryMap Map<String, Object> params);

        @FormUrlEncoded
        @POST("taskNew/finishNoticeTask")
        Observable<BaseResponse<Object>> finishNoticeTask(@Header("base-key") String key, @FieldMap Map<String, Object> params);


        @FormUrlEncoded
        @POST("taskDaily/highRewardShare")
        Observable<BaseResponse<Integer>> highRewardShare(@Header("base-key") String key, @FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST("task/addGoldForLuckyReadAd")
        Observable<BaseResponse<Integer>> addGoldForLuckyReadAd(@Header("base-key") String key, @FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST("task/finishModuleTask")
        Observable<BaseResponse<Integer>> finishModuleTask(@Header("base-key") String key, @FieldMap Map<String, Object> params);


        @FormUrlEncoded
        @POST("taskDaily/addGoldForReadAd")
        Observable<VmResultInt> addGoldForReadAd(@Header("base-key") String key, @FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST("taskDaily/finishV2")
        Observable<VmResultInt> finishDailyTask(@Header("base-key") String key, @FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST("task/bubbleNew")
        Observable<BaseResponse<VmTaskBubble>> getTaskBubble(@Header("base-key") String key, @FieldMap Map<String, Object> params);

        @GET("taskMa/getFirstInviteStatus")
        Observable<BaseResponse<VmFirstInviteStatus>> getFirstInviteStatus(@Header("base-key") String key);

        @GET("taskMa/changeFirstInviteStatus")
        Observable<BaseResponse> changeFirstInviteStatus(@Header("base-key") String key);

        //获取AppId
        @GET("appId/findUserAppId")
        Observable<BaseResponse<VmAppIdResult>> findAppId(@Header("base-key") String key);

        @GET("activityV1/stock/getStockBannerConf")
        Observable<BaseResponse<VmStock>> getStockBannerConfig(@Header("base-key") String key);

        @GET("activityV1/stock/showStockBanner")
        Observable<BaseResponse<VmShowStockBanner>> getShowStockBanner(@Header("base-key") String key,@QueryMap Map<String,Object> param);

        /**
         * This is the GET form of taskDaily/addGoldForReadAd. taskId and first go in the query
         * string, whereas addGoldForReadAd posts taskId as a form field.
         */
        @GET("taskDaily/addGoldForReadAd")
        Observable<BaseResponse> addGoldForFirstReadAd(@Header("base-key") String key, @Query("taskId") String taskId, @Query("first") boolean first);

        @FormUrlEncoded
        @POST("taskNew/remind")
        Observable<BaseResponse<VmNewUserRemindTask>> getNewUserRemind(@Header("base-key") String key, @FieldMap Map<String, Object> params);

        @GET("/taskNew/cashList")
        Observable<BaseResponse<VmNewUserTaskCashList>> getNewUserCashList(@Header("base-key") String key);


        /**
         * finishLuckyAd and finishLuckyAdCpa both return VmResultInt directly and differ in path
         * and in the type and cpaType values their callers put in the map.
         */
        @GET("taskLucky/ad/finish")
        Observable<VmResultInt> finishLuckyAd(@Header("base-key") String key, @QueryMap Map<String, Object> map);

        @GET("taskLucky/ad/cpa/finish")
        Observable<VmResultInt> finishLuckyAdCpa(@Header("base-key") String key, @QueryMap Map<String, Object> map);

        /**
         * getSuperDownloads passes an empty map, so no query string is added.
         */
        @GET("taskLucky/video/download/conf")
        Observable<BaseResponse<VmSuperDownloads>> getSuperDownloads(@Header("base-key") String key, @QueryMap Map<String, Object> map);

        //幸运大转盘 toast消息
        @GET("taskLucky/yomob/toast")
        Observable<VmResultString> getLuckyToast(@Header("base-key") String key);

        @FormUrlEncoded
        @POST("task/read/msg")
        Observable<BaseResponse<VmReadExtraInfo>> getReadExtraInfo(@Header("base-key") String key, @FieldMap Map<String, Object> para);

        @FormUrlEncoded
        @POST("task/addGoldForLuckyReadAd")
        Observable<VmResultInt> addGoldForLuckyReadAdById(@Header("base-key") String key, @FieldMap Map<String, Object> para);

    }


    /**
     * INSTANCE is created when this holder is first loaded, which is the first getInstance() call,
     * so no TaskService exists before it is needed.
     */
    private static final class TaskServiceHolder {
        public static TaskService INSTANCE = new TaskService();
    }

    public static TaskService getInstance() {
        return TaskServiceHolder.INSTANCE;
    }

    private TaskService() {

    }

    /**
     * Methods from here through getTreasureBoxCredit get their proxy from ServiceCache, and the
     * later ones from createService. getMasterStats unwraps the VmMaster payload from
     * taskMa/statsV2.
     */
    public Observable<VmMaster> getMasterStats() {
        return ServiceCache.getInstance().getService(TaskApi.class)
                .getMasterStats(RequestSigner.buildOwnerSign())
                .flatMap(new ResponseMapper())
                .compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * id is posted as the taskId form field to taskNew/finishV1. The raw BaseResponse is returned
     * without ResponseMapper, so the caller reads its status.
     */
    public Observable<BaseResponse> finishNewTask(int id) {
        return ServiceCache.getInstance().getService(TaskApi.class)
                .finishTask("taskNew/finishV1", id,
                        RequestSigner.buildOwnerSign())
                .compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * newTaskUser is sent as the refresh query parameter, so getRemainTasks(true) requests
     * task/retain/list?refresh=true. The payload is the unwrapped list of RemainTask.
     */
    public Observable<List<VmRemainTasks.RemainTask>> getRemainTasks(boolean newTaskUser) {
        return ServiceCache.getInstance().getService(TaskApi.class)
                .getRetainList(RequestSigner.buildOwnerSign(), newTaskUser)
                .flatMap(new ResponseMapper())
                .compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * Only the signed header is sent, and the VmAuthPageResult payload is unwrapped.
     */
    public Observable<VmAuthPageResult> getAuthPage() {
        return ServiceCache.getInstance().getService(TaskApi.class)
                .getAuthPage(RequestSigner.buildOwnerSign())
                .flatMap(new ResponseMapper())
                .compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * The payload is a list of VmMasterLevelConfig, unwrapped from BaseResponse.
     */
    public Observable<List<VmMasterLevelConfigList.VmMasterLevelConfig>> getMasterLevelConfigs() {
        return ServiceCache.getInstance().getService(TaskApi.class)
                .getMasterLevelConfig(RequestSigner.buildOwnerSign())
                .flatMap(new ResponseMapper())
                .compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * pageNo is forwarded unchanged as a query parameter. No starting value or bound is enforced
     * here.
     */
    public Observable<VmAwakenList> getAwakenList(int pageNo) {
        return ServiceCache.getInstance().getService(TaskApi.class)
                .getAwakenPage(RequestSigner.buildOwnerSign(), pageNo)
                .flatMap(new ResponseMapper())
                .compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * apprenticeId is sent as a query parameter. The untyped BaseResponse comes back as is.
     */
    public Observable<BaseResponse> finishAwaken(String apprenticeId) {
        return ServiceCache.getInstance().getService(TaskApi.class)
                .finishAwaken(RequestSigner.buildOwnerSign(), apprenticeId)
                .compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * Only the signed header is sent, and the VmAwakenCheckResult payload is unwrapped.
     */
    public Observable<VmAwakenCheckResult> getAwakenCheck() {
        return ServiceCache.getInstance().getService(TaskApi.class)
                .getAwakenCheck(RequestSigner.buildOwnerSign())
                .flatMap(new ResponseMapper())
                .compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * Hits the same endpoint as getTreasureBoxCredit but with no query parameters, and returns the
     * untyped BaseResponse without unwrapping.
     */
    public Observable<BaseResponse> shareTreasureBox() {
        return ServiceCache.getInstance().getService(TaskApi.class)
                .shareTreasureBox(RequestSigner.buildOwnerSign())
                .compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * Only the signed header is sent, and the VmRobotApprenticeResult payload is unwrapped.
     */
    public Observable<VmRobotApprenticeResult> getRobotApprentice() {
        return ServiceCache.getInstance().getService(TaskApi.class)
                .getRobotApprentice(RequestSigner.buildOwnerSign())
                .flatMap(new ResponseMapper())
                .compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * showOrAddIncome is posted as a form field. The response is not unwrapped.
     */
    public Observable<BaseResponse> shareNewIncome(boolean showOrAddIncome) {
        return ServiceCache.getInstance().getService(TaskApi.class)
                .shareNewIncome(showOrAddIncome, RequestSigner.buildOwnerSign())
                .compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * Always posts os=Android and isNew=true. VmBox is the unwrapped payload.
     */
    public Observable<VmBox> openTreasureBox() {
        return ServiceCache.getInstance().getService(TaskApi.class)
                .openTreasureBox(RequestSigner.buildOwnerSign(), ParamsBuilder.create()
                        .add("os", "Android")
                        .add("isNew", true)
                        .build())
                .flatMap(new ResponseMapper())
                .compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * The int id is sent as the channel query parameter next to os=Android and isNew=true, so id 3
     * adds channel=3 to the query. The whole VmCreditExtra body is returned.
     */
    public Observable<VmCreditExtra> getTreasureBoxCredit(int id) {
        return ServiceCache.getInstance().getService(TaskApi.class)
                .getTreasureBoxCredit(RequestSigner.buildOwnerSign(), ParamsBuilder.create()
                        .add("channel", id)
                        .add("os", "Android")
                        .add("isNew", true)
                        .build())
                .compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * Posts an empty form map. The payload is typed Object, so callers must cast it or ignore it.
     */
    public Observable<Object> finishNoticeTask() {
        return createService(TaskApi.class)
                .finishNoticeTask(RequestSigner.buildOwnerSign(), ParamsBuilder.create().build())
                .flatMap(new ResponseMapper())
                .compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * articleId goes out under the field name article_id, and title under title. The Integer
     * payload is unwrapped from BaseResponse<Integer>.
     */
    public Observable<Integer> highRewardShare(String articleId, String title) {
        return createService(TaskApi.class)
                .highRewardShare(RequestSigner.buildOwnerSign(), ParamsBuilder.create()
                        .add("article_id", articleId)
                        .add("title", title)
                        .build())
                .flatMap(new ResponseMapper())
                .compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * The height argument is sent as the link field. addGoldForLuckyReadAdById calls the same path
     * with only a String taskId and keeps the whole VmResultInt.
     */
    public Observable<Integer> addGoldForLuckyReadAd(int taskId, String height) {
        return createService(TaskApi.class)
                .addGoldForLuckyReadAd(RequestSigner.buildOwnerSign(), ParamsBuilder.create()
                        .add("taskId", taskId)
                        .add("link", height)
                        .build())
                .flatMap(new ResponseMapper())
                .compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * The size argument is posted as taskId, so finishModuleTask(5) sends taskId=5. The Integer
     * payload is unwrapped.
     */
    public Observable<Integer> finishModuleTask(int size) {
        return createService(TaskApi.class)
                .finishModuleTask(RequestSigner.buildOwnerSign(), ParamsBuilder.create()
                        .add("taskId", size)
                        .build())
                .flatMap(new ResponseMapper())
                .compose(RxSchedulers.ioToMainTransformer());
    }


    /**
     * Returns VmResultInt directly. addGoldForFirstReadAd reaches the same path by GET and adds a
     * first flag.
     */
    public Observable<VmResultInt> addGoldForReadAd(int taskId) {
        return createService(TaskApi.class)
                .addGoldForReadAd(RequestSigner.buildOwnerSign(), ParamsBuilder.create()
                        .add("taskId", taskId)
                        .build())
                .compose(RxSchedulers.ioToMainTransformer());
    }


    /**
     * Unlike finishNewTask, the id here is a String and is posted to taskDaily/finishV2. The
     * result is not unwrapped.
     */
    public Observable<VmResultInt> finishDailyTask(String id) {
        return createService(TaskApi.class)
                .finishDailyTask(RequestSigner.buildOwnerSign(), ParamsBuilder.create()
                        .add("taskId", id)
                        .build())
                .compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * Posts an empty form map and unwraps the VmTaskBubble payload.
     */
    public Observable<VmTaskBubble> getTaskBubble() {
        return createService(TaskApi.class)
                .getTaskBubble(RequestSigner.buildOwnerSign(), ParamsBuilder.create().build())
                .flatMap(new ResponseMapper())
                .compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * This call and changeFirstInviteStatus below send no parameters besides the signed header.
     * This one unwraps VmFirstInviteStatus.
     */
    public Observable<VmFirstInviteStatus> getFirstInviteStatus() {
        return createService(TaskApi.class)
                .getFirstInviteStatus(RequestSigner.buildOwnerSign())
                .flatMap(new ResponseMapper())
                .compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * Returns the raw BaseResponse, so the caller checks whether the server accepted the change.
     */
    public Observable<BaseResponse> changeFirstInviteStatus() {
        return createService(TaskApi.class)
                .changeFirstInviteStatus(RequestSigner.buildOwnerSign())
                .compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * Calls appId/findUserAppId and unwraps the VmAppIdResult payload.
     */
    public Observable<VmAppIdResult> getAppId() {
        return createService(TaskApi.class)
                .findAppId(RequestSigner.buildOwnerSign())
                .flatMap(new ResponseMapper())
                .compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * Calls activityV1/stock/getStockBannerConf and unwraps VmStock.
     */
    public Observable<VmStock> getStock() {
        return createService(TaskApi.class)
                .getStockBannerConfig(RequestSigner.buildOwnerSign())
                .flatMap(new ResponseMapper())
                .compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * userId is read from App when the method is called and sent as a query parameter.
     */
    public Observable<VmShowStockBanner> getShowStockBanner() {
        return createService(TaskApi.class)
                .getShowStockBanner(RequestSigner.buildOwnerSign(),ParamsBuilder.create().add("userId", App.userId()).build())
                .flatMap(new ResponseMapper())
                .compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * taskId and first travel in the query string. The raw BaseResponse is returned.
     */
    public Observable<BaseResponse> addGoldForFirstReadAd(String taskId, boolean first) {
        return createService(TaskApi.class)
                .addGoldForFirstReadAd(RequestSigner.buildOwnerSign(), taskId, first)
                .compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * Its path has a leading slash, so it is resolved from the host root. The
     * VmNewUserTaskCashList payload is unwrapped.
     */
    public Observable<VmNewUserTaskCashList> getNewUserCashList() {
        return createService(TaskApi.class)
                .getNewUserCashList(RequestSigner.buildOwnerSign())
                .flatMap(new ResponseMapper())
                .compose(RxSchedulers.ioToMainTransformer());

    }
    /**
     * Posts an empty form map to taskNew/remind and unwraps VmNewUserRemindTask.
     */
    public Observable<VmNewUserRemindTask> getNewUserRemind() {
        return createService(TaskApi.class)
                .getNewUserRemind(RequestSigner.buildOwnerSign(), ParamsBuilder.create().build())
                .flatMap(new ResponseMapper())
                .compose(RxSchedulers.ioToMainTransformer());

    }


    /**
     * type is fixed at 0 here, while finishLuckyAdCpa fixes it at 2 and adds cpaType. The
     * VmResultInt body is returned without unwrapping.
     */
    public Observable<VmResultInt> finishLuckyAd(String adId) {
        return createService(TaskApi.class)
                .finishLuckyAd(RequestSigner.buildOwnerSign(), ParamsBuilder.create()
                        .add("adId", adId)
                        .add("type", 0)
                        .build())
                .compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * type is fixed at 2, and cpaType is passed through unchanged as a query parameter.
     */
    public Observable<VmResultInt> finishLuckyAdCpa(String adId, int cpaType) {
        return createService(TaskApi.class)
                .finishLuckyAdCpa(RequestSigner.buildOwnerSign(), ParamsBuilder.create()
                        .add("adId", adId)
                        .add("type", 2)
                        .add("cpaType", cpaType)
                        .build())
                .compose(RxSchedulers.ioToMainTransformer());
    }
    /**
     * Sends an empty query map and unwraps the VmSuperDownloads payload.
     */
    public Observable<VmSuperDownloads> getSuperDownloads() {
        return createService(TaskApi.class)
                .getSuperDownloads(RequestSigner.buildOwnerSign(),ParamsBuilder.create()
                        .build())
                .flatMap(new ResponseMapper())
                .compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * Sends only the signed header. VmResultString is returned whole.
     */
    public Observable<VmResultString> getLuckyToast(){
           return createService(TaskApi.class)
                   .getLuckyToast(RequestSigner.buildOwnerSign())
                   .compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * Posts an empty form map and unwraps the VmReadExtraInfo payload.
     */
    public Observable<VmReadExtraInfo> getReadExtraInfo(){
        return createService(TaskApi.class)
                .getReadExtraInfo(RequestSigner.buildOwnerSign(),ParamsBuilder.create().build())
                .flatMap(new ResponseMapper())
                .compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * @param taskId 任务ID
     */
    public Observable<VmResultInt> addGoldForLuckyReadAdById(String taskId) {
        // Uses the same path as addGoldForLuckyReadAd, but taskId is a String, no link field is
        // sent, and the VmResultInt body is not unwrapped.
        return createService(TaskApi.class)
                .addGoldForLuckyReadAdById(RequestSigner.buildOwnerSign(), ParamsBuilder.create()
                        .add("taskId", taskId)
                        .build())
                .compose(RxSchedulers.ioToMainTransformer());
    }
}
