// Stand-in for Torch's (360) com.ak.torch.shell.TorchAd (SDK start-up and native ad loaders).
package com.ak.torch.shell;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.ak.torch.shell.base.TorchAdLoaderListener;
import com.ak.torch.shell.base.TorchAdSpace;
import com.ak.torch.shell.nati.TorchNativeAd;
import com.ak.torch.shell.nati.TorchNativeAdLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A loader answers on the main thread with adNum placeholders titled with the ad space id and with
 * empty image urls; an empty ad space id fails.
 */
public class TorchAd {
    /** Placeholders open a landing page (action type 2 would download an app). */
    private static final int ACTION_LANDING_PAGE = 1;
    private static final AtomicInteger SERIAL = new AtomicInteger();

    /** The stand-in has nothing to set up. */
    public static void initSdk(Context context, boolean debug, boolean useTestServer) {
    }

    public static TorchNativeAdLoader getNativeAdLoader(Context context, TorchAdLoaderListener<TorchNativeAd> listener, TorchAdSpace space) {
        return () -> {
            Handler main = new Handler(Looper.getMainLooper());
            if (TextUtils.isEmpty(space.adSpaceId)) {
                main.post(() -> listener.onAdLoadFailed(-1, "empty ad space id"));
                return;
            }
            List<TorchNativeAd> ads = new ArrayList<>();
            for (int i = 0; i < Math.max(1, space.adNum); i++) ads.add(new Placeholder(space.adSpaceId));
            main.post(() -> listener.onAdLoadSuccess(ads));
        };
    }

    private static final class Placeholder implements TorchNativeAd {
        private final String key;
        private final JSONObject content = new JSONObject();

        Placeholder(String adSpaceId) {
            key = adSpaceId + "#" + SERIAL.incrementAndGet();
            try {
                content.put("title", adSpaceId).put("desc", "").put("contentimg", "").put("icon", "").put("logo", "")
                        .put("imgs", new JSONArray());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        public JSONObject getContent() {
            return content;
        }

        public int getActionType() {
            return ACTION_LANDING_PAGE;
        }

        public String getKey() {
            return key;
        }

        /** The SDK reports shows and clicks to its server and opens the landing page; a placeholder has neither. */
        public void onAdShowed(View view) {
        }

        public void onAdClick(Activity activity, View view, Point downPoint, Point upPoint) {
        }
    }
}
