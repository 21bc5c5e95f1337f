/*
 * Click handler for the multi red-packet overlay. A tap disables the content area, starts the
 * spinner and requests all pending packets at once. MultiRedbagClaimCallback later uses the views
 * and animators held here to show the totals. Every field is set once from
 * MultiRedbagOverlayCallback.onCreated, so the handler shares the same animators that the
 * overlay's dismiss handler cancels.
 */
package com.meltezo.xinwenzhuan.helper;

import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.meltezo.xinwenzhuan.remote.api.RewardApi;
import com.galriria.base.view.Overlay;

@Instrumented
class MultiRedbagClickListener implements View.OnClickListener {
    final MultiRedbagOverlayCallback owner;
    final RelativeLayout layout;
    final ObjectAnimator openAnimator;
    final TextView amountText;
    final TextView bottomTipText;
    final TextView getTipText;
    final ImageView openImage;
    final ObjectAnimator fadeAnimator;
    final ObjectAnimator slideAnimator;
    final ObjectAnimator explainAnimator;
    final View rootView;
    final Overlay overlay;

    MultiRedbagClickListener(MultiRedbagOverlayCallback owner, RelativeLayout layout, ObjectAnimator amountOpenAnimator, TextView amountText, TextView bottomTipText, TextView getTipText, ImageView amountOpenImage, ObjectAnimator fadeAnimator, ObjectAnimator slideAnimator, ObjectAnimator explainAnimator, View rootView, Overlay overlay) {
        this.owner = owner;
        this.layout = layout;
        this.openAnimator = amountOpenAnimator;
        this.amountText = amountText;
        this.bottomTipText = bottomTipText;
        this.getTipText = getTipText;
        this.openImage = amountOpenImage;
        this.fadeAnimator = fadeAnimator;
        this.slideAnimator = slideAnimator;
        this.explainAnimator = explainAnimator;
        this.rootView = rootView;
        this.overlay = overlay;
    }

    @Override
    public void onClick(View v) {
        CrashTrail.getInstance().onClickEventEnter(v, RedbagOverlays.class);
        // Disabled so repeated taps send no extra requests; only
        // MultiRedbagClaimCallback.onApiError re-enables it.
        layout.setEnabled(false);
        openAnimator.start();
        claimReward();
        EventLogger.logClick("我的钱包页", "一键领取");
        CrashTrail.getInstance().onClickEventEnd(v, RedbagOverlays.class);
    }

    private void claimReward() {
        RewardApi.getInstance().loadRedbagMulti()
                .subscribe(new MultiRedbagClaimCallback(this, null));
    }

    /**
     * Closes the overlay three seconds after the result is shown, through DismissRunnable, which
     * skips the dismiss if the overlay is no longer added.
     */
    final void scheduleDismiss() {
        rootView.postDelayed(new DismissRunnable(this), 3000);
    }

}
