/*
 * Shows a full-screen lock screen over the keyguard. It has a clock and date that update each
 * minute, a looping horizontal pager of prefetched news pages, and a vertical drag that unlocks.
 * When the views are set up, and again on each new intent, it fetches the reward status and then
 * rebuilds the pages from CacheLockNewsService.newsCache. The rebuild runs whether the status
 * request succeeds or fails. Tapping a page opens the news detail and closes the lock screen 300
 * ms later. The settings overlay can switch the lock screen off entirely.
 */
package com.meltezo.xinwenzhuan.screenlock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.lib_http.ApiError;
import com.welvilio.agent.android.harvest.ActivityInfo;
import com.welvilio.agent.android.harvest.Statistics;
import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.helper.EventHelper;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.GlideLoader;
import com.meltezo.xinwenzhuan.helper.ScreenLockHelper;
import com.meltezo.xinwenzhuan.remote.api.NewsApi;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmLockScreenNewsStatus;
import com.meltezo.xinwenzhuan.remote.model.VmNews;
import com.meltezo.xinwenzhuan.utils.UserAgentHolder;
import com.meltezo.xinwenzhuan.view.LockScreenView;
import com.meltezo.xinwenzhuan.view.VarietyImageView;
import com.galriria.base.controller.BaseActivity;
import com.galriria.base.helper.ViewUtils;
import com.galriria.base.view.Overlay;
import com.xubai.taojinhao.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 锁屏界面
 */

