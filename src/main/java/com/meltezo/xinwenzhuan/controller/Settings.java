package com.meltezo.xinwenzhuan.controller;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.controller.env.EasterAgg;
import com.meltezo.xinwenzhuan.controller.setting.PushSettings;
import com.meltezo.xinwenzhuan.controller.setting.UpdateMobile;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.ScreenLockHelper;
import com.meltezo.xinwenzhuan.overlay.OverlayDialogs;
import com.meltezo.xinwenzhuan.screenlock.LockScreenRemoteService;
import com.galriria.base.Callback;
import com.galriria.base.StringUtil;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.controller.ControllerState;
import com.galriria.base.helper.Pref;
import com.galriria.base.helper.ViewUtils;
import com.xubai.taojinhao.R;

/**
 * 设置: push settings, picture mode, changing the phone number, the lock-screen news switch and
 * About. Touching the logo and then, within 3 seconds, the version opens the hidden debug page.
 * The article text size (App.textSize) is chosen in the font overlay that the article page also
 * opens; the sizes are defined here.
 */
public class Settings extends BaseFragment implements View.OnClickListener {

    /**
     * Article text sizes (px in the article page, sp in comments).
     */
    public static final int TEXT_SIZE_SMALL = 16;
    public static final int TEXT_SIZE_MEDIUM = 18;
    public static final int TEXT_SIZE_LARGE = 20;
    /**
     * Size until the user picks one.
     */
    public static final int defaultTextSize = TEXT_SIZE_MEDIUM;

    /**
     * Pref key of the lock-screen news switch, shared with ScreenLockHelper.
     */
    static final String KEY_SCREEN_LOCK = "IS_OPEN_SCREEN_LOCK";

    /**
     * The task whose link ("ne://open-settings?taskId=") opened the page, or -1.
     */
    private int taskId = -1;
    private ImageView lockToggle;

    public static Settings newInstance() {
        return new Settings();
    }

    public static Settings newInstance(int taskId) {
        Settings settings = new Settings();
        settings.taskId = taskId;
        return settings;
    }

    @Override
    public int getLayoutId() {
        return R.layout.settings;
    }

    @Override
    public void initView() {
        getTitleBar().setTitle("设置");
        findView(R.id.settings_push).setOnClickListener(this);
        findView(R.id.settings_font).setOnClickListener(this);
        findView(R.id.settings_picture_mode).setOnClickListener(this);
        findView(R.id.settings_about).setOnClickListener(this);
        View mobile = findView(R.id.settings_mobile);
        if (StringUtil.isNotEmpty(App.mobile())) {
            mobile.setOnClickListener(this);
        } else {
            ViewUtils.hide(mobile);
        }
        lockToggle = findView(R.id.settings_lock_toggle);
        lockToggle.setSelected(Pref.getBoolean(KEY_SCREEN_LOCK, false));
        lockToggle.setOnClickListener(this);
        ((TextView) findView(R.id.version)).setText("版本号: 3.5.5.5");
        EasterAgg.bindTouchListeners(this, findView(R.id.logo), findView(R.id.version));

        if (taskId == -1) {
            EventLogger.logPageView("设置页");
        } else {
            EventLogger.logPageOrigin("设置页", String.valueOf(taskId));
        }
    }

    @Override
    public void refresh() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.settings_push:
                open(PushSettings.newInstance());
                EventLogger.logClick("设置页", "推送设置");
                break;
            case R.id.settings_font:
                // The overlay stores the size chosen (App.textSize, Pref "textSize"); pages opened
                // later read it.
                OverlayDialogs.showFontSettings(this, false, true, null, new Callback<Integer>() {
                    @Override
                    public void onResult(Integer size) {
                    }
                }, null);
                EventLogger.logClick("设置页", "字体大小");
                break;
            case R.id.settings_picture_mode:
                open(PictureMode.newInstance(App.picMode()).setResultListener(new ControllerState.ResultListener() {
                    @Override
                    public void onResult(ControllerState.ResultHolder result) {
                        if (result.isSuccess() && result.getData() instanceof Integer) {
                            int mode = (Integer) result.getData();
                            App.setPicMode(mode);
                            Pref.edit().putInt("pictureModeKey", mode).apply();
                        }
                    }
                }));
                EventLogger.logClick("设置页", "图片模式");
                break;
            case R.id.settings_mobile:
                open(new UpdateMobile());
                EventLogger.logClick("设置页", "更换手机号");
                break;
            case R.id.settings_lock_toggle:
                boolean enabled = !lockToggle.isSelected();
                lockToggle.setSelected(enabled);
                ScreenLockHelper.setScreenLockEnabled(enabled);
                if (enabled) {
                    LockScreenRemoteService.start(getHostActivity());
                } else {
                    LockScreenRemoteService.stop(getHostActivity());
                }
                EventLogger.logClick("设置页", enabled ? "开启锁屏" : "关闭锁屏");
                break;
            case R.id.settings_about:
                open(About.newInstance());
                EventLogger.logClick("设置页", "关于");
                break;
        }
    }
}
