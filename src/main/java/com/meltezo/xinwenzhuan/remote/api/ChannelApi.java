/*
 * Wraps the channel and push-setting endpoints as RxJava streams. Each public method builds form
 * fields with ParamsBuilder and passes the RequestSigner.buildOwnerSign() value as the base-key
 * header. It then calls a Retrofit proxy from getService, flatMaps the body through ResponseMapper
 * and applies RxSchedulers.ioToMainTransformer. Endpoints with a fixed path in @POST resolve
 * against the base URL that ApiBase configures, while the others get a full address from apiUrl.
 * The class keeps no mutable state, and one instance is shared through getInstance.
 */
package com.meltezo.xinwenzhuan.remote.api;

import io.reactivex.Observable;

import com.android.lib_http.BaseResponse;
import com.android.lib_http.ParamsBuilder;
import com.android.lib_http.ResponseMapper;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.remote.model.VmChannels;
import com.meltezo.xinwenzhuan.remote.model.VmPushState;
import com.meltezo.xinwenzhuan.helper.RequestSigner;
import com.galriria.base.StringUtil;
import com.galriria.base.helper.RxSchedulers;

import java.util.List;
import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Url;

public class ChannelApi extends ApiBase {

    public interface ChannelService {
        @FormUrlEncoded
        @POST
        Observable<BaseResponse<VmChannels>> getChannels(@Url String url, @Header("base-key") String base, @FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST("userconf/get")
        Observable<BaseResponse<VmPushState>> getPushStateWithKey(@Header("base-key") String base, @FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST
        Observable<BaseResponse<Object>> bindChannelsWithKey(@Url String url, @Header("base-key") String base, @FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST("userconf/pushWeather")
        Observable<BaseResponse<String>> setPushWeather(@Header("base-key") String base, @FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST("userconf/pushArticle")
        Observable<BaseResponse<String>> setPushArticle(@Header("base-key") String base, @FieldMap Map<String, Object> params);
    }

    /**
     * Calls createService on every use, so each request uses whatever proxy ApiBase hands back
     * rather than one kept in a field.
     */
    private ChannelService getService() {
        return createService(ChannelService.class);
    }

    /**
     * Booleans go out as 1 or 0, so setWeatherPush(true) posts isPushWeather=1 together with the
     * current App.userId().
     */
    public Observable<String> setWeatherPush(boolean enabled) {
        return getService().setPushWeather(RequestSigner.buildOwnerSign(), ParamsBuilder.create()
                .add("userId", App.userId())
                .add("isPushWeather", enabled ? 1 : 0)
                .build()
        ).flatMap(new ResponseMapper<String>()).compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * Posts an empty form. Unlike the two setters, which also send userId, the caller is
     * identified only by the signed base-key header.
     */
    public Observable<VmPushState> getPushState() {
        return getService().getPushStateWithKey(RequestSigner.buildOwnerSign(), ParamsBuilder.create().build())
                .flatMap(new ResponseMapper<VmPushState>()).compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * Same shape as setWeatherPush, but it posts to the pushArticle path with the isPushArticle
     * field.
     */
    public Observable<String> setArticlePush(boolean enabled) {
        return getService().setPushArticle(RequestSigner.buildOwnerSign(), ParamsBuilder.create()
                .add("userId", App.userId())
                .add("isPushArticle", enabled ? 1 : 0)
                .build()
        ).flatMap(new ResponseMapper<String>()).compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * The os and appCurVersion fields are literals, so they stay the same on every device.
     */
    public Observable<VmChannels> loadChannels() {
        return getService().getChannels(apiUrl("api/type/list"), RequestSigner.buildOwnerSign(), ParamsBuilder.create()
                .add("userId", App.userId())
                .add("os", "Android")
                .add("appCurVersion", "3.5.5.5")
                .build()
        ).flatMap(new ResponseMapper<VmChannels>()).compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * Joins the list into one comma-separated typeIds string and posts it in a single bind
     * request. An empty list, or one that holds only skipped ids, posts typeIds as an empty
     * string. channels must not be null, because size() is read first.
     */
    public Observable<Object> bindChannels(List<VmChannels.Channel> channels) {
        final int count = channels.size();
        // The count is only a starting capacity; the builder grows as needed once ids longer than
        // one character are appended.
        StringBuilder sb = new StringBuilder(count);
        for (int i = 0; i < count; ++i) {
            final String typeId = channels.get(i).typeId;
            // "rec", "26" and "video" are never sent. Example: rec, 5, 7 gives "5,7". rec is
            // skipped, and a comma goes before 7 because an id was already written.
            if (!StringUtil.isEqual(typeId, "rec") && !StringUtil.isEqual(typeId, "26") && !StringUtil.isEqual(typeId, "video")) {
                if (sb.length() > 0) {
                    // 已有内容时前面加 ,
                    sb.append(",");
                }
                sb.append(typeId);
            }
        }
        return getService().bindChannelsWithKey(apiUrl("api/user/bind"), RequestSigner.buildOwnerSign(), ParamsBuilder.create()
                .add("userId", App.userId())
                .add("typeIds", sb.toString())
                .add("os", "Android")
                .add("appCurVersion", "3.5.5.5")
                .build()
        ).flatMap(new ResponseMapper<Object>()).compose(RxSchedulers.ioToMainTransformer());
    }

    /**
     * Holder idiom: the JVM initializes this nested class only when getInstance first touches it,
     * so the single instance is created lazily, once, with no locking.
     */
    private static class ChannelApiHolder {
        private static final ChannelApi INSTANCE = new ChannelApi();
    }

    public static ChannelApi getInstance() {
        return ChannelApiHolder.INSTANCE;
    }

    private ChannelApi() {
    }
}
