package com.meltezo.xinwenzhuan.remote.model;

/**
 * shareurl comes URL-encoded.
 */
public class VmUrl extends BaseVm {
    public String shareurl;

    public String getUrl() {
        return shareurl;
    }
}
