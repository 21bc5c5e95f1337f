/*
 * Wraps a news entry in the feed item base class, exposing the fields of two news kinds, NewsKH
 * and NewsTT, through the base class's getters. Each getter checks the kind and returns that
 * kind's field, with an empty string or zero for any other kind. Several overrides carry news data
 * under other names. Upvote, comment and like-state updates are written only into NewsKH entries.
 */
package com.meltezo.xinwenzhuan.model.feed;

import com.meltezo.xinwenzhuan.model.BaseNews;
import com.meltezo.xinwenzhuan.remote.model.VmAdInfo;
import com.meltezo.xinwenzhuan.remote.model.VmNews;
import com.meltezo.xinwenzhuan.remote.model.VmNewsTT;
import com.galriria.base.StringUtil;
import com.galriria.base.controller.BaseFragment;

/**
 * Item 代表实际数据
 */

public class NewsItemModel extends BaseAdItem<BaseNews> {

    private VmAdInfo.PopupAd popupAd;
    private boolean popupShown = false;

    public NewsItemModel(BaseNews news, int type, int layout) {
        super(type, layout);
        this.ad = news;
    }

    public NewsItemModel(BaseNews news, int type, int layout, BaseFragment fragment) {
        super(type, layout, fragment);
        this.ad = news;
    }

    /**
     * Every instance reports type 101, whatever type was passed to the constructor.
     */
    @Override
    public int getType() {
        return 101;
    }

    /**
     * getAdSlotId returns the thumbnail image for NewsKH and the share image for NewsTT.
     */
    @Override
    public String getAdSlotId() {
        if (ad instanceof VmNews.NewsKH)
            return ((VmNews.NewsKH) ad).thumbImage;
        if (ad instanceof VmNewsTT.NewsTT)
            return ((VmNewsTT.NewsTT) ad).getShareImage();
        return "";
    }

    public String getAuthorName() {
        if (ad instanceof VmNews.NewsKH)
            return ((VmNews.NewsKH) ad).uperName;
        if (ad instanceof VmNewsTT.NewsTT)
            return ad.getAuthor();
        return "";
    }

    public String getUrl() {
        if (ad instanceof VmNews.NewsKH)
            return ((VmNews.NewsKH) ad).url;
        if (ad instanceof VmNewsTT.NewsTT)
            return ((VmNewsTT.NewsTT) ad).getUrl();
        return "";
    }

    /**
     * getLayout returns the view count, or for NewsTT the video watch count narrowed to int.
     */
    @Override
    public int getLayout() {
        if (ad instanceof VmNews.NewsKH)
            return ((VmNews.NewsKH) ad).views;
        if (ad instanceof VmNewsTT.NewsTT)
            return (int) ((VmNewsTT.NewsTT) ad).getVideoWatchCount();
        return 0;
    }

    public int getCommentCount() {
        return ad instanceof VmNews.NewsKH ? ((VmNews.NewsKH) ad).commentNum : 0;
    }

    /**
     * What the base class shows as the comment count.
     */
    @Override
    public int getStyle() {
        return getCommentCount();
    }

    /**
     * NewsTT prefers the media description and falls back to the title when it is empty; NewsKH
     * always uses the title.
     */
    public String getDescription() {
        if (ad instanceof VmNews.NewsKH)
            return ad.getTitle();
        if (ad instanceof VmNewsTT.NewsTT) {
            if (StringUtil.isNotEmpty(((VmNewsTT.NewsTT) ad).getMediaInfo().getDescription()))
                return ((VmNewsTT.NewsTT) ad).getMediaInfo().getDescription();
            return ad.getTitle();
        }
        return "";
    }

    public String getAvatarUrl() {
        if (ad instanceof VmNews.NewsKH)
            return ((VmNews.NewsKH) ad).uperAvatar;
        if (ad instanceof VmNewsTT.NewsTT)
            return ((VmNewsTT.NewsTT) ad).getMediaInfo().getAvatarUrl();
        return "";
    }

    @Override
    public String getLabel() {
        return ad.getId();
    }

    @Override
    public String getTitle() {
        return ad.getTitle();
    }

    /**
     * getDisplayType returns the upvote count, and zero for other kinds.
     */
    @Override
    public int getDisplayType() {
        return isKhNews() ? ((VmNews.NewsKH) ad).upvoteNum : 0;
    }

    /**
     * onScrolled, onFocusChanged and onVisibilityChanged store the upvote count, upvoted state and
     * comment count into a NewsKH entry, and do nothing for other kinds.
     */
    @Override
    public void onScrolled(int upvoteNum) {
        if (isKhNews()) ((VmNews.NewsKH) ad).upvoteNum = upvoteNum;
    }

    /**
     * isPlaying reports whether a NewsKH entry is upvoted.
     */
    @Override
    public boolean isPlaying() {
        return isKhNews() && ((VmNews.NewsKH) ad).hasUpvoted;
    }

    public VmAdInfo.PopupAd getPopupAd() {
        return popupAd;
    }

    public void setPopupAd(VmAdInfo.PopupAd popupAd) {
        this.popupAd = popupAd;
    }

    @Override
    public void onFocusChanged(boolean hasUpvoted) {
        if (isKhNews()) ((VmNews.NewsKH) ad).hasUpvoted = hasUpvoted;
    }

    @Override
    public void onVisibilityChanged(int commentNum) {
        if (isKhNews()) ((VmNews.NewsKH) ad).commentNum = commentNum;
    }

    public boolean isKhNews() {
        return ad instanceof VmNews.NewsKH;
    }

    /**
     * The base class's question whether the like count shows: only news from the app's own
     * server carry likes.
     */
    @Override
    public boolean isMuted() {
        return isKhNews();
    }

    public void setPopupShown(boolean shown) {
        this.popupShown = shown;
    }
}
