/*
 * Models the home feed response: result holds NewsKH entries, which the feed and share code read
 * through the BaseNews, ShareInfo and LabelInfo getters. The link an entry opens depends on three
 * checks in order: isVideo equal to 1, then a priority in the pinned range, then gallery. Links
 * are built from ServerUrls templates filled with the entry id, the current user id and the
 * environment name; detail links also carry an owner signature and share links do not. NewsKHNoti
 * and NewsKHScreen inherit everything but build getUrl from configured domains instead of the
 * entry's own url.
 */
package com.meltezo.xinwenzhuan.remote.model;

import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.helper.ConfigHolder;
import com.meltezo.xinwenzhuan.helper.RequestSigner;
import com.meltezo.xinwenzhuan.helper.ServerUrls;
import com.meltezo.xinwenzhuan.helper.UrlBuilder;
import com.meltezo.xinwenzhuan.model.BaseNews;
import com.meltezo.xinwenzhuan.model.LabelInfo;
import com.meltezo.xinwenzhuan.model.ShareInfo;
import com.galriria.base.ListUtil;
import com.galriria.base.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页新闻模型
 */

public class VmNews extends BaseVm {

    public List<NewsKH> result;

    public static class NewsKH extends BaseNews implements ShareInfo, LabelInfo {
        /**
         * Known priority values that getSourceType maps to source codes; every one from 14 upward
         * also lies inside the isPinned range, so those entries take the pinned branch in getUrl.
         */
        public static final int SOURCE_DF = 13;
        public static final int SOURCE_ZQ = 14;
        public static final int SOURCE_BQ = 15;
        public static final int SOURCE_HT_VIDEO = 21;
        public static final int SOURCE_TT_VIDEO = 20;
        public static final int SOURCE_GM = 12;
        public static final int SOURCE_YOUKU_VIDEO = 26;

        /**
         * 类型1
         */
        public static final int TYPE_VIDEO = 1;
        /**
         * 类型0
         */
        public static final int TYPE_ARTICLE = 0;

        public String id;
        public String title;
        public String typeName;
        public String url;
        public String typeId;
        public String duration;
        /**
         * When true, and the entry is neither a video nor pinned, links use the gallery template,
         * and getImageType reports 3 whatever thumbMode holds.
         */
        public boolean gallery;
        /**
         * 关联类型:0表示文章1表示视频
         */
        public int isVideo;
        public int playMode;
        public int viewTimes;
        public String tags;
        public String reportUrl;
        public String flag;
        public int imgSize;

        public String thumbImage;
        public long exposureTime;
        public long pubTime;
        /**
         * Drives both pinning (14 to 99) and the source type reported by getSourceType.
         */
        public int priority;
        public int views;
        public int upvoteNum;
        public int commentNum;
        public boolean hasUpvoted;
        public String uperAvatar;
        public String uperName;
        private List<ThumbUrl> thumbArr;
        /**
         * Layout code that getImageType translates into an image type unless gallery is set.
         */
        private int thumbMode;
        public String lockPic;
        public String lockDesc;
        public boolean isCached = false;

        public boolean isPinned() {
            // Bounds are 13 < priority <= 99, so 13 is not pinned, 14 and 99 are, and 100 or above
            // is not.
            return priority > 13 && priority <= 99;
        }

        public static class ThumbUrl extends BaseVm {
            public String url;
        }

        /**
         * Copies each thumb's url in order into a new list; a null input gives an empty list, and
         * a null url is kept as a null entry.
         */
        private List<String> extractThumbUrls(List<ThumbUrl> thumbUrls) {
            List<String> thumbUrlStrings = new ArrayList<>();
            if (thumbUrls != null) {
                for (ThumbUrl thumbUrl : thumbUrls) {
                    thumbUrlStrings.add(thumbUrl.url);
                }
            }
            return thumbUrlStrings;
        }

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
            // Videos open their raw url. Pinned entries append the article id, user id, base key
            // and environment to their own url. Any other entry fills a share template with id,
            // user id, environment and owner signature, the gallery template taking precedence
            // over the plain one.
            if (1 == isVideo) {
                return url;
            } else if (isPinned()) {
                return UrlBuilder.of(url)
                        .appendParam("cArticleId", id)
                        .appendUserId()
                        .appendBaseKey()
                        .appendParam("environment", ServerUrls.getEnvName())
                        .getUrl();
            } else if (gallery) {
                return String.format(ServerUrls.getGalleryShareUrl(), id, App.userId(), ServerUrls.getEnvName(), RequestSigner.buildOwnerSign());
            } else {
                return String.format(ServerUrls.getShareUrl(), id, App.userId(), ServerUrls.getEnvName(), RequestSigner.buildOwnerSign());
            }
        }

        /**
         * Same branch order as getUrl; only the last branch differs, filling the hot-article
         * template instead of the plain share template.
         */
        public String getDetailUrl() {
            if (1 == isVideo) {
                return url;
            } else if (isPinned()) {
                return UrlBuilder.of(url)
                        .appendParam("cArticleId", id)
                        .appendUserId()
                        .appendBaseKey()
                        .appendParam("environment", ServerUrls.getEnvName())
                        .getUrl();
            } else if (gallery) {
                return String.format(ServerUrls.getGalleryShareUrl(), id, App.userId(), ServerUrls.getEnvName(), RequestSigner.buildOwnerSign());
            } else {
                return String.format(ServerUrls.getHotArticleShareUrl(), id, App.userId(), ServerUrls.getEnvName(), RequestSigner.buildOwnerSign());
            }
        }

        @Override
        public List<String> getThumbUrls() {
            return extractThumbUrls(thumbArr);
        }

