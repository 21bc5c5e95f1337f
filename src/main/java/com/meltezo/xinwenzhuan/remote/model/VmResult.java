package com.meltezo.xinwenzhuan.remote.model;

/**
 * Whole response body of the calls that apply no ResponseMapper; only result is read.
 */
public class VmResult extends BaseVm {
    public boolean result;
}
