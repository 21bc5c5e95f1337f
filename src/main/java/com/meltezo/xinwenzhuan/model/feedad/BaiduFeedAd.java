/*
 * Feed ad backed by a native ad response from the SDK. While nativeResponse is null the item is
 * not direct-download, so setupAdView asks BaiduAdLoader for a response and falls back to the pool
 * when null arrives. Once a response is held, each holder-specific bind method fills the title and
 * images, sets the credit icon and records a single exposure, and onItemClick routes clicks by
 * material (video, app download, landing page). The NewsListView callbacks report typed
 * download-lifecycle events keyed by package name. The callback from getAdapter claims a gift or
 * credit reward and retries once on failure.
 */
package com.meltezo.xinwenzhuan.model.feedad;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import com.android.lib_http.ApiError;
import com.baidu.mobad.feeds.NativeResponse;
import com.meltezo.xinwenzhuan.controller.TabBase;
import com.meltezo.xinwenzhuan.controller.ad.ADBaidu;
import com.meltezo.xinwenzhuan.helper.AppInitializer;
import com.meltezo.xinwenzhuan.helper.AppUtils;
import com.meltezo.xinwenzhuan.helper.ConfigHolder;
import com.meltezo.xinwenzhuan.helper.EventHelper;
import com.meltezo.xinwenzhuan.helper.ImageLoader;
import com.meltezo.xinwenzhuan.helper.RequestSigner;
import com.meltezo.xinwenzhuan.model.AdConfigManager;
import com.meltezo.xinwenzhuan.model.NewsListView;
import com.meltezo.xinwenzhuan.model.RefreshCallback;
import com.meltezo.xinwenzhuan.platform.ad.BaiduAdLoader;
import com.meltezo.xinwenzhuan.remote.api.AdApi;
import com.meltezo.xinwenzhuan.remote.api.RewardApi;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmAdInfo;
import com.meltezo.xinwenzhuan.remote.model.VmCredit;
import com.meltezo.xinwenzhuan.remote.model.VmGiftAdd;
import com.meltezo.xinwenzhuan.viewholder.feed.BaiduVideoRecyclerHolder;
import com.meltezo.xinwenzhuan.viewholder.feed.FeedRecyclerHolder;
import com.meltezo.xinwenzhuan.viewholder.feed.ImageAdRecyclerHolder;
import com.meltezo.xinwenzhuan.viewholder.feed.LargeImageRecyclerHolder;
import com.meltezo.xinwenzhuan.viewholder.feed.MultiImageRecyclerHolder;
import com.galriria.base.ActionCallback;
import com.galriria.base.ListUtil;
import com.galriria.base.helper.ToastUtils;
import com.galriria.base.helper.ViewUtils;
import com.galriria.base.StringUtil;
import com.xubai.taojinhao.R;

import java.util.List;

public class BaiduFeedAd extends AbstractAdFeed implements NewsListView {

    // 百度广告
    public NativeResponse nativeResponse;
    // 应用包名
    private String packageName;
    // 刷新回调
    private RefreshCallback listener;

    public BaiduFeedAd(VmAdInfo.ADInfo adInfo, boolean fromPool, int baseGold, boolean enabled, TabBase tab) {
        super(adInfo, fromPool, baseGold, enabled, tab);
    }

    /**
     * Picks the view type. Before a response arrives it is 101. With a response it is 1011 for
     * video material, 301 when at least three multi-pic URLs exist, and 201 otherwise; for
     * example, an image ad with two multi-pic URLs gives 201.
     */
    @Override
    public int getTypeId() {
        return isDirectDownload() ? nativeResponse.getMaterialType() == NativeResponse.MaterialType.VIDEO
                ? 1011 : (ListUtil.size(nativeResponse.getMultiPicUrls()) >= 3
                ? 301 : 201) : 101;
    }

    /**
     * Returns an empty string rather than null while no response is held.
     */
    @Override
    protected String getAdSource() {
        return nativeResponse != null ? nativeResponse.getBrandName() : "";
    }

