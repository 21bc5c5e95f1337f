// Stand-in for the PP store SDK's download service com.pp.sdk.downloader.RPPDBindService (not served): keeps the tasks in memory for the life of the service and downloads each task's url to its localPath over HTTP, at most setDMaxTask tasks at a time; a stopped task goes on from the bytes already on disk. With setWifiOnly, tasks start only on wifi (and with alwaysPause, running ones stop when off wifi); restarting them when wifi returns (autoRestart) is not stood in.
package com.pp.sdk.downloader;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.pp.sdk.downloader.info.RPPDTaskInfo;
import com.pp.sdk.downloader.remote.IRPPDService;
import com.pp.sdk.downloader.remote.RemoteTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RPPDBindService extends Service {
    private final List<RPPDTaskInfo> tasks = new ArrayList<>();
    private final Map<Long, Future<?>> running = new HashMap<>();
    private final RemoteCallbackList<RemoteTask> callbacks = new RemoteCallbackList<>();
    private final ThreadPoolExecutor pool = new ThreadPoolExecutor(2, 2, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    private volatile boolean wifiOnly;

    private final IRPPDService.Stub binder = new IRPPDService.Stub() {
        @Override
        public void requestDTaskInfoList() {
            List<RPPDTaskInfo> copy;
            synchronized (tasks) {
                copy = new ArrayList<>(tasks);
            }
            int count = callbacks.beginBroadcast();
            for (int i = 0; i < count; i++) {
                try {
                    callbacks.getBroadcastItem(i).onDTaskInfoListFetched(copy);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            callbacks.finishBroadcast();
        }

        @Override
        public void createDTask(RPPDTaskInfo info) {
            if (info == null) return;
            synchronized (tasks) {
                if (find(info.taskId) == null) tasks.add(info);
            }
            start(info.taskId);
        }

        @Override
        public void createBatchDTask(List<RPPDTaskInfo> infos) {
            for (RPPDTaskInfo info : infos) createDTask(info);
        }

        @Override
        public void startDTask(long taskId, int sourceType) {
            start(taskId);
        }

        @Override
        public void restartDTask(long taskId, int sourceType) {
            stop(taskId);
            RPPDTaskInfo info = find(taskId);
            if (info != null) {
                new File(info.localPath).delete();
                info.downloadedSize = 0;
                info.state = RPPDTaskInfo.STATE_WAITING;
            }
            start(taskId);
        }

        @Override
        public void restartNewDTask(RPPDTaskInfo info, int sourceType) {
            deleteDTask(info.taskId, 0, false);
            createDTask(info);
        }

        @Override
        public void stopDTask(long taskId, int sourceType) {
            stop(taskId);
        }

        @Override
        public void deleteDTask(long taskId, int reason, boolean reserveFile) {
            stop(taskId);
            RPPDTaskInfo info;
            synchronized (tasks) {
                info = find(taskId);
                tasks.remove(info);
            }
            if (info != null && !reserveFile) new File(info.localPath).delete();
        }

        @Override
        public void deleteBatchDTask(List<RPPDTaskInfo> infos, int reason, boolean reserveFile) {
            for (RPPDTaskInfo info : infos) deleteDTask(info.taskId, reason, reserveFile);
        }

        @Override
        public void setDMaxTask(int maxTask) {
            if (maxTask < 1) return;
            if (maxTask > pool.getMaximumPoolSize()) {
                pool.setMaximumPoolSize(maxTask);
                pool.setCorePoolSize(maxTask);
            } else {
                pool.setCorePoolSize(maxTask);
                pool.setMaximumPoolSize(maxTask);
            }
        }

        @Override
        public void setWifiOnly(boolean wifiOnly, boolean alwaysPause, boolean autoRestart) {
            RPPDBindService.this.wifiOnly = wifiOnly;
            if (wifiOnly && alwaysPause && !onWifi()) stopAllRunningDTask();
        }

        /**
         * The restored tasks come with their files: each task's localPath is set from the list.
         */
        @Override
        public void restoredDTaskInfoList(List<RPPDTaskInfo> infos, List<String> archiveFilePaths) {
            synchronized (tasks) {
                for (int i = 0; i < infos.size(); i++) {
                    RPPDTaskInfo info = infos.get(i);
                    if (archiveFilePaths != null && i < archiveFilePaths.size()) info.localPath = archiveFilePaths.get(i);
                    if (find(info.taskId) == null) tasks.add(info);
                }
            }
        }

        @Override
        public void changeDTaskSourceType(long taskId, int sourceType) {
            RPPDTaskInfo info = find(taskId);
            if (info != null) info.sourceType = sourceType;
        }

        /**
         * A task scheduled first moves to the front of the list, so a list request shows it first.
         */
        @Override
        public void changeDTaskScheduleType(long taskId, boolean scheduleFirst) {
            synchronized (tasks) {
                RPPDTaskInfo info = find(taskId);
                if (info != null && scheduleFirst) {
                    tasks.remove(info);
                    tasks.add(0, info);
                }
            }
        }

        @Override
        public void stopBatchDTask(List<RPPDTaskInfo> infos) {
            for (RPPDTaskInfo info : infos) stop(info.taskId);
        }

        @Override
        public void stopAllRunningDTask() {
            List<Long> ids;
            synchronized (tasks) {
                ids = new ArrayList<>(running.keySet());
            }
            for (Long id : ids) stop(id);
        }

        @Override
        public void register(RemoteTask remoteTask) {
            callbacks.register(remoteTask);
        }

        @Override
        public void unregister(RemoteTask remoteTask) {
            callbacks.unregister(remoteTask);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        pool.shutdownNow();
        callbacks.kill();
        super.onDestroy();
    }

    private RPPDTaskInfo find(long taskId) {
        synchronized (tasks) {
            for (RPPDTaskInfo info : tasks) {
                if (info.taskId == taskId) return info;
            }
        }
        return null;
    }

    private boolean onWifi() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager != null ? manager.getActiveNetworkInfo() : null;
        return network != null && network.isConnected() && network.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private void start(long taskId) {
        final RPPDTaskInfo info = find(taskId);
        if (info == null || info.state == RPPDTaskInfo.STATE_COMPLETED) return;
        synchronized (tasks) {
            if (running.containsKey(taskId)) return;
            if (info.localPath == null) {
                info.localPath = new File(getFilesDir(), "pp_download/" + taskId).getPath();
            }
            info.state = RPPDTaskInfo.STATE_WAITING;
            if (wifiOnly && !onWifi()) return;
            running.put(taskId, pool.submit(new Runnable() {
                @Override
                public void run() {
                    download(info);
                }
            }));
        }
    }

    private void stop(long taskId) {
        Future<?> future;
        synchronized (tasks) {
            future = running.remove(taskId);
        }
        if (future != null) future.cancel(true);
        RPPDTaskInfo info = find(taskId);
        if (info != null && info.state != RPPDTaskInfo.STATE_COMPLETED) info.state = RPPDTaskInfo.STATE_STOPPED;
    }

    /**
     * Asks for the bytes after those on disk (Range); a server answering 200 sends the whole file,
     * which is then written from the start.
     */
    private void download(RPPDTaskInfo info) {
        HttpURLConnection connection = null;
        InputStream in = null;
        RandomAccessFile out = null;
        try {
            info.state = RPPDTaskInfo.STATE_DOWNLOADING;
            File file = new File(info.localPath);
            file.getParentFile().mkdirs();
            long have = file.exists() ? file.length() : 0;
            connection = (HttpURLConnection) new URL(info.url).openConnection();
            if (have > 0) connection.setRequestProperty("Range", "bytes=" + have + "-");
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                have = 0;
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code);
            }
            int length = connection.getContentLength();
            info.totalSize = length < 0 ? -1 : have + length;
            in = connection.getInputStream();
            out = new RandomAccessFile(file, "rw");
            out.setLength(have);
            out.seek(have);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                if (Thread.currentThread().isInterrupted()) return;
                out.write(buffer, 0, n);
                have += n;
                info.downloadedSize = have;
            }
            info.totalSize = have;
            info.state = RPPDTaskInfo.STATE_COMPLETED;
        } catch (IOException e) {
            if (!Thread.currentThread().isInterrupted()) info.state = RPPDTaskInfo.STATE_FAILED;
        } finally {
            try {
                if (out != null) out.close();
                if (in != null) in.close();
            } catch (IOException ignored) {
            }
            if (connection != null) connection.disconnect();
            synchronized (tasks) {
                if (!Thread.currentThread().isInterrupted()) running.remove(info.taskId);
            }
        }
    }
}
