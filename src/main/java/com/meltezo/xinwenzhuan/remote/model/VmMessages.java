package com.meltezo.xinwenzhuan.remote.model;

import java.util.List;

public class VmMessages extends BaseVm {
    public List<Message> items;

    public static class Message extends BaseVm {
        public String id;
        public String title;
        public String body;
        public String picUrl;
        public String redirect;
        public long publishTime;
        public boolean read;
        /**
         * -1: no limit; -2: shown once; otherwise the number of times it may be shown.
         */
        public int limitTimes;
        public boolean isSystemMsg;
    }
}
