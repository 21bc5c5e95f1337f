/*
 * Builds pages of feed items from a server layout of numbered groups of groupSize slots.
 * Configured slots hold ads, credits or gifts, and the rest take news polled from the shared
 * NewsFeedCache2. load builds the first page once the cache is full or reports success: optional
 * header placeholder, top video ad, pinned news, then cacheGroupCount groups from group 0. reload
 * returns the next cacheGroupCount groups, wrapping after group 29, and first replays news that
 * earlier pages polled from a pool before polling fresh news. Both build into the same items list,
 * clearing it first.
 */
package com.meltezo.xinwenzhuan.model;

import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.controller.TabBase;
import com.meltezo.xinwenzhuan.helper.ConfigHolder;
import com.meltezo.xinwenzhuan.helper.NewsFeedCache2;
import com.meltezo.xinwenzhuan.model.feedad.AdItem;
import com.meltezo.xinwenzhuan.model.feedad.AdModelFactory;
import com.meltezo.xinwenzhuan.model.feedad.FeedNewsItem;
import com.meltezo.xinwenzhuan.model.feedad.FeedTopVideoAd;
import com.meltezo.xinwenzhuan.model.feedad.PlaceholderItem;
import com.meltezo.xinwenzhuan.model.feedad.RewardAdBase;
import com.meltezo.xinwenzhuan.remote.model.VmAdInfo;
import com.galriria.base.Callback2;
import com.galriria.base.ListCallback;
import com.galriria.base.ListUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FeedAdLoader {
    /**
     * Static, so a feedCacheNum from 1 to 4 set by one loader applies to every later loader; other
     * values keep the current count, 3 at first.
     */
    private static int cacheGroupCount = 3;
    public List<RewardAdBase> items;

    private VmAdInfo adInfo;
    private List<VmAdInfo.Group> groups;
    private int groupSize;
    private NewsFeedCache2 newsHelper;
    private TabBase tabBase;
    private Random random;
    private int groupIndex;
    /**
     * Set once reload passes group 29; from then on groups are built with isLocal false until the
     * next load.
     */
    private boolean wrapped;
    /**
     * Next pool entry reload reuses; reusingPool stays on until the pool runs out.
     */
    private int poolIndex;
    private boolean reusingPool;
    /**
     * News polled by reload, appended to the pool after each batch.
     */
    private List<UserInfo> fetchedNews = new ArrayList<UserInfo>();
    /**
     * News polled by load; the next load moves it to the front of the pool.
     */
    private List<UserInfo> pendingNews = new ArrayList<UserInfo>();
    private List<UserInfo> newsPool = new ArrayList<UserInfo>(60);

    public FeedAdLoader(VmAdInfo adInfo, TabBase tabBase) {
        newsHelper = NewsFeedCache2.getInstance();
        applyAdInfo(adInfo);
        setBase(tabBase);
    }

    private void setBase(TabBase view) {
        tabBase = view;
    }

    private void applyAdInfo(VmAdInfo adInfo) {
        this.adInfo = adInfo;
        groups = adInfo.group;
        groupSize = adInfo.groupSize;

        int feedCacheNum = ConfigHolder.getConf().feedCacheNum;
        if (feedCacheNum > 0 && feedCacheNum < 5) {
            cacheGroupCount = feedCacheNum;
        }

        if (newsHelper != null) {
            // The cache threshold is one page's worth of news: groupSize 6 with 3 groups asks for
            // 18.
            newsHelper.setThreshold(groupSize * cacheGroupCount);
        }
    }

    /**
     * onStart runs first. The result comes back at once when the cache is already full, otherwise
     * from the cache listener on success or failure.
     */
    public void load(final boolean top, final boolean earn, final ListCallback<RewardAdBase> callback) {
        callback.onStart(); // loading
        if (newsHelper.isFull()) {
            newsHelper.setLoadMore(false);
            callback.onSuccess(buildItems(top, earn));
        } else {
            newsHelper.attachListener(new Callback2() {
                @Override
                public boolean onSuccess() {
                    callback.onSuccess(buildItems(top, earn));
                    return true;
                }

                @Override
                public boolean onFailure() {
                    callback.onFailure();
                    return true;
                }
            }, false);
        }
    }

    /**
     * Returns null when the layout has no groups. When requested, the earn placeholder 2000 is
     * appended last.
     */
    private List<RewardAdBase> buildItems(boolean top, boolean earn) {
        if (groups == null) {
            return null;
        }
        // Runs before resetState so the pool receives the news the previous load polled, which
        // reload then replays from index 0.
        flushPool(true);
        resetState();

        if (top) {
            items.add(new PlaceholderItem(2001));
        }

        VmAdInfo.FeedTopAd feedTopAd = AdConfigManager.getAdInfo().feedTopAd;
        if (feedTopAd != null) {
            // The top video ad is added only when its id is set and non-zero and it has not been
            // clicked.
            if (feedTopAd.adId != null && feedTopAd.adId != 0 && !AdConfigManager.getAdInfo().feedTopAd.isClick) {
                items.add(new FeedTopVideoAd(feedTopAd.findAdInList(AdConfigManager.getAdInfo().adInfo), feedTopAd.gold, -100, tabBase));
            }
        }

        List<UserInfo> userInfo = NewsFeedCache2.getInstance().getTopList();
        if (ListUtil.isNotEmpty(userInfo)) {
            for (UserInfo ui : userInfo) {
                FeedNewsItem feedNewsItem = new FeedNewsItem((BaseNews) ui, -50, false);
                items.add(feedNewsItem);
            }
        }

        if (top) {
            addRandomGroupAds(adInfo.randomGroupAdMulti);
            for (int index = 0; index < cacheGroupCount - 1; index++) {
                // With a header, the random group takes the place of one layout group, so only
                // cacheGroupCount - 1 layout groups follow.
                addGroup(groups.get(index), true);
            }
            groupIndex = cacheGroupCount - 1;
        } else {
            // Without a header, the first groupSize items after the pinned ones are checked for
            // news that NewsFeedCache2 flags as ads.
            int start = items.size();
            for (int index = 0; index < cacheGroupCount; index++) {
                addGroup(groups.get(index), true);
            }
            groupIndex = cacheGroupCount;
            int icount = groupSize;
            for (int j = start; j < start + icount; j++) {
                RewardAdBase item = items.get(j);
                if (item instanceof FeedNewsItem) {
                    BaseNews news = ((FeedNewsItem) item).getNews();
                    if (NewsFeedCache2.isAd(news)) {
                        UserInfo ui = newsHelper.poll();
                        news = (BaseNews) ui;
                        // When no usable news can be polled, the flagged item moves to the end of
                        // the list. j and icount drop so the item shifted into slot j is checked
                        // and the window shrinks. With groupSize 5 and a flagged item at start +
                        // 1, the window then covers start to start + 3.
                        if (news == null || NewsFeedCache2.isAd(news)) {
                            RewardAdBase ref = items.remove(j);
                            items.add(ref);
                            j--;
                            icount--;
                        } else {
                            ((FeedNewsItem) item).setNews((BaseNews) ui);
                        }
                    }
                }
            }
        }
        if (earn) {
            items.add(new PlaceholderItem(2000));
        }
        return items;
    }

    /**
     * Builds the header page's first group of groupSize slots. Without the random-ad config, or in
     * no-ad mode, every slot is news. Otherwise slots listed in pos get an ad chosen by rotation
     * and fall back to news when the factory yields nothing. News slots get positions -1 to
     * -groupSize, ads get -index.
     */
    private void addRandomGroupAds(VmAdInfo.RandomGroupAdMulti randomGroupAdMulti) {
        int index = 0;
        UserInfo ui;
        if (randomGroupAdMulti == null || App.isNoAd()) {
            for (; index < groupSize; index++) {
                ui = newsHelper.poll();
                FeedNewsItem feedNewsItem = new FeedNewsItem((BaseNews) ui, -(index + 1), false);
                pendingNews.add(ui);

                items.add(feedNewsItem);
            }
        } else {
            RewardAdBase adItem;
            for (; index < groupSize; index++) {
                adItem = null;
                if (randomGroupAdMulti.pos != null && randomGroupAdMulti.pos.contains(index)) {
                    VmAdInfo.ADInfo adInfo = randomGroupAdMulti.findAdByRotation(this.adInfo.adInfo);
                    adItem = AdModelFactory.create(adInfo, true, -index, false, tabBase);
                }
                if (adItem == null) {
                    ui = newsHelper.poll();
                    FeedNewsItem feedNewsItem = new FeedNewsItem((BaseNews) ui, -(index + 1), false);
                    pendingNews.add(ui);

                    items.add(feedNewsItem);
                } else {
                    items.add(adItem);
                }
            }
            // If the whole list now begins with an AdItem, that item is moved to the end.
            if (!items.isEmpty() && items.get(0) instanceof AdItem) {
                RewardAdBase e = items.remove(0);
                items.add(e);
            }
        }
    }

    public void reload(ListCallback<RewardAdBase> callback) {
        callback.onStart(); // loading
        items.clear();
        if (newsHelper.isFull()) {
            newsHelper.setLoadMore(true);
            callback.onSuccess(loadNextGroups());
        } else {
            newsHelper.attachListener(new Callback2() {
                @Override
                public boolean onSuccess() {
                    callback.onSuccess(loadNextGroups());
                    return true;
                }

                @Override
                public boolean onFailure() {
                    callback.onFailure();
                    return true;
                }
            }, true);
        }
    }

    /**
     * Example with cacheGroupCount 3 and groupIndex 28: groups 28 and 29 are added, then
     * groupIndex becomes 28 - 30 = -2 and index restarts at 0. The loop bound is then 1, so group
     * 0 is added, and groupIndex ends at 1 for the next call. The wrap is fixed at 29, so groups
     * must hold at least 30 entries.
     */
    private List<RewardAdBase> loadNextGroups() {
        int index;
        for (index = groupIndex; index < groupIndex + cacheGroupCount; index++) {
            addGroup(groups.get(index), false);
            if (index == 29) {
                this.groupIndex = groupIndex + cacheGroupCount - index - 1 - cacheGroupCount;
                index = -1; // wrap
                wrapped = true;
            }
        }
        groupIndex += cacheGroupCount;
        // The batch's freshly polled news joins the pool only here, so it is not reused within the
        // same batch.
        flushPool(false);
        return items;
    }

    private void flushPool(boolean fetched) {
        if (fetched) {
            if (pendingNews.size() > 0) {
                // Inserted at the front, then the pool is cut back to 60 from the end, so the
                // oldest entries are the ones dropped.
                newsPool.addAll(0, pendingNews);
                pendingNews.clear();
                trimPool();
            }
        } else {
            if (fetchedNews.size() > 0) {
                newsPool.addAll(fetchedNews);
                fetchedNews.clear();
            }
        }
    }

    private void addGroup(VmAdInfo.Group group, boolean fetch) {
        if (wrapped) {
            fillGroup(group, fetch, false);
        } else {
            fillGroup(group, fetch, true);
        }
    }

    private void fillGroup(VmAdInfo.Group group, boolean fetch, boolean isLocal) {
        for (int index = 0; index < groupSize; index++) {
            RewardAdBase adItem = null;
            if (ListUtil.isNotEmpty(group.ad) && !App.isNoAd()) {
                // Each ad entry whose pos matches the slot overwrites adItem with the factory
                // result, so the last matching entry decides, even when that result is null.
                for (VmAdInfo.AD ad : group.ad) {
                    adItem = index == ad.pos ? AdModelFactory.create(ad.findAdInList(adInfo.adInfo), ad.showDefaultAd,
                            computePosition(group, index), isLocal, tabBase) : adItem;
                }
            }
            if (adItem == null) {
                UserInfo ui;
                // Load polls fresh news and records it for the pool. Reload takes pool entries in
                // order first; once they run out, it polls fresh news and records it only while
                // the pool holds fewer than 60.
                if (fetch) {
                    ui = newsHelper.poll();
                    pendingNews.add(ui);
                } else if (reusingPool) {
                    if (newsPool.size() > poolIndex) {
                        ui = newsPool.get(poolIndex++);
                    } else { // all used up
                        reusingPool = false;
                        ui = newsHelper.poll();
                        if (newsPool.size() < 60) {
                            fetchedNews.add(ui);
                        }
                    }
                } else {
                    reusingPool = false;
                    ui = newsHelper.poll();
                    if (newsPool.size() < 60) {
                        fetchedNews.add(ui);
                    }
                }
                BaseNews news = (BaseNews) ui;
                adItem = new FeedNewsItem(news, computePosition(group, index), isLocal);
            }

            //红包加到这里
            if (App.isShowRedbagByReadTimes() && ListUtil.isNotEmpty(group.credit)) {
                for (VmAdInfo.Credit credit : group.credit) {
                    if (index == credit.pos) {
                        adItem.setCredit(credit);
                        if (adItem instanceof FeedNewsItem) {
                            BaseNews news = ((FeedNewsItem) adItem).getNews();
                            // A credit slot must not hold ad-flagged news, so up to two more items
                            // are polled to replace it. The credit is removed if neither is
                            // usable; gifts below attach without this check.
                            if (NewsFeedCache2.isAd(news)) {
                                UserInfo ui = newsHelper.poll();
                                news = (BaseNews) ui;
                                if (news == null || NewsFeedCache2.isAd(news)) {
                                    ui = newsHelper.poll();
                                    news = (BaseNews) ui;
                                    if (news == null || NewsFeedCache2.isAd(news)) {
                                        adItem.setCredit(null);
                                    } else {
                                        ((FeedNewsItem) adItem).setNews((BaseNews) ui);
                                    }
                                } else {
                                    ((FeedNewsItem) adItem).setNews((BaseNews) ui);
                                }
                            }
                        }
                    }
                }
            }
            if (App.isShowRedbagByReadTimes() && ListUtil.isNotEmpty(group.gift)) {
                for (VmAdInfo.Gift gift : group.gift) {
                    if (index == gift.pos) {
                        adItem.setGift(gift);
                    }
                }
            }
            items.add(adItem);
        }
    }

    /**
     * Global slot number: group id 4, groupSize 6, slot 2 gives 26.
     */
    private int computePosition(VmAdInfo.Group group, int index) {
        return group.id * groupSize + index;
    }

    private void resetState() {
        wrapped = false;
        if (random == null) {
            random = new Random();
        }
        if (items == null) {
            items = new ArrayList<RewardAdBase>();
        } else {
            items.clear();
        }
        poolIndex = 0;
        // A non-empty pool makes the next reload replay it from the start.
        if (newsPool.size() > 0) {
            reusingPool = true;
        }
    }

    private void trimPool() {
        if (newsPool.size() > 60) {
            // remove last excessive ones
            for (int i = newsPool.size() - 1; i >= 60; --i) {
                newsPool.remove(i);
            }
        }
    }
}
