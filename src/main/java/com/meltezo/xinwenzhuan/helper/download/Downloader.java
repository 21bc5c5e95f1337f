/*
 * Fetches a URL through a DownloadApi service from HttpClient, subscribing and observing on RxJava
 * io threads, and streams the body to a file while reporting start, throttled progress, completion
 * and errors. Background code never calls the listener directly: each event becomes a Message
 * posted to a DownloadHandler, which unpacks it and calls the listener on the Looper thread the
 * handler was created on. Because the handler is built with the no-argument Handler constructor,
 * fetch must be called on a thread that has a Looper.
 */
package com.meltezo.xinwenzhuan.helper.download;

import io.reactivex.Observer;
import io.reactivex.schedulers.Schedulers;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.meltezo.xinwenzhuan.remote.api.DownloadApi;
import com.galriria.base.helper.RxSchedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

public class Downloader {

    private DownloadListener2 listener;
    private Handler handler;
    /**
     * Static, so all Downloader instances share one throttle clock; concurrent downloads can hold
     * back each other's progress updates.
     */
    private static long lastUpdateTime;

    public Downloader() {
    }

    public DownloadListener2 getListener() {
        return listener;
    }

    /**
     * 下载
     */
    public void fetch(String url, final String dir, final String fileName,
            DownloadListener2 listener) {
        // Must be set before the handler is built, because DownloadHandler copies the listener in
        // its constructor.
        this.listener = listener;
        handler = new DownloadHandler(this);
        HttpClient.getInstance().createService(DownloadApi.class).download(url)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                    }

                    @Override
                    public void onNext(ResponseBody value) {
                        // The whole body is read and written synchronously here on the io thread.
                        onResponse(value);
                    }

                    public void onResponse(ResponseBody body) {
                        writeBody(body, dir, fileName);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network and HTTP failures reach the listener as the Throwable's toString
                        // text.
                        Message msg = Message.obtain();
                        msg.what = MSG_ERROR;
                        msg.obj = e.toString();
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onComplete() {
                    }
                });

    }

    /**
     * Requires handler to be set, which fetch does before subscribing.
     */
    private void writeBody(ResponseBody body, String dir, String fileName) {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            // OkHttp gives -1 when the length is unknown; start is still sent with -1, but the
            // total > 0 check below then suppresses every progress message.
            long total = body.contentLength();
            Message msg = Message.obtain();
            msg.what = MSG_START;
            msg.obj = total;
            handler.sendMessage(msg);

            inputStream = body.byteStream();
            File cacheFile = new File(dir);
            if (!cacheFile.exists()) {
                cacheFile.mkdirs();
            }
            File apkFile = new File(dir, fileName);
            // An older file with the same name is deleted so the output starts empty.
            if (apkFile.exists()) {
                apkFile.delete();
            }
            outputStream = new FileOutputStream(apkFile);
            int len;
            byte[] buf = new byte[2048];
            int sum = 0;
            Bundle bundle = new Bundle();
            while ((len = inputStream.read(buf)) != -1) {
                sum += len;
                outputStream.write(buf, 0, len);
                // Sends progress when the last byte arrives or at least 1000 ms have passed; with
                // total 4096, the read that brings sum to 4096 always reports, whatever the time.
                if (total > 0 && (sum >= total
                        || System.currentTimeMillis() - lastUpdateTime >= 1000)) {
                    lastUpdateTime =System.currentTimeMillis();
                    msg = Message.obtain();
                    msg.what = MSG_UPDATE;
                    bundle = new Bundle();
                    bundle.putLong(BUNDLE_CURRENT_KEY, sum);
                    bundle.putLong(BUNDLE_TOTAL_KEY, total);
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            }
            // The finished file is passed as a Serializable in the bundle and read back by the
            // handler.
            outputStream.flush();
            msg = Message.obtain();
            msg.what = MSG_COMPLETE;
            bundle = new Bundle();
            bundle.putSerializable(FILE_KEY, apkFile);
            msg.setData(bundle);
            handler.sendMessage(msg);
        } catch (Exception e) {
            Message msg = Message.obtain();
            msg.what = MSG_ERROR;
            msg.obj = e.toString();
            handler.sendMessage(msg);
        } finally {
            // Both streams are closed on every path; errors while closing are ignored.
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {

            }
        }
    }


    /**
     * Callbacks arrive on the handler's Looper thread, in the order start, any progress updates,
     * then finish or error.
     */
    public interface DownloadListener2 {
        void onStart(long total);
        void onProgress(long cur, long total);
        void onFinish(File file);
        void onError(String error);
    }

    /**
     * Static and keeping only the listener, so it holds no reference to the Downloader itself.
     */
    private static class DownloadHandler extends Handler {
        private DownloadListener2 listener;

        DownloadHandler(Downloader downloader) {
            // Captured once, so later changes to the Downloader's listener field are not seen.
            listener = downloader.getListener();
        }

        @Override
        public void handleMessage(Message msg) {
            if (listener != null) {
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case MSG_START:
                        // msg.obj holds the total autoboxed to Long by writeBody.
                        listener.onStart((Long) msg.obj);
                        break;
                    case MSG_UPDATE:
                        listener.onProgress(bundle.getLong(BUNDLE_CURRENT_KEY), bundle.getLong(BUNDLE_TOTAL_KEY));
                        break;
                    case MSG_COMPLETE:
                        listener.onFinish((File) bundle.getSerializable(FILE_KEY));
                        break;
                    case MSG_ERROR:
                        listener.onError((String)msg.obj);
                        break;
                }
            }
        }
    }

    /**
     * Bundle keys and message codes shared by writeBody, the fetch observer and DownloadHandler.
     */
    private static final String FILE_KEY = "file_key";
    private static final String BUNDLE_CURRENT_KEY = "current_length";
    private static final String BUNDLE_TOTAL_KEY = "total_length";
    private static final int MSG_START = 0;
    private static final int MSG_COMPLETE = 1;
    private static final int MSG_UPDATE = 2;
    private static final int MSG_ERROR = 3;
}
