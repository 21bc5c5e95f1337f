package com.meltezo.xinwenzhuan.utils.foreground;

/**
 * Tells which app is in the foreground, by package name ("" when unknown).
 */
public interface AppDetector {

    String getTopPackageName();

    String getTopPackage();
}
