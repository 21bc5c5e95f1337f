/*
 * Uses the notification listener's lifecycle as extra chances to start LockScreenRemoteService: on
 * creation and on every posted or removed notification, each guarded by the screen-lock setting.
 * The notifications themselves are never read.
 */
package com.meltezo.xinwenzhuan.screenlock;

import android.annotation.SuppressLint;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.meltezo.xinwenzhuan.helper.ScreenLockHelper;

/*
 *在有通知到来或移除的时候，如果锁屏服务没启动也要启动
 * */
@SuppressLint("NewApi")
public class NotificationListener extends NotificationListenerService {

    @Override
    public void onCreate() {
        super.onCreate();
        if (ScreenLockHelper.isScreenLockActive()) {
            LockScreenRemoteService.start(this);
        }
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // Repeated calls cost little because start() returns without calling startService while
        // the service's running flag is set.
        if (ScreenLockHelper.isScreenLockActive()) {
            LockScreenRemoteService.start(this);
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        if (ScreenLockHelper.isScreenLockActive()) {
            LockScreenRemoteService.start(this);
        }
    }
}
