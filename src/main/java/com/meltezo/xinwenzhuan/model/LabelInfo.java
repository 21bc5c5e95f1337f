package com.meltezo.xinwenzhuan.model;

import java.util.List;

/**
 * The mini program card of an article or an ad: which mini program page opens it and what the
 * card shows. An ad names the fields of its card ("fake" mini program ids, the product text), so
 * the article getters fall back to those; what neither has is null.
 */
public interface LabelInfo {

    /**
     * Original id ("gh_...") of the mini program.
     */
    default String getMiniAppId() {
        return getMiniProgramIdFake();
    }

    default String getMiniProgramIdFake() {
        return null;
    }

    default String getMiniPath() {
        return getMiniProgramPathFake();
    }

    default String getMiniProgramPathFake() {
        return null;
    }

    default String getMiniTitle() {
        return getMiniProductDesc();
    }

    default String getMiniProductDesc() {
        return null;
    }

    /**
     * The title as shared in WeChat.
     */
    default String getWeixinTitle() {
        return getMiniTitle();
    }

    default String getCoverImage() {
        return getShareImgUrlAlt();
    }

    default String getShareImgUrlAlt() {
        return null;
    }

    /**
     * The card's style, as text.
     */
    default String getStyleTypeText() {
        return null;
    }

    /**
     * Addresses to report the card's display to.
     */
    default List<String> getTrackUrls() {
        return null;
    }
}
