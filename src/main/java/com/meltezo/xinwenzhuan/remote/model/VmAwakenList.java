package com.meltezo.xinwenzhuan.remote.model;

import java.util.List;

public class VmAwakenList extends BaseVm {
    public String shareRandomText;
    public List<AwakenApprentice> apprenticeList;

    /**
     * Fills the server's share template (one %s) with the apprentice's name.
     */
    public static String formatShareText(String template, String nickname) {
        return String.format(template, nickname);
    }

    public static class AwakenApprentice extends BaseVm {
        public String apprenticeId;
        public String nickName;
        public String mobile;
        public int state;       // 1: 已唤醒
        public int goldState;   // 0: 奖励未领取
        /**
         * Name from the phone's contacts, set locally.
         */
        public transient String contactName;
    }
}
