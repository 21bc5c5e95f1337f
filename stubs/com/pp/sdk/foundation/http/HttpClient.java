// Stand-in for the PP store SDK's com.pp.sdk.foundation.http.HttpClient (not served): the store's server is the vendor's and has no address in this build. send() logs the command and its parameters on the store's background thread and answers a given callback with an error.
package com.pp.sdk.foundation.http;

import android.util.Log;

import com.pp.sdk.main.AppExecutor;

public class HttpClient {
    private static HttpClient instance;

    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    public void send(final ResourceRequest request, final Callback callback) {
        AppExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Log.w("PPHttp", "command " + request.commandId + " " + request.getParams() + ": no store server");
                if (callback != null) {
                    callback.onError(request, -1);
                }
            }
        });
    }

    public interface Callback {
        void onError(ResourceRequest request, int errorCode);
    }
}
