/*
 * Fetches an ad layout from AdApi and uses it to turn batches of news into RewardAdBase items with
 * ads spliced in. fetchAds runs at most one request at a time. A successful response replaces the
 * stored layout, copies its group size and ad slot, sets the Baidu and Toutiao app ids once, and
 * fires a one-shot callback. buildItems calls nextAdInfo at each ad slot, which hands out the
 * layout's ids in order and refetches as they run out, and a cursor carries the slot rhythm across
 * batches.
 */
package com.meltezo.xinwenzhuan.model;

import com.android.lib_http.ApiError;
import com.meltezo.xinwenzhuan.controller.TabBase;
import com.meltezo.xinwenzhuan.model.feedad.AdItem;
import com.meltezo.xinwenzhuan.model.feedad.AdModelFactory;
import com.meltezo.xinwenzhuan.model.feedad.FeedNewsItem;
import com.meltezo.xinwenzhuan.model.feedad.RewardAdBase;
import com.meltezo.xinwenzhuan.platform.ad.BaiduAdLoader;
import com.meltezo.xinwenzhuan.platform.ad.ToutiaoAdManager;
import com.meltezo.xinwenzhuan.remote.api.AdApi;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmAdInfo;
import com.meltezo.xinwenzhuan.remote.model.VmAds;
import com.galriria.base.ActionCallback;
import com.galriria.base.ListUtil;
import com.galriria.base.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Interleaves server-chosen ads into a news list, placing one ad at slot adPos of every groupSize
 * slots when groupSize exceeds 1.
 */
public class AdListBuilder {
    /**
     * Latest layout, null until the first successful response; nextAdInfo consumes its idList in
     * place.
     */
    private VmAds ads;
    private ActionCallback callback;
    /**
     * Every buildItems call clears and returns this same list instance, so a caller's earlier
     * result changes too.
     */
    private List<RewardAdBase> items; //最后的列表
    private io.reactivex.disposables.Disposable request;

    /**
     * Set while a request is in flight so further fetchAds calls do nothing; cleared on success,
     * on a null body and on an API error.
     */
    private boolean loading;
    private boolean appIdsInit;
    private boolean feedMode;
    private int groupSize;
    private int adPos;
    private int cursor;

    public AdListBuilder(boolean feedMode) {
        this.feedMode = feedMode;
        fetchAds();
    }

    /**
     * Returns null and starts a fetch when no layout has arrived yet. Otherwise it takes the first
     * id: with idList [a, b] the first call returns a's info, and the second returns b's and
     * starts a fetch because the list is now empty. If the list was empty or the id matches no
     * adInfo entry, defaultAd is returned.
     */
    public VmAdInfo.ADInfo nextAdInfo() {
        if (ads == null) {
            fetchAds();
            return null;
        }
        if (ListUtil.isNotEmpty(ads.idList)) {
            String id = ads.idList.remove(0);
            if (ads.idList.size() == 0) {
                fetchAds();
            }
            for (VmAdInfo.ADInfo adInfo : ads.adInfo) {
                if (StringUtil.isEqual(id, adInfo.id)) {
                    return adInfo;
                }
            }
        } else {
            fetchAds();
        }
        return ads.defaultAd;
    }

    public List<RewardAdBase> buildItems(List<? extends BaseNews> inputList, TabBase base) {
        resetItems();
        if (ListUtil.isNotEmpty(inputList)) {
            if (groupSize > 0) {
                while (ListUtil.isNotEmpty(inputList)) {
                    // Resumes at the slot after cursor, wrapping to 0 after the last slot. With
                    // groupSize 5 and adPos 2, a first call (cursor 0) lays out news, ad, news,
                    // news, then news, news, ad, and so on.
                    int start = cursor >= groupSize - 1 ? 0 : (cursor + 1);
                    for (int i = start; i < groupSize; i++) {
                        cursor = i;
                        VmAdInfo.ADInfo adInfo;
                        // nextAdInfo runs only at the ad slot, and if it returns null the slot
                        // takes a news item instead. The ad test comes before the news check, so
                        // an ad can follow the last news item.
                        if (i == adPos && groupSize > 1 && (adInfo = nextAdInfo()) != null) {
                            RewardAdBase adItem = AdModelFactory.create(adInfo, true, 10000, false, base);
                            if (adItem != null) {
                                items.add(adItem);
                            }
                        } else if (ListUtil.isNotEmpty(inputList)) {
                            // Items are removed from the caller's list, which is empty when this
                            // path returns.
                            items.add(new FeedNewsItem(inputList.remove(0), 10000, false));
                        } else {
                            // cursor already points at this unfilled slot, so the next call starts
                            // at the slot after it.
                            break;
                        }
                    }
                }
            } else {
                // groupSize is 0 before any response arrives, so early batches are plain news and
                // inputList is left untouched.
                for (BaseNews news : inputList) {
                    items.add(new FeedNewsItem(news, 0, false));
                }
            }
        }
        return items;
    }

    private void resetItems() {
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }
    }

    /**
     * If a request is already running, the callback fires when that request succeeds; a second
     * call before then replaces the first callback.
     */
    public void setCallback(ActionCallback callback) {
        this.callback = callback;
        fetchAds();
    }

    private synchronized void fetchAds() {
        if (!loading) {
            loading = true;
            ResponseSubscriber<VmAds> subscriber = new ResponseSubscriber<VmAds>(null) {
                @Override
                public void onSuccess(VmAds res) {
                    if (res != null) {
                        // App ids come only from the first non-null response; the Toutiao id is
                        // set even when empty, the Baidu id only when non-empty.
                        if (!appIdsInit) {
                            appIdsInit = true;
                            //Baidu and Toutiao

                            if (StringUtil.isNotEmpty(res.baiduAppId)) {
                                BaiduAdLoader.setAppId(res.baiduAppId);
                            }

                            ToutiaoAdManager.setAppId(res.toutiaoAppId);
                        }

                        ads = res;
                        groupSize = ads.groupSize;
                        adPos = ads.pos;

                        if (callback != null) {
                            callback.call();
                            callback = null;
                        }
                    }
                    loading = false;
                }

                @Override
                public void onApiError(ApiError error) {
                    // The previous layout stays in use; only the flag is cleared so a later call
                    // can retry.
                    loading = false;
                }
            };

            int adVersion;
            if (feedMode) {
                adVersion = 2;
            } else {
                adVersion = 3;
            }
            AdApi.getInstance().getAds(adVersion).subscribe(subscriber);
            request = subscriber.getDisposable();
        }
    }
}
