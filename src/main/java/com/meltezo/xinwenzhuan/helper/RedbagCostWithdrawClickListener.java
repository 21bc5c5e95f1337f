/*
 * Withdraw button shown for first-invite keys. A tap closes the overlay first, then opens the
 * withdraw page in the in-app browser with the common, autorun and anonymous parameters appended,
 * and logs the click.
 */
package com.meltezo.xinwenzhuan.helper;

import android.view.View;

import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.meltezo.xinwenzhuan.controller.BrowserTXW;

@Instrumented
class RedbagCostWithdrawClickListener implements View.OnClickListener {

    final RedbagCostResultRunnable resultRunnable;

    RedbagCostWithdrawClickListener(RedbagCostResultRunnable resultRunnable) {
        this.resultRunnable = resultRunnable;
    }

    @Override
    public void onClick(View v) {
        CrashTrail.getInstance().onClickEventEnter(v, RedbagOverlays.class);
        resultRunnable.costCallback.clickListener.overlay.dismiss();
        String url = UrlBuilder.of(ServerUrls.getWithdrawUrl()).appendCommonParams().appendAutorun().appendAnonymous().getUrl();
        resultRunnable.costCallback.clickListener.owner.fragment.open(BrowserTXW.ofUrl(url));
        EventLogger.logClick("新手注册红包页", "去提现");
        CrashTrail.getInstance().onClickEventEnd(v, RedbagOverlays.class);
    }
}
