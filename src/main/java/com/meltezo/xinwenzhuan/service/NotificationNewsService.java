/*
 * Keeps an ongoing foreground news notification that is replaced by the next queued item at a
 * fixed interval. onStartCommand schedules a repeating task on a single-thread executor. Each run,
 * while the screen is interactive, takes the head of a queue of items fetched from NewsApi, shows
 * it, and refetches once the queue is empty. The queue, the current item and the showOnFetch flag
 * are shared by that task, the main thread and the fetch callback, so they are guarded by the
 * service's monitor. onDestroy starts the service again, and on FuntouchOS a screen receiver sets
 * a half-hour wake-up alarm while the screen is off.
 */
package com.meltezo.xinwenzhuan.service;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.RequestOptions;
import com.android.lib_http.ApiError;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.controller.MainActivity;
import com.meltezo.xinwenzhuan.helper.ConfigHolder;
import com.meltezo.xinwenzhuan.helper.GlideLoader;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.api.NewsApi;
import com.meltezo.xinwenzhuan.remote.model.VmNews;
import com.meltezo.xinwenzhuan.utils.RomUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.galriria.base.ListUtil;
import com.galriria.base.StringUtil;
import com.galriria.base.config.ChannelConstants;
import com.galriria.base.helper.GsonUtils;
import com.galriria.base.helper.Pref;
import com.galriria.base.helper.RxSchedulers;
import com.galriria.base.helper.ViewUtils;
import com.xubai.taojinhao.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class NotificationNewsService extends Service {

    private ScreenReceiver screenReceiver;
    private AlarmManager alarmManager;
    private PendingIntent alarmIntent;

    public static void start(Context context) {
        // Does nothing when the channel disables this service; start failures are reported rather
        // than thrown.
        if (ChannelConstants.isNewsServiceDisabled())
            return;

        try {
            context.startService(new Intent(context, NotificationNewsService.class));
        } catch (Exception e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
        }
    }

    /**
     * Set true only once onStartCommand finds a user id, and false in onDestroy; InitializeService
     * reads it to avoid a second start.
     */
    public static boolean running = false;
    ScheduledExecutorService scheduler;
    RemoteViews remoteViews;
    Notification notification;
    NotificationManager notificationManager;
    ScheduledFuture<?> scheduledTask;
    /**
     * Queue of fetched items waiting to be shown; the head is removed each time one is displayed.
     */
    List<VmNews.NewsKHNoti> pendingNotis = new ArrayList<>();
    VmNews.NewsKHNoti currentNoti;
    /**
     * Set when showNext finds the queue empty, so that the next successful fetch shows its first
     * item at once instead of waiting for the next tick.
     */
    boolean showOnFetch;

    @Override
    public void onCreate() {
        super.onCreate();
        registerScreenReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without a user id no task is scheduled, so the service stays idle until another start
        // command.
        if (!StringUtil.isEmpty(App.userId())) {
            running = true;
            // The executor is reused across start commands. Cancelling the earlier task keeps
            // repeated starts from stacking several display loops, and cancel(false) lets a run
            // already in progress finish.
            if (scheduler == null) {
                scheduler = Executors.newScheduledThreadPool(1);
            } else {
                //cancel pending show task
                if (scheduledTask != null) {
                    scheduledTask.cancel(false);
                }
            }
            // Runs at once, then with the configured gap in minutes between runs; a scrollNews of
            // zero or less makes scheduleWithFixedDelay throw IllegalArgumentException.
            scheduledTask = scheduler.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                    // Shows only while the screen is interactive, using isInteractive from API 20
                    // and isScreenOn before that.
                    if (pm != null && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH ? pm.isInteractive() : pm.isScreenOn())) {
                        showNext();
                    }
                }
            }, 0, ConfigHolder.getConf().scrollNews, TimeUnit.MINUTES);
        }

        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Called on the executor thread. The head is popped under the lock, then display hops threads
     * through the RxSchedulers transformer, where the lock is taken again to show the item and
     * trigger a refetch.
     */
    private synchronized void showNext() {
        if (ListUtil.isNotEmpty(pendingNotis)) {
            currentNoti = pendingNotis.remove(0);
            Observable.just(currentNoti).compose(RxSchedulers.ioToMainTransformer()).subscribe(new Consumer<VmNews.NewsKHNoti>() {
                @Override
                public void accept(VmNews.NewsKHNoti n) throws Exception {
                    synchronized (NotificationNewsService.this) {
                        showNotification(n);
                        //fetch/pull next batch
                        if (pendingNotis.isEmpty()) {
                            fetchNotifications();
                        }
                    }
                }
            });
        } else {
            showOnFetch = true;
            fetchNotifications();
        }
    }

    private void fetchNotifications() {
        // Fetches with the argument "0". API errors are ignored, so an empty queue simply tries
        // again on the next tick.
        NewsApi.getInstance().loadLockScreenNotices("0").subscribe(new ResponseSubscriber<List<VmNews.NewsKHNoti>>(null) {
            @Override
            public void onApiError(ApiError error) {
            }
            @Override
            public void onSuccess(List<VmNews.NewsKHNoti> list) {
                handleNotices(list);
            }
            public void handleNotices(List<VmNews.NewsKHNoti> notis) {
                synchronized (NotificationNewsService.this) {
                    // An empty or null result changes nothing and leaves showOnFetch set; the next
                    // tick sets it again and refetches.
                    if (!ListUtil.isEmpty(notis)) {
                        pendingNotis.addAll(notis);
                        // Clears the flag before showing, so only the batch's first item appears
                        // now and the rest wait for the scheduler.
                        if (showOnFetch) {
                            showOnFetch = false;
                            currentNoti = pendingNotis.remove(0);
                            showNotification(currentNoti);
                        }
                    }
                }
            }
        });
    }

    private void showNotification(VmNews.NewsKHNoti n) {
        try {
            Intent intent = new Intent(this, MainActivity.class);
            // The whole item travels as Gson JSON in the notification_news extra of the tap
            // intent.
            intent.putExtra("notification_news", GsonUtils.getGson().toJson(n));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            //每次通知都带上不重复的action，避免覆盖前一个intent
            intent.setAction(String.valueOf(System.currentTimeMillis()));
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(App.instance(), "txw_news");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                //5.0+
                builder.setSmallIcon(R.mipmap.ic_launcher)
                        .setColor(getResources().getColor(R.color.meltezo_color));
            } else {
                builder.setSmallIcon(R.mipmap.ic_launcher);
            }
            builder.setContentTitle(n.getTitle())
                    .setContentText(n.lockDesc)
                    .setWhen(0);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // Minimum priority is applied only on API 16 and above, where setPriority exists.
                builder.setPriority(Notification.PRIORITY_MIN);
            }
            notification = builder.build();
            // The tap intent and the custom layout are set directly on the built notification, and
            // the layout replaces the builder's default content view.
            notification.contentIntent = pendingIntent;
            notification.contentView = buildRemoteViews();

            // Marks it ongoing and not clearable by the user, alongside the foreground flag.
            notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR
                    | Notification.FLAG_FOREGROUND_SERVICE;

            // Id 2002 is shared with the notify calls in fillRemoteViews, so a late-loading image
            // updates this same notification; those calls repost whatever the notification field
            // holds.
            startForeground(2002, notification);
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
    }

    private RemoteViews buildRemoteViews() {
        // The layout is chosen and its title colour set only once; later calls just refill the
        // cached views.
        if (remoteViews == null) {
            if (RomUtils.getRomType() == RomUtils.RomType.MIUI) {
                //小米/红米
                remoteViews = new RemoteViews(getPackageName(), R.layout.notification_news_xiaomi);
            } else if (RomUtils.getRomType() == RomUtils.RomType.EMUI) {
                //华为
                String emuiVersion = RomUtils.getRomType().getVersionName();
                try {
                    //EMUI 4及以下按小米方式处理
                    if (Integer.parseInt(emuiVersion.split("\\.")[0]) <= 4) {
                        remoteViews = new RemoteViews(getPackageName(), R.layout.notification_news_xiaomi);
                    } else {
                        remoteViews = new RemoteViews(getPackageName(), R.layout.notification_news);
                    }
                } catch (Exception e) {
                    remoteViews = new RemoteViews(getPackageName(), R.layout.notification_news);
                }
            } else {
                remoteViews = new RemoteViews(getPackageName(), R.layout.notification_news);
            }
            applyTextColor(remoteViews);
        }
        fillRemoteViews(remoteViews);
        return remoteViews;
    }

    private void fillRemoteViews(final RemoteViews views) {
        // Fills from currentNoti, which callers set to the item being shown before calling
        // showNotification.
        views.setTextViewText(R.id.notification_title, currentNoti.getTitle());
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        // The picture loads asynchronously at 32 dp square, with the launcher icon as placeholder
        // and on error. The title shows at once and the image arrives through a later notify.
        GlideLoader.with(this).asBitmap().load(currentNoti.lockPic).apply(new RequestOptions().placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher)
                .override(ViewUtils.dpToPx(32), ViewUtils.dpToPx(32))).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap bitmap, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {//先尝试直接设置图片，出错则改用默认图标
                try {
                    views.setImageViewBitmap(com.meltezo.player.R.id.icon, bitmap);
                    notificationManager.notify(2002, notification);
                } catch (Exception e) {
                    try {
                        views.setImageViewResource(com.meltezo.player.R.id.icon, R.mipmap.ic_launcher);
                        notificationManager.notify(2002, notification);
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                }
            }
        });
    }

    private void applyTextColor(RemoteViews views) {
        // White title on a dark notification background, black otherwise.
        views.setInt(R.id.notification_title, "setTextColor", ViewUtils.isNotificationBackgroundDark(getBaseContext()) ? Color.WHITE : Color.BLACK);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterScreenReceiver();
        if (scheduler != null) {
            scheduler.shutdown();
            scheduler = null;
        }
        running = false;
        // Starts itself again right after being destroyed, unless the channel disables the
        // service.
        start(this);
    }

    /**
     * FuntouchOS 上监听亮灭屏，熄屏时设置闹钟
     */
    private void registerScreenReceiver() {
        if (RomUtils.getRomType() == RomUtils.RomType.FuntouchOS) {
            // While the flag for a screen-off alarm is set, the receiver is not registered at all.
            if (Pref.getBoolean("is_screen_off_died", false)) return;

            if (screenReceiver == null) {
                screenReceiver = new ScreenReceiver();
            }

            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(ACTION_ALARM_RUNNING);
            registerReceiver(screenReceiver, filter);
        }
    }

    /**
     * Only a receiver that was actually created is unregistered, matching the FuntouchOS-only
     * registration.
     */
    private void unregisterScreenReceiver() {
        if (RomUtils.getRomType() == RomUtils.RomType.FuntouchOS) {
            if (screenReceiver != null) {
                unregisterReceiver(screenReceiver);
            }
        }
    }

    private void scheduleAlarm() {
        if (alarmManager == null) {
            alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        }

        Intent broadcast = new Intent(ACTION_ALARM_RUNNING);
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent each time, so a
        // new screen-off replaces the pending alarm instead of adding another.
        alarmIntent = PendingIntent.getBroadcast(this, 0, broadcast, PendingIntent.FLAG_UPDATE_CURRENT);
        // INTERVAL_HALF_HOUR puts the trigger 30 minutes from now in wall-clock time, which
        // matches RTC_WAKEUP.
        long triggerTime = System.currentTimeMillis() + AlarmManager.INTERVAL_HALF_HOUR;
        // Uses the exact, idle-allowed alarm on API 23 and above, an exact alarm on 19 to 22, and
        // the plain inexact set below 19.
        if (Build.VERSION.SDK_INT >= 23) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime, alarmIntent);
        } else if (Build.VERSION.SDK_INT >= 19) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerTime, alarmIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, alarmIntent);
        }
        // The flag records that an alarm is pending; registerScreenReceiver checks it in the next
        // onCreate.
        Pref.edit().putBoolean("is_screen_off_died", true).apply();
    }

    private void cancelAlarm() {
        // Clears the flag even when there is no alarm to cancel.
        Pref.edit().putBoolean("is_screen_off_died", false).apply();
        if (alarmManager != null && alarmIntent != null) {
            alarmManager.cancel(alarmIntent);
        }
    }

    private class ScreenReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Screen off schedules the alarm, screen on cancels it, and the alarm's own broadcast
            // only clears the pending flag.
            if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                scheduleAlarm();
            } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                cancelAlarm();
            } else if (action.equals(ACTION_ALARM_RUNNING)) {
                Pref.edit().putBoolean("is_screen_off_died", false).apply();
            }
        }
    }

    /**
     * Action shared by the alarm broadcast and the receiver's filter, so the dynamically
     * registered receiver receives the alarm.
     */
    static final String ACTION_ALARM_RUNNING = "ACTION_ALARM_RUNNING";
}
