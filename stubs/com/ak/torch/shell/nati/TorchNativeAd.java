// Stand-in for Torch's com.ak.torch.shell.nati.TorchNativeAd (a native ad: JSON content, action type, key, show/click reports).
package com.ak.torch.shell.nati;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;

import org.json.JSONObject;

public interface TorchNativeAd {
    JSONObject getContent();

    int getActionType();

    String getKey();

    void onAdShowed(View view);

    void onAdClick(Activity activity, View view, Point downPoint, Point upPoint);
}
