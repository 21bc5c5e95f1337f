/*
 * Exposes one JavaScript callback: when the page reports that the invite code was entered, the
 * hosting browser's result is set to true.
 */
package com.meltezo.xinwenzhuan.helper.jsbridge;

import android.webkit.JavascriptInterface;

import com.meltezo.xinwenzhuan.controller.BrowserTXW;

/**
 * 网页内填写邀请码
 */
public class BrowserInviteCode extends JsBridgeBase {

    private BrowserTXW browser;

    public BrowserInviteCode(BrowserTXW browser) {
        this.browser = browser;
    }

    @JavascriptInterface
    public void writeInviteCodeSuccess() {
        if (browser != null) {
            browser.setResult(true);
        }
    }

}
