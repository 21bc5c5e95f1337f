/*
 * Turns a feed advertisement into a recycler row: it picks the row's view type, binds ad content
 * into feed holders, and runs click, download and tracking flows through AdApi. Clicks arrive
 * through onItemClick or onAdClick. For ads with a view id, handleClickRequest first fetches a
 * resolved URL; openOrDownload then either opens BrowserAD or calls startDownload, which fetches a
 * download link once and caches it through downloadReady. The binding methods fill title, images
 * and the credit icon, then report exposure. showEmpty, showContent, showError and hideProgress
 * send download and install monitor URLs. adInfo is shared mutable state: async callbacks rewrite
 * its ext URLs, and setupAdView can replace it entirely.
 */
package com.meltezo.xinwenzhuan.model.feedad;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import com.android.lib_http.ApiError;
import com.meltezo.xinwenzhuan.controller.TabBase;
import com.meltezo.xinwenzhuan.controller.ad.BrowserAD;
import com.meltezo.xinwenzhuan.helper.ConfigHolder;
import com.meltezo.xinwenzhuan.helper.PackageHelper;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.ImageLoader;
import com.meltezo.xinwenzhuan.remote.api.AdApi;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmAd3rd;
import com.meltezo.xinwenzhuan.remote.model.VmAdInfo;
import com.meltezo.xinwenzhuan.remote.model.VmApiGdt;
import com.meltezo.xinwenzhuan.remote.model.VmReadNews;
import com.meltezo.xinwenzhuan.viewholder.feed.DownloadFeedVH;
import com.meltezo.xinwenzhuan.viewholder.feed.FeedRecyclerHolder;
import com.meltezo.xinwenzhuan.viewholder.feed.ImageAdRecyclerHolder;
import com.meltezo.xinwenzhuan.viewholder.feed.ImageAdViewHolder2;
import com.meltezo.xinwenzhuan.viewholder.feed.LargeImageRecyclerHolder;
import com.meltezo.xinwenzhuan.viewholder.feed.LargeImageDownVH;
import com.meltezo.xinwenzhuan.viewholder.feed.MultiImageRecyclerHolder;
import com.meltezo.xinwenzhuan.viewholder.feed.MultiImageVH;
import com.galriria.base.Callback;
import com.galriria.base.ListUtil;
import com.galriria.base.StringUtil;
import com.galriria.base.helper.ToastUtils;
import com.galriria.base.helper.ViewUtils;
import com.xubai.taojinhao.R;

import java.util.ArrayList;

/**
 * 新闻页广告
 */
public class FeedAdItem extends DownloadAd {

    /**
     * Set true only after a startDownload request returns a non-empty dstlink, and never reset
     * here. From then on startDownload skips the request and reuses the stored downloadUrl and
     * clickId.
     */
    private boolean downloadReady;


    /**
     * Passes every argument unchanged to DownloadAd; this class adds no construction of its own.
     */
    public FeedAdItem(VmAdInfo.ADInfo adInfo, boolean fromPool, int baseGold, boolean enabled, TabBase tab) {
        super(adInfo, fromPool, baseGold, enabled, tab);
    }

    /**
     * Non-direct ads map to 101. Direct ads that are apiType 2 or a GDT download map style 101 to
     * 10001, style 201 or 202 to 10002, and any other style to 10003. Other direct ads return
     * ext.style as is. For example, apiType 2 with style 202 gives 10002, while a non-GDT apiType
     * 1 ad with style 301 gives 301.
     */
    @Override
    public int getTypeId() {
        if (isDirectDownload()) {
            if (adInfo.apiType == 2 || adInfo.ext.isGdtDownload()) {
                if (101 == adInfo.ext.style) {
                    return 10001;
                } else if (201 == adInfo.ext.style || 202 == adInfo.ext.style) {
                    return 10002;
                }
                return 10003;
            }

            return adInfo.ext.style;
        }
        return 101;
    }


