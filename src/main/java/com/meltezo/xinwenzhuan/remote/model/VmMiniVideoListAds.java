/*
 * Maps the mini video aggregate page response: Gson fills the private fields from the adInfo,
 * groupSize, idList and pos keys, and read-only getters expose them to callers.
 */
package com.meltezo.xinwenzhuan.remote.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 小视频聚合页
 */
public class VmMiniVideoListAds extends BaseVm {

    @SerializedName("adInfo")
    private List<VmAdInfo.ADInfo> mAdInfo;
    @SerializedName("groupSize")
    private int mGroupSize;
    @SerializedName("idList")
    private List<String> mIdList;
    @SerializedName("pos")
    private int mPos;
    @SerializedName("ret")
    private int mRet;

    public int getGroupSize() {
        return mGroupSize;
    }

    public List<VmAdInfo.ADInfo> getAdInfo() {
        return mAdInfo;
    }

    public List<String> getIdList() {
        return mIdList;
    }

    public int getPos() {
        return mPos;
    }

}
