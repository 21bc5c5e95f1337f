/*
 * Shows the result of the one-tap multi claim. It writes the cash and gold totals into the amount
 * text with enlarged numbers and reveals the tip text. It then swaps the spinner for the reveal
 * animations, notifies the overlay's callback and schedules the overlay to close. On an API error
 * it stops the spinner, re-enables the layout and shows a toast.
 */
package com.meltezo.xinwenzhuan.helper;

import base.overlay.content.OverlayContent;

import com.android.lib_http.ApiError;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmRedbagMulti;
import com.galriria.base.StringUtil;
import com.galriria.base.helper.ToastUtils;
import com.galriria.base.helper.ViewUtils;

class MultiRedbagClaimCallback extends ResponseSubscriber {
    final MultiRedbagClickListener clickListener;

    MultiRedbagClaimCallback(MultiRedbagClickListener clickListener, OverlayContent overlayContent) {
        super(overlayContent);
        this.clickListener = clickListener;
    }

    @Override
    public void onSuccess(Object o) {
        showClaimResult((VmRedbagMulti) o);
    }

    public void showClaimResult(VmRedbagMulti multi) {
        // When both amounts are positive, take goldAmount 120 and creditAmount formatted as 0.50:
        // the text is 120金币, a newline, then +0.50元. Size 40 applies to [0,3), size 24 to [6,7)
        // for the plus sign and size 40 to [7,11), leaving the unit characters at default size.
        if (multi.creditAmount > 0 && multi.goldAmount > 0) {
            String goldAmount = "" + multi.goldAmount;
            String gold = goldAmount + "金币\n";
            String plus = gold + "+";
            String creditAmount = plus + AmountFormatter.formatHundredths(multi.creditAmount);
            String credit = creditAmount + "元";
            clickListener.amountText.setText(SpanBuilder.create(credit)
                    .setAbsoluteSize(40, 0, goldAmount.length())
                    .setAbsoluteSize(24, gold.length(), plus.length())
                    .setAbsoluteSize(40, plus.length(), creditAmount.length())
                    .build());
        }
        else if (multi.creditAmount > 0) {
            String creditAmount = AmountFormatter.formatHundredths(multi.creditAmount);
            String credit = creditAmount + "元";
            clickListener.amountText.setText(SpanBuilder.create(credit)
                    .setAbsoluteSize(40, 0, creditAmount.length())
                    .build());
        } else if (multi.goldAmount > 0) {
            String goldAmount = "" + multi.goldAmount;
            String gold = goldAmount + "金币";
            clickListener.amountText.setText(SpanBuilder.create(gold)
                    .setAbsoluteSize(40, 0, goldAmount.length())
                    .build());
        } else {
            // When neither amount is positive, a fixed 35000+金币 text is shown, with size 40 on the
            // six characters 35000+.
            String goldEstimate = "35000";
            String goldPlus = goldEstimate + "+" + "金币";
            clickListener.amountText.setText(SpanBuilder.create(goldPlus)
                    .setAbsoluteSize(40, 0, (goldEstimate + "+").length())
                    .build());
        }
        clickListener.bottomTipText.setText("奖励详情可在收入明细中查看");
        ViewUtils.show(clickListener.getTipText);
        // The desc replaces the tip text only when it is non-empty; otherwise the layout's
        // existing text stays.
        if (StringUtil.isNotEmpty(multi.desc)) {
            clickListener.getTipText.setText(multi.desc);
        }
        clickListener.openAnimator.cancel();
        ViewUtils.hide(clickListener.openImage);
        clickListener.fadeAnimator.start();
        clickListener.slideAnimator.start();
        clickListener.explainAnimator.start();
        if (clickListener.owner.callback != null) {
            clickListener.owner.callback.onConfirm();
        }
        clickListener.scheduleDismiss();
    }

    @Override
    public void onApiError(ApiError err) {
        super.onApiError(err);
        clickListener.openAnimator.cancel();
        clickListener.layout.setEnabled(true);
        ToastUtils.showShort("领取红包失败");
    }
}
