package com.meltezo.lib_tentent;

import android.content.Context;
import android.util.Log;

import com.tencent.smtt.sdk.QbSdk;

/**
 * Starts Tencent's X5 web engine early, so that X5 web views find it loaded. Where the X5 core
 * cannot be had, the views fall back to the system WebView.
 */
public class TencentSdk {

    private static final String TAG = "TencentSdk";

    public static void init(Context context) {
        QbSdk.initX5Environment(context, new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
            }

            @Override
            public void onViewInitFinished(boolean x5Loaded) {
                Log.d(TAG, "X5 core loaded: " + x5Loaded);
            }
        });
    }
}
