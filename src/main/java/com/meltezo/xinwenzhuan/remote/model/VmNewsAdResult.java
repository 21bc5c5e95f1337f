package com.meltezo.xinwenzhuan.remote.model;

public class VmNewsAdResult extends BaseVm {
}
