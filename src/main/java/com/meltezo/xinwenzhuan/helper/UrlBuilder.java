/*
 * Builds URLs by appending query parameters to a string held in one static instance. of() creates
 * it once and afterwards only swaps its url, so every builder from of() is the same object, and a
 * later of() call replaces the url of an earlier one. The append methods read values from the app
 * session, channel constants, server environment and signing helpers, and each ends in appendParam
 * or returns unchanged. getParamMap and toBean parse the query back out, while ParamBuilder
 * separately joins pairs without a base url.
 */
package com.meltezo.xinwenzhuan.helper;

import android.os.Build;

import com.meltezo.xinwenzhuan.application.App;
import com.galriria.base.StringUtil;
import com.galriria.base.config.ChannelConstants;
import com.galriria.base.helper.GsonUtils;
import com.galriria.base.helper.LogUtils;

import java.net.URLDecoder;
import java.util.HashMap;

public class UrlBuilder {

    private String url;

    private static UrlBuilder instance;

    private UrlBuilder(String url) {
        this.url = url;
    }

    private UrlBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public static UrlBuilder of(String url) {
        if (instance == null) {
            instance = new UrlBuilder(url);
        }else {
            instance.setUrl(url);
        }
        return instance;
    }

    public UrlBuilder appendParam(String key, String value) {
        if (value != null && !url.contains(key + "=" + value)) {
            if (url.contains("?")) {
                url += ("&" + key + "=" + value);
            } else {
                url += ("?" + key + "=" + value);
            }
        }
        return this;
    }

    public UrlBuilder appendAdId(String adId) {
        return appendParam("adId", adId);
    }

    public UrlBuilder appendUserId() {
        return appendParam("userId", App.userId());
    }

    public UrlBuilder appendEnv() {
        return appendParam("env", ServerUrls.getEnvName());
    }

    public UrlBuilder appendEnvironment() {
        return appendParam("environment", ServerUrls.getEnvName());
    }

    public UrlBuilder appendTicket() {
        return appendParam("ticket", App.ownerInfo().getTicket());
    }

    public UrlBuilder appendRegion() {
        return appendParam("region", App.ownerInfo().isRestrict() ? "1" : "0");
    }

    public UrlBuilder appendBaseKey(){
        return appendParam("baseKey", RequestSigner.buildOwnerSign());
    }

    public UrlBuilder appendVersion() {
        return appendParam("version", ChannelConstants.appVersion);
    }

    public UrlBuilder appendMobile() {
        return appendParam("mobile", App.mobile());
    }

    public UrlBuilder appendAnonymous() {
        return appendParam("anomy", App.isAnonymous() ? "1" : "0");
    }

    public UrlBuilder appendPush() {
        return appendParam("push", String.valueOf(AppUtils.isNotificationEnabled()));
    }

    public UrlBuilder appendModel() {
        // Spaces are stripped because appendParam does no encoding; model "A 1" becomes "A1".
        return appendParam("model", Build.MODEL.replace(" ",""));
    }

    public UrlBuilder appendDownload() {
        return appendParam("download",
                String.valueOf(PermissionHelper.getUsageAccessStatus()));
    }

    public UrlBuilder appendImei() {
        // appendParam already skips null; this check also skips an empty imei.
        if (StringUtil.isNotEmpty(ChannelConstants.imei)) {
            return  appendParam("imei", ChannelConstants.imei);
        } else return this;
    }

    public UrlBuilder appendCuid() {
        if (StringUtil.isNotEmpty(App.userId())) {
            return  appendParam("cuid", App.userId());
        } else return this;
    }

    public UrlBuilder appendChannel() {
        return  appendParam("channel", ChannelConstants.channel);
    }

    public UrlBuilder appendChannelCode() {
        // Writes the same "channel" pair as appendChannel, so calling both adds it once because of
        // the duplicate check.
        return  appendParam("channel", ChannelConstants.channel);
    }

    public UrlBuilder appendUKey() {
        return  appendParam("u-key", RequestSigner.buildNetworkSign(6));
    }

