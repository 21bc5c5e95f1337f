package com.meltezo.xinwenzhuan.remote.model;

public class VmTtToken extends BaseVm {
}
