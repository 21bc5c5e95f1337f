/*
 * Resolves the server and web-page addresses the app should use for the current deployment
 * environment, which is held in the single static string env. setEnv stores the environment key,
 * and most getters then switch on it, so the key should be set before any address is read. A key
 * the switches do not list, including the initial empty string, falls through to the production
 * branch. In dev, several getters read an override from Pref instead of a fixed address, and the
 * share getters first prefer domains from ConfigHolder's config. Many returned strings are format
 * templates with %s slots rather than finished URLs.
 */
package com.meltezo.xinwenzhuan.helper;

import com.galriria.base.StringUtil;
import com.galriria.base.helper.Pref;

public class ServerUrls {

    /**
     * The switches below read this at each call, so a later setEnv changes every later result. The
     * empty starting value matches no case, so until setEnv runs, each switch takes its default
     * branch and yields production values.
     */
    private static String env = "";

    /**
     * Stores the key as given, with no check against the known values. The recognised keys are
     * "_test", "dev", "staging", "stagingnomin" and "production"; any other key, e.g. "qa",
     * behaves as production. A null key would make the later switches throw NullPointerException,
     * because a Java switch on a null String does.
     */
    public static void setEnv(String env) {
        ServerUrls.env = env;
    }

    /**
     * Maps the key to a display name, folding "stagingnomin" into "staging" and "_test" into
     * "test". Example: env "stagingnomin" returns "staging", and env "" returns "production".
     */
    public static String getEnvName() {
        switch (env) {
            case "_test":
                return "test";
            case "dev":
                return "dev";
            case "staging":
            case "stagingnomin":
                return "staging";
            case "production":
            default:
                return "production";
        }
    }

    // 环境的单字母代码
    public static String getEnvCode() {
        // Returns "t", "d", "s" or "p". Both staging keys share "s" and unknown keys give "p", so
        // the code cannot be mapped back to a unique env key.
        switch (env) {
            case "_test":
                return "t";
            case "dev":
                return "d";
            case "staging":
            case "stagingnomin":
                return "s";
            case "production":
            default:
                return "p";
        }
    }

    // 是否生产环境
    public static boolean isProduction() {
        // True for production and for any unknown or empty key, because only the four listed
        // non-production keys return false. Example: before setEnv is called, env is "" and this
        // returns true.
        switch (env) {
            case "_test":
            case "dev":
            case "staging":
            case "stagingnomin":
                return false;
            case "production":
            default:
                return true;
        }
    }

    /**
     * In dev, the base address comes from the stored preference api_dev, passed together with a
     * one-element array holding a built-in LAN address, so the dev server can change without
     * rebuilding. Both staging keys share one address. Every branch ends with a slash, so relative
     * paths can be appended directly.
     */
    public static String getApiBaseUrl() {
        switch (env) {
            case "_test":
                return "http://api.newsapp-test.example/";
            case "dev":
                return Pref.getString("api_dev", new String[]{"http://192.168.100.220:8040/"});
            case "staging":
            case "stagingnomin":
                return "http://api-staging.newsapp.example/";
            case "production":
            default:
                return "https://api.newsapp.example/";
        }
    }

    /**
     * Dev reads api_conf, a separate key from api_dev, so the config server can be redirected on
     * its own. Under either staging key this returns the same host as getApiBaseUrl's staging
     * branch, not a separate conf host.
     */
    public static String getConfUrl() {
        switch (env) {
        case "_test":
            return "http://conf.newsapp-test.example/";
        case "dev":
            return Pref.getString("api_conf", new String[]{"http://192.168.100.220:8042/"});
        case "staging":
        case "stagingnomin":
            return "http://api-staging.newsapp.example/";
        case "production":
        default:
            return "https://conf.newsapp.example/";
        }
    }

    /**
     * Dev reads api_ad, the same key that getNapUrl and getCapWebUrl read, so one stored value
     * redirects all three. The fixed test address keeps the nap-api path, while staging and
     * production point at the API host root.
     */
    public static String getNapApiUrl() {
        switch (env) {
        case "_test":
            return "http://nap.newsapp-test.example/nap-api/";
        case "dev":
            return Pref.getString("api_ad", new String[]{"http://192.168.100.220:8080/nap-api/"});
        case "staging":
        case "stagingnomin":
            return "http://api-staging.newsapp.example/";
        case "production":
        default:
            return "https://api.newsapp.example/";
        }
    }

