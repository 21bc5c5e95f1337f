package com.meltezo.lib_tentent;

import android.content.Context;
import android.util.Log;

import com.tencent.smtt.sdk.QbSdk;

/**
 * Starts Tencent's X5 web engine early, so that X5 web views find it loaded. It loads a core that
 * is on the device (preInit) and asks Tencent's servers for none (initX5Environment would, to
 * download one); without a core the X5 views run on the system WebView.
 */
public class TencentSdk {

    private static final String TAG = "TencentSdk";

    public static void init(Context context) {
        QbSdk.preInit(context, new QbSdk.PreInitCallback() {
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
