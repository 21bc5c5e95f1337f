package com.meltezo.xinwenzhuan.model;

import java.io.Serializable;
import java.util.List;

/**
 * 新闻条目: the article or video item that the feeds, the detail screens, comments and favourites
 * read. BaseNews implements it; the news models override the getters their data carries.
 */
public interface UserInfo extends Serializable {

    String getId();

    /**
     * The id the click log carries; getThirdNewsId for NewsKH items.
     */
    String getNewsId();

    String getThirdNewsId();

    void setThirdNewsIdForLogEvent(String thirdNewsIdForLogEvent);

    String getTitle();

    String getNewsTitle();

    String getUrl();

    String getNewsUrl();

    String getVideoUrl();

    List<String> getImages();

    List<String> getThumbUrls();

    String getCover();

    /**
     * Picture layout as the picture mode allows, -1 for none.
     */
    int picType();

    int getImageType();

    int getCoverType();

    int getThumbMode();

    int getShowType();

    /**
     * 2 for a video.
     */
    int getVideoType();

    int getNewsType();

    int getSourceType();

    int getPlayMode();

    int getType2();

    int getStyle();

    int getVideoDuration();

    String getSource();

    String getAuthor();

    String getAuthorName();

    String getTypeName();

    String getLabel();

    String getExtra();

    String getTime();

    String getPubTimeText();

    String getTimeText();

    int getCommentNum();

    int getCommentCount();

    int getReadCount();

    int getShareCount();

    int getAdType();

    int getAdFlag();

    boolean isNewTimes();

    boolean isTop();

    boolean isClicked();

    void onNewsClick(String from, String layerId);

    void onExpose(String channelName);

    long getLastCommentTime();

    void setLastCommentTime(long lastCommentTime);
}