    /**
     * Differs from getNapApiUrl only in the _test branch, which drops the nap-api path segment.
     * The dev branch passes the same key and the same built-in address as getNapApiUrl, so in dev
     * both methods return the same string.
     */
    public static String getNapUrl() {
        switch (env) {
            case "_test":
                return "http://nap.newsapp-test.example/";
            case "dev":
                return Pref.getString("api_ad", new String[]{"http://192.168.100.220:8080/nap-api/"});
            case "staging":
            case "stagingnomin":
                return "http://api-staging.newsapp.example/";
            case "production":
            default:
                return "https://api.newsapp.example/";
        }
    }

    /**
     * Dev shares the api_ad key, but the built-in address it passes is the host root rather than a
     * nap-api path. Production appends cap-web, while staging returns the bare staging host.
     * getUploadImgUrl builds its dev address on top of this value.
     */
    public static String getCapWebUrl() {
        switch (env) {
            case "_test":
                return "http://cap-web.newsapp-test.example/cap-web/";
            case "dev":
                return Pref.getString("api_ad", new String[]{"http://192.168.100.220:8080/"});
            case "staging":
            case "stagingnomin":
                return "http://api-staging.newsapp.example/";
            case "production":
            default:
                return "https://api.newsapp.example/cap-web/";
        }
    }

    /**
     * Only the _test key gets its own host. Dev, both staging keys, production and unknown keys
     * all return the production API root.
     */
    public static String getComponentUrl() {
        switch (env) {
            case "_test":
                return "https://component.newsapp-test.example/";
            case "dev":
                return "https://api.newsapp.example/";
            case "staging":
            case "stagingnomin":
                return "https://api.newsapp.example/";
            case "production":
            default:
                return "https://api.newsapp.example/";
        }
    }

    /**
     * Dev is a fixed LAN address with no Pref lookup, so storing a new api_ad value does not move
     * this endpoint, unlike the nap and cap-web getters.
     */
    public static String getTapApiUrl() {
        switch (env) {
            case "_test":
                return "http://tap.newsapp-test.example/nap-api/";
            case "dev":
                return "http://192.168.100.220:8080/nap-api/";
            case "staging":
            case "stagingnomin":
                return "http://api-staging.newsapp.example/";
            case "production":
            default:
                return "https://api.newsapp.example/";
        }
    }

    /**
     * Dev shares the test host, and both staging keys share the production rank host, so this
     * method yields only two distinct addresses.
     */
    public static String getGrowUrl() {
        switch (env) {
            case "_test":
                return "http://grow.newsapp-test.example/";
            case "dev":
                return "http://grow.newsapp-test.example/";
            case "staging":
            case "stagingnomin":
                return "https://rank.newsapp.example/";
            case "production":
            default:
                return "https://rank.newsapp.example/";
        }
    }

    /**
     * Returns a template with three %s slots, filled in order with userId, ticket and baseKey;
     * pkg=1 is fixed. In dev, the page path and query are appended to the api_mall preference, so
     * the stored value must end with a slash, as the built-in one does. getMallApiUrl returns that
     * same preference unchanged.
     */
    public static String getMallIndexUrl() {
        switch (env) {
            case "_test":
                return "http://mall.newsapp-test.example/mall/static/index.html?userId=%s&ticket=%s&baseKey=%s&pkg=1";
            case "dev":
                return Pref.getString("api_mall", new String[]{"http://192.168.100.49/mall/"}) + "static/index.html?userId=%s&ticket=%s&baseKey=%s&pkg=1";
            case "staging":
            case "stagingnomin":
                return "http://api-staging.newsapp.example/mall/static/index.html?userId=%s&ticket=%s&baseKey=%s&pkg=1";
            case "production":
            default:
                return "https://mall.newsapp.example/mall/static/index.html?userId=%s&ticket=%s&baseKey=%s&pkg=1";
        }
    }

    /**
     * The three non-production keys share one plain-http page. Production uses https and a page
     * name without the _new suffix.
     */
    public static String getWithdrawUrl() {
        switch (env) {
            case "_test":
                return "http://www.newsapp.example/xinwenzhuan2/1yuan_withdraw_new.html";
            case "dev":
                return "http://www.newsapp.example/xinwenzhuan2/1yuan_withdraw_new.html";
            case "staging":
            case "stagingnomin":
                return "http://www.newsapp.example/xinwenzhuan2/1yuan_withdraw_new.html";
            case "production":
            default:
                return "https://www.newsapp.example/xinwenzhuan2/1yuan_withdraw.html";
        }
    }

