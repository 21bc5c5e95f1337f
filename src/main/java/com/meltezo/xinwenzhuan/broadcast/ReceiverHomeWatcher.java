package com.meltezo.xinwenzhuan.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.galriria.base.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ReceiverHomeWatcher extends BroadcastReceiver {

    private static ReceiverHomeWatcher instance;
    private static List<HomeKeyListener> listeners = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            String reason = intent.getStringExtra("reason");
            if (StringUtil.isEmpty(reason)) return;
            switch (reason) {
                case "homekey":
                    for (HomeKeyListener listener : listeners) {
                        if(listener != null)
                        listener.onHomeKeyPressed();
                    }
                    //点击HOME键
                    break;
                case "recentapps":
                    //显示最近的程序
                    break;
                case "lock":
                    break;
                case "assist":
                    break;
            }
        }
    }

    public interface HomeKeyListener {
        void onHomeKeyPressed();
    }

    public static void register(Context context) {
        if (instance != null)
            unregister(context);
        instance = new ReceiverHomeWatcher();
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.registerReceiver(instance, filter);
    }

    public static void unregister(Context context) {
        if (instance != null) {
            try {
                context.unregisterReceiver(instance);
                instance = null;
            } catch (Exception e) {
                instance = null;
            }
        }
    }

    public static void addListener(HomeKeyListener onHomePressed) {
        if (listeners != null)
            listeners.add(onHomePressed);
    }

    public static void removeListener(HomeKeyListener onHomePressed) {
        if (listeners != null)
            listeners.remove(onHomePressed);
    }

}
