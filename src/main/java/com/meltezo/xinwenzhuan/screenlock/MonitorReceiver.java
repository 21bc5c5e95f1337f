/*
 * Asks for LockScreenRemoteService on boot completion, power connection and connectivity changes,
 * but only while the screen-lock feature is active and a user id is set. Unlocking the device is
 * ignored, and LockScreenRemoteService.start filters out duplicate starts.
 */
package com.meltezo.xinwenzhuan.screenlock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.helper.ScreenLockHelper;
import com.galriria.base.StringUtil;

public class MonitorReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Both checks come before the action is examined, so with the feature off or no user id
        // every broadcast is dropped.
        if (ScreenLockHelper.isScreenLockActive() && StringUtil.isNotEmpty(App.ownerInfo.getUserId())) {
            if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
                LockScreenRemoteService.start(context);
            } else if (action.equals(Intent.ACTION_USER_PRESENT)) {
                // 解锁时不做处理
            } else if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
                LockScreenRemoteService.start(context);
            } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {//网络环境变化
                LockScreenRemoteService.start(context);
            }
        }
    }
}
