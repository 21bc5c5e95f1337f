package com.meltezo.xinwenzhuan.remote.model.ad;

import com.meltezo.xinwenzhuan.remote.model.BaseVm;
import com.meltezo.xinwenzhuan.remote.model.VmAdInfo;

import java.util.List;

public class VmMiniProIndex extends BaseVm {
    public int gold;
    public List<MiniADInfo> list;

    public static class MiniADInfo extends BaseVm {
        public String id;
        public VmAdInfo.ADExt ext;
        public boolean leftGold;
        public boolean bubble;
    }
}
