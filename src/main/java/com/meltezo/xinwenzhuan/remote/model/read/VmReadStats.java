package com.meltezo.xinwenzhuan.remote.model.read;

import com.meltezo.xinwenzhuan.remote.model.BaseVm;

public class VmReadStats extends BaseVm {
    public int readTotalReward;
    public String readPieces;
    public String readDays;
    public String readBooks;
    public String riceAndOil;
    public String showPic;
    public boolean showReadShare;
}
