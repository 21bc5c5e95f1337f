/*
 * Builds the news feed requests, both to the app's own server and to an outside content partner,
 * and returns them as RxJava streams. Own-server calls get a full address from apiUrl, altApiUrl,
 * newsApiUrl or shareUrl. Most of them add the RequestSigner.buildOwnerSign() value as the
 * base-key header and unwrap the body through ResponseMapper. Partner calls post to fixed
 * addresses with a timestamp, a random nonce, a RequestSigner signature and the static
 * RequestSigner.signature as access_token, and several return the raw body. The only mutable state
 * is newsRequestCount, which loadNews keeps in step with a persisted counter.
 */
package com.meltezo.xinwenzhuan.remote.api;

import io.reactivex.Observable;

import com.android.lib_http.BaseResponse;
import com.android.lib_http.ParamsBuilder;
import com.android.lib_http.ResponseMapper;
import com.android.lib_http.ServiceCache;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.controller.BrowserNative;
import com.meltezo.xinwenzhuan.helper.AppUtils;
import com.meltezo.xinwenzhuan.helper.RequestSigner;
import com.meltezo.xinwenzhuan.remote.callback.EmptyObserver;
import com.meltezo.xinwenzhuan.remote.model.VmLockNewsReward;
import com.meltezo.xinwenzhuan.remote.model.VmLockScreenNewsStatus;
import com.meltezo.xinwenzhuan.remote.model.VmNews;
import com.meltezo.xinwenzhuan.remote.model.VmNewsAdResult;
import com.meltezo.xinwenzhuan.remote.model.VmNewsKBs;
import com.meltezo.xinwenzhuan.remote.model.VmNewsTT;
import com.meltezo.xinwenzhuan.remote.model.VmTtToken;
import com.meltezo.xinwenzhuan.remote.model.VmTtVideo;
import com.meltezo.xinwenzhuan.remote.model.read.VmReadStats;
import com.galriria.base.config.ChannelConstants;
import com.galriria.base.helper.Pref;
import com.galriria.base.helper.RxSchedulers;
import com.galriria.base.helper.ViewUtils;

