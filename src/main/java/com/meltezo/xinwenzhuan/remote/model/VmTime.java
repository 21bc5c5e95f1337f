package com.meltezo.xinwenzhuan.remote.model;

public class VmTime extends BaseVm {
}
