/*
 * Receives callbacks from the Getui (igexin) push SDK and forwards them as app broadcasts through
 * PushUtil. The broadcasts use the action constants of HPushMessageReceiver. Pass-through
 * payloads, notification arrival and notification clicks each become one broadcast. A new client
 * id is stored in HPushClient and also broadcast. The pid, online-state and command callbacks only
 * log or do nothing.
 */
package com.meltezo.pushsdk.core;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.meltezo.pushsdk.core.util.PushUtil;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public class GeTuiMessageIntentService extends GTIntentService {

    public static final String TAG = "GTMessageIntentService";

    @Override
    public void onReceiveServicePid(Context context, int pid) {

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        // A transmit message with no payload is logged and dropped, so no broadcast is sent for
        // it.
        if (msg.getPayload() == null) {
            Log.e(TAG, "onReceiveMessageData -> payload=null");
        } else {
            // The payload bytes are decoded with the platform default charset, which on Android is
            // UTF-8, and the whole text goes out as the message data.
            String data = new String(msg.getPayload());
            Log.e(TAG, "onReceiveMessageData -> " + data);
            try {
                PushMessage message = new PushMessage();
                message.setSource(0);
                message.setMessageId(msg.getMessageId());
                message.setMessageType(0);
                message.setData(data);
                // Any exception thrown while building or sending the broadcast is caught and
                // printed, so one bad message does not escape the callback.
                PushUtil.sendPushBroadcast(context, msg.getMessageId(), 0, 0, data, HPushMessageReceiver.RECEIVE_THROUGH_MESSAGE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        Log.e(TAG, "onReceiveClientId = " + clientid);
        // The id is recorded under the key "getuiPush" before the alias/tag check and the
        // broadcast run.
        HPushClient.setClientId("getuiPush", clientid);
        HPushClient.checkNeedSetAliasOrTags(context);
        PushUtil.sendCidBroadcast(context, clientid, 0);
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        Log.e(TAG, "onReceiveOnlineState -> online = " + (online ? "online" : "offline"));
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage msg) {
        Log.e(TAG, "onReceiveCommandResult ---> action = " + msg.getAction());
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage gtNotificationMessage) {
        Log.e(TAG, "onNotificationMessageArrived " + gtNotificationMessage.getTitle());
        // Notification callbacks pass 1 as the third broadcast argument, where pass-through data
        // passes 0. They send the notification content; the title is only logged.
        PushUtil.sendPushBroadcast(context, gtNotificationMessage.getMessageId(), 1, 0, gtNotificationMessage.getContent(), HPushMessageReceiver.NOTIFICATION_ARRIVED);

    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage gtNotificationMessage) {
        Log.e(TAG, "onNotificationMessageClicked " + gtNotificationMessage.getTitle());
        PushUtil.sendPushBroadcast(context, gtNotificationMessage.getMessageId(), 1, 0, gtNotificationMessage.getContent(), HPushMessageReceiver.NOTIFICATION_CLICKED);
    }
}
