// Stand-in for the Foox "Magic" keep-alive SDK com.foox.magic.sdk.Magic (not served): restarts a service of the app at an interval.
package com.foox.magic.sdk;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

public class Magic {
    private static final String TAG = "Magic";

    private static PendingIntent keepAlive(Context context, String serviceClassName) {
        Intent intent = new Intent().setClassName(context, serviceClassName);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
        return PendingIntent.getService(context, 0, intent, flags);
    }

    /**
     * Keeps the service serviceClassName (named name) alive: starts it now and again every
     * intervalMillis through the alarm manager, until disableMagic.
     */
    public static void init(Context context, String serviceClassName, String name, long intervalMillis) {
        context.getSharedPreferences("foox_magic", Context.MODE_PRIVATE).edit().putString("service", serviceClassName).apply();
        try {
            context.startService(new Intent().setClassName(context, serviceClassName));
        } catch (RuntimeException e) {
            // The system may refuse a start from the background; the alarm tries again.
            Log.w(TAG, "cannot start " + name + ": " + e);
        }
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarms.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + intervalMillis, intervalMillis,
                keepAlive(context, serviceClassName));
    }

    /** Stops keeping alive the service that init named. */
    public static void disableMagic(Context context) {
        String serviceClassName = context.getSharedPreferences("foox_magic", Context.MODE_PRIVATE).getString("service", null);
        if (serviceClassName == null) return;
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarms.cancel(keepAlive(context, serviceClassName));
        context.getSharedPreferences("foox_magic", Context.MODE_PRIVATE).edit().remove("service").apply();
    }
}
