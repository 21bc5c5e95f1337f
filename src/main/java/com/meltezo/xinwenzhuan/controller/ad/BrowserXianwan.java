/*
 * Browser page that exposes four methods to the loaded page's JavaScript under the name android.
 * They check whether a package is installed, download an APK in the background, launch an
 * installed package and open a URL in an outside app. The install check answers by calling the
 * page's CheckInstall_Return function with 1 or 0.
 */
package com.meltezo.xinwenzhuan.controller.ad;

import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.meltezo.xinwenzhuan.controller.BrowserTXW;
import com.meltezo.xinwenzhuan.helper.AppUtils;
import com.meltezo.xinwenzhuan.helper.PackageHelper;
import com.meltezo.xinwenzhuan.helper.download.DownloadManager2;
import com.meltezo.xinwenzhuan.helper.download.Downloader;
import com.galriria.base.helper.ToastUtils;

import java.io.File;

public class BrowserXianwan extends BrowserTXW {

    public static BrowserXianwan newInstance(String url) {
        BrowserXianwan fragment = new BrowserXianwan();
        fragment.url = url;
        return fragment;
    }

    @Override
    public void initView() {
        super.initView();
        // Registers this object, so each method marked JavascriptInterface can be called from the
        // page.
        webView.addJavascriptInterface(this, "android");
    }

    @JavascriptInterface
    public void CheckInstall(String packageName) {
        if (AppUtils.isPackageInstalled(packageName)) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:CheckInstall_Return(1)");
                }
            });
        } else {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:CheckInstall_Return(0)");
                }
            });
        }
    }

    @JavascriptInterface
    public void InstallAPP(String url) {
        // Only the start is reported, as a toast; progress, finish and error are ignored here.
        DownloadManager2.getInstance().downloadInBackground(url, new Downloader.DownloadListener2() {
            @Override
            public void onStart(long totalBytes) {
                ToastUtils.showShort("开始下载");
            }

            @Override
            public void onProgress(long downloadedBytes, long totalBytes) {
            }

            @Override
            public void onFinish(File file) {

            }

            @Override
            public void onError(String message) {

            }
        });
    }

    @JavascriptInterface
    public void OpenAPP(String packageName) {
        PackageHelper.launchPackage(packageName);
    }

    @JavascriptInterface
    public void Browser(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets the outside app start in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A failure to start, such as no app handling the URL, is only logged.
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
