/*
 * Provides a base fragment that tracks its own lifecycle stage in an integer field, reports page
 * starts and page views, and routes clicks and key presses to overridable hooks before falling
 * back to the hosting activity. Lifecycle callbacks move lifecycleState from 1 to 6, and most
 * callbacks return early once it reaches 6, until onViewCreated resets it for a rebuilt view.
 * onCreate reads the arguments and builds a PageState, which the reload, pending and status
 * helpers then share. Clicks pass through dispatchClick, which tries title bar, action and custom
 * handlers in turn and hands anything unconsumed to the host.
 */
package com.pp.sdk.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvilio.agent.android.harvest.ActivityInfo;
import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.pp.sdk.bean.PPBaseBean;
import com.pp.sdk.bean.PPPVLog;
import com.pp.sdk.core.stat.StatsReporter;
import com.pp.sdk.foundation.http.HttpClient;
import com.pp.sdk.foundation.http.ResourceRequest;
import com.pp.sdk.main.AppExecutor;
import com.pp.sdk.main.AppPages;
import com.pp.sdk.main.MainCallback;
import com.pp.sdk.ui.constant.ActionIds;
import com.pp.sdk.ui.view.LoadingController;
import com.pp.sdk.ui.view.PageCallback;
import com.pp.sdk.ui.view.TitleBar;

import java.util.Map;

