package com.galriria.base.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * The GridLayoutManager the app's grids use (vertical, spanCount columns).
 */
public class CHGridLayoutManager extends GridLayoutManager {
  public CHGridLayoutManager(Context context, int spanCount) {
    super(context, spanCount);
  }
}
