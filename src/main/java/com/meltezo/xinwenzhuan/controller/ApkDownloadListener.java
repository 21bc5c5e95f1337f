package com.meltezo.xinwenzhuan.controller;

import com.meltezo.xinwenzhuan.helper.download.Downloader;
import com.galriria.base.helper.ToastUtils;

import java.io.File;

/**
 * Follows an apk that a web page started downloading in the background. The download manager
 * installs the finished apk itself; this only tells the user how it ended.
 */
public class ApkDownloadListener implements Downloader.DownloadListener2 {

    @Override
    public void onStart(long total) {
    }

    @Override
    public void onProgress(long cur, long total) {
    }

    @Override
    public void onFinish(File file) {
        ToastUtils.showShort("下载完成");
    }

    @Override
    public void onError(String error) {
        ToastUtils.showShort("下载失败");
    }
}
