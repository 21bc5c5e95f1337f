package com.meltezo.xinwenzhuan.remote.model.yomob;

import com.meltezo.xinwenzhuan.remote.model.BaseVm;

import java.util.List;

/**
 * Yomob ad answer; code 0 is success.
 */
public class VmYomob extends BaseVm {
    private int code;
    private List<Ad> ads;

    public int getCode() {
        return code;
    }

    public List<Ad> getAds() {
        return ads;
    }

    public static class Ad extends BaseVm {
        private String adId;
        private String appId;
        private String path;
        private Monitor monitor;

        public String getAdId() {
            return adId;
        }

        public String getAppId() {
            return appId;
        }

        public String getPath() {
            return path;
        }

        public Monitor getMonitor() {
            return monitor;
        }
    }

    public static class Monitor extends BaseVm {
        private List<String> showUrls;
        private List<String> clickUrls;

        public List<String> getShowUrls() {
            return showUrls;
        }

        public List<String> getClickUrls() {
            return clickUrls;
        }
    }
}
