// Stand-in for the monitoring agent's com.welvilio.agent.android.harvest.Statistics (not served): page hooks that record nothing.
package com.welvilio.agent.android.harvest;

public class Statistics {
    public static void onPageStart(String page, String name) {
    }

    public static void onPageEnd(String page, String name) {
    }
}
