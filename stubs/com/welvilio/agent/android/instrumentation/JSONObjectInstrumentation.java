// Stand-in for the monitoring agent's com.welvilio.agent.android.instrumentation.JSONObjectInstrumentation (not served): calls straight through to JSONObject.
package com.welvilio.agent.android.instrumentation;

import org.json.JSONObject;

public class JSONObjectInstrumentation {
    public static String toString(JSONObject json) {
        return json.toString();
    }
}