@Instrumented
public class LockScreenActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 锁屏标志
     */
    public static class LockFlag {

        public boolean locked;
    }


    /**
     * NEW_TASK is needed when startActivity is called from a context that is not an activity.
     * CLEAR_TOP removes any activities above an existing instance in its task.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, LockScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Holds the chosen news for the current pages. After bindPages doubles it, the same item may
     * appear more than once.
     */
    private List<VmNews.NewsKH> newsList = new ArrayList<>(10);

    @Override
    public int getLayoutId() {
        return R.layout.activity_lock_screen;
    }

    @Override
    public int getRootViewId() {
        return R.id.lock_screen_root;
    }


    // Views
    ViewPager viewPager;
    TextView clockView;
    TextView dateView;
    RelativeLayout rootLayout;
    LockScreenView lockScreenView;
    ImageView settingButton;
    TextView titleView;
    TextView newsTitleView;

    LockPagerAdapter pagerAdapter;

    /**
     * Holds -1 until bindPages sets it to the start position. It is compared with each newly
     * selected page to log the slide direction.
     */
    private int currentPage = -1;

    /**
     * Stays null until a status request succeeds. While it is null, the reward label keeps its
     * layout default and the detail page opens without a reward.
     */
    VmLockScreenNewsStatus newsStatus;

    /**
     * Indexed directly by Calendar.DAY_OF_WEEK, which runs from 1 to 7, so the array needs at
     * least 8 entries and entry 0 is never read.
     */
    String[] weekNames;

    /**
     * Set when the settings overlay opens. The toggle inside the overlay uses it to dismiss the
     * overlay.
     */
    Overlay overlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        ActivityInfo.startTraceActivity(getClass().getName());
        // Hides the navigation bar in immersive mode through the window's layout parameters.
        final Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        window.setAttributes(params);
        super.onCreate(savedInstanceState);
        // SHOW_WHEN_LOCKED lets this activity appear above the keyguard. DISMISS_KEYGUARD
        // dismisses a keyguard that is not secure.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        // 开启硬件加速
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        EventHelper.closeLockScreenNewsDetail()
        ;

        // 加载user agent
        getWindow().getDecorView().post(new Runnable() {

            @Override
            public void run() {
                new Handler().post(new Runnable() {

                    @Override
                    public void run() {

                        UserAgentHolder.getUserAgent();
                    }
                });
            }
        });
        ActivityInfo.endTraceActivity(getClass().getName());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A new intent rebuilds the pages from whatever the prefetch service has cached since the
        // last build.
        refreshNews();
        EventHelper.closeLockScreenNewsDetail();
    }

    @Override
    public void initViews() {
        super.initViews();
        viewPager = (ViewPager) findView(R.id.lock_screen_viewPager);
        clockView = (TextView) findView(R.id.lock_screen_clock);
        dateView = (TextView) findView(R.id.lock_screen_date);
        rootLayout = (RelativeLayout) findView(getRootViewId());
        settingButton = (ImageView) findView(R.id.lock_screen_setting);
        settingButton.setOnClickListener(this);
        titleView = (TextView) findView(com.meltezo.player.R.id.text);

        newsTitleView = (TextView) findView(R.id.news_txw);
        viewPager.setPageTransformer(false, new ScalePageTransformer());
        // Keeps the current page plus 3 on each side, 7 positions in all. bindPages doubles the
        // news until there are at least 7 views (5 items give 10, 3 give 12), so each live
        // position has its own view.
        viewPager.setOffscreenPageLimit(3);

        // Moving to a higher position logs 0 and any other move logs 1. currentPage is then
        // updated, so the next swipe is compared with this one.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                if (currentPage < position) {
                    EventLogger.logSlide(0);
                } else {
                    EventLogger.logSlide(1);
                }

                currentPage = position;
            }
        });

        lockScreenView = (LockScreenView) findView(R.id.lock_screen_view);
        lockScreenView.setOnScrollListener(new LockScreenView.ScrollListener() {

            @Override
            public void onProgress(double progress) {

                // Scales the drag against screen height divided by 7. For example, a drag of one
                // full screen height gives fp of about 0.143: the pager fades to about 0.43 alpha
                // and grows to about 1.14 scale, and the settings button and news title shift by
                // about 14 px. At 1.75 screen heights, fp reaches 0.25 and the pager alpha reaches
                // 0.
                double floatProgress = progress / ViewUtils.getScreenHeight(LockScreenActivity.this) / 7;
                float fp = (float) floatProgress;
                viewPager.setAlpha(1 - 4 * fp);
                viewPager.setScaleX(1 + fp);
                viewPager.setScaleY(1 + fp);

                clockView.setScaleX(1 + fp);
                clockView.setScaleY(1 + fp);

                dateView.setScaleY(1 + fp);
                dateView.setScaleX(1 + fp);

                settingButton.setTranslationX(fp * 100);
                newsTitleView.setTranslationY(-fp * 100);
            }

            @Override
            public void onUnlock() {

                // The fade transition must be set right after finish to take effect for this exit.
                LockScreenActivity.this.finish();
                LockScreenActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                EventLogger.logClick("锁屏新闻页", "滑动解锁");
            }
        });

        // Must be loaded before updateClock, which indexes into it.
        weekNames = getResources().getStringArray(R.array.week_array);

        updateClock();

        // 获取锁屏新闻状态并刷新新闻列表
        refreshNews();
    }


    private void refreshNews() {

        fetchNewsStatus();
    }


    private void updateClock() {

        Calendar calendar = Calendar.getInstance();
        // New formatters are made on each call. SimpleDateFormat is not thread-safe, so local
        // instances avoid any sharing.
        SimpleDateFormat dateFormat = new SimpleDateFormat("M月d日", Locale.CHINA);
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);
        Date date = calendar.getTime();
        int w = calendar.get(Calendar.DAY_OF_WEEK);
        clockView.setText(timeFormat.format(date));
        // The week name is appended directly after the month and day text.
        dateView.setText(dateFormat.format(date) + weekNames[w]);
    }

    @Override
    public void onClick(View v) {

        CrashTrail.getInstance().onClickEventEnter(v, this);
        // Two views share this listener: the settings button and the lock toggle inside the
        // settings overlay.
        switch (v.getId()) {
            case R.id.lock_screen_setting:

                // 用户行为统计
                EventLogger.logClick("锁屏新闻页", "设置");

                // The toggle is shown selected because the lock screen is on while this activity
                // is showing. Its clicks come back to this same onClick.
                overlay = Overlay.create(R.layout.overlay__screen_lock_setting).setOnCreated(new Overlay.OnOverlayCreated() {

                    @Override
                    public void onCreated(Overlay overlay, View view) {
                        ImageView settingsLockToggle = (ImageView) view.findViewById(R.id.settings_lock_toggle);
                        settingsLockToggle.setSelected(true);
                        settingsLockToggle.setOnClickListener(LockScreenActivity.this);
                    }
                }).show(this);
                break;
            case R.id.settings_lock_toggle:
                // 用户行为统计
                EventLogger.logClick("锁屏新闻页", "关闭锁屏");

                // Dismisses the overlay, stops the remote lock service, closes this screen, and
                // then saves the disabled setting.
                overlay.dismiss();
                LockScreenRemoteService.stop(this);
                finish();
                ScreenLockHelper.setScreenLockEnabled(false);
                break;
            default:
                break;
        }
        CrashTrail.getInstance().onClickEventEnd(v, this);

    }

    /**
     * 获取锁屏新闻状态
     * 奖励还是非奖励
     */
    private void fetchNewsStatus() {

        // The status request runs before every rebuild. Both callbacks call bindPages, so pages
        // appear even when the status fails. On failure, newsStatus keeps its previous value,
        // which is null on the first load.
        NewsApi.getInstance()
                .loadLockScreenStatus()
                .subscribe(new ResponseSubscriber<VmLockScreenNewsStatus>(null) {

                    @Override
                    public void onSuccess(VmLockScreenNewsStatus data) {

                        newsStatus = data;
                        bindPages();
                    }

                    @Override
                    public void onApiError(ApiError e) {
                        bindPages();
                    }
                });
    }


    /**
     * 组件新闻列表
     */
    private void bindPages() {

        // Both lists are rebuilt from scratch, so a refresh never keeps pages from an earlier
        // build.
        pageViews.clear();
        newsList.clear();


        // 从新闻预加载Service中获取
        int cacheSize = CacheLockNewsService.newsCache.size();


        // 每次加载5条
        if (cacheSize <= 5) {
            // With 5 or fewer cached items, every item is taken in stored order, whether or not
            // its picture finished preloading.
            newsList.addAll(CacheLockNewsService.newsCache);
        } else {

            // With more than 5 cached items, the loop walks back from the most recently added item
            // and takes only items whose picture is marked cached, stopping at 5. The result is
            // newest first, and it can hold fewer than 5 items, or none, if few pictures are
            // ready.
            for (int i = cacheSize - 1; i >= 0; i--) {


                VmNews.NewsKH news = CacheLockNewsService.newsCache.get(i);
                if (newsList.size() == 5) {
                    break;
                }

                if (news.isCached && newsList.size() != 5) {
                    newsList.add(news);
                }
            }
        }


        // 将新闻复制追加到原列表，直到至少有 7 条（ViewPager 同时保留的页数）
        while (!newsList.isEmpty() && newsList.size() < 7) {
            // Each pass doubles the list, so 1 item grows to 2, 4 and then 8, and 4 items grow to
            // 8. The isEmpty check keeps an empty cache from looping forever.
            newsList.addAll(newsList);
        }

        // After doubling, every item appears at least twice and each copy gets its own inflated
        // view.
        for (final VmNews.NewsKH news : newsList) {

            // Inflated with no parent, because the adapter attaches the view to the pager later.
            final LinearLayout v = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.lock_screen__pager_item,
                    null, false);


            TextView title = (TextView) v.findViewById(R.id.lock_screen_item_title);


            title.setText(news.getTitle());

            TextView reward = (TextView) v.findViewById(R.id.lock_screen_reward);

            // With no status, the reward label keeps whatever visibility the layout gives it.
            if (newsStatus != null) {
                reward.setVisibility(newsStatus.hasReward() ? View.VISIBLE : View.GONE);
            }

            final VarietyImageView imageView = (VarietyImageView) v.findViewById(R.id.lock_screen_item_image);
            // Loads through the application context, so the request is not tied to this activity's
            // lifecycle. The RESOURCE disk strategy matches the one the prefetch service used.
            // default_bg shows while the picture loads and if it fails. The decoded bitmap goes
            // straight to the custom image view.
            GlideLoader.with(App.instance()).asBitmap().load(news.lockPic).apply(new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .placeholder(R.mipmap.default_bg).error(R.mipmap.default_bg)).into(new SimpleTarget<Bitmap>() {

                                                             @Override
                                                             public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                                                                 imageView.setmBitmap(bitmap);
                                                             }
                                                         }
            );

            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    CrashTrail.getInstance().onClickEventEnter(v, LockScreenActivity.class);
                    Map<String, String> map = new HashMap<>(2);
                    map.put("article_id", news.getId());
                    // indexOf returns the first match, so every copy of an item reports its first
                    // position, counted from 1. For example, 3 items are doubled to 12; the view
                    // at index 6 is a copy of item 0 and reports "1". The int sum is worked out
                    // before the concatenation, so index 2 gives "3".
                    map.put("type", newsList.indexOf(news)+1 + "");
                    EventLogger.logClickWithParams("锁屏新闻页", "内容", map);
                    LockScreenNewsDetailActivity.launch(LockScreenActivity.this, news, newsStatus == null ? false :
                            newsStatus.hasReward());
                    // The lock screen closes 300 ms after the detail page is launched, not at
                    // once.
                    v.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            LockScreenActivity.this.finish();
                        }
                    }, 300);
                    CrashTrail.getInstance().onClickEventEnd(v, LockScreenActivity.class);
                }
            });

            pageViews.add(v);
        }

        // update data
        pagerAdapter = new LockPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // Starting far from 0 lets the user swipe backwards a long way. Because the start is a
        // multiple of the view count, it maps to view 0: 10 views start at position 1000, and 1000
        // % 10 is 0.
        viewPager.setCurrentItem(pageViews.size() * 100);
        // Syncs the last-selected position with the start position, so the first real swipe is
        // compared against it.
        currentPage = pageViews.size() * 100;
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Holds one inflated view per newsList entry. The adapter maps each pager position onto this
     * list by modulo.
     */
    private List<LinearLayout> pageViews = new ArrayList<>(10);

    private class LockPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // 伪无限循环
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Returns no page when the cache gave no news, so nothing is added to the pager.
            if (pageViews.size() == 0) {
                return null;
            }

            // The modulo wraps the pseudo-infinite position onto a real view; for example,
            // position 1003 with 10 views shows view 3.
            int newPosition = position % pageViews.size();
            View view = pageViews.get(newPosition);
            // A view that already has a parent can't be added again, so it is removed from the
            // container first.
            if (view.getParent() != null) {
                container.removeView(view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged destroy every live page and instantiate it
            // again.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }


    /**
     * 对页面进行缩放
     */
    private class ScalePageTransformer implements ViewPager.PageTransformer {

        float minScale = 0.12f;

        @Override
        public void transformPage(View view, float position) {

            // The scale shrinks by 0.12 for each page of distance from the centre. Position 0
            // gives 1, ±1 gives 0.88 and ±2 gives 0.76. The clamp keeps the value between 0.12 and
            // 1.
            float scaleFactor = clamp(1 - Math.abs(minScale * position), 0.12f, 1f);
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        }

        /**
         * 限定取值范围
         */
        public float clamp(float val, float min, float max) {
            return Math.min(max, Math.max(min, val));
        }
    }

    @Override
    public void onBackPressed() {
        // Back is passed on only when there is no navigator or it reports a current fragment.
        // Otherwise the press is ignored, so back alone doesn't leave the lock screen.
        if (navigator == null || navigator.findCurrentFragment() != null) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // The clock and date follow the time while the lock screen shows: the system ticks each minute.
    private final BroadcastReceiver clockTicker = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // ACTION_TIME_TICK arrives each minute, and each tick rewrites both the time and the
            // date.
            updateClock();
        }
    };

    @Override
    protected void onResume() {
        ActivityInfo.resumeActivity(getClass().getName());
        super.onResume();
        // Refreshes the clock at once, because ticks only arrive at minute boundaries and any
        // ticks during a pause were missed.
        updateClock();
        // Registered here and unregistered in onPause as a pair. Unregistering a receiver that was
        // never registered would throw.
        registerReceiver(clockTicker, new IntentFilter(Intent.ACTION_TIME_TICK));
        Statistics.onPageStart("LockScreenActivity", "LockScreenActivity");
        ActivityInfo.endResumeTrace(getClass().getName());
    }


    @Override
    protected void onPause() {
        ActivityInfo.pauseActivity(getClass().getName());
        super.onPause();
        unregisterReceiver(clockTicker);
        Statistics.onPageEnd("LockScreenActivity", "LockScreenActivity");
        ActivityInfo.endPauseActivity(getClass().getName());
    }

    @Override
    public void finish() {
        super.finish();
        ActivityInfo.finishActivity(getClass().getName());
    }

    @Override
    public void onRestart() {
        /**
         * bonree埋点
         */
        ActivityInfo.onReStartTrace(getClass().getName());
        super.onRestart();
    }

    @Override
    public void onStart() {
        /**
         * bonree埋点
         */
        ActivityInfo.onStartTrace(getClass().getName());
        super.onStart();
        ActivityInfo.endStartTrace(getClass().getName());
    }

    @Override
    public void onStop() {
        super.onStop();
        /**
         * bonree埋点
         */
        ActivityInfo.stopActivity();
    }

}
