/*
 * Base broadcast receiver that turns push broadcasts into callbacks for an app subclass. onReceive
 * is final and dispatches on the intent action. The com.hpush.* actions carry a serialized
 * PushMessage under MESSAGE, while the cn.jpush.android.* actions carry JPush extras that
 * PushUtil.getPushMessage rebuilds into a PushMessage. Data that parses as JSON with an action
 * field may go to onReceivePushAction instead. Every callback is an empty hook for subclasses, and
 * onReceiveCustom runs last for each non-null intent.
 */
package com.meltezo.pushsdk.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.meltezo.pushsdk.core.util.PushUtil;

import org.json.JSONObject;

public class HPushMessageReceiver extends BroadcastReceiver {

    /**
     * 注册成功
     */
    public static final String PUSH_REGISTER_SUCCESS = "com.hpush.REGISTER_SUCCESS";
    /**
     * 收到cid
     */
    public static final String PUSH_RECEIVE_CLIENTID = "com.hpush.RECEIVE_CLIENTID";

    /**
     * 错误提示
     */
    public static final String ERROR = "com.hpush.ERROR";
    /**
     * 透传消息
     */
    public static final String RECEIVE_THROUGH_MESSAGE = "com.hpush.RECEIVE_THROUGH_MESSAGE";

    /**
     * 通知到达
     */
    public static final String NOTIFICATION_ARRIVED = "com.hpush.NOTIFICATION_ARRIVED";
    /**
     * 通知点击
     */
    public static final String NOTIFICATION_CLICKED = "com.hpush.NOTIFICATION_CLICKED";

    /**
     * Extra key under which the com.hpush.* broadcasts carry the PushMessage. JPush intents lack
     * it, so msg is null for them, and those branches never read it.
     */
    public static final String MESSAGE = "message";