    /**
     * The parent's handleClick gets the first chance to consume the click, and nothing else
     * happens until a response exists. Video and landing-page ads pass the click to the SDK,
     * schedule credit if one is attached and report the click to the server. App-download ads
     * instead open the ADBaidu page, whose callback grants credit to this item. The source tag
     * chosen here (VIDEO_BD, MDSP_D or LU) is the same one recordExposure uses, so click and
     * exposure events line up.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public void onItemClick(TabBase tab, View view, Point[] points) {
        if (handleClick(tab, view, points)) return;
        String sourceType = "";
        if (isDirectDownload()) {
            if (nativeResponse.getMaterialType() == NativeResponse.MaterialType.VIDEO) {
                nativeResponse.handleClick(view);
                if (hasCredit()) tab.scheduleCredit(this);
                AdApi.getInstance().reportAdClick(adInfo.id);
                sourceType = "VIDEO_BD";
            } else {
                if (nativeResponse.isDownloadApp()) {
                    // On this path the click is neither passed to the SDK nor reported to AdApi
                    // here; credit comes only through the page's callback.
                    tab.open(ADBaidu.newInstance(this,
                            nativeResponse, adInfo).setCallback(new ActionCallback() {
                        @Override
                        public void call() {
                            tab.onCreditGranted(BaiduFeedAd.this);
                        }
                    }));
                    sourceType = "MDSP_D";
                } else {
                    nativeResponse.handleClick(view);
                    if (hasCredit()) tab.scheduleCredit(this);
                    AdApi.getInstance().reportAdClick(adInfo.id);
                    sourceType = "LU";
                }
            }
            reportEventWithSource("click", sourceType);
        }
    }

    /**
     * A load starts only while no response is held, so binding again after success does not
     * reload. Both listener callbacks store whatever response arrives and fall back to the pool on
     * null; shouldKeepAd also refreshes the tab and returns false.
     */
    @Override
    protected void setupAdView() {
        if (!isDirectDownload())
            BaiduAdLoader.load(adInfo.ext.posId, adInfo.id, new BaiduAdLoader.AdLoadListener() {
                @Override
                public void onAdReady(NativeResponse nativeResponse) {
                    BaiduFeedAd.this.nativeResponse = nativeResponse;
                    if (BaiduFeedAd.this.nativeResponse == null) {
                        refreshFromPool();
                    }
                }

                @Override
                public boolean shouldKeepAd(NativeResponse nativeResponse) {
                    BaiduFeedAd.this.nativeResponse = nativeResponse;
                    if (BaiduFeedAd.this.nativeResponse == null) {
                        refreshFromPool();
                    }
                    notifyTab();
                    return false;
                }
            });
    }

