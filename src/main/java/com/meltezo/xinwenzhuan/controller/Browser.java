/*
 * Hosts a web page inside a fragment using an X5WebView. newInstance stores the target URL.
 * initView binds the action bar, progress bar and web view, installs the clients, then loads that
 * URL. Load progress drives a progress bar that hides at 100. Downloads of .apk links go to
 * DownloadManager2, while other downloads and non-HTTP links are handed to other apps through
 * ACTION_VIEW intents. The back key and the up button both step back through web history, reveal a
 * close button after the first step back, and close the fragment once no history remains.
 */
package com.meltezo.xinwenzhuan.controller;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.meltezo.lib_tentent.utils.X5WebView;
import com.meltezo.xinwenzhuan.helper.UrlRouter;
import com.meltezo.xinwenzhuan.helper.download.DownloadManager2;
import com.meltezo.xinwenzhuan.utils.WeChatRedirectClient;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.helper.ActionBarHelper;
import com.galriria.base.helper.LoadingView;
import com.galriria.base.helper.ToastUtils;
import com.galriria.base.helper.ViewUtils;
import com.galriria.base.StringUtil;
import com.xubai.taojinhao.R;

public class Browser extends BaseFragment {

    /**
     * Assigned by the factory before the view exists; initView passes it unchanged to loadUrl, so
     * it must be set before the fragment's view is created.
     */
    protected String url;
    /**
     * Read only in createActionBar, so it must be set before initView runs: true wires the more
     * button to onRightClick and looks up redBagView, false calls showMore instead.
     */
    protected boolean hasRedBag;
    protected X5WebView webView;
    protected ProgressBar progressBar;

    /**
     * Private and never assigned in this class, so createActionBar changes the bar's title only if
     * the field holds a non-empty value.
     */
    private String title;

    /**
     * Only url is set here; hasRedBag stays false, so fragments made this way take the showMore
     * branch of createActionBar.
     */
    public static Browser newInstance(String url) {
        Browser browser = new Browser();
        browser.url = url;
        return browser;
    }

    @Override
    public int getLayoutId() {
        return R.layout.browser_x5;
    }

    @Override
    public void initView() {
        // The action bar is built first because onBack later searches actionBar for the close
        // button.
        this.actionBar = createActionBar();
        this.webView = (X5WebView) findView(R.id.browser_x5_web);
        this.progressBar = (ProgressBar) findView(R.id.browser_x5_progress);
        // Clients are installed before loadUrl so the first page's progress, downloads and link
        // handling already go through them.
        initWebView();
        this.webView.loadUrl(this.url);
    }

    @Override
    public void onLazyLoad() {
    }

    @Override
    public void refresh() {
    }

    @Override
    public boolean onBackPressed() {
        // Always reports the press as handled, so the host never runs its own back handling;
        // onBack chooses between web history and closing.
        onBack();
        return true;
    }

    @Override
    public com.galriria.base.helper.LoadingView getLoadingView() {
        // Created on the first request and cached in the inherited loadingView field, attached to
        // the browser_x5_body view.
        if (this.loadingView == null)
            this.loadingView = LoadingView.createWebLoading(findView(R.id.browser_x5_body));

        return this.loadingView;
    }

    protected ActionBarHelper.ExistingActionBarHelper createActionBar() {
        ActionBarHelper.ExistingActionBarHelper configBar
                = ActionBarHelper.bindActionBar(this);
        if (StringUtil.isNotEmpty(title)) configBar.setTitle(title);
        configBar.setUpClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, Browser.class);
                onBack();
                CrashTrail.getInstance().onClickEventEnd(v, Browser.class);
            }
        });

        if (hasRedBag) {
            configBar.setMoreClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CrashTrail.getInstance().onClickEventEnter(view, Browser.class);
                    onRightClick();
                    CrashTrail.getInstance().onClickEventEnd(view, Browser.class);
                }
            });
            redBagView = (TextView) findView(R.id.xlxl_actionbar_redbag);
        } else {
            configBar.showMore();
        }

        return configBar;
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void initWebView() {
        this.webView.setWebChromeClient(new com.tencent.smtt.sdk.WebChromeClient() {
            @Override
            public void onProgressChanged(com.tencent.smtt.sdk.WebView webView,
                                          int progress) {
                super.onProgressChanged(webView, progress);
                // At 100 the bar is hidden; any lower value re-shows a hidden bar and sets it, so
                // a new navigation after a finished load shows the bar again.
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE)
                        progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(progress);
                }
            }
        });

        this.webView.setDownloadListener(new com.tencent.smtt.sdk.DownloadListener() {
            @Override
            public void onDownloadStart(String url, String
                    userAgent, String contentDisposition, String
                                                mimetype, long contentLength) {

                // Downloads arriving after the fragment is detached are ignored, because a
                // fragment's startActivity needs an attached host.
                if (isAdded()) {
                    // Only the URL suffix is checked, not the MIME type: .../app.apk downloads in
                    // the background after a toast, while .../app.apk?x=1 goes to the ACTION_VIEW
                    // branch.
                    if (url.endsWith(".apk")) {
                        ToastUtils.showShort("开始下载");
                        DownloadManager2.getInstance().downloadSilently(url);
                    } else {
                        Uri target = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, target);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        this.webView.setWebViewClient(new WeChatRedirectClient() {
            @Override
            public boolean shouldOverrideUrlLoading(
                    com.tencent.smtt.sdk.WebView
                            webView, String s) {
                boolean r;
                // special URL used by pages to go back home
                if (s.equals("http://www.gohome.com")) {
                    // Returning true stops the web view from loading this address; the host must
                    // be a MainActivity or the cast throws.
                    r = true;
                    ((MainActivity) getHost()).goHome();
                } else {
                    // Non-HTTP schemes are offered to other apps; the browsable category and null
                    // component limit the match to activities that accept links from a browser.
                    if (!UrlRouter.isHttpUrl(s)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(s));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            startActivity(intent);
                            // On success this returns early and skips the superclass; if
                            // startActivity throws, control falls through to the
                            // WeChatRedirectClient handling below.
                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    r = super.shouldOverrideUrlLoading(webView, s);
                }
                return r;
            }
        });
    }

    /**
     * Bound only when hasRedBag is true, so it stays null otherwise.
     */
    protected TextView redBagView;

    /**
     * Empty hook that the more button calls when hasRedBag is true; subclasses override it.
     */
    protected void onRightClick() {
    }

    protected View closeButton;

    private void onBack() {
        if (webView.canGoBack()) {
            webView.goBack();
            // The close button is looked up and wired only on the first step back and reused
            // afterwards; it lets the user leave while history remains.
            if (closeButton == null) {
                closeButton = actionBar.findView(R.id.xlxl_actionbar_close);
                closeButton.setEnabled(true);
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CrashTrail.getInstance().onClickEventEnter(v, Browser.class);
                        close();
                        CrashTrail.getInstance().onClickEventEnd(v, Browser.class);
                    }
                });
                ViewUtils.show(closeButton);
            }
        } else {
            close();
        }
    }
}