    /**
     * Dev reads the api_aijia preference. Both staging keys use a fixed private-network address
     * and port rather than a hostname.
     */
    public static String getInfoUrl() {
        switch (env) {
            case "_test":
                return "http://info.newsapp-test.example/";
            case "dev":
                return Pref.getString("api_aijia", new String[]{"http://192.168.100.131:9999/"});
            case "staging":
            case "stagingnomin":
                return "http://172.16.11.190:9850/";
            case "production":
            default:
                return "https://info.newsapp.example/";
        }
    }

    /**
     * Has no case for "dev" or "stagingnomin", so both fall to the default and get the production
     * reco host; only the plain "staging" key reaches the private staging address. getRecoUrl
     * returns identical values for each key.
     */
    public static String getRecoApiUrl() {
        switch (env) {
            case "_test":
                return "http://reco.newsapp-test.example/";
            case "staging":
                return "http://172.16.11.190:9750/";
            case "production":
            default:
                return "https://reco.newsapp.example/";
        }
    }

    /**
     * Same mapping as getRecoApiUrl, key for key, including dev and stagingnomin falling through
     * to the production host.
     */
    public static String getRecoUrl() {
        switch (env) {
            case "_test":
                return "http://reco.newsapp-test.example/";
            case "staging":
                return "http://172.16.11.190:9750/";
            case "production":
            default:
                return "https://reco.newsapp.example/";
        }
    }

    /**
     * Base for mall API calls. Dev returns the api_mall preference as is, the same value
     * getMallIndexUrl extends with the static page path and query.
     */
    public static String getMallApiUrl() {
        switch (env) {
            case "_test":
                return "http://mall.newsapp-test.example/mall/";
            case "dev":
                return Pref.getString("api_mall", new String[]{"http://192.168.100.49/mall/"});
            case "staging":
            case "stagingnomin":
                return "http://api-staging.newsapp.example/mall/";
            case "production":
            default:
                return "https://mall.newsapp.example/mall/";
        }
    }

    /**
     * The non-production keys share a test host on port 8000 with its own path prefix. Production
     * uses the https site with a different prefix, so the path layout is not the same between the
     * two.
     */
    public static String getWealHallUrl() {
        switch (env) {
            case "_test":
                return "http://www.newsapp-test.example:8000/newsearn/weal_hall.html";
            case "dev":
                return "http://www.newsapp-test.example:8000/newsearn/weal_hall.html";
            case "staging":
            case "stagingnomin":
                return "http://www.newsapp-test.example:8000/newsearn/weal_hall.html";
            case "production":
            default:
                return "https://www.newsapp.example/xinwenzhuan2/weal_hall.html";
        }
    }

    /**
     * Every branch points at the same collector host; only the project query parameter changes.
     * The three non-production keys send the _test project, and production and unknown keys send
     * the plain one.
     */
    public static String getDcsUrl() {
        switch (env) {
            case "_test":
                return "http://dcs.newsapp.example/data/v1?project=newsearn_test";
            case "dev":
                return "http://dcs.newsapp.example/data/v1?project=newsearn_test";
            case "staging":
            case "stagingnomin":
                return "http://dcs.newsapp.example/data/v1?project=newsearn_test";
            case "production":
            default:
                return "http://dcs.newsapp.example/data/v1?project=newsearn";
        }
    }

    /**
     * Dev reads the api_comment preference. The staging branch is the staging API host with a
     * non-default port, so it is not interchangeable with getApiBaseUrl's staging value.
     */
    public static String getCommentUrl() {
        switch (env) {
            case "_test":
                return "http://comment.newsapp-test.example/";
            case "dev":
                return Pref.getString("api_comment", new String[]{"http://192.168.100.131:7070/"});
            case "staging":
            case "stagingnomin":
                return "http://api-staging.newsapp.example:9650/";// 这里有个端口
            case "production":
            default:
                return "https://comment.newsapp.example/";
        }
    }

    /**
     * Test, dev and both staging keys share the rebate_center_test page, and production and
     * unknown keys use rebate_center. Every branch is plain http.
     */
    public static String getRebateCenterUrl() {
        switch (env) {
            case "_test":
                return "http://www.newsapp.example/xinwenzhuan2/rebate_center_test/index.html";
            case "dev":
                return "http://www.newsapp.example/xinwenzhuan2/rebate_center_test/index.html";
            case "staging":
            case "stagingnomin":
                return "http://www.newsapp.example/xinwenzhuan2/rebate_center_test/index.html";
            case "production":
            default:
                return "http://www.newsapp.example/xinwenzhuan2/rebate_center/index.html";
        }
    }

