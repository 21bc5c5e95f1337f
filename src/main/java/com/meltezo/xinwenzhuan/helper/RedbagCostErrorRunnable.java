/*
 * Runs after the delay chosen in RedbagClickListener.showCostResult. It closes the red-packet
 * overlay if it is still added and, when a cost was passed, shows the anonymous-credit overlay
 * with the code and the amount, as gold or as formatted cash depending on the key type.
 */
package com.meltezo.xinwenzhuan.helper;

import com.meltezo.xinwenzhuan.remote.model.VmRedbagCost;

class RedbagCostErrorRunnable implements Runnable {
    final RedbagClickListener clickListener;
    final VmRedbagCost cost;

    RedbagCostErrorRunnable(RedbagClickListener clickListener, VmRedbagCost cost) {
        this.clickListener = clickListener;
        this.cost = cost;
    }

    @Override
    public void run() {
        if (clickListener.overlay != null && clickListener.overlay.isAdded()) {
            clickListener.overlay.dismiss();
        }
        if (cost != null) {
            OverlayHelper.showAnonymousCredit(
                    clickListener.owner.fragment,
                    cost.code,
                    clickListener.owner.key.isGoldType() ? cost.result + "金币" : AmountFormatter.formatHundredths(cost.result) + "元",
                    new RedbagCostErrorLoginClickListener(this));
        }
    }
}
