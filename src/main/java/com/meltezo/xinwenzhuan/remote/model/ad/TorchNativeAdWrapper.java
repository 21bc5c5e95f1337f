/*
 * Wraps a TorchNativeAd and reads its display fields from the JSON object that getContent()
 * returns, which the constructor fetches once and keeps. The getters read keys such as title,
 * desc, icon, logo, contentimg, ext_text and the imgs array from that stored object, while
 * onAdShown and onAdClick pass view events back to the wrapped ad.
 */
package com.meltezo.xinwenzhuan.remote.model.ad;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;

import com.ak.torch.shell.nati.TorchNativeAd;
import com.galriria.base.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TorchNativeAdWrapper {
    public TorchNativeAd nativeAd;
    /**
     * Fetched once at construction, so the getters read this stored object rather than calling
     * getContent() again.
     */
    private JSONObject content;

    public TorchNativeAdWrapper(TorchNativeAd nativeAd) {
        this.nativeAd = nativeAd;
        // nativeAd must be non-null, because getContent() is called on it here.
        this.content = nativeAd.getContent();
    }

    public String getDesc() {
        // opt returns null for a missing key, so an absent field comes back as null.
        return (String) this.content.opt("desc");
    }

    public String getTitle() {
        return (String) this.content.opt("title");
    }

    public boolean hasContentImg() {
        // True only when contentimg is present and not empty by StringUtil's test.
        return StringUtil.isNotEmpty((String) this.content.opt("contentimg"));
    }

    public boolean hasImages() {
        JSONArray imgs = this.content.optJSONArray("imgs");
        // A missing or non-array imgs and an empty array both give false.
        return imgs != null && imgs.length() > 0;
    }

    // action type 2: download app
    public boolean isDownloadAction(){
        return this.nativeAd.getActionType() == 2;
    }

    public String getContentImg() {
        return (String) this.content.opt("contentimg");
    }

    public String getLogo() {
        return (String) this.content.opt("logo");
    }

    public String getIcon() {
        return (String) this.content.opt("icon");
    }

    public void onAdShown(View view) {
        nativeAd.onAdShowed(view);
    }

    public String getExtText() {
        return (String) this.content.opt("ext_text");
    }

    public List<String> getImageUrls() {
        // Each element of imgs is read as an object and its url field is collected; with no imgs
        // array the result is an empty list, not null.
        JSONArray array = this.content.optJSONArray("imgs");
        List<String> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add((String) ((JSONObject) array.opt(i)).opt("url"));
            }
        }
        return list;
    }

    public void onAdClick(Activity activity, View view, Point downPoint, Point upPoint) {
        // A null activity drops the click, so nothing is reported to the ad.
        if (activity != null) nativeAd.onAdClick(activity, view, downPoint, upPoint);
    }
}
