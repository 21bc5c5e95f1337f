package com.meltezo.xinwenzhuan.helper;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.controller.MainActivity;
import com.meltezo.xinwenzhuan.push.intent.PushMsg;
import com.galriria.base.StringUtil;
import com.galriria.base.helper.GsonUtils;
import com.galriria.base.helper.Pref;
import com.xubai.taojinhao.R;

import java.util.Collections;
import java.util.List;

/**
 * Start-up work of the app process and the pieces it keeps: the channel that pushed messages are
 * shown in, the buffer of pushed message ids, and the time of the last reward.
 */
public class AppInitializer {

    /**
     * Channel of the pushed-message notifications.
     */
    static final String PUSH_CHANNEL = "txw_push";
    /**
     * The stored id list keeps only this many newest entries.
     */
    static final int MAX_PUSH_IDS = 100;

    public static void init() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) App.instance().getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(new NotificationChannel(PUSH_CHANNEL, "推送消息", NotificationManager.IMPORTANCE_DEFAULT));
                // the notification news and the foreground services' notifications
                manager.createNotificationChannel(new NotificationChannel("txw_news", "资讯", NotificationManager.IMPORTANCE_LOW));
                manager.createNotificationChannel(new NotificationChannel("txw_state", "运行状态", NotificationManager.IMPORTANCE_LOW));
            }
        }
    }

    /**
     * Shows a pushed message once: a message whose id is already in ids (the stored list from
     * HPrefName.Msg) is dropped. Otherwise its id is added with the current time, the newest
     * MAX_PUSH_IDS ids are stored, and a notification is posted whose tap opens MainActivity with
     * the message as JSON in the "notificationMsg" extra, which PushRouter routes.
     */
    public static void addPushMessage(List<HPrefName.Msg.MsgIdTime> ids, PushMsg msg) {
        String id = StringUtil.isNotEmpty(msg.pushID) ? msg.pushID : msg.id;
        if (StringUtil.isNotEmpty(id)) {
            for (HPrefName.Msg.MsgIdTime idTime : ids) {
                if (id.equals(idTime.id)) {
                    return;
                }
            }
            HPrefName.Msg.MsgIdTime idTime = new HPrefName.Msg.MsgIdTime();
            idTime.id = id;
            idTime.time = System.currentTimeMillis();
            ids.add(idTime);
            Collections.sort(ids);
            while (ids.size() > MAX_PUSH_IDS) {
                ids.remove(0);
            }
            HPrefName.Msg.saveMsgIdTimes(ids);
        }

        Context context = App.instance();
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("notificationMsg", GsonUtils.getGson().toJson(msg));
        int notificationId = id == null ? (int) System.currentTimeMillis() : id.hashCode();
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, PUSH_CHANNEL)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(msg.title)
                .setContentText(msg.content)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.notify(notificationId, builder.build());
        }
    }

    /**
     * Stores the time (seconds, as AppUtils.currentTimeSeconds gives it) of the last reward the
     * user was granted (read credit, app download, gift box, ...).
     */
    public static void recordRewardTime(int seconds) {
        Pref.edit().putInt("last_reward_time", seconds).apply();
    }
}
