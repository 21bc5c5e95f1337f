// Stand-in for the monitoring agent's com.welvilio.agent.android.harvest.crash.CrashTrail (not served): click and page hooks that record nothing.
package com.welvilio.agent.android.harvest.crash;

import android.view.View;

public class CrashTrail {
    private static final CrashTrail INSTANCE = new CrashTrail();

    public static CrashTrail getInstance() {
        return INSTANCE;
    }

    public void onClickEventEnter(View view, Object owner) {
    }

    public void onClickEventEnd(View view, Object owner) {
    }

    public void onPageSelectedEnter(int position, Object owner) {
    }

    public void onPageSelectedEnd(int position, Object owner) {
    }
}
