package com.meltezo.pushsdk.core.util;

import android.content.Context;
import android.content.Intent;

import com.meltezo.pushsdk.core.HPushMessageReceiver;
import com.meltezo.pushsdk.core.PushMessage;

/**
 * Hands what the push SDKs deliver to the app's HPushMessageReceiver as broadcasts with the
 * receiver's action names. The broadcasts go to the receiver PushManager.initPush named, or to any
 * receiver of the app's own package before that.
 */
public class PushUtil {

    private static String receiverPackage;
    private static String receiverClass;

    public static void setReceiver(String packageName, String className) {
        receiverPackage = packageName;
        receiverClass = className;
    }

    /**
     * messageType: 0 pass-through, 1 notification; source: 0 Getui, 1 JPush.
     */
    public static PushMessage getPushMessage(String messageId, int messageType, int source, String data) {
        PushMessage message = new PushMessage();
        message.setMessageId(messageId);
        message.setMessageType(messageType);
        message.setSource(source);
        message.setData(data);
        return message;
    }

    public static void sendPushBroadcast(Context context, String messageId, int messageType, int source, String data, String action) {
        Intent intent = receiverIntent(context, action);
        intent.putExtra(HPushMessageReceiver.MESSAGE, getPushMessage(messageId, messageType, source, data));
        context.sendBroadcast(intent);
    }

    public static void sendCidBroadcast(Context context, String clientId, int pushSource) {
        Intent intent = receiverIntent(context, HPushMessageReceiver.PUSH_RECEIVE_CLIENTID);
        intent.putExtra("clientId", clientId);
        intent.putExtra("pushSource", pushSource);
        context.sendBroadcast(intent);
    }

    private static Intent receiverIntent(Context context, String action) {
        Intent intent = new Intent(action);
        if (receiverClass != null) {
            intent.setClassName(receiverPackage, receiverClass);
        } else {
            intent.setPackage(context.getPackageName());
        }
        return intent;
    }
}
