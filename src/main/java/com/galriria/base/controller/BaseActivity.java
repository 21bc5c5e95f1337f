package com.galriria.base.controller;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.galriria.base.R;
import com.galriria.base.view.Overlay;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity that holds the Navigator. Its layout has a container (getRootViewId()) into which
 * the Navigator opens fragments. Back presses go to the overlay and the fragment on top first.
 */
public class BaseActivity extends FragmentActivity {
  protected Navigator navigator;
  private final List<ActivityResultHandler> activityResultHandlers = new ArrayList<>();

  /**
   * A fragment that wants the activity's results before they reach the fragments.
   */
  public interface ActivityResultHandler {
    boolean onActivityResultHandled(int requestCode, int resultCode, Intent data);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Each activity opens its screens afresh when created (MainActivity its first page, the others
    // from their intent), so the system's saved fragments, which lose the fields their factories
    // set, are not restored.
    super.onCreate(null);
    navigator = new Navigator(this);
    setContentView(getLayoutId());
    initViews();
    initData();
  }

  public int getLayoutId() {
    return R.layout.base_activity;
  }

  //fragment容器
  public int getRootViewId() {
    return R.id.base_container;
  }

  public void initViews() {
  }

  public void initData() {
  }

  public <V extends View> V findView(int id) {
    return (V) findViewById(id);
  }

  public Navigator getNavigator() {
    return navigator;
  }

  public void addActivityResultHandler(ActivityResultHandler handler) {
    activityResultHandlers.add(handler);
  }

  public void removeActivityResultHandler(ActivityResultHandler handler) {
    activityResultHandlers.remove(handler);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    for (ActivityResultHandler handler : new ArrayList<>(activityResultHandlers)) {
      if (handler.onActivityResultHandled(requestCode, resultCode, data)) {
        return;
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * An overlay shown on top takes back first, then the fragment on top; when neither does, the
   * activity handles it.
   */
  @Override
  public void onBackPressed() {
    List<Fragment> fragments = getSupportFragmentManager().getFragments();
    for (int i = fragments.size() - 1; i >= 0; --i) {
      Fragment f = fragments.get(i);
      if (f instanceof Overlay && f.isAdded() && ((Overlay) f).onBackPressed()) {
        return;
      }
    }
    ControllerState current = navigator.findCurrentFragment();
    if (current == null || !current.consumeBackPress()) {
      super.onBackPressed();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    navigator.destroy();
  }
}
