/*
 * Keeps one process-wide registry of running downloads keyed by URL and decides whether a new
 * download may start. The non-deprecated download variants all go through startDownload, which
 * rejects an empty URL or a URL already in the registry and then constructs a DownloadTask. That
 * task adds itself to the registry only when it really starts fetching, and removes itself on
 * finish or error, so the map's contents follow the task lifecycle. The deprecated overload uses a
 * separate map of download ids and a different task type.
 */
package com.meltezo.xinwenzhuan.helper.download;

import com.meltezo.xinwenzhuan.helper.download.Downloader.DownloadListener2;
import com.galriria.base.StringUtil;
import com.galriria.base.helper.FileUtils;
import com.galriria.base.helper.ToastUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DownloadManager2 {

    /**
     * Relative path only; DownloadTask.storageDir prefixes it with the external storage root.
     */
    public static final String apkDir = "newsapp" + File.separator + "apk";
    /**
     * Despite the name, values are the download ids returned by enqueue in the deprecated path,
     * keyed by URL; an entry marks that URL as in progress until onComplete or onError removes it.
     */
    private Map<String, Long> downloadLengths = new HashMap<>();

    /**
     * Filled by the DownloadTask constructor only when the target file is not already on disk;
     * emptied by the task's own finish and error callbacks.
     */
    private Map<String, DownloadTask> tasks = new HashMap<>();

    private DownloadManager2() {}

    /**
     * Holder idiom: the instance is created when SingletonHolder is first loaded, which the JVM
     * does lazily and once.
     */
    public static DownloadManager2 getInstance() {
        return SingletonHolder.instance;
    }

    public DownloadTask getTask(String url) {
        return tasks.get(url);
    }

    public boolean hasTask(String url) {
        return tasks.containsKey(url);
    }

    /**
     * Checks only the name derived from the URL, so a file saved under a custom name (for example
     * by downloadUpdate) is not found here.
     */
    public static boolean isApkDownloaded(String url) {
        String fileName = getFileName(url);
        if (StringUtil.isEmpty(fileName)) {
            return false;
        }

        return FileUtils.fileExists(new File(DownloadTask.storageDir, fileName));
    }

    public static String getFileName(String url) {
        String fileName = null;
        if (StringUtil.isEmpty(url)) {
            return null;
        }

        fileName = url.substring(url.lastIndexOf("/") + 1);
        if (fileName.length() > 200) {
            fileName = fileName.substring(fileName.length() - 100);
        }

        return fileName;
    }

    public void putTask(String url, DownloadTask task) {
        tasks.put(url, task);
    }

    public DownloadTask removeTask(String url) {
        return tasks.remove(url);
    }

    /**
     * The only variant that passes installAfter as false.
     */
    public boolean download(String url, DownloadListener2 listener) {
        return startDownload(null, url, false, listener);
    }

    public boolean downloadSilently(String url) {
        return startDownload(null, url, true, null);
    }

    public boolean downloadInBackground(String url, DownloadListener2 listener) {
        return startDownload(null, url, true, listener);
    }

    public boolean download(String fileName, String url) {
        return startDownload(fileName, url, true, null);
    }

    public boolean download(String fileName, String url, DownloadListener2 listener) {
        return startDownload(fileName, url, true, listener);
    }

    /**
     * For appVersion "2.1" the file is saved as "xinwenzhuan_2.1.apk", with install after
     * download.
     */
    public void downloadUpdate(String url, String appVersion, DownloadListener2 listener) {
        download("xinwenzhuan_" + appVersion + ".apk", url, listener);
    }

    /**
     * Synchronized so the hasTask check and the task's own putTask, which runs inside the
     * constructor below, cannot interleave with another call. Returns true also when the file
     * already exists, since the constructor then reports it finished at once.
     */
    private synchronized boolean startDownload(String fileName, final String url,
            boolean installAfter, DownloadListener2 listener) {
        if (StringUtil.isEmpty(url)) {
            ToastUtils.showShort("无下载地址");
            return false;
        }

        if (hasTask(url)) {
            ToastUtils.showShort("正在下载中");
            return false;
        }

        // the task registers itself and starts downloading
        new DownloadTask(fileName, url, installAfter, listener);
        return true;
    }

    /**
     * Clears only the deprecated path's map; the tasks registry is untouched.
     */
    public void clearRecords() {
        if (downloadLengths != null) {
            downloadLengths.clear();
        }
    }

    private static final class SingletonHolder {

        private static DownloadManager2 instance = new DownloadManager2();
    }

    @Deprecated
    public void download(String fileName, final String url,
            final com.meltezo.xinwenzhuan.helper.DownloadTask.DownloadListener2 listener) {
        // Duplicates are rejected only when the URL ends in ".apk"; other URLs may be enqueued
        // again.
        if (downloadLengths.containsKey(url) && url.endsWith(".apk")) {
            ToastUtils.showShort("正在下载中");
            return;
        }

        try {
            final com.meltezo.xinwenzhuan.helper.DownloadTask task = new com.meltezo.xinwenzhuan.helper.DownloadTask(apkDir, fileName);

            final long downloadId = task.enqueue(url, 3);

            task.startPolling(new com.meltezo.xinwenzhuan.helper.DownloadTask.DownloadListener2() {
                @Override
                public void onProgress(long total, long downloaded) {
                    if (null != listener) {
                        listener.onProgress(total, downloaded);
                    }
                }

                @Override
                public void onComplete(long downloadId, String fileName) {
                    if (null != listener) {
                        listener.onComplete(downloadId, fileName);
                    }
                    downloadLengths.remove(url);
                }

                @Override
                public void onError(String error) {
                    if (null != listener) {
                        listener.onError(error);
                    }
                    downloadLengths.remove(url);
                }
            });
            downloadLengths.put(url, downloadId);
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure it falls back to the newer path, which installs after download and
            // drops the caller's listener.
            DownloadManager2.getInstance().download(fileName, url);
        }
    }

}
