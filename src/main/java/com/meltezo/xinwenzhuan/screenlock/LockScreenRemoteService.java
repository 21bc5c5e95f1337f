/*
 * Keeps the lock-screen feature alive as a foreground service. Each start command disables the
 * system keyguard through KeyguardHelper, posts an ongoing minimum-priority notification,
 * registers a receiver for screen-off and the stop broadcast, and starts CacheLockNewsService. On
 * screen-off, the receiver starts the news cache service and LockScreenActivity, while the
 * broadcast sent by stop() undoes the receiver and foreground state. onDestroy cleans up the same
 * way and then asks for a new start.
 */
package com.meltezo.xinwenzhuan.screenlock;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.controller.MainActivity;
import com.meltezo.xinwenzhuan.utils.RomUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.galriria.base.config.ChannelConstants;
import com.galriria.base.helper.LogUtils;
import com.xubai.taojinhao.R;

public class LockScreenRemoteService extends Service {

    /**
     * stop() broadcasts this action, and the receiver filter reacts to it.
     */
    public static String stopAction = "ACTION_STOP_SERVICE";

    /**
     * Per-process flag, set by each start command and cleared in onDestroy or by the stop action. start() skips
     * startService while it is true, and a new process begins with false.
     */
    private static boolean running = false;
    private ReceiverScreen screenReceiver;

    public static void start(Context context) {
        if (!running) {
            context.startService(new Intent(context, LockScreenRemoteService.class));
        }
    }

    /**
     * Stopping goes through an implicit broadcast, so only a receiver registered for this action
     * in a running service reacts. stopService is not called.
     */
    public static void stop(Context context) {
        Intent intent = new Intent();
        intent.setAction(stopAction);
        context.sendBroadcast(intent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        running = true;

        KeyguardHelper.disableKeyguard(this);
        startForegroundMode();
        registerScreenReceiver();
        CacheLockNewsService.start(this);

        // START_STICKY asks the system to recreate the service after its process is killed.
        return START_STICKY;
    }

    private void registerScreenReceiver() {
        LogUtils.log("LockScreenRemoteService", "registerReceiver");
        // The receiver object is reused across start commands and dropped in
        // unregisterScreenReceiver, whose null check makes a second unregister do nothing.
        if (screenReceiver == null) {
            screenReceiver = new ReceiverScreen();
        }
        IntentFilter intent = new IntentFilter();
        intent.addAction(Intent.ACTION_SCREEN_OFF);
        intent.addAction(Intent.ACTION_SCREEN_ON);
        intent.addAction(stopAction);
        registerReceiver(screenReceiver, intent);
    }

    @Override
    public void onDestroy() {
        LogUtils.log("LockScreenRemoteService", "onDestroy");
        // Clearing the flag first lets the start call below actually issue startService, so
        // destroying the service requests a new instance.
        running = false;

        unregisterScreenReceiver();
        stopForegroundMode();

        LockScreenRemoteService.start(this);
    }

    private void unregisterScreenReceiver() {
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
    }

    private void stopForegroundMode() {
        stopForeground(true);
    }

    private void startForegroundMode() {
        try {
            Intent notificationIntent = new Intent(this, MainActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(App.instance(), "txw_state");
            final int Version = Build.VERSION.SDK_INT;
            // Every branch sets the launcher icon, and only the non-plain channel on API 21 and up
            // also sets an accent color.
            if (ChannelConstants.isPlainIconChannel()) {
                builder.setSmallIcon(R.mipmap.ic_launcher);
            } else if (Version >= 21) {
                builder.setSmallIcon(R.mipmap.ic_launcher)
                        .setColor(getResources().getColor(R.color.meltezo_color));
            } else {
                builder.setSmallIcon(R.mipmap.ic_launcher);
            }
            String contentTitle = "";
            String contentText = "";
            // If the strings fail to load, the notification is still built with the texts' initial
            // values.
            try {
                contentTitle = getString(R.string.notify_title);
                contentText = getString(R.string.notify_content);
            } catch (Exception e) {
                e.printStackTrace();
            }
            builder.setContentTitle(contentTitle)
                    .setContentText(contentText)
                    .setWhen(System.currentTimeMillis());
            if (Version >= 16) {
                builder.setPriority(Notification.PRIORITY_MIN);
            }
            builder.setContentIntent(pendingIntent);

            Notification notification = builder.build();
            // The ongoing and no-clear flags stop the user from dismissing the notification while
            // the service is in the foreground.
            notification.flags |= Notification.FLAG_FOREGROUND_SERVICE | Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
            startForeground(1000, notification);
        } catch (Exception e) {
            // A failure while building or posting is sent to the crash reporter, and the start
            // command continues without foreground status.
            CrashReport.postCatchedException(e);
        }
    }

    public class ReceiverScreen extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.log("LockScreenRemoteService", "ReceiverScreen-onReceive");
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_SCREEN_OFF)) {//屏幕灭屏
                CacheLockNewsService.start(context);
                LockScreenActivity.start(context);
            } else if (action.equals(stopAction)) {
                // This matches onDestroy's cleanup but leaves the service alive. The keyguard is
                // re-enabled only for one ROM type reported by RomUtils.
                running = false;
                unregisterScreenReceiver();
                stopForegroundMode();
                if (RomUtils.getRomType() == RomUtils.RomType.EMUI) {
                    KeyguardHelper.reenableKeyguard();
                }
            }
        }

    }
}
