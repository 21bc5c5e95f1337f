/*
 * Holds one ad report entry: its slot, kind, state, target and gift. adExt and exposed are
 * transient, so serialization skips them, and the report key is "4-" plus type.
 */
package com.meltezo.xinwenzhuan.model;

import com.meltezo.xinwenzhuan.remote.model.VmAdInfo;

/**
 * 广告上报实体类
 */
public class AdTrackInfo {

    public int count;
    public int position;
    public int type;
    public int state;
    public String url;
    public String extra;

    public String title;

    public VmAdInfo.Gift gift;

    public transient VmAdInfo.ADExt adExt;

    /**
     * Set once the item's impression is reported.
     */
    public transient boolean exposed;

    public String getTrackKey() {
        return "4-" + type;
    }
}
