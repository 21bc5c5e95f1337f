/*
 * Receives push callbacks and routes pass-through payloads either straight into
 * AppInitializer.addPushMessage or into the shared App.pushList buffer.
 * onReceivePassThroughMessage fills the buffer with type "1" messages that arrive within
 * NEW_PUSH_WINDOW_MS of App.createTime. onReceiveClientId records a changed client id and then,
 * NEW_PUSH_WINDOW_MS later, replays up to three buffered messages and clears the list. The buffer
 * is flushed only from that successful client-id callback.
 */
package com.meltezo.xinwenzhuan.push;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.meltezo.pushsdk.core.HPushMessageReceiver;
import com.meltezo.pushsdk.core.PushMessage;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.helper.AppInitializer;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.HPrefName;
import com.meltezo.xinwenzhuan.push.intent.PushMsg;
import com.meltezo.xinwenzhuan.wakeup.RemoteService;
import com.tencent.bugly.crashreport.CrashReport;
import com.galriria.base.StringUtil;
import com.galriria.base.helper.GsonUtils;
import com.galriria.base.helper.LogUtils;
import com.galriria.base.helper.Pref;

import java.util.HashMap;
import java.util.Map;

public class CHReceiver extends HPushMessageReceiver {

    /**
     * Used twice: as the length of the startup window after App.createTime, and as the delay
     * before the buffered messages are replayed.
     */
    private static final Long NEW_PUSH_WINDOW_MS = 30 * 1000L;

    @Override
    public void onReceiveCustom(Context paramContext, Intent paramIntent) {
        super.onReceiveCustom(paramContext, paramIntent);
    }

    @Override
    public void onReceivePassThroughMessage(final Context paramContext, final PushMessage paramPushMessage) {
        super.onReceivePassThroughMessage(paramContext, paramPushMessage);
        // If parsing fails, or it yields a null message whose type is then read, the exception is
        // caught here and the message is dropped.
        try {
            PushMsg pushMsg = GsonUtils.getGson().fromJson(paramPushMessage.getData(), PushMsg.class);
            // Type "0" or an empty type marks a content-free message, which is only logged at
            // debug level and neither tracked nor stored.
            if ("0".equals(pushMsg.type) || StringUtil.isEmpty(pushMsg.type)) {
                LogUtils.debug("Push empty msg through");
            } else {
                EventLogger.logPushArrive(pushMsg, 2, "getuiPush");
                // Only type "1" arriving within 30 s of startup is buffered. With createTime t0, a
                // type "1" at t0+10 s goes to App.pushList, while the same message at t0+40 s, or
                // any other type at any time, is added at once.
                if (!"1".equals(pushMsg.type) || !(System.currentTimeMillis() - App.createTime < NEW_PUSH_WINDOW_MS)) {
                    AppInitializer.addPushMessage(HPrefName.Msg.getMsgIdTimes(), pushMsg);
                } else {
                    // If the buffer list is null, the early message is silently dropped rather
                    // than stored.
                    if (App.pushList != null) {
                        App.pushList.add(pushMsg);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNotificationMessageClicked(Context paramContext, PushMessage paramPushMessage) {
        super.onNotificationMessageClicked(paramContext, paramPushMessage);
    }

    @Override
    public void onNotificationMessageArrived(Context paramContext,
                                             PushMessage paramPushMessage) {
        super.onNotificationMessageArrived(paramContext, paramPushMessage);
    }

    @Override
    public void onRegisterSuccess(Context paramContext, String paramString, int paramInt) {
        super.onRegisterSuccess(paramContext, paramString, paramInt);
    }

    @Override
    public void onReceiveError(Context paramContext, String paramString) {
        super.onReceiveError(paramContext, paramString);
    }

    @Override
    public void onReceivePushAction(Context context, String paramString) {
        super.onReceivePushAction(context, paramString);
        Intent intent = null;
        try {
            intent = new Intent();
            // Each push action starts RemoteService. A failure to start it is printed and sent to
            // the crash reporter instead of propagating.
            intent.setClass(context, RemoteService.class);
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
        }
    }

    @Override
    public void onReceiveClientId(Context context, String s, int errorCode) {
        super.onReceiveClientId(context, s, errorCode);
        // Nonzero error codes skip both the id bookkeeping and the delayed replay.
        if (errorCode == 0) {
            String clientId = Pref.getString("cid_getui", "");
            // The id is logged and persisted under "cid_getui" only when it is new or has changed,
            // so repeated callbacks with the same id produce no duplicate event.
            if (TextUtils.isEmpty(clientId) || !clientId.equals(s)) {
                Map<String, String> map = new HashMap<>(1);
                map.put("giuid", s);
                EventLogger.logClickWithParams("AppPush",
                        "CID_GETUI", map);
                Pref.edit().putString("cid_getui", s).apply();
            }

            // A Handler made without a Looper argument binds to the calling thread's looper, so
            // the replay runs on that thread 30 s later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (App.pushList == null || App.pushList.size() == 0) {
                        return;
                    }
                    int size = App.pushList.size();
                    // Replays at most the three newest messages, newest first. With size 5 it adds
                    // indexes 4, 3, 2; with size 2 it adds 1, 0 and breaks when i reaches 2.
                    for (int i = 0; i < 3; i++) {
                        if (size == i) {
                            break;
                        }
                        AppInitializer.addPushMessage(HPrefName.Msg.getMsgIdTimes(), App.pushList.get(size - i - 1));
                    }
                    // Clearing afterwards discards any older buffered messages beyond the three
                    // replayed.
                    App.pushList.clear();
                }
            }, NEW_PUSH_WINDOW_MS);
        }
    }

}
