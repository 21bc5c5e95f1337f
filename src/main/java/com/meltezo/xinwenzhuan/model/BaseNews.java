/*
 * Base class for news models. It keeps per-item click, exposure and last-comment state, marked
 * transient so Gson's toJson in toString leaves it out, and defines getters that return absent
 * values or chain to the alternative names a model may override. picType maps the model's cover
 * type to what the list shows under the app's picture mode, and the click hooks log through
 * EventLogger.
 */
package com.meltezo.xinwenzhuan.model;

import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.helper.ConfigHolder;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.NewsFeedCache2;
import com.meltezo.xinwenzhuan.remote.model.VmNews;
import com.galriria.base.config.ChannelConstants;
import com.galriria.base.helper.GsonUtils;
import com.galriria.base.proguard.Keep;

import java.util.List;

public abstract class BaseNews implements UserInfo, Keep {
    public static final String ZERO = "0";

    protected transient boolean isExposure = false; // 是否已曝光
    private transient boolean hasClick = false;
    private transient long lastCommentTime;

    public int getType2() {
        return 0;
    }

    @Override
    public int picType() {
        return picType0();
    }

    /**
     * Mode 0 always uses the model's image type. Mode 1 uses it on Wi-Fi; otherwise it falls
     * through to case 2 and returns -1, the no-image code. Modes outside 0 to 2 use the image
     * type.
     */
    private int picType0() {
        switch (App.picMode()) {
            case 0:
                return getImageType();
            case 1:
                if (ChannelConstants.isWifi) {
                    return getImageType();
                }
            case 2:
                return -1;
            default:
                return getImageType();
        }
    }

    @Override
    public boolean isClicked() {
        return hasClick;
    }

    @Override
    public void onNewsClick(String from, String layerId) {
        hasClick = true;
        // Items with video type 2 are logged as video, and NewsKH items log their third-party id.
        // Fixed 10000, false and -1 fill the arguments where openNews passes the caller's
        // position, pager flag and sliding time.
        EventLogger.logNewsClick(from, getVideoType() == 2 ? "视频" : "文章", layerId, NewsFeedCache2.getTypeKey(this), this instanceof VmNews.NewsKH ? getThirdNewsId() : getNewsId(),
                10000, false, -1);
    }

    public void openNews(String from, String layerId, int position, boolean isViewPager, int slidingTime) {
        hasClick = true;
        EventLogger.logNewsClick(from, getVideoType() == 2 ? "视频" : "文章", layerId, NewsFeedCache2.getTypeKey(this), this instanceof VmNews.NewsKH ? getThirdNewsId() : getNewsId(), position, isViewPager, slidingTime);
    }

    @Override
    public void setThirdNewsIdForLogEvent(String thirdNewsIdForLogEvent) {
    }

    public int getStyle() {
        return 0;
    }

    // What a news model does not carry reads as absent: the models override what their data has.
    // The news models name some fields differently (getNewsTitle, getTime, getImages, ...); the
    // defaults below read those, so every getter gives the model's value.

    public String getId() { return null; }

    /**
     * The item's own id unless the model has a separate news id.
     */
    public String getNewsId() { return getId(); }

    /**
     * NewsKH click logging reads this, so a model that does not override it logs its plain id.
     */
    public String getThirdNewsId() { return getId(); }

    public String getTitle() { return getNewsTitle(); }

    public String getNewsTitle() { return null; }

    public String getUrl() { return getNewsUrl(); }

    public String getNewsUrl() { return null; }

    public String getVideoUrl() { return null; }

    public List<String> getImages() { return null; }

    public List<String> getThumbUrls() { return getImages(); }

    public String getCover() { return null; }

    /**
     * Models with a cover type (East, Huitoutiao, Baidu) use the same codes: 0 one image, 1 three,
     * -1 none.
     */
    public int getImageType() { return getCoverType(); }

    public int getCoverType() { return -1; }

    public int getThumbMode() { return 0; }

    public int getShowType() { return 0; }

    public int getVideoType() { return 0; }

    public int getNewsType() { return 0; }

    public int getSourceType() { return 0; }

    public int getPlayMode() { return 0; }

    public int getVideoDuration() { return 0; }

    public String getSource() { return null; }

    public String getAuthor() { return getAuthorName(); }

    public String getAuthorName() { return null; }

    public String getTypeName() { return null; }

    public String getExtra() { return null; }

    public String getTime() { return null; }

    public String getPubTimeText() { return getTime(); }

    public String getTimeText() { return getPubTimeText(); }

    public int getCommentNum() { return 0; }

    public int getCommentCount() { return getCommentNum(); }

    public int getReadCount() { return 0; }

    public int getShareCount() { return 0; }

    public int getAdType() { return 0; }

    public int getAdFlag() { return 0; }

    public boolean isNewTimes() { return false; }

    /**
     * Marks the item as exposed; NewsTT reports ad exposures itself before handing the rest here.
     */
    @Override
    public void onExpose(String channelName) {
        isExposure = true;
    }

    @Override
    public String getLabel() {
        return null;
    }

    @Override
    public boolean isTop() {
        return false;
    }

    @Override
    public long getLastCommentTime() {
        return lastCommentTime;
    }

    @Override
    public void setLastCommentTime(long lastCommentTime) {
        this.lastCommentTime = lastCommentTime;
    }

    @Override
    public String toString() {
        // Serializes the whole object with Gson, so printing an item costs a full JSON build.
        return GsonUtils.getGson().toJson(this);
    }

    /**
     * Gives relative text from a millisecond timestamp. Any age under a full day, including
     * timestamps up to a day in the future, gives "最新". Otherwise only the hours and minutes past
     * whole days count. With newsTimeRatio 2, an age of 1 day 5 h 20 min gives hour 5, which is
     * above 2, so "3小时前"; with ratio 6 the same age gives "20分钟前".
     */
    protected String formatTimeAgo(long showTimeMilliseconds) {
        String timeAgo;
        // The millisecond difference is divided as a long, so t holds whole seconds.
        float t = (System.currentTimeMillis() - showTimeMilliseconds) / 1000;
        int day = (int) (t / (3600 * 24f));
        if (day == 0) {
            timeAgo = "最新";
        } else {
            int hour = (int) (t - day * 3600 * 24) / 3600;
            if (hour <= ConfigHolder.getConf().newsTimeRatio) {
                int minute = (int) ((t - day * 3600 * 24 - hour * 3600) / 60f);
                // A minute count of 0 prints as 1.
                timeAgo = (minute == 0 ? 1 : minute) + "分钟前";
            } else {
                int h = hour - ConfigHolder.getConf().newsTimeRatio;
                timeAgo = h + "小时前";
            }
        }
        return timeAgo;
    }
}
