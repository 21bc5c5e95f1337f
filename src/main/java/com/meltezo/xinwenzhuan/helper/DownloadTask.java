/*
 * Downloads one URL through the system DownloadManager and reports its progress by polling the
 * manager once a second on a private single-thread scheduler. The expected order is enqueue to
 * obtain an id, then startPolling with a listener. Each tick queries the row for the stored id and
 * maps its status to a listener call. A successful, failed or exceptional poll shuts the scheduler
 * down, which ends this task's polling for good.
 */
package com.meltezo.xinwenzhuan.helper;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.meltezo.xinwenzhuan.application.App;
import com.galriria.base.StringUtil;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DownloadTask {

    private DownloadManager downloadManager;
    private String directoryName;
    private String fileName;
    private ScheduledExecutorService executor;
    /**
     * Stays -1 until enqueue succeeds, and the poller reads this field on every tick, so polling
     * before enqueue queries id -1.
     */
    private long downloadId = -1;
    private DownloadListener2 listener;

    /**
     * Reads downloadId when it runs rather than when it is created, so an id set by a later
     * enqueue is still picked up.
     */
    private Runnable progressPoller = new Runnable() {
        @Override
        public void run() {
            pollProgress(downloadId);
        }
    };

    public DownloadTask(String directoryName, String fileName) {
        this.directoryName = directoryName;
        this.fileName = fileName;
        downloadManager = (DownloadManager) App.instance().getSystemService(Context.DOWNLOAD_SERVICE);
        // Each task owns its own scheduler, so separate downloads poll independently.
        executor = Executors.newSingleThreadScheduledExecutor();
    }

    /**
     * downloadType is passed straight to setAllowedNetworkTypes, so it must be a bitmask of the
     * Request.NETWORK_* flags. A destination is set only when both names are non-blank; otherwise
     * the manager picks its own location. Parse and enqueue failures propagate to the caller.
     */
    public long enqueue(String url, int downloadType) throws Exception {
        Uri resource = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(resource);
        request.setAllowedNetworkTypes(downloadType);
        if (StringUtil.isNotBlank(directoryName) && StringUtil.isNotBlank(fileName)) {
            // The folder is built under the external storage root, matching the public directory
            // that setDestinationInExternalPublicDir resolves below.
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + directoryName);
            if (!file.exists()) {
                file.mkdirs();
            }
            File file2 = new File(file, fileName);
            // Removes an earlier file with the same name so the old copy does not stay at the
            // target path.
            if (file2.exists()) {
                file2.delete();
            }
            request.setDestinationInExternalPublicDir(directoryName, fileName);
        }
        downloadId = downloadManager.enqueue(request);
        return downloadId;
    }

    /**
     * The first poll runs at once (delay 0) and then every second. Once the scheduler is shut
     * down, calling this again on the same task is rejected by the executor.
     */
    public void startPolling(DownloadListener2 listener) {
        this.listener = listener;
        executor.scheduleAtFixedRate(progressPoller, 0, 1, TimeUnit.SECONDS);
    }

    /**
     * Runs on the scheduler thread, so every listener call below arrives off the main thread. Only
     * the first row is read; a missing row leaves this tick silent and polling goes on.
     */
    public void pollProgress(long downloadId) {
        try {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            Cursor cursor = downloadManager.query(query);
            if (cursor != null && cursor.moveToFirst()) {
                int downloadStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                int reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
                int sizeIndex = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                int downloadIndex = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                int filePathIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
                // COLUMN_TOTAL_SIZE_BYTES is -1 while the size is still unknown, so onProgress can
                // receive a negative total early in a download.
                int size = cursor.getInt(sizeIndex);
                int downloaded = cursor.getInt(downloadIndex);
                switch (downloadStatus) {
                    case DownloadManager.STATUS_SUCCESSFUL:
                        if (listener != null) {
                            listener.onComplete(downloadId, cursor.getString(filePathIndex));
                        }
                        // Terminal states stop the schedule, so onComplete and onError are each
                        // delivered once.
                        executor.shutdown();
                        break;
                    case DownloadManager.STATUS_RUNNING:
                        if (listener != null) {
                            listener.onProgress(downloaded, size);
                        }
                        break;
                    case DownloadManager.STATUS_FAILED:
                        if (listener != null) {
                            // The manager's numeric failure reason is sent as its decimal text,
                            // not as a message.
                            listener.onError(String.valueOf(reason));
                        }
                        executor.shutdown();
                        break;
                    // Paused keeps polling with no callback, as the download manager resumes it itself.
                    case DownloadManager.STATUS_PAUSED:
                        break;
                    case DownloadManager.STATUS_PENDING:
                        break;
                }
            }
            // Closed on every normal path, including a cursor with no rows.
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {

            // Any exception, whether from the query or from a listener, turns into one generic
            // error and stops polling.
            if (listener != null) {
                listener.onError("catch exception");
            }
            if (executor != null) {
                executor.shutdown();
            }
        }
    }

    public interface DownloadListener2 {

        void onProgress(long downloaded, long total);

        void onComplete(long downloadId, String filePath);

        void onError(String error);
    }
}
