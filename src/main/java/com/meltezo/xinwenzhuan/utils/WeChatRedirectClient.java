package com.meltezo.xinwenzhuan.utils;

import android.content.ComponentName;
import android.content.Intent;

import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.helper.AppUtils;
import com.meltezo.xinwenzhuan.helper.ClipboardHelper;
import com.meltezo.xinwenzhuan.helper.ConfigHolder;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.galriria.base.helper.ToastUtils;
import com.xubai.taojinhao.R;

public class WeChatRedirectClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        if (url.equals("weixin://")) {
            if (!AppUtils.isWeChatInstalled()) {
                ToastUtils.showShort(App.instance().getString(R.string.not_install_wechat));
            } else {
                ClipboardHelper.copyToClipboard(ConfigHolder.getConf().shareConfigCopyText);
                ToastUtils.showShort(App.instance().getString(R.string.go_to_wechat_copy_success));
                Intent intent = new Intent();
                ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                // FLAG_ACTIVITY_NEW_TASK lets the start succeed even when the WebView's context is
                // not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(cmp);
                webView.getContext().startActivity(intent);
            }
        } else {
            return super.shouldOverrideUrlLoading(webView, url);
        }
        return true;
    }

}
