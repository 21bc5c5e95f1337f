package com.meltezo.xinwenzhuan.remote.model;

/**
 * Whole response body of an upload; value is the uploaded file's URL when code is 0.
 */
public class VmUploadResult extends BaseVm {
    public int code;
    public String value;
}
