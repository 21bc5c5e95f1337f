package com.galriria.base.controller;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galriria.base.helper.ActionBarHelper;
import com.galriria.base.helper.LoadingView;
import com.galriria.base.helper.ViewUtils;
import com.galriria.base.view.SwipeBackLayout;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * A screen. The Navigator of the host BaseActivity opens it into the activity's container
 * (open/replace) and closes it (close); a screen can also show child screens in one of its own
 * containers (showFragment). Its layout (getLayoutId) is inflated inside a SwipeBackLayout, then
 * initView runs; onLazyLoad runs the first time the screen is shown, onShown/onHidden each time it
 * comes on top or goes under. Requests subscribed with lifecycle are disposed with the screen.
 */
public abstract class BaseFragment extends Fragment implements ControllerState {
  //请求的生命周期容器
  public final CompositeDisposable lifecycle = new CompositeDisposable();
  protected ActionBarHelper actionBar;
  protected LoadingView loadingView;

  private View rootView;
  private SwipeBackLayout swipeBackLayout;
  private String navigationTag;
  private boolean root;
  private boolean titleBarVisible = true;
  private boolean resumedOnce;
  private boolean lazyLoaded;
  private boolean resultSet;
  private Object result;
  private ControllerState.ResultListener resultListener;
  private BaseFragment currentChild;
  private Handler mainHandler;

  public abstract int getLayoutId();

  public abstract void initView();

  //首次显示时加载
  public void onLazyLoad() {
  }

  public abstract void refresh();

  /**
   * True when the back press was handled here.
   */
  public boolean onBackPressed() {
    return false;
  }

