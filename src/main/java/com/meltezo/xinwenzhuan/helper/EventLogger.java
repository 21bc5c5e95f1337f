/*
 * Builds named analytics events through SensorsEvent and reports them from static methods grouped
 * by page views, clicks, shares, ads, news views and app use. Most methods choose a fixed event
 * name, put their arguments under fixed property keys, and then call report(). Those keys often
 * differ from the parameter names. Shorter overloads fill in defaults and delegate to a fuller
 * method, so each family keeps one event shape. The builder methods instead return an unreported
 * event for the caller to extend.
 */
package com.meltezo.xinwenzhuan.helper;

import android.support.annotation.NonNull;

import com.baidu.mobad.feeds.NativeResponse;
import com.meltezo.xinwenzhuan.model.UserInfo;
import com.meltezo.xinwenzhuan.push.intent.PushMsg;
import com.galriria.base.StringUtil;
import com.galriria.base.helper.GsonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventLogger {

    public static void logNetException(String req, String errCause, String origin) {
        SensorsEvent.create("AppNetException")
                .putString("url", req)
                .putString("err_cause", errCause)
                .putString("err_detail", origin)
                .report();
    }


    /**
     * Uses the same AppNetException event name as logNetException but with generic keys. The retry
     * target goes in url, origin in search_con, type in source, and the retry count as an int in
     * element_name, under a fixed element_page label.
     */
    public static void logArticleError(String retryClick, String articleId, String origin, String type, int retryCount) {
        SensorsEvent.create("AppNetException")
                .putString("url", retryClick)
                .putString("article_id", articleId)
                .putString("search_con", origin)
                .putString("source", type)
                .putString("element_page", "视频文章错误")
                .putInt("element_name", retryCount)
                .report();
    }




    public static void logPageView(String name) {
        SensorsEvent.create("AppPageView").putString("element_page", name)
                .report();
    }

    public static void logPageViewWithTime(String name, String origin, long time) {
        SensorsEvent.create("AppPageView").putString("element_page", name)
                .putString("source", origin)
                .putLong("article_time", time)
                .report();
    }

    /**
     * The parameter names do not match the keys: element_name is sent as the int pull_num and
     * origin as account_type, and no element_name property is set.
     */
    public static void logPullReward(String element_page, int element_name, int giving_credits, String origin) {
        SensorsEvent.create("AppPageView").putString("element_page", element_page)
                .putInt("pull_num", element_name)
                .putInt("giving_credits", giving_credits)
                .putString("account_type", origin)
                .report();
    }

    public static void logPageElement(String element_page, String element_name) {
        SensorsEvent.create("AppPageView").putString("element_page", element_page)
                .putString("element_name", element_name).
                report();
    }

    public static void logPageElementType(String element_page, String element_name, String type) {
        SensorsEvent.create("AppPageView").putString("element_page", element_page)
                .putString("element_name", element_name)
                .putString("type", type)
                .report();
    }

    /**
     * Here origin is sent under origin, whereas logPageViewWithTime sends it as source.
     */
    public static void logPageOrigin(String element_page, String origin) {
        SensorsEvent.create("AppPageView").putString("element_page", element_page)
                .putString("origin", origin)
                .report();
    }

    /**
     * Returns an AppPageView event with only element_page set and does not report it. The caller
     * adds properties and must call report(), because nothing in this class reports it.
     */
    public static SensorsEvent pageViewBuilder(String element_page) {
        return SensorsEvent.create("AppPageView").putString("element_page", element_page);
    }



//==========AppClick-----------------------------------------------------------------------------------------------------
    public static SensorsEvent clickBuilder(String elementPage, String elementName) {
        // Works like pageViewBuilder, but for AppClick with element_page and element_name set; the
        // returned event is left for the caller to report.
        return SensorsEvent.create("AppClick").putString("element_page", elementPage)
                .putString("element_name", elementName);
    }

    /**
     * Produces exactly the same AppClick properties as logClickReward.
     */
    public static void logClickCredits(String elementPage, String elementName, int credits) {
        SensorsEvent.create("AppClick").putString("element_page", elementPage)
                .putString("element_name", elementName)
                .putInt("giving_credits", credits)
                .report();
    }

    public static void logClick(String elementPage, String elementName) {
        // The null map is cast to its declared type, and it makes logClickWithParams send only
        // element_page and element_name.
        logClickWithParams(elementPage, elementName, (Map<String, String>) null);
    }

    public static void logClickResult(String elementPage, String elementName, String result, String reason) {
        // A null or empty result or reason is left out of the map, so with both empty the event is
        // the same as a plain logClick.
        Map<String, String> params = new HashMap<>();
        if (StringUtil.isNotEmpty(result)) {
            params.put("result", result);
        }
        if (StringUtil.isNotEmpty(reason)) {
            params.put("reason", reason);
        }
        logClickWithParams(elementPage, elementName, params);
    }

    public static void logClickWithParams(String elementPage, String elementName, Map<String, String> params) {
        SensorsEvent event = SensorsEvent.create("AppClick")
                .putString("element_page", elementPage)
                .putString("element_name", elementName);
        // A null map is allowed. Each entry is added as a string property after the two fixed
        // ones.
        if(params != null) {
            for(Map.Entry<String, String> e : params.entrySet()) {
                event.putString(e.getKey(), e.getValue());
            }
        }
        event.report();
    }

    public static void logClickReward(String elementPage, String elementName, int credits) {
        SensorsEvent.create("AppClick").putString("element_page", elementPage)
                .putString("element_name", elementName)
                .putInt("giving_credits", credits)
                .report();
    }

    /**
     * origin is sent as article_id and the long type as article_time, under a fixed element_name
     * label.
     */
    public static void logBufferClick(String element_page, String origin, long type) {
        SensorsEvent.create("AppClick").putString("element_page", element_page)
                .putString("element_name", "缓冲时间")
                .putString("article_id", origin)
                .putLong("article_time", type)
                .report();
    }

    public static void logPushArrive(PushMsg news, int status, String type) {
        // With a null PushMsg, the push id, time and type are sent as empty strings and article_id
        // is omitted. The int status goes in type and the string type in source.
        String pushID = "";
        if(news != null) {
            pushID = news.pushID;
        }
        String timestamp = "";
        if(news != null) {
            timestamp = news.timestamp;
        }
        String pushType = "";
        if(news != null) {
            pushType = news.type;
        }
        String articleId = "";
        if(news != null) {
            articleId = news.article_id;
        }

        SensorsEvent event = SensorsEvent.create("AppClick").putString("element_page", "通知栏")
                .putString("element_name", "推送消息到达")
                .putString("push_id", pushID)
                .putString("push_time", timestamp)
                .putString("push_type", pushType)
                .putInt("type", status)
                .putString("source", type);

        // Unlike the push fields, which are always present, article_id is added only when it is
        // non-empty.
        if(StringUtil.isNotEmpty(articleId)) {
            event.putString("article_id", articleId);
        }
        event.report();
    }

    public static void logPushClick(PushMsg news) {
        // Handles a PushMsg the same way as logPushArrive, but with a fixed click label and no
        // type or source properties.
        String pushID = "";
        if(news != null) {
            pushID = news.pushID;
        }
        String timestamp = "";
        if(news != null) {
            timestamp = news.timestamp;
        }
        String pushType = "";
        if(news != null) {
            pushType = news.type;
        }
        String articleId = "";
        if(news != null) {
            articleId = news.article_id;
        }

        SensorsEvent event = SensorsEvent.create("AppClick").putString("element_page", "通知栏")
                .putString("element_name", "推送消息点击")
                .putString("push_id", pushID)
                .putString("push_time", timestamp)
                .putString("push_type", pushType);

        if(StringUtil.isNotEmpty(articleId)) {
            event.putString("article_id", articleId);
        }

        event.report();
    }

    /**
     * type is always sent as 2 here; logArticleClickDetail takes it as a parameter and also adds
     * origin and category.
     */
    public static void logArticleClick(String element_page, String element_name, String id, String source) {
        SensorsEvent.create("AppClick").putString("element_page", element_page)
                .putString("element_name", element_name)
                .putString("article_id", id)
                .putInt("type", 2)
                .putString("source", source)
                .report();
    }

    public static void logArticleClickDetail(String element_page, String element_name, String id, int type, String source, String origin, String category) {
        SensorsEvent.create("AppClick").putString("element_page", element_page)
                .putString("element_name", element_name)
                .putString("article_id", id)
                .putInt("type", type)
                .putString("source", source)
                .putString("origin", origin)
                .putString("category", category)
                .report();
    }

    public static void logArticleClickPush(String element_page, String element_name, String id, int type, String source, String origin, String category, PushMsg news) {

        // Combines the properties of logArticleClickDetail with the push id, time and type of
        // news, which fall back to empty strings when news is null. article_id comes from id, not
        // from news.
        String pushID = "";
        if(news != null) {
            pushID = news.pushID;
        }
        String timestamp = "";
        if(news != null) {
            timestamp = news.timestamp;
        }
        String pushType = "";
        if(news != null) {
            pushType = news.type;
        }

        SensorsEvent.create("AppClick").putString("element_page", element_page)
                .putString("element_name", element_name)
                .putString("article_id", id)
                .putString("push_id", pushID)
                .putString("push_time", timestamp)
                .putString("push_type", pushType)
                .putInt("type", type)
                .putString("source", source)
                .putString("origin", origin)
                .putString("category", category)
                .report();
    }

    public static SensorsEvent elementClickBuilder(String element_page, String element_name) {
        // Gives the same result as clickBuilder: an unreported AppClick event with page and name
        // set.
        return SensorsEvent.create("AppClick").putString("element_page", element_page)
                .putString("element_name", element_name);
    }

    public static void logBannerClick(String element_page, String element_name, String origin, int type) {
        // Uses its own AppBannerClick event name, and origin is sent as element_uri.
        SensorsEvent.create("AppBannerClick").putString("element_page", element_page)
                .putString("element_name", element_name)
                .putString("element_uri", origin)
                .putInt("type", type)
                .report();
    }


//==========AppShare-----------------------------------------------------------------------
    public static void logShareQQ(String element_page, String element_name) {
        logShare(element_page, element_name, "QQ");
    }

    public static void logShareWeChat(String element_page, String element_name) {
        logShare(element_page, element_name, "微信");
    }

    public static void logShareMoments(String element_page, String element_name) {
        logShare(element_page, element_name, "朋友圈");
    }

    public static void logShareQZone(String element_page, String element_name) {
        logShare(element_page, element_name, "QQ空间");
    }

    public static void logShareQrCode(String element_page, String element_name) {
        logShare(element_page, element_name, "二维码");
    }

    public static void logShareSms(String element_page, String element_name) {
        logShare(element_page, element_name, "短信");
    }

    public static void logShareWeChatGroup(String element_page, String element_name) {
        logShare(element_page, element_name, "微信群发");
    }

    public static void logShareQQArticle(String element_page, String element_name, String origin) {
        logShareArticle(element_page, element_name, "QQ", origin);
    }

    public static void logShareWeChatArticle(String element_page, String element_name, String origin) {
        logShareArticle(element_page, element_name, "微信", origin);
    }

    public static void logShareMomentsArticle(String element_page, String element_name, String origin) {
        logShareArticle(element_page, element_name, "朋友圈", origin);
    }

    public static void logShareQZoneArticle(String element_page, String element_name, String origin) {
        logShareArticle(element_page, element_name, "QQ空间", origin);
    }

    /**
     * Shared by the seven logShare wrappers above, which differ only in the fixed share_channel
     * label they pass.
     */
    private static void logShare(String element_page, String element_name, String share_channel) {
        SensorsEvent.create("AppShare").putString("element_page", element_page)
                .putString("element_name", element_name)
                .putString("share_channel", share_channel)
                .report();
    }

    /**
     * Used by the four Article share wrappers; origin is sent as article_id.
     */
    private static void logShareArticle(String element_page, String element_name, String share_channel, String origin) {
        SensorsEvent.create("AppShare").putString("element_page", element_page)
                .putString("element_name", element_name)
                .putString("share_channel", share_channel)
                .putString("article_id", origin)
                .report();
    }


    public static void logAd(String ad_action, String ad_id, int ad_position, String ad_page, String ad_dsp, String ad_type, boolean isAdRed) {
        // The defaults chain toward logAdFull. logAd sets retain to 0 through logAdPosition, which
        // then fixes ad_btn to false and defaultAd and is_download to 0.
        logAdPosition(ad_action, ad_id, ad_position, ad_page, ad_dsp, ad_type, 0, isAdRed);
    }

    public static void logAdPosition(String ad_action, String ad_id, int ad_position, String ad_page, String ad_dsp, String ad_type, int retain, boolean isAdRed) {
        logAdFull(ad_action, ad_id, ad_position, ad_page, ad_dsp, ad_type, retain, isAdRed, false, 0, 0);
    }

    public static void logAdDefault(String ad_action, String ad_id, int ad_position, String ad_page, String ad_dsp, String ad_type, int retain, boolean isAdRed, int defaultAd) {
        // Same as logAdPosition, except that the caller chooses the defaultAd value.
        logAdFull(ad_action, ad_id, ad_position, ad_page, ad_dsp, ad_type, retain, isAdRed, false, defaultAd, 0);
    }

    public static void logAdFull(String ad_action, String ad_id, int ad_position, String ad_page, String ad_dsp, String ad_type, int retain, boolean isAdRed, boolean ad_btn, int isAd, int isDownload) {
        // Booleans are sent in two ways: ad_btn becomes 1 or 0, while isAdRed goes through
        // putObject. isAd is reported as defaultAd. Example: logAd("show", "a1", 3, "list", "",
        // "LU", true) sends retain 0, ad_btn 0, defaultAd 0, is_download 0, is_ad_red true and
        // ad_type LU, with no ad_dsp_type because ad_dsp is empty.
        SensorsEvent event = SensorsEvent.create("AdData")
                .putString("ad_action", ad_action)
                .putString("ad_id", ad_id)
                .putInt("ad_position", ad_position)
                .putString("ad_page", ad_page)
                .putInt("retain", retain)
                .putInt("ad_btn", ad_btn ? 1 : 0)
                .putInt("defaultAd", isAd)
                .putInt("is_download", isDownload)
                .putObject("is_ad_red", isAdRed);
        // ad_dsp is sent under the key ad_dsp_type, and only when it is non-empty; ad_type follows
        // the same rule.
        if(StringUtil.isNotEmpty(ad_dsp)) {
            event.putString("ad_dsp_type", ad_dsp);
        }
        if(StringUtil.isNotEmpty(ad_type)) {
            event.putString("ad_type", ad_type);
        }
        event.report();
    }

    public static void logAdType(String ad_action, String ad_id, String ad_page, String ad_dsp, String ad_type) {
        // Delegates with defaultAd set to 0.
        logAdPackage(ad_action, ad_id, ad_page, ad_dsp, ad_type, 0);
    }

    public static void logAdPackage(String ad_action, String ad_id, String ad_page, String ad_dsp, String ad_type, int ad) {
        SensorsEvent event = SensorsEvent.create("AdData")
                .putString("ad_action", ad_action)
                .putString("ad_id", ad_id)
                .putString("ad_page", ad_page)
                .putInt("defaultAd", ad)
                .putString("ad_type", ad_type);
        // In this method ad_dsp is sent as ad_package when it is non-empty, while ad_type is
        // always sent.
        if(StringUtil.isNotEmpty(ad_dsp)) {
            event.putString("ad_package", ad_dsp);
        }
        event.report();
    }

    public static void logAdReason(String ad_action, String ad_id, String ad_page, String ad_dsp, String reason) {
        // Delegates with defaultAd set to 0.
        logAdReasonDefault(ad_action, ad_id, ad_page, ad_dsp, reason, 0);
    }

    public static void logAdReasonDefault(String ad_action, String ad_id, String ad_page, String ad_dsp, String reason, int ad) {
        // ad_dsp is reported under ad_type here and in the next three methods.
        SensorsEvent.create("AdData").putString("ad_action", ad_action)
                .putString("ad_id", ad_id)
                .putString("ad_page", ad_page)
                .putString("ad_type", ad_dsp)
                .putString("reason", reason)
                .putInt("defaultAd", ad)
                .report();
    }

    public static void logAdTypePosition(String ad_action, String ad_id, String ad_page, String ad_dsp, int ad_position) {
        SensorsEvent.create("AdData").putString("ad_action", ad_action)
                .putString("ad_id", ad_id)
                .putString("ad_page", ad_page)
                .putString("ad_type", ad_dsp)
                .putInt("ad_position", ad_position)
                .report();
    }

    public static void logAdReasonType(String ad_action, String ad_id, String ad_page, String ad_dsp, String reason, int type) {
        SensorsEvent.create("AdData").putString("ad_action", ad_action)
                .putString("ad_id", ad_id)
                .putString("ad_page", ad_page)
                .putString("ad_type", ad_dsp)
                .putString("reason", reason)
                .putInt("type", type)
                .report();
    }

    public static void logAdTypeDetail(String ad_action, String ad_id, int ad_position, String ad_page, String ad_dsp) {
        SensorsEvent.create("AdData").putString("ad_action", ad_action)
                .putString("ad_id", ad_id)
                .putInt("ad_position", ad_position)
                .putString("ad_page", ad_page)
                .putString("ad_type", ad_dsp)
                .report();
    }

    public static void logMiniAppAd(String ad_action, String ad_id, int ad_position, int isAdRed) {
        // is_ad_red is an int here, whereas logAdFull sends a boolean; ad_page is fixed to
        // miniapp.
        SensorsEvent.create("AdData").putString("ad_action", ad_action)
                .putString("ad_id", ad_id)
                .putInt("ad_position", ad_position)
                .putInt("is_ad_red", isAdRed)
                .putString("ad_page", "miniapp")
                .report();
    }

    public static void logAdPage(String ad_action, String ad_id, String ad_page) {
        SensorsEvent.create("AdData").putString("ad_action", ad_action)
                .putString("ad_id", ad_id)
                .putString("ad_page", ad_page)
                .report();
    }

    public static void logAdNewsId(String ad_action, int ad_id, String ad_page, String ad_news_id) {
        // ad_id is an int in this event, but a string in the other methods here that send it.
        SensorsEvent.create("AdData")
                .putString("ad_action", ad_action)
                .putInt("ad_id", ad_id)
                .putString("ad_page", ad_page)
                .putString("ad_news_id", ad_news_id)
                .report();
    }


//=========AppNewsView-------------------------------------------------------------------------------
    public static void logNewsView(String page, UserInfo news, long time, String cpId, int type, PushMsg pushNewsInfo, String url) {
        // The non-automatic case, in which element_name is sent as an empty string.
        logNewsViewAuto(page, news, time, cpId, type, pushNewsInfo, url,false);
    }

    /**
     * news must not be null, because news.getId() is called unconditionally. element_name
     * stays empty unless isAuto is true.
     */
    public static void logNewsViewAuto(String page, UserInfo news, long time, String cpId, int type, PushMsg pushNewsInfo, String url, boolean isAuto) {
        SensorsEvent event = SensorsEvent.create("AppNewsView")
                .putString("element_page", page)
                .putString("element_name", isAuto ? "自动播放" : "")
                .putString("source", NewsFeedCache2.getTypeKey(news))
                .putString("article_id", news.getId())
                .putLong("article_time", time)
                .putString("origin", cpId)
                .putInt("type", type);
        // Push time and push id are attached only when pushNewsInfo is given.
        if(pushNewsInfo != null) {
            event
                    .putString("push_time", pushNewsInfo.timestamp)
                    .putString("push_id", pushNewsInfo.pushID);
        }
        if(url != null) {
            // Only the part before the first question mark is kept, so news/page?id=7&from=push is
            // reported as news/page. A null url leaves page_url unset.
            if(url.contains("?")) {
                url = url.substring(0, url.indexOf("?"));
            }
            event.putString("page_url", url);
        }

        event.report();
    }

    public static void logNewsList(String element_name, List<String> articles, String category, String url) {
        // The first parameter is the event name itself, and url, not the element name, fills the
        // element_name property. The article ids are serialized by Gson into one JSON array string
        // such as ["a1","a2"].
        SensorsEvent.create(element_name)
                .putString("element_name", url)
                .putString("category", category)
                .putString("article_id", GsonUtils.getGson().toJson(articles))
                .report();
    }

    public static void logNewsClick(String element_page, String element_name, String category, String source, String article_id, int pos, boolean isHasRedBag, int surplusCount) {
        // has_redbag goes through putObject as a boolean, and surplusCount is sent as
        // left_read_count.
        SensorsEvent.create("AppClick")
                .putString("element_page", element_page)
                .putString("element_name", element_name)
                .putString("category", category)
                .putString("source", source)
                .putString("article_id", article_id)
                .putInt("pos", pos)
                .putObject("has_redbag", isHasRedBag)
                .putInt("left_read_count", surplusCount)
                .report();
    }

    public static void logNewsObtain(String category, String click) {
        // The click argument is sent under the key method.
        SensorsEvent.create("AppNewsObtain")
                .putString("method", click)
                .putString("category", category)
                .report();
    }

    public static void logUseTime(long start, long end, long time) {
        // minus is reported as given and is not computed from start and end.
        SensorsEvent.create("AppUse").putLong("begin_time", start)
                .putLong("end_time", end)
                .putLong("minus", time)
                .report();
    }

    public static void logUse(String key, int value) {
        // Sends a single int property under a key chosen by the caller.
        SensorsEvent.create("AppUse").putInt(key, value)
                .report();
    }

    public static void logUseElement(String element_page, String element_name) {
        SensorsEvent.create("AppUse").putString("element_page", element_page)
                .putString("element_name", element_name).
                report();
    }

    public static void logSlide(int type) {
        SensorsEvent.create("AppSlide").putInt("type", type).report();
    }

    public static void logGetGiuid(String result) {
        SensorsEvent.create("AppGetGiuid").putString("giuid", result).report();
    }

    /**
     * elapsedMillis is reported as article_time.
     */
    public static void logAppRequest(int type, int elapsedMillis) {
        SensorsEvent.create("ApplicationResquest").putInt("type", type).putInt("article_time", elapsedMillis).report();
    }

    /**
     * Type is fixed at 4. elapsedMillis goes in article_time and pageSource in ad_type.
     */
    public static void logAppRequestType4(int elapsedMillis, int status, String pageSource) {
        SensorsEvent.create("ApplicationResquest").putInt("type", 4).putInt("article_time", elapsedMillis).putInt("status", status).putString("ad_type", pageSource).report();
    }

    /**
     * Type is fixed at 14. elapsedMillis goes in article_time and pageSource in ad_type.
     */
    public static void logAppRequestType14(int elapsedMillis, int status, String pageSource) {
        SensorsEvent.create("ApplicationResquest").putInt("type", 14).putInt("article_time", elapsedMillis).putInt("status", status).putString("ad_type", pageSource).report();
    }

    public static void logOpenFragmentError(String name) {
        // The name is stored under the key fragment_; logOpenError uses the same event name but
        // with reason instead.
        SensorsEvent.create("openError").putString("fragment_", name).report();
    }

    public static void logOpenError(String desc) {
        SensorsEvent.create("openError").putString("reason", desc).report();
    }

    public static class AdMaterialType {

        @NonNull
        public static String materialTypeOf(NativeResponse adItem) {
            // The checks run in order. Null gives LU. A video ad gives VIDEO_BD even if it also
            // downloads an app. A non-video download ad gives MDSP_D, and anything else gives LU.
            return adItem == null ? "LU" : adItem.getMaterialType() == NativeResponse.MaterialType.VIDEO ? "VIDEO_BD" : adItem.isDownloadApp() ? "MDSP_D" : "LU";
        }
    }

    public static class PageSourceTag {
        public static String sourceTagOf(int videoChannelGap) {
            // Prefixes the gap with a fixed 2, so a gap of 5 gives 2-5.
            return "2" + "-" + videoChannelGap;
        }
    }

    public static void logAdError(String event) {
        // Sends only err_detail on AdData, with no action, id or page.
        SensorsEvent.create("AdData").putString("err_detail", event).report();
    }

    public static void logSmallVideoAd(String action, String ad_id, String ad_type) {
        // ad_page is fixed here and in logRewardAd, so only the action, id and type vary.
        SensorsEvent.create("AdData")
                .putString("ad_action", action)
                .putString("ad_id", ad_id)
                .putString("ad_page", "小视频详情页")
                .putString("ad_type", ad_type)
                .report();
    }

    public static void logRewardAd(String action, String ad_id, String ad_type) {
        SensorsEvent.create("AdData")
                .putString("ad_action", action)
                .putString("ad_id", ad_id)
                .putString("ad_page", "带广告金币弹窗")
                .putString("ad_type", ad_type)
                .report();
    }

    public static void logAdAction(String ad_action, String ad_id, String page_name) {
        SensorsEvent.create("AdData").putString("ad_action", ad_action)
                .putString("ad_id", ad_id)
                .putString("ad_page", page_name)
                .report();
    }

    public static void logAdState(String ad_page, String ad_type, String ad_id, String ad_action, boolean isAdSource, int isAd) {
        // isAdSource becomes is_ad_type 1 or 0, and isAd is sent as state.
        SensorsEvent.create("AdData").putString("ad_page", ad_page)
                .putString("ad_type", ad_type)
                .putString("ad_id", ad_id)
                .putString("ad_action", ad_action)
                .putInt("is_ad_type", isAdSource ? 1 : 0)
                .putInt("state", isAd).report();
    }

    public static void logAdStatus(String ad_page, String ad_id, String ad_action, int code, int ad_state, int reward, String ad_type) {
        // code is sent as status, ad_state as ad_position and reward as giving_credits.
        SensorsEvent.create("AdData").putString("ad_page", ad_page)
                .putString("ad_id", ad_id)
                .putString("ad_action", ad_action)
                .putInt("status", code)
                .putInt("ad_position", ad_state)
                .putInt("giving_credits", reward)
                .putString("ad_type", ad_type)
                .report();
    }

    public static void logReadTime(String ad_action, String ad_id, String type, long time) {
        // Delegates with total_length and percent both set to 0.
        logReadTimeDetail(ad_action, ad_id, type, time,0, 0);
    }

    public static void logReadTimeDetail(String ad_action, String ad_id, String type, long time, int height, int time_) {
        // ad_id goes in task_id, type in page_url, height in total_length and time_ in percent,
        // all under a fixed ad_page label.
        SensorsEvent.create("AdData")
                .putString("ad_page", "阅读60秒")
                .putString("task_id", ad_id)
                .putString("ad_action", ad_action)
                .putString("page_url", type)
                .putLong("article_time", time)
                .putInt("total_length", height)
                .putInt("percent", time_)
                .report();
    }

    public static void logAdVideoClick(String ad_id) {
        SensorsEvent.create("AppClick")
                .putString("element_page", "小视频详情页")
                .putString("element_name", "广告视频")
                .putString("ad_id", ad_id)
                .report();
    }
}
