package com.galriria.base.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.galriria.base.application.BaseApp;

/**
 * Keeps the battery state in static fields. The battery broadcast is sticky and cannot be declared
 * in the manifest, so the class registers itself with the application when it is first used; the
 * sticky intent fills the fields at once.
 */
@SuppressWarnings("UnusedDeclaration")
public class BatteryReceiver extends BroadcastReceiver {
  public static boolean isCharging;
  //电量百分比 0-100
  public static int level;

  static {
    Context context = BaseApp.instance();
    BatteryReceiver receiver = new BatteryReceiver();
    Intent sticky = context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    if (sticky != null) {
      receiver.onReceive(context, sticky);
    }
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
    isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
    int raw = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
    int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
    if (raw >= 0 && scale > 0) {
      level = raw * 100 / scale;
    }
  }
}
