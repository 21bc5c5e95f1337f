package com.meltezo.xinwenzhuan.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galriria.base.StringUtil;
import com.galriria.base.controller.BaseActivity;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.controller.ControllerState;
import com.galriria.base.helper.GsonUtils;
import com.galriria.base.helper.Pref;
import com.galriria.base.helper.ToastUtils;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.helper.PackageHelper;
import com.meltezo.xinwenzhuan.helper.ConfigHolder;
import com.meltezo.xinwenzhuan.helper.EventHelper;
import com.meltezo.xinwenzhuan.helper.LocationManager;
import com.meltezo.xinwenzhuan.helper.download.DownloadTask;
import com.meltezo.xinwenzhuan.helper.UrlRouter;
import com.meltezo.xinwenzhuan.push.PushRouter;
import com.meltezo.xinwenzhuan.remote.api.SystemApi;
import com.meltezo.xinwenzhuan.remote.api.UserRemote;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmConf;
import com.meltezo.xinwenzhuan.remote.model.VmConfActivity;
import com.meltezo.xinwenzhuan.remote.model.VmConfV1;
import com.meltezo.xinwenzhuan.remote.model.VmNews;
import com.meltezo.xinwenzhuan.remote.model.VmUser;
import com.meltezo.xinwenzhuan.remote.model.VmVersion;

import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The launcher. It hosts every screen through the Navigator, shows Welcome first (or Home when
 * launched with launchSkippingWelcome), signs a new device up as a guest, loads the config and
 * checks for an update. Screens that arrive before Home (from a push or a notification) wait
 * until Home's feed calls handlePendingIntent.
 */
public class MainActivity extends BaseActivity {
    private static final String SKIP_WELCOME = "skip_welcome";

    public static long lastBackPressTime;
    private static MainActivity current;
    private static final List<BaseFragment> pendingFragments = new ArrayList<>();
    private static String pendingTarget;
    private static boolean homeReady;

    public VmVersion version;
    public boolean updateAvailable;
    private final CompositeDisposable subscriptions = new CompositeDisposable();

