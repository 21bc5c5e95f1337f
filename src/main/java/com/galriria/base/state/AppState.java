package com.galriria.base.state;

import com.galriria.base.helper.LaunchTimes;

/**
 * Process-wide state of the base library that must not outlive one run of the app.
 */
public class AppState {
  /**
   * Clears the milestones of the splash screen, so a later start in the same process is not timed
   * against the previous one. appStart stays: the application is initialised once per process.
   */
  public static void reset() {
    LaunchTimes.welcomeStart = 0;
    LaunchTimes.splashStart = 0;
    LaunchTimes.adRequestStart = 0;
    LaunchTimes.navigateTime = 0;
  }
}
