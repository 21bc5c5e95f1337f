/*
 * JS-bridge browser for play pages that exposes a YiqiniuBridge to the page and reports APK
 * download progress back to it. initView adds the bridge and a download listener. APK links
 * download in the background with a DownloadCallback, and other downloads are handed to the
 * system. onResume reloads url, so returning to the fragment refreshes the page.
 */
package com.meltezo.xinwenzhuan.controller;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.meltezo.xinwenzhuan.helper.download.DownloadManager2;
import com.meltezo.xinwenzhuan.helper.download.Downloader;
import com.meltezo.xinwenzhuan.helper.jsbridge.YiqiniuBridge;
import com.meltezo.xinwenzhuan.js.JsBridgeData;
import com.tencent.smtt.sdk.DownloadListener;
import com.galriria.base.helper.ToastUtils;

import java.io.File;

public class BrowserPlay extends BrowserJs {

    /**
     * Only the URL is set; initArguments is not called here.
     */
    public static BrowserPlay create(String url) {
        BrowserPlay fragment = new BrowserPlay();
        fragment.url = url;
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so leaving and returning reloads the page from url.
        webView.loadUrl(url);
    }

    @Override
    public void initView() {
        super.initView();
        // Page scripts reach this bridge as window.$MelteZo.
        webView.addJavascriptInterface(new YiqiniuBridge(), "$MelteZo");

        // Replaces any download listener set by the base class for this view.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                if (isAdded()) {
                    // A case-sensitive suffix test on the full URL, so a query string after .apk
                    // sends the link to the system.
                    if (url.endsWith(".apk")) {
                        ToastUtils.showShort("开始下载");
                        DownloadManager2.getInstance().downloadInBackground(url, new DownloadCallback());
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

    /**
     * Reports the download progress to the page as a percentage.
     */
    class DownloadCallback implements Downloader.DownloadListener2 {

        /**
         * One object per download, reused for every report, with total and current set before each
         * send.
         */
        private JsBridgeData bridgeData = new JsBridgeData("downloadProgress");

        public DownloadCallback() {
        }

        @Override
        public void onStart(long totalBits) {
            // Every report is skipped once webView is null.
            if (webView != null) {
                bridgeData.putParam("total", 100);
                bridgeData.putParam("current", 0);
                webView.sendData(bridgeData.toJson());
            }
        }

        @Override
        public void onProgress(long currentBits, long totalBits) {
            // Zero totals are skipped to avoid dividing by zero. Percent is computed on longs: 512
            // of 2048 bits gives 51200 / 2048 = 25.
            if (totalBits != 0 && webView != null) {
                int progress = (int) ((currentBits * 100) / totalBits);
                bridgeData.putParam("total", 100);
                bridgeData.putParam("current", progress);
                webView.sendData(bridgeData.toJson());
            }
        }

        @Override
        public void onFinish(File file) {
            if (webView != null) {
                // The page always ends at 100, whatever the last progress report said.
                bridgeData.putParam("total", 100);
                bridgeData.putParam("current", 100);
                webView.sendData(bridgeData.toJson());
            }
        }

        /**
         * Errors are not reported to the page.
         */
        @Override
        public void onError(String errorInfo) {
        }
    }
}
