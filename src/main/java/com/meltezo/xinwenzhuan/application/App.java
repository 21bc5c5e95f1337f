/*
 * Sets up the app process: it picks the API environment, loads the signed-in owner, starts
 * analytics, keep-alive, ad and mini-game SDKs, and holds process-wide static settings such as
 * text size, picture mode and no-ad mode. initCurrent() and init() override the base class's
 * startup hooks. init() fills ownerInfo, and the static user accessors read through it. logout()
 * ends the user's session and clears login-bound state, while finish() resets static caches across
 * managers. getResources(Resources) keeps the system font scale from resizing the app's text.
 */
package com.meltezo.xinwenzhuan.application;

import io.reactivex.functions.Consumer;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;

import com.android.lib_http.ApiConfig;
import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.meltezo.lib_tongdun.TongdunAgent;
import com.meltezo.player.base.config.PlayerConfig;
import com.meltezo.pushsdk.core.PushManager;
import com.meltezo.xinwenzhuan.broadcast.ReceiverApps;
import com.meltezo.xinwenzhuan.controller.Home;
import com.meltezo.xinwenzhuan.controller.HomeReadTask;
import com.meltezo.xinwenzhuan.controller.Settings;
import com.meltezo.xinwenzhuan.helper.AppInitializer;
import com.meltezo.xinwenzhuan.helper.AdInfoCache;
import com.meltezo.xinwenzhuan.helper.ConfigHolder;
import com.meltezo.xinwenzhuan.helper.GlideImageLoader;
import com.meltezo.xinwenzhuan.helper.NewsFeedCache2;
import com.meltezo.xinwenzhuan.helper.ServerUrls;
import com.meltezo.xinwenzhuan.helper.SoundPlayer;
import com.meltezo.xinwenzhuan.helper.download.DownloadManager2;
import com.meltezo.xinwenzhuan.helper.read.FloatWindowParams;
import com.meltezo.xinwenzhuan.js.WebViewPreloader;
import com.meltezo.xinwenzhuan.model.AdConfigManager;
import com.meltezo.xinwenzhuan.model.ReadNewsManager;
import com.meltezo.xinwenzhuan.platform.ad.BaiduAdLoader;
import com.meltezo.xinwenzhuan.platform.ad.ToutiaoAdManager;
import com.meltezo.xinwenzhuan.push.intent.PushMsg;
import com.meltezo.xinwenzhuan.remote.model.VmConf;
import com.meltezo.xinwenzhuan.remote.model.VmPure;
import com.meltezo.xinwenzhuan.remote.model.VmReadTimes;
import com.meltezo.xinwenzhuan.screenlock.LockScreenRemoteService;
import com.meltezo.xinwenzhuan.service.InitializeService;
import com.meltezo.xinwenzhuan.utils.foreground.ForegroundTracker;
import com.meltezo.xinwenzhuan.utils.PushParams;
import com.meltezo.xinwenzhuan.wakeup.RemoteService;
import com.foox.magic.sdk.Magic;
import com.galriria.base.application.BaseApp;
import com.galriria.base.helper.Pref;
import com.galriria.base.helper.LaunchTimes;
import com.galriria.base.helper.LogUtils;
import com.galriria.base.StringUtil;
import com.galriria.base.state.AppState;
import com.xubai.taojinhao.R;

import java.util.ArrayList;
import java.util.List;

public class App extends BaseApp{
	public static boolean isForeground;
	/**
	 * Set once when the class loads; the createTime passed to the constructor goes to the base
	 * class and does not change this field.
	 */
	public static long createTime = System.currentTimeMillis();
	public static OwnerInfo ownerInfo;
	/**
	 * Read from the "first_install" preference in initCurrent(), where a missing preference counts
	 * as true; finish() resets it to false.
	 */
	private static boolean isFirstInstall = false;
	public static List<PushMsg> pushList = new ArrayList<>();//推送消息集合
    private static boolean isNoAd = false;//是否无广告模式
    private static int textSize = Settings.defaultTextSize;//文章字体大小
    private static int picMode = 0;//无图模式
    public static VmReadTimes vmReadTimes = null;//阅读时间&次数相关数据model
    private static boolean isABTest = false;
    private static VmPure.VmPureChannel pureChannel = null;
	private static boolean isAlibcLogin = true;

	public App(
			Application application,
			int versionCode,
			boolean isDebug,
			long createTime,
			long processCreateTime,
			Intent intent
	) {
		super(application, versionCode, isDebug, createTime, processCreateTime, intent);
	}

	/**
	 * While the flag is true, each call writes false to the "first_install" preference, so the
	 * next process start reads false, but the static field stays true for the rest of this run.
	 * init() calls this when it schedules InitializeService, so on a first launch the preference
	 * is cleared during startup.
	 */
	public static boolean isFirstInstall() {
		if(isFirstInstall){
			Pref.edit().putBoolean("first_install", false).apply();
		}
		return isFirstInstall;
	}

