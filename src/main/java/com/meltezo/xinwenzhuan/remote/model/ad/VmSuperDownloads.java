package com.meltezo.xinwenzhuan.remote.model.ad;

import com.meltezo.xinwenzhuan.remote.model.BaseVm;

public class VmSuperDownloads extends BaseVm {
    public String taskId;
    public int gold;
    public int num;         // 今日剩余份数
    public int time;
    public String tips;
    public String introduce;
    public SuperDownload adInfo;

    public static class SuperDownload extends BaseVm {
        public String adId;
        public String type;     // "2" 激励视频, "3" 全屏视频, "4" 三方广告
        public String subType;
    }
}
