package com.meltezo.xinwenzhuan.model;

import java.io.Serializable;
import java.util.List;

/**
 * 用户信息
 */
public interface UserInfo extends Serializable {


    /**
     * 设置token信息
     */
    void setToken(String userId, String token);

    /**
     * 验证是否需要绑定微信
     */
    boolean needBindWechat();

    /**
     * 获取token
     */
    String getToken();


    /**
     * Whether the account counts as a newly registered user.
     */
    boolean isNewUser();

    /**
     * 获取注册时间
     */
    long getRegisterTime();

    /**
     * 获取用户ID
     */
    int getUserId();

    /**
     * Gold balance of the user.
     */
    int getGold();

    int getCredit();

    int getInviteCount();

    String getPhone();

    String getInviteCode();

    /**
     * 获取微信 appid
     */
    String getWechatAppId();

    /**
     * 获取微信秘钥 secret
     */
    String getWechatSecret();

    /**
     * Updates the stored avatar.
     */
    void setAvatar(String avatar);

    void setRegisterTime(long registerTime);

    List<String> getTags();

    /**
     * 用户所在分组
     */
    int getGroup();

    String getChannel();

    int getUserType();

}
