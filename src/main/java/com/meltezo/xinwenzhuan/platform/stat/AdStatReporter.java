package com.meltezo.xinwenzhuan.platform.stat;

import com.meltezo.xinwenzhuan.helper.tracking.EventParams;

/**
 * Reports the exposure or click of an ad in a list to the ad data endpoint.
 */
public class AdStatReporter {

    /**
     * dspType is the kind of ad, e.g. "LU" or "MDSP_D" for a download ad; withCredit tells that the
     * ad carried a reward.
     */
    public static void report(String action, String adId, int position, String dspType, boolean withCredit) {
        EventParams.create()
                .put("adAction", action)
                .put("adId", adId)
                .put("adPosition", position)
                .put("adDspType", dspType)
                .put("hasCredit", withCredit ? 1 : 0)
                .send();
    }
}
