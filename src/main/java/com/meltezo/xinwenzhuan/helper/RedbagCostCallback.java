/*
 * Receives the single red-packet claim reply. It wires the action button and fills the amount and
 * source texts. One second later it runs RedbagCostResultRunnable to reveal them and act on the
 * reply status. On an API error it stops the spinner, re-enables the layout and shows a toast.
 */
package com.meltezo.xinwenzhuan.helper;


import base.overlay.content.OverlayContent;

import com.android.lib_http.ApiError;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmRedbagCost;
import com.galriria.base.helper.ToastUtils;
import com.galriria.base.helper.ViewUtils;

class RedbagCostCallback extends ResponseSubscriber {
    final RedbagClickListener clickListener;
    final int attempt;

    RedbagCostCallback(RedbagClickListener clickListener, OverlayContent overlayContent, int attempt) {
        super(overlayContent);
        this.clickListener = clickListener;
        this.attempt = attempt;
    }

    @Override
    public void onSuccess(Object o) {
        renderCost((VmRedbagCost) o);
    }

    public void renderCost(final VmRedbagCost cost) {
        clickListener.actionText.setOnClickListener(new RedbagCostClickListener(this));
        // The raw result as a string; it is also handed to the runnable for the gold display in
        // the anonymous branch.
        String amount = String.valueOf(cost.result);
        final String amountFormatted;
        if (clickListener.owner.key.isGoldType()) {
            amountFormatted = amount;
        } else {
            amountFormatted = AmountFormatter.formatHundredths(cost.result);
        }
        // For example, a gold key with result 1500 gives 1500金币, with size 40 on [0,4) so only the
        // number is enlarged. Cash keys use AmountFormatter.formatHundredths and the 元 unit
        // instead.
        final String amount2 = amountFormatted + (clickListener.owner.key.isGoldType() ? "金币" : "元");
        clickListener.amountText.setText(SpanBuilder.create(amount2)
                .setAbsoluteSize(40, 0, amountFormatted.length())
                .build());
        clickListener.sourceText.setText(clickListener.owner.key.desc);
        if (clickListener.owner.key.isActionable()) {
            ViewUtils.hide(clickListener.bottomTipText);
        } else {
            clickListener.bottomTipText.setText("奖励详情可在收入明细中查看");
        }
        clickListener.openImage.postDelayed(
                new RedbagCostResultRunnable(this, cost,
                        amount),
                1000);
    }

    @Override
    public void onApiError(ApiError err) {
        super.onApiError(err);
        clickListener.openAnimator.cancel();
        clickListener.layout.setEnabled(true);
        ToastUtils.showShort("领取红包失败");
    }


}
