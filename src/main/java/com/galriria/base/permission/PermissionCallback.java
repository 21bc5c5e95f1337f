package com.galriria.base.permission;

/**
 * The outcome of a runtime permission request.
 */
public interface PermissionCallback {
  void onGranted();

  /**
   * @param canAskAgain the system will still show its dialog for a new request (the user refused
   *                    without "don't ask again")
   * @param neverAsk    the user chose "don't ask again", or refused again in the settings screen;
   *                    only the settings screen can grant it now
   */
  void onDenied(boolean canAskAgain, boolean neverAsk);
}
