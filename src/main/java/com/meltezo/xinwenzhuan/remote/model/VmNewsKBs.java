/*
 * Models a flash-news response whose newslist entries are read through the BaseNews and ShareInfo
 * getters. picShowType selects both which of three thumbnail lists is shown and which image type
 * is reported; unknown values fall back to the first list and type 0. Each entry reports source
 * type 1, comment count -1 and no play mode. When the data has no author, one is made up lazily.
 */
package com.meltezo.xinwenzhuan.remote.model;

import com.meltezo.xinwenzhuan.helper.Helpers;
import com.meltezo.xinwenzhuan.model.BaseNews;
import com.meltezo.xinwenzhuan.model.ShareInfo;
import com.google.gson.annotations.SerializedName;
import com.galriria.base.StringUtil;

import java.util.List;

/**
 * 快报新闻
 */

public class VmNewsKBs extends BaseVm {

    public int ret;
    public int timestamp;
    public List<NewsKB> newslist;

    public static class NewsKB extends BaseNews implements ShareInfo {
        private String id;
        private String title;
        private String url;
        /**
         * abstract is a Java keyword, so the JSON key is mapped onto desc.
         */
        @SerializedName("abstract")
        private String desc;
        private List<String> thumbnails;
        private List<String> thumbnails_qqnews;
        private List<String> thumbnails_qqnews_photo;
        private int timestamp;
        private int picShowType;

        /**
         * transient keeps Gson from reading or writing it, so it is null after parsing until
         * getAuthor fills it.
         */
        private transient String author;
        private int articletype;

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public String getUrl() {
            return url;
        }

        private static final int TYPE_IMAGE_NO = 1;
        private static final int TYPE_IMAGES = 2;
        private static final int TYPE_IMAGE_LARGE = 3;

        @Override
        public String getShareTitle() {
            return "【淘金号阅读赚零花】" + title;
        }

        @Override
        public String getShareContent() {
            return "看新闻赚零花，请在应用商店搜索淘金号，领取红包";
        }

        @Override
        public String getShareUrl() {
            return url;
        }

        @Override
        public String getShareImage() {
            return null;
        }

        @Override
        public String getShareIcon() {
            return null;
        }

        @Override
        public List<String> getThumbUrls() {
            // picShowType 2 gives thumbnails_qqnews, 3 gives thumbnails_qqnews_photo, and 1 or any
            // other value gives thumbnails; the chosen list is returned as stored, possibly null.
            switch (picShowType) {
                case TYPE_IMAGE_NO:
                    return thumbnails;
                case TYPE_IMAGES:
                    return thumbnails_qqnews;
                case TYPE_IMAGE_LARGE:
                    return thumbnails_qqnews_photo;
                default:
                    return thumbnails;
            }
        }

        @Override
        public String getAppId() {
            return "noappid";
        }

        @Override
        public int getImageType() {
            // Maps picShowType 1, 2 and 3 to image types 0, 1 and 2, and anything else to 0, in
            // step with the list chosen in getThumbUrls.
            switch (picShowType) {
                case TYPE_IMAGE_NO:
                    return 0;
                case TYPE_IMAGES:
                    return 1;
                case TYPE_IMAGE_LARGE:
                    return 2;
                default:
                    return 0;
            }
        }

        @Override
        public int getVideoType() {
            // articletype 1 is the only value reported as video type 1.
            if (articletype == 1) {
                return 1;
            }

            return 0;
        }

        @Override
        public int getSourceType() {
            return 1;
        }

        @Override
        public String getAuthor() {
            // The random title is stored on first use, so later calls on the same object return
            // the same author.
            if (StringUtil.isEmpty(author)) {
                author = Helpers.RandomTitles.nextTitle();
            }

            return author;
        }

        /**
         * Multiplying by 1000L promotes the value to long, so 1,700,000,000 seconds becomes
         * 1,700,000,000,000 ms without int overflow.
         */
        @Override
        public String getPubTimeText() {
            // timestamp is in seconds.
            return formatTimeAgo(timestamp * 1000L);
        }

        @Override
        public int getCommentNum() {
            return -1;
        }

        @Override
        public int getPlayMode() {
            return VmVideo.MODE_NONE;
        }
    }
}
