/*
 * Maps the mini video ad response: Gson fills the private fields through their @SerializedName
 * keys, and getters expose the ad list, group list and group size.
 */
package com.meltezo.xinwenzhuan.remote.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 小视频
 */
public class VmMiniVideoAds extends BaseVm {
    @SerializedName("adInfoList")
    private List<VmAdInfo.ADInfo> mAdInfoList;
    @SerializedName("groupList")
    private List<VmAdInfo.Group> mGroupList;
    @SerializedName("groupSize")
    private int mGroupSize;
    @SerializedName("ret")
    private int mRet;

    public int getGroupSize() {
        return mGroupSize;
    }

    public List<VmAdInfo.ADInfo> getAdInfoList() {
        return mAdInfoList;
    }

    public List<VmAdInfo.Group> getGroupList() {
        return mGroupList;
    }

}
