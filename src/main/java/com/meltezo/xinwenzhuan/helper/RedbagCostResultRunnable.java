/*
 * Reveals the claimed packet and acts on the reply status one second after the reply arrives. It
 * swaps the spinner for the fade, slide and explain animations, then shows either the action
 * button or the tip text plus a withdraw or earn-more button, depending on the key. Success and
 * already-claimed play the coin sound, schedule the close, drop the key from the shared list and
 * confirm. An anonymous reply shows the anonymous-credit overlay. Any other status retries once
 * with a re-signed key, then gives up with a toast.
 */
package com.meltezo.xinwenzhuan.helper;


import com.meltezo.xinwenzhuan.remote.model.VmRedbagCost;
import com.galriria.base.helper.ToastUtils;
import com.galriria.base.helper.ViewUtils;

class RedbagCostResultRunnable implements Runnable {
    final RedbagCostCallback costCallback;
    final VmRedbagCost cost;
    final String resultAmount;

    RedbagCostResultRunnable(RedbagCostCallback costCallback, VmRedbagCost cost, String resultAmount) {
        this.costCallback = costCallback;
        this.cost = cost;
        this.resultAmount = resultAmount;
    }

    @Override
    public void run() {
        costCallback.clickListener.openAnimator.cancel();
        costCallback.clickListener.fadeAnimator.start();
        costCallback.clickListener.slideAnimator.start();
        costCallback.clickListener.explainAnimator.start();
        ViewUtils.hide(costCallback.clickListener.openImage);
        // Actionable keys get the action button wired in RedbagCostCallback; other keys get the
        // tip text and one of two buttons.
        if (costCallback.clickListener.owner.key.isActionable()) {
            ViewUtils.show(costCallback.clickListener.actionText);
        } else {
            ViewUtils.show(costCallback.clickListener.getTipText);
            if (costCallback.clickListener.owner.key.isFirstInviteType()) {
                ViewUtils.show(costCallback.clickListener.withdrawText);
                costCallback.clickListener.withdrawText.setOnClickListener(
                        new RedbagCostWithdrawClickListener(
                                this));
            } else {
                ViewUtils.hide(costCallback.clickListener.withdrawText);
                ViewUtils.show(costCallback.clickListener.earnMoreText);
                costCallback.clickListener.earnMoreText.setOnClickListener(
                        new RedbagCostEarnMoreClickListener(
                                this));
            }
        }
        // Set before the branches, so RedbagClickListener.onClick ignores any later tap on the
        // content area.
        costCallback.clickListener.owner.key.hasCost = true; 
        if (cost.isSuccess()) {
            costCallback.clickListener.refreshRedbagState(cost.result);
            costCallback.clickListener.showCostResult(cost);
            if (costCallback.clickListener.owner.keys.contains(costCallback.clickListener.owner.key)) {
                costCallback.clickListener.owner.keys.remove(costCallback.clickListener.owner.key);
            }
            if (costCallback.clickListener.owner.callback != null) {
                costCallback.clickListener.owner.callback.onConfirm();
            }
        } else if (cost.isAnonymous()) {
            // Gold uses the raw result string kept by RedbagCostCallback, while cash is formatted
            // again from cost.result.
            OverlayHelper.showAnonymousCredit(
                    costCallback.clickListener.owner.fragment,
                    cost.code,
                    costCallback.clickListener.owner.key.isGoldType() ? resultAmount + "金币" :
                            AmountFormatter.formatHundredths(cost.result) + "元", new RedbagCostLoginClickListener(
                                    this));
            costCallback.clickListener.overlay.dismiss();
        } else if (cost.isClaimed()) {
 
            costCallback.clickListener.refreshRedbagState(cost.result);
            // Passing null makes the delayed runnable only close the overlay, without the
            // anonymous-credit overlay that the success branch gets.
            costCallback.clickListener.showCostResult(null);
            if (costCallback.clickListener.owner.keys.contains(costCallback.clickListener.owner.key)) {
                costCallback.clickListener.owner.keys.remove(costCallback.clickListener.owner.key);
            }
            if (costCallback.clickListener.owner.callback != null) {
                costCallback.clickListener.owner.callback.onConfirm();
            }
        } else {
            if (costCallback.attempt == 0) {
                // Derived the same way as in the anonymous flow: s=2500 and m=600 give 3100/1000 =
                // 3 after integer division, and that value is signed with the credit key for the
                // attempt-1 request.
                long serverTime = (cost.s + cost.m) / 1000;
                costCallback.clickListener.requestClaim(
                        RequestSigner.signCreditKeyAtTime(serverTime, costCallback.clickListener.owner.key.creditKey), 1);
            } else {
                ToastUtils.showShort("领取红包失败");
                costCallback.clickListener.layout.setEnabled(true);
            }
        }
    }
}
