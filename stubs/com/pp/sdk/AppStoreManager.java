// Stand-in for the PP store SDK's entry com.pp.sdk.AppStoreManager (not served): the store's pages (its UI and app catalogue) are the vendor's and are not in this build. It sets up the store's executor and, when a page is asked for, starts the store's downloader (RPPDServiceManager binding RPPDBindService) and logs the page.
package com.pp.sdk;

import android.content.Context;
import android.util.Log;

import com.pp.sdk.downloader.manager.RPPDServiceManager;
import com.pp.sdk.main.AppExecutor;

public class AppStoreManager {
    private static AppStoreManager instance;

    private AppStoreManager(Context context) {
        AppExecutor.init(context);
    }

    /**
     * appKey is the store's key for this app.
     */
    public static synchronized AppStoreManager getInstance(Context context, String appKey) {
        if (instance == null) {
            instance = new AppStoreManager(context);
        }
        return instance;
    }

    public void startUi(int page) {
        RPPDServiceManager.getInstance();
        Log.i("PPStore", "store page " + page + " (the vendor's pages are not in this build)");
    }
}
