/*
 * Loads the configured novel page, with common parameters added, in a BridgeWebView created in
 * code instead of taken from the layout. newInstance builds the URL from ConfigHolder through
 * UrlBuilder. initView inserts the web view at index 0 of the browser_js_body layout, so existing
 * children such as the progress bar draw above it, then installs the clients and loads the URL.
 */
package com.meltezo.xinwenzhuan.controller;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.jsbridge.BridgeWebView;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.helper.ConfigHolder;
import com.meltezo.xinwenzhuan.helper.UrlBuilder;
import com.xubai.taojinhao.R;

import java.lang.reflect.Field;

public class BrowserMeltezoNovel extends com.meltezo.xinwenzhuan.controller.BrowserTXW {

    public static com.meltezo.xinwenzhuan.controller.BrowserMeltezoNovel newInstance() {
        com.meltezo.xinwenzhuan.controller.BrowserMeltezoNovel browser = new com.meltezo.xinwenzhuan.controller.BrowserMeltezoNovel();
        browser.url = UrlBuilder.of(ConfigHolder.getConf().meltezoNovelUrl)
                .appendCommonParams()
                .getUrl();
        browser.initArguments();
        return browser;
    }

    @Override
    public void initView() {
        this.bodyLayout = (RelativeLayout) findView(R.id.browser_js_body);
        // Built with the application context from App.instance() rather than the hosting activity.
        webView = new BridgeWebView(App.instance());
        bodyLayout.addView(webView, 0, new ViewGroup
                .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.progressBar = (ProgressBar) findView(R.id.browser_js_progress);
        initWebView();
        this.webView.loadUrl(this.url);
    }

    @Override
    public int getLayoutId() {
        return R.layout.browser_meltezo_novel;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, the support Fragment's private mChildFragmentManager field is cleared by
        // reflection so the old child manager is not kept; any failure, such as a missing field,
        // is ignored.
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (Exception e) {
        }
    }
}
