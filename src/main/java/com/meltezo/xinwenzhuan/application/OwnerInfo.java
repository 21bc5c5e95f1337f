/*
 * Holds the signed-in user's identity and session (user id, ticket, mobile, profile, restriction
 * and anonymity flags) and keeps them stored through OwnerInfoStore. load() builds the instance
 * App keeps and moves data over from the older Pref storage. Every update method funnels into
 * applyLogin(), which saves the record, gives the user id to Bugly, requests ad configuration and
 * fires the login event. clear() drops the session fields and the stored copy.
 */
package com.meltezo.xinwenzhuan.application;

import com.meltezo.xinwenzhuan.helper.EventHelper;
import com.meltezo.xinwenzhuan.helper.OwnerInfoStore;
import com.meltezo.xinwenzhuan.model.AdConfigManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.galriria.base.helper.Pref;
import com.galriria.base.StringUtil;

public class OwnerInfo implements Pref.Rememberable {
    /**
     * OwnerInfoStore comes first; when it has nothing, an old Pref record is moved into the store
     * and deleted. When the store holds an anonymous user but Pref holds a non-anonymous one, the
     * Pref record wins and is moved the same way. When nothing is found anywhere, an empty
     * instance is returned, so the result is never null.
     */
    static OwnerInfo load() {
        OwnerInfo ownerInfo = OwnerInfoStore.getOwnerInfo();
        if (ownerInfo == null) {
            // 兼容旧数据
            ownerInfo = Pref.load(OwnerInfo.class);
            if (ownerInfo != null) {
                OwnerInfoStore.saveOwnerInfo(ownerInfo);
                Pref.delete(ownerInfo);
            }
        } else if (ownerInfo.isAnonymous()) {
            // 当前为匿名用户时，若旧数据为非匿名用户则迁移旧数据
            OwnerInfo optional = Pref.load(OwnerInfo.class);
            if (optional != null && !optional.isAnonymous()) {
                ownerInfo = optional;
                OwnerInfoStore.saveOwnerInfo(ownerInfo);
                Pref.delete(ownerInfo);
            }
        }
        if (ownerInfo == null) {
            ownerInfo = new OwnerInfo();
        }
        return ownerInfo;
    }

    private String openId;
    private String avatarUrl;
    private String nickName;
    private long createTime;
    private String mobile;
    private String userId;
    private String ticket;
    private boolean isRestrict;//是否为受限用户
    private boolean isAnonymous;//是否为匿名用户
    private String inviteCode;//邀请码
    private boolean firstLogin;//是否第一次登陆

    private OwnerInfo() {
    }

    /**
     * Replaces only openId, avatar, nickname and createTime and reuses the current userId, ticket,
     * mobile and flags, yet still runs the full save, ad request and login event of applyLogin().
     */
    public void updateSession(String openId, String avatarUrl, String nickName, long createTime) {
	    applyLogin(userId, ticket, mobile, openId, avatarUrl, nickName, createTime, isRestrict, isAnonymous, firstLogin);
    }

    public void updateWithInviteCode(
	    String userId,
	    String ticket,
	    String mobile,
	    String openId,
	    String avatarUrl,
	    String nickName,
	    long createTime,
	    boolean isRestrict,
	    boolean isAnonymous,
	    String inviteCode,
	    boolean firstLogin
	) {

        // Set before applyLogin() so that the saved copy already holds the invite code.
        this.inviteCode = inviteCode;
        applyLogin(userId, ticket, mobile, openId, avatarUrl, nickName, createTime, isRestrict, isAnonymous, firstLogin);
    }

    public void updateAccount(String userId, String ticket, String mobile, String openId, String avatarUrl, String nickName, long createTime, boolean isRestrict, boolean isAnonymous) {
        // Keeps the current firstLogin and inviteCode values.
        applyLogin(userId, ticket, mobile, openId, avatarUrl, nickName, createTime, isRestrict, isAnonymous, firstLogin);
    }

    public void applyLogin(String userId, String ticket, String mobile, String openId, String avatarUrl, String nickName, long createTime, boolean isRestrict, boolean isAnonymous, boolean firstLogin) {
        this.userId = userId;
	    this.ticket = ticket;
	    this.mobile = mobile;
	    this.openId = openId;
	    this.avatarUrl = avatarUrl;
	    this.nickName = nickName;
        this.isRestrict = isRestrict;
        this.isAnonymous = isAnonymous;
	    this.createTime = createTime;
        this.firstLogin = firstLogin;

	    // Bugly gets a user id only when one is present.
	    if(StringUtil.isNotEmpty(userId)) {
            CrashReport.setUserId(userId);
        }
	    // The record is saved first, then ad configuration is requested, then the login event
	    // fires.
	    OwnerInfoStore.saveOwnerInfo(this);
	    AdConfigManager.requestAdInfo();
	    EventHelper.loginSuccess();
    }

    public void clear() {
	    clearSession();
        OwnerInfoStore.clearOwnerInfo();
    }

    /**
     * Clears only userId, ticket, avatar, nickname and the restriction flag; openId, mobile,
     * createTime, anonymity, inviteCode and firstLogin stay in memory.
     */
    public void clearSession() {
        this.userId = null;
        this.ticket = null;
        this.avatarUrl = null;
        this.nickName = null;
        this.isRestrict = false;
    }

    public OwnerInfo setRestrict(boolean isRestrict) {
        this.isRestrict = isRestrict;
        return this;
    }

    public String getOpenId() {
        return openId;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getDisplayName() {
        // Falls back to a fixed display name when the nickname is null or empty.
        return StringUtil.isEmpty(nickName) ? "淘友" : nickName;
    }

    public String getNickNameOrUserId() {
        // The fallback calls App.userId(), which reads App's current ownerInfo rather than this
        // object's own userId field.
        return StringUtil.isEmpty(nickName) ? App.userId() : nickName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getMobile() {
        return mobile;
    }

    public String getUserId() {
        return userId;
    }

    public String getTicket() {
        return ticket;
    }

    /**
     * The owner's pair in the base-key sign (RequestSigner.buildOwnerSign): the user id and the
     * login ticket.
     */
    public String getOwnerId() {
        return userId;
    }

    public String getOwnerKey() {
        return ticket;
    }

    public boolean isRestrict() {
        return isRestrict;
    }

    public boolean isAnonymous() {
        return isAnonymous;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public boolean isFirstLogin() {
        return firstLogin;
    }

    @Override
    public String getKey() {
        // The class name serves as the Pref key for this record.
        return this.getClass().getName();
    }

}