	public static OwnerInfo ownerInfo() {
		return ownerInfo;
	}

    public static void setAblibcLogin(boolean ablibcLogin) {
        isAlibcLogin = ablibcLogin;
    }

	public static boolean isAlibcLogin() {
		return isAlibcLogin;
	}

    /**
     * The accessors below dereference ownerInfo. It is never null after init(), but release() sets it
     * to null, and these then throw NullPointerException.
     */
    public static String userId() {
        return ownerInfo().getUserId();
    }

    public static String mobile() {
        return ownerInfo().getMobile();
    }
    public static boolean isAnonymous(){
        return ownerInfo().isAnonymous();
    }
    public static boolean isRestrict(){
        return ownerInfo().isRestrict();
    }
    public static void setIsRestrict(boolean isRestrict){
        ownerInfo().setRestrict(isRestrict);
    }

	public static void setPicMode(int picMode) {
		App.picMode = picMode;
	}

	public static int picMode() {
		return picMode;
	}

	public static void setTextSize(int textSize) {
		App.textSize = textSize;
	}


	public static int textSize() {
		return textSize;
	}

	/**
	 * TEXT_SIZE_LARGE maps to 3, TEXT_SIZE_SMALL maps to 1, and any other size maps to 2.
	 */
	public static int textSizeParams(){
		return textSize() == Settings.TEXT_SIZE_LARGE ? 3 : textSize() == Settings.TEXT_SIZE_SMALL ? 1 : 2;
	}

	public static void setIsABTest(boolean isABTest) {
		App.isABTest = isABTest;
	}
	public static boolean isABTest() {
		return isABTest;
	}

	/**
	 * With no channel set, each call returns a new default VmPureChannel without storing it, so
	 * changes made to that object are not kept.
	 */
	public static VmPure.VmPureChannel getPureChannel() {
		return pureChannel == null ? new VmPure.VmPureChannel() : pureChannel;
	}

	public static void setPureChannel(VmPure.VmPureChannel pureChannel) {
		App.pureChannel = pureChannel;
	}

	public static boolean isNoAd() {
		return isNoAd;
	}

	public static void setNoAd(boolean noAd) {
		isNoAd = noAd;
	}

	public static VmReadTimes getVmReadTimes() {
		if(vmReadTimes == null) vmReadTimes = VmReadTimes.getInstance();
		return vmReadTimes;
	}

	/**
	 * 开启阅读解锁红包时，受限用户或阅读数据满足条件才展示红包
	 */
	public static boolean isShowRedbagByReadTimes() {
		// With unlockRedBagNews off the result is always true. With it on, a restricted user gets
		// true and any other user gets vmReadTimes.isRedbagShown(); for example
		// unlockRedBagNews=true, isRestrict()=false and isRedbagShown()=false gives false.
		if (ConfigHolder.getConf().unlockRedBagNews) {
			if(vmReadTimes == null) vmReadTimes = VmReadTimes.getInstance();
			return (!isRestrict()) ? vmReadTimes.isRedbagShown() : true;
		}
		return true;
	}

	@Override
	protected void initCurrent() {
		// A missing or empty "apiEnv" preference means production, and the chosen value goes to
		// both ServerUrls and ApiConfig so the two use the same environment.
		String net = Pref.getString("apiEnv");
		if (StringUtil.isEmpty(net)) {
			ServerUrls.setEnv("production");
			ApiConfig.setEnv("production");
		} else {
			ServerUrls.setEnv(net);
			ApiConfig.setEnv(net);
		}
		String apiDev = Pref.getString("api_dev");
		// The "api_dev" value is passed on as it is, even when empty.
		ApiConfig.setBaseUrl(apiDev);
		isFirstInstall = Pref.getBoolean("first_install", true);

		PlayerConfig.setDebug(false);

	}

    @Override
    protected void init() {
		// 当RxJava异常时，不会Crash.
		io.reactivex.plugins.RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {

			@Override
			public void accept(Throwable throwable) throws Exception {
				LogUtils.log("RxJava-ErrorHandler", throwable != null ? throwable.getMessage() : "subscriber error");
			}
		});
        TongdunAgent.initAgent(App.instance(), false);

		Glide.get(getApplication()).setMemoryCategory(MemoryCategory.LOW);

		// Must come before any static accessor such as userId() runs; load() never returns null.
		ownerInfo = OwnerInfo.load();

