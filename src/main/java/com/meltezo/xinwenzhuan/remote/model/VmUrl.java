package com.meltezo.xinwenzhuan.remote.model;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * shareurl comes URL-encoded.
 */
public class VmUrl extends BaseVm {
    public String shareurl;

    public String getUrl() {
        try {
            return shareurl == null ? null : URLDecoder.decode(shareurl, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return shareurl;
        }
    }
}
