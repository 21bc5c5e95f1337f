package com.meltezo.xinwenzhuan.remote.model;

import java.util.List;

/**
 * Answer of a GDT click or tracking URL; data carries the download link of an app ad.
 */
public class VmApiGdt extends BaseVm {
    public Data data;
    public String url;
    public List<String> urls;

    public static class Data extends BaseVm {
        public String dstlink;
        public String clickid;
    }
}
