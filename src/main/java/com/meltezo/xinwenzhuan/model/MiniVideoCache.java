/*
 * Lazily created shared holder for mini-video ad state: raw ad data, built ad items, a current
 * index, paging values, string extras and the feed mini-video ad config. It only stores and
 * returns values, and no field is derived from another.
 */
package com.meltezo.xinwenzhuan.model;

import com.meltezo.xinwenzhuan.model.feed.BaseAdItem;
import com.meltezo.xinwenzhuan.remote.model.VmMiniVideoAds;
import com.meltezo.xinwenzhuan.remote.model.VmMiniVideoListAds;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MiniVideoCache {
    private static MiniVideoCache instance;
    private VmMiniVideoAds ads;
    private List<BaseAdItem> adList;
    private int index;
    /**
     * Page and page size start at 0 until a caller sets them.
     */
    private int page = 0;
    private int pageSize = 0;
    /**
     * A ConcurrentHashMap rejects null keys and values, so callers cannot store null extras.
     */
    private Map<String, String> extras = new ConcurrentHashMap<>();
    // 后台配置，资讯流微视频广告配置
    private VmMiniVideoListAds listAds;

    public static MiniVideoCache getInstance() {
        if (instance == null) {
            instance = new MiniVideoCache();
        }
        return instance;
    }

    public VmMiniVideoListAds getListAds() {
        return listAds;
    }

    public void setListAds(VmMiniVideoListAds listAds) {
        this.listAds = listAds;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public VmMiniVideoAds getAds() {
        return ads;
    }

    public void setAds(VmMiniVideoAds ads) {
        this.ads = ads;
    }

    public List<BaseAdItem> getAdList() {
        return adList;
    }

    public void setAdList(List<BaseAdItem> list) {
        this.adList = list;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public Map<String, String> getExtras() {
        return extras;
    }

    /**
     * Clears only the two ad data fields; adList, index, page, pageSize and extras keep their
     * values.
     */
    public void clear() {
        ads = null;
        this.listAds = null;
    }
}
