/*
 * Handles a tap on the action button after a claim: it logs the click, lets handleCreditKeyJump
 * open the page for the credit key, then closes the overlay. The isAdded check covers the
 * handleCreditKeyJump branches that have already dismissed it.
 */
package com.meltezo.xinwenzhuan.helper;

import android.view.View;

import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.welvilio.agent.android.instrumentation.Instrumented;

@Instrumented
class RedbagCostClickListener implements View.OnClickListener {
    final RedbagCostCallback costCallback;

    RedbagCostClickListener(RedbagCostCallback costCallback) {
        this.costCallback = costCallback;
    }

    @Override
    public void onClick(View v) {
        CrashTrail.getInstance().onClickEventEnter(v, RedbagOverlays.class);
        EventLogger.logClick("红包领取页", "点击查看");
        costCallback.clickListener.handleCreditKeyJump(
                costCallback.clickListener.overlay,
                costCallback.clickListener.owner.fragment,
                costCallback.clickListener.owner.key);
        if (costCallback.clickListener.overlay != null
                && costCallback.clickListener.overlay.isAdded()) {
            costCallback.clickListener.overlay.dismiss();
        }
        CrashTrail.getInstance().onClickEventEnd(v, RedbagOverlays.class);
    }
}
