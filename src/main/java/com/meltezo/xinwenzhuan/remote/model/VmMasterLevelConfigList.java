package com.meltezo.xinwenzhuan.remote.model;

public class VmMasterLevelConfigList extends BaseVm {

    public static class VmMasterLevelConfig extends BaseVm {
        public String name;
        public int requireApprenticeCount;
        public int awardCoefficient;
    }
}
