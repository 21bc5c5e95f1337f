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

    @Override
    public int getItemType() {
        return 101;
    }

    @Override
    public String getImageUrl() {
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

    @Override
    public int getViewCount() {
        if (ad instanceof VmNews.NewsKH)
            return ((VmNews.NewsKH) ad).views;
        if (ad instanceof VmNewsTT.NewsTT)
            return (int) ((VmNewsTT.NewsTT) ad).getVideoWatchCount();
        return 0;
    }

    @Override
    public int getCommentCount() {
        return ad instanceof VmNews.NewsKH ? ((VmNews.NewsKH) ad).commentNum : 0;
    }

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
    public String getNewsId() {
        return ad.getId();
    }

    @Override
    public String getTitle() {
        return ad.getTitle();
    }

    @Override
    public int getUpvoteCount() {
        return isKhNews() ? ((VmNews.NewsKH) ad).upvoteNum : 0;
    }

    @Override
    public void setUpvoteCount(int upvoteNum) {
        if (isKhNews()) ((VmNews.NewsKH) ad).upvoteNum = upvoteNum;
    }

    @Override
    public boolean isUpvoted() {
        return isKhNews() && ((VmNews.NewsKH) ad).hasUpvoted;
    }

    public VmAdInfo.PopupAd getPopupAd() {
        return popupAd;
    }

    public void setPopupAd(VmAdInfo.PopupAd popupAd) {
        this.popupAd = popupAd;
    }

    @Override
    public void setUpvoted(boolean hasUpvoted) {
        if (isKhNews()) ((VmNews.NewsKH) ad).hasUpvoted = hasUpvoted;
    }

    @Override
    public void setCommentCount(int commentNum) {
        if (isKhNews()) ((VmNews.NewsKH) ad).commentNum = commentNum;
    }

    @Override
    public boolean isKhNews() {
        return ad instanceof VmNews.NewsKH;
    }

    public void setPopupShown(boolean shown) {
        this.popupShown = shown;
    }
}