        @Override
        public int getImageType() {
            // Example: gallery true gives 3; otherwise thumbMode 2 gives 2, 3 gives 1, 0 gives -1,
            // and any other value such as 1 leaves the default 0.
            int type = 0;

            if (gallery) {
                type = 3;
            } else {
                switch (thumbMode) {
                    case 2:
                        type = 2;
                        break;
                    case 3:
                        type = 1;
                        break;
                    case 0:
                        type = -1;
                        break;
                }
            }

            return type;
        }

        @Override
        public int getVideoType() {
            // The video flag wins: isVideo 1 gives 2; otherwise a gallery keeps the default 1 and
            // a plain article gives 0.
            int type = 1;

            if (1 == isVideo) {
                type = 2;
            } else if (!gallery) {
                type = 0;
            }

            return type;
        }

        @Override
        public boolean isNewTimes() {
            // True only when tags equals that exact text, not when it merely contains it.
            return StringUtil.isEqual(tags, "新时代");
        }

        @Override
        public int getSourceType() {
            int sourceType;

            // Worked cases: priority 14 gives 14, 21 gives 6, 13 gives 5; an unlisted pinned value
            // such as 26 is returned unchanged, while an unlisted value outside 14..99, such as 3
            // or 100, gives 4.
            switch (priority) {
                case SOURCE_ZQ:
                    sourceType = 14;
                    break;
                case SOURCE_BQ:
                    sourceType = 15;
                    break;
                case SOURCE_TT_VIDEO:
                    sourceType = 3;
                    break;
                case SOURCE_HT_VIDEO:
                    sourceType = 6;
                    break;
                case SOURCE_DF:
                    sourceType = 5;
                    break;
                case SOURCE_GM:
                    sourceType = 7;
                    break;
                default:
                    sourceType = isPinned() ? priority : 4;
                    break;
            }

            return sourceType;
        }

        @Override
        public String getAuthor() {
            return uperName;
        }

        /** A video's media is its url; the player plays it. */
        @Override
        public String getVideoUrl() {
            return 1 == isVideo ? url : null;
        }

        @Override
        public String getSource() {
            return uperName;
        }

        @Override
        public String getPubTimeText() {
            return formatTimeAgo(pubTime);
        }

        @Override
        public int getCommentNum() {
            return commentNum;
        }

        @Override
        public int getPlayMode() {
            return playMode;
        }

        @Override
        public int getType2() {
            return views;
        }

        @Override
        public String getTypeName() {
            return typeName;
        }

        @Override
        public int getStyle() {
            int duration = 0;

            try {
                // duration holds seconds as text: "95" becomes 95000 milliseconds, while null or
                // non-numeric text is caught and leaves 0. The product is int arithmetic, so
                // values above 2147483 seconds wrap around.
                duration = Integer.parseInt(this.duration) * 1000;
            } catch (Exception ignored) {
            }

            return duration;
        }

        public boolean isYoukuVideo() {
            return SOURCE_YOUKU_VIDEO == priority;
        }

        @Override
        public String getShareTitle() {
            // The prefix is read from the current remote config on every call.
            return ConfigHolder.getConf().newsSharePrefix + title;
        }

        @Override
        public String getShareContent() {
            return title;
        }

        @Override
        public String getShareUrl() {
            // A video with playMode 2 shares its raw url, other videos use the video template, and
            // articles use the big-picture template for galleries or the picture-text template
            // otherwise, each filled with id, user id and environment.
            if (isVideo == 1) {
                if (playMode == 2) {
                    return url;
                } else {
                    return String.format(ServerUrls.getVideoUrl(), this.id, App.userId(), ServerUrls.getEnvName());
                }
            } else {
                if (gallery) {
                    return String.format(ServerUrls.getBigPicShareUrl(), this.id, App.userId(), ServerUrls.getEnvName());
                } else {
                    return String.format(ServerUrls.getPicTextShareUrl(), this.id, App.userId(), ServerUrls.getEnvName());
                }
            }
        }

        @Override
        public String getShareImage() {
            // Returns the first thumbnail's url, or null when thumbArr has no entries;
            // getCoverImage applies the same rule.
            return ListUtil.isNotEmpty(thumbArr) ? thumbArr.get(0).url : null;
        }

        @Override
        public String getShareIcon() {
            return null;
        }

        @Override
        public String getAppId() {
            return "qqappid";
        }

        @Override
        public String getMiniAppId() {
            return "gh_placeholder";
        }

        @Override
        public String getMiniPath() {
            // The mini-program path carries the article id as its id query parameter.
            return "/pages/feed/main?source=shareArticle&id=" + id;
        }

        @Override
        public String getMiniTitle() {
            return title;
        }

        @Override
        public String getWeixinTitle() {
            return title;
        }

        @Override
        public String getCoverImage() {
            return ListUtil.isNotEmpty(thumbArr) ? thumbArr.get(0).url : null;
        }

    }

    public static class NewsKHNoti extends NewsKH {

        @Override
        public String getUrl() {
            // The entry's own url is ignored: the link starts from the notice-board domain in the
            // current config and appends id, user id, environment and base key.
            return UrlBuilder.of(ConfigHolder.getConf().noticeBoardDomainNameH5)
                    .appendParam("id", id)
                    .appendUserId()
                    .appendEnv()
                    .appendBaseKey()
                    .getUrl();
        }
    }

    public static class NewsKHScreen extends NewsKH {

        @Override
        public String getUrl() {
            // Same construction as the notice variant, but it starts from the lock-screen domain
            // in the config.
            return UrlBuilder.of(ConfigHolder.getConf().lockScreenDomainNameH5)
                    .appendParam("id", id)
                    .appendUserId()
                    .appendEnv()
                    .appendBaseKey()
                    .getUrl();
        }
    }
}
