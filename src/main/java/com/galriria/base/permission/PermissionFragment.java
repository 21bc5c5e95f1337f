package com.galriria.base.permission;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

/**
 * A view-less fragment that asks for permissions, or opens the app's settings screen, on behalf
 * of the activity and hands the outcome to a PermissionCallback; it removes itself afterwards.
 */
public class PermissionFragment extends Fragment {
  private static final String TAG = "galriria.permission";
  private static final int REQUEST_CODE = 1;

  private String[] permissions;
  private PermissionCallback callback;

  /**
   * Calls onGranted at once when every permission is already held (always below Android 6).
   */
  public static void request(FragmentActivity activity, PermissionCallback callback, String... permissions) {
    if (isGranted(activity, permissions)) {
      callback.onGranted();
      return;
    }
    attach(activity, callback, permissions).requestPermissions(permissions, REQUEST_CODE);
  }

  /**
   * Opens the app's settings screen; on return, onGranted if the permissions are held now, else
   * onDenied(false, true).
   */
  public static void openSettings(FragmentActivity activity, int requestCode, PermissionCallback callback, String... permissions) {
    attach(activity, callback, permissions).startActivityForResult(settingsIntent(activity), requestCode);
  }

  public static Intent settingsIntent(FragmentActivity activity) {
    return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
  }

  private static PermissionFragment attach(FragmentActivity activity, PermissionCallback callback, String[] permissions) {
    PermissionFragment f = new PermissionFragment();
    f.permissions = permissions;
    f.callback = callback;
    activity.getSupportFragmentManager().beginTransaction().add(f, TAG).commitNowAllowingStateLoss();
    return f;
  }

  private static boolean isGranted(FragmentActivity activity, String[] permissions) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      return true;
    }
    for (String p : permissions) {
      if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
        return false;
      }
    }
    return true;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    boolean granted = grantResults.length > 0;
    boolean canAskAgain = grantResults.length == 0;
    for (int i = 0; i < grantResults.length; i++) {
      if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
        granted = false;
        canAskAgain |= shouldShowRequestPermissionRationale(permissions[i]);
      }
    }
    detach();
    if (callback == null) {
      return;
    }
    if (granted) {
      callback.onGranted();
    } else {
      callback.onDenied(canAskAgain, !canAskAgain);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    FragmentActivity activity = getActivity();
    detach();
    if (callback == null) {
      return;
    }
    if (isGranted(activity, permissions)) {
      callback.onGranted();
    } else {
      callback.onDenied(false, true);
    }
  }

  private void detach() {
    if (getFragmentManager() != null) {
      getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
  }
}
