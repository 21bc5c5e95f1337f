/*
 * Click handler for the login button on the anonymous-credit overlay shown after an anonymous
 * claim. It opens Guide1 on the owning overlay's fragment, with CrashTrail enter and end calls
 * that tag the click with RedbagOverlays.
 */
package com.meltezo.xinwenzhuan.helper;

import android.view.View;

import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.meltezo.xinwenzhuan.controller.Guide1;

@Instrumented
class AnonymousClaimLoginClickListener implements View.OnClickListener {
    final AnonymousClaimResultRunnable resultRunnable;

    AnonymousClaimLoginClickListener(AnonymousClaimResultRunnable anonymousClaimResultRunnable) {
        this.resultRunnable = anonymousClaimResultRunnable;
    }

    @Override
    public void onClick(View v) {
        CrashTrail.getInstance().onClickEventEnter(v, RedbagOverlays.class);
        resultRunnable.claimCallback.clickListener.owner.fragment.open(Guide1.newInstance(true));
        CrashTrail.getInstance().onClickEventEnd(v, RedbagOverlays.class);
    }
}
