/*
 * Feed ad item that shows an ad in one of three image layouts when the ad carries a video URL, and
 * otherwise asks the ad API for a replacement ad by its id. The isDirectDownload test drives every
 * branch: it picks the view type, decides whether setupAdView sends a request, chooses how each
 * holder is filled and decides whether a click opens the reward video player. A replacement keeps
 * the icon, tag and CTA flag of the current ad and swaps adInfo before notifyTab. An empty answer
 * or an API error falls back to the configured default ad through onAdInfoLoaded.
 */
package com.meltezo.xinwenzhuan.model.feedad;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import com.android.lib_http.ApiError;
import com.meltezo.xinwenzhuan.controller.TabBase;
import com.meltezo.xinwenzhuan.controller.ad.AdApiRewardVideoPlayer;
import com.meltezo.xinwenzhuan.helper.ConfigHolder;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.ImageLoader;
import com.meltezo.xinwenzhuan.model.AdConfigManager;
import com.meltezo.xinwenzhuan.remote.api.AdApi;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmAd3rd;
import com.meltezo.xinwenzhuan.remote.model.VmAdInfo;
import com.meltezo.xinwenzhuan.viewholder.feed.FeedRecyclerHolder;
import com.meltezo.xinwenzhuan.viewholder.feed.ImageAdRecyclerHolder;
import com.meltezo.xinwenzhuan.viewholder.feed.LargeImageRecyclerHolder;
import com.meltezo.xinwenzhuan.viewholder.feed.MultiImageRecyclerHolder;
import com.galriria.base.ActionCallback;
import com.galriria.base.ListUtil;
import com.galriria.base.StringUtil;
import com.galriria.base.helper.ViewUtils;
import com.xubai.taojinhao.R;

import java.util.ArrayList;

public class ImageFeedAd extends AdItem {

    public ImageFeedAd(VmAdInfo.ADInfo adInfo, boolean fromPool, int baseGold,
                       boolean enabled, final TabBase tab) {
        super(adInfo, fromPool, baseGold, enabled, tab);
        // Fixed slot 6 for this item type; VideoFeedAd assigns the same value.
        slotId = 6;
    }

    @Override
    public int getTypeId() {
        // With a video URL, the view type comes from the ad's ext style. Without one the item
        // reports type 101, the same value VideoFeedAd returns in that case, until adInfo is
        // replaced by an ad that has a video URL.
        return isDirectDownload() ? adInfo.ext.style : 101;
    }

    @Override
    public void onItemClick(TabBase tab, View view, Point[] points) {
        // A true result from handleClick means the click was already handled. Only if it was not,
        // and only for ads with a video URL, is the reward player opened.
        if (!handleClick(tab, view, points)) {
            if (isDirectDownload()) {
                // Reward mode 4 is passed to the player as given. The callback credits this item
                // through the tab only when the player invokes it.
                tab.open(AdApiRewardVideoPlayer
                        .newInstance(adInfo, null, 4)
                        .setRewardCallback(new ActionCallback() {
                            @Override
                            public void call() {
                                tab.onCreditGranted(ImageFeedAd.this);
                            }
                        }));
            }
        }
    }

    @Override
    protected void setupAdView() {
        // Only ads without a video URL send a request, and the one-element list holds the current
        // ad id.
        if (!isDirectDownload()) {
            // 请求2-27号广告
            ArrayList<String> list = new ArrayList<>(1);
            list.add(adInfo.id);
            EventLogger.logAdReason("request", adInfo.id, "feed", "2-27", "");
            AdApi
                    .getInstance()
                    .get3rdAdInfo(list)
                    .subscribe(new ResponseSubscriber(null) {
                        @Override
                        public void onSuccess(Object o) {
                            handleAd3rd((VmAd3rd) o);
                        }

                        public void handleAd3rd(VmAd3rd bean) {
                            if (ListUtil.isNotEmpty(bean.adInfo)) {
                                VmAdInfo.ADInfo ad = bean.adInfo.get(0);
                                // The new ad inherits the display extras of the current one, but
                                // only when both ads have an ext object.
                                if (hasAdExt() && ad.ext != null) {
                                    ad.ext.adIcon = adInfo.ext.adIcon;
                                    ad.ext.adTag = adInfo.ext.adTag;
                                    ad.ext.showCtaButton = adInfo.ext.showCtaButton;
                                }
                                // adInfo is swapped before notifyTab so the tab sees the new ad,
                                // whose video URL now decides isDirectDownload and the view type.
                                adInfo = ad;
                                notifyTab();
                            } else {
                                // With no ad in the answer, the default ad from the ad
                                // configuration is loaded, the same as on an API error.
                                onAdInfoLoaded(AdConfigManager.getAdInfo().defaultAdForGoldVedio);
                            }
                        }

                        @Override
                        public void onApiError(ApiError e) {
                            onAdInfoLoaded(AdConfigManager.getAdInfo().defaultAdForGoldVedio);
                        }
                    });
        }
    }

