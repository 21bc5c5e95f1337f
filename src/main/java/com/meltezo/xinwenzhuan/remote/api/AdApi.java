/*
 * Wraps the app's ad, reward and tracking requests behind a lazily created singleton, with the
 * Retrofit interface AdService nested below. Most public methods collect device, screen and
 * network details with ParamsBuilder, put RequestSigner.buildOwnerSign() into the base-key header,
 * and choose a full URL through helpers such as buildAdUrl or buildActivityAdUrl, or fall back to
 * the relative path on the AdService annotation. Methods returning an Observable usually unwrap
 * the BaseResponse with ResponseMapper and apply RxSchedulers.ioToMainTransformer, then leave
 * subscribing to the caller. Void methods subscribe themselves on RxSchedulers.executorScheduler()
 * with an EmptyObserver, so their replies are dropped. Tracking helpers fill macro placeholders
 * such as __TIME__, __CLICK_ID__ and the coordinate tokens in ad-supplied URLs, then fire each URL
 * as a plain GET through sendTrackingUrl.
 */
package com.meltezo.xinwenzhuan.remote.api;

import io.reactivex.Observable;

import android.graphics.Point;
import android.os.Build;
import android.view.View;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import com.android.lib_http.BaseResponse;
import com.android.lib_http.ParamsBuilder;
import com.android.lib_http.ResponseMapper;
import com.android.lib_http.ServiceCache;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.helper.ConfigHolder;
import com.meltezo.xinwenzhuan.helper.LocationManager;
import com.meltezo.xinwenzhuan.helper.RequestSigner;
import com.meltezo.xinwenzhuan.remote.callback.EmptyObserver;
import com.meltezo.xinwenzhuan.remote.model.VmAd3rd;
import com.meltezo.xinwenzhuan.remote.model.VmAdInfo;
import com.meltezo.xinwenzhuan.remote.model.VmAds;
import com.meltezo.xinwenzhuan.remote.model.VmApiGdt;
import com.meltezo.xinwenzhuan.remote.model.VmCpaScreenshot;
import com.meltezo.xinwenzhuan.remote.model.VmMiniIncome;
import com.meltezo.xinwenzhuan.remote.model.VmMiniVideoAds;
import com.meltezo.xinwenzhuan.remote.model.VmMiniVideoListAds;
import com.meltezo.xinwenzhuan.remote.model.VmResult;
import com.meltezo.xinwenzhuan.remote.model.VmSogouHotWords;
import com.meltezo.xinwenzhuan.remote.model.VmSplashAd;
import com.meltezo.xinwenzhuan.remote.model.VmTurntableAd;
import com.meltezo.xinwenzhuan.remote.model.ad.GoldAdInfo;
import com.meltezo.xinwenzhuan.remote.model.ad.VmAddCPWCoinsResult;
import com.meltezo.xinwenzhuan.remote.model.ad.VmCpa;
import com.meltezo.xinwenzhuan.remote.model.ad.VmCpaAbandonTask;
import com.meltezo.xinwenzhuan.remote.model.ad.VmCpwShareStatus;
import com.meltezo.xinwenzhuan.remote.model.ad.VmDDZReadNum;
import com.meltezo.xinwenzhuan.remote.model.ad.VmMiniProAward;
import com.meltezo.xinwenzhuan.remote.model.ad.VmMiniProIndex;
import com.meltezo.xinwenzhuan.remote.model.ad.VmWalkEarnAd;
import com.meltezo.xinwenzhuan.remote.model.ad.VmWalkEarnPop;
import com.meltezo.xinwenzhuan.remote.model.turntable.VmAddGold;
import com.meltezo.xinwenzhuan.remote.model.turntable.VmNextIndex;
import com.meltezo.xinwenzhuan.utils.RomUtils;
import com.meltezo.xinwenzhuan.utils.UserAgentHolder;
import com.galriria.base.ListUtil;
import com.galriria.base.StringUtil;
import com.galriria.base.broadcast.BatteryReceiver;
import com.galriria.base.config.ChannelConstants;
import com.galriria.base.helper.GsonUtils;
import com.galriria.base.helper.RxSchedulers;
import com.galriria.base.helper.ViewUtils;

import java.util.List;
import java.util.Map;

/**
 * Extends ApiBase. The URL builders buildAdUrl, build3rdAdUrl, buildActivityAdUrl and buildDataUrl
 * are defined neither here nor by static import, so they come from that superclass. Which builder
 * a method uses decides the host or prefix its request is sent to.
 */
public class AdApi extends ApiBase {

    /**
     * The constructor is private, so the only instance is the one SingletonHolder creates and
     * getInstance returns.
     */
    private AdApi() {
    }

    /**
     * Looks the Retrofit proxy up through ServiceCache on each call instead of keeping it in a
     * field. Several methods below make the same
     * ServiceCache.getInstance().getService(AdService.class) call inline, and the two forms reach
     * the same service.
     */
    private AdService service() {
        return ServiceCache.getInstance().getService(AdService.class);
    }

