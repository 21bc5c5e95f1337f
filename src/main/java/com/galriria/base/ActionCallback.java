package com.galriria.base;

/**
 * A parameterless action handed to views, overlays and loaders, which run it when their event
 * happens (dismissed, confirmed, load more, finished, ...).
 */
public interface ActionCallback {
  void call();
}