    @Override
    public <V> void onBind(TabBase tab, V holder) {
        final ImageAdRecyclerHolder h = (ImageAdRecyclerHolder) holder;
        // Three cases: a video ad fills the image card, a loaded fallback ad uses the large card,
        // and otherwise the item view is only shown.
        if (isDirectDownload()) {
            bindAdSource(h);
            // A height of 0 would keep the card invisible, so it is reset to wrap content. A card
            // that already has a height keeps it.
            if (h.itemView.getHeight() == 0) {
                ViewUtils.setHeight(h.itemView, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            VmAdInfo.ADExt ext = adInfo.ext;
            // Only the first image URL is used. With no URLs the image view is left as it was.
            if (ListUtil.isNotEmpty(ext.imgUrl)) {
                ImageLoader.loadFragmentImage(tab, ext.imgUrl.get(0), h.adImage, false);
            }
            // An empty title falls back to the ad's content text.
            h.titleView.setText(StringUtil.isNotEmpty(ext.title) ? ext.title : ext.content);
            bindImageWithIcon(tab, h, ext.adIcon);
            bindCreditIconRead(h);
        } else if (isFallbackLoaded()) {
            bindLargeCard(tab, holder);
        } else {
            showItemView(h);
        }
    }

    @Override
    public <V> void onExpose(TabBase tab, V holder) {
        final LargeImageRecyclerHolder h = (LargeImageRecyclerHolder) holder;
        if (isDirectDownload()) {
            bindAdSource(h);
            if (h.itemView.getHeight() == 0) {
                ViewUtils.setHeight(h.itemView, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            VmAdInfo.ADExt ext = adInfo.ext;
            if (ListUtil.isNotEmpty(ext.imgUrl)) {
                // Same steps as onBind, but the first image goes into the large image view of this
                // holder.
                ImageLoader.loadFragmentImage(tab, ext.imgUrl.get(0), h.largeImage, false);
            }
            h.titleView.setText(StringUtil.isNotEmpty(ext.title) ? ext.title : ext.content);
            bindImageWithIcon(tab, h, ext.adIcon);
            bindCreditIconRead(h);
        } else {
            showItemView(h);
        }
    }

    @Override
    public <V> void onAction(TabBase tab, V holder) {
        final MultiImageRecyclerHolder h = (MultiImageRecyclerHolder) holder;
        if (isDirectDownload()) {
            bindAdSource(h);
            if (h.itemView.getHeight() == 0) {
                ViewUtils.setHeight(h.itemView, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            VmAdInfo.ADExt ext = adInfo.ext;
            // The three-image layout needs at least three URLs. With fewer, all three views are
            // cleared so a reused holder shows no pictures from an earlier ad.
            if (ListUtil.size(ext.imgUrl) >= 3) {
                ImageLoader.loadFragmentImage(tab, ext.imgUrl.get(0), h.firstImage, false);
                ImageLoader.loadFragmentImage(tab, ext.imgUrl.get(1), h.secondImage, false);
                ImageLoader.loadFragmentImage(tab, ext.imgUrl.get(2), h.thirdImage, false);
            } else {
                h.firstImage.setImageDrawable(null);
                h.secondImage.setImageDrawable(null);
                h.thirdImage.setImageDrawable(null);
            }
            h.titleView.setText(StringUtil.isNotEmpty(ext.title) ? ext.title : ext.content);
            bindImageWithIcon(tab, h, ext.adIcon);
            bindCreditIconRead(h);
        } else {
            showItemView(h);
        }
    }

    @Override
    public boolean isDirectDownload() {
        // hasAdExt is checked first, so hasVideoUrl is never called on a missing ext.
        return hasAdExt() && adInfo.ext.hasVideoUrl();
    }

    @Override
    protected <V extends FeedRecyclerHolder> void bindCreditIconRead(V holder) {
        // With the feed red-bag switch off, the credit view is left untouched. With it on, the
        // read icon shows with empty text while isLoading is true, and the view is hidden
        // otherwise.
        if (ConfigHolder.getConf().feedRedBagSwitch()) {
            if (isLoading()) {
                ViewUtils.show(holder.creditView);
                holder.creditView.setText("");
                holder.creditView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.credit_icon_read, 0, 0, 0);
            } else ViewUtils.hide(holder.creditView);
        }
    }

}
