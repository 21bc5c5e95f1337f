// Stand-in for Getui GInsight's com.getui.gis.sdk.GInsightManager (not served): hands the app the device's GIUID.
package com.getui.gis.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class GInsightManager {
    private static final GInsightManager INSTANCE = new GInsightManager();

    public static GInsightManager getInstance() {
        return INSTANCE;
    }

    /**
     * Gives the device its GIUID (32 hex digits, made once and kept) and broadcasts it to the
     * app's own receivers as "com.getui.gis.action." + appId with the extra "giuid".
     */
    public void init(Context context, String appId) {
        SharedPreferences prefs = context.getSharedPreferences("getui_gis", Context.MODE_PRIVATE);
        String giuid = prefs.getString("giuid", null);
        if (giuid == null) {
            giuid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("giuid", giuid).apply();
        }
        Intent intent = new Intent("com.getui.gis.action." + appId);
        intent.setPackage(context.getPackageName());
        intent.putExtra("giuid", giuid);
        context.sendBroadcast(intent);
    }
}
