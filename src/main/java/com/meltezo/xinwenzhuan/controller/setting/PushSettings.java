/*
 * Shows weather and article push-notification toggles whose state lives on the server. initView
 * styles the two labels, registers click listeners and then calls loadPushState, which copies the
 * server's flags into the two boolean fields and the toggles' selected state. A tap on an enabled
 * toggle first shows a close-reminder dialog, and only its confirm action sends the "off" request.
 * A tap on a disabled toggle sends the "on" request directly. The fields and icons change only in
 * a request's onSuccess, so the screen shows what the server last accepted.
 */
package com.meltezo.xinwenzhuan.controller.setting;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.OverlayHelper;
import com.meltezo.xinwenzhuan.helper.SpanBuilder;
import com.meltezo.xinwenzhuan.remote.api.ChannelApi;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmPushState;
import com.galriria.base.Action;
import com.galriria.base.controller.BaseFragment;
import com.xubai.taojinhao.R;

/**
 * 推送设置页，可设置天气和阅读推送。
 */
@Instrumented
public class PushSettings extends BaseFragment implements View.OnClickListener {

    /** 是否开启天气推送 */
    private boolean weatherEnabled;
    /** 是否开启阅读推送 */
    private boolean articleEnabled;
    /** 天气推送开关图标 */
    private ImageView weatherToggle;
    /** 阅读推送开关图标 */
    private ImageView articleToggle;

    public static PushSettings newInstance() {
        return new PushSettings();
    }

    @Override
    public int getLayoutId() {
        return R.layout.push_settings;
    }

    @Override
    public void initView() {
        // Each label below is built with SpanBuilder, which applies size 16 and colour #333333
        // only to the span range 0..4 of its string resource, so any text past that range keeps
        // the TextView's own style.
        getTitleBar().setTitle(R.string.setting_push);

        ((TextView) findView(R.id.push_weather))
                .setText(SpanBuilder.create(getString(R.string.setting_weather))
                        .setAbsoluteSize(16, 0, 4)
                        .setForegroundColor(Color.parseColor("#333333"), 0, 4)
                        .build());

        ((TextView) findView(R.id.push_article))
                .setText(SpanBuilder.create(getString(R.string.setting_article))
                        .setAbsoluteSize(16, 0, 4)
                        .setForegroundColor(Color.parseColor("#333333"), 0, 4)
                        .build());

        // The containers and the toggles all get this class as listener, but onClick's switch has
        // cases only for the two toggle ids, so a tap on a container falls through with no effect
        // beyond the CrashTrail calls.
        View weatherContainer = findView(R.id.push_weather_container);
        View articleContainer = findView(R.id.push_article_container);
        // The toggles are kept in fields because the asynchronous callbacks in loadPushState and
        // the setters need them later to update the selected state.
        weatherToggle = (ImageView) findView(R.id.push_weather_toggle);
        articleToggle = (ImageView) findView(R.id.push_article_toggle);
        weatherContainer.setOnClickListener(this);
        articleContainer.setOnClickListener(this);
        weatherToggle.setOnClickListener(this);
        articleToggle.setOnClickListener(this);

        // This runs last so both toggle fields are assigned before the response can write to them.
        loadPushState();
    }

    @Override
    public void onLazyLoad() {

    }

    @Override
    public void refresh() {

    }

    @Override
    public void onClick(View v) {
        // Every click is bracketed by CrashTrail enter and end calls, with the switch in between.
        CrashTrail.getInstance().onClickEventEnter(v, PushSettings.class);
        switch (v.getId()) {
            case R.id.push_weather_toggle:
                // 天气推送开关
                if (weatherEnabled) {
                    // Turning weather push off needs confirmation. The first Action confirms and
                    // sends the request, and the second only logs the "暂不" choice, so cancelling
                    // leaves both the field and the icon unchanged.
                    OverlayHelper.showCloseReminder(PushSettings.this,
                            new Action() {
                                @Override
                                public void onAction() {
                                    setWeatherPush(false);
                                    EventLogger.logClick("推送设置页弹窗", "狠心关闭");
                                }
                            }, new Action() {
                                @Override
                                public void onAction() {
                                    EventLogger.logClick("推送设置页弹窗", "暂不");
                                }
                            });
                } else {
                    // Turning it on needs no dialog and goes straight to the server.
                    setWeatherPush(true);
                }
                // This is logged on every weather-toggle tap, whichever branch ran and before the
                // dialog is answered.
                EventLogger.logClick("推送设置页", "天气推送");
                break;
            case R.id.push_article_toggle:
                // 阅读推送开关
                if (articleEnabled) {
                    // Same confirm-before-off flow for article push. Its confirm action does not
                    // log a click, but its cancel action does.
                    OverlayHelper.showCloseReminder(PushSettings.this,
                            new Action() {
                                @Override
                                public void onAction() {
                                    setArticlePush(false);
                                }
                            }, new Action() {
                                @Override
                                public void onAction() {
                                    EventLogger.logClick("推送设置页弹窗", "暂不");
                                }
                            });
                } else {
                    setArticlePush(true);
                }
                break;
        }
        CrashTrail.getInstance().onClickEventEnd(v, PushSettings.class);
    }

    private void loadPushState() {
        // The subscriber takes the fragment's lifecycle, which ties the callback to this page.
        ChannelApi.getInstance().getPushState().subscribe(new ResponseSubscriber<VmPushState>(lifecycle) {
            @Override
            public void onSuccess(VmPushState result) {
                // The server's answer overwrites both local flags, and the toggles mirror them
                // through setSelected.
                weatherEnabled = result.isWeatherOn();
                articleEnabled = result.isArticleOn();
                weatherToggle.setSelected(weatherEnabled);
                articleToggle.setSelected(articleEnabled);
            }
        });
    }

    /**
     * 设置天气推送
     *
     * @param enabled 是否开启天气推送
     */
    private void setWeatherPush(final boolean enabled) {
        // enabled is final so the callback can read it. The returned string is ignored, and on
        // failure the field and icon keep their previous values.
        ChannelApi.getInstance().setWeatherPush(enabled)
                .subscribe(new ResponseSubscriber<String>(lifecycle) {
                    @Override
                    public void onSuccess(String s) {
                        weatherEnabled = enabled;
                        weatherToggle.setSelected(enabled);
                    }
                });
    }

    /**
     * 设置文章推送
     *
     * @param enabled 是否开启文章推送
     */
    private void setArticlePush(final boolean enabled) {
        // Same pattern as setWeatherPush, applied to the article flag and toggle.
        ChannelApi.getInstance().setArticlePush(enabled)
                .subscribe(new ResponseSubscriber<String>(lifecycle) {
                    @Override
                    public void onSuccess(String s) {
                        articleEnabled = enabled;
                        articleToggle.setSelected(enabled);
                    }
                });
    }
}
