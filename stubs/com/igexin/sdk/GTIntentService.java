// Stand-in for Getui's com.igexin.sdk.GTIntentService (not served): the app's push service base, fed with a client id and messages.
package com.igexin.sdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import java.util.UUID;

/**
 * Every intent that starts the service first registers the device, once a process: the callbacks
 * get the service's pid, the client id (made at the first registration and kept on the device) and
 * the online state. Then the intent's message, if it carries one, goes to its callback. A message
 * intent carries "gt_type" = "transmit" (with "messageid" and the byte[] "payload"),
 * "notification_arrived" / "notification_clicked" (with "messageid", "title", "content") or
 * "command" (with the int "action").
 */
public abstract class GTIntentService extends IntentService {
    private static boolean registered;

    public GTIntentService() {
        super("GTIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (!registered) {
            registered = true;
            onReceiveServicePid(this, Process.myPid());
            onReceiveClientId(this, clientId(this));
            onReceiveOnlineState(this, true);
        }
        String type = intent == null ? null : intent.getStringExtra("gt_type");
        if (type == null) return;
        String messageId = intent.getStringExtra("messageid");
        switch (type) {
            case "transmit":
                onReceiveMessageData(this, new GTTransmitMessage(messageId, intent.getByteArrayExtra("payload")));
                break;
            case "notification_arrived":
                onNotificationMessageArrived(this, new GTNotificationMessage(messageId,
                        intent.getStringExtra("title"), intent.getStringExtra("content")));
                break;
            case "notification_clicked":
                onNotificationMessageClicked(this, new GTNotificationMessage(messageId,
                        intent.getStringExtra("title"), intent.getStringExtra("content")));
                break;
            case "command":
                onReceiveCommandResult(this, new GTCmdMessage(intent.getIntExtra("action", 0)));
                break;
            default:
                break;
        }
    }

    /** The device's client id: 32 hex digits made once and kept. */
    private static String clientId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("getui_sdk", Context.MODE_PRIVATE);
        String cid = prefs.getString("clientid", null);
        if (cid == null) {
            cid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("clientid", cid).apply();
        }
        return cid;
    }

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveClientId(Context context, String clientid);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage msg);

    public abstract void onNotificationMessageArrived(Context context, GTNotificationMessage msg);

    public abstract void onNotificationMessageClicked(Context context, GTNotificationMessage msg);
}
