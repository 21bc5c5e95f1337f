/*
 * Shows a follow page whose submit button saves a bundled QR code image to the gallery on a
 * background task and then opens a scanner through PackageHelper. Once the save finishes, a
 * delayed reward request is posted on a Handler made on the main thread; when it runs, it sends
 * rewardId to TaskService. The qrSaving flag blocks overlapping saves, and onDestroy removes the
 * pending request and cancels an unfinished save.
 */
package com.meltezo.xinwenzhuan.controller;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.welvilio.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.meltezo.xinwenzhuan.helper.AppUtils;
import com.meltezo.xinwenzhuan.helper.BitmapUtils;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.PackageHelper;
import com.meltezo.xinwenzhuan.remote.api.TaskService;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.galriria.base.controller.BaseFragment;
import com.meltezo.xinwenzhuan.helper.SpanBuilder;
import com.galriria.base.helper.ToastUtils;
import com.xubai.taojinhao.R;

import java.lang.ref.WeakReference;

@Instrumented
public class WechatService extends BaseFragment implements View.OnClickListener {

    /**
     * rewardId is kept in a field and is sent later with the reward request.
     */
    public static WechatService newInstance(int rewardId) {
        WechatService tab = new WechatService();
        tab.rewardId = rewardId;
        return tab;
    }

    /**
     * Set when a save starts and cleared in onPostExecute, so taps made while a save is running
     * are ignored.
     */
    private boolean qrSaving;

    @Override
    public int getLayoutId() {
        return R.layout.wechat_service;
    }

    @Override
    public void initView() {
        getTitleBar().setTitle("关注“淘金号”服务号");

        TextView textView3 = (TextView) findView(R.id.tip3_text);
        String tip3 = "识别成功，关注“淘金号”服务号，即可开通相关通知服务，" +
            "同时获得200金币。";
        // Only the text after the first clause, through the end of tip3, gets the parsed colour.
        textView3.setText(
            SpanBuilder.create(tip3)
            .setForegroundColor(Color.parseColor("#FF743A"), "识别成功，关注“淘金号”服务号，即可开通相关通知服务，".length(), tip3.length())
            .build()
        );
        TextView submit = (TextView) findView(R.id.submit);
        submit.setOnClickListener(this);

        EventLogger.logPageView("微信服务号导流页");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null checks cover a resume before any save has started a timer. Clearing the flag
        // keeps later resumes from acting again.
        if (rewardPending && handler != null && rewardTask != null) {
            handler.removeCallbacks(rewardTask);
            rewardPending = false;
        }
    }

    @Override
    public void onLazyLoad() {

    }

    @Override
    public void refresh() {

    }

    @Override
    public void onClick(View view) {
        CrashTrail.getInstance().onClickEventEnter(view, WechatService.class);
        switch (view.getId()) {
            case R.id.submit:
                if (AppUtils.isWeChatInstalled()) {
                    // Taps are counted in the click event only when they actually start a save.
                    if (!qrSaving) {
                        qrSaving = true;
                        qrSaveTask = new QrSaveTask(this);
                        qrSaveTask.execute();

                        EventLogger.logClick("微信服务号导流页", "保存");
                    }
                } else {
                    ToastUtils.showShort("未安装微信");
                }
                break;
        }
        CrashTrail.getInstance().onClickEventEnd(view, WechatService.class);
    }

    /**
     * The task is static and holds the fragment weakly, so a running save does not keep the
     * fragment reachable.
     */
    @Instrumented
    private static class QrSaveTask extends AsyncTask<Void, Void, Void> {

        private WeakReference<WechatService> fragmentRef;

        private QrSaveTask(WechatService fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
            ToastUtils.showShort("二维码下载中");
        }

        @Override
        protected Void doInBackground(Void... params) {
            WechatService fragment = fragmentRef.get();
            // If the fragment is gone, nothing is decoded or saved.
            if (fragment != null) {
                // Decodes the bundled image on the background thread and saves it to the gallery
                // under a fixed file name.
                final Bitmap bitmap = BitmapFactoryInstrumentation.decodeResource(fragment.getResources(), R.mipmap.wechat_qr);
                BitmapUtils.saveBitmapToGallery(bitmap, "", "wechat_service.jpeg");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the UI thread after the save, and not at all if the task was cancelled.
            // qrSaving is cleared only while the fragment still exists.
            WechatService fragment = fragmentRef.get();
            if (fragment != null) {
                PackageHelper.openWeChatScanner(fragment.getHostActivity());
                fragment.startRewardTimer();
                fragment.qrSaving = false;
            }
        }
    }

    private QrSaveTask qrSaveTask;
    private Handler handler;
    private Runnable rewardTask;
    private int rewardId;
    private boolean rewardPending;
    // The reward request fires after 45 seconds unless onResume cancels it first
    public void startRewardTimer() {
        // Made on the calling thread's looper. It is called from onPostExecute, so that is the
        // main thread.
        if (handler == null) {
            handler = new Handler();
        }
        // Each call replaces the field, and onResume and onDestroy remove whichever runnable the
        // field holds.
        rewardTask = new Runnable() {
            @Override
            public void run() {
                TaskService.getInstance()
                    .addGoldForLuckyReadAd(rewardId, "")
                    .subscribe(new ResponseSubscriber(lifecycle) {
                        @Override
                        public void onSuccess(Object o) {
                            showRewardGranted((Integer) o);
                        }

                        void showRewardGranted(Integer value) {
                            ToastUtils.showShort("奖励已发放");
                        }
                    });
            }
        };
        // 45 × 1000 = 45000 ms.
        handler.postDelayed(rewardTask, 45 * DateUtils.SECOND_IN_MILLIS);
        rewardPending = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the callbacks keeps the reward request from running after the fragment is
        // destroyed.
        if (handler != null) {
            handler.removeCallbacks(rewardTask);
        }

        if (qrSaveTask != null) {
            // cancel(true) interrupts a running save, and a cancelled task skips onPostExecute, so
            // no scanner or timer starts.
            qrSaveTask.cancel(true);
        }
    }
}
