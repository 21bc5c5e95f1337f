/*
 * Watches which app is in front after a launch request and calls the request's callback once the
 * requested package has stayed in front long enough. The static start method stores the request
 * and starts the service. onCreate then goes foreground and begins a first RxJava polling stream
 * that looks for the requested package for up to 65 seconds. On a match it hands over to a second
 * stream that ticks once a second for the request's configured count, rechecking on every tenth
 * tick and once more at completion before running the callback. Each finishing or failing path
 * calls stopSelf, and onDestroy disposes both streams and clears the shared static request.
 */
package com.meltezo.xinwenzhuan.service;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.Observer;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.controller.MainActivity;
import com.meltezo.xinwenzhuan.model.NewsListView;
import com.meltezo.xinwenzhuan.utils.foreground.AppDetector;
import com.meltezo.xinwenzhuan.utils.foreground.TopAppDetectorFactory;
import com.tencent.bugly.crashreport.CrashReport;
import com.galriria.base.ActionCallback;
import com.galriria.base.StringUtil;
import com.galriria.base.helper.LogUtils;
import com.galriria.base.helper.ToastUtils;
import com.xubai.taojinhao.R;

import java.util.concurrent.TimeUnit;

public class AppActivateService extends Service {

    private Disposable checkSubscription;

    private Disposable awardSubscription;

    /**
     * Request shared between the static start method and the service instance, read by both
     * polling streams and nulled in onDestroy; getSubtitle is compared as a package name and
     * getPosition gives the award tick count.
     */
    private static NewsListView checkConfig;

    private AppDetector stackTopProvider;

