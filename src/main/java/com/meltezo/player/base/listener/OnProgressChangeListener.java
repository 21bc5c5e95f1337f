package com.meltezo.player.base.listener;

/**
 * Called by a controller once a second while its video plays. progress and secondaryProgress are
 * the values of the controller's progress bar: NoLandVideoController's bar counts milliseconds
 * (the position in ms), the standard controller's seek bar counts 0..100 (a percentage). duration
 * is in ms.
 */
public interface OnProgressChangeListener {
  void onProgressChanged(int progress, int secondaryProgress, int duration);
}
