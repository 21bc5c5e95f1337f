/*
 * Extends the app browser for help pages. On each page start it shows the action-bar close button
 * only when the url contains an entry of the share_help_url resource array. Sharing uses a reduced
 * overlay with two targets. A tap on a target checks that the matching app is installed, asks
 * ShareService to rewrite the current url for that scene, then shares the page title plus the
 * returned url as text. onClick dismisses the overlay after every click it handles.
 */
package com.meltezo.xinwenzhuan.controller;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.android.lib_http.ApiError;
import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.meltezo.xinwenzhuan.helper.AppUtils;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.ShareHelper;
import com.meltezo.xinwenzhuan.remote.api.ShareService;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmUrl;
import com.tencent.smtt.sdk.WebView;
import com.galriria.base.helper.ToastUtils;
import com.galriria.base.view.Overlay;
import com.xubai.taojinhao.R;

@Instrumented
public class BrowserHelp extends BrowserTXW implements View.OnClickListener {

    //分享的弹窗
    private Overlay shareOverlay;

    @Override
    public boolean onCustomPageStarted(WebView view, String url, Bitmap favicon) {
        //是否为特定url
        if (isShareHelpUrl(url)) {
            // The flag is recomputed on every page start, so the close button follows navigation
            // in both directions.
            showCloseButton = true;
            refreshActionBar();
        } else {
            showCloseButton = false;
            refreshActionBar();
        }
        return false;
    }

    private boolean isShareHelpUrl(String url) {
        // Substring match against the resource array: the first entry found in the url ends the
        // loop, and an empty array yields false.
        String[] strings = getResources().getStringArray(R.array.share_help_url);
        boolean result = false;
        for (String str : strings) {
            if (url.contains(str)) {
                result = true;
                break;
            }
        }
        return result;
    }

    //分享
    @Override
    protected void showShareOverlay() {
        // Only two targets are wired to onClick; the other two rows are hidden, and close only
        // dismisses the overlay.
        shareOverlay = Overlay.create(R.layout.overlay__news_share).setOnCreated(new Overlay.OnOverlayCreated() {
            @Override
            public void onCreated(final Overlay overlay, View view) {
                TextView close = (TextView) view.findViewById(R.id.overlay_news_share_close);
                TextView wx = (TextView) view.findViewById(R.id.overlay_news_share_wx);
                TextView wx_timeline = (TextView) view.findViewById(R.id.overlay_news_share_wx_circle);
                TextView qq = (TextView) view.findViewById(R.id.overlay_news_share_qq);
                TextView qzone = (TextView) view.findViewById(R.id.overlay_news_share_qzone);

                wx.setOnClickListener(BrowserHelp.this);
                wx_timeline.setVisibility(View.GONE);
                qq.setOnClickListener(BrowserHelp.this);
                qzone.setVisibility(View.GONE);
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Enter and end calls bracket the click so the crash trail records it.
                        CrashTrail.getInstance().onClickEventEnter(v, BrowserHelp.class);
                        overlay.dismiss();
                        CrashTrail.getInstance().onClickEventEnd(v, BrowserHelp.class);
                    }
                });
            }
        }).show(getHostActivity());
        EventLogger.logClick("玩转淘新闻页", "分享");
    }

    private void shareHelp(String url, String scene, final String channel) {
        // The subscriber is given this fragment's lifecycle; the loading view is shown on start
        // and hidden on success or on an API error.
        ShareService.getInstance().replaceDomain(url, scene).subscribe(new ResponseSubscriber<VmUrl>(lifecycle) {
            @Override
            public void onSuccess(VmUrl vmUrl) {
                handleVmUrl(vmUrl);
            }

            @Override
            public void onStart() {
                super.onStart();
                getLoadingView().show();
            }

            public void handleVmUrl(VmUrl vm) {
                getLoadingView().hide();
                String title = webView.getTitle()+vm.getUrl();
                if(title.contains("share2/")){
                    title=title.replace("share2/","");
                }
                // The channel names come from onClick; any other value shares nothing but still
                // hides the loading view.
                switch (channel) {
                    case "help_wechat":
                        ShareHelper.shareTextQq(BrowserHelp.this,title);
                        break;
                    case "help_qq":
                        ShareHelper.shareTextDefault(BrowserHelp.this, title);
                        break;
                }
            }

            @Override
            public void onApiError(ApiError error) {
                super.onApiError(error);
                getLoadingView().hide();
            }
        });
    }

    @Override
    public void onClick(View view) {
        CrashTrail.getInstance().onClickEventEnter(view, BrowserHelp.class);
        switch (view.getId()) {
            case R.id.overlay_news_share_wx:
                if (AppUtils.isWeChatInstalled()) {
                    shareHelp(webView.getUrl(), "ne_otherswechat", "help_wechat");
                } else {
                    ToastUtils.showShort("未安装微信");
                }
                break;
            case R.id.overlay_news_share_qq:
                if (AppUtils.isQqInstalled()) {
                    shareHelp(webView.getUrl(), "ne_othersqq", "help_qq");
                } else {
                    ToastUtils.showShort("未安装QQ");
                }
                break;
        }
        // The overlay is dismissed after every click routed here, including when the target app is
        // missing and nothing is shared.
        if (shareOverlay != null) {
            shareOverlay.dismiss();
            shareOverlay = null;
        }
        CrashTrail.getInstance().onClickEventEnd(view, BrowserHelp.class);
    }
}
