/*
 * A video feed item that serves both as a BaseNews entry and as ShareInfo for sharing. Its getters
 * map fields onto both interfaces and return fixed values where a video has no data, such as 0
 * counts and news type 2. puTime is shown through an overridden relative-time formatter that reads
 * newsTimeRatio from the config.
 */
package com.meltezo.xinwenzhuan.remote.model;

import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.helper.ConfigHolder;
import com.meltezo.xinwenzhuan.helper.ServerUrls;
import com.meltezo.xinwenzhuan.model.BaseNews;
import com.meltezo.xinwenzhuan.model.ShareInfo;

import java.util.ArrayList;
import java.util.List;

public class VmVideo extends BaseNews implements ShareInfo {

    public static int MODE_LAND = 0;
    public static int MODE_PORT = 1;
    public static int MODE_NONE = -1;

    public transient long lastCommentTime;
    public String id;
    public String uperName;
    public String title;
    public String thumbImage;
    public String videoUrl;
    public long puTime;
    public String source;
    public long typeId;
    public String typeName;
    public int views;
    public int playMode;
    public long exposureTime;

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getBody() {
        return "";
    }

    @Override
    public String getShareUrl() {
        // playMode 2 shares the raw videoUrl. Any other mode fills the server video template with
        // the video id, the current user id and the environment name, in that order.
        return playMode == 2 ? videoUrl : String.format(ServerUrls.getVideoUrl(), id, App.userId(),ServerUrls.getEnvName());
    }

    @Override
    public String getImageUrl() {
        return thumbImage;
    }

    @Override
    public String getEImage() {
        return null;
    }

    @Override
    public List<String> getImageUrls() {
        List<String> imageUrls = new ArrayList<>();
        imageUrls.add(thumbImage);
        return imageUrls;
    }

    @Override
    public String getType() {
        return null;
    }

    @Override
    public String getNewsId() {
        return id;
    }

    @Override
    public String getNewsTitle() {
        return title;
    }

    @Override
    public String getNewsUrl() {
        return videoUrl;
    }

    @Override
    public int getReadCount() {
        return 0;
    }

    @Override
    public int getCommentCount() {
        return 0;
    }

    @Override
    public int getNewsType() {
        return 2;
    }

    @Override
    public String getAuthorName() {
        return uperName;
    }

    @Override
    public String getTimeText() {
        return formatTimeAgo(puTime);
    }

    @Override
    public int getShareCount() {
        return 0;
    }

    @Override
    public int getPlayMode() {
        return playMode;
    }

    @Override
    protected String formatTimeAgo(long newsTime) {
        String timeAgo;
        // The subtraction and the division by 1000L run in long, so diff holds whole seconds
        // before it widens to float.
        float diff = (System.currentTimeMillis() - newsTime) / 1000L;
        int dayDiff = (int) (diff / 86400.0F);
        // Anything under a full day reads as latest. Only the part of the age beyond whole days
        // counts toward the minutes or hours shown.
        if (dayDiff == 0) {
            timeAgo = "最新";
        } else {
            int hourDiff = (int) (diff - dayDiff * 3600 * 24) / 3600;
            // Worked example: an item 90000 seconds old gives dayDiff 1 and hourDiff 1. With
            // newsTimeRatio 2, 1 <= 2, so the minutes are (90000 - 86400 - 3600) / 60 = 0, raised
            // to 1, giving 1分钟前. With ratio 0 it gives 1小时前, because the subtraction runs before
            // the string join.
            if (hourDiff <= ConfigHolder.getConf().newsTimeRatio) {
                int minDiff = (int) ((diff - dayDiff * 3600 * 24 - hourDiff * 3600) / 60f);
                if (minDiff == 0) {
                    minDiff = 1;
                }
                timeAgo = minDiff + "分钟前";
            } else {
                timeAgo = hourDiff - ConfigHolder.getConf().newsTimeRatio + "小时前";
            }
        }
        return timeAgo;
    }
}