    /**
     * 获取开屏广告
     *
     * @return
     */
    public Observable<VmSplashAd> getOpenScreen() {
        // Posts the full device profile to ad/openScreen. This covers model, SDK level, screen
        // size, connection type, IP, MAC, androidId, user agent and raw location. ResponseMapper
        // turns Observable<BaseResponse<VmSplashAd>> into Observable<VmSplashAd>, as the two
        // return types show. oppoFlag is 1 only when RomUtils reports RomType.ColorOS, and 0
        // otherwise.
        return service().getSplashAd(
                buildAdUrl("ad/openScreen"),
                RequestSigner.buildOwnerSign(),
                ParamsBuilder.create()
                        .add("product", 2)
                        .add("os", "android")
                        .add("model", Build.MODEL)
                        .add("osv", Build.VERSION.SDK_INT)
                        .add("imei", ChannelConstants.imei)
                        .add("h", ViewUtils.getScreenHeight(App.instance()))
                        .add("w", ViewUtils.getScreenWidth(App.instance()))
                        .add("connectiontype", ChannelConstants.connectionType)
                        .add("ip", ChannelConstants.getIp())
                        .add("mac", ChannelConstants.mac)
                        .add("androidId", ChannelConstants.androidId)
                        .add("ua", UserAgentHolder.getUserAgent())
                        .add("lon", LocationManager.getInstance().getLongitude())
                        .add("lat", LocationManager.getInstance().getLatitude())
                        .add("oppoFlag", RomUtils.getRomType() == RomUtils.RomType.ColorOS ? 1 : 0)
                        .add("userPkg", "com.example.newsreward")
                        .build()
        ).flatMap(new ResponseMapper()).compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * Sends the same parameter set as getOpenScreen to ad/openScreenAdInfo, but the payload is
     * unwrapped as VmAdInfo.ADInfo instead of VmSplashAd. A change to the shared device fields has
     * to be copied into both methods, because each builds its own map.
     */
    public Observable<VmAdInfo.ADInfo> getOpenScreenAdInfo() {
        return service().getOpenScreenAdInfo(
                buildAdUrl("ad/openScreenAdInfo"),
                RequestSigner.buildOwnerSign(),
                ParamsBuilder.create()
                        .add("product", 2)
                        .add("os", "android")
                        .add("model", Build.MODEL)
                        .add("osv", Build.VERSION.SDK_INT)
                        .add("imei", ChannelConstants.imei)
                        .add("h", ViewUtils.getScreenHeight(App.instance()))
                        .add("w", ViewUtils.getScreenWidth(App.instance()))
                        .add("connectiontype", ChannelConstants.connectionType)
                        .add("ip", ChannelConstants.getIp())
                        .add("mac", ChannelConstants.mac)
                        .add("androidId", ChannelConstants.androidId)
                        .add("ua", UserAgentHolder.getUserAgent())
                        .add("lon", LocationManager.getInstance().getLongitude())
                        .add("lat", LocationManager.getInstance().getLatitude())
                        .add("oppoFlag", RomUtils.getRomType() == RomUtils.RomType.ColorOS ? 1 : 0)
                        .add("userPkg", "com.example.newsreward")
                        .build()
        ).flatMap(new ResponseMapper()).compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * 获取广告信息
     *
     * @return
     */
    public Observable<VmAdInfo> getAdInfo() {
        // Builds a smaller map than the open-screen calls: there is no product, ip, mac, ua or
        // location. Whoever reads getAdInfoV3 sees only the model, OS, screen, imei, connection
        // and androidId fields listed here.
        return ServiceCache.getInstance().getService(AdService.class).getAdInfo(
                buildAdUrl("ad/getAdInfoV3"),
                RequestSigner.buildOwnerSign(),
                ParamsBuilder.create()
                        .add("model", Build.MODEL)
                        .add("os", "android")
                        .add("osv", Build.VERSION.SDK_INT)
                        .add("imei", ChannelConstants.imei)
                        .add("h", ViewUtils.getScreenHeight(App.instance()))
                        .add("w", ViewUtils.getScreenWidth(App.instance()))
                        .add("connectiontype", ChannelConstants.connectionType)
                        .add("androidId", ChannelConstants.androidId)
                        .add("oppoFlag", RomUtils.getRomType() == RomUtils.RomType.ColorOS ? 1 : 0)
                        .add("userPkg", "com.example.newsreward")
                        .build()
        ).flatMap(new ResponseMapper()).compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * 获取广告
     *
     * @return
     */
    public Observable<VmAds> getAds(int target) {
        // Passes target through unchanged next to the common device fields. It is the only value
        // in this request that the caller controls, so it alone tells one ads placement from
        // another on the server side.
        return ServiceCache.getInstance().getService(AdService.class).getAds(
                buildAdUrl("ad/ads"),
                RequestSigner.buildOwnerSign(),
                ParamsBuilder.create()
                        .add("product", 2)
                        .add("target", target)
                        .add("os", "android")
                        .add("model", Build.MODEL)
                        .add("osv", Build.VERSION.SDK_INT)
                        .add("h", ViewUtils.getScreenHeight(App.instance()))
                        .add("w", ViewUtils.getScreenWidth(App.instance()))
                        .add("imei", ChannelConstants.imei)
                        .add("connectiontype", ChannelConstants.connectionType)
                        .add("ip", ChannelConstants.getIp())
                        .add("androidId", ChannelConstants.androidId)
                        .add("mac", ChannelConstants.mac)
                        .add("oppoFlag", RomUtils.getRomType() == RomUtils.RomType.ColorOS ? 1 : 0)
                        .add("userPkg", "com.example.newsreward")
                        .build()
        ).flatMap(new ResponseMapper()).compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * 第三方广告 - 通过广告信息ID,获取对应的广告详情
     *
     * @param adIds
     * @return
     */
    public Observable<VmAd3rd> get3rdAdInfo(List<String> adIds) {
        // Kept in a local builder rather than built inline, because miToken is added only under a
        // condition below. Unlike the other ad requests, h and w come from the
        // ViewUtils.screenHeight and screenWidth fields, not from getScreenHeight(App.instance()).
        // appVersion is a fixed string literal, and adIds is added as a List object, not joined
        // into a string.
        ParamsBuilder builder = ParamsBuilder.create()
                .add("adIds", adIds)
                .add("model", Build.MODEL)
                .add("os", "android")
                .add("osv", Build.VERSION.SDK_INT)
                .add("os_version", Build.VERSION.RELEASE)
                .add("imei", ChannelConstants.imei)
                .add("h", ViewUtils.screenHeight)
                .add("w", ViewUtils.screenWidth)
                .add("connectiontype", ChannelConstants.connectionType)
                .add("androidId", ChannelConstants.androidId)
                .add("ua", UserAgentHolder.getUserAgent())
                .add("mac", ChannelConstants.mac)
                .add("appVersion", "3.5.5.5")
                .add("macro", 1)
                .add("make", Build.MANUFACTURER)
                .add("imsi", ChannelConstants.imsi)
                .add("dpi", ViewUtils.dpi)
                .add("densityDpi", ViewUtils.densityDpi)
                .add("info_ci", ChannelConstants.cellId)
                .add("info_la", ChannelConstants.locationAreaCode)
                .add("serial", Build.SERIAL)
                .add("battery", BatteryReceiver.level)
                .add("lon", LocationManager.getInstance().getLongitude())
                .add("userPkg", "com.example.newsreward")
                .add("lat", LocationManager.getInstance().getLatitude());
        // Adds miToken only when RomUtils.deviceToken is non-empty. On other devices the key is
        // absent from the form entirely, not sent empty.
        if (StringUtil.isNotEmpty(RomUtils.deviceToken)) {
            builder.add("miToken", RomUtils.deviceToken);
        }
        // This is the only request here whose URL comes from build3rdAdUrl. The reply is unwrapped
        // to VmAd3rd by ResponseMapper like the other ad fetches.
        return ServiceCache.getInstance().getService(AdService.class).get3rdAdInfo(
                build3rdAdUrl("ad/get3rdAdInfo"),
                RequestSigner.buildOwnerSign(),
                builder.build()
        ).flatMap(new ResponseMapper()).compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * 广告点击上报
     *
     * @param adId
     */
    public void reportAdClick(String adId) {
        // Delegates with isRemain 0, so a single-argument click report always sends isRemain=0.
        reportAdClick(adId, 0);
    }

    /**
     * 广告点击上报
     *
     * @param adId
     */
    public void reportAdClick(String adId, int isRemain) {
        // When the remote config flag adOldReportOn is false, the method returns before any
        // request is built. No click report is sent at all in that case.
        if (!ConfigHolder.getConf().adOldReportOn) {
            return;
        }
        // A fire-and-forget report. It subscribes on the executor scheduler with an EmptyObserver,
        // so the caller gets nothing back, and failures stop inside that observer.
        ServiceCache.getInstance().getService(AdService.class).reportAdClick(
                buildAdUrl("ad/clickAd"),
                RequestSigner.buildOwnerSign(),
                ParamsBuilder.create()
                        .add("adId", adId)
                        .add("os", "android")
                        .add("isRemain", isRemain)
                        .add("userPkg", "com.example.newsreward")
                        .build()
        ).subscribeOn(RxSchedulers.executorScheduler()).subscribe(new EmptyObserver());
    }

    /**
     * 广告曝光上报
     *
     * @param adId
     */
    public void reportAdImpression(String adId) {
        // Same default as reportAdClick: isRemain is sent as 0.
        reportAdImpression(adId, 0);
    }

    /**
     * 广告曝光上报
     *
     * @param adId
     */
    public void reportAdImpression(String adId, int isRemain) {
        // Gated by the same adOldReportOn flag as the click report. Turning the flag off silences
        // clicks, impressions and logs together.
        if (!ConfigHolder.getConf().adOldReportOn) {
            return;
        }
        ServiceCache.getInstance().getService(AdService.class).reportAdImpression(
                buildAdUrl("ad/impAd"),
                RequestSigner.buildOwnerSign(),
                ParamsBuilder.create()
                        .add("adId", adId)
                        .add("os", "android")
                        .add("isRemain", isRemain)
                        .add("userPkg", "com.example.newsreward")
                        .build()
        ).subscribeOn(RxSchedulers.executorScheduler()).subscribe(new EmptyObserver());
    }

    /**
     * 广告日志上报
     *
     * @param adId
     * @param type
     * @param data
     */
    public void reportAdLog(String adId, String type, String data) {
        // Shares the adOldReportOn gate with the click and impression reports.
        if (!ConfigHolder.getConf().adOldReportOn) {
            return;
        }
        // The adId argument is sent under the form key "page", not "adId". The server therefore
        // reads it as the page field.
        ServiceCache.getInstance().getService(AdService.class).reportAdLog(
                buildAdUrl("ad/logAd"),
                RequestSigner.buildOwnerSign(),
                ParamsBuilder.create()
                        .add("page", adId)
                        .add("type", type)
                        .add("data", data)
                        .add("os", "android")
                        .add("userPkg", "com.example.newsreward")
                        .build()
        ).subscribeOn(RxSchedulers.executorScheduler()).subscribe(new EmptyObserver());
    }

    public void sendTrackingUrl(String url) {
        // Every tracking helper below ends in this call, so each URL in a list becomes its own
        // independent request. Nothing ties them together, and nothing is retried.
        ServiceCache.getInstance().getService(AdService.class)
                .fetchUrl(url, UserAgentHolder.getUserAgent())
                .subscribeOn(RxSchedulers.executorScheduler()).subscribe(new EmptyObserver());
    }

    /**
     * 上报进度时,拼接进度时间
     *
     * @param adUrls
     * @param startPlayTime
     * @param curPlayTime
     */
    public void reportPlayProgress(List<String> adUrls, long startPlayTime, long curPlayTime) {
        // A null or empty list sends nothing. Unlike reportClickUrlsWithPoints, single entries are
        // not checked for emptiness here.
        if (ListUtil.isNotEmpty(adUrls)) {
            for (String adUrl : adUrls) {
                // __TIME__ is filled with curPlayTime, the same value as __CUR_PLAY_TIME__, not
                // with wall-clock time. For example, start 0 and current 15000 turn
                // "s=__START_PLAY_TIME__&c=__CUR_PLAY_TIME__&t=__TIME__" into
                // "s=0&c=15000&t=15000".
                sendTrackingUrl(adUrl.replace("__START_PLAY_TIME__", String.valueOf(startPlayTime))
                        .replace("__CUR_PLAY_TIME__", String.valueOf(curPlayTime))
                        .replace("__TIME__", String.valueOf(curPlayTime)));
            }
        }
    }

    /**
     * Replaces only __TIME__. Any other macro stays literally in the URL that is sent.
     */
    public void reportTrackingUrlsWithTime(List<String> adUrls) {
        if (ListUtil.isNotEmpty(adUrls)) {
            for (String adUrl : adUrls) {
                // Reads System.currentTimeMillis() inside the loop, so URLs in one list can carry
                // slightly different timestamps. reportClickUrls reads the time once per list
                // instead.
                sendTrackingUrl(adUrl.replace("__TIME__", String.valueOf(System.currentTimeMillis())));
            }
        }
    }

    /**
     * Sends each URL exactly as given, with no macro filling and no check for empty entries.
     * sendValidTrackingUrls is the variant that skips empty strings.
     */
    public void sendTrackingUrls(List<String> adUrls) {
        if (ListUtil.isNotEmpty(adUrls)) {
            for (String adUrl : adUrls) {
                // Sends each URL as-is.
                sendTrackingUrl(adUrl);
            }
        }
    }

    /**
     * 上报 ClickId
     *
     * @param clickId CLICK_ID
     */
    public void reportClickUrls(List<String> adUrls, String clickId) {
        // Used when no touch coordinates are available. Every coordinate and size macro becomes
        // -999, __TIME__ gets the current time, and __LAT__/__LNG__ get the -999-guarded strings
        // from getLatitude and getLongitude.
        if (ListUtil.isNotEmpty(adUrls)) {
            // Taken once before the loop, so all URLs in one call report the same millisecond.
            long curTime = System.currentTimeMillis();
            for (String adUrl : adUrls) {
                // Fills the same token set as fillCoordinates, but with -999 in place of the touch
                // points and view size. For example, "x=__ADX__&w=__AW__" becomes "x=-999&w=-999".
                String url = adUrl.replace("__ADX__", "-999")
                        .replace("__ADY__", "-999")
                        .replace("__AUX__", "-999")
                        .replace("__AUY__", "-999")
                        .replace("__PDX__", "-999")
                        .replace("__PDY__", "-999")
                        .replace("__PUX__", "-999")
                        .replace("__PUY__", "-999")
                        .replace("__TIME__", String.valueOf(curTime))
                        .replace("__LAT__", getLatitude())
                        .replace("__LNG__", getLongitude())
                        .replace("__AW__", "-999")
                        .replace("__AH__", "-999");
                // If clickId is null or empty, the literal __CLICK_ID__ is left in the URL rather
                // than being replaced with an empty value.
                if (StringUtil.isNotEmpty(clickId)) {
                    url = url.replace("__CLICK_ID__", clickId);
                }
                sendTrackingUrl(url);
            }
        }
    }

    /**
     * 按坐标替换后上报
     *
     * @param adUrls
     * @param view
     * @param points
     */
    public void reportClickUrlsWithPoints(List<String> adUrls, View view, Point[] points) {
        // Entries that are empty are skipped. Each remaining URL is filled through
        // fillCoordinates, which leaves it unchanged unless view is non-null and points has at
        // least four entries.
        if (ListUtil.isNotEmpty(adUrls)) {
            for (String adUrl : adUrls) {
                // Empty entries are skipped before fillCoordinates runs.
                if (!StringUtil.isEmpty(adUrl)) {
                    sendTrackingUrl(fillCoordinates(view, points, adUrl));
                }
            }
        }
    }

    /**
     * 过滤空字符串
     *
     * @param adUrls
     */
    public void sendValidTrackingUrls(List<String> adUrls) {
        // Like sendTrackingUrls, but empty strings in the list are skipped instead of being
        // requested.
        if (ListUtil.isNotEmpty(adUrls)) {
            for (String adUrl : adUrls) {
                if (!StringUtil.isEmpty(adUrl)) {
                    sendTrackingUrl(adUrl);
                }
            }
        }
    }

    /**
     * 替换点击ID
     *
     * @param adUrl
     * @param clickId
     */
    public static String fillClickId(String adUrl, String clickId) {
        // A static helper that does no I/O. With a null or empty clickId, the URL comes back with
        // __CLICK_ID__ still in it. With "abc", "cid=__CLICK_ID__" becomes "cid=abc".
        if (StringUtil.isNotEmpty(clickId)) {
            adUrl = adUrl.replace("__CLICK_ID__", clickId);
        }
        return adUrl;
    }

    /**
     * 替换坐标、时间、位置及尺寸
     *
     * @param view
     * @param points
     * @param adUrl
     */
    public static String fillCoordinates(View view, Point[] points, String adUrl) {
        // All four conditions must hold; otherwise the URL is returned with none of its macros
        // filled. A three-element array, for example, leaves __ADX__ and __TIME__ untouched, even
        // though __TIME__ does not need the points.
        if (!StringUtil.isEmpty(adUrl) && view != null && points != null && points.length >= 4) {
            // 展示坐标
            long curTime = System.currentTimeMillis();
            // Array positions map to tokens in a fixed order: points[0] fills __ADX__/__ADY__,
            // points[1] __AUX__/__AUY__, points[2] __PDX__/__PDY__, and points[3] __PUX__/__PUY__.
            // For example, points[0]=(120,340) turns "__ADX__,__ADY__" into "120,340".
            // __AW__/__AH__ use the view's current width and height even when these are 0.
            adUrl = adUrl.replace("__ADX__", String.valueOf(points[0].x))
                    .replace("__ADY__", String.valueOf(points[0].y))
                    .replace("__AUX__", String.valueOf(points[1].x))
                    .replace("__AUY__", String.valueOf(points[1].y))
                    .replace("__PDX__", String.valueOf(points[2].x))
                    .replace("__PDY__", String.valueOf(points[2].y))
                    .replace("__PUX__", String.valueOf(points[3].x))
                    .replace("__PUY__", String.valueOf(points[3].y))
                    .replace("__TIME__", String.valueOf(curTime))
                    .replace("__LAT__", getLatitude())
                    .replace("__LNG__", getLongitude())
                    .replace("__AW__", String.valueOf(view.getWidth()))
                    .replace("__AH__", String.valueOf(view.getHeight()));
        }
        // Returns either the filled URL or the input unchanged. Callers can pass the result
        // straight to sendTrackingUrl.
        return adUrl;
    }

    /**
     * 替换空值为-999
     *
     * @param adUrls
     * @param view
     */
    public void reportImpressionUrls(List<String> adUrls, View view) {
        // Read before the emptiness check, so a call with an empty list still costs a clock read.
        // Every URL in the list shares this timestamp.
        long curTime = System.currentTimeMillis();
        if (ListUtil.isNotEmpty(adUrls)) {
            for (String adUrl : adUrls) {
                if (!StringUtil.isEmpty(adUrl)) {
                    // Width and height are read from the view for each URL. This is the one place
                    // here that falls back to -999 when a dimension is not positive.
                    int width = view.getWidth();
                    int height = view.getHeight();
                    // Coordinates are always -999, because an impression has no touch point.
                    // __AW__/__AH__ take the real size only when it is above 0: a 720x0 view gives
                    // __AW__=720 and __AH__=-999, as happens when the view is not yet laid out.
                    adUrl = adUrl.replace("__ADX__", "-999")
                            .replace("__ADY__", "-999")
                            .replace("__AUX__", "-999")
                            .replace("__AUY__", "-999")
                            .replace("__PDX__", "-999")
                            .replace("__PDY__", "-999")
                            .replace("__PUX__", "-999")
                            .replace("__PUY__", "-999")
                            .replace("__TIME__", String.valueOf(curTime))
                            .replace("__LAT__", getLatitude())
                            .replace("__LNG__", getLongitude())
                            .replace("__AW__", width > 0 ? String.valueOf(width) : "-999")
                            .replace("__AH__", height > 0 ? String.valueOf(height) : "-999");
                    // Reassigning the loop variable only changes the local copy; the caller's list
                    // keeps its original, unfilled URLs.
                    sendTrackingUrl(adUrl);
                }
            }
        }
    }

    /**
     * Any latitude below 0.001 becomes "-999", which covers zero and every negative value. So
     * 31.23 gives "31.23", while 0.0 and -33.8 both give "-999". Ad request maps elsewhere in this
     * class send the raw double instead of this string.
     */
    public static String getLatitude() {
        double latitude = LocationManager.getInstance().getLatitude();
        return latitude < 0.001 ? "-999" : String.valueOf(latitude);
    }

    /**
     * Same threshold as getLatitude. A longitude below 0.001, including any negative one, is
     * reported as "-999".
     */
    public static String getLongitude() {
        double longitude = LocationManager.getInstance().getLongitude();
        return longitude < 0.001 ? "-999" : String.valueOf(longitude);
    }

    /**
     * Posts to the fixed relative path activity/trial/report, so the host comes from the service's
     * base URL, not from a URL builder. Like the other void reports, it runs on the executor
     * scheduler and ignores the reply.
     */
    public void reportAdType(String adId, int type) {
        service().reportAdType(
                RequestSigner.buildOwnerSign(),
                ParamsBuilder.create()
                        .add("adId", adId)
                        .add("type", type)
                        .build()
        ).subscribeOn(RxSchedulers.executorScheduler()).subscribe(new EmptyObserver());
    }

    /**
     * Returns the service's VmResult directly with no ResponseMapper step. The caller must read
     * the result object itself to tell success from failure.
     */
    public Observable<VmResult> queryAdResult(String adId) {
        return service().queryAdResult(
                RequestSigner.buildOwnerSign(),
                ParamsBuilder.create()
                        .add("adId", adId)
                        .build()
        ).compose(RxSchedulers.ioToMainTransformer());
    }

    public Observable<VmCpwShareStatus> getCpwShareStatus(String id) {
        return service().findCpwFeedRecord(
                RequestSigner.buildOwnerSign(),
                ParamsBuilder.create()
                        .add("adId", id)
                        .build()
        ).flatMap(new ResponseMapper()).compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * The isLogin argument is sent under the key isNeedAddGold. Whether the server adds coins
     * therefore follows the caller's login flag.
     */
    public Observable<VmAddCPWCoinsResult> addCpwCoins(String id, boolean isLogin) {
        return service().addCpwGoldInFeed(
                RequestSigner.buildOwnerSign(),
                ParamsBuilder.create()
                        .add("adId", id)
                        .add("isNeedAddGold", isLogin)
                        .add("userPkg", "com.example.newsreward")
                        .build()
        ).flatMap(new ResponseMapper()).compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * postfix becomes a parameter name with the fixed value 1. A postfix of "share", for example,
     * adds share=1 to the query. The BaseResponse is returned without unwrapping, so the caller
     * checks its status.
     */
    public Observable<BaseResponse> submitAdFlag(String adId, String postfix) {
        return service().updateCpwFeedRecord(
                RequestSigner.buildOwnerSign(),
                ParamsBuilder.create()
                        .add("adId", adId)
                        .add("userPkg", "com.example.newsreward")
                        .add(postfix, 1)
                        .build()
        ).compose(RxSchedulers.ioToMainTransformer());
    }


    /**
     * 加载小程序
     *
     * @return
     */
    public Observable<VmMiniProIndex> getMiniProIndex() {
        // The one signed-area call here sent without a base-key header: getMiniProList takes only
        // a field map. The user is identified by App.userId() in the form body instead.
        return service().getMiniProList(
                ParamsBuilder.create()
                        .add("userId", App.userId())
                        .add("userPkg", "com.example.newsreward")
                        .build()
        ).flatMap(new ResponseMapper()).compose(RxSchedulers.ioToMainTransformer());
    }

    /***
     * 加载广点通广告
     *
     * @param url
     * @return
     */
    public Observable<VmApiGdt> getGdtAd(String url) {
        // url must be a complete address, because getGdtAd takes it through @Url. No parameters,
        // signature or unwrapping are added; the VmApiGdt body is returned as parsed.
        return service().getGdtAd(url).compose(RxSchedulers.ioToMainTransformer());
    }

    public Observable<List<VmSogouHotWords>> getSogouHotWords(String url) {
        // The caller supplies the full URL, and fixed query values are appended: num=5,
        // devicetype=0, plus the device IP and imei. The reply is a bare list, with no
        // BaseResponse wrapper to unwrap.
        return service().getSogouHotWords(url, ParamsBuilder.create()
                .add("num", 5)
                .add("leadip", ChannelConstants.getIp())
                .add("deviceid", ChannelConstants.imei)
                .add("devicetype", 0)
                .add("userPkg", "com.example.newsreward")
                .build()
        ).compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * 收益界面数据汇总
     *
     * @return
     */
    public Observable<VmMiniIncome> getMiniIncome() {
        // A GET to applet/income with userId in the query. The signed header is sent, and the
        // reply is unwrapped to VmMiniIncome.
        return service().getMiniIncome(
                RequestSigner.buildOwnerSign(),
                ParamsBuilder.create()
                        .add("userId", App.userId())
                        .add("userPkg", "com.example.newsreward")
                        .build()
        ).flatMap(new ResponseMapper()).compose(RxSchedulers.ioToMainTransformer());
    }


    /**
     * 领取小程序红包
     *
     * @return
     */
    public Observable<VmMiniProAward> getMiniProAward(String adId, boolean fromDetail) {
        // fromDetail is sent as the cpc field. The server thus learns whether the red bag was
        // claimed from the detail page.
        return service().sendMiniProRedBag(
                RequestSigner.buildOwnerSign(),
                ParamsBuilder.create()
                        .add("adId", adId)
                        .add("userId", App.userId())
                        .add("cpc", fromDetail)
                        .add("userPkg", "com.example.newsreward")
                        .build()
        ).flatMap(new ResponseMapper()).compose(RxSchedulers.ioToMainTransformer());
    }


    /**
     * 小程序-开始体验
     *
     * @param adId
     * @return
     */
    public Observable<Object> useMiniPro(String adId) {
        // Starts the usage session that useMiniProAddGold later pays out for. Both requests send
        // the same adId and userId, and the start call's payload is typed only as Object.
        return service().startMiniProUse(
                RequestSigner.buildOwnerSign(),
                ParamsBuilder.create()
                        .add("adId", adId)
                        .add("userId", App.userId())
                        .add("userPkg", "com.example.newsreward")
                        .build()
        ).flatMap(new ResponseMapper()).compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * 小程序-体验结束之后发放金币
     *
     * @return
     */
    public Observable<VmMiniProAward> useMiniProAddGold(String adId) {
        // Sent after the session opened by useMiniPro ends. The unwrapped VmMiniProAward is the
        // same type that getMiniProAward returns.
        return service().addMiniProUseGold(
                RequestSigner.buildOwnerSign(),
                ParamsBuilder.create()
                        .add("adId", adId)
                        .add("userId", App.userId())
                        .add("userPkg", "com.example.newsreward")
                        .build()
        ).flatMap(new ResponseMapper()).compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * 视频详情页广告
     *
     * @return
     */
    public Observable<VmMiniVideoAds> getMiniVideoAds() {
        // The path is passed with a leading slash, unlike the other buildAdUrl calls. The device
        // fields match getAds minus target, and there is no ua or location.
        return ServiceCache.getInstance().getService(AdService.class).getMiniVideoAds(
                buildAdUrl("/ad/miniVedioDetailAdInfo"),
                RequestSigner.buildOwnerSign(),
                ParamsBuilder.create()
                        .add("product", 2)
                        .add("os", "android")
                        .add("model", Build.MODEL)
                        .add("osv", Build.VERSION.SDK_INT)
                        .add("h", ViewUtils.getScreenHeight(App.instance()))
                        .add("w", ViewUtils.getScreenWidth(App.instance()))
                        .add("imei", ChannelConstants.imei)
                        .add("connectiontype", ChannelConstants.connectionType)
                        .add("ip", ChannelConstants.getIp())
                        .add("androidId", ChannelConstants.androidId)
                        .add("mac", ChannelConstants.mac)
                        .add("oppoFlag", RomUtils.getRomType() == RomUtils.RomType.ColorOS ? 1 : 0)
                        .add("userPkg", "com.example.newsreward")
                        .build()
        ).flatMap(new ResponseMapper()).compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * 视频列表页广告
     *
     * @return
     */
    public Observable<VmMiniVideoListAds> getMiniVideoListAds() {
        // Same parameters as getMiniVideoAds but a different endpoint, and the reply is unwrapped
        // as VmMiniVideoListAds.
        return ServiceCache.getInstance().getService(AdService.class).getMiniVideoListAds(
                buildAdUrl("/ad/miniVedioListAdInfo"),
                RequestSigner.buildOwnerSign(),
                ParamsBuilder.create()
                        .add("product", 2)
                        .add("os", "android")
                        .add("model", Build.MODEL)
                        .add("osv", Build.VERSION.SDK_INT)
                        .add("h", ViewUtils.getScreenHeight(App.instance()))
                        .add("w", ViewUtils.getScreenWidth(App.instance()))
                        .add("imei", ChannelConstants.imei)
                        .add("connectiontype", ChannelConstants.connectionType)
                        .add("ip", ChannelConstants.getIp())
                        .add("androidId", ChannelConstants.androidId)
                        .add("mac", ChannelConstants.mac)
                        .add("oppoFlag", RomUtils.getRomType() == RomUtils.RomType.ColorOS ? 1 : 0)
                        .add("userPkg", "com.example.newsreward")
                        .build()
        ).flatMap(new ResponseMapper()).compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * CPA应用广告
     *
     * @return
     */
    public Observable<VmCpa> getCpa() {
        // The first of the CPA calls built with buildActivityAdUrl. It sends the full device
        // profile, including ua and raw lon/lat, like getOpenScreen.
        return service().getCpa(
                buildActivityAdUrl("ad/app/getAdInfoV2"),
                RequestSigner.buildOwnerSign(),
                ParamsBuilder.create()
                        .add("os", "android")
                        .add("product", 2)
                        .add("model", Build.MODEL)
                        .add("osv", Build.VERSION.SDK_INT)
                        .add("imei", ChannelConstants.imei)
                        .add("h", ViewUtils.getScreenHeight(App.instance()))
                        .add("w", ViewUtils.getScreenWidth(App.instance()))
                        .add("connectiontype", ChannelConstants.connectionType)
                        .add("ip", ChannelConstants.getIp())
                        .add("mac", ChannelConstants.mac)
                        .add("androidId", ChannelConstants.androidId)
                        .add("ua", UserAgentHolder.getUserAgent())
                        .add("lon", LocationManager.getInstance().getLongitude())
                        .add("lat", LocationManager.getInstance().getLatitude())
                        .add("oppoFlag", RomUtils.getRomType() == RomUtils.RomType.ColorOS ? 1 : 0)
                        .add("userPkg", "com.example.newsreward")
                        .build()
        ).flatMap(new ResponseMapper()).compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * 放弃任务
     *
     * @param adId
     */
    public Observable<VmCpaAbandonTask> abandonCpaTask(String adId) {
        // Sends only adId, product and userPkg. The server is expected to know the task from adId
        // alone.
        return service().abandonCpaTask(
                buildActivityAdUrl("ad/app/abandonTask"),
                RequestSigner.buildOwnerSign(),
                ParamsBuilder.create()
                        .add("adId", adId)
                        .add("product", 2)
                        .add("userPkg", "com.example.newsreward")
                        .build()
        ).flatMap(new ResponseMapper()).compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * 上报安装错误
     *
     * @param adId
     */
    public Observable<VmCpaAbandonTask> reportCpaInstallError(String adId) {
        // Has the same parameter shape and reply type, VmCpaAbandonTask, as abandonCpaTask. Only
        // the endpoint differs.
        return service().reportCpaInstallError(
                buildActivityAdUrl("ad/app/installError"),
                RequestSigner.buildOwnerSign(),
                ParamsBuilder.create()
                        .add("adId", adId)
                        .add("product", 2)
                        .add("userPkg", "com.example.newsreward")
                        .build()
        ).flatMap(new ResponseMapper()).compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * 上报卸载
     *
     * @param adId
     */
    public Observable<VmCpaAbandonTask> reportCpaUninstall(String adId) {
        // Same shape again, pointed at ad/app/uninstall.
        return service().reportCpaUninstall(
                buildActivityAdUrl("ad/app/uninstall"),
                RequestSigner.buildOwnerSign(),
                ParamsBuilder.create()
                        .add("adId", adId)
                        .add("product", 2)
                        .add("userPkg", "com.example.newsreward")
                        .build()
        ).flatMap(new ResponseMapper()).compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * 刷新广告对象
     *
     * @param adId
     */
    public Observable<VmCpa.VmCpaADInfo> refreshCpaAd(String adId) {
        // Returns a single VmCpa.VmCpaADInfo, not the whole VmCpa. Callers can swap one ad entry
        // in place with the result.
        return service().refreshCpaAd(
                buildActivityAdUrl("ad/app/refresh"),
                RequestSigner.buildOwnerSign(),
                ParamsBuilder.create()
                        .add("adId", adId)
                        .add("product", 2)
                        .add("userPkg", "com.example.newsreward")
                        .build()
        ).flatMap(new ResponseMapper()).compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * 增加阅读次数
     *
     * @param taskId
     */
    public Observable<VmDDZReadNum> addDdzReadTimes(String taskId) {
        // taskId is sent under the key adId, together with the full device profile. The count
        // comes back unwrapped as VmDDZReadNum.
        return service().addDdzReadTimes(
                buildActivityAdUrl("ad/ddz/addReadTimes"),
                RequestSigner.buildOwnerSign(),
                ParamsBuilder.create()
                        .add("adId", taskId)
                        .add("os", "android")
                        .add("product", 2)
                        .add("model", Build.MODEL)
                        .add("osv", Build.VERSION.SDK_INT)
                        .add("imei", ChannelConstants.imei)
                        .add("h", ViewUtils.getScreenHeight(App.instance()))
                        .add("w", ViewUtils.getScreenWidth(App.instance()))
                        .add("connectiontype", ChannelConstants.connectionType)
                        .add("ip", ChannelConstants.getIp())
                        .add("mac", ChannelConstants.mac)
                        .add("androidId", ChannelConstants.androidId)
                        .add("ua", UserAgentHolder.getUserAgent())
                        .add("lon", LocationManager.getInstance().getLongitude())
                        .add("lat", LocationManager.getInstance().getLatitude())
                        .add("oppoFlag", RomUtils.getRomType() == RomUtils.RomType.ColorOS ? 1 : 0)
                        .add("userPkg", "com.example.newsreward")
                        .build()
        ).flatMap(new ResponseMapper()).compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * 广告大转盘
     *
     * @return
     */
    public Observable<VmTurntableAd> getTurntableAd() {
        // Fetches the turntable's ad with the same device fields as getCpa. The addTurntable calls
        // below carry only product, userPkg and their own argument.
        return service().getTurntableAd(
                buildActivityAdUrl("ad/dial/getAdInfoV2"),
                RequestSigner.buildOwnerSign(),
                ParamsBuilder.create()
                        .add("os", "android")
                        .add("product", 2)
                        .add("model", Build.MODEL)
                        .add("osv", Build.VERSION.SDK_INT)
                        .add("imei", ChannelConstants.imei)
                        .add("h", ViewUtils.getScreenHeight(App.instance()))
                        .add("w", ViewUtils.getScreenWidth(App.instance()))
                        .add("connectiontype", ChannelConstants.connectionType)
                        .add("ip", ChannelConstants.getIp())
                        .add("mac", ChannelConstants.mac)
                        .add("androidId", ChannelConstants.androidId)
                        .add("ua", UserAgentHolder.getUserAgent())
                        .add("lon", LocationManager.getInstance().getLongitude())
                        .add("lat", LocationManager.getInstance().getLatitude())
                        .add("oppoFlag", RomUtils.getRomType() == RomUtils.RomType.ColorOS ? 1 : 0)
                        .add("userPkg", "com.example.newsreward")
                        .build()
        ).flatMap(new ResponseMapper()).compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * The reply is unwrapped to VmNextIndex, so the caller gets the next index directly.
     */
    public Observable<VmNextIndex> addTurntableTimes() {
        return service().addTurntableTimes(
                buildActivityAdUrl("ad/dial/addTimes"),
                RequestSigner.buildOwnerSign(),
                ParamsBuilder.create()
                        .add("product", 2)
                        .add("userPkg", "com.example.newsreward")
                        .build()
        ).flatMap(new ResponseMapper()).compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * Returns the raw BaseResponse with no unwrapping. Success has to be read from the response
     * itself.
     */
    public Observable<BaseResponse> addTurntableDoubleCard() {
        return service().addTurntableDoubleCard(
                buildActivityAdUrl("ad/dial/addDoubleCard"),
                RequestSigner.buildOwnerSign(),
                ParamsBuilder.create()
                        .add("product", 2)
                        .add("userPkg", "com.example.newsreward")
                        .build()
        ).compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * AdService declares this call as returning VmAddGold directly rather than a BaseResponse,
     * which is why no ResponseMapper step appears. pos is passed through unchanged.
     */
    public Observable<VmAddGold> addTurntableGoldForBox(int pos) {
        return service().addTurntableGoldForBox(
                buildActivityAdUrl("ad/dial/addGoldForBox"),
                RequestSigner.buildOwnerSign(),
                ParamsBuilder.create()
                        .add("product", 2)
                        .add("pos", pos)
                        .add("userPkg", "com.example.newsreward")
                        .build()
        ).compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * Like addTurntableDoubleCard but sends pos. The BaseResponse again reaches the caller
     * un-unwrapped.
     */
    public Observable<BaseResponse> addTurntableDoubleCardForBox(int pos) {
        return service().addTurntableDoubleCardForBox(
                buildActivityAdUrl("ad/dial/addDoubleCardForBox"),
                RequestSigner.buildOwnerSign(),
                ParamsBuilder.create()
                        .add("product", 2)
                        .add("pos", pos)
                        .add("userPkg", "com.example.newsreward")
                        .build()
        ).compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * The gold amount comes from the caller and is sent as-is. Unlike the box variant, the reply
     * is a BaseResponse<VmAddGold> and is unwrapped.
     */
    public Observable<VmAddGold> addTurntableGold(int gold) {
        return service().addTurntableGold(
                buildActivityAdUrl("ad/dial/addGold"),
                RequestSigner.buildOwnerSign(),
                ParamsBuilder.create()
                        .add("product", 2)
                        .add("gold", gold)
                        .add("userPkg", "com.example.newsreward")
                        .build()
        ).flatMap(new ResponseMapper()).compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * 获取CPA截图详情
     */
    public Observable<VmCpaScreenshot> getCpaScreenshotDetail(String adId) {
        // Sends only adId and userPkg. There is no product field here, unlike the other ad/app
        // endpoints.
        return service().getCpaScreenshotDetail(
                buildActivityAdUrl("ad/app/getScreenshotDetail"),
                RequestSigner.buildOwnerSign(),
                ParamsBuilder.create()
                        .add("adId", adId)
                        .add("userPkg", "com.example.newsreward")
                        .build()
        ).flatMap(new ResponseMapper()).compose(RxSchedulers.ioToMainTransformer());
    }

    public Observable<BaseResponse> uploadCpaScreenshot(String adId, String phone, List<String> picList) {
        // picList is turned into one JSON array string with Gson and sent as images. The phone
        // form field is filled from App.ownerInfo().getMobile(), and the method's phone argument
        // goes into checkCode. gold is always sent as 0.
        return service().uploadCpaScreenshot(
                buildActivityAdUrl("ad/app/uploadScreenshot"),
                RequestSigner.buildOwnerSign(),
                ParamsBuilder.create()
                        .add("adId", adId)
                        .add("product", 2)
                        .add("gold", 0)
                        .add("images", GsonUtils.getGson().toJson(picList))
                        .add("phone", App.ownerInfo().getMobile())
                        .add("checkCode", phone)
                        .add("userPkg", "com.example.newsreward")
                        .build()
        ).compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * Uploads a data string to the ad-data-web path built by buildDataUrl, with md5 sent under the
     * adId key. It fires and forgets like the other void reports.
     */
    public void processAdData(String md5, String dataStr) {
        ServiceCache.getInstance().getService(AdService.class).processAdData(
                buildDataUrl("ad-data-web/ad/data/process"),
                RequestSigner.buildOwnerSign(),
                ParamsBuilder.create()
                        .add("data", dataStr)
                        .add("os", "android")
                        .add("adId", md5)
                        .add("product", 2)
                        .add("userPkg", "com.example.newsreward")
                        .build()
        ).subscribeOn(RxSchedulers.executorScheduler()).subscribe(new EmptyObserver());
    }

    /**
     * 步行赚钱界面广告
     *
     * @return
     */
    public Observable<VmWalkEarnAd> getWalkEarnAd() {
        // Uses the same full device profile as getCpa and getTurntableAd for the ad/walk/indexAd
        // endpoint.
        return service().getWalkEarnAd(
                buildActivityAdUrl("ad/walk/indexAd"),
                RequestSigner.buildOwnerSign(),
                ParamsBuilder.create()
                        .add("os", "android")
                        .add("product", 2)
                        .add("model", Build.MODEL)
                        .add("osv", Build.VERSION.SDK_INT)
                        .add("imei", ChannelConstants.imei)
                        .add("h", ViewUtils.getScreenHeight(App.instance()))
                        .add("w", ViewUtils.getScreenWidth(App.instance()))
                        .add("connectiontype", ChannelConstants.connectionType)
                        .add("ip", ChannelConstants.getIp())
                        .add("mac", ChannelConstants.mac)
                        .add("androidId", ChannelConstants.androidId)
                        .add("ua", UserAgentHolder.getUserAgent())
                        .add("lon", LocationManager.getInstance().getLongitude())
                        .add("lat", LocationManager.getInstance().getLatitude())
                        .add("oppoFlag", RomUtils.getRomType() == RomUtils.RomType.ColorOS ? 1 : 0)
                        .add("userPkg", "com.example.newsreward")
                        .build()
        ).flatMap(new ResponseMapper()).compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * 步行赚钱 自动弹出广告
     *
     * @return
     */
    public Observable<VmWalkEarnPop> getWalkEarnPop() {
        // Same parameters as getWalkEarnAd; the reply is unwrapped as VmWalkEarnPop.
        return service().getWalkEarnPop(
                buildActivityAdUrl("ad/walk/popUpAndDoubleAd"),
                RequestSigner.buildOwnerSign(),
                ParamsBuilder.create()
                        .add("os", "android")
                        .add("product", 2)
                        .add("model", Build.MODEL)
                        .add("osv", Build.VERSION.SDK_INT)
                        .add("imei", ChannelConstants.imei)
                        .add("h", ViewUtils.getScreenHeight(App.instance()))
                        .add("w", ViewUtils.getScreenWidth(App.instance()))
                        .add("connectiontype", ChannelConstants.connectionType)
                        .add("ip", ChannelConstants.getIp())
                        .add("mac", ChannelConstants.mac)
                        .add("androidId", ChannelConstants.androidId)
                        .add("ua", UserAgentHolder.getUserAgent())
                        .add("lon", LocationManager.getInstance().getLongitude())
                        .add("lat", LocationManager.getInstance().getLatitude())
                        .add("oppoFlag", RomUtils.getRomType() == RomUtils.RomType.ColorOS ? 1 : 0)
                        .add("userPkg", "com.example.newsreward")
                        .build()
        ).flatMap(new ResponseMapper()).compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * Returns BaseResponse<GoldAdInfo> without ResponseMapper. The caller sees the wrapper and its
     * status, unlike the other ad fetches.
     */
    public Observable<BaseResponse<GoldAdInfo>> getGoldcoinToastAd() {
        return service().getGoldcoinToastAdInfo(
                buildAdUrl("ad/goldcoinToastAdInfo"),
                RequestSigner.buildOwnerSign(),
                ParamsBuilder.create()
                        .add("product", 2)
                        .add("os", "android")
                        .add("model", Build.MODEL)
                        .add("osv", Build.VERSION.SDK_INT)
                        .add("h", ViewUtils.getScreenHeight(App.instance()))
                        .add("w", ViewUtils.getScreenWidth(App.instance()))
                        .add("imei", ChannelConstants.imei)
                        .add("connectiontype", ChannelConstants.connectionType)
                        .add("ip", ChannelConstants.getIp())
                        .add("androidId", ChannelConstants.androidId)
                        .add("mac", ChannelConstants.mac)
                        .add("oppoFlag", RomUtils.getRomType() == RomUtils.RomType.ColorOS ? 1 : 0)
                        .add("userPkg", "com.example.newsreward")
                        .build()
        ).compose(RxSchedulers.ioToMainTransformer());
    }

    public interface AdService {

        @FormUrlEncoded
        @POST
        Observable<BaseResponse<VmSplashAd>> getSplashAd(@Url String url, @Header("base-key") String baseKey, @FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST
        Observable<BaseResponse<VmAdInfo.ADInfo>> getOpenScreenAdInfo(@Url String url, @Header("base-key") String baseKey, @FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST
        Observable<BaseResponse<VmAdInfo>> getAdInfo(@Url String url, @Header("base-key") String baseKey, @FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST
        Observable<BaseResponse<VmAds>> getAds(@Url String url, @Header("base-key") String baseKey, @FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST
        Observable<BaseResponse<VmAd3rd>> get3rdAdInfo(@Url String url, @Header("base-key") String baseKey, @FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST
        Observable<BaseResponse<Object>> reportAdClick(@Url String url, @Header("base-key") String baseKey, @FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST
        Observable<BaseResponse<Object>> reportAdImpression(@Url String url, @Header("base-key") String baseKey, @FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST
        Observable<BaseResponse<Object>> reportAdLog(@Url String url, @Header("base-key") String baseKey, @FieldMap Map<String, Object> params);

        /**
         * A plain GET whose User-Agent header replaces the default one. The body is read into
         * Object only so that the request completes.
         */
        @GET
        Observable<Object> fetchUrl(@Url String url, @Header("User-Agent") String userAgent);

        /**
         * A relative path, so this request goes to the configured base URL, not to an address from
         * buildAdUrl.
         */
        @FormUrlEncoded
        @POST("activity/trial/report")
        Observable<Object> reportAdType(@Header("base-key") String baseKey, @FieldMap Map<String, Object> params);

        @GET("cpw/findCpwFeedRecord")
        Observable<BaseResponse<VmCpwShareStatus>> findCpwFeedRecord(@Header("base-key") String baseKey, @QueryMap Map<String, Object> params);

        @GET("cpw/addGoldForCpwInFeed")
        Observable<BaseResponse<VmAddCPWCoinsResult>> addCpwGoldInFeed(@Header("base-key") String baseKey, @QueryMap Map<String, Object> params);

        @GET("cpw/updateCpwFeedRecord")
        Observable<BaseResponse> updateCpwFeedRecord(@Header("base-key") String baseKey, @QueryMap Map<String, Object> params);

        /**
         * The declared return is VmResult itself, which is why queryAdResult skips ResponseMapper.
         */
        @FormUrlEncoded
        @POST("activity/trial/addGold")
        Observable<VmResult> queryAdResult(@Header("base-key") String baseKey, @FieldMap Map<String, Object> params);

        /**
         * 广点通广告
         *
         * @param url
         * @return
         */
        @GET
        Observable<VmApiGdt> getGdtAd(@Url String url);

        /**
         * No base-key header and no BaseResponse wrapper; the body is parsed straight into a list.
         */
        @GET()
        Observable<List<VmSogouHotWords>> getSogouHotWords(@Url String url, @QueryMap Map<String, Object> params);

        @FormUrlEncoded
        @POST
        Observable<BaseResponse<VmDDZReadNum>> addDdzReadTimes(@Url String url, @Header("base-key") String baseKey, @FieldMap Map<String, Object> params);

        @GET("applet/income")
        Observable<BaseResponse<VmMiniIncome>> getMiniIncome(@Header("base-key") String baseKey, @QueryMap Map<String, Object> params);

        /**
         * Takes no header parameter, so this request carries no base-key signature.
         */
        @FormUrlEncoded
        @POST("applet/list")
        Observable<BaseResponse<VmMiniProIndex>> getMiniProList(@FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST("applet/redBag")
        Observable<BaseResponse<VmMiniProAward>> sendMiniProRedBag(@Header("base-key") String baseKey, @FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST("applet/use/start")
        Observable<BaseResponse<VmMiniProAward>> startMiniProUse(@Header("base-key") String baseKey, @FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST("applet/use/addGold")
        Observable<BaseResponse<VmMiniProAward>> addMiniProUseGold(@Header("base-key") String baseKey, @FieldMap Map<String, Object> params);

        /**
         * 视频详情页获取详情页广告
         *
         * @return
         */
        @FormUrlEncoded
        @POST()
        Observable<BaseResponse<VmMiniVideoAds>> getMiniVideoAds(@Url String url, @Header("base-key") String baseKey, @FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST()
        Observable<BaseResponse<VmMiniVideoListAds>> getMiniVideoListAds(@Url String url, @Header("base-key") String baseKey, @FieldMap Map<String, Object> params);

        /**
         * 上报监控数据
         *
         * @return
         */
        @FormUrlEncoded
        @POST()
        Observable<BaseResponse<Object>> processAdData(@Url String url, @Header("base-key") String baseKey, @FieldMap Map<String, Object> params);

        /**
         * 获取转盘广告
         *
         * @return
         */
        @FormUrlEncoded
        @POST()
        Observable<BaseResponse<VmTurntableAd>> getTurntableAd(@Url String url, @Header("base-key") String baseKey, @FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST()
        Observable<BaseResponse<VmAddGold>> addTurntableGold(@Url String url, @Header("base-key") String baseKey, @FieldMap Map<String, Object> params);

        /**
         * Declared without a BaseResponse wrapper, unlike the otherwise identical
         * addTurntableGold.
         */
        @FormUrlEncoded
        @POST()
        Observable<VmAddGold> addTurntableGoldForBox(@Url String url, @Header("base-key") String baseKey, @FieldMap Map<String, Object> params);

        /**
         * A raw BaseResponse without a type argument. The caller works with the wrapper alone.
         */
        @FormUrlEncoded
        @POST()
        Observable<BaseResponse> addTurntableDoubleCard(@Url String url, @Header("base-key") String baseKey, @FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST()
        Observable<BaseResponse> addTurntableDoubleCardForBox(@Url String url, @Header("base-key") String baseKey, @FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST()
        Observable<BaseResponse<VmNextIndex>> addTurntableTimes(@Url String url, @Header("base-key") String baseKey, @FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST
        Observable<BaseResponse<VmWalkEarnAd>> getWalkEarnAd(@Url String url, @Header("base-key") String baseKey, @FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST
        Observable<BaseResponse<VmWalkEarnPop>> getWalkEarnPop(@Url String url, @Header("base-key") String baseKey, @FieldMap Map<String, Object> params);

        // CPA
        @FormUrlEncoded
        @POST()
        Observable<BaseResponse<VmCpa>> getCpa(@Url String url, @Header("base-key") String baseKey, @FieldMap Map<String, Object> params);


        @FormUrlEncoded
        @POST()
        Observable<BaseResponse<VmCpaAbandonTask>> abandonCpaTask(@Url String url, @Header("base-key") String baseKey, @FieldMap Map<String, Object> params);

        /**
         * 刷新广告
         *
         * @param url
         * @param baseKey
         * @param params
         * @return
         */
        @FormUrlEncoded
        @POST()
        Observable<BaseResponse<VmCpa.VmCpaADInfo>> refreshCpaAd(@Url String url, @Header("base-key") String baseKey, @FieldMap Map<String, Object> params);

        /**
         * 上报安装错误
         *
         * @param url
         * @param baseKey
         * @param params
         * @return
         */
        @FormUrlEncoded
        @POST()
        Observable<BaseResponse<VmCpaAbandonTask>> reportCpaInstallError(@Url String url, @Header("base-key") String baseKey, @FieldMap Map<String, Object> params);

        /**
         * 上报卸载
         *
         * @param url
         * @param baseKey
         * @param params
         * @return
         */
        @FormUrlEncoded
        @POST()
        Observable<BaseResponse<VmCpaAbandonTask>> reportCpaUninstall(@Url String url, @Header("base-key") String baseKey, @FieldMap Map<String, Object> params);

        /**
         * 获取截图详情
         *
         * @param url
         * @param baseKey
         * @param params
         * @return
         */
        @FormUrlEncoded
        @POST()
        Observable<BaseResponse<VmCpaScreenshot>> getCpaScreenshotDetail(@Url String url, @Header("base-key") String baseKey, @FieldMap Map<String, Object> params);

        /**
         * 上传CPA 截图
         *
         * @param url
         * @param baseKey
         * @param params
         * @return
         */
        @FormUrlEncoded
        @POST()
        Observable<BaseResponse> uploadCpaScreenshot(@Url String url, @Header("base-key") String baseKey, @FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST()
        Observable<BaseResponse<GoldAdInfo>> getGoldcoinToastAdInfo(@Url String url, @Header("base-key") String baseKey, @FieldMap Map<String, Object> params);
    }

    /**
     * Triggers SingletonHolder's class initialization on the first call only. The JVM runs that
     * initialization once and under a lock, so concurrent first calls still get the same instance.
     */
    public static AdApi getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The holder idiom defers creating AdApi until getInstance is first called, not when AdApi
     * itself is loaded.
     */
    private static class SingletonHolder {
        /**
         * The only instance of AdApi, created when this holder class is initialized.
         */
        private final static AdApi INSTANCE = new AdApi();
    }
}
