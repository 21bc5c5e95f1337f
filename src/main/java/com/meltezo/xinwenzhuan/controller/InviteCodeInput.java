/*
 * Opens the invite-code input page in the shared browser screen: initView picks the production or
 * test address from string resources, appends base key, environment, user id, ticket and version,
 * stores it in url before super.initView() runs, then registers a JavaScript interface.
 */
package com.meltezo.xinwenzhuan.controller;

import com.meltezo.xinwenzhuan.helper.ServerUrls;
import com.meltezo.xinwenzhuan.helper.UrlBuilder;
import com.meltezo.xinwenzhuan.helper.jsbridge.BrowserInviteCode;
import com.xubai.taojinhao.R;

public class InviteCodeInput extends BrowserTXW {

    public static InviteCodeInput newInstance() {
        return new InviteCodeInput();
    }

    @Override
    public void initView() {
        String raw = ServerUrls.isProduction()
                ? getString(R.string.input_code_url)
                : getString(R.string.input_code_url_test);
        this.url = UrlBuilder
                .of(raw).appendBaseKey().appendEnv().appendUserId().appendTicket().appendVersion()
                .getUrl();
        super.initView();
        this.webView.addJavascriptInterface(new BrowserInviteCode(this), "$MelteZo");
    }

}