    /**
     * Same pattern as getRebateCenterUrl, with the cpw_center pages: the non-production keys share
     * the _test page, and production gets the live one.
     */
    public static String getCpwCenterUrl() {
        switch (env) {
            case "_test":
                return "http://www.newsapp.example/xinwenzhuan2/cpw_center_test/index.html";
            case "dev":
                return "http://www.newsapp.example/xinwenzhuan2/cpw_center_test/index.html";
            case "staging":
            case "stagingnomin":
                return "http://www.newsapp.example/xinwenzhuan2/cpw_center_test/index.html";
            case "production":
            default:
                return "http://www.newsapp.example/xinwenzhuan2/cpw_center/index.html";
        }
    }

    /**
     * Returns a complete endpoint ending in images/add rather than a base URL, so nothing should
     * be appended. The production branch sits on a different domain from the test host the other
     * keys share.
     */
    public static String getTwConsumerUploadUrl() {
        switch (env) {
            case "_test":
                return "http://consumer.newsapp-test.example/twconsumer/images/add";
            case "dev":
                return "http://consumer.newsapp-test.example/twconsumer/images/add";
            case "staging":
            case "stagingnomin":
                return "http://consumer.newsapp-test.example/twconsumer/images/add";
            case "production":
            default:
                return "http://consumer.adplatform.example/twconsumer/images/add";
        }
    }

    /**
     * Unlike getRecoApiUrl, this has a dev branch with its own fixed LAN address. "stagingnomin"
     * still has no case and falls through to the production host.
     */
    public static String getRecoAltUrl() {
        switch (env) {
            case "_test":
                return "http://reco.newsapp-test.example/";
            case "dev":
                return "http://192.168.100.131:9090/";
            case "staging":
                return "http://172.16.11.190:9750/";
            case "production":
            default:
                return "https://reco.newsapp.example/";
        }
    }

    // 优先使用配置下发的分享域名
    public static String getShareUrl() {
        // Reads both config domains before deciding. domainNameH5New wins when
        // StringUtil.isNotEmpty accepts it, otherwise domainNameNew is used, and the env switch is
        // the last resort. Each result is a template with four %s slots for id, userId,
        // environment and baseKey, in that order. A configured domain gets the same query
        // appended, so it should be a page address without its own query string.
        String url,
                urlNew = ConfigHolder.getConf().domainNameNew,
                h5Url = ConfigHolder.getConf().domainNameH5New;
        if (StringUtil.isNotEmpty(h5Url))
            url = h5Url + "?id=%s&userId=%s&environment=%s&baseKey=%s";
        else if (StringUtil.isNotEmpty(urlNew))
            url = urlNew + "?id=%s&userId=%s&environment=%s&baseKey=%s";
        else
            switch (env) {
                // This switch lists "staging" but not "stagingnomin", so that key falls to the
                // default and gets the production article page, not the test page.
                case "_test":
                    url = "http://www.newsapp.example/share2/xwz_article/article_314.html?id=%s&userId=%s&environment=%s&baseKey=%s";
                    break;
                case "dev":
                    url = "http://www.newsapp.example/share2/xwz_article/article_314.html?id=%s&userId=%s&environment=%s&baseKey=%s";
                    break;
                case "staging":
                    url = "http://www.newsapp.example/share2/xwz_article/article_314.html?id=%s&userId=%s&environment=%s&baseKey=%s";
                    break;
                case "production":
                default:
                    url = "https://www.newsapp.example/share2/xwz_article/article_three_new.html?id=%s&userId=%s&environment=%s&baseKey=%s";
                    break;
            }
        return url;
    }

    /**
     * A non-empty galleryDomainNameH5 replaces the env table entirely; there is no second config
     * key here. The fallback uses the same big_pic page for all keys, differing only in http for
     * the three listed non-production keys versus https for production.
     */
    public static String getGalleryShareUrl() {
        String url;
        String galleryH5 = ConfigHolder.getConf().galleryDomainNameH5;
        if (StringUtil.isNotEmpty(galleryH5))
            url = galleryH5 + "?id=%s&userId=%s&environment=%s&baseKey=%s";
        else
            switch (env) {
                case "_test":
                    url = "http://www.newsshare.example/share2/xwz_article/big_pic.html?id=%s&userId=%s&environment=%s&baseKey=%s";
                    break;
                case "dev":
                    url = "http://www.newsshare.example/share2/xwz_article/big_pic.html?id=%s&userId=%s&environment=%s&baseKey=%s";
                    break;
                case "staging":
                    url = "http://www.newsshare.example/share2/xwz_article/big_pic.html?id=%s&userId=%s&environment=%s&baseKey=%s";
                    break;
                case "production":
                default:
                    url = "https://www.newsshare.example/share2/xwz_article/big_pic.html?id=%s&userId=%s&environment=%s&baseKey=%s";
                    break;
            }
        return url;
    }

