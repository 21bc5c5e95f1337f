package com.meltezo.xinwenzhuan.view;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.meltezo.xinwenzhuan.application.App;

/**
 * Ongoing notification of one download, drawn from a custom layout. The setters change the
 * layout's views and return this for chaining; show posts the current state under the given id,
 * with a tap opening the intent.
 */
public class DownloadNotification {

    private static final String CHANNEL_ID = "txw_download";

    private final Context context;
    private final NotificationManager manager;
    private final RemoteViews remoteViews;
    private final NotificationCompat.Builder builder;
    private Intent intent;

    public DownloadNotification(int layoutId, Intent intent) {
        this.context = App.instance();
        this.intent = intent;
        this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "下载", NotificationManager.IMPORTANCE_LOW));
        }
        this.remoteViews = new RemoteViews(context.getPackageName(), layoutId);
        this.builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContent(remoteViews)
                .setOngoing(true)
                .setOnlyAlertOnce(true);
    }

    public DownloadNotification setSmallIcon(int icon) {
        builder.setSmallIcon(icon);
        return this;
    }

    public DownloadNotification setImage(int viewId, int resId) {
        remoteViews.setImageViewResource(viewId, resId);
        return this;
    }

    public DownloadNotification setText(int viewId, CharSequence text) {
        remoteViews.setTextViewText(viewId, text);
        return this;
    }

    public DownloadNotification setProgress(int viewId, int max, int progress, boolean indeterminate) {
        remoteViews.setProgressBar(viewId, max, progress, indeterminate);
        return this;
    }

    public void show(int id) {
        // The id is also the request code, so each download keeps its own intent.
        builder.setContentIntent(PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        manager.notify(id, builder.build());
    }

    public void updateIntent(int id, Intent intent) {
        this.intent = intent;
        show(id);
    }

    public void cancel(int id) {
        manager.cancel(id);
    }
}