    public UrlBuilder appendPure(boolean pure) {
        return appendParam("pure", pure ? "1" : "0");
    }

    public UrlBuilder appendCommonParams() {
        // Each step may be skipped by appendParam when its value is null, and the rest still
        // follow.
        return this.appendUserId().appendTicket().appendEnv().appendVersion().appendBaseKey();
    }

    public UrlBuilder appendAutorun() {
        return appendParam("autorun", HPrefName.KeepAlivePrefs.getStatus());
    }

    public UrlBuilder appendPushId(String pushId) {
        if (StringUtil.isNotEmpty(pushId)) {
            return appendParam("pushID", pushId);
        } else return this;
    }

    public UrlBuilder appendArticleId(String articleId) {
        if (StringUtil.isNotEmpty(articleId)) {
            return appendParam("articleId", articleId);
        } else return this;
    }

    public UrlBuilder appendPushTime(String pushTime) {
        if (StringUtil.isNotEmpty(pushTime)) {
            return appendParam("pushTime", pushTime);
        } else return this;
    }

    public UrlBuilder appendPushType(String pushType) {
        if (StringUtil.isNotEmpty(pushType)) {
            return appendParam("pushType", pushType);
        } else return this;
    }

    /**
     * 将https强制转成http
     */
    public static String forceHttp(String url) {
        // Replaces every "https:" in the string, not only the scheme; null or empty input is
        // returned unchanged.
        if (StringUtil.isNotEmpty(url)) {
            url = url.replace("https:", "http:");
        }
        return url;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Returns null when there is no "?" or the query has no "=", e.g. "?a=1" gives {a=1}, while
     * "?a=1&b=2" gives {a=1, b=2}.
     */
    public HashMap<String, String> getParamMap() {
        HashMap<String, String> paramMap = null;
        if (StringUtil.isNotEmpty(url) && url.contains("?")) {
            // Everything after the first "?" is treated as the query, including any "#" fragment.
            String paramString = url.substring(url.indexOf("?") + 1,
                                               url.length());
            if (paramString.contains("=")) {
                paramMap = new HashMap<>();
                String[] params = paramString.split("&");
                for (String s : params) {
                    putParam(s, paramMap);
                }
            }
        }
        return paramMap;
    }

    public <M extends Object> M toBean(Class<M> classOfT) {
        M bean;
        try {
            // When getParamMap returns null, the NullPointerException is caught along with any
            // Gson failure, and null is returned. Gson receives the map's toString text, such as
            // {a=1, b=2}.
            bean = GsonUtils.getGson().fromJson(getParamMap().toString(),
                    classOfT);
        } catch (Exception e) {
            LogUtils.debug(e.toString());
            return null;
        }
        return bean;
    }

    private void putParam(String string, HashMap<String, String> map) {
        // "a=1=2" splits into three parts and stores a as "1"; "a=" or "a" has one part and is
        // skipped. Only values are URL-decoded, and a repeated key keeps its last value.
        String[] values = string.split("=");
        if (values.length > 1) {
            map.put(values[0], URLDecoder.decode(values[1]));
        }
    }

    /**
     * Joins key=value pairs with "&" with no leading "?" and no encoding; build returns null when
     * nothing was added.
     */
    public static class ParamBuilder{
        private String query;

        public static ParamBuilder create(){
            return  new ParamBuilder();
        }

        public ParamBuilder addParam(String key, String val){
            // A pair with a null or empty value is dropped; the key itself is not checked.
            if (!StringUtil.isEmpty(val)) {
                if (StringUtil.isEmpty(query)) {
                    query = key + "=" + val;
                } else {
                    query = query + "&" + key + "=" + val;
                }
            }
            return  this;
        }

        public ParamBuilder addRawParam(String rawParam){
            // A preformatted fragment such as "a=1&b=2" is appended verbatim.
            if (!StringUtil.isEmpty(rawParam)) {
                if (StringUtil.isEmpty(query)) {
                    query = rawParam;
                } else {
                    query = query + "&" + rawParam;
                }
            }
            return  this;
        }

        public String build(){
            return  query;
        }
    }
}
