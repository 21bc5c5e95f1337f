/*
 * Captures the active network at one moment and answers availability, connection and Wi-Fi
 * questions from that captured NetworkInfo. getNetworkType instead asks the system again through
 * the application context, so its answer can differ from the snapshot.
 */
package com.galriria.base.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.galriria.base.application.BaseApp;

@SuppressWarnings("UnusedDeclaration")
public class NetworkStatus {

  private NetworkInfo networkInfo;

  private NetworkStatus() {
  }

  public static NetworkStatus snapshot(Context context) {
    NetworkStatus s = new NetworkStatus();
    // This is null when no network is active, and every query below treats that as not connected.
    s.networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

    return s;
  }

  public NetworkInfo getNetworkInfo() {
    return networkInfo;
  }

  public boolean isUnavailable() {
    // Availability and connection are separate checks, because a network can be available without
    // being connected.
    return networkInfo == null || !networkInfo.isAvailable();
  }

  public boolean isConnected() {
    return networkInfo != null && networkInfo.isConnected();
  }

  public boolean isWifi() {
    // Connection is checked first, so getType is never called on a null.
    return isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
  }

  /**
   *      <p>
   *          正在使用的网络类型<br/>
   *          2g、3g、4g、wifi, 无法判断时为空字符串
   *      </p>
   */
  public String getNetworkType() {
    String networkType = "";
    ConnectivityManager cm = (ConnectivityManager) BaseApp.instance().getSystemService(Context.CONNECTIVITY_SERVICE);
    if (cm == null) {
      return networkType;
    }
    NetworkInfo nwi = cm.getActiveNetworkInfo();
    if (nwi == null) {
      return networkType;
    }
    // Any exception returns the empty string, because every assignment comes after the calls that
    // can throw.
    try {
      if (nwi.getType() == ConnectivityManager.TYPE_WIFI) {
        networkType = "wifi";
      } else {
        // A null extra info makes toLowerCase throw inside the try, which leaves the empty string.
        String currentApn = nwi.getExtraInfo().toLowerCase();
        int subtype = nwi.getSubtype();
        if (TextUtils.isEmpty(currentApn)) {
          networkType = "";
        } else {
          // Subtypes not listed below, including unknown ones, leave the empty string.
          switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_IDEN:
              networkType = "2g";
              break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
              networkType = "3g";
              break;

            case TelephonyManager.NETWORK_TYPE_LTE:
              networkType = "4g";
              break;
          }
        }
      }
    } catch (Exception e) {

    }

    return networkType;
  }
}