    /**
     * The request is stored before startService so that onCreate can read it. If the service is
     * already running, onCreate does not run again, so the live streams simply see the replaced
     * request.
     */
    public static void start(NewsListView detectionRequest){
        if (checkConfig != null) {
            checkConfig = null;
        }
        Intent startIntent = new Intent(App.instance(),AppActivateService.class);
        checkConfig = detectionRequest;
        App.instance().startService(startIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.debug("##== checking service onCreate");
        // A null request means the service was started without going through start, for example
        // when the system recreates the sticky service after the process died; it stops itself at
        // once.
        if (checkConfig != null) {
            stackTopProvider = TopAppDetectorFactory.create();
            try {
                showForegroundNotification();
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtils.debug("##==  package: "+checkConfig.getSubtitle()+" interval: "+checkConfig.getPosition()+" channel: "+checkConfig.getItemCount()," ============================");
            startPackageCheck();
        } else {
            stopSelf();
            LogUtils.debug("##==  检测对象为空，关闭检测");
        }
    }

    private void showForegroundNotification() {
        try {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(App.instance(), "txw_state");
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0);
            String title = getString(R.string.app_name);
            String subTitle = "正在检测奖励发放进度";
            builder.setContentIntent(pendingIntent).setContentTitle(title).setContentText(
                            subTitle)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setWhen(System.currentTimeMillis());
            Notification notification = builder.build();
            // Runs as a foreground service with notification id 110 on channel txw_state, so
            // polling can continue while another app is in front.
            startForeground(110, notification);
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.debug("##== checking service onStartCommand");
        // START_STICKY lets the system recreate the service, but if the process was killed the
        // static request is gone, so the new instance stops in onCreate.
        return START_STICKY;
    }

    private void startPackageCheck(){
        Observer<Long> checkObserver = new Observer<Long>() {

            @Override
            public void onNext(Long aLong) {
                checkPackage(aLong);
            }

            @Override
            public void onSubscribe(Disposable b) {
                // The disposable is kept so that checkPackage and onComplete can end this stream
                // early.
                checkSubscription = b;
            }

            @Override
            public void onError(Throwable e) {
                LogUtils.debug("##== something wrong happened checkOpen");
                stopSelf();
            }

            @Override
            public void onComplete() {
                // Reached only when all 21 ticks passed without checkPackage disposing the stream.
                LogUtils.debug("##== 65秒没有匹配到需要检测得包名打开 取消任务 需要匹配包名：",checkConfig.getSubtitle(),"  栈顶包名：",getTopPackageName());
                checkSubscription.dispose();
                stopSelf();
            }

            // Decides on each tick. The requested package in front starts the award stage. The
            // fixed package com.xubai.taojinhao, the same package as the imported R class, ends
            // the service. The marker get_no_package_name accepts any other app in front. An empty
            // top name counts as undetectable and also starts the award stage. Any other package
            // waits for the next tick.
            public void checkPackage(Long tick){
                String topPackage = getTopPackageName();
                if (StringUtil.isNotEmpty(topPackage)){
                    if (StringUtil.isEqual(topPackage,checkConfig.getSubtitle())){
                        LogUtils.debug("##== 包名与栈顶包名匹配，加奖励任务开启 ",topPackage);
                        startAwardCheck();
                        // Disposed right after the hand-over, so no later tick can start a second
                        // award stream.
                        checkSubscription.dispose();
                    } else {
                        if (StringUtil.isEqual(topPackage,"com.xubai.taojinhao")){
                            LogUtils.debug("##== 已安装点击打开，栈顶应用还是淘金号，说明没有打开新应用或回到淘金号，不给加奖励",topPackage);
                            checkSubscription.dispose();
                            stopSelf();
                        } else {
                            if (StringUtil.isEqual("get_no_package_name",checkConfig.getSubtitle())){
                                startAwardCheck();
                                checkSubscription.dispose();
                                LogUtils.debug("##== 无包名，已安装点击打开，加奖励任务开启：",topPackage);
                            } else {
                                LogUtils.debug("##== 获取到栈顶包名不匹配，继续等待 需要匹配包名：",checkConfig.getSubtitle(),"  栈顶包名：",topPackage);
                            }
                        }
                    }
                } else  {
                    LogUtils.debug("##== 获取不到栈顶应用，加奖励任务开启");
                    startAwardCheck();
                    checkSubscription.dispose();
                }
            }
        };
        // Emits 0 through 20, the first after 5 seconds and then every 3 seconds, so the last tick
        // lands at 5 + 20 × 3 = 65 seconds before onComplete; with no scheduler given, ticks
        // arrive on RxJava's computation scheduler.
        Observable.intervalRange(0,21,5, 3,TimeUnit.SECONDS).subscribe(checkObserver);
    }

    private void startAwardCheck(){
        Observer<Long> checkObserver = new Observer<Long>() {

            @Override
            public void onNext(Long aLong) {
                checkAward(aLong);
            }

            @Override
            public void onSubscribe(Disposable b) {
                awardSubscription = b;
            }

            @Override
            public void onError(Throwable e) {
                LogUtils.debug("##== something wrong happened checkToAddAward");
                stopSelf();
            }

            @Override
            public void onComplete() {
                // A final eligibility check at completion decides whether the request's callback
                // runs.
                if (isAwardEligible()){
                    ActionCallback callback = checkConfig.getAdapter();
                    if (callback != null){
                        callback.call();
                        LogUtils.debug("##== 匹配成功，调用加奖励接口回调 ");
                    } else {
                        LogUtils.debug("##== 匹配成功，没有实现加奖励回调接口！！！");
                    }
                } else {
                    LogUtils.debug("##== 匹配失败。。。");
                }
                stopSelf();
            }

            // Rechecks only on ticks 0, 10, 20 and so on. An ineligible result stops the service,
            // and onDestroy then disposes this stream before onComplete can run the callback.
            public void checkAward(Long tick){
                if (tick % 10 == 0){
                    if (!isAwardEligible()){
                        stopSelf();
                    }
                }
            }
        };
        // Emits getPosition ticks one second apart starting immediately, observed on the main
        // thread, where isAwardEligible may show its toast. With a count of 30, ticks 0 to 29
        // arrive over about 29 seconds, with checks at ticks 0, 10 and 20 plus the completion
        // check.
        Observable.intervalRange(0,checkConfig.getPosition(),0,1,TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(checkObserver);
    }

    /**
     * Starts from eligible. It stays eligible when the top app cannot be detected or the requested
     * package is in front. It fails when the request is null, when a marker request sees
     * com.xubai.taojinhao back on top, or when another app has replaced a named package, which
     * also shows a toast asking the user to restart the task.
     */
    private boolean isAwardEligible(){
        boolean eligible = true;
        if (checkConfig != null){
            String topPackage = getTopPackageName();
            if (StringUtil.isNotEmpty(topPackage)){
                if (StringUtil.isEqual(topPackage,checkConfig.getSubtitle())){
                    LogUtils.debug("##== 包名与栈顶包名匹配，等待加奖励 ",topPackage);
                } else {
                    if (StringUtil.isEqual("get_no_package_name",checkConfig.getSubtitle())){
                        if (StringUtil.isEqual(topPackage,"com.xubai.taojinhao")){
                            LogUtils.debug("##==  无包名，栈顶应用回到淘金号，时间不够不给加奖励",topPackage);
                            eligible = false;
                        } else {
                            LogUtils.debug("##==  无包名，继续等待，目前栈顶包名：",topPackage);
                        }
                    } else {
                        LogUtils.debug("##== 栈顶包名不匹配,用户离开需要匹配应用，包名：",checkConfig.getSubtitle(),"  栈顶包名：",topPackage);
                        ToastUtils.showLong("任务过程中勿随意离开，请重新开始该任务");
                        eligible = false;
                    }
                }
            } else  {
                LogUtils.debug("##== 获取不到栈顶应用，等待加奖励");
            }
        } else {
            eligible = false;
        }
        return eligible;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the foreground notification, and nulls the static request so that no later code
        // reads a finished request.
        stopForeground(true);
        checkConfig = null;
        // stopSelf relies on these disposals to halt whichever stream is still polling.
        if (checkSubscription != null && !checkSubscription.isDisposed()){
            checkSubscription.dispose();
            checkSubscription = null;
        }
        if (awardSubscription != null && !awardSubscription.isDisposed()){
            awardSubscription.dispose();
            awardSubscription = null;
        }
        LogUtils.debug("##== checking service is stopping");
    }

    /**
     * Returns an empty string when the detector throws, which callers treat as no detectable top
     * app.
     */
    private String getTopPackageName(){
        String topName = "";
        try {
            topName = stackTopProvider.getTopPackageName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return topName;
    }

}
