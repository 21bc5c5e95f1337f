/*
 * Keeps one GdtExpressAdLoader per position id in a static map, creating it on first request.
 * Later calls reuse it, even when they pass another activity or posSn.
 */
package com.meltezo.xinwenzhuan.platform.ad;

import android.app.Activity;

import com.qq.e.ads.nativ.ADSize;

import java.util.HashMap;
import java.util.Map;

public class GdtExpressAdManager {

    public static ADSize expressAdSize = new ADSize(-1, -2);
    private static Map<String, GdtExpressAdLoader> loaders = new HashMap<>();

    public static GdtExpressAdLoader getExpressLoader(Activity activity, String posId, String posSn) {
        GdtExpressAdLoader loader = loaders.get(posId);
        if (loader == null) {
            loader = new GdtExpressAdLoader(activity, posId, posSn);
            loaders.put(posId, loader);
        }
        return loader;
    }


}
