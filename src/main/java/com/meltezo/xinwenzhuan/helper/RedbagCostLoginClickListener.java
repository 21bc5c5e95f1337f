/*
 * Login button of the anonymous-credit overlay shown when a claim reply is anonymous; a tap opens
 * Guide1 on the owning overlay's fragment, reached through the result runnable and its callback
 * chain.
 */
package com.meltezo.xinwenzhuan.helper;

import android.view.View;

import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.meltezo.xinwenzhuan.controller.Guide1;

@Instrumented
class RedbagCostLoginClickListener implements View.OnClickListener {
    final RedbagCostResultRunnable resultRunnable;

    RedbagCostLoginClickListener(RedbagCostResultRunnable resultRunnable) {
        this.resultRunnable = resultRunnable;
    }

    @Override
    public void onClick(View v) {
        CrashTrail.getInstance().onClickEventEnter(v, RedbagOverlays.class);
        resultRunnable.costCallback.clickListener.owner.fragment.open(Guide1.newInstance(true));
        CrashTrail.getInstance().onClickEventEnd(v, RedbagOverlays.class);
    }
}
