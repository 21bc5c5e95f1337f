/*
 * Turns a tapped push into navigation. An Intent either carries a serialized message under
 * "notificationMsg", which routeMessage handles, or carries raw extras that PushIntentHandler
 * parses and dispatches. routeMessage rewrites HTTP URLs with push tracking parameters and then
 * chooses a screen posted to MainActivity. syncPushBinding rebinds the push alias and tags once
 * whenever the stored version string differs from the built-in one.
 */
package com.meltezo.xinwenzhuan.push;

import android.content.Intent;

import com.meltezo.pushsdk.core.PushManager;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.controller.BrowserMessageReward;
import com.meltezo.xinwenzhuan.controller.MainActivity;
import com.meltezo.xinwenzhuan.controller.NewsDetailPush2;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.UrlBuilder;
import com.meltezo.xinwenzhuan.helper.UrlRouter;
import com.meltezo.xinwenzhuan.push.intent.PushIntentHandler;
import com.meltezo.xinwenzhuan.push.intent.PushMsg;
import com.meltezo.xinwenzhuan.utils.PushParams;
import com.galriria.base.StringUtil;
import com.galriria.base.helper.GsonUtils;
import com.galriria.base.helper.Pref;

import java.util.HashMap;
import java.util.Map;

/**
 * 推送分发路由
 */
public class PushRouter {

    /**
     * Both paths log the click before routing. Only the raw-extras path is wrapped in try/catch.
     */
    public static void handleNotificationIntent(Intent intent) {
        String notificationMsg = intent.getStringExtra("notificationMsg");
        // 1. 是否是通知栏的通知
        if (StringUtil.isNotEmpty(notificationMsg)) {
            PushMsg pushMsg = GsonUtils.getGson().fromJson(notificationMsg, PushMsg.class);
            EventLogger.logPushClick(pushMsg);
            routeMessage(pushMsg);
        } else {
            // 2. 从 Intent 的附加数据中解析推送
            try {
                PushMsg pushMsg = PushIntentHandler.parseIntent(intent);
                if (pushMsg != null) {
                    EventLogger.logPushClick(pushMsg);
                    PushIntentHandler.dispatch(pushMsg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * For HTTP URLs the screen depends first on article_id and then on type. Any URI that is
     * neither HTTP nor the app's own scheme is ignored.
     */
    public static void routeMessage(PushMsg pushMsg) {
        String uri = pushMsg.url;
        if (UrlRouter.isHttpUrl(uri)) {
            String h5Url = UrlBuilder.of(uri)
                    .appendModel()
                    .appendChannel()
                    .appendPushId(pushMsg.pushID)
                    .appendArticleId(pushMsg.article_id)
                    .appendPushTime(pushMsg.timestamp)
                    .appendPushType(pushMsg.type)
                    .appendCommonParams()
                    .getUrl();
            // The tracked URL replaces the original on the message itself, so every screen opened
            // below receives the rewritten URL.
            pushMsg.url = h5Url;
            // Without an article id, type "2" opens the reward browser in mode 2 and type "8" in
            // mode 3; any other type uses mode 4. Modes 3 and 4 also log the URL with a matching
            // "type" value. For example, type "8" logs type "3".
            if (StringUtil.isEmpty(pushMsg.article_id)) {
                if ("2".equals(pushMsg.type)) {
                    MainActivity.postCallback(BrowserMessageReward.open(pushMsg, 2));
                } else {
                    if ("8".equals(pushMsg.type)) {
                        MainActivity.postCallback(BrowserMessageReward.open(pushMsg, 3));
                        Map m = new HashMap();
                        m.put("url", h5Url);
                        m.put("type", "3");
                        EventLogger.logClickWithParams("HPush", "HPush",
                                m);
                    } else {
                        MainActivity.postCallback(BrowserMessageReward.open(pushMsg, 4));
                        Map m = new HashMap();
                        m.put("url", h5Url);
                        m.put("type", "4");
                        EventLogger.logClickWithParams("HPush", "HPush",
                                m);
                    }
                }
            } else {
                // A message with an article id always opens the push news detail, whatever its
                // type.
                MainActivity.postCallback(NewsDetailPush2.newInstance(pushMsg, "push_noti"));
            }
        } else if (UrlRouter.isNeScheme(uri)) {
            // App-scheme URIs are passed through unchanged, without tracking parameters.
            MainActivity.postTarget(uri);
        }
    }

    /**
     * An empty stored version means no earlier record, so only the current version is saved and no
     * binding call is made. A matching version does nothing.
     */
    public static void syncPushBinding() {
        String version = Pref.getString("version");
        // 1. 版本为空，只记录当前版本
        if (StringUtil.isEmpty(version)) {
            Pref.edit().putString("version", "3.5.5.5").apply();
            // 2. 版本不一致，同步一次绑定
        } else if (!"3.5.5.5".equals(version)) {
            // buildTailKeys returns four entries; indexes 0 to 3 are passed
            // to bindAll.
            String[] pushAliasTags = PushParams.buildTailKeys(PushParams.lastDigit(App.userId()), App.isRestrict());
            PushManager.bindAll(App.instance(), App.userId(),
                    pushAliasTags[0],
                    pushAliasTags[1],
                    pushAliasTags[2],
                    pushAliasTags[3]);
            // The version is saved only after bindAll, so the rebind runs once per version change.
            Pref.edit().putString("version", "3.5.5.5").apply();
        }
    }

}
