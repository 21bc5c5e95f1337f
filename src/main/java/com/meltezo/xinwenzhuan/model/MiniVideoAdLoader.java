/*
 * Builds the mini video lists for the tab screen and the detail screen, mixing news polled from
 * the shared NewsFeedCache with ad items placed by two server ad configs. The paging counters,
 * both ad configs and the merged detail list live in the MiniVideoCache singleton, so every build
 * method reads and advances the same state. requestAdData fetches both configs, and a build made
 * before they arrive yields news only and asks for them again. The tab path runs loadMiniVideos,
 * which waits on the news cache and then calls buildVideoList; the detail path hands server data
 * to mergeAds and then looks items up by position.
 */
package com.meltezo.xinwenzhuan.model;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import com.android.lib_http.ApiError;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.controller.video.MiniVideoDetail;
import com.meltezo.xinwenzhuan.controller.video.TabMiniVideos;
import com.meltezo.xinwenzhuan.helper.NewsFeedCache;
import com.meltezo.xinwenzhuan.model.feed.BaiduFeedAd;
import com.meltezo.xinwenzhuan.model.feed.BaiduVideoAd;
import com.meltezo.xinwenzhuan.model.feed.BaseAdItem;
import com.meltezo.xinwenzhuan.model.feed.NewsItemModel;
import com.meltezo.xinwenzhuan.model.feed.ToutiaoVideoAd;
import com.meltezo.xinwenzhuan.remote.api.AdApi;
import com.meltezo.xinwenzhuan.remote.api.NewsApi;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmAdInfo;
import com.meltezo.xinwenzhuan.remote.model.VmMiniVideoAds;
import com.meltezo.xinwenzhuan.remote.model.VmMiniVideoListAds;
import com.meltezo.xinwenzhuan.remote.model.VmTtVideo;
import com.galriria.base.ActionCallback;
import com.galriria.base.Callback2;
import com.galriria.base.ListCallback;
import com.galriria.base.ListUtil;
import com.galriria.base.StringUtil;
import com.galriria.base.controller.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class MiniVideoAdLoader {

    /**
     * Number of news items taken from the news cache per page; ad items come on top of these.
     */
    private static int PAGE_SIZE = 15;
    /**
     * Cursor into the list ads' id list for nextAdInfo; it wraps to 0 once it passes the end.
     */
    private int adCursor = 0;
    private Disposable requestDisposable;
    /**
     * Called once, after both ad config responses have arrived since the last initWithCallback,
     * then cleared.
     */
    private ActionCallback listener;
    /**
     * Counts ad config responses; reaching exactly 2 fires the listener. Only initWithCallback
     * resets it.
     */
    private int loadCount = 0;
    /**
     * Keeps requestAdData from starting a second pair of requests; only the mini video ads request
     * clears it, on success or on API error.
     */
    private boolean loading;
    /**
     * Set on the first loadMiniVideos call and polled again by insertItemAt.
     */
    private NewsFeedCache adGate;


    /**
     * Calls onStart, then delivers one built page with onSuccess and onFinish: right away when the
     * news cache already holds enough items, otherwise once the cache reports that it has loaded.
     * A failed cache load gives onFailure then onFinish, so onFinish comes on every path. The
     * synchronous path marks the cache as not loaded before taking items from it.
     */
    public void loadMiniVideos(final BaseFragment fragment, final boolean showAd, final boolean loadMore, final ListCallback<BaseAdItem> callback) {
        if (adGate == null)
            adGate = NewsFeedCache.getInstance();
        callback.onStart();
        if (adGate.isEnough()) {
            adGate.setLoaded(false);
            callback.onSuccess(buildVideoList(fragment, showAd, loadMore));
            callback.onFinish();
        } else {
            adGate.attachCallback(new Callback2() {
                @Override
                public boolean onSuccess() {
                    callback.onSuccess(buildVideoList(fragment, showAd, loadMore));
                    callback.onFinish();
                    return true;
                }

                @Override
                public boolean onFailure() {
                    callback.onFailure();
                    callback.onFinish();
                    return true;
                }
            }, false);
        }
    }

    /**
     * Maps a news position to its index in the mixed list. With no list ads config, or a cache
     * index of 0, no ads are mixed in, so the two are equal and the position comes back unchanged.
     * Otherwise the first item in list order with that position gives its index, and 0 is returned
     * when none matches.
     */
    public int findMatchingValue(int position, List<BaseAdItem> list) {
        if (MiniVideoCache.getInstance().getListAds() == null)
            return position;
        else if (MiniVideoCache.getInstance().getIndex() == 0) {
            return position;
        } else {
            int value = 0;
            for (int i = 0; i < list.size(); i++) {
                BaseAdItem item = list.get(i);
                if (item.position == position) {
                    return item.index;
                }
            }

            return value;
        }
    }

    /**
     * Builds one page of PAGE_SIZE news items, placing ads when showAd is set, the list ads config
     * has groups and ad infos, and the app allows ads. The page counter follows item.position and
     * counts news only; the page size counter follows item.index and counts every item, ads
     * included. Each news item is also added, as its own NewsItemModel, to the fragment's real
     * data list, which is handed back with setRelatedVideos.
     */
    private List<BaseAdItem> buildVideoList(BaseFragment fragment, boolean showAd, boolean loadMore) {
        List<BaseAdItem> trueDataList = null;
        if (fragment instanceof TabMiniVideos) {
            trueDataList = ((TabMiniVideos) fragment).releaseArticleHolders();
            List<BaseAdItem> tempList = ((TabMiniVideos) fragment).releaseVideoHolders();
            // Resumes both counters one past the last item already shown, so the new page
            // continues the numbering.
            if (ListUtil.isNotEmpty(tempList)) {//缓存最后一个数据的 page 值
                BaseAdItem item = tempList.get(tempList.size() - 1);
                MiniVideoCache.getInstance().setPage(item.position);
                MiniVideoCache.getInstance().setPageSize(item.index);
                int page = MiniVideoCache.getInstance().getPage();
                int pageSize = MiniVideoCache.getInstance().getPageSize();
                MiniVideoCache.getInstance().setPage(page + 1);
                MiniVideoCache.getInstance().setPageSize(pageSize + 1);
            }
        }
        // A fresh load empties the real list and restarts both counters at 0, overriding the
        // resume above.
        if (!loadMore) {//不是加载更多时直接清空
            if (trueDataList != null)
                trueDataList.clear();

            MiniVideoCache.getInstance().setPage(0);
            MiniVideoCache.getInstance().setPageSize(0);
        }
        List<BaseAdItem> list = new ArrayList<>();

        if (MiniVideoCache.getInstance().getListAds() != null && MiniVideoCache.getInstance().getListAds().getGroupSize() > 0 && ListUtil.isNotEmpty(MiniVideoCache.getInstance().getListAds().getAdInfo()) && !App.isNoAd() && showAd) {
            // Example with group size 5 and pos 2: slots i = 2, 7 and 12 match, so an ad goes in
            // before each of those news items and the page holds 18 items. An ad takes the current
            // counters and bumps only the page size, so it shares its position with the news item
            // after it while that item's index moves up by one.
            for (int i = 0; i < PAGE_SIZE; ++i) {
                int mod = i;
                if (i >= MiniVideoCache.getInstance().getListAds().getGroupSize())
                    mod = i % MiniVideoCache.getInstance().getListAds().getGroupSize();
                if (mod == MiniVideoCache.getInstance().getListAds().getPos()) {
                    BaseAdItem item = createTabAdItem(nextAdInfo(), MiniVideoCache.getInstance().getPage(), MiniVideoCache.getInstance().getPageSize(), (TabMiniVideos) fragment);
                    if (item != null) {
                        list.add(item);
                        int pageSize = MiniVideoCache.getInstance().getPageSize();
                        MiniVideoCache.getInstance().setPageSize(pageSize + 1);
                    }
                }
                BaseNews baseNews = adGate.poll();
                trueDataList.add(new NewsItemModel(baseNews, MiniVideoCache.getInstance().getPage(), MiniVideoCache.getInstance().getPageSize(), fragment));//添加真实数据到缓存
                list.add(new NewsItemModel(baseNews, MiniVideoCache.getInstance().getPage(), MiniVideoCache.getInstance().getPageSize(), fragment));
                int page = MiniVideoCache.getInstance().getPage();
                int pageSize = MiniVideoCache.getInstance().getPageSize();
                MiniVideoCache.getInstance().setPage(page + 1);
                MiniVideoCache.getInstance().setPageSize(pageSize + 1);
            }
        } else {
            for (int i = 0; i < PAGE_SIZE; ++i) {
                BaseNews baseNews = adGate.poll();
                if (trueDataList != null)
                    trueDataList.add(new NewsItemModel(baseNews, MiniVideoCache.getInstance().getPage(), MiniVideoCache.getInstance().getPageSize()));//添加真实数据到缓存
                list.add(new NewsItemModel(baseNews, MiniVideoCache.getInstance().getPage(), MiniVideoCache.getInstance().getPageSize()));
                int page = MiniVideoCache.getInstance().getPage();
                int pageSize = MiniVideoCache.getInstance().getPageSize();
                MiniVideoCache.getInstance().setPage(page + 1);
                MiniVideoCache.getInstance().setPageSize(pageSize + 1);
            }
        }
        // Asks for both configs again when the detail screen's ads config is missing or has no ad
        // infos; requestAdData skips the call while a request runs or when both configs are
        // present.
        if (MiniVideoCache.getInstance().getAds() == null || ListUtil.isEmpty(MiniVideoCache.getInstance().getAds().getAdInfoList())) {
            requestAdData();
        }

        if (fragment instanceof TabMiniVideos) {
            ((TabMiniVideos) fragment).setRelatedVideos(trueDataList);
        }

        return list;
    }


    /**
     * Rebuilds the tab list from real data the caller already holds, placing ads by the same group
     * rule as buildVideoList but without a showAd check and without polling the news cache. The
     * counters resume from the last shown video item when there is one; otherwise they go on from
     * whatever MiniVideoCache holds, since nothing resets them here. Each real item's ad payload
     * is read back as BaseNews.
     */
    public List<BaseAdItem> buildVideoItems(TabMiniVideos items, List<BaseAdItem> trueDataList) {
        if (ListUtil.isNotEmpty(items.releaseVideoHolders())) {//缓存最后一个数据的 page 值
            BaseAdItem item = items.releaseVideoHolders().get(items.releaseVideoHolders().size() - 1);
            MiniVideoCache.getInstance().setPage(item.position);
            MiniVideoCache.getInstance().setPageSize(item.index);
            int page = MiniVideoCache.getInstance().getPage();
            int pageSize = MiniVideoCache.getInstance().getPageSize();
            MiniVideoCache.getInstance().setPage(page + 1);
            MiniVideoCache.getInstance().setPageSize(pageSize + 1);
        }
        List<BaseAdItem> list = new ArrayList<>();
        if (MiniVideoCache.getInstance().getListAds() != null && MiniVideoCache.getInstance().getListAds().getGroupSize() > 0 && ListUtil.isNotEmpty(MiniVideoCache.getInstance().getListAds().getAdInfo()) && !App.isNoAd()) {
            for (int i = 0; i < trueDataList.size(); i++) {
                int mod = i;
                if (i >= MiniVideoCache.getInstance().getListAds().getGroupSize())
                    mod = i % MiniVideoCache.getInstance().getListAds().getGroupSize();
                if (mod == MiniVideoCache.getInstance().getListAds().getPos()) {
                    BaseAdItem item = createTabAdItem(nextAdInfo(), MiniVideoCache.getInstance().getPage(), MiniVideoCache.getInstance().getPageSize(), items);
                    if (item != null) {
                        list.add(item);
                        int pageSize = MiniVideoCache.getInstance().getPageSize();
                        MiniVideoCache.getInstance().setPageSize(pageSize + 1);
                    }
                }
                BaseNews baseNews = (BaseNews) trueDataList.get(i).getAd();
                BaseAdItem baseAdItem = new NewsItemModel(baseNews, MiniVideoCache.getInstance().getPage(), MiniVideoCache.getInstance().getPageSize(), items);
                int page = MiniVideoCache.getInstance().getPage();
                int pageSize = MiniVideoCache.getInstance().getPageSize();
                MiniVideoCache.getInstance().setPage(page + 1);
                MiniVideoCache.getInstance().setPageSize(pageSize + 1);
                list.add(baseAdItem);
            }
        } else {
            for (int i = 0; i < trueDataList.size(); i++) {
                BaseNews baseNews = (BaseNews) trueDataList.get(i).getAd();
                BaseAdItem baseAdItem = new NewsItemModel(baseNews, MiniVideoCache.getInstance().getPage(), MiniVideoCache.getInstance().getPageSize());
                list.add(baseAdItem);
                int page = MiniVideoCache.getInstance().getPage();
                int pageSize = MiniVideoCache.getInstance().getPageSize();
                MiniVideoCache.getInstance().setPage(page + 1);
                MiniVideoCache.getInstance().setPageSize(pageSize + 1);
            }
        }


        return list;
    }


    /**
     * 在指定 index 插入新闻
     */
    public BaseAdItem insertItemAt(BaseAdItem item, BaseFragment fragment) {
        // Inserts a freshly polled news item at position item.position of the real list. It shifts p of
        // every later item in both lists so the positions stay consecutive.
        List<BaseAdItem> list = null, mergeList = null;
        if (fragment instanceof TabMiniVideos) {
            list = ((TabMiniVideos) fragment).releaseArticleHolders();
            mergeList = ((TabMiniVideos) fragment).releaseVideoHolders();
        }
        // Takes the next item from adGate, which loadMiniVideos sets.
        BaseNews news = adGate.poll();
        // The returned item is a separate object from the one put into the list, and only the
        // returned one is marked as having shown its popup.
        NewsItemModel newsItem = new NewsItemModel(news, item.position, item.index, fragment);
        newsItem.setPopupShown(true);
        // The list is ordered by news position, so item.position is also the insertion index and
        // must lie between 0 and the list size.
        list.add(item.position, new NewsItemModel(news, item.position, item.index, fragment));
        for (int i = item.position + 1; i < list.size(); i++) {
            int p = list.get(i).position;
            list.get(i).position = p + 1;
        }
        for (int i = item.position + 1; i < mergeList.size(); i++) {
            int p = mergeList.get(i).position;
            mergeList.get(i).position = p + 1;
        }
        if (fragment instanceof TabMiniVideos) {
            ((TabMiniVideos) fragment).setRelatedVideos(list);
            ((TabMiniVideos) fragment).setItems(mergeList);
        }
        return newsItem;
    }


    /**
     * Rotates through the list ads' id list and returns the ad info whose id matches the next id.
     * Example: ids [a, b] with the cursor at 2 wraps to 0, returns a's info and leaves the cursor
     * at 1. An id with no matching info, or an empty id list (which also triggers a fetch), falls
     * back to the first ad info; with no list ads config at all it fetches and returns null. The
     * callers in this class check that the config and its ad infos exist before calling.
     */
    public VmAdInfo.ADInfo nextAdInfo() {
        if (MiniVideoCache.getInstance().getListAds() == null) {
            requestAdData();
            return null;
        }
        if (ListUtil.isNotEmpty(MiniVideoCache.getInstance().getListAds().getIdList())) {
            if (adCursor >= MiniVideoCache.getInstance().getListAds().getIdList().size()) {
                adCursor = 0;
            }
            String id = MiniVideoCache.getInstance().getListAds().getIdList().get(adCursor++);
            for (VmAdInfo.ADInfo info : MiniVideoCache.getInstance().getListAds().getAdInfo()) {
                if (StringUtil.isEqual(id, info.id)) {
                    return info;
                }
            }
        } else {
            requestAdData();
        }
        return MiniVideoCache.getInstance().getListAds().getAdInfo().get(0);
    }

    /**
     * Rebuilds the detail screen list into the cached ad list, which is cleared first and returned
     * as the same object on every call. The cache index splits positions into groups: groupIndex =
     * i / index picks an entry of the group list, and mod = i % index is matched against each ad's
     * and popup ad's pos. Example with index 4, an ad at pos 1 in group 0 and one at pos 0 in
     * group 1: i = 1 gives ad (1, 1) then news (1, 2), and i = 4 gives ad (4, 5) then news (4, 6),
     * as (position, index).
     */
    public List<BaseAdItem> mergeAds(List<BaseAdItem> networkData, MiniVideoDetail controller) {
        resetCache();
        if (ListUtil.isNotEmpty(networkData)) {
            List<BaseAdItem> tempData = new ArrayList<>(networkData);
            int index = MiniVideoCache.getInstance().getIndex();
            if (index > 0
                    && MiniVideoCache.getInstance().getAds() != null
                    && ListUtil.isNotEmpty(MiniVideoCache.getInstance().getAds().getAdInfoList())
                    && !App.isNoAd()) {
                int size = tempData.size();

                for (int i = 0; i < size; i++) {
                    int groupIndex = i / index;
                    int mod = i;
                    if (i >= index) mod = i % index;
                    // Positions past the last group get no ads, unlike the tab list, whose groups
                    // repeat.
                    if (ListUtil.size(MiniVideoCache.getInstance().getAds().getGroupList()) > groupIndex) {
                        VmAdInfo.Group group = MiniVideoCache.getInstance().getAds().getGroupList().get(groupIndex);
                        if (group != null) {
                            for (VmAdInfo.AD ad : group.ad) {
                                if (mod == ad.pos) {
                                    VmAdInfo.ADInfo adInfo = ad.findAdInList(MiniVideoCache.getInstance().getAds().getAdInfoList());
                                    // The ad's index is the list size before it is added, so
                                    // indexes count ads and news together; an unsupported ad type
                                    // gives null and is skipped.
                                    BaseAdItem adItem = createAdItem(adInfo, i, MiniVideoCache.getInstance().getAdList().size(), controller);
                                    if (adItem != null) MiniVideoCache.getInstance().getAdList().add(adItem);
                                }
                            }
                        }
                    }

                    //用于存放新闻和广告2种类型的 item
                    BaseAdItem baseAdItem = tempData.remove(0);
                    // The head just taken from the copy is networkData's i-th item, since one item
                    // is removed per pass.
                    NewsItemModel newsItem = new NewsItemModel((BaseNews) baseAdItem.getAd(), i, MiniVideoCache.getInstance().getAdList().size(), controller);
                    if (ListUtil.size(MiniVideoCache.getInstance().getAds().getGroupList()) > groupIndex) {
                        VmAdInfo.Group popupGroup = MiniVideoCache.getInstance().getAds().getGroupList().get(groupIndex);
                        if (popupGroup != null && popupGroup.popUpAd != null) {
                            for (VmAdInfo.PopupAd pad : popupGroup.popUpAd) {
                                // A popup ad whose pos matches this slot has its ad info resolved
                                // and is attached to the news item.
                                if (mod == pad.pos) {
                                    pad.adInfo = pad.findAdInList(MiniVideoCache.getInstance().getAds().getAdInfoList());
                                    newsItem.setPopupAd(pad);
                                }
                            }
                        }
                    }

                    MiniVideoCache.getInstance().getAdList().add(newsItem);
                }
            } else {
                // Without ads, each server item keeps its own order number as both position and
                // index.
                for (int i = 0; i < networkData.size(); i++) {
                    BaseAdItem baseAdItem = networkData.get(i);
                    MiniVideoCache.getInstance().getAdList().add(new NewsItemModel((BaseNews) baseAdItem.getAd(), i, i, controller));
                }
            }

            if (MiniVideoCache.getInstance().getAds() == null || ListUtil.isEmpty(MiniVideoCache.getInstance().getAds().getAdInfoList())) {
                requestAdData();
            }
        }

        return MiniVideoCache.getInstance().getAdList();
    }

    /**
     * Clears in place rather than replacing, so the list that earlier mergeAds calls returned is
     * emptied for its holders too.
     */
    private void resetCache() {
        if (MiniVideoCache.getInstance().getAdList() == null) {
            MiniVideoCache.getInstance().setAdList(new ArrayList<BaseAdItem>());
        } else MiniVideoCache.getInstance().getAdList().clear();
    }

    /**
     * Starts a fresh session by clearing MiniVideoCache and the response count, so the callback
     * fires after both new ad config responses arrive; if either request fails, it is not called.
     */
    public void initWithCallback(ActionCallback callback) {
        MiniVideoCache.getInstance().clear();
        this.listener = callback;
        this.loadCount = 0;
        requestAdData();
    }

    /**
     * Runs at most one request pair at a time, and only while either config is missing, but then
     * it fetches and overwrites both. The synchronized method guards the check and set of loading;
     * the responses clear it outside the lock.
     */
    public synchronized void requestAdData() {
        if (!loading) {
            if (MiniVideoCache.getInstance().getAds() == null || MiniVideoCache.getInstance().getListAds() == null) {
                loading = true;
                ResponseSubscriber<VmMiniVideoAds> subscriber = new ResponseSubscriber<VmMiniVideoAds>(null) {
                    @Override
                    public void onSuccess(VmMiniVideoAds model) {
                        handleAds(model);
                    }

                    public void handleAds(VmMiniVideoAds data) {
                        if (data != null) {
                            MiniVideoCache.getInstance().setAds(data);
                            // The ads config's group size becomes the cache index that mergeAds,
                            // findMatchingValue and hasAdAt divide positions by.
                            MiniVideoCache.getInstance().setIndex(data.getGroupSize());
                            loadCount++;
                            // Whichever response arrives second fires the listener, which is then
                            // cleared so a later pair does not fire it again.
                            if (loadCount == 2) {
                                if (listener != null) {
                                    listener.call();
                                    listener = null;
                                }
                            }
                        }
                        loading = false;
                    }

                    @Override
                    public void onApiError(ApiError e) {
                        loading = false;
                    }
                };
                AdApi.getInstance().getMiniVideoAds().subscribe(subscriber);
                // Stores the list ads response as it comes; the loading guard is cleared only by
                // the other request.
                final ResponseSubscriber subscriber2 = new ResponseSubscriber<VmMiniVideoListAds>(null) {
                    @Override
                    public void onSuccess(VmMiniVideoListAds model) {
                        handleListAds(model);
                    }

                    public void handleListAds(VmMiniVideoListAds data) {
                        MiniVideoCache.getInstance().setListAds(data);
                        loadCount++;
                        if (loadCount == 2) {
                            if (listener != null) {
                                listener.call();
                                listener = null;
                            }
                        }
                    }

                    @Override
                    public void onApiError(ApiError e) {
                        super.onApiError(e);
                    }
                };
                AdApi.getInstance().getMiniVideoListAds().subscribe(subscriber2);
                requestDisposable = subscriber.getDisposable();
            }
        }
    }

    /**
     * Picks the detail screen ad class by adInfo.type: 2 gives ToutiaoVideoAd, 18 gives
     * BaiduVideoAd, and any other type gives null, which mergeAds skips.
     */
    private BaseAdItem createAdItem(VmAdInfo.ADInfo adInfo, int p, int index, MiniVideoDetail controller) {
        BaseAdItem baseAdItem = null;
        switch (adInfo.type) {
            case 2:
                baseAdItem = new ToutiaoVideoAd(adInfo, p, index, controller);
                break;
            case 18:
                baseAdItem = new BaiduVideoAd(adInfo, p, index, controller);
                break;
            default:
                break;
        }
        return baseAdItem;
    }

    /**
     * The tab list supports only type 2, built as BaiduFeedAd; other types give null and are left
     * out.
     */
    private BaseAdItem createTabAdItem(VmAdInfo.ADInfo adInfo, int p, int index, TabMiniVideos page) {
        BaseAdItem baseAdItem = null;
        switch (adInfo.type) {
            case 2:
                baseAdItem = new BaiduFeedAd(adInfo, p, index, page);
                break;
            default:
                break;
        }
        return baseAdItem;
    }


    /**
     * Looks for an ad whose absolute position, pos plus group.id times the cache index, equals p.
     * Example: index 4, group id 1 and pos 0 answer true for p 4. It uses each group's id, not its
     * place in the list.
     */
    public boolean hasAdAt(int p) {
        if (MiniVideoCache.getInstance().getAds() == null || ListUtil.isEmpty(MiniVideoCache.getInstance().getAds().getAdInfoList()) || ListUtil.isEmpty(MiniVideoCache.getInstance().getAds().getGroupList())) {
            return false;
        }
        for (VmAdInfo.Group group : MiniVideoCache.getInstance().getAds().getGroupList()) {
            for (VmAdInfo.AD ad : group.ad) {
                if (ad.pos + group.id * MiniVideoCache.getInstance().getIndex() == p) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Scans the merged detail list linearly. An ad and the news item after it share a position and
     * the ad comes first, so the ad is returned for such a slot.
     */
    public BaseAdItem findItemAtPosition(int position) {
        if (!ListUtil.isEmpty(MiniVideoCache.getInstance().getAdList())) {
            for (BaseAdItem item : MiniVideoCache.getInstance().getAdList()) {
                if (item.position == position)
                    return item;
            }
        }
        return null;
    }

    /**
     * Returns 0 when no item is at that position.
     */
    public int getIndexAtPosition(int position) {
        BaseAdItem item = findItemAtPosition(position);
        return item == null ? 0 : item.index;
    }

    /**
     * Answers from the per-video URL cache when it holds a non-empty entry, synchronously on the
     * caller's thread. Otherwise it loads the video, stores its first URL under the id and calls
     * back on the main thread; on an API error the callback is not called.
     */
    public void fetchVideoUrl(final String videoId, final VideoUrlCallback callback) {
        if (StringUtil.isNotEmpty(MiniVideoCache.getInstance().getExtras().get(videoId))) {
            callback.onVideoUrl(MiniVideoCache.getInstance().getExtras().get(videoId));
        } else {
            NewsApi.getInstance().loadVideo(videoId).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResponseSubscriber<VmTtVideo>(null) {
                @Override
                public void onSuccess(VmTtVideo model) {
                    handleVideo(model);
                }

                public void handleVideo(VmTtVideo video) {
                    MiniVideoCache nc = MiniVideoCache.getInstance();
                    nc.getExtras().put(videoId, video.getFirstVideoUrl());
                    callback.onVideoUrl(video.getFirstVideoUrl());
                }

                @Override
                public void onApiError(ApiError e) {
                    super.onApiError(e);
                }
            });
        }
    }

    public interface VideoUrlCallback {
        void onVideoUrl(String videoUrl);
    }
}
