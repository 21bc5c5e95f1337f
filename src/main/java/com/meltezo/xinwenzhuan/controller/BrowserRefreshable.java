/*
 * Browser fragment with pull-to-refresh turned on and a close button shown; create sets the URL
 * after initArguments and the close-button flag.
 */
package com.meltezo.xinwenzhuan.controller;

/**
 *
 * 可刷新
 */
public class BrowserRefreshable extends BrowserTXW {

    public static BrowserRefreshable create(String url) {
        BrowserRefreshable fragment = new BrowserRefreshable();
        fragment.initArguments();
        fragment.setShowCloseButton(true);
        fragment.url = url;
        return fragment;
    }

    @Override
    protected boolean isPullRefreshEnabled() {
        return true;
    }
}
