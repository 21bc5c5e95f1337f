/*
 * Job service that starts LocalService and RemoteService each time the scheduler runs it, and
 * records a keep-alive status in preferences. scheduleJob registers it as a persisted periodic
 * job. onStartJob compares now with App.createTime and with the last stored run time to pick
 * "true", "false" or "unknown", then stores now for the next comparison.
 */
package com.meltezo.xinwenzhuan.wakeup;

import android.annotation.TargetApi;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.helper.HPrefName;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * Android 5.0 以上的进程保活方案，原理就是定时启动服务
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class KeepLiveJobService extends JobService {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return Service.START_STICKY; //保证服务可以被重新启动
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        try {
            startService(new Intent(KeepLiveJobService.this, LocalService.class));
            startService(new Intent(KeepLiveJobService.this, RemoteService.class));
        }catch (Exception e){
            e.printStackTrace();
            CrashReport.postCatchedException(e);
        }
        // Example: a job arriving 2 s after process creation gives "false" when the last run was
        // 40 minutes ago. It stays "true" when the last run was 10 minutes ago.
        if (System.currentTimeMillis() - App.createTime < 3000) { //进程刚创建不久就被调起
            HPrefName.KeepAlivePrefs.setStatus("true");
            long time = HPrefName.KeepAlivePrefs.getLastTime();
            // A stored time of -1 skips the gap check, so the status set above stands.
            if (time != -1 && System.currentTimeMillis() - time > 30 * 60 * 1000) { //距上次调起超过30分钟，判定为false
                HPrefName.KeepAlivePrefs.setStatus("false");
            }
        } else {
            long time = HPrefName.KeepAlivePrefs.getLastTime();
            if (time != -1 && System.currentTimeMillis() - time > 30 * 60 * 1000) { //距上次调起超过30分钟，判定为false
                HPrefName.KeepAlivePrefs.setStatus("false");
            } else {
                HPrefName.KeepAlivePrefs.setStatus("unknown"); //不确定是否保活
            }
        }
        // Stored after the status is chosen, so the next run measures its gap from this one.
        HPrefName.KeepAlivePrefs.setLastTime(System.currentTimeMillis());

        // False tells the scheduler the work is finished within this call, so no jobFinished call
        // is expected.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        try {
            startService(new Intent(KeepLiveJobService.this, LocalService.class));
            startService(new Intent(KeepLiveJobService.this, RemoteService.class));
        }catch (Exception e){
            e.printStackTrace();
            CrashReport.postCatchedException(e);
        }
        // False asks the scheduler not to retry this run; the periodic schedule itself is
        // unaffected.
        return false;
    }

    /**
     * 开启定时任务
     */
    public static void scheduleJob() {
        // 创建JobScheduler对象
        JobScheduler jobScheduler = (JobScheduler) (App.instance().getSystemService(Context.JOB_SCHEDULER_SERVICE));
        // 创建JobInfo对象，并设置相应的属性
        JobInfo jobInfo = new JobInfo.Builder(1, new ComponentName( App.instance().getPackageName(), KeepLiveJobService.class.getName()))
                .setPeriodic(10 * 1000) //设置间隔时间
                .setPersisted(true) // 设置设备重启时，是否重新执行任务
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY) //设置任务运行最少需要的网络条件
                .build();
        // getSystemService may return null, and then nothing is scheduled. Scheduling again with
        // job id 1 replaces any job already registered under that id.
        if (jobScheduler != null) {
            // 开启定时任务
            jobScheduler.schedule(jobInfo);
        }
    }
}
