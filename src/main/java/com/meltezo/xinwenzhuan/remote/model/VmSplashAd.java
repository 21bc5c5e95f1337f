/*
 * Stores splash ad settings (a main ad, a default ad and a time bucket map) in Pref under the
 * class name. load returns a fresh empty instance when nothing is stored, so callers never get
 * null.
 */
package com.meltezo.xinwenzhuan.remote.model;

import com.galriria.base.helper.Pref;

import java.util.Map;

public class VmSplashAd extends BaseVm implements Pref.Rememberable{
    public SplashADInfo adInfo;
    public SplashADInfo defaultAdInfo;
    public Map<String, String> timeBucket;

    public VmSplashAd save(){
        return Pref.save(this);
    }

    @Override
    public String getKey() {
        return getClass().getName();
    }

    public static VmSplashAd load() {
        VmSplashAd adInfos = Pref.load(VmSplashAd.class);
        return adInfos == null ? new VmSplashAd() : adInfos;
    }

    public static class SplashADInfo extends  VmAdInfo.ADInfo{
        public boolean showJumpButton;
    }
}