  protected void onRootViewCreated(View theView) {
    if (theView != null && theView.getBackground() == null) {
      theView.setBackgroundColor(Color.WHITE);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    swipeBackLayout = new SwipeBackLayout(inflater.getContext());
    rootView = inflater.inflate(getLayoutId(), swipeBackLayout, false);
    swipeBackLayout.addView(rootView);
    swipeBackLayout.setEnableGesture(isNavigated() && !root);
    swipeBackLayout.setOnSwipeBack(new Runnable() {
      @Override
      public void run() {
        close();
      }
    });
    return swipeBackLayout;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    onRootViewCreated(rootView);
    if (!titleBarVisible) {
      setTitleBarVisible(false);
    }
    initView();
  }

  /**
   * The first resume opens the screen with the Navigator (a child screen shows itself if it is
   * visible); later resumes show it again when it is on top.
   */
  @Override
  public void onResume() {
    super.onResume();
    if (!resumedOnce) {
      resumedOnce = true;
      if (isNavigated()) {
        getNavigator().confirmOpen(this);
      } else if (!isHidden() && getUserVisibleHint()) {
        showFirstTime();
      }
    } else if (isNavigated()) {
      getNavigator().resumeIfCurrent(this);
    } else if (getView() != null && getView().isShown() && getUserVisibleHint()) {
      // a child shown on screen (its parent's onShown came before the child was resumed)
      onShown();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    if (isNavigated()) {
      getNavigator().pauseIfCurrent(this);
    }
  }

  /**
   * A page of a ViewPager is shown and hidden as the pager selects it.
   */
  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    if (resumedOnce && isResumed()) {
      if (isVisibleToUser) {
        showFirstTime();
      } else {
        onHidden();
      }
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    lifecycle.dispose();
    if (mainHandler != null) {
      mainHandler.removeCallbacksAndMessages(null);
    }
    // Only a screen taken out by a transaction leaves the stack, not one destroyed with the
    // activity.
    if (resumedOnce && isNavigated() && isRemoving()) {
      getNavigator().confirmClose(this);
    }
  }

  //-------------------------- ControllerState --------------------------
  @Override
  public String getNavigationTag() {
    if (navigationTag == null) {
      navigationTag = getClass().getSimpleName() + "@" + System.identityHashCode(this);
    }
    return navigationTag;
  }

  public void setFragmentTag(String tag) {
    this.navigationTag = tag;
  }

  /**
   * The child shown in this screen handles back first, then onBackPressed; a screen that does
   * neither is closed, unless it is a root screen.
   */
  @Override
  public boolean consumeBackPress() {
    if (currentChild != null && currentChild.isResumed() && currentChild.consumeBackPress()) {
      return true;
    }
    if (onBackPressed()) {
      return true;
    }
    if (root || !isNavigated()) {
      return false;
    }
    close();
    return true;
  }

  @Override
  public void onOpened() {
    showFirstTime();
  }

  /**
   * Hands the result, if any, to the result listener.
   */
  @Override
  public void onClosed() {
    if (resultListener != null) {
      resultListener.onResult(new ControllerState.ResultHolder(resultSet, result));
    }
  }

  @Override
  public void onShown() {
    if (currentChild != null && currentChild.isResumed()) {
      currentChild.onShown();
    }
  }

  @Override
  public void onHidden() {
    if (currentChild != null && currentChild.isResumed()) {
      currentChild.onHidden();
    }
  }

  private void showFirstTime() {
    if (!lazyLoaded) {
      lazyLoaded = true;
      onLazyLoad();
    }
    onShown();
  }

  //-------------------------- navigation --------------------------
  /**
   * A screen is opened by the Navigator unless it is a child of another screen.
   */
  protected boolean isNavigated() {
    return getParentFragment() == null;
  }

  public <T extends BaseFragment> T asRoot() {
    root = true;
    return (T) this;
  }

  //准备参数
  public <T extends BaseFragment> T initArguments() {
    if (getArguments() == null) {
      setArguments(new Bundle());
    }
    return (T) this;
  }

  public BaseActivity getHostActivity() {
    return (BaseActivity) getActivity();
  }

  public Navigator getNavigator() {
    return getHostActivity().getNavigator();
  }

  public BaseFragment open(BaseFragment fragment) {
    try {
      getNavigator().openFragment(fragment, getHostActivity().getRootViewId());
    } catch (Navigator.NavigationException e) {
      e.printStackTrace();
    }
    return this;
  }

  /**
   * Closes this screen (and any above it) and opens fragment in its place.
   */
  public BaseFragment replace(BaseFragment fragment) {
    try {
      getNavigator().openFragmentWithTag(fragment, getNavigationTag(), getHostActivity().getRootViewId());
    } catch (Navigator.NavigationException e) {
      e.printStackTrace();
    }
    return this;
  }

  public ControllerState close() {
    getNavigator().closeTag(getNavigationTag());
    return this;
  }

  public BaseFragment setResult(Object result) {
    this.result = result;
    this.resultSet = true;
    return this;
  }

  public <T extends BaseFragment> T setResultListener(ControllerState.ResultListener listener) {
    this.resultListener = listener;
    return (T) this;
  }

  /**
   * Shows child in containerId of this screen and hides the child shown before; first is true
   * when there is no child yet to hide.
   */
  public void showFragment(BaseFragment child, int containerId, boolean first) {
    FragmentTransaction ft = getChildFragmentManager().beginTransaction();
    BaseFragment previous = currentChild;
    if (!first && previous != null && previous != child) {
      ft.hide(previous);
    }
    if (child.isAdded()) {
      ft.show(child);
    } else {
      ft.add(containerId, child);
    }
    ft.commitAllowingStateLoss();
    currentChild = child;
    if (!first && previous != null && previous != child && previous.isResumed()) {
      previous.onHidden();
    }
    if (child.isResumed()) {
      child.showFirstTime();
    }
  }

  //-------------------------- views --------------------------
  public View getRootView() {
    return rootView;
  }

  public <V extends View> V findView(int id) {
    return rootView == null ? null : (V) rootView.findViewById(id);
  }

  public SwipeBackLayout getSwipeBackLayout() {
    return swipeBackLayout;
  }

  /**
   * The bar in the layout (id xlxl_actionbar), or one made for it; its up view goes back.
   */
  public ActionBarHelper getTitleBar() {
    if (actionBar == null) {
      actionBar = ActionBarHelper.attachActionBar(this);
      actionBar.setUpClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          getHostActivity().onBackPressed();
        }
      });
    }
    return actionBar;
  }

  public void setTitleBarVisible(boolean visible) {
    titleBarVisible = visible;
    if (getView() != null) {
      ViewUtils.setVisible(getTitleBar().getContainer(), visible);
    }
  }

  public LoadingView getLoadingView() {
    if (loadingView == null) {
      loadingView = LoadingView.createAndroidLoading(rootView);
    }
    return loadingView;
  }

  public void hideSoftInput() {
    ViewUtils.hideKeyboard(getHostActivity());
  }

  public int color(int colorRes) {
    return ContextCompat.getColor(getContext(), colorRes);
  }

  public Handler getMainHandler() {
    if (mainHandler == null) {
      mainHandler = new Handler(Looper.getMainLooper());
    }
    return mainHandler;
  }

  //-------------------------- requests --------------------------
  public void addDisposable(Disposable disposable) {
    lifecycle.add(disposable);
  }

  //移除并取消
  public void removeDisposable(Disposable disposable) {
    lifecycle.remove(disposable);
  }
}
