package com.meltezo.xinwenzhuan.remote.model;

import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.helper.OwnerInfoStore;

/**
 * The user returned by login, sign-up and binding. Callers copy the fields into OwnerInfo first
 * and then call save.
 */
public class VmUser extends BaseVm {
    public String userId;
    public String ticket;
    public String mobile;
    public String openId;
    public String avatarUrl;
    public String nickName;
    public long createTime;
    public boolean filterRegion;    // 是否为受限用户
    public boolean anonymous;       // 是否为匿名用户
    public boolean firstLogin;      // 是否第一次登陆

    /**
     * Writes the owner record, which the caller has just filled from this user, to OwnerInfoStore.
     */
    public void save() {
        OwnerInfoStore.saveOwnerInfo(App.ownerInfo());
    }
}
