package com.galriria.base.permission;

import android.Manifest;
import android.support.v4.app.FragmentActivity;

/**
 * Read and write access to the calendar, for adding reminders.
 */
public class CalendarPermission {
  private static final String[] PERMISSIONS = {Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};

  public static void requestPermissions(FragmentActivity activity, PermissionCallback callback) {
    PermissionFragment.request(activity, callback, PERMISSIONS);
  }

  /**
   * Sends the user to the app's settings; callback learns on return whether access was given.
   */
  public static void startSettingsForResult(FragmentActivity activity, int requestCode, PermissionCallback callback) {
    PermissionFragment.openSettings(activity, requestCode, callback, PERMISSIONS);
  }
}
