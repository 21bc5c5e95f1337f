package com.galriria.base.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Process;

import com.galriria.base.helper.Pref;

import java.util.List;

/**
 * The application-like delegate. The real Application constructs it and forwards onCreate,
 * onTerminate, onConfigurationChanged and getResources to it. onCreate runs initCurrent() in
 * every process and init() only in the main process, whose name is the application id.
 */
public abstract class BaseApp {
  private static BaseApp instance;

  private final Application application;
  protected final int versionCode;
  protected final boolean isDebug;
  protected final long createTime;
  protected final long processCreateTime;
  protected final Intent intent;

  public BaseApp(Application application, int versionCode, boolean isDebug, long createTime,
                 long processCreateTime, Intent intent) {
    this.application = application;
    this.versionCode = versionCode;
    this.isDebug = isDebug;
    this.createTime = createTime;
    this.processCreateTime = processCreateTime;
    this.intent = intent;
    instance = this;
  }

  /**
   * The Application of the delegate constructed last.
   */
  public static Application instance() {
    return instance.application;
  }

  public Application getApplication() {
    return application;
  }

  public void onCreate() {
    Pref.init(application);
    initCurrent();
    if (isMainProcess()) {
      init();
    }
  }

  public void onTerminate() {
    release();
  }

  public void onConfigurationChanged(Configuration newConfig) {
  }

  /**
   * Called with the Application's own resources; the result is what the Application returns.
   */
  public Resources getResources(Resources res) {
    return res;
  }

  public void registerActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callbacks) {
    application.registerActivityLifecycleCallbacks(callbacks);
  }

  /**
   * A process whose name cannot be found counts as the main one.
   */
  protected boolean isMainProcess() {
    ActivityManager am = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
    List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
    if (processes != null) {
      for (ActivityManager.RunningAppProcessInfo process : processes) {
        if (process.pid == Process.myPid()) {
          return getApplicationId().equals(process.processName);
        }
      }
    }
    return true;
  }

  //初始化(每个进程)
  protected abstract void initCurrent();

  //初始化(主进程)
  protected abstract void init();

  //释放
  protected abstract void release();

  protected abstract String getApplicationId();
}