import java.util.List;
import java.util.Map;
import java.util.Random;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public class NewsApi extends ApiBase {

    /**
     * In-memory copy of the persisted request_news_times value. It starts at 0 on the single
     * instance and is no longer refreshed once it reaches 10.
     */
    private int newsRequestCount;

    /**
     * Sends no base-key header, unlike loadNews, and only userId, os and appCurVersion as form
     * fields.
     */
    public Observable<List<VmNews.NewsKH>> loadTopArticles() {
        return ServiceCache.getInstance().getService(NewsService.class)
                .postNews(apiUrl("api/news/topArticle"), ParamsBuilder.create()
                        .add("userId", App.userId())
                        .add("os", "Android")
                        .add("appCurVersion", "3.5.5.5")
                        .build()
                ).flatMap(new ResponseMapper<List<VmNews.NewsKH>>()).compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * Fetches one page of a channel's feed. direction, pubTime, exposureTime and times are
     * forwarded untouched, so paging is decided by the caller and the server. Only subscribeOn
     * with RxSchedulers.mainThread() is applied and there is no observeOn step, so which thread
     * receives the results depends on the caller.
     */
    public Observable<List<VmNews.NewsKH>> loadNews(String typeId, int direction, long pubTime, long exposureTime, int times, boolean signed) {
        // The counter only moves while it is below 10. Trace from a fresh install: calls 1 to 10
        // read 0 to 9, store 1 to 10 and send isNew=true. Call 11 reads 10, stores 11 and sends
        // false, and later calls in the same run skip this block. Because the field starts at 0 on
        // each launch, the first call after a restart reads and bumps the saved value once more.
        if (newsRequestCount < 10) {
            // 记录请求次数，前 10 次请求带上 isNew 标记
            newsRequestCount = Pref.getInt("request_news_times", 0);
            // The stored value is the number read plus one, so the isNew field below reflects the
            // count before this request.
            Pref.edit().putInt("request_news_times", newsRequestCount + 1).apply();
        }
        // signed picks altApiUrl over newsApiUrl for the same relative path.
        return ServiceCache.getInstance().getService(NewsService.class)
                .postNewsWithKey(signed ? altApiUrl("api/news/") : newsApiUrl("api/news/"),
                        RequestSigner.buildOwnerSign(),
                        ParamsBuilder.create()
                                .add("typeId", typeId)
                                .add("userId", App.userId())
                                .add("appCurVersion", "3.5.5.5")
                                .add("os", "Android")
                                .add("model", android.os.Build.MODEL)
                                .add("channel", ChannelConstants.channel)
                                .add("direction", direction)
                                .add("androidId", ChannelConstants.androidId)
                                .add("imei", ChannelConstants.imei)
                                .add("isNew", newsRequestCount < 10)
                                .add("pubTime", pubTime)
                                .add("exposureTime", exposureTime)
                                .add("times", times)
                                .build()
                ).flatMap(new ResponseMapper<List<VmNews.NewsKH>>()).subscribeOn(RxSchedulers.mainThread());
    }

    /**
     * Registers the device with the content partner and returns the parsed token body directly,
     * without ResponseMapper. The timestamp, nonce, imei, androidId and the literal os value are
     * both passed to signSortedParams and sent as separate fields.
     */
    public Observable<VmTtToken> registerDevice() {
        // Seconds from AppUtils. The stream, video and click calls below stamp milliseconds from
        // System.currentTimeMillis() instead.
        final long ts = AppUtils.currentTimeSeconds();
        // nextInt(Integer.MAX_VALUE) yields 0 through Integer.MAX_VALUE - 1, so the nonce is never
        // negative. A new Random is made on each call.
        final int nonce = new Random().nextInt(Integer.MAX_VALUE);
        // Uses a fresh createService proxy rather than ServiceCache, and posts to a fixed absolute
        // address.
        return createService(NewsService.class).postTtToken("http://open.snssdk.com/access_token/register/device/v4/", ParamsBuilder.create()
                .add("udid", ChannelConstants.imei)
                .add("openudid", ChannelConstants.androidId)
                .add("os", "Android")
                .add("os_version", android.os.Build.VERSION.RELEASE)
                .add("os_api", android.os.Build.VERSION.SDK_INT)
                .add("device_model", android.os.Build.MODEL)
                .add("language", AppUtils.getLanguage())
                .add("resolution", ViewUtils.getScreenWidth(App.instance()) + "x" + ViewUtils.getScreenHeight(App.instance()))
                .add("partner", "YOUR_PARTNER_ID")
                .add("timestamp", ts)
                .add("nonce", nonce)
                .add("signature", RequestSigner.signSortedParams(ts, nonce, ChannelConstants.imei, ChannelConstants.androidId, "Android"))
                .build()).subscribeOn(RxSchedulers.mainThread());
    }

    /**
     * Loads one page of the partner's news stream for category, bounded by minBehotTime and
     * maxBehotTime, which are forwarded as given. access_token is whatever RequestSigner.signature
     * holds at the moment this runs. ResponseMapper's type argument is inferred from the return
     * type.
     */
    public Observable<List<VmNewsTT.NewsTT>> loadNewsStream(long minBehotTime, long maxBehotTime, String category) {
        final long ts = System.currentTimeMillis();
        final int nonce = new Random().nextInt(Integer.MAX_VALUE);
        // resolution is the width of App.instance()'s screen, then x, then its height, so 1080 and
        // 1920 give 1080x1920. type is 2 when ChannelConstants.isPad() is true and 1 otherwise.
        return ServiceCache.getInstance().getService(NewsService.class)
                .postNewsTT("http://open.snssdk.com/data/stream/v3/", ParamsBuilder.create()
                        .add("partner", "YOUR_PARTNER_ID")
                        .add("timestamp", ts)
                        .add("nonce", nonce)
                        .add("signature", RequestSigner.signSortedValues(ts, nonce))
                        .add("access_token", RequestSigner.signature)
                        .add("category", category)
                        .add("min_behot_time", minBehotTime)
                        .add("max_behot_time", maxBehotTime)
                        .add("ac", ChannelConstants.networkType)
                        .add("dt", android.os.Build.MODEL)
                        .add("imei", ChannelConstants.imei)
                        .add("ip", ChannelConstants.getIp())
                        .add("type", ChannelConstants.isPad() ? "2" : "1")
                        .add("os", "Android")
                        .add("os_version", android.os.Build.VERSION.RELEASE)
                        .add("resolution", ViewUtils.getScreenWidth(App.instance()) + "x" + ViewUtils.getScreenHeight(App.instance()))
                        .build()
                ).flatMap(new ResponseMapper<>())
                .subscribeOn(RxSchedulers.mainThread());
    }

    /**
     * Requests playback data for videoId with the same signed partner fields as loadNewsStream,
     * minus category and the behot bounds. The VmTtVideo body is returned whole, with no
     * ResponseMapper step.
     */
    public Observable<VmTtVideo> loadVideo(String videoId) {
        final long ts = System.currentTimeMillis();
        final int nonce = new Random().nextInt(Integer.MAX_VALUE);
        return ServiceCache.getInstance().getService(NewsService.class)
                .postTtVideo("http://open.snssdk.com/data/video/url/v1/", ParamsBuilder.create()
                        .add("partner", "YOUR_PARTNER_ID")
                        .add("timestamp", ts)
                        .add("nonce", nonce)
                        .add("signature", RequestSigner.signSortedValues(ts, nonce))
                        .add("access_token", RequestSigner.signature)
                        .add("ac", ChannelConstants.networkType)
                        .add("dt", android.os.Build.MODEL)
                        .add("imei", ChannelConstants.imei)
                        .add("ip", ChannelConstants.getIp())
                        .add("type", ChannelConstants.isPad() ? "2" : "1")
                        .add("os", "Android")
                        .add("os_version", android.os.Build.VERSION.RELEASE)
                        .add("resolution", ViewUtils.getScreenWidth(App.instance()) + "x" + ViewUtils.getScreenHeight(App.instance()))
                        .add("video_id", videoId)
                        .build()
                ).subscribeOn(RxSchedulers.mainThread());
    }

    /**
     * Same request as loadNewsStream, with category fixed to __all__.
     */
    public Observable<List<VmNewsTT.NewsTT>> loadNewsStreamAll(long minBehotTime, long maxBehotTime) {
        return loadNewsStream(minBehotTime, maxBehotTime, "__all__");
    }

    /**
     * Sends a click log for groupId and returns nothing. The request is subscribed here with an
     * EmptyObserver, so it starts at once and the caller has no handle on its result, error or
     * cancellation.
     */
    public void reportNewsClick(long groupId, String category) {
        // One millisecond stamp serves two fields: timestamp as is, and client_at divided by 1000,
        // so 12345678 gives client_at 12345.
        final long ts = System.currentTimeMillis();
        final int nonce = new Random().nextInt(Integer.MAX_VALUE);
        // Posted through postNewsStream, whose declared body type is a news list, although the
        // body is never read here.
        createService(NewsService.class).postNewsStream("http://open.snssdk.com/log/app_log_for_partner/v3/", ParamsBuilder.create()
                .add("partner", "YOUR_PARTNER_ID")
                .add("timestamp", ts)
                .add("nonce", nonce)
                .add("signature", RequestSigner.signSortedValues(ts, nonce))
                .add("access_token", RequestSigner.signature)
                .add("client_at", ts / 1000)
                .add("group_id", groupId)
                .add("type", "news")
                .add("category", category)
                .build()
        ).subscribeOn(RxSchedulers.mainThread()).subscribe(new EmptyObserver<>());
    }

    /**
     * Logs one ad event to the partner: click true sends label click and false sends show. ts
     * comes from the caller and feeds timestamp, the signature and client_at = ts / 1000, the same
     * split reportNewsClick uses for a millisecond value.
     */
    public void reportAdEvent(long groupId, long adId, long ts, long showTime, String logExtra, boolean click) {
        // Only the nonce is made here, since the timestamp is supplied by the caller.
        final int nonce = new Random().nextInt(Integer.MAX_VALUE);
        // As in reportNewsClick, the subscription happens inside the method. ua is read from
        // BrowserNative and client_ip from ChannelConstants at call time.
        createService(NewsService.class)
                .postAdResult("http://open.snssdk.com/log/app_log_for_partner/v3/", ParamsBuilder.create()
                .add("partner", "YOUR_PARTNER_ID")
                .add("timestamp", ts)
                .add("nonce", nonce)
                .add("signature", RequestSigner.signSortedValues(ts, nonce))
                .add("access_token", RequestSigner.signature)
                .add("client_at", ts / 1000)
                .add("group_id", groupId)
                .add("type", "ad")
                .add("ad_id", adId)
                .add("show_time", showTime)
                .add("ua", BrowserNative.getUserAgent())
                .add("client_ip", ChannelConstants.getIp())
                .add("pdid", ChannelConstants.imei)
                .add("log_extra", logExtra)
                .add("label", click ? "click" : "show")
                .add("device_type", ChannelConstants.isPad() ? "andriod_pad" : "android")
                .build()
        ).subscribeOn(RxSchedulers.mainThread())
                .subscribe(new EmptyObserver<>());
    }

    /**
     * Sends nid as the id field, together with userId and the signed base-key header, and unwraps
     * a list of lock-screen items.
     */
    public Observable<List<VmNews.NewsKHScreen>> loadLockScreenNews(String nid) {
        return ServiceCache.getInstance().getService(NewsService.class)
                .postNewsScreen(apiUrl("api/lockScreenNews/getNews"), RequestSigner.buildOwnerSign(), ParamsBuilder.create()
                        .add("id", nid)
                        .add("userId", App.userId())
                        .build())
                .flatMap(new ResponseMapper<List<VmNews.NewsKHScreen>>()).compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * Uses the same address and fields as loadLockScreenNews, with the time argument filling id.
     * Only the declared item type of the parsed body differs.
     */
    public Observable<List<VmNews.NewsKHNoti>> loadLockScreenNotices(String time) {
        return ServiceCache.getInstance().getService(NewsService.class)
                .postNewsNoti(apiUrl("api/lockScreenNews/getNews"), RequestSigner.buildOwnerSign(), ParamsBuilder.create()
                        .add("id", time)
                        .add("userId", App.userId())
                        .build())
                .flatMap(new ResponseMapper<List<VmNews.NewsKHNoti>>()).compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * Empty form body, so the user is identified only by the base-key header. The fixed path in
     * postLockScreenStatus resolves against the Retrofit base URL, not apiUrl.
     */
    public Observable<VmLockScreenNewsStatus> loadLockScreenStatus() {
        return ServiceCache.getInstance().getService(NewsService.class)
                .postLockScreenStatus(RequestSigner.buildOwnerSign(), ParamsBuilder.create().build())
                .flatMap(new ResponseMapper<VmLockScreenNewsStatus>()).compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * Same shape as loadLockScreenStatus, but it posts to the readLockScreenNews path and unwraps
     * a reward model.
     */
    public Observable<VmLockNewsReward> loadLockScreenReward() {
        return ServiceCache.getInstance().getService(NewsService.class)
                .postLockScreenReward(RequestSigner.buildOwnerSign(), ParamsBuilder.create().build())
                .flatMap(new ResponseMapper<VmLockNewsReward>()).compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * Sends no base-key header and no userId, only the article and channel ids.
     */
    public Observable<List<VmNews.NewsKH>> loadRecommendations(String typeId, String articleId) {
        return ServiceCache.getInstance().getService(NewsService.class)
                .postRecommendations(apiUrl("api/type/recom"), ParamsBuilder.create()
                        .add("article_id", articleId)
                        .add("typeId", typeId)
                        .build()
                ).flatMap(new ResponseMapper<List<VmNews.NewsKH>>()).compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * Posts device identifiers, a fixed req_num of 10 and rcmversion 1.0 to a second outside
     * provider. The VmNewsKBs body is returned whole, and only subscribeOn is applied.
     */
    public Observable<VmNewsKBs> loadKuaibaoRecommendations() {
        return createService(NewsService.class)
                .postKuaibaoList("http://openapi.kuaibao.qq.com/getRCMListOpen", ParamsBuilder.create()
                        .add("imei", ChannelConstants.imei)
                        .add("imsi", ChannelConstants.imsi)
                        .add("android_id", ChannelConstants.androidId)
                        .add("refer", "YOUR_REFER_ID")
                        .add("appkey", "YOUR_APP_KEY")
                        .add("devid", ChannelConstants.imei)
                        .add("req_num", 10)
                        .add("rcmversion", 1.0D)
                        .build()
                ).subscribeOn(RxSchedulers.mainThread());
    }

    /**
     * Loads a single item by id. ResponseMapper unwraps one NewsKH here rather than a list.
     */
    public Observable<VmNews.NewsKH> loadNewsFeedItem(String itemId) {
        return createService(NewsService.class)
                .postNewsFeed(apiUrl("api/news/feed"), ParamsBuilder.create()
                        .add("id", itemId)
                        .build()
                ).flatMap(new ResponseMapper<VmNews.NewsKH>())
                .compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * GETs the caller's full url and returns the BaseResponse wrapper itself, leaving any status
     * check to the caller.
     */
    public Observable<BaseResponse> fetchRawUrl(String url) {
        return createService(NewsService.class)
                .getRawUrl(url).compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * Sends the report as query parameters on a GET to altApiUrl. reason and isVideo are ints
     * forwarded unchanged, and the raw BaseResponse is returned.
     */
    public Observable<BaseResponse> reportNews(String itemId, int reason, int isVideo) {
        return createService(NewsService.class)
                .getWithQuery(altApiUrl("api/report/"), ParamsBuilder.create()
                        .add("userId", App.userId())
                        .add("reason", reason)
                        .add("itemId", itemId)
                        .add("isVideo", isVideo)
                        .build()
                ).compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * A GET with no parameters. The address comes from shareUrl, and the caller is identified only
     * through the base-key header.
     */
    public Observable<VmReadStats> loadReadStats() {
        return createService(NewsService.class)
                .getReadStats(RequestSigner.buildOwnerSign(), shareUrl("share/masterReadPoster"))
                .flatMap(new ResponseMapper<VmReadStats>()).compose(RxSchedulers.ioToMainTransformer());
    }

    public interface NewsService {
        /**
         * Map entries become URL query parameters, not a request body.
         */
        @GET
        Observable<BaseResponse> getWithQuery(@Url String url, @QueryMap Map<String, Object> params);

        @GET
        Observable<BaseResponse> getRawUrl(@Url String url);

        /**
         * Same form body as postNews plus the base-key header; both decode a list of NewsKH.
         */
        @FormUrlEncoded
        @POST
        Observable<BaseResponse<List<VmNews.NewsKH>>> postNewsWithKey(@Url String url, @Header("base-key") String base, @FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST
        Observable<BaseResponse<List<VmNews.NewsKH>>> postNews(@Url String url, @FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST
        Observable<BaseResponse<List<VmNews.NewsKHScreen>>> postNewsScreen(@Url String url, @Header("base-key") String base, @FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST
        Observable<BaseResponse<List<VmNewsTT.NewsTT>>> postNewsTT(@Url String url, @FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST
        Observable<BaseResponse<List<VmNews.NewsKHNoti>>> postNewsNoti(@Url String url, @Header("base-key") String base, @FieldMap Map<String, Object> params);

        @Headers("Content-Type: application/x-www-form-urlencoded")
        @FormUrlEncoded
        @POST
        Observable<VmTtToken> postTtToken(@Url String url, @FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST
        Observable<VmTtVideo> postTtVideo(@Url String url, @FieldMap Map<String, Object> params);

        /**
         * Used by reportNewsClick for a log address even though its declared body is a news list.
         */
        @FormUrlEncoded
        @POST
        Observable<BaseResponse<List<VmNewsTT.NewsTT>>> postNewsStream(@Url String url, @FieldMap Map<String, Object> params);

        /**
         * VmNewsAdResult is the declared body, but reportAdEvent subscribes without reading it.
         */
        @FormUrlEncoded
        @POST
        Observable<BaseResponse<VmNewsAdResult>> postAdResult(@Url String url, @FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST("lockScreenNews/getUserLockScreenNewsStatus")
        Observable<BaseResponse<VmLockScreenNewsStatus>> postLockScreenStatus(@Header("base-key") String base, @FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST("lockScreenNews/readLockScreenNews")
        Observable<BaseResponse<VmLockNewsReward>> postLockScreenReward(@Header("base-key") String base, @FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST
        Observable<BaseResponse<List<VmNews.NewsKH>>> postRecommendations(@Url String url, @FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST
        Observable<VmNewsKBs> postKuaibaoList(@Url String url, @FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST
        Observable<BaseResponse<VmNews.NewsKH>> postNewsFeed(@Url String url, @FieldMap Map<String, Object> params);

        @GET
        Observable<BaseResponse<VmReadStats>> getReadStats(@Header("base-key") String base, @Url String url);
    }

    /**
     * Every caller gets the one instance held by NewsApiHolder, so all callers share its
     * newsRequestCount.
     */
    public static NewsApi getInstance() {
        return NewsApiHolder.INSTANCE;
    }

    private NewsApi() {
    }

    /**
     * The JVM initializes this class on the first getInstance call, so the instance is built
     * lazily, once, with no locking.
     */
    private static class NewsApiHolder {
        private static final NewsApi INSTANCE = new NewsApi();
    }
}
