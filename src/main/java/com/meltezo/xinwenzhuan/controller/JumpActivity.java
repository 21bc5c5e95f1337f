/*
 * Shows a URL passed in an Intent inside a bridge web view, with a progress bar and a
 * JumpProgressView, and closes itself as soon as it stops. start puts the address under the "url"
 * extra, which onCreate reads and loads after initWebView has set the clients. Links with an http
 * address stay in the web view through the bridge client, while any other scheme is handed to the
 * system as a view Intent. Each lifecycle callback is wrapped in ActivityInfo trace calls.
 */
package com.meltezo.xinwenzhuan.controller;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;

import com.android.jsbridge.BridgeWebView;
import com.android.jsbridge.BridgeWebViewClient;
import com.welvilio.agent.android.harvest.ActivityInfo;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.meltezo.xinwenzhuan.helper.UrlRouter;
import com.meltezo.xinwenzhuan.view.JumpProgressView;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.xubai.taojinhao.R;

/**
 * 跳转页面
 */
@Instrumented
public class JumpActivity extends AppCompatActivity {

    protected BridgeWebView webView;

    protected ProgressBar progressBar;

    private JumpProgressView progressView;

    /**
     * The "url" extra key must match the one read in onCreate.
     */
    public static void start(Activity activity, String url) {
        Intent starter = new Intent(activity, JumpActivity.class);
        starter.putExtra("url", url);
        activity.startActivity(starter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        ActivityInfo.startTraceActivity(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browser_jump);
        this.webView = (BridgeWebView) findViewById(R.id.browser_js_web);
        this.progressBar = (ProgressBar) findViewById(R.id.browser_js_progress);
        this.progressView = (JumpProgressView) findViewById(R.id.jump_progress);

        // Clients are set before loadUrl so the first page load already reports progress and
        // routes its links.
        initWebView();
        String url = getIntent().getStringExtra("url");
        this.webView.loadUrl(url);
        this.progressView.setProgressStart();
        ActivityInfo.endTraceActivity(getClass().getName());
    }

    @Override
    protected void onStop() {
        ActivityInfo.stopActivity();
        super.onStop();
        // Finishing on every stop means that leaving the screen, for example to an app opened from
        // a link, ends it rather than leaving it to return to.
        this.progressView.stopProgress();
        this.finish();
    }

    protected void initWebView() {
        this.webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (JumpActivity.this.progressBar == null) return;
                // At 100 the bar is hidden; any lower value shows it again if hidden and updates
                // its progress.
                if (newProgress == 100) {
                    JumpActivity.this.progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE)
                        JumpActivity.this.progressBar.setVisibility(View.VISIBLE);
                    JumpActivity.this.progressBar.setProgress(newProgress);
                }
            }
        });
        this.webView.setWebViewClient(new BridgeWebViewClient(this.webView) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (UrlRouter.isHttpUrl(url)) {
                    return super.shouldOverrideUrlLoading(view, url);
                } else {
                    // Non-http schemes open in whatever app handles them, with NEW_TASK added; a
                    // failure to start one, such as when no app handles the scheme, is only
                    // logged.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try{
                        JumpActivity.this.startActivity(intent);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // Returning true stops the web view from loading the address itself.
                    return true;
                }
            }
        });
    }
    /**
     * Records the finish with ActivityInfo after the activity has finished, including the finish
     * called from onStop.
     */
    @Override
    public void finish() {
        super.finish();
        ActivityInfo.finishActivity(getClass().getName());
    }
    @Override
    public void onPause() {
        ActivityInfo.pauseActivity(getClass().getName());
        super.onPause();
        ActivityInfo.endPauseActivity(getClass().getName());
    }
    @Override
    public void onRestart() {
        ActivityInfo.onReStartTrace(getClass().getName());
        super.onRestart();
    }
    @Override
    public void onResume() {
        ActivityInfo.resumeActivity(getClass().getName());
        super.onResume();
        ActivityInfo.endResumeTrace(getClass().getName());
    }
    @Override
    public void onStart() {
        ActivityInfo.onStartTrace(getClass().getName());
        super.onStart();
        ActivityInfo.endStartTrace(getClass().getName());
    }
}