        com.sensorsdata.analytics.android.sdk.SensorsDataAPI.startWithConfigOptions(App.instance(), new com.sensorsdata.analytics.android.sdk.SAConfigOptions(ServerUrls.getDcsUrl()));
        /* 开启magic保活策略 */
        if (VmConf.getStoredOrNew().appActiveKeepSwitcher) {
            Magic.init(App.instance(), RemoteService.class.getName(), "RemoteService", 120000L);
        } else {
            Magic.disableMagic(App.instance());
        }
        SoundPlayer.init();
        AppInitializer.init();
        LaunchTimes.appStart = System.currentTimeMillis();
        registerActivityLifecycleCallbacks(new ForegroundTracker());
        // 延时启动初始化服务
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InitializeService.startInit(getApplication());
            }
        }, isFirstInstall() ? 0 : (ConfigHolder.getConf().splashDelayTime));

        // getColor(int, Theme) exists from API 23, so older releases use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getApplication().getResources().getColor(R.color.color, null);
        } else {
            getApplication().getResources().getColor(R.color.color);
        }

		initCmGameSdk();
	}

	/**
	 * 初始化小游戏
	 */
	private void initCmGameSdk() {
		// Both the Toutiao ad SDK and the mini-game SDK are set up only on API 23 and above; on
		// older devices neither is initialised.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			TTAdSdk.init(this.getApplication(), new TTAdConfig.Builder()
					.appId("YOUR_TT_APP_ID")
					.useTextureView(true)
					.appName(this.getApplication().getString(R.string.app_name))
					.titleBarTheme(0)
					.allowShowNotify(true)
					.allowShowPageWhenScreenLock(true)
					.debug(false)
					.directDownloadNetworkType(4)
					.supportMultiProcess(false)
					.build());
			com.cmcm.cmgame.gamedata.a_2 gameConfig = new com.cmcm.cmgame.gamedata.a_2();
			gameConfig.a("YOUR_CMGAME_APP_ID");
			gameConfig.b("https://txw-xyx-sdk-svc.cmcm.com");
			com.cmcm.cmgame.gamedata.a_2.a_3 appAdPosId = new com.cmcm.cmgame.gamedata.a_2.a_3();

			// 小游戏广告位
			appAdPosId.a("YOUR_AD_POS_ID_1");
			appAdPosId.e("YOUR_AD_POS_ID_2");
			appAdPosId.b("YOUR_AD_POS_ID_3");
			appAdPosId.c("YOUR_AD_POS_ID_4");
			appAdPosId.d("YOUR_AD_POS_ID_4");
			gameConfig.a(appAdPosId);
			// Passes the game config built above, with its ad positions, and a GlideImageLoader
			// for loading images.
			com.cmcm.cmgame.a_2.b_4.a(this.getApplication(), gameConfig, new GlideImageLoader(),false);
		}
	}

	@Override
    protected void release() {
        ownerInfo = null;
    }

	@Override
	protected String getApplicationId() {
		return "com.xubai.taojinhao";
	}

	public static void logout() {
		// userId() must be read before ownerInfo().clear(), which nulls it. buildTailKeysSwapped() returns
		// four parts.
		String[] data = PushParams.buildTailKeysSwapped(PushParams.lastDigit(userId()));
		PushManager.unbindAll(instance(), userId(), data[0], data[1], data[2], data[3]);
		// clear() also deletes the stored copy through OwnerInfoStore, while fields such as mobile
		// and openId stay in memory.
		ownerInfo().clear();
		AdConfigManager.reset();
		ReadNewsManager.getInstance().release();
		// commit() writes the "hasLogout" flag synchronously, unlike the apply() used in
		// isFirstInstall().
		Pref.edit().putBoolean("hasLogout", true).commit();
		LockScreenRemoteService.stop(App.instance());
	}

	/**
	 * Resets static state in ad loaders, caches, download records and read managers. It does not
	 * touch ownerInfo or the push bindings, unlike logout(), which clears the user.
	 */
	public static void finish() {
		isFirstInstall = false;
		BaiduAdLoader.clear();
		ToutiaoAdManager.clearCaches();
		AdConfigManager.reset();
		ReadNewsManager.getInstance().release();
		DownloadManager2.getInstance().clearRecords();
		ReceiverApps.clearTasks();
		FloatWindowParams.getInstance().reset();
		AdInfoCache.clearAds();
		VmConf.localHotArticle = 0;
		NewsFeedCache2.getInstance().reset();
		WebViewPreloader.clearPending();
		HomeReadTask.firstLoad = true;
		Home.reminderVisible = false;
		AppState.reset();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (newConfig.fontScale != 1)
			getApplication().getResources();
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public Resources getResources(Resources res) {
		// 保持字体大小不变
		Resources resources = super.getResources(res);
		// When the system font scale is not 1, for example 1.15, the configuration is replaced by
		// defaults, which puts fontScale back to 1.0 so text ignores the system setting.
		// setToDefaults resets every other configuration field as well, not only the font scale.
		if (resources.getConfiguration().fontScale != 1) {
			Configuration newConfig = new Configuration();
			newConfig.setToDefaults();// 设置默认
			resources.updateConfiguration(newConfig, resources.getDisplayMetrics());
		}
		return resources;
	}
}
