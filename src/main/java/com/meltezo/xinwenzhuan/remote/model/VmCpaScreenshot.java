package com.meltezo.xinwenzhuan.remote.model;

import java.util.List;

public class VmCpaScreenshot extends BaseVm {
    public String desc;
    public List<String> images;     // 示例图
    public int num;                 // 至少上传张数
    public boolean needCheckCode;
    public String checkCodeName;
}
