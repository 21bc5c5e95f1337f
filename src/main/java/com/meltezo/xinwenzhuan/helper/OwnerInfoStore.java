/*
 * Persists one OwnerInfo as JSON under the key "ownerInfo" in a private preferences file, reads it
 * back, and removes it.
 */
package com.meltezo.xinwenzhuan.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.application.OwnerInfo;
import com.google.gson.JsonSyntaxException;
import com.galriria.base.helper.GsonUtils;

public class OwnerInfoStore {

    public static boolean saveOwnerInfo(OwnerInfo info) {
        // commit writes synchronously, so the returned boolean tells whether the write reached
        // storage.
        return App.instance()
                .getSharedPreferences("xinwenzhuan_ownerInfo", Context.MODE_PRIVATE)
                .edit()
                .putString("ownerInfo", GsonUtils.getGson().toJson(info))
                .commit();
    }

    public static OwnerInfo getOwnerInfo() {
        OwnerInfo info = null;
        SharedPreferences pref = App.instance().getSharedPreferences("xinwenzhuan_ownerInfo", Context.MODE_PRIVATE);
        try {
            String json = pref.getString("ownerInfo", null);
            // A missing entry or JSON that fails to parse yields null instead of throwing.
            info = json == null ? null : GsonUtils.getGson().fromJson(json, OwnerInfo.class);
        } catch (JsonSyntaxException e) {
        } catch (Exception e) {
        }
        return info;
    }

    public static void clearOwnerInfo() {
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // a getOwnerInfo right after already returns null.
        App.instance()
                .getSharedPreferences("xinwenzhuan_ownerInfo", Context.MODE_PRIVATE)
                .edit()
                .remove("ownerInfo")
                .apply();
    }
}
