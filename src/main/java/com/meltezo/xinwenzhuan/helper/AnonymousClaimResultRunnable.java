/*
 * Applies an anonymous claim reply one second after it arrives, running the onClaimed callback
 * first and then choosing among four outcomes by the reply status. Success and already-claimed
 * both open the new-user red-packet page and drop the key from the shared key list. An anonymous
 * reply shows the anonymous-credit overlay with a login button. Any other status retries once with
 * a freshly signed key, then gives up with a toast.
 */
package com.meltezo.xinwenzhuan.helper;

import com.meltezo.xinwenzhuan.remote.model.VmRedbagCost;
import com.galriria.base.helper.ToastUtils;

class AnonymousClaimResultRunnable implements Runnable {
    final AnonymousClaimCallback claimCallback;
    final VmRedbagCost           cost;

    AnonymousClaimResultRunnable(AnonymousClaimCallback claimCallback, VmRedbagCost cost) {
        this.claimCallback = claimCallback;
        this.cost = cost;
    }

    @Override
    public void run() {
        // Stops the spinner before any branch runs, so no branch has to cancel it again.
        claimCallback.clickListener.openAnimator.cancel();
        if (claimCallback.clickListener.owner.onClaimed != null) {
            claimCallback.clickListener.owner.onClaimed.call();
        }
        if (cost.isSuccess()) {
            claimCallback.clickListener.openNewUserRedbag(
                    claimCallback.clickListener.owner.fragment,
                    cost.result);
            if (claimCallback.clickListener.owner.keys.contains(claimCallback.clickListener.owner.key)) {
                claimCallback.clickListener.owner.keys.remove(claimCallback.clickListener.owner.key);
            }
        } else if (cost.isAnonymous()) {
            OverlayHelper.showAnonymousCredit(
                    claimCallback.clickListener.owner.fragment,
                    cost.code,
                    claimCallback.clickListener.owner.key.isGoldType() ? cost.result + "金币" : AmountFormatter.formatHundredths(cost.result) + "元",
                    new AnonymousClaimLoginClickListener(
                            this));
            claimCallback.clickListener.overlay.dismiss();
        } else if (cost.isClaimed()) {
            claimCallback.clickListener.openNewUserRedbag(claimCallback.clickListener.owner.fragment, cost.result);
            if (claimCallback.clickListener.owner.keys.contains(claimCallback.clickListener.owner.key)) {
                claimCallback.clickListener.owner.keys.remove(claimCallback.clickListener.owner.key);
            }
        } else {
            if (claimCallback.attempt == 0) {
                // Sums s and m and divides by 1000 in integer arithmetic; for example, s=2500 and
                // m=600 give 3100/1000 = 3. That value is signed together with the key's credit
                // key for the second request, which carries attempt 1.
                long serverTime = (cost.s + cost.m) / 1000;
                claimCallback.clickListener.requestAnonymousClaim(
                        RequestSigner.signCreditKeyAtTime(serverTime, claimCallback.clickListener.owner.key.creditKey),
                        1
                );
            } else {
                claimCallback.clickListener.layout.setEnabled(true);
                ToastUtils.showShort("领取红包失败");
            }
        }

        // The anonymous branch has already dismissed the overlay, so the isAdded check keeps it
        // from being dismissed twice.
        if (claimCallback.clickListener.overlay.isAdded()) {
            claimCallback.clickListener.overlay.dismiss();
        }
    }
}
