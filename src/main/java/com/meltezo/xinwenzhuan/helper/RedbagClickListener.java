/*
 * Drives the single red-packet overlay after the tap. It sends the signed claim request and routes
 * the follow-up button to the page that matches the credit key. It also plays the coin sound and
 * schedules the overlay's close. RedbagCostCallback and RedbagCostResultRunnable read the views
 * and animators held here, and the delayed RedbagCostErrorRunnable closes the overlay at the end.
 */
package com.meltezo.xinwenzhuan.helper;

import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.meltezo.xinwenzhuan.controller.BrowserTXW;
import com.meltezo.xinwenzhuan.controller.GoldMasterIdentify;
import com.meltezo.xinwenzhuan.controller.WakeupApprentice;
import com.meltezo.xinwenzhuan.remote.api.RewardApi;
import com.meltezo.xinwenzhuan.remote.model.VmRedbagCost;
import com.meltezo.xinwenzhuan.remote.model.VmRedbagFind;
import com.galriria.base.StringUtil;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.view.Overlay;
import com.xubai.taojinhao.R;

@Instrumented
class RedbagClickListener implements View.OnClickListener {
    final RedbagOverlayCallback owner;
    final RelativeLayout        layout;
    final ObjectAnimator        openAnimator;
    final TextView              actionText;
    final Overlay overlay;
    final TextView amountText;
    final TextView sourceText;
    final TextView bottomTipText;
    final ImageView openImage;
    final ObjectAnimator fadeAnimator;
    final ObjectAnimator slideAnimator;
    final ObjectAnimator explainAnimator;
    final TextView     getTipText;
    final TextView     withdrawText;
    final TextView     earnMoreText;
    final View         rootView;

    RedbagClickListener(RedbagOverlayCallback owner, RelativeLayout layout, ObjectAnimator amountOpenAnimator, TextView actionText, Overlay overlay, TextView amountText, TextView sourceText, TextView bottomTipText, ImageView amountOpenImage, ObjectAnimator fadeAnimator, ObjectAnimator slideAnimator, ObjectAnimator explainAnimator, TextView getTipText, TextView withdrawText, TextView earnMoreText, View rootView) {
        this.owner = owner;
        this.layout = layout;
        this.openAnimator = amountOpenAnimator;
        this.actionText = actionText;
        this.overlay = overlay;
        this.amountText = amountText;
        this.sourceText = sourceText;
        this.bottomTipText = bottomTipText;
        this.openImage = amountOpenImage;
        this.fadeAnimator = fadeAnimator;
        this.slideAnimator = slideAnimator;
        this.explainAnimator = explainAnimator;
        this.getTipText = getTipText;
        this.withdrawText = withdrawText;
        this.earnMoreText = earnMoreText;
        this.rootView = rootView;
    }

    @Override
    public void onClick(View v) {
        CrashTrail.getInstance().onClickEventEnter(v, RedbagOverlays.class);
        // RedbagCostResultRunnable sets hasCost once a reply has been handled, so later taps only
        // close the crash-trail entry and send nothing.
        if (owner.key.hasCost) {
            CrashTrail.getInstance().onClickEventEnd(v, RedbagOverlays.class);
        } else {
            // Stays disabled until an API error or a failed retry re-enables it, so one tap yields
            // one request chain.
            layout.setEnabled(false);
            openAnimator.start();
            requestClaim(RequestSigner.signCreditKey(owner.key), 0);
            CrashTrail.getInstance().onClickEventEnd(v, RedbagOverlays.class);
        }
    }

    /**
     * attempt is 0 for the first request and 1 for the single retry that RedbagCostResultRunnable
     * makes with a re-signed key. The callback carries it so that a second failure ends in a toast
     * instead of another request.
     */
    final void requestClaim(String sign, int attempt) {
        RewardApi.getInstance().loadRedbagCost(sign, owner.key.isGoldType())
                .subscribe(new RedbagCostCallback(this, null, attempt));
    }

    /**
     * Picks a destination from the credit key in priority order, where a non-empty jumpUrl wins
     * over type and subType. For type 0, only subType 2 opens a page, and the overlay is dismissed
     * afterwards in every type-0 case. For type 5, each listed subType opens its page without
     * dismissing, and any other subType only dismisses. Other types do nothing here; the caller
     * dismisses the overlay afterwards if it is still added.
     */
    final void handleCreditKeyJump(Overlay overlay, BaseFragment fragment, VmRedbagFind.CreditKey key) {
        if (StringUtil.isNotEmpty(key.jumpUrl)) {
            // The jump URL gets the common parameters appended before it opens in the in-app
            // browser.
            String url = UrlBuilder.of(key.jumpUrl).appendCommonParams().getUrl();
            fragment.open(BrowserTXW.ofUrl(url));
            EventLogger.logClick("红包领取页", "去赚更多");
        } else if (key.type == 0) {
            switch (key.subType) {
                case 2:
                    fragment.open(BrowserTXW.ofUrl(UrlBuilder.of(fragment.getString(R.string.task_master_more_rule_url))
                            .appendCommonParams()
                            .getUrl()));
                    break;
                default:
                    break;
            }
            if (overlay != null && overlay.isAdded()) {
                overlay.dismiss();
            }
        } else if (key.type == 5) {
            switch (key.subType) {
                // Subtypes 19, 18, 1 and 55 fall through to the same rule page; for example, type
                // 5 with subType 18 opens the rule URL with common parameters.
                case 19:
                case 18:
                case 1:
                case 55:
                    fragment.open(BrowserTXW.ofUrl(UrlBuilder.of(fragment.getString(R.string.task_master_more_rule_url))
                            .appendCommonParams()
                            .getUrl()));
                    break;
                case 38:
                    fragment.open(BrowserTXW.ofUrl(UrlBuilder.of(ServerUrls.getMasterIndexUrl())
                            .appendCommonParams()
                            .getUrl()));
                    break;
                case 2:
                    String url = UrlBuilder.of(fragment.getString(R.string.home_wallet_what_is_code_url))
                            .appendCommonParams()
                            .getUrl();
                    // This page is opened without a close button.
                    fragment.open(BrowserTXW.ofUrl(url).setShowCloseButton(false));
                    break;
                case 8:
                    String url2 = UrlBuilder.of("http://www.reward-site.example/app2/reading-reward.html")
                            .appendCommonParams()
                            .getUrl();
                    fragment.open(BrowserTXW.ofUrl(url2));
                    break;
                case 15:
                    fragment.open(GoldMasterIdentify.newInstance(true));
                    break;
                case 16:
                    fragment.open(WakeupApprentice.newInstance());
                    break;
                default:
                    if (overlay != null && overlay.isAdded()) {
                        overlay.dismiss();
                    }
                    break;
            }
        }
    }

 
    /**
     * Plays the coin sound; it is called when a claim succeeds or the packet was already claimed.
     */
    void refreshRedbagState(final int cost) {
        SoundPlayer.playCoin();
    }

 
    /**
     * Posts RedbagCostErrorRunnable, which closes the overlay and, when cost is non-null, shows
     * the anonymous-credit overlay. The delay is 6000 ms for actionable or first-invite keys and
     * 3000 ms otherwise.
     */
    void showCostResult(final VmRedbagCost cost) {
        rootView.postDelayed(
                new RedbagCostErrorRunnable(this, cost),
                owner.key.isActionable() || owner.key.isFirstInviteType() ? 6000 : 3000);
    }
}