    public static void launchSkippingWelcome(Context context) {
        context.startActivity(new Intent(context, MainActivity.class).putExtra(SKIP_WELCOME, true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current = this;
        homeReady = false;
        BaseFragment first = getIntent().getBooleanExtra(SKIP_WELCOME, false) ? Home.create() : Welcome.newInstance();
        open(first.asRoot());
        // After a logout no guest is made: the guide stays until the user logs in (Welcome, Guide1).
        if (StringUtil.isEmpty(App.userId()) && !Pref.getBoolean("hasLogout")) {
            registerGuest();
        } else if (StringUtil.isNotEmpty(App.userId())) {
            loadConfig();
            loadActivityConfig();
            reportLocation();
        }
        checkUpdate();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (homeReady) {
            // A notification clicked while Home is up: before it, Home's feed routes the intent.
            PushRouter.handleNotificationIntent(intent);
            String news = intent.getStringExtra("notification_news");
            if (StringUtil.isNotEmpty(news)) {
                open(NewsDetail2.newInstance(GsonUtils.getGson().fromJson(news, VmNews.NewsKH.class), false, "", "", "notification"));
            }
            handlePendingIntent();
        }
    }

    @Override
    protected void onDestroy() {
        subscriptions.dispose();
        if (current == this) {
            current = null;
            App.finish();
        }
        super.onDestroy();
    }

    /**
     * Opens the fragment on top of the current screen of the running MainActivity.
     */
    public static void open(BaseFragment fragment) {
        if (current != null) {
            try {
                current.getNavigator().openFragment(fragment, current.getRootViewId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the fragment now when Home is up, else once it is.
     */
    public static void postCallback(BaseFragment fragment) {
        if (current != null && homeReady) {
            open(fragment);
        } else {
            pendingFragments.add(fragment);
        }
    }

    /**
     * Routes an ne:// or web target now when Home is up, else once it is.
     */
    public static void postTarget(String target) {
        if (current != null && homeReady) {
            routeTarget(target);
        } else {
            pendingTarget = target;
        }
    }

    /**
     * Opens the fragment after the guest sign-up check, which is done once a user exists.
     */
    public static void handleInstallIntent(BaseFragment fragment) {
        postCallback(fragment);
    }

    private static void routeTarget(String target) {
        ControllerState top = current.getNavigator().findCurrentFragment();
        if (top instanceof BaseFragment) {
            UrlRouter.handleUrl((BaseFragment) top, target, top instanceof Home); // a tab link switches Home's tab; a page above Home is closed first
        }
    }

    /**
     * Called by the feed once Home exists: opens what pushes queued and installs a downloaded apk
     * that the download notification handed in.
     */
    public void handlePendingIntent() {
        homeReady = true;
        for (BaseFragment fragment : new ArrayList<>(pendingFragments)) {
            open(fragment);
        }
        pendingFragments.clear();
        if (pendingTarget != null) {
            String target = pendingTarget;
            pendingTarget = null;
            routeTarget(target);
        }
        String apk = getIntent().getStringExtra("notification_install_apk");
        if (StringUtil.isNotEmpty(apk)) {
            getIntent().removeExtra("notification_install_apk");
            File file = new File(DownloadTask.storageDir, new File(apk).getName()); // only the download folder's apks
            if (file.exists() && file.length() >= getIntent().getLongExtra("apk_file_length", 0)) {
                PackageHelper.installApk(file, this);
            }
        }
    }

    private void registerGuest() {
        UserRemote.getInstance().registerAnonymousUser()
                .subscribe(new ResponseSubscriber<VmUser>(subscriptions) {
                    @Override
                    public void onSuccess(VmUser user) {
                        App.ownerInfo().updateAccount(user.userId, user.ticket, user.mobile, user.openId,
                                user.avatarUrl, user.nickName, user.createTime, user.filterRegion, user.anonymous);
                        user.save();
                        loadConfig();
                        loadActivityConfig();
                        reportLocation();
                    }
                });
    }

    public void loadConfig() {
        SystemApi.getInstance().getCommonConf()
                .subscribe(new ResponseSubscriber<VmConf>(subscriptions) {
                    @Override
                    public void onSuccess(VmConf conf) {
                        conf.reloadFromPref();
                        ConfigHolder.setConf(conf);
                    }
                });
        SystemApi.getInstance().getCommonConfV1()
                .subscribe(new ResponseSubscriber<VmConfV1>(subscriptions) {
                    @Override
                    public void onSuccess(VmConfV1 conf) {
                        conf.reloadFromPref();
                    }
                });
    }

    public void loadActivityConfig() {
        SystemApi.getInstance().getActivityConf()
                .subscribe(new ResponseSubscriber<VmConfActivity>(subscriptions) {
                    @Override
                    public void onSuccess(VmConfActivity conf) {
                        com.galriria.base.helper.Pref.save(conf);
                    }
                });
    }

    /**
     * Sends the first location fix to the server.
     */
    public void reportLocation() {
        LocationManager.getInstance().addLocationListener(new LocationManager.LocationCallback() {
            @Override
            public void onLocationUpdate(double latitude, double longitude) {
                LocationManager.getInstance().clearLocationListeners();
                UserRemote.getInstance().uploadLocation(String.valueOf(latitude), String.valueOf(longitude))
                        .subscribe(new ResponseSubscriber<Object>(subscriptions) {
                            @Override
                            public void onSuccess(Object data) {
                            }
                        });
            }
        });
        LocationManager.getInstance().startLocation();
    }

    private void checkUpdate() {
        SystemApi.getInstance().checkAppUpdate()
                .subscribe(new ResponseSubscriber<VmVersion>(subscriptions) {
                    @Override
                    public void onSuccess(VmVersion vmVersion) {
                        version = vmVersion;
                        updateAvailable = vmVersion.isUpdatable();
                    }
                });
    }

    /**
     * Closes every screen above Home.
     */
    public void goHome() {
        boolean aboveHome = false;
        for (android.support.v4.app.Fragment f : getSupportFragmentManager().getFragments()) {
            if (aboveHome && f instanceof ControllerState) {
                getNavigator().closeTag(((ControllerState) f).getNavigationTag());
                return;
            }
            aboveHome |= f instanceof Home;
        }
    }

    public void refreshUserInfo() {
        EventHelper.loginSuccess();
    }

    public void refreshTabs() {
        EventHelper.postEvent("render_home_tabs");
    }

    public void refreshHome() {
        EventHelper.openFeed();
    }

    /**
     * A second back press within two seconds leaves the app.
     */
    public void exitOnDoubleBack() {
        long now = System.currentTimeMillis();
        if (now - lastBackPressTime <= 2000) {
            finish();
        } else {
            ToastUtils.showShortOnce("再按一次返回退出应用");
        }
        lastBackPressTime = now;
    }
}
