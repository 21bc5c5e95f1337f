package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import standin.StandInServer.Call;
import standin.StandInServer.Refusal;
import standin.StandInServer.Route;
import standin.StandInState.Comment;
import standin.StandInState.Entry;
import standin.StandInState.Favorite;
import standin.StandInState.Pending;
import standin.StandInState.User;

/**
 * Stands in for the app's server endpoints: the route table of StandInServer and its handlers,
 * one per endpoint or group of like endpoints (the API classes in remote/api name them). Each
 * answer is computed from the request and StandInState; refusals carry the codes that
 * ApiErrorHandler and the models handle (420 bad parameters, 10001 phone, 10002 code, 20011 no
 * user, 70017 already claimed, 40002 balance).
 */
final class StandInRoutes {

    private static final String CLAIMED = "红包已领取";
    /** The feed's red-bag slots are hours counted from the stand-in's start (the app counts them down on its own clock). */
    private static final long FIRST_SLOT = System.currentTimeMillis();

    private StandInRoutes() {
    }

    static Map<String, Route> table() {
        Map<String, Route> t = new HashMap<>();
        // accounts (UserRemote, UserMobileApi)
        on(t, c -> vmUser(s().newUser(true), true), "user/registerAn");
        on(t, StandInRoutes::sendSms, "user/sms3", "user/mobile/smsForResetMobile");
        on(t, StandInRoutes::login, "user/registerLogin");
        on(t, StandInRoutes::wxLogin, "user/wxAuthNewAn", "user/wxBindV1");
        on(t, StandInRoutes::bindMobile, "user/bindMobile", "user/mobile/reset");
        on(t, StandInRoutes::resetPassword, "user/passReset");
        on(t, c -> { c.user().ticket = s().newTicket(); return ""; }, "user/logout");
        on(t, c -> o("userInvite", inviterOf(phone(c))), "invite/relFind");
        on(t, StandInRoutes::notRegistered, "user/notRegisterMobile");
        // conf (SystemApi, WordApi, ShareService)
        on(t, c -> s().seed.get("conf"), "conf/commonV3");
        on(t, c -> s().seed.get("confV1"), "conf/commonV1");
        on(t, c -> s().seed.get("activityConf"), "activityV1/conf/commonV1");
        on(t, c -> s().seed.get("pure"), "conf/isChannelVersionAdPure");
        on(t, c -> s().seed.get("version"), "version/updateAn", "version/updateMannualAn");
        on(t, StandInRoutes::wordSensible, "conf/isWordSensible");
        on(t, c -> o("imageUrl", seedStr("wechatMassImage")), "conf/wechatMassShare");
        on(t, StandInRoutes::shareConfig, "share/shareConfigV190123");
        on(t, StandInRoutes::replaceDomain, "grow/domain/replace");
        on(t, c -> weather(c.user()), "share/weather");
        // a blessing shared today (a bless* channel's share config) pays the share gold, once a day; 0 before it
        on(t, c -> s().count(c.user(), "blessing") > 0 && !c.user().claimed.contains("blessing:" + StandInState.today()) ? taskGold(c, "blessing", true, "shareGold") : 0, "share/blessing/completed");
        // news and videos (ChannelApi, NewsApi, VideoApi)
        on(t, c -> channels(c.user()), "api/type/list");
        on(t, StandInRoutes::bindChannels, "api/user/bind");
        on(t, StandInRoutes::newsPage, "api/news", "api/video/list");
        on(t, c -> topArticles(c.userOrNull()), "api/news/topArticle");
        on(t, StandInRoutes::newsItem, "api/news/feed");
        on(t, StandInRoutes::recommendations, "api/type/recom", "api/video/next");
        on(t, StandInRoutes::lockScreenNews, "api/lockScreenNews/getNews");
        on(t, c -> report(c.userOrNull(), "report:" + c.need("itemId")), "api/report");
        on(t, c -> report(c.user(), "videoReport:" + c.need("id")), "api/video/report");
        on(t, c -> readStats(c.user()), "share/masterReadPoster");
        on(t, c -> o("hasReward", s().count(c.user(), "lock") < s().reward("lockScreenTimesPerDay")), "lockScreenNews/getUserLockScreenNewsStatus");
        on(t, StandInRoutes::lockScreenReward, "lockScreenNews/readLockScreenNews");
        // comments and favourites (CommentApi, MessageApi)
        on(t, StandInRoutes::addComment, "api/comment/add");
        on(t, StandInRoutes::commentList, "api/comment/list");
        on(t, StandInRoutes::commentDetail, "api/comment/detail");
        on(t, StandInRoutes::praise, "api/comment/praise");
        on(t, c -> report(c.user(), "commentReport:" + c.need("commentId")), "api/re");
        on(t, c -> report(c.user(), "dislike:" + c.need("topicId")), "api/comment/dislike");
        on(t, StandInRoutes::upvote, "api/upvote", "api/upvote/cancel");
        on(t, StandInRoutes::articleLand, "api/comment/articleLand");
        on(t, StandInRoutes::addFavorite, "api/collect/add");
        on(t, StandInRoutes::deleteFavorites, "api/collect/del");
        on(t, StandInRoutes::favoriteList, "api/collect/list");
        on(t, StandInRoutes::commentMessages, "api/msg/list");
        // wallet, ledgers, exchange (RewardApi, IncomeApi, UserRemote)
        on(t, c -> wallet(c.user()), "credit/page");
        on(t, c -> ledger(c.user().goldLog, c.lng("lastTime", 0)), "credit/goldList");
        // IncomeDetailIndex reads the gold list's times in milliseconds, the cash list's in seconds
        on(t, c -> ledger(c.user().cashLog, c.lng("lastTime", 0), 1000), "credit/cashIncomeList");
        on(t, StandInRoutes::exchange, "credit/exchangeCurGold");
        // rewards
        on(t, StandInRoutes::refreshReward, "reward/refresh");
        on(t, StandInRoutes::extraReward, "reward/extra");
        on(t, StandInRoutes::creditCost, "credit/goldCost");
        on(t, StandInRoutes::giftAdd, "gift/goldAdd");
        on(t, StandInRoutes::creditKeyCost, "gift/goldCost", "gift/cost", "redbag/goldCost", "redbag/cost");
        on(t, StandInRoutes::openAllRedbags, "redbag/openAll");
        on(t, c -> punchStatus(c.user()), "punchTheClock/status");
        on(t, StandInRoutes::punch, "punchTheClock/addGold");
        // punchTheClock/addGold hands out no read task, so none is ever unfinished
        on(t, c -> { c.user(); return false; }, "taskDaily/isHasUnfinishedReadTask");
        on(t, c -> s().count(c.user(), "read"), "account/readTimes");
        on(t, StandInRoutes::messageReward, "taskDaily/rewardClickingPushMessage", "msg/clickingMsgMessage");
        on(t, c -> treasureConfig(c.user()), "activity/digTreasure/conf");
        on(t, StandInRoutes::digTreasure, "activity/digTreasure/succeed");
        on(t, StandInRoutes::walkData, "walk/index");
        on(t, StandInRoutes::walkGold, "walk/addGold");
        on(t, c -> turntable(c.user()), "ad/dial/getAdInfoV2");
        on(t, StandInRoutes::spin, "ad/dial/addTimes");
        on(t, StandInRoutes::spinGold, "ad/dial/addGold");
        on(t, StandInRoutes::turntableBox, "ad/dial/addGoldForBox");
        on(t, c -> { c.user().turntableDoubleCards++; return o(); }, "ad/dial/addDoubleCard", "ad/dial/addDoubleCardForBox");
        // tasks: each pays its gold once (a day for the daily ones); the answer is the gold
        on(t, c -> taskGold(c, "luckyRead:" + c.need("taskId"), true, "taskGold"), "task/addGoldForLuckyReadAd");
        on(t, c -> taskGold(c, "module:" + c.need("taskId"), false, "taskGold"), "task/finishModuleTask");
        on(t, c -> taskGold(c, "readAd:" + (c.str("taskId") == null ? "first" : c.str("taskId")), true, "taskGold"), "taskDaily/addGoldForReadAd");
        on(t, c -> taskGold(c, "daily:" + c.need("taskId"), true, "taskGold"), "taskDaily/finishV2");
        on(t, c -> taskGold(c, "task:" + c.need("taskId"), false, "taskGold"), "taskNew/finishV1");
        on(t, c -> taskGold(c, "luckyAd:" + c.need("adId"), true, "taskGold"), "taskLucky/ad/finish");
        on(t, StandInRoutes::cpaFinish, "taskLucky/ad/cpa/finish");
        on(t, c -> taskGold(c, "trial:" + c.need("adId"), true, "taskGold") > 0, "activity/trial/addGold");
        on(t, c -> { int gold = taskGold(c, "highShare:" + c.need("article_id"), false, "shareGold"); s().countUp(c.user(), "highShare"); return gold; }, "taskDaily/highRewardShare");
        // showOrAddIncome true: the income page was shown (counted); false: the share pays its gold once a day
        on(t, c -> "true".equals(c.str("showOrAddIncome")) ? s().countUp(c.user(), "incomeShown") : taskGold(c, "shareIncome", true, "shareGold"), "taskDaily/newShareIncome");
        on(t, c -> taskGold(c, "notice", true, "taskGold"), "taskNew/finishNoticeTask");
        on(t, c -> taskGold(c, "boxShare:" + c.user().profile.get("box") + ":" + c.str("channel"), false, "shareGold"), "task/treasureBoxShare"); // each channel once a box
        on(t, StandInRoutes::openTreasureBox, "task/openTreasureBox");
        on(t, c -> taskBubble(c.user()), "task/bubbleNew");
        on(t, c -> newUserRemind(c.user()), "taskNew/remind");
        on(t, c -> newUserCashList(c.user()), "taskNew/cashList");
        on(t, c -> retainTasks(c.user()), "task/retain/list");
        on(t, c -> readTask(c.user()), "task/read/msg");
        on(t, c -> superDownload(c.user()), "taskLucky/video/download/conf");
        on(t, StandInRoutes::yomobToast, "taskLucky/yomob/toast");
        on(t, c -> seedOf(c, "appId"), "appId/findUserAppId");
        on(t, c -> o("stock", c.user().stock, "unReceivedGold", 0), "activityV1/stock/getStockBannerConf");
        on(t, c -> o("showStockBanner", c.user().stock > 0), "activityV1/stock/showStockBanner");
        on(t, c -> shareTask(c.user()), "taskDaily/weekShareArticleTimesForClient");
        on(t, c -> tomorrowIncome(c.user()), "expectedIncome/showForH5");
        on(t, c -> !c.user().claimed.contains("profile"), "userShow/showBubble"); // 完善资料 until the profile's reward is paid
        on(t, c -> { c.user(); return s().list("banners"); }, "banner/list");
        // master and apprentices (TaskService, MasterApi)
        on(t, c -> o("goldMaster", apprentices(c.user()).size() >= 1, "treasureBoxCountDown", boxCountDown(c.user())), "taskMa/statsV2");
        on(t, StandInRoutes::authPage, "taskMa/authPage");
        on(t, c -> s().list("masterLevels"), "taskMa/getMasterLevelConfig");
        on(t, c -> o("isShowFirstInviteTips", !c.user().firstInviteShown), "taskMa/getFirstInviteStatus");
        on(t, c -> { c.user().firstInviteShown = true; return o(); }, "taskMa/changeFirstInviteStatus");
        on(t, c -> o("tip", false, "apprenticeId", 0), "taskMa/robotApprentice");
        on(t, StandInRoutes::awakenPage, "taskMa/awakenPage");
        on(t, c -> report(c.user(), "awaken:" + c.str("apprenticeId")), "taskMa/awakenFinish");
        on(t, c -> o("gold", Optional.ofNullable(c.user().counts.remove("awakenGold:" + StandInState.today())).orElse(0)), "taskMa/awakenCheck"); // shown once
        // messages (MessageApi)
        on(t, StandInRoutes::messagePage, "msg/sysPage", "msg/splashPage");
        on(t, c -> unread(c.user()), "msg/sysUnread");
        on(t, StandInRoutes::markRead, "msg/sysUnreadUpdate");
        on(t, c -> splashMessages(c.user()), "msg/splashValid");
        on(t, StandInRoutes::popMessage, "msg/InviteEarnBounce");
        // profile and settings
        on(t, c -> personalInfo(c.user()), "userShow/findInfo");
        on(t, StandInRoutes::updateInfo, "userShow/insertOrUpdateInfo");
        on(t, c -> o("isPushWeather", c.user().pushWeather, "isPushArticle", c.user().pushArticle), "userconf/get");
        on(t, c -> { c.user().pushWeather = c.num("isPushWeather", 1); return ""; }, "userconf/pushWeather");
        on(t, c -> { c.user().pushArticle = c.num("isPushArticle", 1); return ""; }, "userconf/pushArticle");
        on(t, c -> { c.user().profile.put("lbs", c.str("lat") + "," + c.str("lng")); return o(); }, "userLbs/add");
        // the mall host ("P" endpoints: userId and ticket as parameters)
        on(t, c -> bare(c.user().address), "api/user/getAddress");
        on(t, StandInRoutes::saveAddress, "api/user/saveAddress");
        on(t, c -> bare(account(c.user(), "wechatNickname", "wechatImage", "name", "idCard")), "api/user/getWechatAccount");
        on(t, StandInRoutes::saveWechatAccount, "api/user/saveWechatAccount");
        on(t, c -> bare(account(c.user(), "realName", "idCard", "aliNickname", "aliImage")), "api/user/getAliAccount");
        on(t, c -> o("infoAndSign", "apiname=com.alipay.account.auth&app_id=stand_in&target_id=" + c.user().id), "api/user/authParam");
        on(t, StandInRoutes::aliUserInfo, "api/user/authAliUserInfo");
        on(t, StandInRoutes::saveIdCard, "api/user/saveAccountIdCard");
        // type 3 WeChat, 4 Alipay (WxInfo, AliInfo): may the account be bound or changed now; not once withdrawals were paid to it
        on(t, c -> bare(o("result", !(c.user().payAccount.containsKey(c.num("type", 4) == 3 ? "wechatNickname" : "aliNickname") && !c.user().orders.isEmpty()))), "api/user/checkOrderAccount");
        on(t, c -> bare(payInfo(c.user())), "api/user/getPersonalCenter");
        on(t, c -> o("content", seedStr("mallCashGuide")), "api/user/cashGuide");
        on(t, c -> seedOf(c, "welMall"), "api/user/welMallEntry");
        on(t, StandInRoutes::orderPage, "api/order/list");
        on(t, StandInRoutes::createOrder, "api/order/create");
        // ads (AdApi, SystemApi): the seed's ad data; reports are counted
        on(t, c -> splash(), "ad/openScreen");
        on(t, c -> splashInfo(), "ad/openScreenAdInfo");
        on(t, StandInRoutes::adConfig, "ad/getAdInfoV3");
        on(t, StandInRoutes::ads, "ad/ads");
        on(t, StandInRoutes::ads3rd, "ad/get3rdAdInfo");
        on(t, c -> report(c.userOrNull(), "ad:" + c.route + ":" + c.str("adId")), "ad/clickAd", "ad/impAd", "ad/logAd",
                "ad-data-web/ad/data/process", "ad/uploadPkgs", "activity/trial/report", "cpw/share");
        on(t, c -> miniVideoDetailAds(), "ad/miniVedioDetailAdInfo");
        on(t, c -> miniVideoListAds(), "ad/miniVedioListAdInfo");
        // CPA offers are the seed's cpa apps (a deep task of one with screenshot rules: uploaded images, checked on submission)
        on(t, c -> cpaList(c.user()), "ad/app/getAdInfoV2");
        on(t, c -> cpaInfo(c.user(), cpaAd(c.need("adId"))), "ad/app/refresh");
        on(t, c -> { report(c.user(), "cpa:" + c.route + ":" + c.need("adId")); return o("ret", 0); }, "ad/app/abandonTask", "ad/app/installError", "ad/app/uninstall");
        on(t, c -> { c.user(); return screenshotTask(c.need("adId")); }, "ad/app/getScreenshotDetail");
        on(t, StandInRoutes::uploadScreenshot, "ad/app/uploadScreenshot");
        on(t, StandInRoutes::uploadImage, "ad/uploadImg/upload");
        on(t, c -> o("readNum", s().countUp(c.user(), "ddz:" + c.need("adId"))), "ad/ddz/addReadTimes");
        // the gold-coin reward toast's ad: the seed's goldToastAd (type 6, its details from ad/get3rdAdInfo) to a user the operator serves it to, else none
        on(t, c -> "1".equals(c.user().profile.get("goldToastAd")) ? o("adInfo", o("id", s().seed.getAsJsonObject("goldToastAd").get("id"), "type", s().seed.getAsJsonObject("goldToastAd").get("type"))) : o(), "ad/goldcoinToastAdInfo");
        // the ad network's URLs that view-id ads carry (AdApi.getGdtAd reads them bare): a click answers the ad's landing page, an impression the tracking URLs to ping
        on(t, c -> bare(o("url", base() + "h5/ad_" + c.need("adId") + ".html")), "gdt/click");
        on(t, c -> bare(o("urls", Collections.singletonList(base() + "gdt/track?adId=" + c.need("adId") + "&event=imp"))), "gdt/imp");
        on(t, c -> bare(o()), "gdt/track");
        // walk-to-earn's page ad: the seed's walk index ads (Baidu, Pangle, Torch) in turn, one a visit of the page today
        on(t, c -> walkAd(c.user(), "walkIndexAds"), "ad/walk/indexAd");
        // walk-to-earn's doubling ad: a video the ad host serves (ad/get3rdAdInfo); the claim overlay's pop-up ad: the walk pop-up ads in turn
        on(t, c -> { JsonObject ad = s().seed.getAsJsonObject("walkDoubleAd"); return o("doubleAd", o("adId", ad.get("id"), "type", ad.get("type"), "ext", ad.get("ext")), "popUpAd", walkAd(c.user(), "walkPopUpAds")); }, "ad/walk/popUpAndDoubleAd");
        on(t, StandInRoutes::yomobAds, "ad/yomob");
        // the yomob ad's monitor pings; a click ping today makes the mini-program visit pay once (taskLucky/yomob/toast)
        on(t, c -> { if (c.route.endsWith("click")) s().claim(c.user(), "yomobClick:" + StandInState.today()); return bare(o()); }, "yomob/show", "yomob/click");
        on(t, c -> o("shareUrlStatus", flag(c, "shareUrl"), "sharePicStatus", flag(c, "sharePic"), "addGoldStatus", flag(c, "addGold")), "cpw/findCpwFeedRecord");
        on(t, StandInRoutes::cpwFlags, "cpw/updateCpwFeedRecord");
        // the ad's share gold once, unless the page paid its feed credit instead (isNeedAddGold false); either way the claim is recorded
        on(t, c -> {
            String claim = "cpw:" + c.need("adId") + ":addGold";
            if ("true".equals(c.str("isNeedAddGold"))) return o("addGold", taskGold(c, claim, false, "shareGold"));
            s().claim(c.user(), claim);
            return o("addGold", 0);
        }, "cpw/addGoldForCpwInFeed");
        on(t, c -> o("ownGold", s().count(c.user(), "appletGold"), "otherGold", 0), "applet/income");
        on(t, c -> applets(c.user()), "applet/list");
        on(t, c -> o("hasUseGold", "0", "hasRedBag", false), "applet/use/start");
        on(t, StandInRoutes::appletGold, "applet/use/addGold", "applet/redBag");
        return t;
    }

