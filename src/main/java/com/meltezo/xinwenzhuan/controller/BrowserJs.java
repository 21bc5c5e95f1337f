/*
 * Lightweight JS-bridge browser fragment. initView binds the existing action bar, wires progress
 * and download handling onto a BridgeWebView, then loads url. The action-bar up button and the
 * system back both go through handleBack, which walks page history. The first time it goes back it
 * reveals a close button that closes the fragment and destroys the web view. Subclasses can set
 * redBagEnabled before initView and override onRedBagClick.
 */
package com.meltezo.xinwenzhuan.controller;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.jsbridge.BridgeWebView;
import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.meltezo.xinwenzhuan.helper.download.DownloadManager2;
import com.galriria.base.StringUtil;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.helper.ActionBarHelper;
import com.galriria.base.helper.LoadingView;
import com.galriria.base.helper.ToastUtils;
import com.galriria.base.helper.ViewUtils;
import com.xubai.taojinhao.R;

/**
 * Description: 封装JSWebView【轻】
 */

public class BrowserJs extends BaseFragment {

    protected BridgeWebView webView;
    protected ProgressBar progressBar;
    protected String url;
    /**
     * Not assigned in this class; when empty the action bar keeps its existing title.
     */
    private String title;

    /**
     * Read only in createActionBar, so it must be set before initView runs.
     */
    protected boolean redBagEnabled;
    protected TextView redBagView;
    protected View closeButton;

    @Override
    public int getLayoutId() {
        return R.layout.browser_js;
    }

    @Override
    public void initView() {
        // The action bar is bound first because handleBack later looks up the close button through
        // it.
        actionBar = createActionBar();

        webView = (BridgeWebView) findView(R.id.browser_js_web);
        progressBar = (ProgressBar) findView(R.id.browser_js_progress);
        setupWebView();

        // Loaded once; refresh and onLazyLoad do nothing.
        webView.loadUrl(url);
    }

    @Override
    public void onLazyLoad() {

    }

    @Override
    public void refresh() {

    }

    @Override
    public boolean onBackPressed() {
        handleBack();
        // Always consumes back; handleBack decides between history and closing.
        return true;
    }

    @Override
    public LoadingView getLoadingView() {
        if (loadingView == null){
            loadingView = LoadingView.createWebLoading(findView(R.id.browser_js_body));
        }
        return loadingView;
    }

    protected ActionBarHelper.ExistingActionBarHelper createActionBar() {
        ActionBarHelper.ExistingActionBarHelper ac = ActionBarHelper.bindActionBar(this);
        if (StringUtil.isNotEmpty(title)) {
            ac.setTitle(title);
        }
        ac.setUpClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, BrowserJs.class);
                handleBack();
                CrashTrail.getInstance().onClickEventEnd(v, BrowserJs.class);
            }
        });
        // When enabled, the more button calls onRedBagClick and the red-bag view is captured;
        // otherwise showMore is called instead.
        if (redBagEnabled) {
            ac.setMoreClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CrashTrail.getInstance().onClickEventEnter(v, BrowserJs.class);
                    onRedBagClick();
                    CrashTrail.getInstance().onClickEventEnd(v, BrowserJs.class);
                }
            });
            redBagView = (TextView) findView(R.id.xlxl_actionbar_redbag);
        } else {
            ac.showMore();
        }
        return ac;
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void setupWebView() {
        // 进度条
        webView.setWebChromeClient(new WebChromeClient() {
            // 加载进度
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // At 100 the bar is hidden; any lower value shows it again and sets its progress.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
            }

        });

        // 处理下载
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                if (BrowserJs.this.isAdded()) {
                    // Only a url ending in ".apk" is downloaded in-app; anything else, including
                    // an APK url with a query string, goes to an external viewer.
                    if (url.endsWith(".apk")) {
                        ToastUtils.showShort("开始下载");
                        DownloadManager2.getInstance().downloadSilently(url);
                    } else {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

    }

    // 抽给子类
    protected void onRedBagClick() {

    }

    private void handleBack() {
        // The close button is set up only while closeButton is null, so its listener is attached
        // once and later back presses only go back.
        if (webView.canGoBack()) {
            // 优先H5后退
            webView.goBack();
            // 显示关闭按钮
            if (closeButton == null) {
                closeButton = actionBar.findView(R.id.xlxl_actionbar_close);
                closeButton.setEnabled(true);
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CrashTrail.getInstance().onClickEventEnter(v, BrowserJs.class);
                        close();
                        // The fragment is closed before its web view is destroyed.
                        webView.destroy();
                        CrashTrail.getInstance().onClickEventEnd(v, BrowserJs.class);
                    }
                });
                ViewUtils.show(closeButton);
            }
        } else {
            close();
        }
    }
}
