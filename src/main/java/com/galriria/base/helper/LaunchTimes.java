package com.galriria.base.helper;

/**
 * Milestones of the app's start, in System.currentTimeMillis(); 0 until set. The splash screen
 * reports the gaps between them.
 */
@SuppressWarnings("UnusedDeclaration")
public class LaunchTimes {
  //application init
  public static long appStart;
  public static long welcomeStart;
  public static long splashStart;
  public static long adRequestStart;
  public static long navigateTime;
}
