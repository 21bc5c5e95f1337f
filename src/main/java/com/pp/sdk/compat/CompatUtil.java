package com.pp.sdk.compat;

import android.content.Context;
import android.content.Intent;

public class CompatUtil {

    /**
     * Starts the service where the system allows it. From Android 8 an app in the background may
     * not start services (IllegalStateException); a service that is also bound keeps running
     * through the binding, so that refusal is left without effect.
     */
    public static void startService(Context context, Intent intent) {
        try {
            context.startService(intent);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