    public HPushMessageReceiver() {

    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            try {
                // If a pass-through broadcast arrives without this extra, msg.getData() throws.
                // The outer catch swallows the exception, so no hook but onReceiveCustom runs.
                PushMessage msg = (PushMessage) intent.getSerializableExtra(MESSAGE);
                if (RECEIVE_THROUGH_MESSAGE.equals(action)) {
                    String data = msg.getData();
                    try {
                        // Data that is not valid JSON, for example the plain text hello, throws
                        // here, and the catch below delivers the message unchanged as
                        // pass-through.
                        JSONObject json = new JSONObject(data);
                        // Only a non-empty "action" equal to "act_active" goes to
                        // onReceivePushAction; any other action, or none, delivers the whole
                        // message as pass-through.
                        if (json.has("action") && json.getString("action") != null && !TextUtils.isEmpty(json.getString("action"))) {
                            if (json.getString("action").equals("act_active")) {
                                // Only the action string reaches this hook; the rest of the JSON
                                // and the message id are not passed on.
                                onReceivePushAction(context, json.getString("action"));
                            } else {
                                onReceivePassThroughMessage(context, msg);
                            }
                        } else {
                            onReceivePassThroughMessage(context, msg);
                        }

                    } catch (Exception e) {
                        onReceivePassThroughMessage(context, msg);
                        e.printStackTrace();
                    }

                } else if (NOTIFICATION_ARRIVED.equals(action)) {
                    onNotificationMessageArrived(context, msg);
                } else if (NOTIFICATION_CLICKED.equals(action)) {
                    onNotificationMessageClicked(context, msg);
                } else if (PUSH_REGISTER_SUCCESS.equals(action)) {
                    String pushName = intent.getStringExtra("pushName");
                    // pushSource is always 0 here whatever sent the broadcast; only the pushName
                    // extra is read.
                    onRegisterSuccess(context, pushName, 0);
                } else if (PUSH_RECEIVE_CLIENTID.equals(action)) {
                    String cid = intent.getStringExtra("clientId");
                    int pushSource = intent.getIntExtra("pushSource", 0);
                    onReceiveClientId(context, cid, pushSource);
                } else if (ERROR.equals(action)) {
                    // No error detail is read from the intent; the hook always gets an empty
                    // string.
                    onReceiveError(context, "");
                } else if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                    // getExtras() is dereferenced directly, so an intent without extras throws
                    // into the outer catch. The id is stored under JPushManager.NAME, the same key
                    // JPushManager reports as its push name.
                    String jPushRegId = intent.getExtras().getString("cn.jpush.android.REGISTRATION_ID");
                    Log.e("HpushMessageReceiver", "Jpush regId:" + jPushRegId);
                    HPushClient.setClientId(JPushManager.NAME, jPushRegId);
                    HPushClient.checkNeedSetAliasOrTags(context);

                } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                    Bundle bundle = intent.getExtras();
                    String jpushMessage = bundle.getString("cn.jpush.android.MESSAGE");
                    String msgId = bundle.getString("cn.jpush.android.MSG_ID");
                    try {
                            JSONObject json = new JSONObject(jpushMessage);
                            // Unlike the hpush branch, any non-empty action goes to
                            // onReceivePushAction, not only "act_active".
                            if (json.has("action") && json.getString("action") != null && !TextUtils.isEmpty(json.getString("action"))) {
                                    onReceivePushAction(context, json.getString("action"));
                            } else {
                                    // The raw JPush message text and its message id are wrapped
                                    // into a new PushMessage, so the subclass sees the same type
                                    // as for hpush broadcasts.
                                    onReceivePassThroughMessage(context,PushUtil.getPushMessage(msgId,0,1,jpushMessage));
                            }

                    } catch (Exception e) {
                            onReceivePassThroughMessage(context,PushUtil.getPushMessage(msgId,0,1,jpushMessage));
                            e.printStackTrace();
                    }
                } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                        Bundle bundle = intent.getExtras();
                        String jpushMessage = bundle.getString("cn.jpush.android.MESSAGE");
                        String msgId=bundle.getString("cn.jpush.android.MSG_ID");
                        // JPush notification arrival and opening reuse the hpush notification
                        // hooks, so a subclass handles both services in one place.
                        onNotificationMessageArrived(context,PushUtil.getPushMessage(msgId,0,1,jpushMessage));
                } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                        Bundle bundle = intent.getExtras();
                        String jpushMessage = bundle.getString("cn.jpush.android.MESSAGE");
                        String msgId=bundle.getString("cn.jpush.android.MSG_ID");
                        onNotificationMessageClicked(context,PushUtil.getPushMessage(msgId,0,1,jpushMessage));
                } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
                    Bundle bundle = intent.getExtras();
                } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
                        boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // This runs after the dispatch even when the dispatch threw, because the catch above
            // swallows the exception.
            onReceiveCustom(context, intent);
        }
    }

    /**
     * No-op by default; override to see every non-null intent, including ones already passed to
     * another hook.
     */
    public void onReceiveCustom(Context context, Intent intent) {

    }

    /**
     * 注册成功
     *
     * @param context    上下文
     * @param pushName   厂商名字
     * @param pushSource 厂商类型
     */
    public void onRegisterSuccess(Context context, String pushName, int pushSource) {

    }

    /**
     * 接收cid
     *
     * @param context    上下文
     * @param cid        clientid
     * @param pushSource 厂商
     */
    public void onReceiveClientId(Context context, String cid, int pushSource) {

    }

    /**
     * 接收透传消息
     * @param context    上下文
     * @param msg        消息
     */
    public void onReceivePassThroughMessage(Context context, PushMessage msg) {

    }

    /**
     * 通知点击
     *
     * @param context 上下文
     * @param msg     消息
     */
    public void onNotificationMessageClicked(Context context, PushMessage msg) {
    }

    /**
     * 通知到达
     *
     * @param context 上下文
     * @param msg     消息
     */
    public void onNotificationMessageArrived(Context context, PushMessage msg) {
    }

    /**
     * 相关错误处理
     *
     * @param context 上下文
     * @param error   错误信息
     */
    public void onReceiveError(Context context, String error) {
    }

    public void onReceivePushAction(Context context, String action) {
    }
}
