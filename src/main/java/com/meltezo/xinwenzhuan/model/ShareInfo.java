package com.meltezo.xinwenzhuan.model;

import java.util.List;

/**
 * 分享实体类
 *
 * What a share reads of the thing shared: the server's share configs, news items, ads and page
 * shares. The implementers name their fields differently (getBody, getShareDesc, getImageUrls,
 * getShareImgUrl, ...), so each getter falls back along the names of its kind to the first one
 * the implementer has, and gives null when it has none. A news item answers getTitle, getUrl and
 * getThumbUrls from BaseNews.
 */
public interface ShareInfo {

    String getTitle();

    /**
     * The share config's type ("appid", "tnoappid", ...), which picks the share route.
     */
    default String getType() {
        return null;
    }

    /**
     * 内容标题
     */
    default String getShareTitle() {
        return getTitle();
    }

    /**
     * 分享内容
     */
    default String getContent() {
        return getShareContent();
    }

    default String getShareContent() {
        return getShareDesc();
    }

    default String getShareDesc() {
        return getDesc();
    }

    default String getDesc() {
        return getDescription();
    }

    default String getDescription() {
        return getBody();
    }

    default String getBody() {
        return null;
    }

    /**
     * 链接
     */
    default String getUrl() {
        return getShareUrl();
    }

    default String getShareUrl() {
        return null;
    }

    /**
     * The picture of the share.
     */
    default String getImageUrl() {
        return getShareImage();
    }

    default String getShareImage() {
        return getShareImgUrl();
    }

    default String getShareImgUrl() {
        return getShareImageUrl();
    }

    default String getShareImageUrl() {
        return getThumbUrl();
    }

    default String getThumbUrl() {
        return getCover();
    }

    default String getCover() {
        return null;
    }

    /**
     * The pictures of a multi-picture share.
     */
    default List<String> getImageList() {
        return getImageUrls();
    }

    default List<String> getImageUrls() {
        return getImgUrls();
    }

    default List<String> getImgUrls() {
        return getThumbUrls();
    }

    default List<String> getThumbUrls() {
        return null;
    }

    /**
     * The QR code picture shown first among the share's pictures.
     */
    default String getQrImageUrl() {
        return getEImage();
    }

    default String getEImage() {
        return null;
    }

    /**
     * A local picture file to share.
     */
    default String getImagePath() {
        return getShareImagePath();
    }

    default String getShareImagePath() {
        return null;
    }

    /**
     * Icon used for the share.
     */
    default String getShareIcon() {
        return null;
    }

    /**
     * The app id a share goes out under.
     */
    default String getAppId() {
        return getQqAppId();
    }

    default String getQqAppId() {
        return null;
    }

    default String getSubtitle() {
        return null;
    }

    default String getStyleName() {
        return null;
    }

    default String getExtra() {
        return null;
    }
}
