/*
 * Abstract base for an ad row in a news feed; subclasses lay out and click-handle specific ad
 * formats. The constructor records the ad data, ids and reward flags, then calls the subclass's
 * setupAdView. Shared helpers bind the ad label, icon, credit badge and large card; they also
 * report exposures and events to AdApi, LandingTracker and EventLogger. When ad loading finishes,
 * onAdInfoLoaded either has the owning tab swap this row for a real ad, or falls back to a default
 * ad or a news row. handleClick only acts on such fallback ads.
 */
package com.meltezo.xinwenzhuan.model.feedad;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import com.meltezo.xinwenzhuan.controller.TabBase;
import com.meltezo.xinwenzhuan.controller.TabFeed;
import com.meltezo.xinwenzhuan.controller.ad.ADMiniProgram;
import com.meltezo.xinwenzhuan.controller.ad.BrowserDefaultAD;
import com.meltezo.xinwenzhuan.wechat.MiniProgramLauncher;
import com.meltezo.xinwenzhuan.helper.Colors;
import com.meltezo.xinwenzhuan.helper.ConfigHolder;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.ImageLoader;
import com.meltezo.xinwenzhuan.helper.PackageHelper;
import com.meltezo.xinwenzhuan.model.AdConfigManager;
import com.meltezo.xinwenzhuan.platform.stat.EventReporter;
import com.meltezo.xinwenzhuan.platform.tracking.LandingTracker;
import com.meltezo.xinwenzhuan.remote.api.AdApi;
import com.meltezo.xinwenzhuan.remote.model.VmAdInfo;
import com.meltezo.xinwenzhuan.remote.model.VmReadNews;
import com.meltezo.xinwenzhuan.viewholder.feed.FeedRecyclerHolder;
import com.meltezo.xinwenzhuan.viewholder.feed.ImageAdRecyclerHolder;
import com.galriria.base.ActionCallback;
import com.galriria.base.Callback;
import com.galriria.base.ListUtil;
import com.galriria.base.StringUtil;
import com.galriria.base.helper.ToastUtils;
import com.galriria.base.helper.ViewUtils;
import com.galriria.base.view.RecyclerView;
import com.xubai.taojinhao.R;

import java.lang.ref.WeakReference;

/** 广告新闻元素 **/
public abstract class AdItem extends RewardAdBase{

    public FeedRecyclerHolder viewHolder;

    /**
     * Held weakly so the item does not keep a tab alive; every use calls get() and skips the work,
     * or logs, when it returns null.
     */
    public WeakReference<TabBase> tabRef;

    /**
     * Replaced by refreshFromPool with the default ad, so it can differ from the value passed to
     * the constructor.
     */
    public VmAdInfo.ADInfo adInfo; // 广告元素的广告信息

    /**
     * 0 until withBoost sets it to 1; it is passed on by reportEventWithSource,
     * reportEventExtended, reportAppEvent and the type-2 branch of reportTypedEvent.
     */
    public int boosted;

    /**
     * Stays "feed" for TabFeed or a null tab; other tabs put their pageId here, and every tracker
     * and log call sends it.
     */
    protected String source = "feed";
    /** 为 true 时改用缺省广告补位 */
    public boolean fromPool;
    /**
     * Set only by refreshFromPool, and only when a default ad exists; handleClick does nothing
     * unless it is true.
     */
    private boolean fallbackLoaded; // 是否是一个缺省ad
    /**
     * Taken from ext.isIconRight() at construction and false without ext; it selects the
     * right-hand icon and allows the ad-source label.
     */
    protected boolean creditReward;

    /**
     * adInfo must be non-null, since adInfo.type is read at once; setupAdView runs last so the
     * fields above are already set.
     */
    public AdItem(VmAdInfo.ADInfo adInfo, boolean fromPool, int baseGold, boolean enabled, TabBase tab) {
        this.adInfo = adInfo;
        // Page 2 marks ad rows; FeedNewsItem uses 1.
        pageId = 2;
        slotId = adInfo.type;
        this.baseGold = baseGold;
        this.enabled = enabled;
        this.fromPool = fromPool;
        if (tab != null && !(tab instanceof TabFeed)) {
            source = tab.pageId;
        }
        if (hasAdExt()){
            creditReward = adInfo.ext.isIconRight();
        }
        // Built even for a null tab, in which case get() returns null and later tab calls are
        // skipped.
        tabRef = new WeakReference<>(tab);
        // Runs inside this constructor, before any field initializers of the subclass have run, so
        // overrides must not rely on them.
        setupAdView();
    }

