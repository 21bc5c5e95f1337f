package com.meltezo.xinwenzhuan.remote.third;

import com.meltezo.xinwenzhuan.helper.ConfigHolder;
import com.meltezo.xinwenzhuan.model.BaseNews;
import com.meltezo.xinwenzhuan.model.ShareInfo;
import com.meltezo.xinwenzhuan.remote.model.BaseVm;
import com.galriria.base.ListUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the Baidu news feed (feed source 6).
 */
public class VmNewsBD extends BaseVm {

    public List<NewsBD> data;

    /**
     * Copies data into a new list typed as BaseNews.
     */
    public List<BaseNews> toBaseNewsList() {
        List<BaseNews> list = new ArrayList<>();
        list.addAll(data);
        return list;
    }

    public static class NewsBD extends BaseNews implements ShareInfo {
        public String id;
        public String title;
        public String url;
        public String source;
        public List<String> images = new ArrayList<>();
        public long updateTime;     // 毫秒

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

        @Override
        public List<String> getImages() {
            return images;
        }

        @Override
        public String getAppId() {
            return null;
        }

        @Override
        public int getCoverType() {
            // Same reading as East: one image 0, three or more 1, otherwise -1.
            int size = ListUtil.size(images);
            return 1 == size ? 0 : size < 3 ? -1 : 1;
        }

        @Override
        public int getShowType() {
            return 0;
        }

        @Override
        public int getNewsType() {
            return 6;
        }

        @Override
        public String getSource() {
            return source;
        }

        @Override
        public String getTime() {
            return formatTimeAgo(updateTime);
        }

        @Override
        public int getAdType() {
            return 0;
        }

        @Override
        public int getAdFlag() {
            return 0;
        }

        @Override
        public String getShareTitle() {
            return ConfigHolder.getConf().newsSharePrefix + this.title;
        }

        @Override
        public String getShareContent() {
            return this.title;
        }

        @Override
        public String getShareUrl() {
            return this.url;
        }

        @Override
        public String getCover() {
            return ListUtil.isNotEmpty(images) ? images.get(0) : null;
        }

        @Override
        public String getExtra() {
            return null;
        }
    }
}
