/*
 * Click handler for the anonymous red-packet content area. A tap disables the area, sends a signed
 * claim request with attempt 0 and starts the spinning animator. AnonymousClaimCallback and
 * AnonymousClaimResultRunnable later read its fields to finish the claim or retry it.
 */
package com.meltezo.xinwenzhuan.helper;

import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.RelativeLayout;

import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.meltezo.xinwenzhuan.controller.NewUserRedBag;
import com.meltezo.xinwenzhuan.remote.api.RewardApi;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.view.Overlay;

@Instrumented
class AnonymousRedbagClickListener implements View.OnClickListener {
    final AnonymousRedbagOverlayCallback owner;
    final RelativeLayout                 layout;
    final ObjectAnimator                 openAnimator;
    final Overlay overlay;

    AnonymousRedbagClickListener(AnonymousRedbagOverlayCallback owner, RelativeLayout layout, ObjectAnimator rotationAnimator, Overlay overlay) {
        this.owner = owner;
        this.layout = layout;
        this.openAnimator = rotationAnimator;
        this.overlay = overlay;
    }

    @Override
    public void onClick(View v) {
        CrashTrail.getInstance().onClickEventEnter(v, RedbagOverlays.class);
        // Disabled so a second tap cannot send a parallel request. The callbacks re-enable it only
        // on an API error or a failed retry.
        layout.setEnabled(false);
        requestAnonymousClaim(RequestSigner.signCreditKey(owner.key), 0);
        openAnimator.start();
        if (owner.anonymous) {
            EventLogger.logClick("新闻赚钱页", "匿名红包");
        }
        CrashTrail.getInstance().onClickEventEnd(v, RedbagOverlays.class);
    }

 
    void requestAnonymousClaim(String sign, final int attempt) {
        RewardApi.getInstance().loadRedbagCost(sign, owner.key.isGoldType())
                .subscribe(new AnonymousClaimCallback(this, null, attempt));
    }

    void openNewUserRedbag(BaseFragment fragment, int cost) {
        // Marks the packet as claimed before opening the page, so the overlay's dismiss handler
        // reports false to the result callback.
        owner.claimed.set(true);
        fragment.open(NewUserRedBag.newInstance(fragment, owner.newUserCallback, cost)
                .setResultListener(new AnonymousClaimDismissListener(this)));
    }
}
