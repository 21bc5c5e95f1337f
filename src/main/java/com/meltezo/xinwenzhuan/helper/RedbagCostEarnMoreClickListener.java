/*
 * Shown for keys that are neither actionable nor of the first-invite type. A tap logs the click,
 * opens BrowserMaster on the owning fragment and closes the overlay through OverlayHelper.dismiss,
 * with CrashTrail calls around the whole handler.
 */
package com.meltezo.xinwenzhuan.helper;

import android.view.View;

import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.meltezo.xinwenzhuan.controller.BrowserMaster;

@Instrumented
class RedbagCostEarnMoreClickListener implements View.OnClickListener {

    final RedbagCostResultRunnable resultRunnable;

    RedbagCostEarnMoreClickListener(RedbagCostResultRunnable resultRunnable) {
        this.resultRunnable = resultRunnable;
    }

    @Override
    public void onClick(View v) {
        CrashTrail.getInstance().onClickEventEnter(v, RedbagOverlays.class);
        EventLogger.logClick("我的钱包页红包弹窗", "去赚更多");
        resultRunnable.costCallback.clickListener.owner.fragment.open(BrowserMaster.newInstance());
        OverlayHelper.dismiss(resultRunnable.costCallback.clickListener.overlay);
        CrashTrail.getInstance().onClickEventEnd(v, RedbagOverlays.class);
    }
}
