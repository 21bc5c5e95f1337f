/*
 * Wraps a list of news items from a second third-party feed and exposes them through BaseNews and
 * ShareInfo. Each item's image addresses come packed as a JSON array string in cover. That string
 * is parsed lazily into the transient images list on the first getImages call, and getCover reuses
 * the result. The share title takes its prefix from the app's runtime configuration.
 */
package com.meltezo.xinwenzhuan.remote.third.model;

import com.meltezo.xinwenzhuan.helper.ConfigHolder;
import com.meltezo.xinwenzhuan.model.BaseNews;
import com.meltezo.xinwenzhuan.model.ShareInfo;
import com.meltezo.xinwenzhuan.remote.model.BaseVm;
import com.google.gson.reflect.TypeToken;
import com.galriria.base.ListUtil;
import com.galriria.base.helper.GsonUtils;

import java.util.ArrayList;
import java.util.List;

public class VmHuitoutiao extends BaseVm {


    public List<Huitoutiao> data;

    /**
     * Copies data into a new list typed as BaseNews, so callers can mix in other news kinds
     * without changing data.
     */
    public List<BaseNews> getNewsList() {
        List<BaseNews> list = new ArrayList<>();
        list.addAll(data);
        return list;
    }

    public static class Huitoutiao extends BaseNews implements ShareInfo {
        static final String COVER_TYPE_LARGE = "2";
        public String id;
        /**
         * Gson skips transient fields, so the parsed list is never filled from or written back to
         * JSON. getImages fills it on demand.
         */
        public transient List<String> images = new ArrayList<>();
        public String cover;
        public long release_time;
        public String coverType;
        public String source;
        public String title;
        public String url;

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

        /**
         * Parses cover as a JSON array of objects with a src field and appends each src to images.
         * Once images holds an entry, later calls return it without parsing again. If the parse
         * gives null (for example, when cover is null), the list stays empty and the parse runs
         * again on the next call. A malformed string makes Gson throw.
         */
        @Override
        public List<String> getImages() {
            if(ListUtil.isEmpty(images)){
                List<Cover> covers=GsonUtils.getGson().fromJson(cover,new TypeToken<List<Cover>>(){}.getType());
                if(covers!=null){
                    for(Cover item :covers){
                        images.add(item.src);
                    }
                }
            }
            return images;
        }

        @Override
        public String getAppId() {
            return null;
        }

        @Override
        public int getCoverType() {
            // Calling equals on the constant keeps a null coverType from throwing. Only the string
            // "2" gives 2; anything else, null included, gives 1.
            return COVER_TYPE_LARGE.equals(coverType) ? 2 : 1;
        }

        @Override
        public int getShowType() {
            return 0;
        }

        @Override
        public int getNewsType() {
            return 51;
        }

        @Override
        public String getSource() {
            return source;
        }

        @Override
        public String getTime() {
            // release_time is passed through without any scaling.
            return formatTimeAgo(release_time);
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
            // The prefix is read from the runtime configuration on every call, so a change to the
            // configuration shows up at once.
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

        /**
         * Calls getImages, so this may trigger the lazy cover parse. Returns the first image
         * address, or null if none could be parsed.
         */
        @Override
        public String getCover() {
            List<String > images=getImages();
            return ListUtil.isNotEmpty(images)?images.get(0):null;
        }

        @Override
        public String getExtra() {
            return null;
        }
    }

    public static class Cover extends BaseVm {
        public String src;
    }
}
