/*
 * Waits a set number of seconds after the view is set up, then reports the module task as finished
 * to the server and shows the reward overlay with the returned coin count. The wait is a single
 * Runnable posted on a Handler in initView. A resume after the first one, or destruction of the
 * page, removes that Runnable, so the request is sent only if the delay runs out before either
 * happens.
 */
package com.meltezo.xinwenzhuan.controller;

import android.os.Handler;

import com.meltezo.xinwenzhuan.helper.OverlayHelper;
import com.meltezo.xinwenzhuan.remote.api.TaskService;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;

public class BrowserTemplateTask extends BrowserTXW {
    private String templateId;
    private int delaySeconds;
    private Handler handler;
    private Runnable timeoutTask;
    private boolean firstResume = true;

    public static BrowserTemplateTask create(String url, String templateId, int delaySeconds) {
        BrowserTemplateTask task = new BrowserTemplateTask();
        task.url = url;
        task.templateId = templateId;
        task.delaySeconds = delaySeconds;
        return task;
    }

    @Override
    public void initView() {
        super.initView();
        handler = new Handler();
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                initRefresh();
            }
        };
        // The delay is in milliseconds, so delaySeconds 15 gives 15000 ms, and 0 queues
        // initRefresh to run on the next pass of the message loop.
        handler.postDelayed(timeoutTask, delaySeconds*1000);
    }

    private void initRefresh() {
        // templateId must be a decimal integer string, or Integer.valueOf throws
        // NumberFormatException inside the Runnable.
        TaskService.getInstance()
                .finishModuleTask(Integer.valueOf(templateId))
                .subscribe(new ResponseSubscriber<Integer>(lifecycle) {

                    @Override
                    public void onSuccess(Integer json) {
                        onReward(json);
                    }

                    public void onReward(Integer coins) {
                        OverlayHelper.showRewardWithCallback(BrowserTemplateTask.this, coins);
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // any resume after the first one cancels the pending task
        if ( ! firstResume && handler != null && timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
        }
        firstResume = false;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling both fields makes the null checks in onResume skip the cancel once the page is
        // destroyed.
        if (handler != null) {
            handler.removeCallbacks(timeoutTask);
            handler = null;
            timeoutTask = null;
        }
    }
}
