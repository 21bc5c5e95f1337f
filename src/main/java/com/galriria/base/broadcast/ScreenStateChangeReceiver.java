package com.galriria.base.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts the action of each received broadcast (e.g. Intent.ACTION_SCREEN_OFF) to EventBus as a
 * String, for the subscribers registered there.
 */
public class ScreenStateChangeReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    EventBus.getDefault().post(intent.getAction());
  }
}
