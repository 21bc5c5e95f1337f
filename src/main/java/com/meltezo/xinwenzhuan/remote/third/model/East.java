/*
 * Holds one page of a third-party news feed response: a status code and message, two keys (newkey
 * and endkey), and the list of items. Each item maps the feed's own fields onto the app's BaseNews
 * and ShareInfo getters, so list and share code can use these items like any other news. Callers
 * should check isSuccess before reading the data.
 */
package com.meltezo.xinwenzhuan.remote.third.model;

import com.meltezo.xinwenzhuan.model.BaseNews;
import com.meltezo.xinwenzhuan.model.ShareInfo;
import com.meltezo.xinwenzhuan.remote.model.BaseVm;
import com.galriria.base.ListUtil;

import java.util.ArrayList;
import java.util.List;

public class East extends BaseVm {


    public int stat;
    public String info;

    public String newkey;
    public String endkey;
    public List<EastData> data;

    /**
     * Only a stat of exactly 1 counts as success. Any other value fails, including 0, which is
     * what an int field holds when nothing sets it.
     */
    public boolean isSuccess() {
        return 1 == stat;
    }

    /**
     * Maps the feed's fields onto the app's getters: rowkey becomes the id, topic the title,
     * httpsurl the reading link and shareurl the share link. Cover and extra are always null.
     */
    public static class EastData extends BaseNews implements ShareInfo {

        public String rowkey;
        public long date;
        public String type;
        public String topic;
        public List<Image> miniimg;
        public int miniimg_size;
        public String source;
        public List<Image> lbimg;
        public String httpsurl;
        public String shareurl;
        public int hotnews;
        public int isrecom;
        public int isvideo;//1表示视频；0表示非视频


        @Override
        public String getId() {
            return this.rowkey;
        }

        @Override
        public String getTitle() {
            return this.topic;
        }

        @Override
        public String getUrl() {
            return this.httpsurl;
        }

        @Override
        public String getShareTitle() {
            // The fixed tag goes in front of the topic. If topic is null, Java string
            // concatenation appends the text "null".
            return "【淘金号阅读赚零花】" + this.topic;
        }

        @Override
        public String getShareContent() {
            return "看新闻赚零花，请在应用商店搜索淘金号，领取红包";
        }

        @Override
        public String getShareUrl() {
            return this.shareurl;
        }

        @Override
        public String getCover() {
            return null;
        }

        @Override
        public String getExtra() {
            return null;
        }

        /**
         * Builds a new list on each call, holding the src of each miniimg entry in order. When
         * miniimg has no entries, the result is an empty list, not null.
         */
        @Override
        public List<String> getImages() {
            List<String> list=new ArrayList<>();
            if(!ListUtil.isEmpty(miniimg)){
                for (Image s : miniimg) {
                    list.add(s.src);

                }
            }
            return list;
        }

        @Override
        public String getAppId() {
            return "qqappid";
        }

        @Override
        public int getCoverType() {
            // The choice is driven by the miniimg_size field, not by the length of miniimg. For
            // example, a size of 1 gives 0; a size of 0 or 2 gives -1 (as does any negative
            // value); a size of 3 or more gives 1.
            return 1 == miniimg_size ? 0 : miniimg_size < 3 ? -1 : 1;

        }

        @Override
        public int getShowType() {
            // Items flagged as video get show type 2; all others get 0.
            return isVideo() ? 2 : 0;
        }

        @Override
        public int getNewsType() {
            return 5;
        }

        @Override
        public String getSource() {
            return this.source;
        }

        @Override
        public String getTime() {
            // date is in seconds and is scaled to milliseconds before formatting. For example,
            // 1500000000 becomes 1500000000000.
            return formatTimeAgo(date * 1000L);
        }

        @Override
        public int getAdType() {
            return 0;
        }

        @Override
        public int getAdFlag() {
            return 0;
        }


        public boolean isVideo() {
            // Only the value 1 counts as video; any other value, 0 included, means not a video.
            return 1 == isvideo;
        }
    }

    /**
     * Holds one thumbnail's size and address. Only src is read in this feed model.
     */
    public static class Image extends BaseVm {
        public int imgheight;
        public int imgwidth;
        public String src;
    }

}