    /**
     * The base handleClick may consume the tap first. Non-direct ads do nothing further here.
     * Direct ads log "click", then try handleClickRequest, then the deeplink, and finally either
     * performAction for apiType 2 or BrowserAD for the rest.
     */
    @Override
    public void onItemClick(final TabBase tab, View v, Point[] points) {
        if (handleClick(tab, v, points)) {
            return;
        }
        if (isDirectDownload()) {
            reportEvent("click");
            // A true result means the request or download flow has taken over the click, including
            // its own click reporting, so nothing else may run.
            if (handleClickRequest(tab, v, points, false)) {
                return;
            }
            // The deeplink is opened in the condition; this branch then reports the click and credit. It
            // applies only when the open type is "0" and the package opens the deeplink.
            if (StringUtil.isNotEmpty(adInfo.ext.deeplinkUrl)
                    && "0".equals(adInfo.ext.deeplinkOpenType)
                    && PackageHelper.openUrlInPackage(adInfo.ext.deeplinkPkgName, adInfo.ext.deeplinkUrl)) {
                // Credit is scheduled only when the base class reports credit; the click is
                // reported only after the deeplink actually opened.
                if (hasCredit()) {
                    tab.scheduleCredit(this);
                }
                AdApi.getInstance().reportAdClick(adInfo.id);
                AdApi.getInstance().reportClickUrlsWithPoints(adInfo.ext.clkTrackUrl, v, points);
                return;
            }
            // apiType 2 runs the base action directly and reports the tracking URLs with the click
            // id instead of the tap points.
            if (adInfo.apiType == 2) {
                performAction(tab, false);
                AdApi.getInstance().reportAdClick(adInfo.id);
                AdApi.getInstance().reportClickUrls(adInfo.ext.clkTrackUrl, adInfo.ext.clickId);
            } else {
                tab.open(BrowserAD.fromAdItem(this, v, points)
                        .setReadListener(new Callback<VmReadNews>() {
                            @Override
                            public void onResult(VmReadNews readNews) {
                                // A null result grants credit through the tab; a non-null result
                                // shows the red bag instead.
                                if (readNews == null) {
                                    tab.onCreditGranted(FeedAdItem.this);
                                } else {
                                    tab.showRedBag(readNews);
                                }
                            }
                        }));
                AdApi.getInstance().reportAdClick(adInfo.id);
                AdApi.getInstance().reportClickUrlsWithPoints(adInfo.ext.clkTrackUrl, v, points);
            }
        }
    }

    /**
     * Runs only when an ext exists. Unlike onItemClick, it logs the action type and passes true as
     * autoOpenApp to handleClickRequest and performAction.
     */
    @Override
    public void onAdClick(TabBase tab, View v, Point[] points) {
        if (hasAdExt()) {
            reportAppEvent(getActionType());
            if (handleClickRequest(tab, v, points, true)) {
                return;
            }
            performAction(tab, true);
            AdApi.getInstance().reportAdClick(adInfo.id);
            AdApi.getInstance().reportClickUrlsWithPoints(adInfo.ext.clkTrackUrl, v, points);
        }
    }

    /**
     * Returns whether the click was taken over. With a view id, an already resolved click
     * (hasClick) goes straight to openOrDownload. Otherwise the URL is requested with the tap
     * coordinates filled in, stored, and then opened or downloaded. Without a view id, only GDT
     * downloads are taken over. Every other case returns false, so the caller continues with its
     * own paths.
     */
    private boolean handleClickRequest(TabBase tab, View v, Point[] points, boolean autoOpenApp) {
        boolean inProcess = false;
        if (adInfo.ext.hasViewId()) {
            if (adInfo.ext.hasClick) {
                openOrDownload(tab, v, points, autoOpenApp);
            } else {
                reportEvent("click_request");
                // GDT download ads resolve their download URL and other ads their click URL;
                // onSuccess writes the result back into that same field.
                String clkUrl = adInfo.ext.isGdtDownload() ? adInfo.ext.downloadUrl : adInfo.ext.clkUrl;
                AdApi.getInstance().getGdtAd(AdApi.fillCoordinates(v, points, clkUrl))
                        .subscribe(new ResponseSubscriber<VmApiGdt>(null) {
                            @Override
                            public void onSuccess(VmApiGdt vo) {
                                // Marks the click resolved before opening, so a second tap reuses
                                // the stored URL instead of requesting again.
                                adInfo.ext.hasClick = true;
                                if (adInfo.ext.isGdtDownload()) {
                                    adInfo.ext.downloadUrl = vo.url;
                                } else {
                                    adInfo.ext.clkUrl = vo.url;
                                }
                                openOrDownload(tab, v, points, autoOpenApp);
                                reportEvent("click_request_success");
                            }

                            @Override
                            public void onApiError(ApiError e) {
                                // hasClick is also set on failure, so the next tap skips the
                                // request and opens with the unresolved URL rather than retrying.
                                adInfo.ext.hasClick = true;
                            }
                        });
            }
            // True as soon as the request is issued. The caller returns at once, and the open
            // happens later in onSuccess, or not at all on error.
            inProcess = true;
        } else if (adInfo.ext.isGdtDownload()) {
            openOrDownload(tab, v, points, autoOpenApp);
            inProcess = true;
        }
        return inProcess;
    }

