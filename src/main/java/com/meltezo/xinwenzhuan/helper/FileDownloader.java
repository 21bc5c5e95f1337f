package com.meltezo.xinwenzhuan.helper;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.meltezo.xinwenzhuan.application.App;

/**
 * One download through the system DownloadManager into the public downloads folder, under dir and
 * fileName (e.g. "newsapp/apk" and "game.apk"). startPolling asks the system every POLL_MILLIS
 * for the state and tells the listener until the download succeeds or fails.
 */
public class FileDownloader {

    public interface Listener {
        void onProgress(long total, long downloaded);

        void onComplete(long downloadId, String fileName);

        void onError(String error);
    }

    static final long POLL_MILLIS = 500;

    private final String dir;
    private final String fileName;
    private final DownloadManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long downloadId = -1;

    public FileDownloader(String dir, String fileName) {
        this.dir = dir;
        this.fileName = fileName;
        this.manager = (DownloadManager) App.instance().getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * Starts the download and returns its id. networkTypes is the DownloadManager.Request mask of
     * allowed networks (NETWORK_MOBILE 1 | NETWORK_WIFI 2, so 3 allows both).
     */
    public long enqueue(String url, int networkTypes) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setAllowedNetworkTypes(networkTypes);
        request.setTitle(fileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, dir + "/" + fileName);
        downloadId = manager.enqueue(request);
        return downloadId;
    }

    public void startPolling(final Listener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(downloadId));
                if (cursor == null || !cursor.moveToFirst()) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    listener.onError("download " + downloadId + " not found");
                    return;
                }
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                long total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                long downloaded = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                int reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
                cursor.close();
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    listener.onProgress(total, downloaded);
                    listener.onComplete(downloadId, fileName);
                } else if (status == DownloadManager.STATUS_FAILED) {
                    listener.onError("download failed, reason " + reason);
                } else {
                    listener.onProgress(total, downloaded);
                    handler.postDelayed(this, POLL_MILLIS);
                }
            }
        });
    }
}
