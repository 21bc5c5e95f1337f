// Stand-in for the monitoring agent's com.welvilio.agent.android.instrumentation.OkHttpInstrumentation (not served): calls straight through to OkHttp.
package com.welvilio.agent.android.instrumentation;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class OkHttpInstrumentation {
    public static Call newCall3(OkHttpClient client, Request request) {
        return client.newCall(request);
    }
}