    /**
     * Binds the small-image layout. With a response it shows the description, or the title when
     * the description is empty, and shows the ad label except for a download ad whose isLoading is
     * true; it then records the exposure. Without a response it binds the fallback card if one is
     * loaded, otherwise it starts a load and calls showItemView.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <V> void onBind(TabBase tab, V holder) {
        ImageAdRecyclerHolder h = (ImageAdRecyclerHolder) holder;
        bindAdSource(h);
        if (nativeResponse != null) {
            // Only a row of zero height is switched to wrap-content, so a row that already has a
            // measured height keeps it.
            if (h.itemView.getHeight() == 0) {
                ViewUtils.setHeight(h.itemView, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            ImageLoader.loadFragmentImage(tab, nativeResponse.getImageUrl(), h.adImage, false);
            h.titleView.setText(StringUtil.isNotEmpty(nativeResponse.getDesc()) ? nativeResponse.getDesc() : nativeResponse.getTitle());
            bindAdImage(tab, h, null, R.mipmap.ad_icon_bd, R.mipmap.ad_icon_bd_new);
            bindCreditIconRead(h);
            if (nativeResponse.isDownloadApp()) {
                if (isLoading()) {
                    ViewUtils.hide(h.adLabel);
                } else {
                    ViewUtils.show(h.adLabel);
                }
            } else {
                ViewUtils.show(h.adLabel);
            }
            recordExposure(h.itemView);
        } else if (isFallbackLoaded()) {
            bindLargeCard(tab, holder);
        } else {
            setupAdView();
            showItemView(h);
        }
    }

    /**
     * Large-image variant. It uses getImageUrl, but when that is empty and multi-pic URLs exist it
     * takes the first multi-pic URL instead. Unlike onBind it never starts a load; without a
     * response it calls showItemView only when no fallback is loaded.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <V> void onExpose(TabBase tab, V holder) {
        LargeImageRecyclerHolder h = (LargeImageRecyclerHolder) holder;
        bindAdSource(h);
        if (nativeResponse != null) {
            if (h.itemView.getHeight() == 0) {
                ViewUtils.setHeight(h.itemView, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            if (StringUtil.isEmpty(nativeResponse.getImageUrl()) && ListUtil.isNotEmpty(nativeResponse.getMultiPicUrls())) {
                ImageLoader.loadFragmentImage(tab, nativeResponse.getMultiPicUrls().get(0), h.largeImage, false);
            } else {
                ImageLoader.loadFragmentImage(tab, nativeResponse.getImageUrl(), h.largeImage, false);
            }
            h.titleView.setText(StringUtil.isNotEmpty(nativeResponse.getDesc()) ? nativeResponse.getDesc() : nativeResponse.getTitle());
            bindAdImage(tab, h, null, R.mipmap.ad_icon_bd, R.mipmap.ad_icon_bd_new);
            bindCreditIconRead(h);
            recordExposure(h.itemView);
        } else if (!isFallbackLoaded()) {
            showItemView(h);
        }
    }

    /**
     * Three-image variant. Images load only when the list has at least three URLs, so get(0) to
     * get(2) stay in range; with fewer URLs the three image views are not touched.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <V> void onAction(TabBase tab, V holder) {
        MultiImageRecyclerHolder h = (MultiImageRecyclerHolder) holder;
        bindAdSource(h);
        if (nativeResponse != null) {
            if (h.itemView.getHeight() == 0) {
                ViewUtils.setHeight(h.itemView, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            List<String> list = nativeResponse.getMultiPicUrls();
            if (ListUtil.size(list) >= 3) {
                ImageLoader.loadFragmentImage(tab, list.get(0), h.firstImage, false);
                ImageLoader.loadFragmentImage(tab, list.get(1), h.secondImage, false);
                ImageLoader.loadFragmentImage(tab, list.get(2), h.thirdImage, false);
            }
            h.titleView.setText(StringUtil.isNotEmpty(nativeResponse.getDesc()) ? nativeResponse.getDesc() : nativeResponse.getTitle());
            bindAdImage(tab, h, null, R.mipmap.ad_icon_bd, R.mipmap.ad_icon_bd_new);
            bindCreditIconRead(h);
            recordExposure(h.itemView);
        } else if (!isFallbackLoaded()) {
            showItemView(h);
        }
    }

    /**
     * Video-header variant. It runs the parent's onBindTop first. With a response it hands that
     * response to the holder's video view, when the view exists, and records the exposure;
     * otherwise it calls showItemView and never shows a fallback card.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <V> void onBindTop(TabBase tab, V holder) {
        super.onBindTop(tab, holder);
        BaiduVideoRecyclerHolder h = (BaiduVideoRecyclerHolder) holder;
        bindAdSource(h);
        if (isDirectDownload()) {
            if (h.itemView.getHeight() == 0) {
                ViewUtils.setHeight(h.itemView, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            h.titleView.setText(StringUtil.isNotEmpty(nativeResponse.getDesc()) ? nativeResponse.getDesc() : nativeResponse.getTitle());
            bindAdImage(tab, h, null, R.mipmap.ad_icon_bd, R.mipmap.ad_icon_bd_new);
            bindCreditIconRead(h);
            if (h.videoView != null) h.videoView.setNativeItem(nativeResponse);
            recordExposure(h.itemView);
        } else {
            showItemView(h);
        }
    }

    /**
     * Acts only when the feed red-bag switch is on; otherwise the credit view keeps whatever state
     * it had. While isLoading is true the text is cleared and the icon follows the material: view
     * icon for video, download icon for app ads, read icon otherwise. Every caller in this class
     * reaches it only with a non-null response, which the material checks need.
     */
    @Override
    protected <V extends FeedRecyclerHolder> void bindCreditIconRead(V holder) {
        if (ConfigHolder.getConf().feedRedBagSwitch()) {
            if (isLoading()) {
                ViewUtils.show(holder.creditView);
                holder.creditView.setText("");
                if (nativeResponse.getMaterialType() == NativeResponse.MaterialType.VIDEO) {
                    holder.creditView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.credit_icon_view, 0, 0, 0);
                } else {
                    if (nativeResponse.isDownloadApp()) {
                        holder.creditView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.credit_icon_down, 0, 0, 0);
                    } else {
                        holder.creditView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.credit_icon_read, 0, 0, 0);
                    }
                }
            } else {
                ViewUtils.hide(holder.creditView);
            }
        }
    }

    /**
     * Runs once per item because the inherited rewarded flag blocks repeats, so binding a recycled
     * row again sends nothing more. The SDK impression, the server impression and an exposure
     * event tagged by material are all sent together.
     */
    private void recordExposure(View view) {
        if (!rewarded) {
            nativeResponse.recordImpression(view);
            rewarded = true;
            AdApi.getInstance().reportAdImpression(adInfo.id);
            String sourceType = "";
            if (nativeResponse.getMaterialType() == NativeResponse.MaterialType.VIDEO) {
                sourceType = "VIDEO_BD";
            } else {
                if (nativeResponse.isDownloadApp()) {
                    sourceType = "MDSP_D";
                } else {
                    sourceType = "LU";
                }
            }
            reportEventWithSource("exposure", sourceType);
        }
    }

    /**
     * Here direct-download simply means a response is held; getTypeId, the click path and the bind
     * paths all branch on it.
     */
    @Override
    public boolean isDirectDownload() {
        return nativeResponse != null;
    }

    @Override
    public String getTitle() {
        return null;
    }

    /**
     * Package name used as the key for typed events. A value set through setSubtitle wins, then
     * the response's app package, then the literal get_no_package_name. For example, with no
     * setSubtitle call and app package "pkg.demo" it returns "pkg.demo".
     */
    @Override
    public String getSubtitle() {
        return StringUtil.isNotEmpty(packageName) ? packageName : ((isDirectDownload() && StringUtil.isNotEmpty(nativeResponse.getAppPackage())) ? nativeResponse.getAppPackage() : "get_no_package_name");
    }

    @Override
    public int getItemCount() {
        return 4;
    }

    @Override
    public int getPosition() {
        return hasAdExt() ? adInfo.ext.activationTime : 0;
    }

    @Override
    public void setSubtitle(String subtitle) {
        this.packageName = subtitle;
    }

    /**
     * The stored callback is fired after a successful gift or credit claim.
     */
    @Override
    public void setRefreshCallback(RefreshCallback callback) {
        this.listener = callback;
    }

    @Override
    public boolean hasMore() {
        return false;
    }

    /**
     * Builds a new callback on each call. Running it claims a gift when one is attached, otherwise
     * a credit when one is attached, otherwise nothing. Both requests start with flag 0, which
     * allows one retry.
     */
    @Override
    public ActionCallback getAdapter() {
        return new ActionCallback() {
            @Override
            public void call() {
                if (hasGift()) {
                    requestGift(RequestSigner.signGiftWithPos(giftInfo, baseGold), 0);
                } else if (hasCredit())
                    requestCredit(formatNow(), 0);
            }
        };
    }

    /**
     * The four NewsListView display callbacks act as download-lifecycle hooks: showEmpty sends
     * download, showContent sends download_finish, showError sends install_finish and hideProgress
     * sends open, each keyed by getSubtitle.
     */
    @Override
    public void showEmpty() {
        reportTypedEvent("download", getSubtitle());
    }

    @Override
    public void showContent() {
        reportTypedEvent("download_finish", getSubtitle());
    }

    @Override
    public void showError() {
        reportTypedEvent("install_finish", getSubtitle());
    }

    @Override
    public void hideProgress() {
        reportTypedEvent("open", getSubtitle());
    }

    /**
     * Also called after a successful gift claim, so an activate event follows every granted gift.
     */
    public void onActivate() {
        reportTypedEvent("activate", getSubtitle());
    }

    /**
     * 金币请求
     */
    private void requestGift(String params, final int flag) {
        // Claims the gift for the current time slot using the signed params. flag 0 marks a first
        // attempt, and API errors are ignored.
        RewardApi.getInstance().loadGiftAdd(params, giftInfo.id, AdConfigManager.getAdInfo().timeSlot)
                .subscribe(new ResponseSubscriber(null) {
                    @Override
                    public void onApiError(ApiError error) {

                    }

                    @Override
                    public void onSuccess(Object model) {
                        handleGiftAdd((VmGiftAdd) model);
                    }

                    public void handleGiftAdd(VmGiftAdd giftAdd) {
                        // On success it records the reward time, resets state, shows the wallet
                        // red bag, refreshes the list, reports activate and grants credit to the
                        // tab if the tab still exists.
                        if (giftAdd.isSuccess()) {
                            ToastUtils.showShort("您获得一个惊喜礼盒");
                            AppInitializer.recordRewardTime((int) AppUtils.currentTimeSeconds());
                            reset();
                            EventHelper.showWalletRedBag();
                            if (listener != null) listener.onRefresh();
                            onActivate();
                            TabBase tab = tabRef.get();
                            if (tab != null) tab.onCreditGranted(BaiduFeedAd.this);
                        } else {
                            // Only a first attempt retries, re-signing at a time taken from the
                            // response: (s + m) / 1000. For example, s = 1000000 and m = 500 give
                            // 1000 under long division. Type 1 ads also sign in the base gold. The
                            // retry passes flag 1, so a second failure stops.
                            if (flag == 0) {
                                long current = (giftAdd.s + giftAdd.m) / 1000L;
                                switch (adInfo.type) {
                                    case 1:
                                        requestGift(RequestSigner.signGiftAtTimeWithPos(current, giftInfo, baseGold), 1);
                                        break;
                                    default:
                                        requestGift(RequestSigner.signGiftAtTime(current, giftInfo), 1);
                                        break;
                                }
                            }
                        }
                    }
                });
    }

    /**
     * 普通金币
     */
    private void requestCredit(String params, final int flag) {
        // Credit claim for the time slot; there is no onApiError override here.
        RewardApi.getInstance().loadCredit(params, AdConfigManager.getAdInfo().timeSlot)
                .subscribe(new ResponseSubscriber(null) {
                    @Override
                    public void onSuccess(Object model) {
                        handleCredit((VmCredit) model);
                    }

                    public void handleCredit(VmCredit model) {
                        if (model.isSuccess()) {
                            AppInitializer.recordRewardTime((int) AppUtils.currentTimeSeconds());
                            reset();
                            if (listener != null) listener.onRefresh();
                            TabBase tab = tabRef.get();
                            if (tab != null) tab.onCreditGranted(BaiduFeedAd.this);
                        } else if (model.needsRetry() && flag == 0) {
                            requestCredit(formatGold(model.result.getTime()), 1);
                        } else {
                            ToastUtils.showShort("获取金币失败 " + model.code);
                        }
                    }
                });
    }
}
