// Stand-in for the JPush Android client's cn.jpush.android.api.JPushInterface (not served): registration id, alias and tags kept on the device.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class JPushInterface {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("jpush_sdk", Context.MODE_PRIVATE);
    }

    /**
     * Registers the device: the registration id is made at the first init and kept. Unless push is
     * stopped, the app's receivers get it, as from JPush, in the broadcast
     * "cn.jpush.android.intent.REGISTRATION" with the extra "cn.jpush.android.REGISTRATION_ID".
     */
    public static void init(Context context) {
        SharedPreferences prefs = prefs(context);
        String regId = prefs.getString("registration_id", null);
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            prefs.edit().putString("registration_id", regId).apply();
        }
        if (!prefs.getBoolean("stopped", false)) sendRegistration(context, regId);
    }

    private static void sendRegistration(Context context, String regId) {
        Intent intent = new Intent("cn.jpush.android.intent.REGISTRATION");
        intent.setPackage(context.getPackageName());
        intent.putExtra("cn.jpush.android.REGISTRATION_ID", regId);
        context.sendBroadcast(intent);
    }

    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean("stopped", true).apply();
    }

    /** Resumes a stopped push: the registration reaches the app's receivers again. */
    public static void resumePush(Context context) {
        SharedPreferences prefs = prefs(context);
        if (!prefs.getBoolean("stopped", false)) return;
        prefs.edit().putBoolean("stopped", false).apply();
        String regId = prefs.getString("registration_id", null);
        if (regId != null) sendRegistration(context, regId);
    }

    /** The registration id, or "" before the first init. */
    public static String getRegistrationID(Context context) {
        return prefs(context).getString("registration_id", "");
    }

    public static void setAlias(Context context, int sequence, String alias) {
        prefs(context).edit().putString("alias", alias).apply();
    }

    public static void deleteAlias(Context context, int sequence) {
        prefs(context).edit().remove("alias").apply();
    }

    public static void setTags(Context context, int sequence, Set<String> tags) {
        prefs(context).edit().putStringSet("tags", new HashSet<>(tags)).apply();
    }

    public static void deleteTags(Context context, int sequence, Set<String> tags) {
        Set<String> kept = new HashSet<>(prefs(context).getStringSet("tags", new HashSet<String>()));
        kept.removeAll(tags);
        prefs(context).edit().putStringSet("tags", kept).apply();
    }
}
