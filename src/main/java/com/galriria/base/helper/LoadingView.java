/*
 * Inflates a loading layout into a given ViewGroup and switches its loading, reload and content
 * views on and off. Each subclass picks the layout, and bindViews then finds the loading and
 * reload views inside the inflated root by id. release hides everything, detaches the root and
 * clears all three references.
 */
package com.galriria.base.helper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galriria.base.R;

@SuppressWarnings("UnusedDeclaration")
public abstract class LoadingView {

  protected View loadingView;
  protected View contentView;
  protected View reloadView;

  public static AndroidLoadingView createAndroidLoading(View attachTo) {
    return new AndroidLoadingView(attachTo);
  }

  public static WebLoadingView createWebLoading(View attachTo) {
    return new WebLoadingView(attachTo);
  }

  public LoadingView show() {
    // Acts only while the loading view is hidden, and hides the reload view at the same time.
    if (!ViewUtils.isVisible(loadingView)) {
      ViewUtils.hide(reloadView);
      ViewUtils.show(loadingView, contentView);
    }
    return this;
  }

  public LoadingView hide() {
    ViewUtils.hide(reloadView, loadingView, contentView);
    return this;
  }

  public LoadingView release() {
    hide();
    ViewUtils.remove(contentView);
    loadingView = null;
    reloadView = null;
    contentView = null;
    return this;
  }

  protected LoadingView inflateLayout(View attachTo, int layoutId) {
    // attachTo must be a ViewGroup, and the inflated root becomes contentView.
    return bindViews(ViewUtils.inflateInto(layoutId, (ViewGroup) attachTo));
  }

  protected LoadingView bindViews(View contentView) {
    this.contentView = contentView;
    this.loadingView = ViewUtils.findViewById(contentView, R.id.loading);
    this.reloadView = ViewUtils.findViewById(contentView, R.id.reload);
    return this;
  }
  //AndroidLoadingView
  public static class AndroidLoadingView extends LoadingView {
    public AndroidLoadingView(View attachTo) {
      inflateLayout(attachTo, R.layout.xlxl__loading_android);
    }
  }
  //WebLoadingView
  public static class WebLoadingView extends LoadingView {
    private TextView tipView;
    public WebLoadingView(View attachTo) {
      inflateLayout(attachTo, R.layout.xlxl__loading_web);
      // The tip is searched for inside the loading view, not the whole root.
      tipView = ViewUtils.findViewById(loadingView, R.id.loading_web_tip);
    }

    @Override
    public LoadingView show() {
      super.show();
      // The tip is shown only when it already has text.
      ViewUtils.setVisible(tipView, tipView.getText().toString().length() > 0);
      return this;
    }
  }

}
