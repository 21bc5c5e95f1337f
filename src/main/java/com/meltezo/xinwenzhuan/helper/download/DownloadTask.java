/*
 * Runs one download from start to end: the constructor either reports an existing file at once or
 * registers with DownloadManager2 and begins fetching. While fetching it writes under a
 * temp-prefixed name, shows a progress notification whose id is this object's hashCode, and
 * forwards Downloader callbacks to the caller's listener. On finish it strips the prefix by
 * renaming, optionally installs the APK and removes itself from the manager; on error it cancels
 * the notification, shows a toast and removes itself.
 */
package com.meltezo.xinwenzhuan.helper.download;

import android.content.Intent;
import android.os.Environment;

import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.controller.MainActivity;
import com.meltezo.xinwenzhuan.helper.PackageHelper;
import com.meltezo.xinwenzhuan.helper.download.Downloader.DownloadListener2;
import com.meltezo.xinwenzhuan.view.DownloadNotification;
import com.galriria.base.StringUtil;
import com.galriria.base.helper.FileUtils;
import com.galriria.base.helper.ToastUtils;
import com.xubai.taojinhao.R;

import java.io.File;

public class DownloadTask {

    /**
     * Computed once at class load from the external storage root plus DownloadManager2.apkDir.
     */
    public static String storageDir = Environment.getExternalStorageDirectory() + File.separator
            + DownloadManager2.apkDir;
    /**
     * Marks incomplete files: the existence checks look only for unprefixed names, so a partial
     * download is never taken as done.
     */
    public static String tempPrefix = "TXW-down_";
    private DownloadNotification notification;
    private Intent intent;
    private String fileName;
    private String url;
    private DownloadListener2 listener;

    /**
     * The fetch callbacks read this field when they fire, so a listener set here after start still
     * receives later events.
     */
    public void setListener(DownloadListener2 listener) {
        this.listener = listener;
    }

    private boolean installAfter;

    /**
     * When the file exists, listener.onFinish runs synchronously inside the constructor, no task
     * is registered and url stays null.
     */
    public DownloadTask(String fileName, String url, boolean installAfter,
            DownloadListener2 listener) {
        if (StringUtil.isNotEmpty(fileName)) {
            this.fileName = fileName;
        } else {
            this.fileName = DownloadManager2.getFileName(url);
        }

        File file = new File(storageDir, this.fileName);
        if (FileUtils.fileExists(file)) {
            if (listener != null) {
                listener.onFinish(file);
            }

            if (installAfter) {
                PackageHelper.installApk(file, App.instance());
            }

        } else {
            // The prefix is added before start, so "b.apk" is fetched as "TXW-down_b.apk".
            this.fileName = tempPrefix + this.fileName;
            this.url = url;
            this.installAfter = installAfter;
            this.listener = listener;
            // Registering before start makes hasTask reject a second request for the same URL
            // while this one runs.
            DownloadManager2.getInstance().putTask(url, this);
            start();
        }
    }

    private void start() {
        intent = new Intent(App.instance(), MainActivity.class);
        // The path is built from the prefixed name, as fileName holds it at this point.
        intent.putExtra("notification_install_apk", storageDir + File.separator + fileName);
        notification = new DownloadNotification(R.layout.download_progress, intent);
        notification.setSmallIcon(R.mipmap.ic_launcher)
                .setImage(com.meltezo.player.R.id.image, R.mipmap.ic_launcher)
                .setText(R.id.filename, fileName);
        // hashCode serves as the notification id, so every later show, updateIntent and cancel
        // targets this same notification.
        notification.show(hashCode());
        new Downloader().fetch(url, storageDir, fileName, new DownloadListener2() {
            @Override
            public void onStart(long total) {
                intent.putExtra("apk_file_length", total);
                notification.updateIntent(DownloadTask.this.hashCode(), intent);
                if (listener != null) {
                    listener.onStart(total);
                }
            }

            @Override
            public void onProgress(long cur, long total) {
                // A zero total would divide by zero below, so such updates are dropped.
                if (total == 0) {
                    return;
                }
                // Multiplication happens in long before dividing: cur 512, total 2048 gives 51200
                // / 2048 = 25.
                int percent = (int) (cur * 100 / total);
                notification.setProgress(R.id.progress, 100, percent, false)
                        .setText(R.id.progress_tip, percent + "%")
                        .show(DownloadTask.this.hashCode());

                if (listener != null) {
                    listener.onProgress(cur, total);
                }
            }

            @Override
            public void onFinish(File file) {
                notification.setProgress(R.id.progress, 100, 100, false)
                        .setText(R.id.progress_tip, 100 + "%")
                        .show(DownloadTask.this.hashCode());
                notification.cancel(DownloadTask.this.hashCode());

                // Removes the prefix from the name: "TXW-down_b.apk" becomes "b.apk"; replace
                // removes every occurrence, not only the leading one.
                File newPath = FileUtils
                        .renameFile(file, file.getName().replace(tempPrefix, ""));
                if (listener != null) {
                    listener.onFinish(newPath);
                }

                if (installAfter) {
                    PackageHelper.installApk(newPath, App.instance());
                }
                // Removed last, so the URL still counts as in progress while the listener and
                // install run.
                DownloadManager2.getInstance().removeTask(url);
            }

            @Override
            public void onError(String error) {
                notification.cancel(DownloadTask.this.hashCode());
                if (listener != null) {
                    listener.onError(error);
                }
                ToastUtils.showShort("下载失败，请稍候重试");
                DownloadManager2.getInstance().removeTask(url);
            }
        });
    }
}