    /**
     * Same structure as getShareUrl, but driven by hotArticleDomainNameH5 alone, with no second
     * config fallback. Its env fallback pages match getShareUrl's key for key.
     */
    public static String getHotArticleShareUrl() {
        String url;
        String hotArticleH5 = ConfigHolder.getConf().hotArticleDomainNameH5;
        if (StringUtil.isNotEmpty(hotArticleH5))
            url = hotArticleH5 + "?id=%s&userId=%s&environment=%s&baseKey=%s";
        else
            switch (env) {
                case "_test":
                    url = "http://www.newsapp.example/share2/xwz_article/article_314.html?id=%s&userId=%s&environment=%s&baseKey=%s";
                    break;
                case "dev":
                    url = "http://www.newsapp.example/share2/xwz_article/article_314.html?id=%s&userId=%s&environment=%s&baseKey=%s";
                    break;
                case "staging":
                    url = "http://www.newsapp.example/share2/xwz_article/article_314.html?id=%s&userId=%s&environment=%s&baseKey=%s";
                    break;
                case "production":
                default:
                    url = "https://www.newsapp.example/share2/xwz_article/article_three_new.html?id=%s&userId=%s&environment=%s&baseKey=%s";
                    break;
            }
        return url;
    }

    /**
     * No config override. The template has three %s slots (id, userId, environment) followed by a
     * fixed isShare=true, with no baseKey. Test and dev use the pic_text_test page, while staging
     * already gets the production page.
     */
    public static String getPicTextShareUrl() {
        String url;
        switch (env) {
            case "_test":
                url = "http://www.newsapp.example/share2/xwz_article/pic_text_test.html?id=%s&userId=%s&environment=%s&isShare=true";
                break;
            case "dev":
                url = "http://www.newsapp.example/share2/xwz_article/pic_text_test.html?id=%s&userId=%s&environment=%s&isShare=true";
                break;
            case "staging":
                url = "https://www.newsapp.example/share2/xwz_article/pic_text.html?id=%s&userId=%s&environment=%s&isShare=true";
                break;
            case "production":
            default:
                url = "https://www.newsapp.example/share2/xwz_article/pic_text.html?id=%s&userId=%s&environment=%s&isShare=true";
                break;
        }
        return url;
    }

    /**
     * A three-slot template like getPicTextShareUrl. Test and dev go to a big_pic_test page on a
     * separate share host, and staging and production go to the https big_pic page. Unlike
     * getGalleryShareUrl, it carries isShare=true instead of baseKey and ignores the config.
     */
    public static String getBigPicShareUrl() {
        String url;
        switch (env) {
            case "_test":
                url = "http://www.newsapp2.example/share2/xwz_article/big_pic_test.html?id=%s&userId=%s&environment=%s&isShare=true";
                break;
            case "dev":
                url = "http://www.newsapp2.example/share2/xwz_article/big_pic_test.html?id=%s&userId=%s&environment=%s&isShare=true";
                break;
            case "staging":
                url = "https://www.newsshare.example/share2/xwz_article/big_pic.html?id=%s&userId=%s&environment=%s&isShare=true";
                break;
            case "production":
            default:
                url = "https://www.newsshare.example/share2/xwz_article/big_pic.html?id=%s&userId=%s&environment=%s&isShare=true";
                break;
        }
        return url;
    }

    /**
     * Every branch returns the same three-slot video page template, so the environment has no
     * effect on the result.
     */
    public static String getVideoUrl() {
        String url;
        switch (env) {
            case "_test":
                url = "http://www.newsapp.example/xwz_article/video.html?id=%s&userId=%s&environment=%s";
                break;
            case "dev":
                url = "http://www.newsapp.example/xwz_article/video.html?id=%s&userId=%s&environment=%s";
                break;
            case "staging":
                url = "http://www.newsapp.example/xwz_article/video.html?id=%s&userId=%s&environment=%s";
                break;
            case "production":
            default:
                url = "http://www.newsapp.example/xwz_article/video.html?id=%s&userId=%s&environment=%s";
                break;
        }
        return url;
    }