@Instrumented
public abstract class PPBaseFragment extends Fragment implements
        View.OnClickListener, View.OnLongClickListener, HostContextProvider, TitleBar.TitleBarListener, PageCallback {

    /**
     * 宿主
     */
    protected MainCallback host;
    /**
     * 上下文
     */
    protected Context context;
    /**
     * 标题栏
     */
    protected TitleBar titleBar;
    /**
     * 包含所有子项容器
     */
    ViewGroup contentView;
    /**
     * 根视图
     */
    ViewGroup rootView;
    /**
     * 空视图
     */
    protected ViewGroup emptyView;
    /**
     * Created in onCreate once the destroyed check passes; the pending, reload, status and ready
     * helpers all read or write it, so none of them may run before onCreate has assigned it.
     */
    PageState state;
    /**
     * 生命周期状态：1 created, 2 started, 3 resumed, 4 paused, 5 stopped, 6 view destroyed
     */
    int lifecycleState = 1;
    /**
     * 本页面的参数
     */
    protected Bundle args;
    /**
     * 页面加载提示
     */
    protected LoadingController loadingController;
    /**
     * 上一页的名字
     */
    private String lastPageName = "";

    /**
     * 页面名字
     */
    protected String pageName = "";
    /**
     * 保存在实例状态中的标记
     */
    private boolean foregroundExecuted = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The hosting activity must implement MainCallback, or this cast throws ClassCastException
        // when the fragment attaches.
        host = (MainCallback) activity;
        context = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Creation is bracketed by start and end calls to the instrumentation helper, and the
        // early return below also makes the end call, so each start is paired.
        ActivityInfo.startCreateFragment(getActivity(),this);

        super.onCreate(savedInstanceState);
        if (isViewDestroyed()) {
            ActivityInfo.endCreateFragment(getActivity(),this);
            return;
        }

        // Gets passing arguments
        args = getArguments();
        // initArgs must run before onArgsReady so that subclasses receive a non-null Bundle with
        // lastPageName and pageName already loaded.
        initArgs();
        onArgsReady(this.args);

        // Restores saved state.
        if (savedInstanceState != null) {
            // restoreState only touches foregroundExecuted, so it can safely run before the
            // PageState below exists.
            restoreState(savedInstanceState);
        }

        // Initializes state.
        state = new PageState();

        ActivityInfo.endCreateFragment(getActivity(),this);

    }

    /**
     * Initializes arguments
     */
    protected void initArgs() {
        // A missing arguments Bundle is replaced by an empty one, so later lookups never see null;
        // a Bundle without key_last_page_name leaves lastPageName as an empty string.
        if (args == null) {
            args = new Bundle();
        } else {
            lastPageName = args.getString("key_last_page_name");
            if (lastPageName == null) {
                lastPageName = "";
            }
        }
        // The page name comes from whatever AppPages reports as the current page at creation time,
        // not from the arguments; subclasses returning false from usesPageName keep the empty
        // default.
        if (usesPageName()) loadPageName();
    }

    protected void restoreState(Bundle savedInstanceState) {
        // Defaults to false when the key was never saved, which matches the field's initial value.
        foregroundExecuted = savedInstanceState.getBoolean("key_fg_exe_added", false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ActivityInfo.startOnViewCreated(getActivity(),getClass().getName());
        // A page returning from the back stack gets a new view, so it is no longer destroyed.
        lifecycleState = 1;
        if (isViewDestroyed()) {
            ActivityInfo.endOnViewCreated(getActivity(),getClass().getName());
            return;
        }
        // The view is cast to ViewGroup, so a subclass's onCreateView must return a ViewGroup or
        // this throws ClassCastException.
        rootView = (ViewGroup) view;

        // initContentView adopts rootView as the content container, so rootView has to be assigned
        // first.
        initContentView();
        ActivityInfo.endOnViewCreated(getActivity(),getClass().getName());

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        ActivityInfo.startOnActivityCreated(getActivity(),getClass().getName());

        super.onActivityCreated(savedInstanceState);
        if (isViewDestroyed()) {
            ActivityInfo.endOnActivityCreated(getActivity(),getClass().getName());
            return;
        }
        ActivityInfo.endOnActivityCreated(getActivity(),getClass().getName());
    }

    @Override
    public void onStart() {
        super.onStart();
        if (isViewDestroyed()) return;

        if (usesPageName()) {
            // Reports the name captured in onCreate, so every start of the fragment is reported
            // under that same name.
            reportPageStart();
        }
        lifecycleState = 2;
        if (!isHidden()) {
            // A visible fragment gets onPageShown here, while a hidden one gets it later from
            // onHiddenChanged, so both paths to becoming visible run pending work and the page
            // view report.
            onPageShown();
        }
    }

    @Override
    public void onResume() {
        ActivityInfo.startOnResumeFragment(getActivity(),this);

        super.onResume();
        if (isViewDestroyed()) {
            ActivityInfo.endOnResumeFragment(getActivity(),this);
            return;
        }
        lifecycleState = 3;
        ActivityInfo.endOnResumeFragment(getActivity(),this);

    }

    /**
     * Reports page start.
     */
    private void reportPageStart() {
        AppPages.onPageStart(pageName);
    }

    /**
     * Loads page name
     */
    private void loadPageName() {
        pageName = AppPages.getCurrentPage();
    }

    /**
     * Indicates whether uses page name or not.
     *
     * @return
     */
    protected boolean usesPageName() {
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is written once the view is gone, so restoring from such a bundle reads the
        // false default.
        if (isViewDestroyed()) return;

        outState.putBoolean("key_fg_exe_added", foregroundExecuted);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (isViewDestroyed()) return;

    }

    @Override
    public void onHiddenChanged(boolean hidden) {

        ActivityInfo.startOnHiddenChanged(getActivity(),this,hidden);
        super.onHiddenChanged(hidden);
        if (isViewDestroyed()) {
            ActivityInfo.endOnHiddenChanged(getActivity(),this,hidden);
            return;
        }

        // Only the change to shown does work here; hiding triggers nothing beyond the base class.
        if (!hidden) {
            onPageShown();
        }
        ActivityInfo.endOnHiddenChanged(getActivity(),this,hidden);
    }

    @Override
    public void onPause() {
        ActivityInfo.pauseFragment(getActivity(),this);

        super.onPause();
        if (isViewDestroyed()) return;

        lifecycleState = 4;
    }

    @Override
    public void onStop() {
        ActivityInfo.stopActivity();
        super.onStop();
        if (isViewDestroyed()) return;

        lifecycleState = 5;
    }

    /**
     * 当内存不足时，标记页面待重新加载(仅在 stopped 状态有效)
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Only a stopped page (state 5) can be marked; if it is loaded and the subclass opts in
        // through shouldReleaseOnLowMemory, the pending flag is set and the reload is deferred to
        // processPending the next time the page is shown.
        if (lifecycleState == 5) {
            System.currentTimeMillis();
            if (state.isLoaded() && shouldReleaseOnLowMemory()) {
                setPending();
            }
        }
    }

    /**
     * 是否需要在低内存时重置
     *
     * @return 默认不需要重置
     */
    protected boolean shouldReleaseOnLowMemory() {
        return false;
    }

    /**
     * 标记页面等待重新加载
     */
    protected void setPending() {
        state.pending = true;

    }

    /**
     * 处理恢复那一刻要做的事
     */
    protected final void processPending() {
        // Called from onPageShown. The default handlePending only clears the flag, so an override
        // that reloads should still call clearPending, or the flag stays set and the work repeats
        // on each showing.
        if (isPending()) handlePending();
    }

    /**
     * 处理等待状态
     */
    protected void handlePending() {
        clearPending();
    }

    /**
     * Indicates current state of page pending.
     */
    protected final boolean isPending() {
        return state.pending;
    }

    /**
     * Clears pending state.
     */
    protected void clearPending() {
        state.pending = false;
    }

    @Override
    public void onDestroyView() {
        ActivityInfo.startOnDestroyView(getActivity(),getClass().getName());

        super.onDestroyView();
        // Set before teardown so every later callback that checks isViewDestroyed returns early,
        // including a reloadPageAsync runnable that is still queued.
        lifecycleState = 6;
        // Requires onViewCreated to have assigned rootView; the references below are dropped so
        // the fragment no longer points at the destroyed views.
        rootView.removeAllViewsInLayout();
        rootView = null;
        contentView = null;
        titleBar = null;
        loadingController = null;
        emptyView = null;
        ActivityInfo.endOnDestroyView(getActivity(),getClass().getName());

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    protected final PageState getPageState() {
        return state;
    }

    @Override
    public Context getHostContext() {
        return context;
    }

    @Override
    public PageCallback getCallback() {
        return this;
    }

    /**
     * Indicates whether the view of this page is destroyed.
     *
     * @return
     */
    protected boolean isViewDestroyed() {
        // Only value 6 counts as destroyed; onViewCreated sets the field back to 1, so a fragment
        // whose view is rebuilt leaves this state.
        return lifecycleState == 6;
    }

    /**
     * Gets called when arguments is ready.
     *
     * @param args
     */
    protected void onArgsReady(Bundle args){}

    /**
     * Checks whether state is ready to load page or not.
     *
     * @return
     */
    protected boolean isStateReady() {
        return state.isReady();
    }

    /**
     * Reloads page
     */
    protected void reloadPage() {
        // The state is reset before the title bar is reset and the loading indicator shown;
        // resetNavBar dereferences titleBar directly, so titleBar must be assigned when this runs.
        state.reset();
        resetNavBar();
        showLoadingState();
    }

    /**
     * Reloads page asynchronously.
     */
    protected void reloadPageAsync() {
        // The state is reset at once on the calling thread, while the visual reload runs later
        // through AppExecutor; the runnable rechecks isViewDestroyed because the view may be gone
        // by then, and reloadPage resets the state a second time.
        state.reset();
        AppExecutor.execute(new Runnable() {

            @Override
            public void run() {
                if (isViewDestroyed()) return;
                reloadPage();
            }
        });
    }

    /**
     * Resets page data and shows the empty view.
     */
    protected void showLoadingPage() {
        // Leaves the page showing only the empty view with the loading indicator hidden;
        // onStateChanged is the counterpart that hides both once content is loaded.
        clearPageState();
        resetNavBar();
        showEmptyView();
        hideLoadingState();
    }

    /**
     * Updates page status after the page has loaded.
     *
     * @param status new page status
     */
    protected void onStateChanged(int status) {
        // The status is stored first so the PageState already holds the value passed to
        // updateNavBar.
        setPageStatus(status);
        hideLoadingState();
        hideEmptyView();
        updateNavBar(status);
    }

    /**
     * Clears page state.
     */
    protected void clearPageState() {
        state.clear();
    }

    /**
     * Sets page status
     *
     * @see PageState
     */
    protected void setPageStatus(int status) {
        state.setStatus(status);
    }

    /**
     *显示空视图
     */
    protected void showEmptyView() {
        // A null emptyView is ignored, and setVisibility is only called when the visibility
        // actually changes.
        if (emptyView != null) {
            if (emptyView.getVisibility() != View.VISIBLE) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 隐藏空视图
     */
    protected void hideEmptyView() {
        if (emptyView != null) {
            if (emptyView.getVisibility() != View.GONE) {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 显示加载状态
     */
    protected void showLoadingState() {
        if (loadingController != null) {
            loadingController.showLoading();
        }
    }

    /**
     * 更新标题栏
     */
    protected void updateNavBar(int status) {
        // Unlike the empty-view and loading helpers this has no null check, so titleBar must be
        // assigned.
        titleBar.update(status);
    }

    /**
     * 重置标题栏
     */
    protected void resetNavBar() {
        titleBar.reset();
    }

    /**
     * 隐藏加载状态
     */
    protected void hideLoadingState() {
        if (loadingController != null) {
            loadingController.hideLoading();
        }
    }

    protected void onPageShown() {
        // Pending work runs before the page view is reported and before the loading controller is
        // told the page is shown.
        processPending();
        trackPageView();
        if (loadingController != null) {
            loadingController.onPageShown();
        }
    }

    /**
     * Statistics page view.
     */
    public final void trackPageView() {
        // The default getPageName returns null, so a page reports views only when a subclass
        // overrides it.
        String pageName = getPageName();
        if (pageName != null) {
            sendPageView(pageName);
        }
    }

    protected final void sendPageView(final String pageName) {
        // A null page name or an empty module name skips the report; since getModuleName returns
        // an empty string by default, a subclass must override both for anything to be sent. The
        // log is built and reported inside the AppExecutor runnable, not on the caller's thread.
        final CharSequence moduleName = getModuleName();
        if (pageName == null) {
            return;
        }
        if (!TextUtils.isEmpty(moduleName)) {
            AppExecutor.execute(new Runnable() {

                @Override
                public void run() {
                    StatsReporter.report(buildPageLog(pageName, moduleName));
                }
            });
        }
    }

    /**
     * 获得上报用的页面名字，返回 null 时不上报
     *
     * @return
     */
    protected String getPageName() {
        return null;
    }

    /**
     * Builds page log to report to server.<br>
     * Subclasses who want to customize page log must override this function.
     * <p>
     *
     * @param pageName
     * @param moduleName
     * @return
     */
    protected PPPVLog buildPageLog(String pageName, CharSequence moduleName) {
        PPPVLog log = new PPPVLog();
        log.page = pageName;
        // moduleName is never empty when called from sendPageView, because that method checks it
        // before scheduling the report.
        log.module = moduleName.toString();
        return log;
    }

    /**
     * Dispatches back key event.
     *
     * @param keyCode
     * @param keyEvent
     */

    public final boolean handleBackKey(int keyCode, KeyEvent keyEvent) {
        // Only KEYCODE_BACK is handled, by calling onBackPressed with a null view; any other key
        // returns false so the caller can pass it on.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Log.e("PPBaseFragment", "onKeyUp");
                return onBackPressed(null);
            default:
        }
        return false;
    }

    /**
     * Handles back key.
     *
     * @return
     */

    public boolean onBackPressed(View view) {
        // The default finishes the whole hosting activity, not just this fragment, and reports the
        // key as consumed.
        getActivity().finish();
        return true;
    }

    /**
     * Dispatches volume key event.
     *
     * @param keyCode
     * @param keyEvent
     */

    public final boolean handleVolumeKey(int keyCode, KeyEvent keyEvent) {
        // Both volume hooks return false by default, so volume keys stay with the system unless a
        // subclass overrides onVolumeUp or onVolumeDown.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                return onVolumeUp(keyEvent);
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                return onVolumeDown(keyEvent);
            default:
        }
        return false;
    }

    /**
     * 处理VOLUME_DOWN事件
     *
     * @return
     */
    protected boolean onVolumeDown(KeyEvent keyEvent) {
        return false;
    }

    /**
     * 处理VOLUME_UP事件
     *
     * @return
     */
    protected boolean onVolumeUp(KeyEvent keyEvent) {
        return false;
    }

    @Override
    public CharSequence getTitle() {
        return "";
    }

    @Override
    public CharSequence getModuleName() {
        return "";
    }

    @Override
    public CharSequence getSubtitle() {
        return "";
    }

    @Override
    public String getBeanPageName(PPBaseBean bean) {
        // Returns the name captured from AppPages in onCreate whatever the bean is.
        return pageName;
    }

    @Override
    public void onClick(View v) {
        // The crash trail's enter and end calls bracket the whole dispatch, including any host
        // handling.
        CrashTrail.getInstance().onClickEventEnter(v, this);
        dispatchClick(v, null);
        CrashTrail.getInstance().onClickEventEnd(v, this);
    }

    @Override
    public void dispatchClick(View view, Bundle bundle) {
        boolean consumed = false;
        int id = view.getId();
        // The checks run in order: title bar button, then title bar, then ACTION id. The title bar
        // checks are skipped when titleBar is null.
        if (titleBar != null && view == titleBar.getButton()) {
            consumed = onButtonClick(view);
        } else if (view == titleBar) {
            consumed = onNavClick(view);
        } else if (id == ActionIds.ACTION) {
            consumed = handleActionClick(view, bundle);
        }

        // A handler returning false lets the click fall through to onCustomClick and then to the
        // host. handleActionClick always returns true, so ACTION clicks never reach onCustomClick
        // or the host.
        if (!consumed) {
            if (!onCustomClick(view, bundle)) {
                host.onClick(view, bundle);
            }
        }
    }

    protected boolean onButtonClick(View view) {
        // By default the title bar button and the title bar itself share the onNavClick handling,
        // unless a subclass overrides this.
        return onNavClick(view);
    }

    private boolean handleActionClick(View view, Bundle bundle) {
        // 关闭或打开弹窗。
        if (bundle == null) {
            // With no bundle the dialog id reads as -1 and both flags as false, so the click ends
            // up in onContentClick.
            bundle = new Bundle();
        }
        int id = bundle.getInt("key_dialog_id", -1);
        // A bundle with key_dialog_id 3 and key_dialog_need_close true dismisses dialog 3; the
        // same id without the close flag shows dialog 3 and passes the bundle along. An id of 0 or
        // below means no dialog.
        if (id > 0) {
            if (bundle.getBoolean("key_dialog_need_close")) {
                host.dismissBaseDialog(id);
            } else {
                host.showBaseDialog(id, bundle);
            }
        } else if (bundle.getBoolean("key_need_download_anim", false)) {
            requestDownload(bundle);
        } else {
            onContentClick(view, bundle);
        }
        return true;
    }

    private void requestDownload(Bundle bundle) {

        // Sends a fixed command id with the resource type, app id and update flag from the bundle,
        // which default to 0, -1 and false; the update flag is sent as 1 or 0, and null is passed
        // as the second argument to send.
        ResourceRequest request = new ResourceRequest();
        request.commandId = 52;
        Map<String, Object> map = request.getParams();
        int resourceType = bundle.getInt("resourceType", 0);
        int appId = bundle.getInt("appId", -1);
        boolean isUpdate = bundle.getBoolean("isUpdate", false);
        map.put("resourceType", resourceType);
        map.put("appId", appId);
        map.put("isUpdate", isUpdate ? 1 : 0);
        HttpClient.getInstance().send(request, null);
    }

    protected void onContentClick(View view, Bundle bundle) {

    }

    @Override
    public boolean onLongClick(View view) {
        return dispatchLongClick(view, null);
    }

    @Override
    public boolean dispatchLongClick(View view, Bundle bundle) {
        view.getId();
        // A custom handler returning true consumes the long press; otherwise the host's answer
        // becomes the return value.
        if (!onCustomLongClick(view, bundle)) {
            return host.onLongClick(view, bundle);
        }
        return true;
    }

    protected abstract boolean onNavClick(View view);

    /**
     * Handles click event.
     *
     * @param view
     * @param bundle
     * @return
     */
    protected boolean onCustomClick(View view, Bundle bundle) {
        return false;
    }

    /**
     * Handles long click event.
     *
     * @param view
     * @param bundle
     * @return
     */
    protected boolean onCustomLongClick(View view, Bundle bundle) {
        return false;
    }

    ViewGroup initContentView() {
        if (contentView == null) {
            // Runs only on the first call, and the content container is the root view itself.
            // loadingController is dereferenced without a check, so a subclass must assign it
            // before onViewCreated reaches this; the fragment is then registered as the title
            // bar's click listener and passed as both arguments to setCallbacks.
            contentView = rootView;

            loadingController.setLoadingState(true);
            if (titleBar != null) {
                titleBar.setOnClickListener(this);
                titleBar.setCallbacks(this, this);
            }
        }
        return contentView;
    }


    /**
     * 是否拦截该 item 点击事件
     *
     * @param itemView item 布局
     * @return 默认返回 false
     */
    protected boolean interceptClick(View itemView) {
        return false;
    }

    @Override
    public void showErrorText(View v, int exception) {
        // The one listed code shows a fixed plain label, and every other code shows an underlined
        // label built with Html.fromHtml; v must be a TextView or the cast throws.
        switch (exception) {
            case -1610612733:
                ((TextView) v).setText("设置网络");
                break;
            default:
                ((TextView) v).setText(Html.fromHtml("<u>重新加载</u>"));
                break;
        }
    }

    /**
     * 打开网络设置
     */
    protected void openNetworkSettings() {
        // Opens the system Settings screen through Settings.ACTION_SETTINGS; startActivity needs
        // the fragment to be attached to an activity.
        startActivity(new Intent(Settings.ACTION_SETTINGS));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The platform default returns null, so a subclass must supply a view, and it must be a
        // ViewGroup for onViewCreated's cast.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Wraps the visibility hint in start and end instrumentation calls with the same flag, so
        // the base handling is timed as one step.
        ActivityInfo.startUserVisibleHint(getActivity(),this,isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
        ActivityInfo.endUserVisibleHint(getActivity(),this,isVisibleToUser);

    }
}
