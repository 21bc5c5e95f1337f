/*
 * Shows a news article opened from a push message: it builds the detail URL from the PushMsg,
 * fetches the full article to replace a placeholder, and five seconds after the view is set up
 * requests a push-reading reward, which it shows as an overlay. On one ROM type, when the app was
 * flagged as killed with the screen off, it may also show a guide that opens the system
 * power-management screen. That guide is gated by a 30-day cooldown and by how often push articles
 * were opened. The timing state lives in Pref keys that initView, shouldShowPowerGuide and
 * showPowerGuide read and write in turn.
 */
package com.meltezo.xinwenzhuan.controller;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;

import com.android.lib_http.ApiError;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.IntentUtils;
import com.meltezo.xinwenzhuan.helper.OverlayHelper;
import com.meltezo.xinwenzhuan.helper.UrlBuilder;
import com.meltezo.xinwenzhuan.push.intent.PushMsg;
import com.meltezo.xinwenzhuan.remote.api.NewsApi;
import com.meltezo.xinwenzhuan.remote.api.RewardApi;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmMessageReward;
import com.meltezo.xinwenzhuan.remote.model.VmNews;
import com.meltezo.xinwenzhuan.utils.RomUtils;
import com.galriria.base.Action;
import com.galriria.base.StringUtil;
import com.galriria.base.helper.Pref;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class NewsDetailPush2 extends NewsDetail2 {

    /**
     * Article id copied from the push message; requestNewsDetail uses it to fetch the full
     * article.
     */
    private String articleId;
    private PushMsg pushMsg;

    private Handler handler;
    private Runnable rewardRunnable;
    /**
     * Guards requestPushReward so that each fragment instance sends the reward request at most
     * once.
     */
    private boolean rewardRequested;

    /**
     * Sets url, source fields and a placeholder NewsKH holding only id and title, so the base
     * class has newsInfo before the real article arrives; prepareDetail runs last, after every
     * field is set.
     */
    public static NewsDetailPush2 newInstance(PushMsg pushMsg, String from) {
        NewsDetailPush2 f = new NewsDetailPush2();
        f.url = UrlBuilder.of(pushMsg.url)
                .appendCuid()
                .appendParam("typeId", "0")
                .appendParam("origin", from).appendParam("source", from).appendVersion().getUrl();
        f.sourceExtra = "推送";
        f.channelId = "0";
        f.articleId = pushMsg.article_id;
        f.pushMsg = pushMsg;
        f.setSourceTag(from);

        final VmNews.NewsKH news = new VmNews.NewsKH();
        news.id = pushMsg.article_id;
        news.title = pushMsg.title;
        f.newsInfo = news;
        f.prepareDetail();
        return f;
    }

    public PushMsg getPushMsg() {
        return pushMsg;
    }

    @Override
    public void initView() {
        // Starts the fetch before super.initView. On success newsInfo is replaced only when the
        // returned item has a non-empty id, so an empty reply keeps the placeholder; API errors
        // are ignored.
        requestNewsDetail();
        super.initView();

        // The runnable is kept in a field so onDestroy can remove it from this handler.
        handler = new Handler();
        rewardRunnable = new Runnable() {
            @Override
            public void run() {
                requestPushReward();
            }
        };
        // Fires requestPushReward 5000 ms after the view is set up, unless onDestroy removes it
        // first.
        handler.postDelayed(rewardRunnable, 5000);

        // Evaluated before open_push_time is rewritten below, so the check compares today with the
        // previous push open, not with this one.
        if (shouldShowPowerGuide()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showPowerGuide();
                }
            }, 1000);
        }

        // Records this open; the next call to shouldShowPowerGuide reads it as the last open time.
        Pref.edit().putLong("open_push_time", System.currentTimeMillis()).apply();
    }

    private void requestNewsDetail() {
        NewsApi.getInstance().loadNewsFeedItem(articleId).subscribe(new ResponseSubscriber(lifecycle) {
            @Override
            public void onSuccess(Object o) {
                handleNewsDetail((VmNews.NewsKH) o);
            }

            public void handleNewsDetail(VmNews.NewsKH news) {
                if (StringUtil.isNotEmpty(news.getId())) {
                    newsInfo = news;
                }
            }

            @Override
            public void onApiError(ApiError apiError) {
            }
        });
    }

    private void requestPushReward() {
        if (!rewardRequested) {
            rewardRequested = true;
            RewardApi.getInstance().loadMessageReward(pushMsg).subscribe(new ResponseSubscriber(lifecycle) {
                @Override
                public void onSuccess(Object o) {
                    handleReward((VmMessageReward) o);
                }

                public void handleReward(VmMessageReward vmMessageReward) {
                    OverlayHelper.showRewardWithCallback(NewsDetailPush2.this, vmMessageReward.gold);
                }
            });
        }
    }

    /**
     * Returns true only on the checked ROM type, with is_screen_off_died set, and once 30 days
     * (2,592,000,000 ms) have passed since open_power_guide_time (0 if never shown). It has side
     * effects: every call that passes those checks may bump the Pref counters.
     */
    private boolean shouldShowPowerGuide() {
        boolean should = false;
        if (RomUtils.getRomType() == RomUtils.RomType.FuntouchOS) {
            boolean isOSdied = Pref.getBoolean("is_screen_off_died", false);
            if (isOSdied) {
                long lastShowTime = Pref.getLong("open_power_guide_time", 0);
                if (lastShowTime + 1000L * 3600 * 24 * 30 <= System.currentTimeMillis()) {
                    //30天没有弹过后才有机会弹
                    //每天打开推送超过两次才有机会弹
                    DateFormat format = new SimpleDateFormat("yyMMdd", Locale.CHINA);
                    // yyMMdd strings compare by calendar day. When open_push_time is absent it
                    // defaults to now, so last equals today.
                    String last = format.format(new Date(Pref.getLong("open_push_time", System.currentTimeMillis())));
                    String today = format.format(System.currentTimeMillis());
                    // Same-day open: the stored count goes up by one. On the third counted open
                    // (stored 2, becomes 3) the count resets to 0 and the method returns true at
                    // once, skipping the day counter.
                    if (last.equals(today)) {
                        int count = Pref.getInt("open_push_count_oneday", 0) + 1;
                        Pref.edit().putInt("open_push_count_oneday", count).apply();
                        if (count == 3) {
                            Pref.edit().putInt("open_push_count_oneday", 0).apply();
                            return true;
                        }
                    }
                    // Adding 24 hours to the last open and comparing it with today tells whether
                    // the last open was yesterday. For example, a last open at 23:00 on day D
                    // matches any time on day D+1. When the day count reaches 2, it resets and the
                    // result becomes true.
                    String yesterday = format.format(new Date(Pref.getLong("open_push_time", System.currentTimeMillis()) + 1000L * 3600 * 24));
                    if (yesterday.equals(today)) {
                        int count = Pref.getInt("open_push_count_day", 0) + 1;
                        Pref.edit().putInt("open_push_count_day", count).apply();
                        if (count == 2) {
                            Pref.edit().putInt("open_push_count_day", 0).apply();
                            should = true;
                        }
                    }
                }
            }
        }
        return should;
    }

    /**
     * Logs the impression with type 0 and builds an explicit intent for a system power-management
     * activity. Only when the host activity is attached and the intent resolves does it stamp
     * open_power_guide_time, which starts the 30-day cooldown, and show the one-button overlay.
     */
    private void showPowerGuide() {
        Map<String, String> extra = new HashMap<>(1);
        extra.put("type", "0");
        EventLogger.logClickWithParams("新闻详情页", "高耗电引导", extra);

        final Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.vivo.abe", "com.vivo.applicationbehaviorengine.ui.ExcessivePowerManagerActivity"));
        if (getActivity() != null) {
            if (IntentUtils.canResolve(getActivity(), intent)) {
                Pref.edit().putLong("open_power_guide_time", System.currentTimeMillis()).apply();
                OverlayHelper.showOneButtonWithTitle(NewsDetailPush2.this
                        , "温馨提示", "别让大额奖励偷偷溜走，开启后台运行，每天金币拿到手软！"
                        , "去开启", new Action() {
                            @Override
                            public void onAction() {
                                // The button tap is logged with type 1. startActivity is wrapped
                                // because the launch can throw; the exception is only printed.
                                Map<String, String> extra = new HashMap<>(1);
                                extra.put("type", "1");
                                EventLogger.logClickWithParams("新闻详情页", "高耗电引导", extra);

                                try {
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                // Clears the flag right after the overlay is shown, so shouldShowPowerGuide
                // returns false until the flag is set again.
                Pref.edit().putBoolean("is_screen_off_died", false).apply();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the pending reward runnable stops a reward request from firing after the
        // fragment is destroyed.
        if (handler != null) {
            handler.removeCallbacks(rewardRunnable);
            handler = null;
            rewardRunnable = null;
        }
    }
}
