/*
 * Listens for the result of the NewUserRedBag page opened after a claim, and only when that result
 * reports success forwards true to the owning overlay's result callback, if one was supplied.
 */
package com.meltezo.xinwenzhuan.helper;

import com.galriria.base.controller.ControllerState;

class AnonymousClaimDismissListener implements ControllerState.ResultListener {
    final AnonymousRedbagClickListener clickListener;

    AnonymousClaimDismissListener(AnonymousRedbagClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onResult(ControllerState.ResultHolder result) {
        if (result.isSuccess()) {
            if (clickListener.owner.resultCallback != null) {
                clickListener.owner.resultCallback.onResult(true);
            }
        }
    }
}
