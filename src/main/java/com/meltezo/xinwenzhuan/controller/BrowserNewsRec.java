/*
 * Browser that tracks reading of the loaded page through a ReadController. initView loads the page
 * as the base class does, then, for a non-empty URL, makes a session key and starts tracking. With
 * autoRead the tracker runs a countdown; without it, web view scrolls are forwarded to the
 * tracker. Show, hide and destroy events are relayed to the tracker, whose result goes to the
 * optional callback.
 */
package com.meltezo.xinwenzhuan.controller;

import com.meltezo.xinwenzhuan.helper.read.ReadController;
import com.meltezo.xinwenzhuan.js.NewsWebView;
import com.meltezo.xinwenzhuan.remote.model.VmReadNews;
import com.galriria.base.Callback;
import com.galriria.base.StringUtil;
import com.galriria.base.remote.crypto.Digests;
import com.xubai.taojinhao.R;

/**
 * 支持阅读子计的内容浏览器
 */
public class BrowserNewsRec extends BrowserNative {

    /**
     * URL 的 UID
     */
    private String sessionKey;
    /**
     * Stays null when the URL is empty, hence the null checks below.
     */
    protected ReadController readTracker;
    private boolean autoRead;
    private Callback<VmReadNews> callback;

    public static BrowserNewsRec newInstance(String url, boolean autoRead) {
        BrowserNewsRec fragment = new BrowserNewsRec();
        fragment.url = url;
        fragment.autoRead = autoRead;
        return fragment;
    }

    /**
     * Must be called before initView, because the listener is handed to the tracker only when
     * tracking starts.
     */
    public BrowserNewsRec setCallback(Callback<VmReadNews> callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public int getLayoutId() {
        return R.layout.browser_news_rec;
    }


    @Override
    public void initView() {
        super.initView();
        if (StringUtil.isNotEmpty(url)) {
            // md5 of the URL plus the current time, so opening the same URL twice yields different
            // keys.
            this.sessionKey = Digests.md5(url) + System.currentTimeMillis();
            startReadTracking();
        }
    }

    protected void startReadTracking() {

        readTracker = new ReadController(sessionKey, this);
        readTracker.setListener(callback);
        if (autoRead) {
            if (readTracker != null) {
                readTracker.prepareCountdown();
            }
        } else {
            webView.setOnScrollChangedListener(new NewsWebView.ScrollListener() {
                @Override
                public void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
                    // A null view is passed; only the offsets are forwarded.
                    readTracker.onScrollChanged(null, left, top, oldLeft, oldTop);
                }
            });
        }
    }

    @Override
    public void onShown() {
        super.onShown();
        if (readTracker != null) {
            readTracker.onVisibilityChanged(autoRead);
        }
    }


    @Override
    public void onHidden() {
        super.onHidden();
        if (readTracker != null) {
            readTracker.onPause();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (readTracker != null) {
            readTracker.destroy();
            // Cleared so the lifecycle callbacks above skip the destroyed tracker.
            readTracker = null;
        }
    }

}
