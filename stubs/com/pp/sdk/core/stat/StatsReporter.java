// Stand-in for the PP store SDK's com.pp.sdk.core.stat.StatsReporter (not served): the vendor's statistics upload is not reachable from this build, so each page view goes to the log.
package com.pp.sdk.core.stat;

import android.util.Log;

import com.pp.sdk.bean.PPPVLog;

public class StatsReporter {
    public static void report(PPPVLog log) {
        Log.i("PPStats", "pv module=" + log.module + " page=" + log.page);
    }
}
