/*
 * Holds the content of an ad shown in an H5 page: title, description, main image, brand name,
 * several picture URLs and a flag marking an app-download ad. All of it is private and written
 * only through setters; setMultiPicUrls stores the list it is given.
 */
package com.meltezo.xinwenzhuan.remote.model.ad;

import com.meltezo.xinwenzhuan.remote.model.BaseVm;

import java.util.List;

/**
 * H5页面广告vo
 */
public class VmH5Ad extends BaseVm {

    private String title;
    private String desc;
    private String imageUrl;
    private String brandName;
    private boolean isDownLoadApp;
    private List<String> multiPicUrls;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public void setMultiPicUrls(List<String> imgs) {
        multiPicUrls = imgs;
    }

    public void setDownloadApp(boolean downLoadApp) {
        isDownLoadApp = downLoadApp;
    }

}