    /**
     * Returns a fixed help page with no placeholders. _test, dev and staging share the _test
     * variant, while production, "stagingnomin" and unknown keys get the live page.
     */
    public static String getXiaonengHelpUrl() {
        String url;
        switch (env) {
            case "_test":
                url = "http://www.newsapp.example/share2/xinwenzhuan_help/xiaoneng_test.html";
                break;
            case "dev":
                url = "http://www.newsapp.example/share2/xinwenzhuan_help/xiaoneng_test.html";
                break;
            case "staging":
                url = "http://www.newsapp.example/share2/xinwenzhuan_help/xiaoneng_test.html";
                break;
            case "production":
            default:
                url = "http://www.newsapp.example/share2/xinwenzhuan_help/xiaoneng.html";
                break;
        }
        return url;
    }

    /**
     * Same split as the help page: the test page for _test, dev and staging, and the https
     * master_index page otherwise, including for "stagingnomin".
     */
    public static String getMasterIndexUrl() {
        String url;
        switch (env) {
            case "_test":
                url = "http://www.newsapp.example/xinwenzhuan2/master_index_test.html";
                break;
            case "dev":
                url = "http://www.newsapp.example/xinwenzhuan2/master_index_test.html";
                break;
            case "staging":
                url = "http://www.newsapp.example/xinwenzhuan2/master_index_test.html";
                break;
            case "production":
            default:
                url = "https://www.newsapp.example/xinwenzhuan2/master_index.html";
                break;
        }
        return url;
    }

    /**
     * Staging already points at the production mall page; only _test and dev use the separate shop
     * test host.
     */
    public static String getMallHomeUrl() {
        String url;
        switch (env) {
            case "_test":
                url = "http://shop.newsapp-test.example/mall/static/index.html";
                break;
            case "dev":
                url = "http://shop.newsapp-test.example/mall/static/index.html";
                break;
            case "staging":
                url = "https://mall.newsapp.example/mall/static/index.html";
                break;
            case "production":
            default:
                url = "https://mall.newsapp.example/mall/static/index.html";
                break;
        }
        return url;
    }

    /**
     * Mirrors getMallHomeUrl with the historyList page, so for any key the two pages stay on the
     * same host.
     */
    public static String getMallHistoryUrl() {
        String url;
        switch (env) {
            case "_test":
                url = "http://shop.newsapp-test.example/mall/static/historyList.html";
                break;
            case "dev":
                url = "http://shop.newsapp-test.example/mall/static/historyList.html";
                break;
            case "staging":
                url = "https://mall.newsapp.example/mall/static/historyList.html";
                break;
            case "production":
            default:
                url = "https://mall.newsapp.example/mall/static/historyList.html";
                break;
        }
        return url;
    }

    /**
     * Unlike its neighbours, dev reads the api_game preference. Both staging keys are listed and
     * get the same test page, so "stagingnomin" does not fall through to production here.
     */
    public static String getFlappyBirdUrl() {
        switch (env) {
            case "_test":
                return "https://www.newsapp.example/xinwenzhuan2/flappybird/index_test.html";
            case "dev":
                return Pref.getString("api_game", new String[]{"https://www.newsapp.example/xinwenzhuan2/flappybird/index_test.html"});
            case "staging":
            case "stagingnomin":
                return "https://www.newsapp.example/xinwenzhuan2/flappybird/index_test.html";
            case "production":
            default:
                return "https://www.newsapp.example/xinwenzhuan2/flappybird/index.html";
        }
    }

    /**
     * The listed non-production keys use the port-8000 test host, and production uses the https
     * site, the same split and path layout as getWealHallUrl.
     */
    public static String getFaceToFaceShareUrl() {
        String url;
        switch (env) {
            case "_test":
                url = "http://www.newsapp-test.example:8000/newsearn/facetoface_share.html";
                break;
            case "dev":
                url = "http://www.newsapp-test.example:8000/newsearn/facetoface_share.html";
                break;
            case "staging":
                url = "http://www.newsapp-test.example:8000/newsearn/facetoface_share.html";
                break;
            case "production":
            default:
                url = "https://www.newsapp.example/xinwenzhuan2/facetoface_share.html";
                break;
        }
        return url;
    }

