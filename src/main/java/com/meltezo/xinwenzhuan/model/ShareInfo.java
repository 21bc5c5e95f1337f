package com.meltezo.xinwenzhuan.model;

import java.util.List;

/**
 * 分享实体类
 */
public interface ShareInfo {

    /**
     * 内容标题
     */
    String getShareTitle();

    /**
     * 内容封面
     */
    String getShareCover();


    /**
     * 分享内容
     */
    String getShareContent();

    /**
     * 原文链接
     */
    String getOriginalUrl();

    /**
     * Description text shown when sharing.
     */
    String getShareDescription();

    /**
     * 关键词
     */
    List<String> getKeywords();

    /**
     * Icon used for the share.
     */
    String getShareIcon();
}
