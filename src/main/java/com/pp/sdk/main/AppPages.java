package com.pp.sdk.main;

/**
 * The name of the store page that started last.
 */
public class AppPages {
    private static String currentPage = "";

    public static synchronized String getCurrentPage() {
        return currentPage;
    }

    public static synchronized void onPageStart(String pageName) {
        currentPage = pageName == null ? "" : pageName;
    }
}
