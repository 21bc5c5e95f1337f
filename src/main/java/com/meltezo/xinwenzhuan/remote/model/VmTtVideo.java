/*
 * Models a video lookup response: a return code and message around a TtVideo, which holds a status
 * and a list of encodings, each with a main url.
 */
package com.meltezo.xinwenzhuan.remote.model;

import com.galriria.base.ListUtil;

import java.util.List;

public class VmTtVideo extends BaseVm {

    private TtVideo data;
    private int ret;
    private String req_id;
    private String msg;
    private int count;

    public TtVideo getData() {
        return data;
    }

    /**
     * Returns the first video's main url only when the status is 10 and the list is non-empty. Any
     * other status, or an empty list, yields "" rather than null. For example, status 10 with two
     * videos returns the first one's main_url.
     */
    public String getFirstVideoUrl() {
        return getData().getStatus() == 10 ?
                ListUtil.isNotEmpty(getData().getVideoList()) ? getData().getVideoList().get(0).getMainUrl() : "" : "";
    }

    public static class TtVideo extends BaseVm {

        private int status;
        private String video_id;
        private float video_duration;
        private String poster_url;
        private List<Video> video_list;

        public int getStatus() {
            return status;
        }

        public List<Video> getVideoList() {
            return video_list;
        }

        public static class Video extends BaseVm {

            private String main_url;
            private String backup_url_1;

            public String getMainUrl() {
                return main_url;
            }

            private int bitrate;
            private String definition;
            private int size;
            private String vtype;
            private int vwidth;
            private int vheight;
        }
    }
}
