/*
 * Share payload for an article. The ShareInfo getters read its fields and reuse the title as the
 * description. chooseShareUrl must run before getUrl for the URL to match the chosen WeChat
 * target.
 */
package com.meltezo.xinwenzhuan.model;

import com.meltezo.xinwenzhuan.remote.model.BaseVm;

import java.util.List;

public class VmPShare extends BaseVm implements ShareInfo {
    public String tipTitle; // 文章的正标题
    public String title; //文章的标题
    public String thumb; //文章图片的地址
    public String shareUrl;// 文章的地址
    public String wechat_moment;//微信朋友圈的地址
    public String wechat_url;// 微信好友的分享的地址
    public int price;
    public float stock;
    public int coupon;

    public void chooseShareUrl(boolean isMoment) {
        // Overwrites shareUrl, so the server's own value is lost; the result is null when the
        // chosen field is.
        shareUrl = isMoment ? wechat_moment : wechat_url;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getDescription() {
        return title;
    }

    @Override
    public String getUrl() {
        return shareUrl;
    }

    @Override
    public String getThumbUrl() {
        return thumb;
    }

    @Override
    public String getImagePath() {
        return null;
    }

    @Override
    public List<String> getImageUrls() {
        return null;
    }

    @Override
    public String getAppId() {
        return "noappid";
    }
}