    /**
     * GDT downloads go to startDownload. Every other ad opens in BrowserAD with the same
     * null-means-credit listener as onItemClick and reports the click with the tap points.
     */
    private void openOrDownload(final TabBase tab, View v, Point[] points, boolean autoOpenApp) {
        if (adInfo.ext.isGdtDownload()) {
            startDownload(tab, v, points, autoOpenApp);
        } else {
            tab.open(BrowserAD.fromAdItem(this, v, points)
                    .setReadListener(new Callback<VmReadNews>() {
                        @Override
                        public void onResult(VmReadNews readNews) {
                            if (readNews == null) {
                                tab.onCreditGranted(FeedAdItem.this);
                            } else {
                                tab.showRedBag(readNews);
                            }
                        }
                    }));
            AdApi.getInstance().reportAdClick(adInfo.id);
            AdApi.getInstance().reportClickUrlsWithPoints(adInfo.ext.clkTrackUrl, v, points);
        }
    }

    /**
     * Once downloadReady is set, the cached link is acted on at once. Otherwise the link is
     * requested: onStart shows the loading view, and both success and error hide it again.
     */
    private void startDownload(final TabBase tab, View v, Point[] points, final boolean autoOpenApp) {
        if (downloadReady) {
            performAction(tab, autoOpenApp);
            AdApi.getInstance().reportAdClick(adInfo.id);
            AdApi.getInstance().reportClickUrls(adInfo.ext.clkTrackUrl, adInfo.ext.clickId);
        } else {
            EventLogger.logAd("download_click_request", adInfo.id, baseGold,
                    "feed", "APP",
                    EventLogger.PageSourceTag.sourceTagOf(adInfo.type), isLoading());
            AdApi.getInstance().getGdtAd(AdApi.fillCoordinates(v, points, getTitle()))
                    .subscribe(new ResponseSubscriber<VmApiGdt>(null) {
                        @Override
                        public void onSuccess(VmApiGdt vo) {
                            tab.getLoadingView().hide();
                            // A null body or null data shows the retry toast. Data with an empty
                            // dstlink shows nothing and leaves downloadReady false, so the next
                            // tap requests again. The success event is logged in every branch.
                            if (vo == null || vo.data == null) {
                                ToastUtils.showShort("下载失败，请重新点击下载");
                            } else if (StringUtil.isNotEmpty(vo.data.dstlink)) {
                                downloadReady = true;
                                adInfo.ext.downloadUrl = vo.data.dstlink;
                                adInfo.ext.clickId = vo.data.clickid;
                                performAction(tab, autoOpenApp);
                                AdApi.getInstance().reportAdClick(adInfo.id);
                                AdApi.getInstance().reportClickUrls(adInfo.ext.clkTrackUrl, adInfo.ext.clickId);
                            }
                            EventLogger.logAd("download_click_request_success", adInfo.id, baseGold,
                                    "feed", "APP",
                                    EventLogger.PageSourceTag.sourceTagOf(adInfo.type), isLoading());
                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                            tab.getLoadingView().show();
                        }

                        @Override
                        public void onApiError(ApiError e) {
                            tab.getLoadingView().hide();
                            ToastUtils.showShort("下载失败，请重新点击下载");
                        }
                    });
        }
    }

    /**
     * Runs only for non-direct ads and requests third-party info for this single id. Each outcome,
     * success, empty list or error, ends with notifyTab, with refreshFromPool run first in the
     * last two cases.
     */
    @Override
    protected void setupAdView() {
        if (!isDirectDownload()) {
            ArrayList<String> adList = new ArrayList<>(1);
            adList.add(adInfo.id);
            EventLogger.logAdType("request", adInfo.id, "feed", "2-6", "");
            AdApi.getInstance().get3rdAdInfo(adList)
                    .subscribe(new ResponseSubscriber<VmAd3rd>(null) {
                        @Override
                        public void onSuccess(VmAd3rd vo) {
                            if (ListUtil.isNotEmpty(vo.adInfo)) {
                                // Only the first returned entry is used. Icon, tag and CTA flag
                                // are copied over only when both the old and the new ext exist.
                                VmAdInfo.ADInfo newInfo = vo.adInfo.get(0);
                                if (hasAdExt() && newInfo.ext != null) {
                                    newInfo.ext.adIcon = adInfo.ext.adIcon;
                                    newInfo.ext.adTag = adInfo.ext.adTag;
                                    newInfo.ext.showCtaButton = adInfo.ext.showCtaButton;
                                }
                                // Replacing adInfo changes what isDirectDownload and getTypeId
                                // return on later binds.
                                adInfo = newInfo;
                                notifyTab();
                            } else {
                                refreshFromPool();
                                notifyTab();
                            }
                        }

                        @Override
                        public void onApiError(ApiError e) {
                            refreshFromPool();
                            notifyTab();
                        }
                    });
        }
    }

