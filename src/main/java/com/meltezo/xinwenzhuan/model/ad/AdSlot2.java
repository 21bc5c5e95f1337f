/*
 * Describes one splash ad slot and builds its handler: createAd returns a SplashAdHandler for type
 * 6 and an AdHandler for any other type.
 */
package com.meltezo.xinwenzhuan.model.ad;

import com.galriria.base.Callback;

public class AdSlot2 {

    public int type;
    public boolean enabled;
    public String tag;
    public String appKey;
    public String appId;

    public AdSlot2(int type) {
        this.type = type;
    }

    public void setAppInfo(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public SplashAdActions createAd(SplashAdActions.SplashAdCallback callback) {
        switch (type) {
            case 6:
                return new SplashAdHandler(appKey, callback);
            default:
                // The loaded ad's id is written into appKey through the listener, replacing
                // whatever key the slot held.
                return new AdHandler(callback).setIdListener(new Callback<String>() {
                    @Override
                    public void onResult(String param) {
                        setAppKey(param);
                    }
                });
        }
    }

    public static AdSlot2 createDefault() {
        // Type 18 is not 6, so createAd on this default slot takes the AdHandler branch.
        AdSlot2 ad = new AdSlot2(18);
        ad.setAppInfo("YOUR_APP_ID", "YOUR_APP_KEY");
        return ad;
    }
}
