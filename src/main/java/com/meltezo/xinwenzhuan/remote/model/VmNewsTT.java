/*
 * Models a headline-feed response of NewsTT entries, some of which are ads, marked by a positive
 * ad_id. For an ad, onExpose records and reports the first exposure time, and onNewsClick later
 * reports the click together with the time elapsed since that exposure; the duration is only
 * meaningful if exposure came first. Entries that are not ads report a click to the channel feed
 * and then defer to BaseNews. getImageType picks the layout from which image fields are filled,
 * and getThumbUrls switches on its result, so the two must stay in step.
 */
package com.meltezo.xinwenzhuan.remote.model;

import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.model.BaseNews;
import com.meltezo.xinwenzhuan.model.ShareInfo;
import com.meltezo.xinwenzhuan.remote.api.NewsApi;
import com.google.gson.annotations.SerializedName;
import com.galriria.base.ListUtil;
import com.galriria.base.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 头条新闻
 */

public class VmNewsTT extends BaseVm {

    public int ret;
    public boolean has_more; // 当前接口是否能继续加载
    public String req_id;   // 本次刷新的id

    public List<NewsTT> data;

    public static class ImgUrl extends BaseVm {
        public String url;
    }

    public static class NewsTT extends BaseNews implements ShareInfo {
        @SerializedName("abstract")
        private String desc;
        private String article_url;
        private List<ImgUrl> image_list;
        private List<ImgUrl> large_image_list;
        private boolean has_video;
        /**
         * Serves as the entry id and goes into every click and ad report.
         */
        private long group_id;
        private long item_id;
        private long ad_id;
        private ImgUrl middle_image;
        private String source;
        private String content;
        private String title;
        private long publish_time;
        private long comment_count;
        private String video_id;
        private long video_watch_count;
        private float video_duration;
        private MediaInfo media_info;
        private List<ImgUrl> cover_image_list;
        public long behot_time;

        /**
         * Set on the first ad exposure; it stays 0 until then.
         */
        private long exposureTime;
        /**
         * Passed through unchanged to every reportAdEvent call.
         */
        private String log_extra;

        public MediaInfo getMediaInfo() {
            return media_info;
        }

        public boolean hasAd() {
            return ad_id > 0;
        }

        public long getExposureDuration() {
            // Milliseconds since the first exposure; if the ad was never exposed, exposureTime is
            // 0 and this equals the current epoch time.
            return System.currentTimeMillis() - exposureTime;
        }

        public static class MediaInfo extends BaseVm {
            private int media_id;
            private String name;
            private String description;
            private String avatar_url;
            private boolean follow;
            private String user_id;
            private String home_page;
            private String followers_count;

            public String getAvatarUrl() {
                return avatar_url;
            }

            public String getDescription() {
                return description;
            }
        }

        /**
         * A null list yields an empty list, and a null url is kept as a null entry.
         */
        private List<String> extractImageUrls(List<ImgUrl> imageList) {

            List<String> imageUrlStrings = new ArrayList<>();

            if (imageList != null) {
                for (ImgUrl item : imageList) {
                    imageUrlStrings.add(item.url);
                }
            }

            return imageUrlStrings;
        }

        @Override
        public void onNewsClick(String newsCategoryName, String channelName) {
            if (hasAd()) {
                // Carries the click time and the on-screen duration; it differs from the exposure
                // report in its last argument, true here and false in onExpose.
                NewsApi.getInstance().reportAdEvent(group_id, ad_id, System.currentTimeMillis(), getExposureDuration(), log_extra, true);
                EventLogger.logAdNewsId("click", -5, "news", getId());
            } else {
                // The sports channel reports under news_sports and every other channel under
                // __all__; ad clicks never reach the base handler.
                NewsApi.getInstance().reportNewsClick(group_id, StringUtil.isEqual("体育", channelName) ? "news_sports" : "__all__");
                super.onNewsClick(newsCategoryName, channelName);
            }
        }

        @Override
        public void onExpose(String channelName) {
            // Only the first exposure of an ad is reported here; once isExposure is set, later
            // calls for the same ad fall through to the base handler, as do entries that are not
            // ads.
            if (hasAd() && !isExposure) {
                isExposure = true;
                exposureTime = System.currentTimeMillis();
                NewsApi.getInstance().reportAdEvent(group_id, ad_id, exposureTime, 0L, log_extra, false);
                EventLogger.logAdNewsId("exposure", -5, "news", getId());
            } else {
                super.onExpose(channelName);
            }
        }

        @Override
        public String getId() {
            return String.valueOf(group_id);
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public String getUrl() {
            return article_url;
        }

        @Override
        public List<String> getThumbUrls() {

            List<String> thumbUrlStrings = null;

            // Follows getImageType: 0 wraps middle_image, if present, in a one-element list, so a
            // video entry also gets its middle image; 1 and 2 use image_list and large_image_list;
            // -1 matches no case and returns null.
            switch (getImageType()) {
                case 0:
                    List<ImgUrl> li = new ArrayList<>();
                    if (middle_image != null) {
                        li.add(middle_image);
                    }
                    thumbUrlStrings = extractImageUrls(li);
                    break;
                case 1:
                    thumbUrlStrings = extractImageUrls(image_list);
                    break;
                case 2:
                    thumbUrlStrings = extractImageUrls(large_image_list);
                    break;
            }

            return thumbUrlStrings;
        }

        @Override
        public int getImageType() {
            // Video entries are always 0. Otherwise the large list wins over the small one: with
            // large_image_list empty and three images in image_list, the result is 1. With both
            // lists empty, a middle_image lacking a url gives -1 and one with a url gives 0.
            int type = 0;

            if (!has_video) {
                if (ListUtil.isNotEmpty(large_image_list)) {
                    type = 2;
                } else if (ListUtil.isNotEmpty(image_list)) {
                    type = 1;
                } else if (middle_image == null || !StringUtil.isNotEmpty(middle_image.url)) {
                    type = -1;
                }
            }

            return type;
        }

        @Override
        public int getVideoType() {
            return has_video ? 2 : 0;
        }

        @Override
        public int getStyle() {
            int duration = 0;

            try {
                // Converts float seconds to milliseconds: 12.5 becomes 12500, and any fraction of
                // a millisecond is truncated.
                duration = (int) (video_duration * 1000.0F);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return duration;
        }

        @Override
        public int getSourceType() {
            return 3;
        }

        @Override
        public String getAuthor() {
            return source;
        }

        @Override
        public String getPubTimeText() {
            // publish_time is in seconds; 1000L keeps the product in long.
            return formatTimeAgo(publish_time * 1000L);
        }

        @Override
        public int getCommentNum() {
            return -1;
        }

        @Override
        public int getPlayMode() {
            return VmVideo.MODE_NONE;
        }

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
            return article_url;
        }

        @Override
        public String getShareImage() {
            // Falls back from the middle image to the first large image, then to the first small
            // image, and otherwise returns null.
            return middle_image != null && middle_image.url != null ?
                    middle_image.url :
                    ListUtil.isNotEmpty(large_image_list) ? large_image_list.get(0).url :
                            ListUtil.isNotEmpty(image_list) ? image_list.get(0).url :
                                    null;
        }

        @Override
        public String getShareIcon() {
            return null;
        }

        @Override
        public String getAppId() {
            return "qqappid";
        }

        public long getVideoWatchCount() {
            return video_watch_count;
        }

        public String getVideoId() {
            return video_id;
        }
    }
}
