/*
 * Models a list of saved articles and adapts each entry to the news and share interfaces. Favorite
 * maps raw server fields onto the BaseNews getters, translating the source code into a source type
 * and folding unknown thumbnail modes to 0. Share output depends on the source: SRC_KH entries
 * share their plain title and a link built from ServerUrls, while all others share a fixed
 * promotional title and description with their decoded item URL.
 */
package com.meltezo.xinwenzhuan.remote.model;

import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.helper.ServerUrls;
import com.meltezo.xinwenzhuan.model.BaseNews;
import com.meltezo.xinwenzhuan.model.ShareInfo;
import com.galriria.base.ListUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class VmFavorites extends BaseVm {
    public List<Favorite> result;

    public static class Favorite extends BaseNews implements ShareInfo {
        public final static int SRC_TT = 1;
        public final static int SRC_KH = 2;
        public final static int SRC_UC = 3;
        public final static int SRC_KB = 4;

        public String id;
        public String title;
        public String typeName;
        public String uperName;
        public String figPlan;
        public int thumbMode;
        public int playMode;
        public String itemUrl;
        public String logDay;
        public int source;
        public List<VmNews.NewsKH.ThumbUrl> thumbArr;
        public String topicId;
        public String shareContent;
        /**
         * Marked transient so it stays out of serialization; it holds local selection state only.
         */
        public transient boolean isSelected;

        @Override
        public String getNewsId() {
            return topicId;
        }

        @Override
        public String getNewsTitle() {
            return title;
        }

        @Override
        public String getNewsUrl() {
            return URLDecoder.decode(itemUrl);
        }

        @Override
        public List<String> getThumbUrls() {
            // Keeps the thumbnails in order and returns an empty list, not null, when there are
            // none.
            List<String> figs = new ArrayList<>();
            if (ListUtil.isNotEmpty(thumbArr)) {
                for (VmNews.NewsKH.ThumbUrl thumbUrl : thumbArr) {
                    figs.add(thumbUrl.url);
                }
            }
            return figs;
        }

        @Override
        public int getThumbMode() {
            // Passes 2, 1 and -1 through and turns any other value, including an unset 0, into 0.
            switch (thumbMode) {
                case 2:
                    return 2;
                case 1:
                    return 1;
                case -1:
                    return -1;
                default:
                    return 0;
            }
        }

        @Override
        public int getCommentCount() {
            return 0;
        }

        @Override
        public int getSourceType() {
            // SRC_TT (1) gives 3, SRC_UC (3) gives 2 and SRC_KB (4) gives 1; SRC_KH (2) and any
            // unknown code such as 0 give 4.
            switch (source) {
                case SRC_TT:
                    return 3;
                case SRC_KB:
                    return 1;
                case SRC_KH:
                    return 4;
                case SRC_UC:
                    return 2;
                default:
                    return 4;
            }
        }

        @Override
        public String getAuthorName() {
            return uperName;
        }

        @Override
        public String getVideoUrl() {
            return null;
        }

        @Override
        public int getVideoDuration() {
            return -1;
        }

        @Override
        public int getPlayMode() {
            return playMode;
        }

        @Override
        public String getTypeName() {
            return typeName;
        }

        @Override
        public String getShareTitle() {
            return source == SRC_KH ? title : "【淘金号阅读赚零花】" + title;
        }

        @Override
        public String getShareDesc() {
            return source == SRC_KH ? title : "看新闻赚零花，请在应用商店搜索淘金号，领取红包";
        }

        @Override
        public String getShareUrl() {
            // For SRC_KH, the share URL template is filled in order with id, the current user id
            // and the environment name. Other sources share the decoded itemUrl, as getNewsUrl
            // does.
            return source == SRC_KH ? String.format(ServerUrls.getPicTextShareUrl(), id, App.userId(), ServerUrls.getEnvName()) : URLDecoder.decode(itemUrl);
        }

        @Override
        public String getShareImageUrl() {
            // Uses the first thumbnail's url, or null when ListUtil reports thumbArr empty.
            return ListUtil.isNotEmpty(thumbArr) ? thumbArr.get(0).url : null;
        }

        @Override
        public String getShareImagePath() {
            return null;
        }

        @Override
        public String getQqAppId() {
            return "qqappid";
        }
    }
}
