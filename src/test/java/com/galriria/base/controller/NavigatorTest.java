package com.galriria.base.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Two screens opened, shown, hidden and closed by the Navigator of a BaseActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigatorTest {

  public static class Screen extends BaseFragment {
    String text;
    final List<String> events = new ArrayList<>();

    public Screen() {
    }

    Screen(String text) {
      this.text = text;
    }

    @Override
    public int getLayoutId() {
      return android.R.layout.simple_list_item_1;
    }

    @Override
    public void initView() {
      ((TextView) findView(android.R.id.text1)).setText(text);
    }

    @Override
    public void onLazyLoad() {
      events.add("lazyLoad");
    }

    @Override
    public void refresh() {
    }

    @Override
    public void onShown() {
      super.onShown();
      events.add("shown");
    }

    @Override
    public void onHidden() {
      super.onHidden();
      events.add("hidden");
    }
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * The text of the screen the user sees: the last view in the activity's container.
   */
  private static String topText(BaseActivity activity) {
    ViewGroup container = activity.findView(activity.getRootViewId());
    ViewGroup top = (ViewGroup) container.getChildAt(container.getChildCount() - 1);
    return ((TextView) top.findViewById(android.R.id.text1)).getText().toString();
  }

  @Test
  public void opensShowsHidesAndClosesScreens() throws Exception {
    ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class).setup();
    BaseActivity activity = controller.get();
    Navigator navigator = activity.getNavigator();
    Screen home = new Screen("Home");
    Screen detail = new Screen("Detail");
    final List<ControllerState.ResultHolder> results = new ArrayList<>();

    navigator.openFragment(home.asRoot(), activity.getRootViewId());
    idle();
    assertSame(home, navigator.findCurrentFragment());
    assertEquals(1, navigator.getStackSize());
    assertEquals("Home", topText(activity));
    assertEquals(Arrays.asList("lazyLoad", "shown"), home.events);

    home.open(detail.setResultListener(new ControllerState.ResultListener() {
      @Override
      public void onResult(ControllerState.ResultHolder result) {
        results.add(result);
      }
    }));
    idle();
    assertSame(detail, navigator.findCurrentFragment());
    assertEquals(2, navigator.getStackSize());
    assertEquals("Detail", topText(activity));
    assertEquals(Arrays.asList("lazyLoad", "shown", "hidden"), home.events);
    assertEquals(Arrays.asList("lazyLoad", "shown"), detail.events);

    // Leaving the app and coming back hides and shows only the screen on top.
    controller.pause();
    controller.resume();
    idle();
    assertEquals(Arrays.asList("lazyLoad", "shown", "hidden", "shown"), detail.events);
    assertEquals(Arrays.asList("lazyLoad", "shown", "hidden"), home.events);

    detail.setResult("saved");
    activity.onBackPressed();
    idle();
    assertFalse(detail.isAdded());
    assertSame(home, navigator.findCurrentFragment());
    assertEquals(1, navigator.getStackSize());
    assertEquals("Home", topText(activity));
    assertEquals(Arrays.asList("lazyLoad", "shown", "hidden", "shown"), home.events);
    assertEquals(1, results.size());
    assertTrue(results.get(0).isSuccess());
    assertEquals("saved", results.get(0).getData());

    // Back on the root screen is left to the activity.
    activity.onBackPressed();
    assertTrue(activity.isFinishing());
  }
}