    /**
     * The full-URL counterpart of getAcceptApprenticePath. Both switch on the same keys, so for a
     * given env the path returned there is the last segment of this URL.
     */
    public static String getAcceptApprenticeUrl() {
        String url;
        switch (env) {
            case "_test":
                url = "http://www.newsapp.example/xinwenzhuan2/accept_apprentice_test.html";
                break;
            case "dev":
                url = "http://www.newsapp.example/xinwenzhuan2/accept_apprentice_test.html";
                break;
            case "staging":
                url = "http://www.newsapp.example/xinwenzhuan2/accept_apprentice_test.html";
                break;
            case "production":
            default:
                url = "https://www.newsapp.example/xinwenzhuan2/accept_apprentice.html";
                break;
        }
        return url;
    }

    /**
     * All keys reach the same rule page; only the scheme changes, http for _test, dev and staging,
     * and https otherwise.
     */
    public static String getMiniProgramRuleUrl() {
        String url;
        switch (env) {
            case "_test":
                url = "http://www.newsapp.example/xinwenzhuan2/miniProgranm/rule.html";
                break;
            case "dev":
                url = "http://www.newsapp.example/xinwenzhuan2/miniProgranm/rule.html";
                break;
            case "staging":
                url = "http://www.newsapp.example/xinwenzhuan2/miniProgranm/rule.html";
                break;
            case "production":
            default:
                url = "https://www.newsapp.example/xinwenzhuan2/miniProgranm/rule.html";
                break;
        }
        return url;
    }

    /**
     * Returns only a path beginning with a slash, with no host, using the same test/production
     * split as getAcceptApprenticeUrl.
     */
    public static String getAcceptApprenticePath() {
        String url;
        switch (env) {
            case "_test":
                url = "/accept_apprentice_test.html";
                break;
            case "dev":
                url = "/accept_apprentice_test.html";
                break;
            case "staging":
                url = "/accept_apprentice_test.html";
                break;
            case "production":
            default:
                url = "/accept_apprentice.html";
                break;
        }
        return url;
    }

    /**
     * The test page for _test, dev and staging; the https production page for production and
     * unknown keys, including "stagingnomin".
     */
    public static String getTomorrowIncomeUrl() {
        String url;
        switch (env) {
            case "_test":
                url = "http://www.newsapp.example/xinwenzhuan2/tomorrow_income_test.html";
                break;
            case "dev":
                url = "http://www.newsapp.example/xinwenzhuan2/tomorrow_income_test.html";
                break;
            case "staging":
                url = "http://www.newsapp.example/xinwenzhuan2/tomorrow_income_test.html";
                break;
            case "production":
            default:
                url = "https://www.newsapp.example/xinwenzhuan2/tomorrow_income.html";
                break;
        }
        return url;
    }

    /**
     * Test and dev use the port-8000 test host, while staging already shares the production
     * activity page.
     */
    public static String getAllPeopleStockUrl() {
        String url;
        switch (env) {
            case "_test":
                url = "http://www.newsapp-test.example:8000/newsearn/activity/activity_all_people_stock.html";
                break;
            case "dev":
                url = "http://www.newsapp-test.example:8000/newsearn/activity/activity_all_people_stock.html";
                break;
            case "staging":
                url = "https://www.newsapp.example/xinwenzhuan2/activity/activity_all_people_stock.html";
                break;
            case "production":
            default:
                url = "https://www.newsapp.example/xinwenzhuan2/activity/activity_all_people_stock.html";
                break;
        }
        return url;
    }

    /**
     * The page path is identical for each key; test and dev use http, and staging and production
     * use https.
     */
    public static String getHighRewardShareUrl() {
        String url;
        switch (env) {
            case "_test":
                url = "http://www.newsapp.example/share2/high_reward_share.html";
                break;
            case "dev":
                url = "http://www.newsapp.example/share2/high_reward_share.html";
                break;
            case "staging":
                url = "https://www.newsapp.example/share2/high_reward_share.html";
                break;
            case "production":
            default:
                url = "https://www.newsapp.example/share2/high_reward_share.html";
                break;
        }
        return url;
    }

    /**
     * Test and dev get the _test page, while staging and production share the live update page.
     */
    public static String getNewUserTaskUrl() {
        String url;
        switch (env) {
            case "_test":
                url = "http://www.newsapp.example/xinwenzhuan2/new_user_task_update_test.html";
                break;
            case "dev":
                url = "http://www.newsapp.example/xinwenzhuan2/new_user_task_update_test.html";
                break;
            case "staging":
                url = "https://www.newsapp.example/xinwenzhuan2/new_user_task_update.html";
                break;
            case "production":
            default:
                url = "https://www.newsapp.example/xinwenzhuan2/new_user_task_update.html";
                break;
        }
        return url;
    }

