/*
 * Feed ad item that opens a mini program named in the ad's ext config and asks the server for a
 * reward when the user comes back to the tab. No SDK ad is loaded (setupAdView is empty); having
 * ext data is what makes the item an ad (type 205) instead of the fallback (101). A click either
 * hands the flow to ADMiniPro for style four, or rebuilds the path, launches the mini program and
 * registers a resume callback. That callback calls one of two award endpoints, chosen by config.
 * Exposure draws the image, title, icon and credit label and reports the impression.
 */
package com.meltezo.xinwenzhuan.model.feedad;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import com.meltezo.xinwenzhuan.controller.TabBase;
import com.meltezo.xinwenzhuan.controller.ad.ADMiniPro;
import com.meltezo.xinwenzhuan.wechat.MiniProgramLauncher;
import com.meltezo.xinwenzhuan.helper.ConfigHolder;
import com.meltezo.xinwenzhuan.helper.ImageLoader;
import com.meltezo.xinwenzhuan.helper.OverlayHelper;
import com.meltezo.xinwenzhuan.helper.RequestSigner;
import com.meltezo.xinwenzhuan.remote.api.AdApi;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmAdInfo;
import com.meltezo.xinwenzhuan.remote.model.VmReadNews;
import com.meltezo.xinwenzhuan.remote.model.ad.VmMiniProAward;
import com.meltezo.xinwenzhuan.viewholder.feed.FeedRecyclerHolder;
import com.meltezo.xinwenzhuan.viewholder.feed.ImageAdRecyclerHolder;
import com.meltezo.xinwenzhuan.viewholder.feed.LargeImageRecyclerHolder;
import com.galriria.base.ActionCallback;
import com.galriria.base.Callback;
import com.galriria.base.ListUtil;
import com.galriria.base.StringUtil;
import com.galriria.base.helper.ViewUtils;
import com.xubai.taojinhao.R;

public class MiniProgramFeedAd extends AdItem {

    public MiniProgramFeedAd(VmAdInfo.ADInfo adInfo, boolean fromPool, int baseGold, boolean enabled, TabBase tab) {
        super(adInfo, fromPool, baseGold, enabled, tab);
    }

    @Override
    public int getTypeId() {
        return !isDirectDownload() ? 101 : 205;
    }

    @Override
    public void onItemClick(TabBase fragment, View view, Point[] clickPos) {
        // If handleClick consumes the click, nothing is launched or reported.
        if (handleClick(fragment, view, clickPos)) {
            return;
        }
        // Without ext data there is no mini program to open.
        if (!isDirectDownload()) {
            return;
        }

        // Style four hands the flow to ADMiniPro. On resume, its result either shows a red bag or,
        // when null, grants this item's credit.
        if (adInfo.isMiniOpenStyleFour()) {
            ADMiniPro api = ADMiniPro.create(this);
            fragment.setResumeCallback(api.withCallback(new Callback<VmReadNews>() {
                @Override
                public void onResult(VmReadNews readNews) {
                    if (readNews == null) {
                        fragment.onCreditGranted(MiniProgramFeedAd.this);
                    } else {
                        fragment.showRedBag(readNews);
                    }
                }
            }));
        } else {
            // The path is rebuilt through RequestSigner from the ad id, the style flag (false in
            // this branch) and hasCredit, then stored back into ext, so a later click starts from
            // the already rebuilt path.
            adInfo.ext.miniProgramPathFake = RequestSigner.buildShareUrl(adInfo.ext.miniProgramPathFake, adInfo.id, adInfo.isMiniOpenStyleFour(), true, hasCredit());
            MiniProgramLauncher.getInstance().launch(adInfo.ext.miniProgramWxIdFake, adInfo.ext.miniProgramIdFake, adInfo.ext.miniProgramPathFake);
            // When the tab resumes, the config flag chooses between the gold-based award endpoint
            // and the share award endpoint.
            fragment.setResumeCallback(new ActionCallback() {
                @Override
                public void call() {
                    if (ConfigHolder.getConf().useMiniAddGold()) {
                        grantMiniProgramAward(fragment);
                    } else {
                        grantShareAward(fragment);
                    }
                }
            });
            // For a non-remain ad, reportAdType is sent with 1 and the click is reported with 0; a
            // remain ad skips the type report and reports the click with 1.
            if (!adInfo.remain) {
                AdApi.getInstance().reportAdType(adInfo.id, 1);
            }
        }
        reportEvent("click");
        AdApi.getInstance().reportAdClick(adInfo.id, !adInfo.remain ? 0 : 1);
    }


