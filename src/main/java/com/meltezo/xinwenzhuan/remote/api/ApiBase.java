/*
 * Builds absolute request URLs by joining a host prefix from ServerUrls with an endpoint path, and
 * hands out Retrofit service proxies for the API subclasses. Every helper is a plain string
 * concatenation that calls its ServerUrls getter again on each use, so nothing is cached here.
 * Subclasses pick one helper per endpoint and pass the result as a Retrofit @Url. They obtain the
 * service either from createService or straight from ServiceCache.
 */
package com.meltezo.xinwenzhuan.remote.api;

import com.android.lib_http.ServiceCache;
import com.meltezo.xinwenzhuan.helper.ServerUrls;

public class ApiBase {

    /**
     * No separator is inserted. The callers in this document pass paths without a leading slash,
     * such as "api/comment/add", so the host prefix has to supply the join.
     */
    protected static String prependApiBaseUrl(String apiName) {
        return ServerUrls.getApiBaseUrl() + apiName;
    }

    protected static String prependNapApiUrl(String apiName) {
        return ServerUrls.getNapApiUrl() + apiName;
    }

    protected static String prependComponentUrl(String apiName) {
        return ServerUrls.getComponentUrl() + apiName;
    }

    protected static String prependConfUrl(String apiName) {
        return ServerUrls.getConfUrl() + apiName;
    }

    protected static String prependGrowUrl(String apiName) {
        return ServerUrls.getGrowUrl() + apiName;
    }

    protected static String prependInfoUrl(String apiName) {
        return ServerUrls.getInfoUrl() + apiName;
    }

    protected static String prependRecoApiUrl(String apiName) {
        return ServerUrls.getRecoApiUrl() + apiName;
    }

    protected static String prependRecoUrl(String apiName) {
        return ServerUrls.getRecoUrl() + apiName;
    }


    protected static String prependMallApiUrl(String apiName) {
        return ServerUrls.getMallApiUrl() + apiName;
    }

    protected static String prependCommentUrl(String apiName) {
        return ServerUrls.getCommentUrl() + apiName;
    }

    protected static String prependTapApiUrl(String apiName) { return ServerUrls.getTapApiUrl() + apiName;}

    protected static String prependCapWebUrl(String apiName) { return ServerUrls.getCapWebUrl() + apiName;}

    protected static String prependNapUrl(String apiName) { return ServerUrls.getNapUrl() + apiName;}

    /**
     * Has package access only, unlike the protected helpers, so a subclass outside this package
     * cannot call it.
     */
    static String prependRecoAltUrl(String apiName) { return ServerUrls.getRecoAltUrl() + apiName;}

    /**
     * The short helpers below name a host by what the callers fetch from it; each reads the
     * ServerUrls getter of that host, so in dev the api_ad, api_comment, api_conf, api_aijia,
     * api_mall and api_dev settings reach them all.
     */
    protected static String buildAdUrl(String apiName) { return ServerUrls.getNapApiUrl() + apiName;}

    /**
     * Gives the same result as buildAdUrl and prependNapApiUrl for the same apiName, since all
     * three read getNapApiUrl.
     */
    protected static String build3rdAdUrl(String apiName) { return ServerUrls.getNapApiUrl() + apiName;}

    protected static String buildActivityAdUrl(String apiName) { return ServerUrls.getCapWebUrl() + apiName;}

    protected static String buildDataUrl(String apiName) { return ServerUrls.getNapUrl() + apiName;}

    /**
     * apiUrl, newsApiUrl and altApiUrl all resolve against getInfoUrl, so moving a caller from one
     * to another leaves its URL unchanged.
     */
    protected static String apiUrl(String apiName) { return ServerUrls.getInfoUrl() + apiName;}

    protected static String newsApiUrl(String apiName) { return ServerUrls.getInfoUrl() + apiName;}

    protected static String altApiUrl(String apiName) { return ServerUrls.getInfoUrl() + apiName;}

    protected static String shareUrl(String apiName) { return ServerUrls.getApiBaseUrl() + apiName;}

    protected static String prependUrlC(String apiName) { return ServerUrls.getApiBaseUrl() + apiName;}

    protected static String prependUrlJ(String apiName) { return ServerUrls.getCommentUrl() + apiName;}

    protected static String prependUrlD(String apiName) { return ServerUrls.getConfUrl() + apiName;}

    protected static String prependUrlP(String apiName) { return ServerUrls.getMallApiUrl() + apiName;}

    protected static String configUrl(String apiName) { return ServerUrls.getConfUrl() + apiName;}


    <T> T createService(Class<T> cls) {
        // Delegates to the process-wide ServiceCache instance. SystemApi calls
        // ServiceCache.getInstance().getService directly, which is the same call made here.
        return ServiceCache.getInstance().getService(cls);
    }
}
