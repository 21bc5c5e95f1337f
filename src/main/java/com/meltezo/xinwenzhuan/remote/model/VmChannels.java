/*
 * Holds the user's channel list, where each channel has a chosen state, and saves it through Pref
 * under a key that is separate for each user. Static helpers add the built-in channels to the
 * front of a list or strip them out again. getEnabledChannels keeps only the chosen entries, and
 * loadChannels reloads the saved copy or falls back to an empty instance.
 */
package com.meltezo.xinwenzhuan.remote.model;

import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.helper.ConfigHolder;
import com.galriria.base.ListUtil;
import com.galriria.base.helper.Pref;

import java.util.ArrayList;
import java.util.List;

public class VmChannels extends BaseVm implements Pref.Rememberable {

    public List<Channel> data;
    public boolean hasBind;

    public static final String TYPE_ID_FEEDS = "rec";
    public static final String TYPE_ID_HOT = "26";
    public static final String TYPE_ID_NOVEL = "24";
    public static final String TYPE_ID_VIDEO = "video";
    public static final String TYPE_ID_MINI_VIDEO = "27";

    /**
     * Mutates and returns the given list, or a new one if it is null. Inserting each channel at
     * index 0 in reverse leaves the order rec, then 26 (only when hot articles are enabled), then
     * video, then the original entries; calling it twice duplicates them.
     */
    public static List<Channel> addDefaultChannels(List<Channel> data) {
        if (data == null) {
            data = new ArrayList<>();
        }
        Channel videoChannel = new Channel();
        videoChannel.name = "视频";
        videoChannel.typeId = TYPE_ID_VIDEO;
        data.add(0, videoChannel);
        if (ConfigHolder.getConf().isHotArticleEnabled()) {
            Channel hotChannel = new Channel();
            hotChannel.name = "热文";
            hotChannel.typeId = TYPE_ID_HOT;
            data.add(0, hotChannel);
        }

        Channel feedChannel = new Channel();
        feedChannel.name = "推荐";
        feedChannel.typeId = TYPE_ID_FEEDS;
        data.add(0, feedChannel);
        return data;
    }

    /**
     * Inverse of addDefaultChannels: drops entries whose typeId is rec, 26 or video. Channels
     * typed 24 or 27 are kept, and a null or empty input yields an empty list.
     */
    public static List<Channel> filterCustomChannels(List<Channel> data) {
        List<Channel> custom = new ArrayList<>();
        if (ListUtil.isNotEmpty(data)) {
            for (Channel channel : data) {
                if (!TYPE_ID_FEEDS.equals(channel.typeId) &&
                        !TYPE_ID_HOT.equals(channel.typeId) &&
                        !TYPE_ID_VIDEO.equals(channel.typeId)) {
                    custom.add(channel);
                }
            }
        }
        return custom;
    }

    /**
     * Skips null entries and unchosen ones, and always returns a new list, which is empty rather
     * than null when data is missing.
     */
    public List<Channel> getEnabledChannels() {
        List<Channel> enableList = new ArrayList<>();
        if (ListUtil.isNotEmpty(data)) {
            for (Channel channel : data) {
                if (channel != null && channel.isChosen()) {
                    enableList.add(channel);
                }
            }
        }
        return enableList;
    }

    public static class Channel extends BaseVm {

        static final int STATE_NOT_CHOSEN = 0;
        static final int STATE_CHOSEN = 1;

        public String name;
        public String typeId;
        public String icon;
        /**
         * New channels start unchosen, including the built-ins that addDefaultChannels creates.
         */
        public int state = STATE_NOT_CHOSEN;

        public boolean isChosen() {
            return STATE_CHOSEN == state;
        }

        public void setChosen(boolean isChosen) {
            this.state = isChosen ? STATE_CHOSEN : STATE_NOT_CHOSEN;
        }

    }

    public Pref.Rememberable asRememberable() {
        return Pref.save(this);
    }

    @Override
    public String getKey() {
        // Appends App.userId to the class name so each user's saved channels are kept apart.
        return this.getClass().getName() + App.userId();
    }

    /**
     * Never returns null: when Pref.reload gives null, a fresh instance is returned, though its
     * data list may still be null.
     */
    public static VmChannels loadChannels() {
        VmChannels channels = Pref.reload(new VmChannels());
        if (channels == null) {
            return new VmChannels();
        }
        return channels;
    }

}
