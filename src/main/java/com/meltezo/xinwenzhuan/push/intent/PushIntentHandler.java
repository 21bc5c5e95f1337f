/*
 * Rebuilds a push message from an Intent and turns it into an on-screen action. parseIntent
 * prefers a JSON "data" extra and otherwise assembles the message from individual extras. dispatch
 * handles app-scheme URLs first, then appends tracking parameters and switches on type to open a
 * screen or, for type "3", loads the wallet asynchronously before showing income details.
 */
package com.meltezo.xinwenzhuan.push.intent;

import android.content.Intent;

import com.meltezo.xinwenzhuan.controller.BrowserMessageReward;
import com.meltezo.xinwenzhuan.controller.IncomeDetail;
import com.meltezo.xinwenzhuan.controller.MainActivity;
import com.meltezo.xinwenzhuan.controller.NewsDetailPush2;
import com.meltezo.xinwenzhuan.helper.EventHelper;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.UrlBuilder;
import com.meltezo.xinwenzhuan.helper.UrlRouter;
import com.meltezo.xinwenzhuan.remote.api.RewardApi;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmWallet;
import com.galriria.base.StringUtil;
import com.galriria.base.helper.GsonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 处理点击推送的通知栏事件
 */
public class PushIntentHandler {

    /**
     * Returns null only when there is no "data" JSON and no "type" extra. A message parsed from
     * JSON is returned without a type check, which is left to dispatch.
     */
    public static PushMsg parseIntent(Intent intent) {
        PushMsg pushMsg;
        String json = intent.getStringExtra("data");
        if (StringUtil.isEmpty(json)) {
            pushMsg = new PushMsg();
            pushMsg.type = intent.getStringExtra("type");
            if (StringUtil.isEmpty(pushMsg.type)) {
                return null;
            }
            pushMsg.pushID = intent.getStringExtra("pushID");
            pushMsg.url = intent.getStringExtra("url");
            pushMsg.title = intent.getStringExtra("title");
            pushMsg.content = intent.getStringExtra("content");
            pushMsg.timestamp = intent.getStringExtra("timestamp");
            pushMsg.article_id = intent.getStringExtra("article_id");
        } else {
            pushMsg = GsonUtils.getGson().fromJson(json, PushMsg.class);
        }
        return pushMsg;
    }

    public static void dispatch(PushMsg pushMsg) {
        if (pushMsg == null) return;
        // App-scheme URLs are routed before the type check, so they work even for messages without
        // a type.
        if (UrlRouter.isNeScheme(pushMsg.url)) {
            MainActivity.postTarget(pushMsg.url);
            return;
        }
        if (StringUtil.isEmpty(pushMsg.type)) {
            return;
        }
        // The URL is rewritten in place before the switch, so every branch sees the tracked URL.
        pushMsg.url = UrlBuilder.of(pushMsg.url)
                .appendModel()
                .appendChannel()
                .appendPushId(pushMsg.pushID)
                .appendArticleId(pushMsg.article_id)
                .appendPushTime(pushMsg.timestamp)
                .appendPushType(pushMsg.type)
                .appendCommonParams()
                .getUrl();
        // Unlike PushRouter.routeMessage, the screen is chosen by type alone. Type "1" opens news
        // detail whether or not article_id is set, and unknown types do nothing.
        switch (pushMsg.type) {
            case "1":
                MainActivity.postCallback(NewsDetailPush2.newInstance(pushMsg, "push_noti"));
                // This branch also records the arrival event, with source code 1.
                EventLogger.logPushArrive(pushMsg, 1, "getuiPush");
                break;
            case "2":
                MainActivity.postCallback(BrowserMessageReward.open(pushMsg, 2));
                break;
            case "8":
                MainActivity.postCallback(BrowserMessageReward.open(pushMsg, 3));
                Map m = new HashMap();
                m.put("type", "3");
                EventLogger.logClickWithParams("Base",
                        "Base", m);
                break;
            case "9":
                EventHelper.openMaster();
                break;
            case "3":
                // 加载钱包后展示收入详情
                RewardApi.getInstance().loadWallet().subscribe(new ResponseSubscriber<VmWallet>(null) {
                    @Override
                    public void onSuccess(VmWallet data) {
                        showIncome(data);
                    }
                    public void showIncome(VmWallet vmWallet) {
                        // A null wallet result opens nothing.
                        if (vmWallet != null) {
                            MainActivity.postCallback(IncomeDetail.newInstance(1, vmWallet.todayGold, vmWallet.balance, vmWallet.totalIncome));
                        }
                    }
                });
                break;
            default:
                break;
        }
    }


}
