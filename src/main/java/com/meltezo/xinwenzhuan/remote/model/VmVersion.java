/*
 * Describes an available app version and drives the update prompt and the download. showUpdateTip
 * schedules a delayed prompt on the main screen, while showUpdateDialog either shows the prompt at
 * once or says the app is current. Both start the download with the shared callback, which opens a
 * progress dialog on the activity last stored by either method. shouldShowUpdateTip counts
 * launches in Pref to decide when the tip is due, and isUpdatable compares the version code. An
 * updateFlag of 1 forces the update by hiding the decline button and blocking cancel.
 */
package com.meltezo.xinwenzhuan.remote.model;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.controller.MainActivity;
import com.meltezo.xinwenzhuan.helper.DownloadProgressDialog;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.download.DownloadManager2;
import com.meltezo.xinwenzhuan.helper.download.Downloader;
import com.galriria.base.helper.Pref;
import com.galriria.base.helper.ViewUtils;
import com.galriria.base.view.Overlay;
import com.xubai.taojinhao.R;

import java.io.File;

public class VmVersion extends BaseVm {

    public String desc;// 新版本提示
    public String version;// 新版本标识
    public String versionDot;// 版本号
    public String url;
    public boolean adSwitch;
    // -1不更新
    public int updateFlag;
    /**
     * Set by showUpdateTip and showUpdateDialog. The download callback reads it in onStart, so the
     * progress dialog opens on whichever activity was stored last. Being transient keeps it out of
     * serialization.
     */
    private transient Activity activity;
    private transient Handler handler;

    /**
     * One listener per VmVersion. Its progressDialog is kept between events, so progress updates
     * and dismiss act on the dialog created in onStart; the dialog stays null when no activity was
     * set.
     */
    private Downloader.DownloadListener2 callback = new Downloader.DownloadListener2() {
        DownloadProgressDialog progressDialog;

        @Override
        public void onStart(long totalWholeSize) {
            if (activity != null) {
                progressDialog = new DownloadProgressDialog(activity);
                progressDialog.setVersionName(versionDot);
                progressDialog.show();
            }
        }

        @Override
        public void onProgress(long bytesCurrent, long bytesTotal) {
            if (progressDialog != null && bytesTotal != 0) {
                // Multiplies in long before dividing, so large byte counts keep their precision;
                // 512 of 2048 bytes gives 25. The zero check above avoids division by zero when
                // the total is unknown.
                int percent = (int) (bytesCurrent * 100 / bytesTotal);
                progressDialog.setProgress(percent);
            }
        }

        @Override
        public void onFinish(File zipFile) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        @Override
        public void onError(String exception) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    };