    protected void notifyTab() {
        TabBase tabBase = tabRef.get();
        if (tabBase != null) tabBase.notifyNewsChanged(this);
    }

    /**
     * Shows a debug toast of slot and id, e.g. slotId 3 and id "42" give "3-42".
     */
    public void logAdId() {
        if (adInfo != null) ToastUtils.showShort(slotId + "-" + adInfo.id);
    }

    protected boolean isFallbackLoaded() {
        return fallbackLoaded;
    }

    /**
     * Restores a row that hideItemView collapsed to zero height.
     */
    protected void showItemView(RecyclerView.RecyclerViewHolder vh) {
        ViewUtils.setHeight(vh.itemView, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** Collapses the row to zero height; it keeps its adapter position. */
    protected void hideItemView(RecyclerView.RecyclerViewHolder vh) {
        ViewUtils.setHeight(vh.itemView, 0);
    }

    public abstract void onItemClick(TabBase tab, View view, Point[] points);

    public abstract boolean isDirectDownload();

    protected abstract void setupAdView();

    /**
     * True when the base holds gift or credit info; it turns on label truncation and the credit
     * badge, and it is sent as a flag in the logs.
     */
    public boolean isLoading() {
        return hasGift() || hasCredit();
    }

    public boolean hasAdExt() {
        return adInfo != null && adInfo.ext != null;
    }

    /**
     * With ext and a label view, the ad source is shown only for creditReward ads whose ext allows
     * it and whose source is non-blank; every other case falls back to the ad tag. Without ext the
     * label is hidden.
     */
    protected void bindAdSource(FeedRecyclerHolder vh) {

        if (hasAdExt() && vh.adLabel != null) {
            vh.adLabel.setTextColor(Colors.COLOR_GRAY);
            if(creditReward) {
                if (adInfo.ext.isShowAdSource()) {
                    String adSource = getAdSource();
                    if (StringUtil.isNotBlank(adSource)) {
                        vh.adLabel.setText(ellipsize(adSource));
                        ViewUtils.show(vh.adLabel);
                    } else {
                        bindAdTag(vh);
                    }

                } else {
                    bindAdTag(vh);
                }
            } else {
                bindAdTag(vh);
            }


        }else {
            ViewUtils.hide(vh.adLabel);
        }
    }

    /**
     * A blank tag hides the label, so a reused holder does not keep text from an earlier row.
     */
    private void bindAdTag(FeedRecyclerHolder vh) {
        if (StringUtil.isNotBlank(adInfo.ext.adTag)) {
            vh.adLabel.setText(ellipsize(adInfo.ext.adTag));
            ViewUtils.show(vh.adLabel);
        } else {
            ViewUtils.hide(vh.adLabel);
        }

    }

    /**
     * Truncates only while isLoading() is true: "ABCDEFGH" becomes "ABCDEF..."; strings of 6 or
     * fewer characters, or any string when not loading, are returned unchanged.
     */
    private String ellipsize(String adSource) {
        if (isLoading() && adSource.length() > 6) {
            adSource = adSource.substring(0, 6) + "...";
        }
        return adSource;
    }

    /**
     * Overridable hook; the base returns the ext field, so ext must be non-null when called.
     */
    protected String getAdSource() {
        return adInfo.ext.adSource;
    }

    protected <V extends FeedRecyclerHolder> void bindAdIcon(TabBase tabBase, V holder) {
        bindAdImage(tabBase, holder, null, R.mipmap.ad_icon, R.mipmap.ad_icon_new);
    }

    protected <V extends FeedRecyclerHolder> void bindImageWithIcon(TabBase tabBase, V holder, String adIcon) {
        bindAdImage(tabBase, holder, adIcon, R.mipmap.ad_icon, R.mipmap.ad_icon_new);
    }

    /**
     * Clears old click listeners first because holders are reused across rows. creditReward picks
     * the right icon and hides the left one, and otherwise the reverse. A non-empty adIcon URL is
     * loaded remotely, else the given resource is used. If the chosen view is null, neither view
     * is shown or hidden.
     */
    protected <V extends FeedRecyclerHolder> void bindAdImage(TabBase tabBase, V holder, String adIcon, int iconLeftRes, int iconRightRes) {
        if (holder.adIcon != null) holder.adIcon.setOnClickListener(null); // 清除图标点击回调
        if (holder.adIconRight != null) holder.adIconRight.setOnClickListener(null); // 清除图标点击回调

        if(creditReward){
            if(holder.adIconRight != null){
                ViewUtils.show(holder.adIconRight);
                ViewUtils.hide(holder.adIcon);
                if (StringUtil.isNotEmpty(adIcon)) {
                    ImageLoader.loadFragmentImage(tabBase, adIcon, holder.adIconRight, false);
                } else {
                    holder.adIconRight.setImageResource(iconRightRes);
                }
            }
        } else {
            if (holder.adIcon != null) {
                ViewUtils.show(holder.adIcon);
                ViewUtils.hide(holder.adIconRight);
                if (StringUtil.isNotEmpty(adIcon)) {
                    ImageLoader.loadFragmentImage(tabBase, adIcon, holder.adIcon, false);
                } else {
                    holder.adIcon.setImageResource(iconLeftRes);
                }

            }
        }
    }

    protected <V extends FeedRecyclerHolder> void bindCreditIconRead(V holder) {
        bindCreditIcon(holder, R.mipmap.credit_icon_read);
    }

    /**
     * Acts only when the feed red-bag switch is on and the view exists; the badge shows just the
     * icon with empty text while isLoading(), and is hidden otherwise. With the switch off the
     * view keeps its previous state.
     */
    protected <V extends FeedRecyclerHolder> void bindCreditIcon(V holder, int iconRead) {
        if (ConfigHolder.getConf().feedRedBagSwitch() && holder != null && holder.creditView != null) {
            if (isLoading()) {
                ViewUtils.show(holder.creditView);
                holder.creditView.setText("");
                holder.creditView.setCompoundDrawablesWithIntrinsicBounds(iconRead, 0, 0, 0);
            } else {
                ViewUtils.hide(holder.creditView);
            }
        }
    }

    /**
     * A pooled item switches to the default ad under slot 3 and is marked as fallback; if no
     * default ad exists it stays unchanged. A non-pooled item instead asks the tab to replace it
     * with a news row carrying the same gold, credit and enabled values.
     */
    protected void refreshFromPool() {
        if (fromPool) {
            VmAdInfo.ADInfo adInfo = AdConfigManager.getDefaultAd();
            if (adInfo != null) {
                fallbackLoaded = true;
                this.adInfo = adInfo; // 改用缺省广告
                slotId = 3;
            }
        } else { // 用新闻替换当前广告元素
            TabBase tabBase = tabRef.get();
            if (tabBase != null) tabBase.replaceWithNews(this, baseGold, creditInfo, enabled);
        }
    }

    /**
     * Returns true only for a fallback ad with ext, after handling it, else false with no side
     * effects. A deeplink is tried only when its URL is non-empty and open type is "0"; because of
     * the short-circuit, a failed launch falls through to the mini-program or web branches. The
     * click reports below run after whichever branch was taken.
     */
    public boolean handleClick(TabBase tab, View view, Point[] points) {
        boolean b = false;
        if (isFallbackLoaded() && hasAdExt()) {
            if (StringUtil.isNotEmpty(adInfo.ext.deeplinkUrl)&&"0".equals(adInfo.ext.deeplinkOpenType)
                    && PackageHelper.openUrlInPackage(adInfo.ext.deeplinkPkgName, adInfo.ext.deeplinkUrl)) {
                // Credit is scheduled only when the deeplink actually opened.
                if (hasCredit()) tab.scheduleCredit(this);
            } else if (adInfo.isMiniProgram()) {
                if (adInfo.ext.isMiniOpenStyleOne()) {
                    MiniProgramLauncher.getInstance().launch(adInfo.ext.miniProgramWxId,
                            adInfo.ext.miniProgramId,
                            adInfo.ext.miniProgramPath);
                    // The mini program is launched outside the app, so credit is delayed by the
                    // configured seconds instead of waiting for a result.
                    if (hasCredit())
                        tab.delayCredit(this, ConfigHolder.getConf().miniProgramRewardDelaySeconds);
                    // The ad-type report is sent only for ads whose remain flag is false.
                    if (!adInfo.remain)
                        AdApi.getInstance().reportAdType(adInfo.id, 0)
                        ;
                } else {
                    // Other open styles use an in-app controller, whose finish callback grants the
                    // credit.
                    tab.open(ADMiniProgram.newInstance(this, "feed")
                            .setFinishCallback(new ActionCallback() {
                                @Override
                                public void call() {
                                    tab.onCreditGranted(AdItem.this);
                                }
                            }));
                }

            } else {//展示web页
                // A null read result grants credit directly; a non-null one is shown as a red bag.
                tab.open(BrowserDefaultAD.create(this, view, points)
                        .setReadListener(new Callback<VmReadNews>() {
                            @Override
                            public void onResult(VmReadNews r) {
                                if (r == null) {
                                    tab.onCreditGranted(AdItem.this);
                                } else {
                                    tab.showRedBag(r);
                                }
                            }
                        }));
            }
            AdApi.getInstance().reportAdClick(adInfo.id);
            AdApi.getInstance().reportClickUrlsWithPoints(adInfo.ext.clkTrackUrl, view, points);
            reportEvent("click");
            b = true;
        }
        return b;
    }

    /**
     * When ext exists the holder must be an ImageAdRecyclerHolder, or the cast fails; without ext
     * the holder is only restored to wrap-content height.
     */
    protected  <V> void bindLargeCard(TabBase tabBase, V holder){
        if (hasAdExt()) { // 广告扩展
            ImageAdRecyclerHolder adHolder = (ImageAdRecyclerHolder) holder;
            // A zero height means the row was collapsed earlier, so it is reset before binding.
            if (adHolder.itemView.getHeight() == 0) {
                ViewUtils.setHeight(adHolder.itemView, ViewGroup.LayoutParams.WRAP_CONTENT); // 重设item的高度
            }
            bindAdSource(adHolder);
            VmAdInfo.ADExt adExt = adInfo.ext;
            // Only the first image URL is used; an empty list leaves the image view untouched.
            if (ListUtil.isNotEmpty(adExt.imgUrl)) ImageLoader.loadFragmentImage(
                    tabBase, adExt.imgUrl.get(0), adHolder.adImage, false); // 图片展示第一个
            // Falls back to the content text when the title is empty.
            adHolder.titleView.setText(StringUtil.isNotEmpty(adExt.title) ? adExt.title : adExt.content);
            bindImageWithIcon(tabBase, adHolder, adExt.adIcon);
            bindCardCreditIcon(adHolder);
            // Runs last, after the row is fully bound; later binds do not report again because of
            // the rewarded flag.
            reportExposure(adHolder.itemView);
        } else {
            showItemView((FeedRecyclerHolder) holder);
        }
    }

    /**
     * Uses hasCredit() alone, unlike bindCreditIcon, which also counts gifts through isLoading().
     */
    private void bindCardCreditIcon(ImageAdRecyclerHolder item) {
        if (ConfigHolder.getConf().feedRedBagSwitch()) {
            if (hasCredit()) {
                ViewUtils.show(item.creditView);
                item.creditView.setCompoundDrawablesWithIntrinsicBounds(
                        R.mipmap.credit_icon_read, 0, 0, 0);
            } else {
                ViewUtils.hide(item.creditView);
            }
        }
    }

    /**
     * A non-null info has the tab swap this placeholder for a real ad that keeps the same gold,
     * credit, gift, loading and enabled values. A null info logs the miss, then tries the fallback
     * path and notifies the tab so the row is redrawn.
     */
    void onAdInfoLoaded(VmAdInfo.ADInfo info) {
        if (info != null) { // 正常广告信息
            TabBase tab = tabRef.get();
            if (tab != null) // 把原始广告占位元素  用 新的广告元素替换
                tab.replaceWithAd(this, info, baseGold, creditInfo, giftInfo,
                                isLoading(),
                                    enabled);
            else
                EventLogger.logAdError("tab_null");
        } else {
            EventLogger.logAdError("default_ad_no");
            refreshFromPool();
            notifyTab(); // 通告tab卡片变化
        }
    }

    /**
     * Returns this so it can be chained onto construction.
     */
    public AdItem withBoost() {
        boosted = 1;
        return this;
    }

    /**
     * The rewarded flag from the base class limits impression reporting to once per item; adInfo
     * and its ext must be non-null here.
     */
    protected void reportExposure(View view) { //上报曝光
        if ( !rewarded) {
            rewarded = true;
            AdApi.getInstance().reportAdImpression(adInfo.id, adInfo.remain ? 1 : 0);
            AdApi.getInstance().reportImpressionUrls(adInfo.ext.impTrackUrl, view);
            reportEvent("exposure");
        }
    }

    /**
     * EventLogger is always called; only the LandingTracker send is skipped for "exposure". The
     * mini-program marker is "MINI_PROGRAM" or empty.
     */
    public void reportEvent(String act) {
        if (!StringUtil.isEqual(act, "exposure")) // 如果曝光就不上报
            LandingTracker.create("")
                    .setElement("")
                    .setAction(act)
                    .setAdId(adInfo.id)
                    .setGold(baseGold)
                    .setSource(source)
                    .build()
                    .send();
        String sourceTag = EventLogger.PageSourceTag.sourceTagOf(adInfo.type);// 广告类型标记
        EventLogger.logAdPosition(act, adInfo.id, baseGold, source, adInfo.isMiniProgram()?"MINI_PROGRAM":"", sourceTag, adInfo.remain ?1:0,isLoading());
    }
    /**
     * Like reportEvent, but vardes is sent as the tracker extra; the remain flag is passed as a
     * constant 0 and boosted is included.
     */
    public void reportEventWithSource(String act,String vardes) {
        if (!StringUtil.isEqual(act, "exposure")) // 如果曝光就不上报
            LandingTracker.create("")
                    .setElement("")
                    .setAction(act)
                    .setAdId(adInfo.id)
                    .setGold(baseGold)
                    .setSource(source)
                    .setExtra(vardes)
                    .build()
                    .send();
        String sourceTag = EventLogger.PageSourceTag.sourceTagOf(adInfo.type);// 广告类型标记
        EventLogger.logAdDefault(act, adInfo.id, baseGold, source, vardes, sourceTag, 0,isLoading(),boosted);
    }

    /**
     * Logs through logAdFull with an empty marker, remain 0, the false flag and the subclass's
     * getExtraFlag value.
     */
    public void reportEventExtended(String act) {
        if (!StringUtil.isEqual(act, "exposure")) // 如果曝光就不上报
            LandingTracker.create("")
                    .setElement("")
                    .setAction(act)
                    .setAdId(adInfo.id)
                    .setGold(baseGold)
                    .setSource(source)
                    .setExtra("")
                    .build()
                    .send();
        String sourceTag = EventLogger.PageSourceTag.sourceTagOf(adInfo.type);// 广告类型标记
        EventLogger.logAdFull(act, adInfo.id, baseGold, source, "", sourceTag, 0,isLoading(),false,boosted, getExtraFlag());
    }

    /**
     * Hook for subclasses; the base value 0 goes into logAdFull.
     */
    protected int getExtraFlag() {
        return 0;
    }

    /**
     * Same path as reportEventExtended, but it marks the event "APP", passes the real remain flag
     * and sets the boolean to true.
     */
    public void reportAppEvent(String act) {
        if (!StringUtil.isEqual(act, "exposure")) // 如果曝光就不上报
            LandingTracker.create("")
                    .setElement("")
                    .setAction(act)
                    .setAdId(adInfo.id)
                    .setGold(baseGold)
                    .setSource(source)
                    .build()
                    .send();
        String sourceTag = EventLogger.PageSourceTag.sourceTagOf(adInfo.type);// 广告类型标记
        EventLogger.logAdFull(act, adInfo.id, baseGold, source, "APP", sourceTag, adInfo.remain ?1:0,isLoading(),true,boosted, getExtraFlag());
    }

    /**
     * Every type sends the same EventReporter call; only the log differs: type 1 logs tag "2-1",
     * type 2 logs through logAdPackage with "2-20" and boosted, and any other type logs "2-9".
     * Nothing happens when adInfo is null.
     */
    public void reportTypedEvent(String act, String arg) {
        if (adInfo != null) {
            switch (adInfo.type) {
                case 1:
                    EventReporter.report(adInfo.id, act, arg);
                    EventLogger.logAdType(act, adInfo.id, source,arg,"2-1");
                    break;
                case 2:
                    EventReporter.report(adInfo.id, act, arg);
                    EventLogger.logAdPackage(act, adInfo.id, source,arg,"2-20",boosted);
                    break;
                default:
                    EventReporter.report(adInfo.id, act, arg);
                    EventLogger.logAdType(act, adInfo.id, source,arg,"2-9");
                    break;
            }
        }
    }

    /**
     * Empty hooks that subclasses may override for extra top, bottom or side bindings.
     */
    public <V> void onBindTop(TabBase tabBase, V holder) {
    }

    public <V> void onBindBottom(TabBase tabBase, V holder) {
    }

    public <V> void onBindSide(TabBase tabBase, V holder) {

    }
}
