// Stand-in for the Alipay SDK's com.alipay.sdk.app.AuthTask (not served): answers as on a device without Alipay.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class AuthTask {
    public AuthTask(Activity activity) {
    }

    /**
     * Runs the auth of authInfo (a signed order string) and returns the result fields resultStatus,
     * memo and result. Without Alipay the user cannot authorise, so the answer is the SDK's
     * "user cancelled" status 6001 with an empty result (no auth code).
     */
    public Map<String, String> authV2(String authInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "Alipay is not installed");
        result.put("result", "");
        return result;
    }
}