    public void showUpdateTip(final MainActivity mainActivity) {
        this.activity = mainActivity;
        VmConf conf = VmConf.getStoredOrNew();
        if (mainActivity != null) {
            final boolean isForced = updateFlag == 1;

            // new Handler() binds to the calling thread's Looper, so this must run on a thread
            // that has one, such as the main thread. An existing handler is reused while a tip is
            // still pending.
            if(handler==null){
                handler = new Handler();
            }
            // show the tip after the configured delay
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Overlay overlay = Overlay.create(R.layout.__upgrade)
                            .setOnCreated(new Overlay.OnOverlayCreated() {
                                @Override
                                public void onCreated(final Overlay created, View view) {
                                    ((TextView) view.findViewById(R.id.upgrade_desc)).setText(desc);
                                    TextView negative = view.findViewById(R.id.negative);
                                    if (isForced) {
                                        ViewUtils.hide(negative);
                                    }
                                    negative.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            CrashTrail.getInstance().onClickEventEnter(v, VmVersion.class);
                                            created.dismiss();
                                            EventLogger.logClick("更新提示弹窗", "残忍拒绝");
                                            CrashTrail.getInstance().onClickEventEnd(v, VmVersion.class);
                                        }
                                    });
                                    TextView positive = view.findViewById(R.id.positive);
                                    positive.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            CrashTrail.getInstance().onClickEventEnter(v, VmVersion.class);
                                            // In forced mode the overlay stays open during the
                                            // download, so the prompt cannot be left.
                                            if (!isForced) {
                                                created.dismiss();
                                            }
                                            DownloadManager2.getInstance().downloadUpdate(url, version, callback);
                                            EventLogger.logClick("更新提示弹窗", "立即更新");
                                            CrashTrail.getInstance().onClickEventEnd(v, VmVersion.class);
                                        }
                                    });
                                }
                            });
                    if (isForced) {
                        overlay.setCancelable(false);
                    }
                    // The tip is skipped, not retried, when another Overlay already fills the
                    // content area. Either way the handler is cleared, so the next call creates a
                    // fresh one.
                    Fragment content = mainActivity.getSupportFragmentManager().findFragmentById(android.R.id.content);
                    if (!(content instanceof Overlay)) {
                        overlay.show(mainActivity);
                        handler = null;
                    } else {
                        handler = null;
                    }
                }
            }, conf.versionUpdateTipNSeconds * 1000);

        }
    }

    /**
     * Counts launches in the startTimes preference, starting from 1, and returns true once the
     * count reaches versionUpdateTipN. With N = 3, the first two calls return false and store 2
     * and then 3; every later call returns true without changing the count. A null conf or an N of
     * 0 always returns false and leaves the count alone.
     */
    public boolean shouldShowUpdateTip(VmConf conf){
        if(conf == null || conf.versionUpdateTipN == 0)
            return false;
        int count = Pref.getInt("startTimes", 1);
        if(count < conf.versionUpdateTipN){
            Pref.edit().putInt("startTimes",count+1).apply();
            return false;
        }else {
            return true;
        }
    }


    /**
     * Stores the activity for the download callback, then shows either a plain message that the
     * app is current or the upgrade overlay. Here both buttons close the overlay, whatever
     * updateFlag is.
     */
    public void showUpdateDialog(FragmentActivity activity) {
        if (activity != null) {
            this.activity = activity;

            if (!isUpdatable()) {
                Overlay.withMessage(App.instance().getString(R.string.newest_version_tip))
                        .setPositiveText(App.instance().getString(R.string.confirm))
                        .show(activity);

            } else {
                Overlay.create(R.layout.__upgrade)
                        .setOnCreated(new Overlay.OnOverlayCreated() {
                            @Override
                            public void onCreated(final Overlay overlay, View view) {
                                ((TextView) view.findViewById(R.id.upgrade_desc)).setText(desc);
                                TextView negative = view.findViewById(R.id.negative);
                                negative.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        CrashTrail.getInstance().onClickEventEnter(v, VmVersion.class);
                                        overlay.dismiss();
                                        EventLogger.logClick("更新提示弹窗", "残忍拒绝");
                                        CrashTrail.getInstance().onClickEventEnd(v, VmVersion.class);
                                    }
                                });
                                TextView positive = view.findViewById(R.id.positive);
                                positive.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        CrashTrail.getInstance().onClickEventEnter(v, VmVersion.class);
                                        overlay.dismiss();
                                        DownloadManager2.getInstance().downloadUpdate(url, version, callback);
                                        EventLogger.logClick("更新提示弹窗", "立即更新");
                                        CrashTrail.getInstance().onClickEventEnd(v, VmVersion.class);
                                    }
                                });
                            }
                        })
                        .show(activity);
            }
        }
    }

    /**
     * version must be a decimal integer string, or Integer.parseInt throws NumberFormatException;
     * an empty or null version returns false before parsing. For example, "30556" with updateFlag
     * 0 gives true, "30555" gives false, and updateFlag -1 gives false for any version.
     */
    public boolean isUpdatable() {
        return !TextUtils.isEmpty(version) && Integer.parseInt(version) > 30555 && updateFlag >= 0;
    }
}
