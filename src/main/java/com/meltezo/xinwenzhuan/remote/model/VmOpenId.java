package com.meltezo.xinwenzhuan.remote.model;

/**
 * WeChat's own access-token and user-info answers; the names are WeChat's.
 */
public class VmOpenId extends BaseVm {
    public String access_token;
    public String openid;
    public String nickname;
    public String headimgurl;
}
