/*
 * Shows a feed item that promises credit for watching a Toutiao video and is built entirely from
 * the ad's ext data, with no SDK fetch. Whether ext data is present decides both the view type
 * (ext.style, otherwise 101) and isDirectDownload. A click opens a full-screen or reward video
 * page, and the item's credit is granted when that page calls back. The image, large-image and
 * multi-image bind methods each cast the holder to one fixed type and report exposure on every
 * bind.
 */
package com.meltezo.xinwenzhuan.model.feedad;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import com.meltezo.xinwenzhuan.controller.TabBase;
import com.meltezo.xinwenzhuan.controller.ad.ADTTFullVideo;
import com.meltezo.xinwenzhuan.controller.ad.ADTTRewardVideo;
import com.meltezo.xinwenzhuan.helper.ConfigHolder;
import com.meltezo.xinwenzhuan.helper.ImageLoader;
import com.meltezo.xinwenzhuan.helper.OverlayHelper;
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

public class RewardVideoFeedAd2 extends AdItem {

    public RewardVideoFeedAd2(VmAdInfo.ADInfo adInfo, boolean fromPool, int baseGold, boolean enabled, TabBase tab) {
        super(adInfo, fromPool, baseGold, enabled, tab);
    }

    @Override
    public int getTypeId() {
        // The view type comes from the server's ext style, so the adapter must map that style to
        // the holder type that the matching bind method casts to.
        return hasAdExt() ? adInfo.ext.style : 101;
    }

    @Override
    public void onItemClick(final TabBase fragment, View view, Point[] last) {
        // The inherited handleClick can consume the click first. Without ext data, a click that is
        // not consumed does nothing.
        if (handleClick(fragment, view, last)) {
            return;
        }

        if (isDirectDownload()) {
            // Extend type four opens a full-screen video and every other type a reward video. On
            // completion the reward overlay shows if allowed, and this item's
            // credit is granted.
            fragment.open((adInfo.ext.isExtendTypeFour() ? ADTTFullVideo.newInstance(this) : ADTTRewardVideo.newInstance(this)).setListener(new ActionCallback() {
                @Override
                public void call() {
                    OverlayHelper.showRewardIfAllowed(tabRef.get(), gold, true);
                    fragment.onCreditGranted(RewardVideoFeedAd2.this);
                }
            }));

            // The click is reported when the page opens, before completion and whether or not the
            // video is watched to the end.
            reportEventWithSource("click", "TTReward");
        }
    }

    /**
     * Intentionally empty, because all content already comes from adInfo.ext and nothing needs to
     * be fetched.
     */
    @Override
    protected void setupAdView() {
    }

    @Override
    protected <V extends FeedRecyclerHolder> void bindAdIcon(TabBase fragment, V holder) {
        ViewUtils.hide(holder.adIconRight);
        if (creditReward) {
            ViewUtils.show(holder.adIcon);
            holder.adIconRight.setImageResource(R.mipmap.ad_icon_tt_new);
        } else {
            ViewUtils.hide(holder.adIcon);
            holder.adIconRight.setImageResource(R.mipmap.ad_icon_tt);
            holder.adIcon.setImageResource(R.mipmap.ad_icon);
        }
    }

    @Override
    public <V> void onBind(TabBase fragment, V holder) {
        // The holder must be an ImageAdRecyclerHolder, or the cast throws. The same rule applies
        // to the large-image and multi-image holders in onExpose and onAction.
        ImageAdRecyclerHolder feed = (ImageAdRecyclerHolder) holder;
        bindAdSource(feed);

        if (hasAdExt()) {
            if (feed.itemView.getHeight() == 0) {
                ViewUtils.setHeight(feed.itemView, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            VmAdInfo.ADExt ext = adInfo.ext;
            // Only the first ext image is used. With an empty list, the holder keeps its previous
            // image.
            if (ListUtil.isNotEmpty(ext.imgUrl)) {
                ImageLoader.loadFragmentImage(fragment, ext.imgUrl.get(0), feed.adImage, false);
            }
            // setup ads title
            feed.titleView.setText(StringUtil.isNotEmpty(ext.title) ? ext.title : ext.content);

            // setup credit tag and icon
            bindAdIcon(fragment, feed);
            bindCreditIconRead(feed);
            // Exposure is reported on each bind, so rebinding the same item reports it again.
            reportExposure(feed.itemView);
        } else {
            showItemView(feed);
        }
    }

    @Override
    public <V> void onExpose(TabBase fragment, V holder) {
        // onExpose serves the large-image layout and loads the first ext image into largeImage.
        LargeImageRecyclerHolder feed = (LargeImageRecyclerHolder) holder;
        bindAdSource(feed);
        if (hasAdExt()) {
            if (feed.itemView.getHeight() == 0) {
                ViewUtils.setHeight(feed.itemView, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            VmAdInfo.ADExt ext = adInfo.ext;
            if (ListUtil.isNotEmpty(ext.imgUrl)) {
                ImageLoader.loadFragmentImage(fragment, ext.imgUrl.get(0), feed.largeImage, false);
            }
            // setup ads title
            feed.titleView.setText(StringUtil.isNotEmpty(ext.title) ? ext.title : ext.content);

            // setup credit tag and icon
            bindAdIcon(fragment, feed);
            bindCreditIconRead(feed);
            reportExposure(feed.itemView);
        } else {
            showItemView(feed);
        }
    }

    @Override
    public <V> void onAction(TabBase fragment, V holder) {
        MultiImageRecyclerHolder feed = (MultiImageRecyclerHolder) holder;
        bindAdSource(feed);
        if (hasAdExt()) {
            if (feed.itemView.getHeight() == 0) {
                ViewUtils.setHeight(feed.itemView, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            VmAdInfo.ADExt ext = adInfo.ext;
            // Three or more URLs fill the three slots in order, and any URLs after the third are
            // ignored.
            if (ListUtil.size(ext.imgUrl) >= 3) {
                ImageLoader.loadFragmentImage(fragment, ext.imgUrl.get(0), feed.firstImage, false);
                ImageLoader.loadFragmentImage(fragment, ext.imgUrl.get(1), feed.secondImage, false);
                ImageLoader.loadFragmentImage(fragment, ext.imgUrl.get(2), feed.thirdImage, false);
            } else {
                // With fewer than three URLs, all slots are cleared so that a recycled holder does
                // not show another item's images.
                feed.firstImage.setImageDrawable(null);
                feed.secondImage.setImageDrawable(null);
                feed.thirdImage.setImageDrawable(null);
            }
            // setup ads title
            feed.titleView.setText(StringUtil.isNotEmpty(ext.title) ? ext.title : ext.content);

            // setup credit tag and icon
            bindAdIcon(fragment, feed);
            bindCreditIconRead(feed);
            reportExposure(feed.itemView);
        } else {
            showItemView(feed);
        }
    }

    @Override
    public boolean isDirectDownload() {
        // Here "direct download" only means that ext data is present. It does not depend on the
        // ad's interaction type.
        return hasAdExt();
    }

    @Override
    protected <V extends FeedRecyclerHolder> void bindCreditIconRead(V holder) {
        if (ConfigHolder.getConf().feedRedBagSwitch()) {
            if (hasCredit()) {
                ViewUtils.show(holder.creditView);
                holder.creditView.setText("");
                // Unlike NativeFeedAd, the icon is always the view icon, whatever the ad's
                // interaction type.
                holder.creditView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.credit_icon_view, 0, 0, 0);
            } else {
                ViewUtils.hide(holder.creditView);
            }
        }
    }
}