    private static void on(Map<String, Route> t, Route r, String... paths) {
        for (String p : paths) t.put(p, r);
    }

    static StandInState s() {
        return StandInServer.state;
    }

    /** A JSON object from key, value pairs. */
    static Map<String, Object> o(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** A model the app reads without the envelope. */
    static StandInServer.Reply bare(Object body) {
        return StandInServer.json(body);
    }

    private static String seedStr(String key) {
        return s().seed.get(key).getAsString();
    }

    private static JsonElement seedOf(Call c, String key) {
        c.user();
        return s().seed.get(key);
    }

    private static Object report(User u, String what) {
        if (u != null) s().countUp(u, what);
        return o();
    }

    // ------------------------------------------------------------------ accounts

    private static Map<String, Object> vmUser(User u, boolean firstLogin) {
        return o("userId", u.id, "ticket", u.ticket, "mobile", u.mobile, "openId", u.openId, "avatarUrl", u.avatarUrl,
                "nickName", u.nickName, "createTime", u.createTime, "filterRegion", false, "anonymous", u.anonymous,
                "firstLogin", firstLogin, "inviteCode", u.id);
    }

    private static String phone(Call c) {
        String mobile = c.str("mobile");
        if (mobile == null || !mobile.matches("1\\d{10}")) throw new Refusal(10001, "手机号码格式不正确");
        return mobile;
    }

    private static String code(Call c, String mobile) {
        String code = c.str("verifyCode");
        if (code == null || code.isEmpty() || !code.equals(s().smsCodes.get(mobile))) throw new Refusal(10002, "验证码错误");
        return code;
    }

    private static Object sendSms(Call c) {
        String mobile = phone(c);
        if (c.route.startsWith("user/mobile/")) takenByOther(c.user(), mobile);
        s().newSmsCode(mobile);
        return o("isUseVoiceSms", false);
    }

    private static void takenByOther(User u, String mobile) {
        User other = s().byMobile(mobile);
        if (other != null && other != u) throw new Refusal(10010, "该手机号已经存在，请换一个手机号绑定");
    }

    /** A guest named by tmpUserId becomes the new account, keeping its coins. */
    private static User guestOrNew(Call c) {
        User guest = Call.blank(c.str("tmpUserId")) ? null : s().users.get(c.str("tmpUserId"));
        return guest != null && guest.anonymous && guest.mobile == null && guest.openId == null ? guest : s().newUser(false);
    }

    private static int inviter(Call c) {
        String invite = c.str("userInvite");
        if (invite == null || invite.isEmpty()) return 0;
        if (!s().users.containsKey(invite)) throw new Refusal(80010, "邀请码错误，请输入正确的邀请码");
        return Integer.parseInt(invite);
    }

    /**
     * By code (a new number signs up, taking over the guest in tmpUserId) or by password. An
     * account signed in again gets a new ticket, so the earlier session's is refused (20012).
     */
    private static Object login(Call c) {
        String mobile = phone(c);
        User u = s().byMobile(mobile);
        boolean first = false;
        if (c.str("verifyCode") != null) {
            String code = code(c, mobile);
            int inviter = u == null ? inviter(c) : 0;
            s().takeSmsCode(mobile, code);
            if (u == null) {
                u = guestOrNew(c);
                u.mobile = mobile;
                u.profile.put("invitedBy", String.valueOf(inviter));
                first = true;
            }
        } else {
            String password = c.str("password");
            if (u == null) throw new Refusal(20002, "该手机号未注册，请直接注册");
            if (password == null || !password.equals(u.password)) throw new Refusal(20003, "密码不正确");
        }
        if (!first) u.ticket = s().newTicket();
        u.anonymous = false;
        return vmUser(u, first);
    }

    /** The WeChat account an auth code stands for (no WeChat server here to exchange it). */
    private static String openId(Call c) {
        String authCode = c.str("authCode");
        if (authCode == null || authCode.isEmpty()) throw new Refusal(20021, "微信授权失败");
        return "o" + md5(authCode).substring(0, 20).toLowerCase();
    }

    private static Object wxLogin(Call c) {
        String openId = openId(c);
        User u = s().byOpenId(openId);
        if (c.route.equals("user/wxBindV1")) {
            User me = c.user();
            if (u != null && u != me) throw new Refusal(20008, "微信已绑定，请使用其他微信绑定");
            me.openId = openId;
            me.nickName = "微信用户" + openId.substring(1, 7);
            return vmUser(me, false);
        }
        boolean first = u == null;
        if (first) {
            int inviter = inviter(c);
            u = guestOrNew(c);
            u.openId = openId;
            u.nickName = "微信用户" + openId.substring(1, 7);
            u.profile.put("invitedBy", String.valueOf(inviter));
        }
        if (!first) u.ticket = s().newTicket();
        u.anonymous = false;
        return vmUser(u, first);
    }

    private static Object bindMobile(Call c) {
        User u = c.user();
        String mobile = phone(c);
        takenByOther(u, mobile);
        s().takeSmsCode(mobile, code(c, mobile));
        u.mobile = mobile;
        u.anonymous = false;
        return c.route.equals("user/bindMobile") ? vmUser(u, false) : o();
    }

    private static Object resetPassword(Call c) {
        String mobile = phone(c);
        String password = c.str("password");
        if (password == null || !password.matches("[0-9A-Za-z]{6,22}")) throw new Refusal(20004, "请输入6-22位数字或字母密码");
        String code = code(c, mobile);
        User u = s().byMobile(mobile);
        if (u == null) throw new Refusal(20011, "用户不存在");
        s().takeSmsCode(mobile, code);
        u.password = password;
        return "";
    }

    private static int inviterOf(String mobile) {
        User u = s().byMobile(mobile);
        return u == null ? 0 : Integer.parseInt(u.profile.getOrDefault("invitedBy", "0"));
    }

    private static Object notRegistered(Call c) {
        c.user();
        List<String> out = new ArrayList<>();
        for (String m : c.need("mobiles").split(",")) {
            if (!m.isEmpty() && s().byMobile(m) == null) out.add(m);
        }
        return out;
    }

    // ------------------------------------------------------------------ conf and sharing

    private static Object wordSensible(Call c) {
        String word = c.need("word");
        boolean sensible = false;
        for (JsonElement w : s().list("sensitiveWords")) sensible |= word.contains(w.getAsString());
        return StandInServer.text("text/plain", String.valueOf(sensible));
    }

    private static Object shareConfig(Call c) {
        User u = c.user();
        String channel = c.need("channel");
        if (channel.startsWith("bless")) s().countUp(u, "blessing"); // the blessing page's share
        JsonObject share = s().seed.getAsJsonObject("share");
        Map<String, Object> config = o("ch", channel, "sch", share.get("sch"), "type", share.get("type"), "title", share.get("title"),
                "body", share.get("body"), "imageUrl", share.get("imageUrl"), "imageListStr", share.get("imageListStr"), "question", share.get("question"),
                "answer", share.get("answer"), "apprenticeCount", apprentices(u).size(),
                "downloadUrl", base() + "h5/share.html?ch=" + channel + "&userId=" + u.id);
        // a channel's own share (a poster: its type, background images and QR code place) overrides the common one
        JsonObject own = share.has("channels") ? share.getAsJsonObject("channels").getAsJsonObject(channel) : null;
        if (own != null) for (Map.Entry<String, JsonElement> e : own.entrySet()) config.put(e.getKey(), e.getValue());
        return config;
    }

    /** The share URL moved onto the stand-in's own host, as the share pool's domain would be. */
    private static Object replaceDomain(Call c) {
        String url = c.need("shareurl");
        try { // the app encodes the link once more than the form does
            url = java.net.URLDecoder.decode(url, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        int host = url.indexOf("://");
        int path = host < 0 ? -1 : url.indexOf('/', host + 3);
        return bare(o("shareurl", base() + (path < 0 ? "" : url.substring(path + 1))));
    }

    private static Object weather(User u) {
        Map<String, Object> w = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : s().seed.getAsJsonObject("weather").entrySet()) w.put(e.getKey(), e.getValue());
        w.put("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        return w;
    }

    private static String base() {
        return s().seed.getAsJsonObject("conf").get("articleUrl").getAsString().replace("article.html", "");
    }

    // ------------------------------------------------------------------ news

    private static Object channels(User u) {
        List<Object> data = new ArrayList<>();
        List<String> bound = u.channels;
        if (bound != null) {
            for (String id : bound) {
                JsonObject ch = channel(id);
                if (ch != null) data.add(o("name", ch.get("name"), "typeId", id, "state", 1));
            }
        }
        for (JsonElement e : s().list("channels")) {
            JsonObject ch = e.getAsJsonObject();
            String id = ch.get("typeId").getAsString();
            if (bound == null || !bound.contains(id)) {
                data.add(o("name", ch.get("name"), "typeId", id, "state", bound == null && ch.get("chosen").getAsBoolean() ? 1 : 0));
            }
        }
        return o("data", data, "hasBind", bound != null);
    }

    private static JsonObject channel(String typeId) {
        for (JsonElement e : s().list("channels")) {
            if (e.getAsJsonObject().get("typeId").getAsString().equals(typeId)) return e.getAsJsonObject();
        }
        return null;
    }

    private static Object bindChannels(Call c) {
        User u = c.user();
        String typeIds = c.str("typeIds");
        if (typeIds == null) throw new Refusal(420, "请求参数不正确");
        List<String> ids = new ArrayList<>();
        for (String id : typeIds.split(",")) {
            if (channel(id) != null && !ids.contains(id)) ids.add(id);
        }
        u.channels = ids;
        return o();
    }

    /** The seed items of a list: the feed (null, "rec"), hot (26), videos, mini videos (27), or a channel. */
    private static List<JsonObject> pool(String typeId) {
        List<JsonObject> pool = new ArrayList<>();
        for (JsonObject item : s().items()) {
            String type = item.get("typeId").getAsString();
            boolean video = item.has("media");
            boolean pinned = item.has("priority") && item.get("priority").getAsInt() > 13;
            boolean in;
            if (typeId == null || typeId.isEmpty() || "rec".equals(typeId)) in = !video && !pinned;
            else if ("26".equals(typeId)) in = item.has("hot");
            else in = type.equals(typeId);
            if (in) pool.add(item);
        }
        return pool;
    }

    /**
     * The next page of a list for this user. direction 2 (a first load) starts from the top; a
     * refresh or load-more goes on from where the user's last page ended, round the list again
     * once it is through, as a feed does.
     */
    private static Object newsPage(Call c) {
        User u = c.user();
        boolean videos = c.route.equals("api/video/list");
        String typeId = c.str("typeId");
        if (typeId == null || typeId.isEmpty()) typeId = videos ? "video" : "rec";
        List<JsonObject> pool = pool(typeId);
        String key = c.route + ":" + typeId;
        int from = c.num("direction", 2) == 2 || u.cursors.get(key) == null ? 0 : u.cursors.get(key);
        int size = Math.min(videos ? 6 : 10, pool.size());
        List<Object> page = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (int i = 0; i < size; i++) page.add(newsKH(pool.get((from + i) % pool.size()), u, now - i));
        u.cursors.put(key, pool.isEmpty() ? 0 : (from + size) % pool.size());
        return page;
    }

    private static Map<String, Object> newsKH(JsonObject item, User u, long exposure) {
        String id = item.get("id").getAsString();
        boolean video = item.has("media");
        List<Object> thumbs = new ArrayList<>();
        if (item.has("thumbs")) for (JsonElement t : item.getAsJsonArray("thumbs")) thumbs.add(o("url", t));
        if (item.has("thumbImage")) thumbs.add(o("url", item.get("thumbImage")));
        int upvotes = 0;
        for (User other : s().users.values()) if (other.upvoted.contains(id)) upvotes++;
        return o("id", id, "title", item.get("title"), "typeName", item.get("typeName"), "typeId", item.get("typeId"),
                "url", video ? item.get("media").getAsString() : base() + "article.html?id=" + id,
                "duration", item.get("duration"), "isVideo", video ? 1 : 0, "views", item.get("views"),
                "viewTimes", item.get("views"), "uperName", item.get("uperName"), "thumbArr", thumbs,
                "thumbMode", video ? 3 : item.get("thumbMode").getAsInt(), "thumbImage", item.get("thumbImage"),
                "pubTime", item.get("pubTime"), "exposureTime", exposure,
                "priority", item.has("priority") ? item.get("priority").getAsInt() : 0,
                "commentNum", topComments(id).size(), "upvoteNum", upvotes, "hasUpvoted", u != null && u.upvoted.contains(id));
    }

    private static Object topArticles(User u) {
        List<Object> out = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (JsonObject item : s().items()) {
            if (item.has("priority") && item.get("priority").getAsInt() > 13) out.add(newsKH(item, u, now));
        }
        return out;
    }

    private static Object newsItem(Call c) {
        JsonObject item = s().item(c.need("id"));
        if (item == null) throw new Refusal(420, "文章不存在");
        return newsKH(item, c.userOrNull(), System.currentTimeMillis());
    }

    /** Others of the same list after the given one: related articles, or the next video. */
    private static Object recommendations(Call c) {
        String id = c.need("article_id");
        JsonObject item = s().item(id);
        if (item == null) throw new Refusal(420, "文章不存在");
        List<JsonObject> pool = pool(item.get("typeId").getAsString());
        int at = pool.indexOf(item);
        int n = c.route.equals("api/video/next") ? 1 : Math.min(5, pool.size() - 1);
        List<Object> out = new ArrayList<>();
        for (int i = 1; i <= n && pool.size() > 1; i++) out.add(newsKH(pool.get((at + i) % pool.size()), c.userOrNull(), System.currentTimeMillis()));
        return out;
    }

    /** Lock-screen and notice articles: the feed's articles after the one last shown (id). */
    private static Object lockScreenNews(Call c) {
        User u = c.user();
        List<JsonObject> pool = pool(null);
        int at = Math.max(-1, pool.indexOf(s().item(c.str("id") == null ? "" : c.str("id"))));
        List<Object> out = new ArrayList<>();
        for (int i = at + 1; i < pool.size() && out.size() < 5; i++) {
            Map<String, Object> news = newsKH(pool.get(i), u, System.currentTimeMillis());
            // The lock screen's picture is the article's first picture; its text the article's opening.
            JsonObject item = pool.get(i);
            news.put("lockPic", item.has("thumbs") && item.getAsJsonArray("thumbs").size() > 0 ? item.getAsJsonArray("thumbs").get(0) : item.get("thumbImage"));
            news.put("lockDesc", item.get("body"));
            out.add(news);
        }
        return out;
    }

    private static Object lockScreenReward(Call c) {
        User u = c.user();
        if (s().count(u, "lock") >= s().reward("lockScreenTimesPerDay")) return o("amount", 0);
        s().countUp(u, "lock");
        int gold = s().reward("lockScreenGold");
        s().addGold(u, gold, "锁屏阅读奖励");
        return o("amount", gold);
    }

    private static Object readStats(User u) {
        int total = 0;
        for (Entry e : u.goldLog) if (e.desc.equals("阅读奖励")) total += e.amount;
        int pieces = 0;
        for (String k : u.claimed) if (k.startsWith("read:")) pieces++;
        return o("readTotalReward", total, "readPieces", String.valueOf(pieces),
                "readDays", String.valueOf((System.currentTimeMillis() - u.createTime) / 86400000L + 1),
                "readBooks", "0", "riceAndOil", "0", "showPic", "", "showReadShare", pieces > 0);
    }

    // ------------------------------------------------------------------ comments and favourites

    private static List<Comment> topComments(String topicId) {
        List<Comment> out = new ArrayList<>();
        for (Comment cm : s().comments) if (cm.parentId == null && cm.topicId.equals(topicId)) out.add(0, cm);
        return out;
    }

    private static List<Comment> replies(Comment parent) {
        List<Comment> out = new ArrayList<>();
        for (Comment cm : s().comments) if (parent.id.equals(cm.parentId)) out.add(0, cm);
        return out;
    }

    private static Comment comment(String id) {
        for (Comment cm : s().comments) if (cm.id.equals(id)) return cm;
        throw new Refusal(420, "评论不存在");
    }

    /** type 2 answers a comment (topicId is the comment's id); else a comment on an article or video. */
    private static Object addComment(Call c) {
        User u = c.user();
        Comment cm = new Comment();
        cm.content = c.need("content");
        cm.type = c.num("type", 0);
        String topicId = c.need("topicId");
        if (cm.type == 2) {
            Comment parent = comment(topicId);
            cm.parentId = parent.id;
            cm.topicId = parent.topicId;
        } else {
            cm.topicId = topicId;
        }
        cm.id = s().nextId("c");
        cm.userId = u.id;
        cm.name = u.nickName;
        cm.img = u.avatarUrl;
        cm.replyName = c.str("replyName");
        cm.time = System.currentTimeMillis();
        s().comments.add(cm);
        return vmComment(cm, u);
    }

    private static Map<String, Object> vmComment(Comment cm, User u) {
        List<Comment> replies = replies(cm);
        Comment first = replies.isEmpty() ? null : replies.get(replies.size() - 1);
        return o("id", cm.id, "name", cm.name, "img", cm.img, "userId", cm.userId, "content", cm.content,
                "date", new SimpleDateFormat("MM-dd HH:mm").format(new Date(cm.time)), "replyName", cm.replyName,
                "praiseCount", cm.praisedBy.size(), "isPraised", u != null && cm.praisedBy.contains(u.id),
                "commentNum", replies.size(), "firstId", first == null ? null : first.id,
                "firstName", first == null ? null : (first.name == null ? "用户ID:" + first.userId : first.name),
                "firstComment", first == null ? null : first.content, "firstReplyName", first == null ? null : first.replyName);
    }

    private static List<Object> slice(List<?> all, Call c, java.util.function.Function<Object, Object> f) {
        int offset = Math.max(0, c.num("offset", 0));
        int count = Math.max(1, c.num("count", 20));
        List<Object> out = new ArrayList<>();
        for (int i = offset; i < all.size() && i < offset + count; i++) out.add(f.apply(all.get(i)));
        return out;
    }

    private static Object commentList(Call c) {
        User u = c.userOrNull();
        return slice(topComments(c.need("topicId")), c, cm -> vmComment((Comment) cm, u));
    }

    private static Object commentDetail(Call c) {
        User u = c.userOrNull();
        Comment cm = comment(c.need("commentId"));
        return o("comment", vmComment(cm, u), "replies", slice(replies(cm), c, r -> vmComment((Comment) r, u)));
    }

    private static Object praise(Call c) {
        User u = c.user();
        comment(c.need("commentId")).praisedBy.add(u.id);
        return o();
    }

    private static Object upvote(Call c) {
        User u = c.user();
        String topicId = c.need("topicId");
        if (c.route.endsWith("cancel")) u.upvoted.remove(topicId);
        else u.upvoted.add(topicId);
        return o();
    }

    private static Favorite favorite(User u, String topicId) {
        for (Favorite f : u.favorites) if (f.topicId.equals(topicId)) return f;
        return null;
    }

    private static Object articleLand(Call c) {
        User u = c.user();
        String topicId = c.need("topicId");
        Favorite f = favorite(u, topicId);
        return o("isCollect", f != null, "commentNum", topComments(topicId).size(), "info", o("id", f == null ? null : f.id));
    }

    private static Object addFavorite(Call c) {
        User u = c.user();
        String topicId = c.need("topicId");
        Favorite f = favorite(u, topicId);
        if (f == null) {
            f = new Favorite();
            f.id = s().nextId("f");
            f.topicId = topicId;
            f.title = c.str("title");
            f.itemUrl = c.str("itemUrl");
            f.uperName = c.str("uperName");
            f.thumbImages = c.str("thumbImages");
            f.channel = c.str("channel");
            f.thumbMode = c.num("thumbMode", 0);
            f.playMode = c.num("playMode", 0);
            f.source = c.num("source", 2);
            f.type = c.num("type", 0);
            f.time = System.currentTimeMillis();
            u.favorites.add(0, f);
        }
        return o("id", f.id);
    }

    private static Object deleteFavorites(Call c) {
        User u = c.user();
        List<String> ids = Arrays.asList(c.need("ids").split(","));
        for (Iterator<Favorite> it = u.favorites.iterator(); it.hasNext(); ) {
            Favorite f = it.next();
            if (ids.contains(f.id) || ids.contains(f.topicId)) it.remove();
        }
        return o();
    }

    private static Object favoriteList(Call c) {
        User u = c.user();
        int type = c.num("type", 0);
        List<Favorite> mine = new ArrayList<>();
        for (Favorite f : u.favorites) if (f.type == type) mine.add(f);
        return slice(mine, c, x -> {
            Favorite f = (Favorite) x;
            List<Object> thumbs = new ArrayList<>();
            if (f.thumbImages != null) for (String t : f.thumbImages.split(",")) if (!t.isEmpty()) thumbs.add(o("url", t));
            return o("id", f.id, "topicId", f.topicId, "title", f.title, "typeName", f.channel, "uperName", f.uperName,
                    "thumbMode", f.thumbMode, "playMode", f.playMode, "itemUrl", f.itemUrl, "source", f.source,
                    "thumbArr", thumbs, "logDay", new SimpleDateFormat("yyyy-MM-dd").format(new Date(f.time)));
        });
    }

    /** Replies to the user's comments by others, newest first; topicId is the comment answered (PraisedComments opens its thread), topic the article's title. */
    private static Object commentMessages(Call c) {
        User u = c.user();
        List<Comment> mine = new ArrayList<>();
        for (Comment cm : s().comments) {
            if (cm.parentId != null && !cm.userId.equals(u.id) && comment(cm.parentId).userId.equals(u.id)) mine.add(0, cm);
        }
        return slice(mine, c, x -> {
            Comment cm = (Comment) x;
            JsonObject item = s().item(cm.topicId);
            return o("uName", cm.name == null ? "用户ID:" + cm.userId : cm.name, "uIcon", cm.img, "content", cm.content,
                    "createTime", new SimpleDateFormat("MM-dd HH:mm").format(new Date(cm.time)), "topicId", cm.parentId,
                    "topic", item == null ? "" : item.get("title").getAsString());
        });
    }

    // ------------------------------------------------------------------ wallet

    private static Object wallet(User u) {
        List<Object> gifts = new ArrayList<>(), redbags = new ArrayList<>();
        for (Pending p : u.pending.values()) {
            if (p.type < 0) gifts.add(o("creditKey", p.key, "goldType", p.gold ? 1 : 0));
            else redbags.add(o("type", p.type, "subType", p.subType, "desc", p.desc, "creditKey", p.key, "goldType", p.gold ? 1 : 0));
        }
        return o("balance", u.cash, "todayGold", u.gold, "totalIncome", u.totalIncome, "isTimeInGoldToCredit", false,
                "giftList", gifts, "redBagList", redbags, "boonCenter", s().list("boonCenter"),
                "apprenticeTotal", apprentices(u).size(), "inviteCodeState", u.profile.getOrDefault("invitedBy", "0").equals("0") ? 0 : 1);
    }

    /** Ledger entries older than lastTime (0: the newest), 20 a page. */
    private static Object ledger(List<Entry> log, long lastTime) {
        return ledger(log, lastTime, 1);
    }

    /** A ledger page before lastTime, with its times in milliseconds divided by unit. */
    private static Object ledger(List<Entry> log, long lastTime, long unit) {
        List<Object> out = new ArrayList<>();
        for (Entry e : log) {
            if ((lastTime <= 0 || e.createTime / unit < lastTime) && out.size() < 20) {
                out.add(o("desc", e.desc, "createTime", e.createTime / unit, "amount", e.amount, "plus", e.plus));
            }
        }
        return out;
    }

    /** The conf's goldRateMultiple (VmConf's default 1), which scales the amounts the app shows. */
    private static int goldRateMultiple() {
        JsonObject conf = s().seed.getAsJsonObject("conf");
        return conf.has("goldRateMultiple") ? conf.get("goldRateMultiple").getAsInt() : 1;
    }

    /** The withdrawal orders, 20 a page from pageNo 0, their times in seconds (IncomeDetailIndex's 提现记录). */
    private static Object orderPage(Call c) {
        List<Entry> orders = c.user().orders;
        int from = Math.max(0, c.num("pageNo", 0)) * 20;
        return o("items", ledger(orders.subList(Math.min(from, orders.size()), Math.min(from + 20, orders.size())), 0, 1000));
    }

    /** All the gold that makes whole fen goes to cash. */
    private static Object exchange(Call c) {
        User u = c.user();
        // the rate IncomeDetail shows: goldRateMultiple * 2000 coins a yuan, i.e. * 20 a fen
        int rate = 20 * goldRateMultiple();
        int credit = u.gold / rate;
        if (credit <= 0) throw new Refusal(50001, "金币不足");
        int gold = credit * rate;
        u.gold -= gold;
        u.goldLog.add(0, new Entry("金币兑换零钱", gold, false));
        s().addCash(u, credit, "金币兑换");
        return o("gold", gold, "credit", credit, "currGold", u.gold, "currCredit", u.cash, "totalIncome", u.totalIncome);
    }

    private static Object createOrder(Call c) {
        User u = c.user();
        String productId = c.need("productId");
        JsonObject product = null;
        for (JsonElement e : s().list("products")) if (e.getAsJsonObject().get("productId").getAsString().equals(productId)) product = e.getAsJsonObject();
        if (product == null) throw new Refusal(420, "商品不存在");
        int price = product.get("price").getAsInt();
        if (u.cash < price) throw new Refusal(40002, "余额不足");
        u.cash -= price;
        u.orders.add(0, new Entry(product.get("desc").getAsString(), price, false));
        u.cashLog.add(0, new Entry(product.get("desc").getAsString(), price, false));
        return o("orderId", s().nextId("o"));
    }

    // ------------------------------------------------------------------ rewards

    /**
     * The fields of a RequestSigner sign: Base64 of "fields_MD5(fields)" (the cipher key is blank),
     * checked against its digest; 420 when it is not one. A time more than 5 minutes off the
     * server's asks the app to sign again (60003, with the server time).
     */
    private static String[] signed(Call c) {
        String[] f = null;
        try {
            String plain = new String(Base64.getUrlDecoder().decode(c.need("sign").trim()), StandardCharsets.UTF_8);
            int cut = plain.lastIndexOf('_');
            if (cut > 0 && plain.substring(cut + 1).equalsIgnoreCase(md5(plain.substring(0, cut)))) {
                String body = plain.substring(0, cut);
                int first = body.indexOf('_');
                f = first < 0 ? null : new String[]{body.substring(0, first), body.substring(first + 1)};
            }
        } catch (IllegalArgumentException ignored) {
            // not Base64: refused below
        }
        if (f == null) throw new Refusal(420, "请求参数不正确");
        long now = System.currentTimeMillis();
        long time;
        try {
            time = Long.parseLong(f[0]);
        } catch (NumberFormatException e) {
            throw new Refusal(420, "请求参数不正确");
        }
        if (Math.abs(now / 1000L - time) > 300) {
            throw new Retry();
        }
        return f;
    }

    /** 60003: sign again with the server's time. */
    static final class Retry extends Refusal {
        Retry() {
            super(60003, "时间戳错误");
        }
    }

    private static StandInServer.Reply retryReply(boolean creditShape) {
        long now = System.currentTimeMillis();
        return creditShape ? bare(o("code", 60003, "message", "时间戳错误", "result", o("time", now / 1000L)))
                : bare(o("code", 60003, "message", "时间戳错误", "s", now, "m", 0));
    }

    /** reward/refresh: type read (status, or the reward of one article key) or search. */
    private static Object refreshReward(Call c) {
        User u = c.user();
        boolean search = "search".equals(c.str("type"));
        String kind = search ? "search" : "read";
        int total = s().reward(search ? "searchTimesPerDay" : "readTimesPerDay");
        int amount = 0;
        if (c.num("isRefresh", 1) == 0 && s().count(u, kind) < total) {
            if (!search && !s().claim(u, "read:" + c.need("newsId"))) throw new Refusal(70017, CLAIMED);
            s().countUp(u, kind);
            amount = s().reward(search ? "searchGold" : "readGold");
            s().addGold(u, amount, search ? "搜索奖励" : "阅读奖励");
            if (!search) woken(u);
        }
        int got = s().count(u, kind);
        boolean exhausted = got >= total;
        long countDown = exhausted ? StandInState.millisToMidnight() : 0;
        if (search) {
            return o("amount", amount, "availExhausted", exhausted, "visable", !exhausted, "timeCountDown", countDown,
                    "totalTimesGot", got, "totalTimesLeft", total - got);
        }
        return o("amount", amount, "availExhausted", exhausted, "timeCountDown", countDown, "totalTimes", total,
                "totalTimesGot", got, "readTime", s().reward("readTime"), "videoTime", s().reward("videoTime"),
                "smallVideoTime", s().reward("smallVideoTime"));
    }

    /** An apprentice asked today to come back (awakenFinish) wakes on reading: the master's wakeAmountMaster, once a day. */
    private static void woken(User a) {
        User master = s().users.get(a.profile.getOrDefault("invitedBy", ""));
        if (master == null || s().count(master, "awaken:" + a.id) == 0 || !s().claim(master, "woken:" + a.id + ":" + StandInState.today())) return;
        int gold = s().seed.getAsJsonObject("conf").get("wakeAmountMaster").getAsInt();
        s().addGold(master, gold, "唤醒好友");
        master.counts.merge("awakenGold:" + StandInState.today(), gold, Integer::sum);
    }

    private static Object extraReward(Call c) {
        User u = c.user();
        String key = "extra:" + c.need("newsId") + ":" + c.str("adId") + ":" + c.str("type");
        if (!s().claim(u, key)) throw new Refusal(70017, CLAIMED);
        int gold = s().reward("extraGold") * ("2".equals(c.str("type")) ? 2 : 1);
        s().addGold(u, gold, "阅读额外奖励");
        return o("result", gold);
    }

    /** credit/goldCost: the credit named in a gift sign ("time_type_subtype_pos_credit"), once per sign. */
    private static Object creditCost(Call c) {
        User u = c.user();
        String[] f;
        try {
            f = signed(c);
        } catch (Retry r) {
            return retryReply(true);
        }
        String[] parts = f[1].split("_");
        if (parts.length != 4) throw new Refusal(420, "请求参数不正确");
        if (!s().claim(u, "goldCost:" + f[0] + "_" + f[1])) throw new Refusal(70017, CLAIMED);
        s().addGold(u, Integer.parseInt(parts[3]), "广告奖励");
        return bare(o("code", 0, "message", "", "result", o("time", System.currentTimeMillis() / 1000L)));
    }

    /** gift/goldAdd: a gift (creditKey) of the credit named in the sign is kept for the user to open. */
    private static Object giftAdd(Call c) {
        User u = c.user();
        String[] f;
        try {
            f = signed(c);
        } catch (Retry r) {
            return retryReply(false);
        }
        String[] parts = f[1].split("_");
        String key = c.need("creditKey");
        if (parts.length != 4) throw new Refusal(420, "请求参数不正确");
        if (!s().claim(u, "gift:" + key)) throw new Refusal(70017, CLAIMED);
        s().addPending(u, new Pending(key, "礼包奖励", Integer.parseInt(parts[3]), true, -1, 0));
        return bare(o("code", 0, "message", "", "s", System.currentTimeMillis(), "m", 0));
    }

    /** gift|redbag / cost|goldCost: pays the red bag or gift named in the sign ("time_creditKey"). */
    private static Object creditKeyCost(Call c) {
        User u = c.user();
        String[] f;
        try {
            f = signed(c);
        } catch (Retry r) {
            return retryReply(false);
        }
        String key = f[1];
        long now = System.currentTimeMillis();
        if (u.claimed.contains("credit:" + key)) return bare(o("code", 70017, "message", CLAIMED, "result", 0, "s", now, "m", 0));
        Pending p = s().pay(u, key);
        if (p == null) return bare(o("code", 71101, "message", "红包领取失败", "result", 0, "s", now, "m", 0));
        return bare(o("code", 0, "message", "", "result", p.amount, "s", now, "m", 0));
    }

    private static Object openAllRedbags(Call c) {
        User u = c.user();
        int gold = 0, cash = 0;
        for (String key : new ArrayList<>(u.pending.keySet())) {
            if (u.pending.get(key).type < 0) continue;
            Pending p = s().pay(u, key);
            if (p.gold) gold += p.amount;
            else cash += p.amount;
        }
        if (gold + cash == 0) throw new Refusal(70017, CLAIMED);
        return o("goldAmount", gold, "creditAmount", cash, "desc", "红包已存入钱包");
    }

    /** One mini-program ad whose monitor URLs name the user, so the pings can be told apart. */
    private static Object yomobAds(Call c) {
        String q = "?adId=yomob1&userId=" + c.user().id;
        return bare(o("code", 0, "ads", Collections.singletonList(o("adId", "yomob1", "appId", "gh_yomob_stand_in", "path", "pages/index/index",
                "monitor", o("showUrls", Collections.singletonList(base() + "yomob/show" + q), "clickUrls", Collections.singletonList(base() + "yomob/click" + q))))));
    }

    /** The gold of today's clicked yomob ad as text, once; "" when none is due. */
    private static Object yomobToast(Call c) {
        User u = c.user();
        if (!u.claimed.contains("yomobClick:" + StandInState.today()) || !s().claim(u, "yomob:" + StandInState.today())) return "";
        int gold = s().reward("taskGold");
        s().addGold(u, gold, "小程序体验奖励");
        return String.valueOf(gold);
    }

    private static Object punchStatus(User u) {
        long wait = u.lastPunch + s().reward("punchIntervalSeconds") * 1000L - System.currentTimeMillis();
        return o("isPunchTheLock", wait > 0, "addGold", s().reward("punchGold"), "countDown", wait > 0 ? (int) (wait / 1000L) + 1 : 0);
    }

    private static Object punch(Call c) {
        User u = c.user();
        if (u.lastPunch + s().reward("punchIntervalSeconds") * 1000L > System.currentTimeMillis()) throw new Refusal(70017, CLAIMED);
        u.lastPunch = System.currentTimeMillis();
        int gold = s().reward("punchGold");
        s().addGold(u, gold, "金币打卡");
        // a user in the read-task campaign is offered the task until it is done (task/finishModuleTask);
        // otherwise, while the user has digs left today the punch offers the dig-treasure game with its config
        JsonObject task = s().seed.getAsJsonObject("punchReadTask");
        if (u.profile.containsKey("punchReadTask") && !u.claimed.contains("module:" + task.get("taskId").getAsString())) return o("addGold", gold, "adReadTask", task);
        return o("addGold", gold, "adCreditResponse", s().count(u, "dig") < s().reward("digTreasureTimesPerDay") ? treasureConfig(u) : null);
    }

    private static Object messageReward(Call c) {
        User u = c.user();
        String key = c.need("messageMd5");
        if (!s().claim(u, "push:" + key)) throw new Refusal(70017, CLAIMED);
        int gold = s().reward("pushMessageGold");
        s().addGold(u, gold, "推送阅读奖励");
        return o("gold", gold);
    }

    private static Object treasureConfig(User u) {
        List<Object> infos = new ArrayList<>(), ads = new ArrayList<>();
        for (JsonElement e : s().rewards.getAsJsonArray("digTreasureGolds")) {
            JsonObject g = e.getAsJsonObject();
            String goldId = "dig" + g.get("index").getAsInt() + ":" + StandInState.today();
            infos.add(o("adId", g.get("adId"), "type", g.get("type"), "index", g.get("index"), "gold", g.get("gold"),
                    "goldId", goldId, "extraReward", false));
            ads.add(o("id", g.get("adId"), "type", g.get("type")));
        }
        return o("num", Math.max(0, s().reward("digTreasureTimesPerDay") - s().count(u, "dig")), "adCreditInfos", infos, "adInfos", ads);
    }

    private static Object digTreasure(Call c) {
        User u = c.user();
        String goldId = c.need("goldId");
        JsonObject found = null;
        for (JsonElement e : s().rewards.getAsJsonArray("digTreasureGolds")) {
            if (goldId.equals("dig" + e.getAsJsonObject().get("index").getAsInt() + ":" + StandInState.today())) found = e.getAsJsonObject();
        }
        if (found == null) throw new Refusal(420, "请求参数不正确");
        if (s().count(u, "dig") >= s().reward("digTreasureTimesPerDay") || !s().claim(u, "dig:" + goldId)) throw new Refusal(70017, CLAIMED);
        s().countUp(u, "dig");
        s().addGold(u, found.get("gold").getAsInt(), "挖宝奖励");
        return true;
    }

    private static Object walkData(Call c) {
        User u = c.user();
        int steps = c.num("steps", 0);
        u.profile.put("steps", String.valueOf(steps));
        List<Object> ladders = new ArrayList<>();
        int i = 1;
        for (JsonElement e : s().rewards.getAsJsonArray("walkLadders")) {
            int gold = e.getAsJsonObject().get("gold").getAsInt();
            ladders.add(o("gold", gold, "goldMultiple", gold * s().reward("walkMultiple"),
                    "step", u.claimed.contains("walk:" + i++ + ":" + StandInState.today())));
        }
        return o("beat", Math.min(99, steps / 100) + "%", "lbsArea", "本地", "rank", Math.max(1, 10000 - steps),
                "multiple", s().reward("walkMultiple"), "newLadders", ladders);
    }

    /** The next of the seed's ads for one ad slot of walk-to-earn (walkIndexAds, walkPopUpAds), by the slot's requests today. */
    private static JsonElement walkAd(User u, String slot) {
        JsonArray ads = s().seed.getAsJsonArray(slot);
        return ads.get((s().countUp(u, slot) - 1) % ads.size());
    }

    /** walk/addGold: a ladder (1-4) once a day, when the steps last reported reach it; doubled after the ad. */
    private static Object walkGold(Call c) {
        User u = c.user();
        int ladder = c.num("type", 0);
        JsonArray ladders = s().rewards.getAsJsonArray("walkLadders");
        if (ladder < 1 || ladder > ladders.size()) throw new Refusal(420, "请求参数不正确");
        JsonObject l = ladders.get(ladder - 1).getAsJsonObject();
        if (Integer.parseInt(u.profile.getOrDefault("steps", "0")) < l.get("steps").getAsInt()) throw new Refusal(420, "步数不足");
        int gold = l.get("gold").getAsInt();
        boolean twice = c.num("isDouble", 0) == 1;
        String key = "walk:" + ladder + ":" + StandInState.today();
        // a rung is claimed once: plain, or (after the doubling video) multiplied
        if (!s().claim(u, key)) throw new Refusal(70017, CLAIMED);
        if (twice) gold = gold * s().reward("walkMultiple");
        s().addGold(u, gold, "走路赚钱");
        return gold;
    }

    private static Object turntable(User u) {
        List<Object> boxes = new ArrayList<>();
        int spins = s().count(u, "spin");
        for (JsonElement e : s().rewards.getAsJsonArray("turntableBoxes")) {
            JsonObject b = e.getAsJsonObject();
            int pos = b.get("pos").getAsInt();
            int state = u.claimed.contains("box:" + pos + ":" + StandInState.today()) ? 2 : spins >= b.get("time").getAsInt() ? 1 : 0;
            // a box may come with a video (adId, type 27: the seed's dial ad) that opens it for a double card
            boxes.add(o("adId", b.has("adId") ? b.get("adId") : 0, "gold", b.get("gold"), "type", b.has("type") ? b.get("type") : 0, "pos", pos, "time", b.get("time"), "state", state));
        }
        List<Object> draws = new ArrayList<>();
        List<Object> preferred = new ArrayList<>();
        for (int i = 0; i < s().reward("turntableSpinsPerDay"); i++) {
            draws.add(slotOf(u, i));
            JsonObject placed = dialAdOf(u, i);
            preferred.add(placed != null && isDialVideo(placed) ? o("adId", placed.get("id"), "gold", 0, "type", placed.get("type")) : null);
        }
        List<Object> infos = new ArrayList<>();
        infos.add(s().seed.get("turntableAd"));
        for (JsonElement e : s().seed.getAsJsonArray("dialAds")) infos.add(e);
        return o("index", spins, "left", Math.max(0, s().reward("turntableSpinsPerDay") - spins), "doubleCard", u.turntableDoubleCards,
                "normalAds", draws, "preferredAds", preferred, "adInfoList", infos, "defaultAdId", s().seed.get("dialDefaultAdId"),
                "boxAds", boxes, "refreshTimestamp", System.currentTimeMillis() + StandInState.millisToMidnight());
    }

    /**
     * The slot that the user's draw number i of today stops at: the server picks each day's draws
     * ahead (normalAds, by draw number), from the user and the date.
     */
    private static JsonElement slotOf(User u, int i) {
        JsonArray slots = s().rewards.getAsJsonArray("turntableSlots");
        JsonObject placed = dialAdOf(u, i);
        if (placed != null && !isDialVideo(placed)) return StandInState.GSON.toJsonTree(o("adId", placed.get("id"), "gold", 0, "type", placed.get("type")));
        // every fifth draw stops at the ad slot: the ad (type 6, an API ad) is shown instead of gold
        if (i % 5 == 4) return StandInState.GSON.toJsonTree(o("adId", s().seed.getAsJsonObject("turntableAd").get("id"), "gold", 0, "type", 6));
        // one sequence per user and day, advanced once per draw: draw i is its (i + 1)th number
        java.util.Random pick = new java.util.Random((u.id + StandInState.today()).hashCode());
        int slot = 0;
        for (int k = 0; k <= i; k++) slot = pick.nextInt(slots.size());
        return slots.get(slot);
    }

    /** The seed's dial ad that the operator placed on the user's draw number i of today (StandInServer.placeDialAds), or null. */
    private static JsonObject dialAdOf(User u, int i) {
        String placed = u.profile.get("dialAds:" + StandInState.today());
        if (placed == null) return null;
        String[] p = placed.split(",");
        int k = i - Integer.parseInt(p[0]) + 1;
        if (k < 1 || k >= p.length) return null;
        for (JsonElement e : s().seed.getAsJsonArray("dialAds")) if (e.getAsJsonObject().get("id").getAsString().equals(p[k])) return e.getAsJsonObject();
        return null;
    }

    /** A reward video (Pangle 26, the ad host's 27, GDT 38): offered before a draw's gold, it earns a double card. */
    private static boolean isDialVideo(JsonObject ad) {
        int type = ad.get("type").getAsInt();
        return type == 26 || type == 27 || type == 38;
    }

    /** ad/dial/addTimes: one spin, stopping at the slot of its draw number; the answer is the next draw's number. */
    private static Object spin(Call c) {
        User u = c.user();
        int draw = s().count(u, "spin");
        if (draw >= s().reward("turntableSpinsPerDay")) throw new Refusal(70017, "今日次数已用完");
        s().countUp(u, "spin");
        u.lastSpin = slotOf(u, draw).getAsJsonObject().get("gold").getAsString();
        return o("index", draw + 1);
    }

    /** ad/dial/addGold: the gold of the slot the last spin stopped at, once per spin (doubled with a card). */
    private static Object spinGold(Call c) {
        User u = c.user();
        if (u.lastSpin == null) throw new Refusal(70017, CLAIMED);
        int gold = Integer.parseInt(u.lastSpin);
        if (c.num("gold", gold) != gold) throw new Refusal(420, "请求参数不正确");
        u.lastSpin = null;
        boolean twice = u.turntableDoubleCards > 0;
        if (twice) {
            u.turntableDoubleCards--;
            gold *= 2;
        }
        s().addGold(u, gold, "幸运转盘");
        return o("gold", gold, "twice", twice, "result", gold);
    }

    private static Object turntableBox(Call c) {
        User u = c.user();
        int pos = c.num("pos", -1);
        for (JsonElement e : s().rewards.getAsJsonArray("turntableBoxes")) {
            JsonObject b = e.getAsJsonObject();
            if (b.get("pos").getAsInt() != pos) continue;
            if (s().count(u, "spin") < b.get("time").getAsInt() || !s().claim(u, "box:" + pos + ":" + StandInState.today())) {
                return bare(o("code", 70017, "message", CLAIMED, "gold", 0, "result", 0));
            }
            int gold = b.get("gold").getAsInt();
            s().addGold(u, gold, "转盘宝箱");
            return bare(o("code", 0, "gold", gold, "twice", false, "result", gold));
        }
        return bare(o("code", 420, "message", "请求参数不正确", "gold", 0, "result", 0));
    }

    /** A task's gold (the named reward), paid once, or once a day when daily. */
    private static int taskGold(Call c, String key, boolean daily, String reward) {
        User u = c.user();
        if (!s().claim(u, daily ? key + ":" + StandInState.today() : key)) throw new Refusal(70017, CLAIMED);
        int gold = s().reward(reward);
        s().addGold(u, gold, "任务奖励");
        return gold;
    }

    private static long boxCountDown(User u) {
        String last = u.profile.get("box");
        long wait = last == null ? 0 : Long.parseLong(last) + s().reward("treasureBoxSeconds") * 1000L - System.currentTimeMillis();
        return Math.max(0, wait / 1000L);
    }

    private static Object openTreasureBox(Call c) {
        User u = c.user();
        if (boxCountDown(u) > 0) throw new Refusal(70017, CLAIMED);
        u.profile.put("box", String.valueOf(System.currentTimeMillis()));
        int gold = s().reward("treasureBoxGold");
        s().addGold(u, gold, "开宝箱");
        return o("channel", 0, "amount", gold, "maxGold", gold, "countDown", s().reward("treasureBoxSeconds"));
    }

    /** applet/list: the seed's mini programs, each with gold left today until the user's award for it is taken. */
    private static Object applets(User u) {
        List<Object> list = new ArrayList<>();
        for (JsonElement e : s().list("applets")) {
            JsonObject a = e.getAsJsonObject();
            list.add(o("id", a.get("id"), "ext", a.get("ext"), "bubble", a.get("bubble"),
                    "leftGold", !u.claimed.contains("applet:" + a.get("id").getAsString() + ":" + StandInState.today())));
        }
        return o("gold", s().count(u, "appletGold"), "list", list);
    }

    private static Object appletGold(Call c) {
        User u = c.user();
        if (!s().claim(u, "applet:" + c.need("adId") + ":" + StandInState.today())) throw new Refusal(70017, CLAIMED);
        int gold = s().reward("taskGold");
        for (int i = 0; i < gold; i++) s().countUp(u, "appletGold");
        s().addGold(u, gold, "小程序奖励");
        return o("hasUseGold", String.valueOf(gold), "hasRedBag", false);
    }

    private static int flag(Call c, String name) {
        return c.user().claimed.contains("cpw:" + c.need("adId") + ":" + name) ? 1 : 0;
    }

    private static Object cpwFlags(Call c) {
        User u = c.user();
        String adId = c.need("adId");
        for (String name : new String[]{"shareUrl", "sharePic", "addGold"}) {
            if (c.str(name + "Status") != null) u.claimed.add("cpw:" + adId + ":" + name); // shareUrlStatus=1, sharePicStatus=1
        }
        return o();
    }

    // ------------------------------------------------------------------ tasks and new-user state

    private static int daysSinceSignUp(User u) {
        return (int) ((System.currentTimeMillis() - u.createTime) / 86400000L) + 1;
    }

    private static Object taskBubble(User u) {
        boolean signed = u.claimed.contains("daily:sign:" + StandInState.today());
        return o("canGetGold", !signed || !u.pending.isEmpty(), "readGold", s().reward("readGold"), "newUser", daysSinceSignUp(u) <= 7, "sign", signed);
    }

    private static Object newUserRemind(User u) {
        int read = s().count(u, "read");
        int target = s().reward("newUserReadTarget");
        return o("hasUserBoon", daysSinceSignUp(u) <= 7, "has03Cash", false, "oneYuanCashOut", u.cash >= 100,
                "canGetGold", !u.pending.isEmpty(), "toReadNum", Math.max(0, target - read), "readNum", read,
                "hasReadTask", read < target, "readGold", s().reward("readGold"), "totalGold", u.gold,
                "registerOutOfDate", daysSinceSignUp(u) > 7);
    }

    private static Object newUserCashList(User u) {
        Map<String, Object> states = new LinkedHashMap<>();
        for (int day = 1; day <= 5; day++) states.put(String.valueOf(day), u.claimed.contains("newUserCash:" + day));
        return o("curDays", daysSinceSignUp(u), "showTask", daysSinceSignUp(u) <= 5, "amount", s().rewards.get("newUserCashAmount"), "states", states);
    }

    private static Object retainTasks(User u) {
        List<Object> out = new ArrayList<>();
        for (JsonElement e : s().list("retainTasks")) {
            JsonObject t = e.getAsJsonObject();
            boolean done = u.claimed.contains("task:" + t.get("taskId").getAsString()) || u.claimed.contains("readAd:" + t.get("taskId").getAsString() + ":" + StandInState.today());
            out.add(o("taskId", t.get("taskId"), "type", t.get("type"), "title", t.get("title"), "desc", t.get("desc"),
                    "jump", t.get("jump"), "extra", t.get("extra"), "gold", t.get("gold"), "state", done ? 1 : 0));
        }
        return out;
    }

    private static Object readTask(User u) {
        JsonObject t = s().seed.getAsJsonObject("readTask");
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : t.entrySet()) out.put(e.getKey(), e.getValue());
        out.put("state", u.claimed.contains("task:" + t.get("taskId").getAsString()) ? 1 : 0);
        return out;
    }

    private static Object shareTask(User u) {
        List<Integer> days = new ArrayList<>();
        Calendar cal = Calendar.getInstance();
        // this week's days with a share, Monday 1 .. Sunday 7 (the task's strip counts Monday to Saturday)
        for (int day = (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1; day >= 1; day--, cal.add(Calendar.DAY_OF_MONTH, -1)) {
            String date = new SimpleDateFormat("yyyyMMdd").format(cal.getTime());
            if (u.counts.containsKey("highShare:" + date) || u.claimed.contains("shareIncome:" + date)) days.add(day);
        }
        return o("gold", s().reward("shareGold"), "tip", "分享文章可得金币", "sharedDays", days);
    }

    private static Object tomorrowIncome(User u) {
        int readLeft = s().reward("readTimesPerDay");
        return o("limitFixedGold", readLeft * s().reward("readGold"), "unLimitFixedGold", s().reward("punchGold"),
                "apprenticeIncome", apprentices(u).size() * s().reward("taskGold"), "signIncome", s().reward("taskGold"));
    }

    private static List<User> apprentices(User u) {
        List<User> out = new ArrayList<>();
        for (User other : s().users.values()) if (u.id.equals(other.profile.get("invitedBy"))) out.add(other);
        return out;
    }

    private static Object authPage(Call c) {
        User u = c.user();
        int n = apprentices(u).size(); // the tiers of the app's progress bars: -1 none, 0 normal, 3 copper, 2 silver, 1 gold, 4 platinum
        return o("apprenticeTotal", n, "auth", n == 0 ? -1 : n < 2 ? 0 : n < 5 ? 3 : n < 8 ? 2 : n < 15 ? 1 : 4,
                "totalDevoteAmount", 0, "yesterdayApprenticeDevoteAmount", 0);
    }

    private static Object awakenPage(Call c) {
        User u = c.user();
        List<Object> list = new ArrayList<>();
        // one page holds them all; an apprentice asked today (awakenFinish) is waiting to wake up
        for (User a : c.num("pageNo", 0) > 0 ? new ArrayList<User>() : apprentices(u)) {
            list.add(o("apprenticeId", a.id, "nickName", a.nickName, "mobile", a.mobile,
                    "state", s().count(u, "awaken:" + a.id) > 0 ? 1 : 0, "goldState", u.claimed.contains("woken:" + a.id + ":" + StandInState.today()) ? 1 : 0));
        }
        return o("shareRandomText", "%s，好久不见，快回来看看新闻领红包吧", "apprenticeList", list);
    }

    // ------------------------------------------------------------------ messages

    private static List<JsonObject> messages(boolean system) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s().list("messages")) {
            if (e.getAsJsonObject().get("isSystemMsg").getAsBoolean() == system) out.add(e.getAsJsonObject());
        }
        return out;
    }

    private static Map<String, Object> message(JsonObject m, User u) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : m.entrySet()) out.put(e.getKey(), e.getValue());
        out.put("read", u.readMessages.contains(m.get("id").getAsString()));
        return out;
    }

    private static Object messagePage(Call c) {
        User u = c.user();
        List<JsonObject> all = messages(c.route.equals("msg/sysPage"));
        int page = Math.max(1, c.num("pageNo", 1));
        List<Object> items = new ArrayList<>();
        for (int i = (page - 1) * 20; i < all.size() && i < page * 20; i++) items.add(message(all.get(i), u));
        return o("items", items);
    }

    private static Object unread(User u) {
        int n = 0;
        for (JsonObject m : messages(true)) if (!u.readMessages.contains(m.get("id").getAsString())) n++;
        boolean praise = false;
        for (Comment cm : s().comments) praise |= cm.userId.equals(u.id) && !cm.praisedBy.isEmpty();
        return o("unreadMsgCount", n, "hasPraise", praise);
    }

    private static Object markRead(Call c) {
        User u = c.user();
        Collections.addAll(u.readMessages, c.need("unreadIds").split(","));
        return o();
    }

    /** Splash messages the user has not yet been shown up to their limit. */
    private static Object splashMessages(User u) {
        List<Object> out = new ArrayList<>();
        for (JsonObject m : messages(false)) {
            String id = m.get("id").getAsString();
            int limit = m.has("limitTimes") ? m.get("limitTimes").getAsInt() : 1;
            if (u.counts.getOrDefault("splash:" + id, 0) < limit) {
                u.counts.merge("splash:" + id, 1, Integer::sum);
                out.add(message(m, u));
            }
        }
        return out;
    }

    /** The pop message on a switch to the bottom tab of that id (tab: Home sends MainTab.getId()), once per user. */
    private static Object popMessage(Call c) {
        User u = c.user();
        JsonObject pop = s().seed.getAsJsonObject("popMessage");
        if (c.num("tab", 0) == pop.get("tab").getAsInt() && s().claim(u, "pop:" + pop.get("id").getAsString())) {
            return o("id", pop.get("id"), "image", pop.get("image"), "jumpUrl", pop.get("jumpUrl"));
        }
        return o();
    }

    // ------------------------------------------------------------------ profile and mall

    private static Object personalInfo(User u) {
        List<String> chosen = Arrays.asList(u.profile.getOrDefault("typeIds", "").split(","));
        List<Object> interests = new ArrayList<>();
        for (JsonElement e : s().list("channels")) {
            String id = e.getAsJsonObject().get("typeId").getAsString();
            interests.add(o("id", Integer.parseInt(id), "name", e.getAsJsonObject().get("name"), "selected", chosen.contains(id)));
        }
        return o("nickName", u.nickName, "sex", u.profile.get("sex"), "birth", u.profile.get("birth"),
                "education", u.profile.get("education"), "occupation", u.profile.get("occupation"),
                "rewardReceived", u.claimed.contains("profile"), "webTypeIdsList", interests);
    }

    /** Saves what is sent; the first complete profile (sex, birth, education, occupation) pays once. */
    private static Object updateInfo(Call c) {
        User u = c.user();
        int saved = 0;
        for (String k : new String[]{"sex", "birth", "education", "occupation", "typeIds"}) {
            if (c.str(k) != null) {
                u.profile.put(k, c.str(k));
                saved++;
            }
        }
        if (saved == 0) throw new Refusal(420, "请求参数不正确");
        int gold = 0;
        if (u.profile.keySet().containsAll(Arrays.asList("sex", "birth", "education", "occupation")) && s().claim(u, "profile")) {
            gold = 100 * goldRateMultiple(); // PersonalCenter's "+goldRateMultiple*100金币"
            s().addGold(u, gold, "完善资料奖励");
        }
        return o("addGold", gold);
    }

    private static Object saveAddress(Call c) {
        User u = c.user();
        for (String k : new String[]{"name", "mobile", "region", "street", "detail"}) u.address.put(k, c.need(k));
        return o();
    }

    private static Map<String, String> account(User u, String... keys) {
        Map<String, String> out = new LinkedHashMap<>();
        for (String k : keys) if (u.payAccount.containsKey(k)) out.put(k, u.payAccount.get(k));
        return out;
    }

    private static Object saveWechatAccount(Call c) {
        User u = c.user();
        u.payAccount.put("wechatOpenId", c.need("wechatOpenId"));
        u.payAccount.put("wechatNickname", c.str("wechatNickname"));
        u.payAccount.put("wechatImage", c.str("wechatImage"));
        return bare(o("code", 0, "message", ""));
    }

    /** The Alipay account an auth code stands for (no Alipay server here to exchange it). */
    private static Object aliUserInfo(Call c) {
        User u = c.user();
        String code = c.need("authCode");
        u.payAccount.put("aliNickname", "支付宝用户" + md5(code).substring(0, 6).toLowerCase());
        u.payAccount.put("aliImage", base() + "img/ali.png");
        return account(u, "realName", "idCard", "aliNickname", "aliImage");
    }

    private static Object saveIdCard(Call c) {
        User u = c.user();
        String name = c.need("name");
        String idCard = c.need("idCard");
        boolean valid = idCard.matches("\\d{17}[\\dXx]");
        if (valid) {
            u.payAccount.put("realName", name);
            u.payAccount.put("name", name);
            u.payAccount.put("idCard", idCard);
        }
        return bare(o("result", valid));
    }

    private static Object payInfo(User u) {
        return o("aliNickname", u.payAccount.get("aliNickname"), "wechatNickname", u.payAccount.get("wechatNickname"),
                "wechatImage", u.payAccount.get("wechatImage"), "isFillAddress", !u.address.isEmpty());
    }

    // ------------------------------------------------------------------ ads

    /** The seed's splash ad, on for the current and next half hour when there is one. */
    private static Object splash() {
        JsonObject splash = s().seed.getAsJsonObject("splash");
        Map<String, Object> buckets = new LinkedHashMap<>();
        if (splash.get("adInfo").isJsonObject()) {
            Calendar cal = Calendar.getInstance();
            for (int i = 0; i < 2; i++) {
                int minute = cal.get(Calendar.MINUTE) < 30 ? 0 : 30;
                buckets.put(new SimpleDateFormat("yyyyMMddHH").format(cal.getTime()) + (minute == 0 ? "00" : "30"), "1");
                cal.add(Calendar.MINUTE, 30);
            }
        }
        return o("adInfo", splash.get("adInfo"), "defaultAdInfo", splash.get("defaultAdInfo"), "timeBucket", buckets);
    }

    private static Object splashInfo() {
        JsonElement ad = s().seed.getAsJsonObject("splash").get("adInfo");
        if (!ad.isJsonObject()) throw new Refusal(1000, "获取数据失败，请稍后再试");
        return ad;
    }

    /** The ad config: the seed's groups and ads, the time slot (the hour) with the ms left in it, and the reward times left today. */
    private static Object adConfig(Call c) {
        User u = c.user();
        JsonObject conf = s().seed.getAsJsonObject("adConfig");
        List<Object> groups = new ArrayList<>();
        JsonArray adGroups = conf.getAsJsonArray("adGroups");
        for (int i = 0; i < conf.get("groupCount").getAsInt(); i++) {
            List<Object> ads = new ArrayList<>(), credits = new ArrayList<>(), gifts = new ArrayList<>();
            for (JsonElement e : i < adGroups.size() ? adGroups.get(i).getAsJsonArray() : new JsonArray()) {
                ads.add(e);
                if (e.getAsJsonObject().has("credit")) credits.add(o("credit", e.getAsJsonObject().get("credit"), "pos", e.getAsJsonObject().get("pos")));
                // a slot's gift (gift/goldAdd keeps it for the wallet), listed until the user has kept it
                String giftId = "feedGift" + i + "_" + e.getAsJsonObject().get("pos").getAsInt();
                if (e.getAsJsonObject().has("gift") && !u.claimed.contains("gift:" + giftId)) gifts.add(o("id", giftId, "type", 2, "subtype", 0, "pos", e.getAsJsonObject().get("pos"), "credit", e.getAsJsonObject().get("gift")));
            }
            groups.add(o("id", i, "ad", ads, "credit", credits, "gift", gifts));
        }
        int total = s().reward("readTimesPerDay");
        long now = System.currentTimeMillis();
        return o("group", groups, "groupSize", conf.get("groupSize"), "adInfo", seedAds(),
                "baiduAppId", conf.get("baiduAppId"), "toutiaoAppId", conf.get("toutiaoAppId"), "regionFlag", conf.get("regionFlag"),
                "leftTimes", Math.max(0, total - s().count(u, "read")), "totalTimes", total,
                "serverTime", now, "updateTime", 3600000L - (now - FIRST_SLOT) % 3600000L, "timeSlot", (now - FIRST_SLOT) / 3600000L,
                "ucGift", searchGifts(u));
    }

    /** The search page's gifts of today (one per search reward time) the user has not yet kept. */
    private static Object searchGifts(User u) {
        List<Object> gifts = new ArrayList<>();
        for (int i = 0; i < s().reward("searchTimesPerDay"); i++) {
            String id = "search" + StandInState.today().replaceAll("\\D", "") + "x" + i;
            if (!u.claimed.contains("gift:" + id)) gifts.add(o("id", id, "type", 3, "subtype", 0, "pos", i, "credit", s().reward("searchGold")));
        }
        return o("showHotSearch", true, "giftSurplus", gifts.size(), "hotWordGiftList", gifts);
    }

    // ------------------------------------------------------------------ CPA tasks (seed "cpa": apps to try, each with its tasks in order)

    private static JsonObject cpaAd(String adId) {
        for (JsonElement e : s().list("cpa")) if (e.getAsJsonObject().get("adId").getAsString().equals(adId)) return e.getAsJsonObject();
        throw new Refusal(420, "任务不存在");
    }

    /** How many of the ad's tasks the user has done (they are done in order). */
    private static int cpaDone(User u, JsonObject ad) {
        int done = 0;
        while (u.claimed.contains("cpaTask:" + ad.get("adId").getAsString() + ":" + done)) done++;
        return done;
    }

    /** The ad as the user sees it: done tasks state 1, the next one flagged, the gold earned and in all. */
    private static Object cpaInfo(User u, JsonObject ad) {
        JsonArray tasks = ad.getAsJsonArray("tasks");
        int done = cpaDone(u, ad), earned = 0, total = 0;
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < tasks.size(); i++) {
            JsonObject t = tasks.get(i).getAsJsonObject();
            int gold = t.get("gold").getAsInt();
            total += gold;
            if (i < done) earned += gold;
            list.add(o("title", t.get("title"), "gold", gold, "stayTime", t.get("stayTime"), "taskDesc", t.get("taskDesc"),
                    "state", i < done ? 1 : 0, "flag", i == done ? 1 : 0));
        }
        return o("adId", ad.get("adId"), "type", ad.get("type"), "cpaExt", ad.get("cpaExt"), "taskList", list, "apkState", 0,
                "remain", done == 0 ? 0 : 1, "state", u.claimed.contains("cpaShot:" + ad.get("adId").getAsString()) ? 4 : done == 0 ? 0 : done < tasks.size() ? 1 : 3, "hasRewardGold", earned, "totalGold", total,
                "showUploadButton", ad.has("screenshot"));
    }

    /** A deep task's screenshot rules (ad/app/getScreenshotDetail); an app without one has no such task. */
    private static JsonObject screenshotTask(String adId) {
        JsonObject ad = cpaAd(adId);
        if (!ad.has("screenshot")) throw new Refusal(420, "任务不存在");
        return ad.getAsJsonObject("screenshot");
    }

    /**
     * ad/app/uploadScreenshot: the screenshots (files uploaded here, at least the task's num) and the check
     * code it asks for go to review, once; the app's state is 4 (checking) from then on.
     */
    private static Object uploadScreenshot(Call c) {
        User u = c.user();
        JsonObject task = screenshotTask(c.need("adId"));
        JsonArray images = new com.google.gson.JsonParser().parse(c.need("images")).getAsJsonArray();
        for (JsonElement i : images) {
            if (!s().uploads.containsKey(i.getAsString().replace(base(), ""))) throw new Refusal(420, "图片未上传");
        }
        if (images.size() < task.get("num").getAsInt()) throw new Refusal(420, "截图数量不足");
        if (task.get("needCheckCode").getAsBoolean()) c.need("checkCode");
        if (!s().claim(u, "cpaShot:" + c.need("adId"))) throw new Refusal(70017, "截图已提交，请等待审核");
        u.profile.put("cpaShot:" + c.need("adId"), images + " " + c.str("checkCode"));
        return o();
    }

    /** ad/uploadImg/upload: keeps the form's image and answers its address on the stand-in. */
    private static Object uploadImage(Call c) {
        c.user();
        byte[] image = c.files.get("image");
        if (image == null || image.length == 0) throw new Refusal(420, "请求参数不正确");
        String path = "uploads/" + md5(new String(image, StandardCharsets.ISO_8859_1) + s().uploads.size()).toLowerCase() + ".png";
        s().uploads.put(path, image);
        return base() + path;
    }

    /**
     * ad/app/getAdInfoV2: apps whose first task is not done (in progress, state 1, once its download was
     * clicked today), apps whose later tasks wait (to keep), all their infos; an app given up today is not offered.
     */
    private static Object cpaList(User u) {
        List<Object> infos = new ArrayList<>(), downloads = new ArrayList<>(), remains = new ArrayList<>();
        for (JsonElement e : s().list("cpa")) {
            JsonObject ad = e.getAsJsonObject();
            String id = ad.get("adId").getAsString();
            if (s().count(u, "cpa:ad/app/abandonTask:" + id) > 0) continue;
            int done = cpaDone(u, ad), size = ad.getAsJsonArray("tasks").size(), started = s().count(u, "ad:ad/clickAd:" + id) > 0 ? 1 : 0;
            infos.add(cpaInfo(u, ad));
            Map<String, Object> row = o("adId", ad.get("adId"), "type", ad.get("type"), "priority", ad.get("priority"),
                    "gold", ad.getAsJsonArray("tasks").get(Math.min(done, size - 1)).getAsJsonObject().get("gold"), "state", done == 0 ? started : done < size ? 0 : 3);
            if (done == 0) downloads.add(row);
            else if (done < size) remains.add(row);
        }
        return o("adInfo", infos, "downloadList", downloads, "remainList", remains);
    }

    /** taskLucky/ad/cpa/finish: pays the user's next task of the app and marks it done; none left is a refusal. */
    private static Object cpaFinish(Call c) {
        User u = c.user();
        JsonObject ad = cpaAd(c.need("adId"));
        int done = cpaDone(u, ad);
        JsonArray tasks = ad.getAsJsonArray("tasks");
        if (done >= tasks.size()) throw new Refusal(70017, CLAIMED);
        int gold = tasks.get(done).getAsJsonObject().get("gold").getAsInt();
        s().claim(u, "cpaTask:" + ad.get("adId").getAsString() + ":" + done);
        s().addGold(u, gold, "试玩应用");
        return gold;
    }

    /** taskLucky/video/download/conf: the offer, with its video taken from the seed's offers in turn, one a load of the user's. */
    private static Object superDownload(User u) {
        JsonObject offer = s().seed.getAsJsonObject("superDownloads").deepCopy();
        JsonArray videos = offer.getAsJsonArray("offers");
        offer.add("adInfo", videos.get((s().countUp(u, "superDownload") - 1) % videos.size()));
        offer.remove("offers");
        offer.remove("apiAds");
        return offer;
    }

    /** A page of list ads (ad/ads): every seed ad once, in the seed's order, one in every groupSize items at pos. */
    private static Object ads(Call c) {
        c.user();
        JsonObject conf = s().seed.getAsJsonObject("ads");
        List<Object> ids = new ArrayList<>();
        for (JsonElement e : seedAds()) ids.add(e.getAsJsonObject().get("id").getAsString());
        return o("adInfo", seedAds(), "idList", ids, "groupSize", conf.get("groupSize"), "pos", conf.get("pos"));
    }

    /** The mini video grid's ads: the seed's miniVideoAds.list, in turn by idList, one in every groupSize videos at pos. */
    private static Object miniVideoListAds() {
        JsonObject conf = s().seed.getAsJsonObject("miniVideoAds");
        List<Object> ids = new ArrayList<>();
        for (JsonElement e : conf.getAsJsonArray("list")) ids.add(e.getAsJsonObject().get("id").getAsString());
        return o("adInfo", conf.get("list"), "idList", ids, "groupSize", conf.get("groupSize"), "pos", conf.get("listPos"));
    }

    /** The mini video detail's ads: group i (groupSize pages) shows detail ad i mod n at detailPos. */
    private static Object miniVideoDetailAds() {
        JsonObject conf = s().seed.getAsJsonObject("miniVideoAds");
        JsonArray ads = conf.getAsJsonArray("detail");
        List<Object> groups = new ArrayList<>();
        for (int i = 0; i < conf.get("groupCount").getAsInt(); i++) {
            Object ad = o("adId", ads.get(i % ads.size()).getAsJsonObject().get("id").getAsString(), "pos", conf.get("detailPos"));
            groups.add(o("id", i, "ad", Collections.singletonList(ad)));
        }
        return o("adInfoList", ads, "groupList", groups, "groupSize", conf.get("groupSize"));
    }

    private static JsonArray seedAds() {
        return s().seed.getAsJsonObject("adConfig").getAsJsonArray("adInfo");
    }

    private static int adGroupSize() {
        return s().seed.getAsJsonObject("adConfig").get("groupSize").getAsInt();
    }

    private static Object ads3rd(Call c) {
        c.user();
        String ids = c.need("adIds");
        List<Object> out = new ArrayList<>();
        JsonArray all = seedAds().deepCopy();
        all.add(s().seed.get("walkDoubleAd"));
        all.add(s().seed.get("turntableAd"));
        all.add(s().seed.get("goldToastAd"));
        all.addAll(s().seed.getAsJsonObject("superDownloads").getAsJsonArray("apiAds"));
        all.addAll(s().seed.getAsJsonArray("dialAds"));
        for (JsonElement e : all) {
            String id = e.getAsJsonObject().get("id").getAsString();
            if (Arrays.asList(ids.replaceAll("[\\[\\] ]", "").split(",")).contains(id)) out.add(e);
        }
        return o("adInfo", out);
    }

    // ------------------------------------------------------------------ words and pages

    /** Hot and suggested words for the search page, from the seed's titles. */
    static Object words(Call c) {
        String q = c.str("q") == null ? "" : c.str("q");
        List<Object> titles = new ArrayList<>();
        for (JsonObject item : s().items()) {
            String title = item.get("title").getAsString();
            if (c.route.equals("words/suggest")) {
                if (!q.isEmpty() && title.contains(q)) titles.add(title);
            } else {
                titles.add(o("title", title));
            }
        }
        return c.route.equals("words/suggest") ? Arrays.asList(q, titles) : titles;
    }

    /** article.html?id= shows a seed article; search.html?q= lists the seed titles with the words. */
    static String htmlPage(Call c) {
        StringBuilder body = new StringBuilder();
        if (c.route.equals("article.html")) {
            JsonObject item = s().item(c.str("id") == null ? "" : c.str("id"));
            if (item != null) {
                body.append("<h1>").append(item.get("title").getAsString()).append("</h1><p>")
                        .append(item.has("body") ? item.get("body").getAsString() : "").append("</p>");
            }
        } else {
            String q = c.str("q") == null ? "" : c.str("q");
            for (JsonObject item : s().items()) {
                String title = item.get("title").getAsString();
                if (!q.isEmpty() && title.contains(q)) {
                    body.append("<p><a href=\"").append(base()).append("article.html?id=").append(item.get("id").getAsString())
                            .append("\">").append(title).append("</a></p>");
                }
            }
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>";
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