    /**
     * Style four is excluded because its reward comes through the ADMiniPro callback. On success,
     * a positive hasUseGold shows the reward overlay, and a credited item with a red bag gets
     * delayCredit with 3. A missing or non-positive amount shows no overlay and uses delay 0. For
     * example, "20" shows 20 and delays by 3, while "0" shows nothing and delays by 0.
     */
    private void grantMiniProgramAward(final TabBase controller) {
        if (adInfo == null || adInfo.isMiniOpenStyleFour()) {
            return;
        }
        AdApi.getInstance().useMiniProAddGold(adInfo.id).subscribe(new ResponseSubscriber(null) {
            @Override
            public void onSuccess(Object o) {
                onAward((VmMiniProAward) o);
            }

            public void onAward(VmMiniProAward award) {
                if (StringUtil.isNotEmpty(award.hasUseGold) && Integer.valueOf(award.hasUseGold) > 0) {
                    OverlayHelper.showRewardWithCallback(controller, Integer.valueOf(award.hasUseGold));
                    if (hasCredit()) {
                        if (award.hasRedBag) {
                            controller.delayCredit(MiniProgramFeedAd.this, 3);
                        }
                    }
                } else {
                    if (hasCredit()) {
                        if (award.hasRedBag) {
                            controller.delayCredit(MiniProgramFeedAd.this, 0);
                        }
                    }
                }
            }
        });
    }

    /**
     * Uses the same award handling as grantMiniProgramAward but calls the share award endpoint
     * with false; style four and a null adInfo return early.
     */
    private void grantShareAward(final TabBase controller) {
        if (adInfo == null || adInfo.isMiniOpenStyleFour()) {
            return;
        }
        AdApi.getInstance().getMiniProAward(adInfo.id, false).subscribe(new ResponseSubscriber(null) {

            @Override
            public void onSuccess(Object o) {
                onAward((VmMiniProAward) o);
            }

            public void onAward(VmMiniProAward award) {
                if (StringUtil.isNotEmpty(award.hasUseGold) && Integer.valueOf(award.hasUseGold) > 0) {
                    OverlayHelper.showRewardWithCallback(controller, Integer.valueOf(award.hasUseGold));
                    if (hasCredit()) {
                        if (award.hasRedBag) {
                            controller.delayCredit(MiniProgramFeedAd.this, 3);
                        }

                    }
                } else {
                    if (hasCredit()) {
                        if (award.hasRedBag) {
                            controller.delayCredit(MiniProgramFeedAd.this, 0);
                        }
                    }
                }
            }

        });
    }

    @Override
    protected void setupAdView() {

    }

    @Override
    public <V> void onBind(TabBase controller, V holder) {
        // The holder must be an ImageAdRecyclerHolder; a loaded fallback is drawn as a large card,
        // and otherwise the plain item view is shown.
        ImageAdRecyclerHolder viewHolder = (ImageAdRecyclerHolder) holder;
        if (isFallbackLoaded()) {
            bindLargeCard(controller, holder);
        } else {
            showItemView(viewHolder);
        }
    }

    @Override
    public <V> void onExpose(TabBase controller, V holder) {
        // With ext data, this binds the source, only the first image URL, the title, the icon and
        // the credit label, then reports exposure on the item view each time it runs.
        LargeImageRecyclerHolder h = (LargeImageRecyclerHolder) holder;
        if (hasAdExt()) {
            bindAdSource(h);
            // an item that has not been laid out yet gets a wrap_content height
            if (h.itemView.getHeight() == 0) {
                ViewUtils.setHeight(h.itemView, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            VmAdInfo.ADExt ext = adInfo.ext;
            if (ListUtil.isNotEmpty(ext.imgUrl)) {
                ImageLoader.loadFragmentImage(controller, ext.imgUrl.get(0), h.largeImage, false);
            }
            // An empty title falls back to the ad's content text.
            h.titleView.setText(StringUtil.isNotEmpty(ext.title) ? ext.title : ext.content);

            bindImageWithIcon(controller, h, ext.adIcon);
            bindCreditIconRead(h);
            reportExposure(h.itemView);
        } else {
            showItemView(h);
        }
    }

    @Override
    public <V> void onAction(TabBase controller, V holder) {

    }

    @Override
    public boolean isDirectDownload() {
        return hasAdExt();
    }

    @Override
    protected <V extends FeedRecyclerHolder> void bindCreditIconRead(V viewHolder) {
        // When the feed red-bag switch is off, this returns without touching the credit view, so
        // it keeps its current visibility.
        if (!ConfigHolder.getConf().feedRedBagSwitch()) {
            return;
        }
        if (hasCredit()) {
            ViewUtils.show(viewHolder.creditView);
            // Both branches show the same packet drawable; style four and the other styles differ
            // only in label text.
            if (adInfo.isMiniOpenStyleFour()) {
                viewHolder.creditView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.feed_packet, 0, 0, 0);
                viewHolder.creditView.setText(" \u5206\u4eab\u9886\u53d6");
            } else {
                viewHolder.creditView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.feed_packet, 0, 0, 0);
                viewHolder.creditView.setText(" \u8bd5\u7528\u9886\u53d6 \u53cc\u91cd\u5956\u52b1");
            }
        } else {
            ViewUtils.hide(viewHolder.creditView);
        }
    }
}
