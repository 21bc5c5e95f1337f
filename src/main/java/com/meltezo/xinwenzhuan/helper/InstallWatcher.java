/*
 * Watches which app sits in the foreground after an install starts, to tell whether an app market
 * has taken over. Construction loads the market package list, from config or else from a built-in
 * JSON list, and starts a 2-second poll right away. Each tick reads the top package. Reaching the
 * target or one fixed package ends watching; a system installer screen means waiting; a listed
 * market calls onIntercepted and stops; any other app stops watching after enough ticks.
 */
package com.meltezo.xinwenzhuan.helper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import android.support.annotation.Nullable;

import com.meltezo.xinwenzhuan.utils.foreground.AppDetector;
import com.meltezo.xinwenzhuan.utils.foreground.TopAppDetectorFactory;
import com.galriria.base.ListUtil;
import com.galriria.base.StringUtil;
import com.galriria.base.helper.GsonUtils;
import com.galriria.base.helper.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class InstallWatcher {

    private String targetPackage;
    /**
     * Only half is used: a tick index of 40 or more ends watching when some other app is on top.
     */
    private int maxChecks = 80;
    private AppDetector topAppProvider;
    private Disposable subscription;
    /**
     * A raw List that config or JSON parsing fills with package name strings, used only for
     * contains checks.
     */
    private List marketPackages;
    private InstallCallback callback;

    /**
     * Monitoring starts inside the constructor, so the callback must be ready before construction.
     */
    public InstallWatcher(@Nullable String targetPackage, InstallCallback callback) {
        this.targetPackage = targetPackage;
        this.callback = callback;
        this.topAppProvider = TopAppDetectorFactory.create();
        this.marketPackages = ConfigHolder.getConf().cpaInstallPackage;
        // Falls back to the built-in list only when the config list is null or empty; a non-empty
        // config list replaces it entirely.
        if(ListUtil.isEmpty(marketPackages)){
            loadMarketPackages();
        }
        startMonitoring();
    }

    public void startMonitoring() {
        // Disposes any earlier poll so a restart never runs two at once.
        stopMonitoring();

        int delay = 2;
        // The first tick comes after 2 seconds and tick n at 2 + 2n seconds, delivered on the main
        // thread, so the callback runs there too.
        subscription = Observable.interval(delay, delay, TimeUnit.SECONDS) // 每两秒检测一次
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        String topPackage = getTopPackage();
                        LogUtils.debug("##== 监测是否被应用市场拦截 ", topPackage);
                        if (StringUtil.isEqual(targetPackage, topPackage)
                                || StringUtil.isEqual("com.xubai.taojinhao", topPackage)) {//是需要安装的app
                            stopMonitoring();
                            return;
                        }

                        // An installer screen leaves the timeout branch below untouched, so no
                        // limit applies while it stays on top.
                        if (topPackage.endsWith("packageinstaller")) {//系统安装界面

                        } else {
                            if (marketPackages.contains(topPackage)) {//被拦截
                                if(callback != null){
                                    callback.onIntercepted();
                                }
                                // Disposes directly and leaves the field set; a later
                                // stopMonitoring disposes it again, which has no effect once it is
                                // already disposed.
                                subscription.dispose();
                            } else {
                                // Tick 40 arrives about 82 seconds in, the earliest point at which
                                // a non-market app ends watching.
                                if (aLong >= maxChecks / 2) {//其他app
                                    stopMonitoring();
                                }
                            }
                        }
                    }
                });
    }

    public void stopMonitoring() {
        if (subscription != null) {
            subscription.dispose();
            subscription = null;
        }
    }

    /**
     * Returns an empty string when the detector throws, which matches no target or market entry.
     */
    public String getTopPackage() {
        String topPackage = "";
        try {
            topPackage = topAppProvider.getTopPackage();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return topPackage;
    }

    private void loadMarketPackages() {
        marketPackages = GsonUtils.fromJson("[\"com.xiaomi.market\",\"com.huawei.appmarket\",\"com.meizu.mstore\",\"com.oppo.market\",\"com.bbk.appstore\",\"com.sec.android.app.samsungapps\",\"com.lenovo.leos.appstore\",\"zte.com.market\",\"com.yingyonghui.market\",\"com.yulong.android.coolmart\",\"com.gionee.aora.market\"]",
                ArrayList.class);
    }


    public interface InstallCallback {

        void onIntercepted();
    }
}
