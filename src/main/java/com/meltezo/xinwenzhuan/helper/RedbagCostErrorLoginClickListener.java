/*
 * Login button of the anonymous-credit overlay opened by RedbagCostErrorRunnable; a tap opens
 * Guide1 on the owning overlay's fragment, with CrashTrail enter and end calls around it.
 */
package com.meltezo.xinwenzhuan.helper;

import android.view.View;

import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.meltezo.xinwenzhuan.controller.Guide1;

@Instrumented
class RedbagCostErrorLoginClickListener implements View.OnClickListener {
    final RedbagCostErrorRunnable errorRunnable;

    RedbagCostErrorLoginClickListener(RedbagCostErrorRunnable errorRunnable) {
        this.errorRunnable = errorRunnable;
    }

    @Override
    public void onClick(View v) {
        CrashTrail.getInstance().onClickEventEnter(v, RedbagOverlays.class);
        errorRunnable.clickListener.owner.fragment.open(Guide1.newInstance(true));
        CrashTrail.getInstance().onClickEventEnd(v, RedbagOverlays.class);
    }
}