    /**
     * Test and dev use the share_buy_test folder, and staging and production use share_buy; the
     * page name is the same in both.
     */
    public static String getShareBuyUrl() {
        String url;
        switch (env) {
            case "_test":
                url = "http://www.newsapp.example/xinwenzhuan2/share_buy_test/android420.html";
                break;
            case "dev":
                url = "http://www.newsapp.example/xinwenzhuan2/share_buy_test/android420.html";
                break;
            case "staging":
                url = "https://www.newsapp.example/xinwenzhuan2/share_buy/android420.html";
                break;
            case "production":
            default:
                url = "https://www.newsapp.example/xinwenzhuan2/share_buy/android420.html";
                break;
        }
        return url;
    }

    /**
     * Unlike its neighbours, this uses the bare domain without the www prefix. Test and dev get
     * the _test page.
     */
    public static String getShareIncomeUrl() {
        String url;
        switch (env) {
            case "_test":
                url = "http://newsapp.example/xinwenzhuan2/share_income_test.html";
                break;
            case "dev":
                url = "http://newsapp.example/xinwenzhuan2/share_income_test.html";
                break;
            case "staging":
                url = "https://newsapp.example/xinwenzhuan2/share_income.html";
                break;
            case "production":
            default:
                url = "https://newsapp.example/xinwenzhuan2/share_income.html";
                break;
        }
        return url;
    }

    /**
     * Test and dev use the port-8000 test host, while staging and production share the https page
     * under the production path prefix.
     */
    public static String getNewUserReadRewardUrl() {
        String url;
        switch (env) {
            case "_test":
                url = "http://www.newsapp-test.example:8000/newsearn/new_user_read_reward.html";
                break;
            case "dev":
                url = "http://www.newsapp-test.example:8000/newsearn/new_user_read_reward.html";
                break;
            case "staging":
                url = "https://www.newsapp.example/xinwenzhuan2/new_user_read_reward.html";
                break;
            case "production":
            default:
                url = "https://www.newsapp.example/xinwenzhuan2/new_user_read_reward.html";
                break;
        }
        return url;
    }

    /**
     * Same split as getNewUserReadRewardUrl, for the donation page inside its own donation folder.
     */
    public static String getDonationUrl() {
        String url;
        switch (env) {
            case "_test":
                url = "http://www.newsapp-test.example:8000/newsearn/donation/donation.html";
                break;
            case "dev":
                url = "http://www.newsapp-test.example:8000/newsearn/donation/donation.html";
                break;
            case "staging":
                url = "https://www.newsapp.example/xinwenzhuan2/donation/donation.html";
                break;
            case "production":
            default:
                url = "https://www.newsapp.example/xinwenzhuan2/donation/donation.html";
                break;
        }
        return url;
    }

    /**
     * A complete upload endpoint rather than a base URL. Dev is derived from getCapWebUrl, so it
     * follows the api_ad preference. With getCapWebUrl's built-in host-root address, the path is
     * appended directly under the root, without the cap-web segment the other branches carry.
     * Staging and production share one http address.
     */
    public static String getUploadImgUrl() {
        String url;
        switch (env) {
            case "_test":
                url = "http://cap-web.newsapp-test.example/cap-web/ad/uploadImg/upload";
                break;
            case "dev":
                url = getCapWebUrl() + "ad/uploadImg/upload";
                break;
            case "staging":
                url = "http://api.newsapp.example/cap-web/ad/uploadImg/upload";
                break;
            case "production":
            default:
                url = "http://api.newsapp.example/cap-web/ad/uploadImg/upload";
                break;
        }
        return url;
    }

    /**
     * Test and dev use the port-8000 test host. Staging already shares the production ranking
     * page, and "stagingnomin" reaches it through the default.
     */
    public static String getRankingActivityUrl() {
        String url;
        switch (env) {
            case "_test":
                url = "http://www.newsapp-test.example:8000/newsearn/ranking_activity.html";
                break;
            case "dev":
                url = "http://www.newsapp-test.example:8000/newsearn/ranking_activity.html";
                break;
            case "staging":
                url = "https://www.newsapp.example/xinwenzhuan2/ranking_activity.html";
                break;
            case "production":
            default:
                url = "https://www.newsapp.example/xinwenzhuan2/ranking_activity.html";
                break;
        }
        return url;
    }

}
