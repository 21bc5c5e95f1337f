package com.galriria.base.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the listeners of each connectivity change.
 */
@SuppressWarnings("UnusedDeclaration")
public class NetworkChangeReceiver extends BroadcastReceiver {
  private static List<NetworkChangeListener> listeners = new ArrayList<>();

  public interface NetworkChangeListener {
    void onNetworkChange();
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    for (NetworkChangeListener listener : new ArrayList<>(listeners)) {
      listener.onNetworkChange();
    }
  }

  public static void removeListener(NetworkChangeListener listener) {
    listeners.remove(listener);
  }
}
