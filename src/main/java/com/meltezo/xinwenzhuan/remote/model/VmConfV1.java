/*
 * Holds ad display settings as a separately persisted config: getStored reads it through Pref,
 * reloadFromPref hands this instance to Pref.save, and getKey keys it by the class name.
 */
package com.meltezo.xinwenzhuan.remote.model;

import com.galriria.base.helper.Pref;

public class VmConfV1 extends BaseVm implements Pref.Rememberable {

    public AdShowConfig adShowConfig;

    public class AdShowConfig extends BaseVm {
        public int showPercent;
        public int isShowAd;
        public boolean isShowBigImgAd;                   //详情页图片控制
    }

    public Pref.Rememberable reloadFromPref() {
        return Pref.save(this);
    }

    @Override
    public String getKey() {
        return getClass().getName();
    }

    public static VmConfV1 getStored() {
        return Pref.load(VmConfV1.class);
    }
}
