// Stand-in for Baidu's com.baidu.mobads.AdView (only its static app-sid setter is called).
package com.baidu.mobads;

import android.content.Context;

import com.baidu.mobad.video.XAdManager;

public class AdView {
    public static void setAppSid(Context context, String appSid) {
        XAdManager.getInstance(context).setAppSid(appSid);
    }
}
