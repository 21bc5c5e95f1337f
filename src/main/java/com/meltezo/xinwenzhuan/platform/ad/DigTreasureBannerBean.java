package com.meltezo.xinwenzhuan.platform.ad;

/**
 * One ad slot of the dig-treasure overlay's banner: the server's credit entry for it, the ad
 * network data to load it, and the loaded ad.
 */
public class DigTreasureBannerBean {
    public String adId;
    /**
     * Credit type, index, gold and gold id as the server gave them; sent back when the gold is
     * claimed.
     */
    public int type;
    public int index;
    public int gold;
    public String goldId;
    /**
     * Ad network: its position id, app id and whether the ad is a template (express) ad.
     */
    public String adPid;
    public String appId;
    public boolean isTemplate;
    /**
     * Which network serves the slot (the ADInfo type).
     */
    public int adType;
    /**
     * The loaded ad: an ADInfo, a network's native ad or express view, or the default ad.
     */
    public Object adEntity;
    /**
     * Whether the exposure was reported.
     */
    public boolean isExposure;
}
