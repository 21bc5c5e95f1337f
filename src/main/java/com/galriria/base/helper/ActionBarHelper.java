/*
 * Gives a fragment a title bar with an up button, a more button and a title, plus chainable
 * setters for their text, icons, listeners and colors. The two static factories choose the
 * subclass: attachActionBar inflates the bar when the fragment's view lacks one, and bindActionBar
 * only looks up an existing one. Both constructors fill the shared view fields from the container
 * by id. The helper must therefore be built after the fragment's view exists.
 */
package com.galriria.base.helper;

import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galriria.base.R;

@SuppressWarnings("UnusedDeclaration")
public abstract class ActionBarHelper {
  protected TextView upView;
  protected TextView moreView;
  protected TextView titleView;
  /**
   * Root of the bar; findView searches inside it for the up, more and title views.
   */
  protected ViewGroup container;
  public static InflatingActionBarHelper attachActionBar(Fragment fragment) {
    return new InflatingActionBarHelper(fragment);
  }

  public static ExistingActionBarHelper bindActionBar(Fragment fragment) {
    return new ExistingActionBarHelper(fragment);
  }

  public View getContainer() {
    return this.container;
  }

  public View getUpView() {
    return this.upView;
  }

  public TextView getTitleView() {
    return titleView;
  }

  public <V extends View> V findView(int id) {
    return (V) this.container.findViewById(id);
  }

  public ActionBarHelper setMoreText(String text) {
    this.moreView.setText(text);
    return this;
  }

  public ActionBarHelper setTitle(String text) {
    this.titleView.setText(text);
    return this;
  }

  public ActionBarHelper setTitle(int resId) {
    this.titleView.setText(resId);
    return this;
  }

  /**
   * Draws the icon on the left of the up text. The zeros clear any top, right or bottom drawable.
   */
  public ActionBarHelper setUpIcon(int leftIcon) {
    this.upView.setCompoundDrawablesWithIntrinsicBounds(leftIcon, 0, 0, 0);
    return this;
  }

  /**
   * resId goes on the left side. top, right and bottom are drawable ids as well, with 0 meaning
   * none.
   */
  public ActionBarHelper setMoreIcon(int resId, int top, int right, int bottom) {
    this.moreView.setCompoundDrawablesWithIntrinsicBounds(resId, top, right, bottom);
    return this;
  }

  /**
   * A null listener also disables the view, so it stops responding to presses.
   */
  public ActionBarHelper setUpClickListener(View.OnClickListener listener) {
    ViewUtils.requireView(this.upView).setEnabled(listener != null);
    this.upView.setOnClickListener(listener);
    return this;
  }

  public ActionBarHelper setMoreClickListener(View.OnClickListener listener) {
    ViewUtils.requireView(this.moreView).setEnabled(listener != null);
    this.moreView.setOnClickListener(listener);
    return this;
  }

  public ActionBarHelper showMore() {
    ViewUtils.show(this.moreView);
    return this;
  }

  public ActionBarHelper showUp() {
    ViewUtils.show(this.upView);
    return this;
  }

  /**
   * The base version ignores t; only InflatingActionBarHelper maps theme numbers to colors.
   */
  public ActionBarHelper setTheme(int t) {
    return this;
  }

  public static class InflatingActionBarHelper extends ActionBarHelper {

    private InflatingActionBarHelper(Fragment fragment) {
      // A null fragment leaves every view field null.
      if(fragment == null)
        return;
      this.container = ViewUtils.findViewById(fragment.getView(), R.id.xlxl_actionbar);
      // When the layout has no bar, one is inflated into the first child of the fragment's root
      // view, which must be a ViewGroup.
      if(this.container == null) {
        this.container = (ViewGroup) ViewUtils.inflateInto(R.layout.xlxl__actionbar, (ViewGroup) ((ViewGroup)fragment.getView()).getChildAt(0));
        // The top margin is minus the bar height. A height of 48 px gives setMargins(0, -48, 0,
        // 0), pulling the bar up by its own height. The layout params must be MarginLayoutParams.
        int h = ViewUtils.getDimenPixels(container.getResources(), R.dimen.xlxl_actionbar_height) * -1;
        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
        p.setMargins(0, h, 0, 0);
      }
      upView = findView(R.id.xlxl_actionbar_up);
      moreView = findView(R.id.xlxl_actionbar_more);
      titleView = findView(R.id.xlxl_actionbar_title);
    }

    @Override
    public ActionBarHelper setTheme(int t) {
      // Theme 2 uses a colored background with white text. Theme 1 uses the normal bar color made
      // fully transparent, with white text. Any other value restores the default bar and text
      // colors.
      switch (t) {
        case 2:
          container.setBackgroundResource(R.color.meltezo_color);
          // ARGB with full alpha, so opaque white.
          int white = 0xFFFFFFFF;
          this.titleView.setTextColor(white);
          this.upView.setTextColor(white);
          this.moreView.setTextColor(white);
          break;
        case 1:
          container.setBackgroundResource(R.color.xlxl_actionbar_bg);
          // mutate() gives this view its own drawable state, so setting alpha to 0 does not change
          // other users of the same color resource.
          container.getBackground().mutate().setAlpha(0);
          int white1 = container.getResources().getColor(android.R.color.white);
          this.titleView.setTextColor(white1);
          this.upView.setTextColor(white1);
          this.moreView.setTextColor(white1);
          break;
        default:
          container.setBackgroundResource(R.color.xlxl_actionbar_bg);
          Resources r = container.getResources();
          this.titleView.setTextColor(r.getColor(R.color.xlxl_actionbar_title_color));
          int color = r.getColor(R.color.xlxl_actionbar_color);
          this.upView.setTextColor(color);
          this.moreView.setTextColor(color);
          break;
      }
      return this;
    }
  }

  public static class ExistingActionBarHelper extends ActionBarHelper {
    /**
     * Only looks up an existing bar by id; nothing is inflated or repositioned.
     */
    private ExistingActionBarHelper(Fragment fragment) {
      if (fragment == null) {
        return;
      }
      this.container = ViewUtils.findViewById(fragment.getView(), R.id.xlxl_actionbar);
      upView = findView(R.id.xlxl_actionbar_up);
      moreView = findView(R.id.xlxl_actionbar_more);
      titleView = findView(R.id.xlxl_actionbar_title);
    }
  }
}
