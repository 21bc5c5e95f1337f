// Stand-in for Torch's com.ak.torch.shell.download.DownloadUtils (registers the app's ApkListener per ad space).
package com.ak.torch.shell.download;

import android.content.Context;

import com.ak.torch.common.presenter.ApkListener;

import java.util.HashMap;
import java.util.Map;

/** Keeps the listener per ad space; the placeholder ads download nothing, so none is called. */
public class DownloadUtils {
    private static final Map<String, ApkListener> LISTENERS = new HashMap<>();

    public static void setAPKListener(Context context, String adSpaceId, ApkListener listener) {
        LISTENERS.put(adSpaceId, listener);
    }
}
