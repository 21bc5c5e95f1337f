/*
 * Static helpers for screen size, navigation bar detection, action bar visibility, finding the
 * Activity behind wrapped Contexts, edge-touch detection and network classification. isEdgeTouch
 * builds on dipToPx, getScreenWidth and getScreenHeight, and getScreenHeight can add
 * getNavigationBarHeight. reportNetworkState passes each code it returns to NetworkStateReporter.
 */
package com.meltezo.player.base.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.meltezo.player.base.player.NetworkStateReporter;

public class DisplayUtil {

  /**
   * 获取底部NavigationBar高度
   */
  public static int getNavigationBarHeight(Context context) {
    // Returns 0 when no bar is detected. Otherwise it reads the platform dimen
    // navigation_bar_height.
    if (!hasNavigationBar(context)) {
      return 0;
    }
    Resources resources = context.getResources();
    int resourceId = resources
        .getIdentifier("navigation_bar_height", "dimen", "android");
    return resources.getDimensionPixelSize(resourceId);
  }

  /**
   * 是否有底部NavigationBar
   */
  public static boolean hasNavigationBar(Context con) {
    boolean hasNavigationBar = false;
    // On API 17+, a usable display size that is smaller than the real size in either dimension
    // counts as a bar. For example, real 1080x2340 versus usable 1080x2214 gives true.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      Display display = getWindowManager(con).getDefaultDisplay();
      Point size = new Point();
      Point realSize = new Point();
      display.getSize(size);
      display.getRealSize(realSize);
      hasNavigationBar = realSize.x != size.x || realSize.y != size.y;
    } else {
      // On older devices, a device with neither a hardware menu key nor a back key is taken to
      // have a software bar.
      boolean menu = ViewConfiguration.get(con).hasPermanentMenuKey();
      boolean back = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
      if (menu || back) {
        hasNavigationBar = false;
      } else {
        hasNavigationBar = true;
      }
    }
    return hasNavigationBar;
  }


  /**
   * 获取屏幕宽度
   */
  public static int getScreenWidth(Context context) {
    return context.getResources().getDisplayMetrics().widthPixels;
  }

  /**
   * 获取屏幕高度
   *
   * @param hasNavi 是否带有底部NavigationBar
   */
  public static int getScreenHeight(Context context, boolean hasNavi) {
    // With hasNavi, adds the navigation bar height, which is 0 when no bar is detected.
    if (hasNavi) {
      return context.getResources().getDisplayMetrics().heightPixels +
          getNavigationBarHeight(context);
    }
    return context.getResources().getDisplayMetrics().heightPixels;
  }

  /**
   * Acts only when an AppCompatActivity is found and its support action bar is showing. The
   * animation is turned off first so the bar hides at once.
   */
  @SuppressLint("RestrictedApi")
  public static void hideActionBar(Context context) {
    AppCompatActivity activity = getAppCompatActivity(context);
    if (activity != null) {
      ActionBar ab = activity.getSupportActionBar();
      if (ab != null && ab.isShowing()) {
        ab.setShowHideAnimationEnabled(false);
        ab.hide();
      }
    }
  }

  /**
   * Mirror of hideActionBar. It shows the bar only if it is currently hidden.
   */
  @SuppressLint("RestrictedApi")
  public static void showActionBar(Context context) {
    AppCompatActivity activity = getAppCompatActivity(context);
    if (activity != null) {
      ActionBar ab = activity.getSupportActionBar();
      if (ab != null && !ab.isShowing()) {
        ab.setShowHideAnimationEnabled(false);
        ab.show();
      }
    }
  }

  /**
   * Recursively unwraps ContextWrapper base contexts until an Activity is reached. It returns null
   * for null or for a chain that ends without one, such as the application context.
   */
  public static Activity getActivity(Context context) {
    if (context == null) {
      return null;
    } else if (context instanceof Activity) {
      return (Activity) context;
    } else if (context instanceof ContextWrapper) {
      return getActivity(((ContextWrapper) context).getBaseContext());
    }
    return null;
  }

  /**
   * Unwraps only the appcompat ContextThemeWrapper. A context wrapped any other way yields null.
   */
  public static AppCompatActivity getAppCompatActivity(Context context) {
    if (context == null) {
      return null;
    } else if (context instanceof AppCompatActivity) {
      return (AppCompatActivity) context;
    } else if (context instanceof ContextThemeWrapper) {
      return getAppCompatActivity(((ContextThemeWrapper) context).getBaseContext());
    }
    return null;
  }

  /**
   * dp转px
   */
  public static int dipToPx(Context context, float dpValue) {
    // The cast truncates rather than rounds. For example, 50dp at density 2.75 gives 137.5, which
    // becomes 137.
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
        context.getResources().getDisplayMetrics());
  }

  /**
   * 获取系统window服务
   */
  public static WindowManager getWindowManager(Context context) {
    return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
  }

  /**
   * 判断是否为边缘触摸（距屏幕边缘50dp以内）
   */
  public static boolean isEdgeTouch(Context context, MotionEvent event) {
    // Uses raw screen coordinates, so the view's own position does not matter. A touch within 50dp
    // of any side counts, and the bottom bound uses the height including any navigation bar.
    int edgeSize = dipToPx(context, 50);
    return event.getRawX() < edgeSize ||
        event.getRawX() > getScreenWidth(context) - edgeSize ||
        event.getRawY() < edgeSize ||
        event.getRawY() > getScreenHeight(context, true) - edgeSize;
  }

  /**
   * 获取当前网络类型并上报
   * 0: 无网络, 1: 未连接, 2: 以太网, 3: WIFI, 4: 移动网络, -1: 其他
   */
  public static int reportNetworkState(Context context) {

    // Every exit reports the same code that it returns.
    ConnectivityManager connectivityManager =
        (ConnectivityManager) context.getApplicationContext()
            .getSystemService(Context.CONNECTIVITY_SERVICE);

    // A missing service and no active network both map to 0.
    if (connectivityManager == null) {
      NetworkStateReporter.getInstance().
          report(0);
      return 0;
    }

    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

    if (networkInfo == null) {
      NetworkStateReporter.getInstance().
          report(0);
      return 0;
    }

    // A network that exists but is not connected maps to 1.
    if (!networkInfo.isConnected()) {
      NetworkStateReporter.getInstance().
          report(1);
      return 1;
    }

    // Ethernet is checked before WiFi and mobile.
    if (networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
      //Ethernet
      NetworkStateReporter.getInstance().
          report(2);
      return 2;
    } else {
      //检测手机网络
      if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
        NetworkStateReporter.getInstance().
            report(3);
        return 3;
      } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
        // The listed 2G/3G/4G subtypes map to 4. UNKNOWN, any subtype not in the list, and types
        // other than WiFi or mobile all fall through to -1.
        switch (networkInfo.getSubtype()) {
          case TelephonyManager.NETWORK_TYPE_CDMA:
          case TelephonyManager.NETWORK_TYPE_1xRTT:
          case TelephonyManager.NETWORK_TYPE_EDGE:
          case TelephonyManager.NETWORK_TYPE_GPRS:
          case TelephonyManager.NETWORK_TYPE_EVDO_0:
          case TelephonyManager.NETWORK_TYPE_EVDO_A:
          case TelephonyManager.NETWORK_TYPE_EVDO_B:
          case TelephonyManager.NETWORK_TYPE_HSDPA:
          case TelephonyManager.NETWORK_TYPE_HSPA:
          case TelephonyManager.NETWORK_TYPE_HSPAP:
          case TelephonyManager.NETWORK_TYPE_HSUPA:
          case TelephonyManager.NETWORK_TYPE_EHRPD:
          case TelephonyManager.NETWORK_TYPE_UMTS:
          case TelephonyManager.NETWORK_TYPE_IDEN:
          case TelephonyManager.NETWORK_TYPE_LTE:
            NetworkStateReporter.getInstance().
                report(4);
            return 4;

          case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            NetworkStateReporter.getInstance().
                report(-1);
            return -1;
        }
      }
      NetworkStateReporter.getInstance().
          report(-1);
      return -1;
    }
  }
}
