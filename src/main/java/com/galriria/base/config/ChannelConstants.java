package com.galriria.base.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.galriria.base.application.BaseApp;
import com.galriria.base.helper.NetworkStatus;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * The distribution channel, the app version and the device's identifiers and network, read once
 * when the class is loaded (after BaseApp is created). Identifiers that need a permission the app
 * does not hold stay "" (or 0).
 */
@SuppressWarnings({"UnusedDeclaration", "deprecation"})
public class ChannelConstants {
  //渠道号: manifest meta-data "CHANNEL"
  public static String channel;
  public static String appId;
  public static String appVersion;
  public static String osVersion = Build.VERSION.RELEASE;
  public static String manufacturer = Build.MANUFACTURER;
  public static String imei = "";
  public static String imsi = "";
  //imei, 可被网页传来的设备号替换
  public static String deviceId;
  public static String androidId = "";
  public static String mac = "";
  public static int cellId;
  public static int locationAreaCode;
  //wifi, 2g, 3g, 4g, 无法判断时为空字符串
  public static String networkType;
  public static boolean isWifi;
  //OpenRTB connectiontype: 0 unknown, 2 wifi, 3 cellular, 4 2g, 5 3g, 6 4g
  public static int connectionType;
  //渠道开关
  public static boolean videoPlayEnabled = true;
  public static boolean skipDownloadConfirm = false;

  static {
    Context context = BaseApp.instance();
    appId = context.getPackageName();
    try {
      appVersion = context.getPackageManager().getPackageInfo(appId, 0).versionName;
      ApplicationInfo info = context.getPackageManager().getApplicationInfo(appId, PackageManager.GET_META_DATA);
      channel = info.metaData != null ? info.metaData.getString("CHANNEL") : null;
    } catch (PackageManager.NameNotFoundException e) {
    }
    if (channel == null) {
      channel = "official";
    }
    androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    readTelephony(context);
    deviceId = imei;
    readMac(context);
    readNetwork(context);
  }

  @SuppressLint({"MissingPermission", "HardwareIds"})
  private static void readTelephony(Context context) {
    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    if (tm == null) {
      return;
    }
    try {
      imei = nonNull(tm.getDeviceId());
      imsi = nonNull(tm.getSubscriberId());
    } catch (SecurityException e) {
    }
    try {
      if (tm.getCellLocation() instanceof GsmCellLocation) {
        GsmCellLocation cell = (GsmCellLocation) tm.getCellLocation();
        cellId = cell.getCid();
        locationAreaCode = cell.getLac();
      }
    } catch (SecurityException e) {
    }
  }

  @SuppressLint({"MissingPermission", "HardwareIds"})
  private static void readMac(Context context) {
    try {
      WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
      mac = nonNull(wm.getConnectionInfo().getMacAddress());
    } catch (Exception e) {
    }
  }

  private static void readNetwork(Context context) {
    NetworkStatus status = NetworkStatus.snapshot(context);
    isWifi = status.isWifi();
    networkType = status.getNetworkType();
    NetworkInfo info = status.getNetworkInfo();
    if (isWifi) {
      connectionType = 2;
    } else if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) {
      connectionType = 0;
    } else if ("2g".equals(networkType)) {
      connectionType = 4;
    } else if ("3g".equals(networkType)) {
      connectionType = 5;
    } else if ("4g".equals(networkType)) {
      connectionType = 6;
    } else {
      connectionType = 3;
    }
  }

  private static String nonNull(String s) {
    return s == null ? "" : s;
  }

  /**
   * The first IPv4 address of an active non-loopback interface, or "" without one.
   */
  public static String getIp() {
    try {
      for (Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces(); nis != null && nis.hasMoreElements(); ) {
        NetworkInterface ni = nis.nextElement();
        if (!ni.isUp() || ni.isLoopback()) {
          continue;
        }
        for (Enumeration<InetAddress> as = ni.getInetAddresses(); as.hasMoreElements(); ) {
          InetAddress a = as.nextElement();
          if (a instanceof Inet4Address) {
            return a.getHostAddress();
          }
        }
      }
    } catch (Exception e) {
    }
    return "";
  }

  /**
   * A tablet: a large or extra-large screen.
   */
  public static boolean isPad() {
    Configuration c = BaseApp.instance().getResources().getConfiguration();
    return (c.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
  }

  public static boolean isXiaomi() {
    return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
  }

  //渠道开关: 无渠道关闭资讯通知服务
  public static boolean isNewsServiceDisabled() {
    return false;
  }

  //渠道开关: 无渠道使用不着色的通知图标
  public static boolean isPlainIconChannel() {
    return false;
  }
}
