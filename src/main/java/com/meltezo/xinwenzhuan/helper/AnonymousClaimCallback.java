/*
 * Handles the reply to an anonymous red-packet claim request. On success it waits one second and
 * hands the VmRedbagCost to AnonymousClaimResultRunnable. On an API error it stops the spinning
 * animator, re-enables the tapped layout and shows a toast. The attempt number travels with it so
 * the runnable can decide whether to retry.
 */
package com.meltezo.xinwenzhuan.helper;

import base.overlay.content.OverlayContent;

import com.android.lib_http.ApiError;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmRedbagCost;
import com.galriria.base.helper.ToastUtils;

class AnonymousClaimCallback extends ResponseSubscriber {
    final AnonymousRedbagClickListener clickListener;
    final int attempt;

    AnonymousClaimCallback(AnonymousRedbagClickListener clickListener, OverlayContent overlayContent, int attempt) {
        super(overlayContent);
        this.clickListener = clickListener;
        this.attempt = attempt;
    }

    @Override
    public void onSuccess(Object o) {
        onClaimResult((VmRedbagCost) o);
    }

    public void onClaimResult(final VmRedbagCost cost) {
        clickListener.layout.postDelayed(
                new AnonymousClaimResultRunnable(this,
                        cost),
                1000
        );
    }

    @Override
    public void onApiError(ApiError err) {
        super.onApiError(err);
        clickListener.openAnimator.cancel();
        clickListener.layout.setEnabled(true);
        ToastUtils.showShort("领取红包失败");
    }
}