    /**
     * The unchecked cast requires callers to pass a FeedRecyclerHolder. Direct ads fill the
     * holder. Non-direct ads show a large card once the fallback has loaded, and the row is hidden
     * otherwise.
     */
    @Override
    public <V> void onBind(TabBase tab, V h) {
        FeedRecyclerHolder holder = (FeedRecyclerHolder) h;
        if (isDirectDownload()) {
            bindAdSource(holder);
            // A row measured at height 0 is reset to WRAP_CONTENT, so the bound content can take
            // up space again.
            if (holder.itemView.getHeight() == 0) {
                ViewUtils.setHeight(holder.itemView, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            VmAdInfo.ADExt ext = adInfo.ext;
            if (ListUtil.isNotEmpty(ext.imgUrl)) {
                if (holder instanceof ImageAdViewHolder2) {
                    // Credit ads hide the tag only in the download layout; the other layout
                    // always shows it.
                    if (isLoading()) {
                        ViewUtils.hide(holder.adLabel);
                    } else {
                        ViewUtils.show(holder.adLabel);
                    }
                    // Any holder that is not ImageAdViewHolder2 is cast to
                    // ImageAdRecyclerHolder. getTypeId must therefore only route 101 and 10001
                    // here.
                    ImageLoader.loadFragmentImage(tab, ext.imgUrl.get(0), ((ImageAdViewHolder2) holder).adImage, false);
                } else {
                    ViewUtils.show(holder.adLabel);
                    ImageLoader.loadFragmentImage(tab, ext.imgUrl.get(0), ((ImageAdRecyclerHolder) holder).adImage, false);
                }
            }
            // An empty title falls back to the content text.
            holder.titleView.setText(StringUtil.isNotEmpty(ext.title) ? ext.title : ext.content);
            bindImageWithIcon(tab, holder, ext.adIcon);
            bindCreditIconRead(holder);
            // Only DownloadFeedVH holders get updateButton; other layouts have no button state to
            // refresh.
            if (holder instanceof DownloadFeedVH) {
                updateButton((DownloadFeedVH) holder);
            }
            // Ads with a view id report exposure as soon as they are bound. Others wait until
            // reportExposure sees the view.
            if (ext.hasViewId()) {
                reportExposure();
            } else {
                reportExposure(holder.itemView);
            }
        } else if (isFallbackLoaded()) {
            bindLargeCard(tab, h);
        } else {
            hideItemView(holder);
        }
    }

    /**
     * Uses the same binding steps as onBind for large-image holders, but is gated on hasAdExt
     * instead of isDirectDownload and sets no ad label or button. Any holder other than
     * LargeImageDownVH is cast to LargeImageRecyclerHolder.
     */
    @Override
    public <V> void onExpose(TabBase tab, V h) {
        FeedRecyclerHolder holder = (FeedRecyclerHolder) h;
        if (hasAdExt()) {
            bindAdSource(holder);
            if (holder.itemView.getHeight() == 0) {
                ViewUtils.setHeight(holder.itemView, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            VmAdInfo.ADExt ext = adInfo.ext;
            if (ListUtil.isNotEmpty(ext.imgUrl)) {
                if (holder instanceof LargeImageDownVH) {
                    ImageLoader.loadFragmentImage(tab, ext.imgUrl.get(0), ((LargeImageDownVH) holder).largeImage, false);
                } else {
                    ImageLoader.loadFragmentImage(tab, ext.imgUrl.get(0), ((LargeImageRecyclerHolder) holder).largeImage, false);
                }
            }
            holder.titleView.setText(StringUtil.isNotEmpty(ext.title) ? ext.title : ext.content);
            bindImageWithIcon(tab, holder, ext.adIcon);
            bindCreditIconRead(holder);
            if (ext.hasViewId()) {
                reportExposure();
            } else {
                reportExposure(holder.itemView);
            }
        } else {
            hideItemView(holder);
        }
    }

    /**
     * Uses the same binding steps for three-image holders. Any holder other than MultiImageVH is
     * cast to MultiImageRecyclerHolder, both in the loading branch and in the clearing branch.
     */
    @Override
    public <V> void onAction(TabBase tab, V h) {
        FeedRecyclerHolder holder = (FeedRecyclerHolder) h;
        if (hasAdExt()) {
            bindAdSource(holder);
            if (holder.itemView.getHeight() == 0) {
                ViewUtils.setHeight(holder.itemView, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            VmAdInfo.ADExt ext = adInfo.ext;
            // Images load only when at least three URLs exist. With fewer, the three image views
            // are cleared.
            if (ListUtil.size(ext.imgUrl) >= 3) {
                if (holder instanceof MultiImageVH) {
                    ImageLoader.loadFragmentImage(tab, ext.imgUrl.get(0), ((MultiImageVH) holder).imageView1, false);
                    ImageLoader.loadFragmentImage(tab, ext.imgUrl.get(1), ((MultiImageVH) holder).imageView2, false);
                    ImageLoader.loadFragmentImage(tab, ext.imgUrl.get(2), ((MultiImageVH) holder).imageView3, false);
                } else {
                    ImageLoader.loadFragmentImage(tab, ext.imgUrl.get(0), ((MultiImageRecyclerHolder) holder).firstImage, false);
                    ImageLoader.loadFragmentImage(tab, ext.imgUrl.get(1), ((MultiImageRecyclerHolder) holder).secondImage, false);
                    ImageLoader.loadFragmentImage(tab, ext.imgUrl.get(2), ((MultiImageRecyclerHolder) holder).thirdImage, false);
                }
            } else if (holder instanceof MultiImageVH) {
                ((MultiImageVH) holder).imageView1.setImageDrawable(null);
                ((MultiImageVH) holder).imageView2.setImageDrawable(null);
                ((MultiImageVH) holder).imageView3.setImageDrawable(null);
            } else {
                ((MultiImageRecyclerHolder) holder).firstImage.setImageDrawable(null);
                ((MultiImageRecyclerHolder) holder).secondImage.setImageDrawable(null);
                ((MultiImageRecyclerHolder) holder).thirdImage.setImageDrawable(null);
            }
            holder.titleView.setText(StringUtil.isNotEmpty(ext.title) ? ext.title : ext.content);
            bindImageWithIcon(tab, holder, ext.adIcon);
            bindCreditIconRead(holder);
            if (ext.hasViewId()) {
                reportExposure();
            } else {
                reportExposure(holder.itemView);
            }
        } else {
            hideItemView(holder);
        }
    }

    /**
     * True when an ext exists and either the click URL or the download URL is non-empty.
     * handleClickRequest, startDownload and setupAdView all change these fields, so the result can
     * change over the item's lifetime.
     */
    @Override
    public boolean isDirectDownload() {
        return hasAdExt() && (StringUtil.isNotEmpty(adInfo.ext.clkUrl) || StringUtil.isNotEmpty(adInfo.ext.downloadUrl));
    }

    @Override
    protected <V extends FeedRecyclerHolder> void bindCreditIconRead(V h) {
        // Does nothing while the feed red bag switch is off, which leaves creditView as the holder
        // last had it. When isLoading is true, the view shows only an icon: the download icon for
        // apiType 2 and the read icon otherwise.
        if (ConfigHolder.getConf().feedRedBagSwitch()) {
            if (isLoading()) {
                ViewUtils.show(h.creditView);
                h.creditView.setText("");
                if (adInfo.apiType == 2) {
                    h.creditView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.credit_icon_down, 0, 0, 0);
                } else {
                    h.creditView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.credit_icon_read, 0, 0, 0);
                }
            } else {
                ViewUtils.hide(h.creditView);
            }
        }
    }

    /**
     * rewarded makes this run once per item. It is set before the tracking list is checked, so an
     * ad with no impTrackUrl is marked and never retried. Only the first impression URL is
     * requested. Success sends the internal impression plus the returned tracking URLs, and errors
     * are ignored.
     */
    private void reportExposure() {
        if (!rewarded) {
            rewarded = true;
            if (ListUtil.isNotEmpty(adInfo.ext.impTrackUrl)) {
                reportEvent("exposure_request");
                AdApi.getInstance().getGdtAd(adInfo.ext.impTrackUrl.get(0))
                        .subscribe(new ResponseSubscriber<VmApiGdt>(null) {
                            @Override
                            public void onSuccess(VmApiGdt vo) {
                                AdApi.getInstance().reportAdImpression(adInfo.id);
                                AdApi.getInstance().sendTrackingUrls(vo.urls);
                                reportEvent("exposure");
                                reportEvent("exposure_request_success");
                            }

                            @Override
                            public void onApiError(ApiError e) {
                            }
                        });
            }
        }
    }

    /**
     * Fixed at 2 regardless of ad content.
     */
    @Override
    public int getItemCount() {
        return 2;
    }

    /**
     * Reports the start of a download. Ads with a view id and start-download URLs resolve the
     * first URL with clickId filled in and send the returned URL; the "download" event is logged
     * only after success. Otherwise all start-download URLs go out directly with clickId, and the
     * event is logged at once.
     */
    @Override
    public void showEmpty() {
        if (adInfo.ext.hasViewId() && ListUtil.isNotEmpty(adInfo.ext.startDownloadMonitorUrls)) {
            reportEvent("download_request ");
            AdApi.getInstance().getGdtAd(AdApi.fillClickId(adInfo.ext.startDownloadMonitorUrls.get(0), adInfo.ext.clickId))
                    .subscribe(new ResponseSubscriber<VmApiGdt>(null) {
                        @Override
                        public void onSuccess(VmApiGdt vo) {
                            AdApi.getInstance().sendTrackingUrl(vo.url);
                            reportTypedEvent("download", getSubtitle());
                            reportEvent("download_request_success");
                        }

                        @Override
                        public void onApiError(ApiError e) {
                        }
                    });
        } else {
            AdApi.getInstance().reportClickUrls(adInfo.ext.startDownloadMonitorUrls, adInfo.ext.clickId);
            reportTypedEvent("download", getSubtitle());
        }
    }

    /**
     * Reports download finish using the same two paths, keyed on startInstallMonitorUrls. The
     * direct path sends both the finish-download and the start-install lists, while the resolved
     * path sends only the first start-install URL.
     */
    @Override
    public void showContent() {
        if (adInfo.ext.hasViewId() && ListUtil.isNotEmpty(adInfo.ext.startInstallMonitorUrls)) {
            reportEvent("install_request");
            AdApi.getInstance().getGdtAd(AdApi.fillClickId(adInfo.ext.startInstallMonitorUrls.get(0), adInfo.ext.clickId))
                    .subscribe(new ResponseSubscriber<VmApiGdt>(null) {
                        @Override
                        public void onSuccess(VmApiGdt vo) {
                            AdApi.getInstance().sendTrackingUrl(vo.url);
                            reportTypedEvent("download_finish", getSubtitle());
                            reportEvent("install_request_success");
                        }

                        @Override
                        public void onApiError(ApiError e) {
                        }
                    });
        } else {
            AdApi.getInstance().reportClickUrls(adInfo.ext.finishDownloadMonitorUrls, adInfo.ext.clickId);
            AdApi.getInstance().reportClickUrls(adInfo.ext.startInstallMonitorUrls, adInfo.ext.clickId);
            reportTypedEvent("download_finish", getSubtitle());
        }
    }

    /**
     * Reports install finish from endInstallMonitorUrls using the same two paths.
     */
    @Override
    public void showError() {
        if (adInfo.ext.hasViewId() && ListUtil.isNotEmpty(adInfo.ext.endInstallMonitorUrls)) {
            reportEvent("install_finish_request");
            AdApi.getInstance().getGdtAd(AdApi.fillClickId(adInfo.ext.endInstallMonitorUrls.get(0), adInfo.ext.clickId))
                    .subscribe(new ResponseSubscriber<VmApiGdt>(null) {
                        @Override
                        public void onSuccess(VmApiGdt vo) {
                            AdApi.getInstance().sendTrackingUrl(vo.url);
                            reportTypedEvent("install_finish", getSubtitle());
                            reportEvent("install_finish_request_success");
                        }

                        @Override
                        public void onApiError(ApiError e) {
                        }
                    });
        } else {
            AdApi.getInstance().reportClickUrls(adInfo.ext.endInstallMonitorUrls, adInfo.ext.clickId);
            reportTypedEvent("install_finish", getSubtitle());
        }
        // Runs synchronously on both paths, before any async tracking response arrives.
        adInfo.ext.reportAppActive();
    }

    /**
     * Only reports app activity through the ext; no monitor URLs are sent.
     */
    @Override
    public void hideProgress() {
        adInfo.ext.reportAppActive();
    }
}
