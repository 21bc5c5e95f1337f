/*
 * Shows one news item in a full-screen activity opened from the lock screen. launch packs the item
 * and a reward flag into the intent, initData reads them back and opens a detail fragment through
 * the base class's navigator, and a missing item or a back press on the last fragment sends the
 * user to the main activity without the welcome screen. While an item is shown, the activity is
 * registered on the default EventBus so that a posted close string can finish it. Each lifecycle
 * method wraps its super call with tracing and page-statistics calls.
 */
package com.meltezo.xinwenzhuan.screenlock;

import android.content.Intent;
import android.os.Bundle;

import com.welvilio.agent.android.harvest.ActivityInfo;
import com.welvilio.agent.android.harvest.Statistics;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.meltezo.xinwenzhuan.controller.MainActivity;
import com.meltezo.xinwenzhuan.controller.NewsDetailScreen2;
import com.meltezo.xinwenzhuan.remote.model.VmNews;
import com.galriria.base.controller.BaseActivity;
import com.galriria.base.controller.ControllerState;
import com.galriria.base.controller.Navigator;
import com.xubai.taojinhao.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Instrumented
public class LockScreenNewsDetailActivity extends BaseActivity {

    /**
     * initData reads both extras back under the same keys, "news" and "hasReward", and the fade
     * animations apply to this launch.
     */
    public static void launch(BaseActivity activity, VmNews.NewsKH newsKH, boolean hasReward) {
        Intent intent = new Intent(activity, LockScreenNewsDetailActivity.class);
        intent.putExtra("news", newsKH);
        intent.putExtra("hasReward", hasReward);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void initData() {
        super.initData();

        VmNews.NewsKH newsKH = (VmNews.NewsKH) getIntent().getSerializableExtra("news");
        boolean hasReward = getIntent().getBooleanExtra("hasReward", false);
        // Without an item there is nothing to show, so the activity closes and hands over to the
        // main activity.
        if (newsKH == null) {
            finish();
            this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            MainActivity.launchSkippingWelcome(this);
        } else {
            showFragment(NewsDetailScreen2.newInstance(newsKH, hasReward, newsKH.typeName, newsKH.typeId));
            // Registration happens only on this branch, after the fragment is opened, and is
            // paired with the unregister in onDestroy.
            EventBus.getDefault().register(this);
        }
    }

    public void showFragment(ControllerState fragment) {
        try {
            navigator.openFragment(fragment, getRootViewId());
        } catch (Navigator.NavigationException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // With one fragment on the stack, back leaves the activity and reopens the main activity
        // instead of emptying the stack. With deeper stacks, the current fragment is offered the
        // press first.
        if (navigator.getStackSize() == 1) {
            finish();
            this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            MainActivity.launchSkippingWelcome(this);
        } else {
            if (navigator != null) {
                ControllerState current = navigator.findCurrentFragment();
                if (current != null && current.consumeBackPress()) {
                    return;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String action) {
        // Any other string posted on the bus is ignored.
        if (action.equals("close_lock_screen_news_detail_activity")) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        // The tracing calls bracket super.onResume, and page statistics start after it, paired
        // with onPageEnd in onPause under the same page name.
        ActivityInfo.resumeActivity(this.getClass().getName());
        super.onResume();
        Statistics.onPageStart("LockScreenNewsDetailActivity", "LockScreenNewsDetailActivity");
        ActivityInfo.endResumeTrace(this.getClass().getName());
    }

    @Override
    protected void onPause() {
        ActivityInfo.pauseActivity(this.getClass().getName());
        super.onPause();
        Statistics.onPageEnd("LockScreenNewsDetailActivity", "LockScreenNewsDetailActivity");
        ActivityInfo.endPauseActivity(this.getClass().getName());
    }

    @Override
    public void finish() {
        super.finish();
        ActivityInfo.finishActivity(this.getClass().getName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ActivityInfo.startTraceActivity(this.getClass().getName());
        super.onCreate(savedInstanceState);
        ActivityInfo.endTraceActivity(this.getClass().getName());
    }

    @Override
    public void onRestart() {
        ActivityInfo.onReStartTrace(this.getClass().getName());
        super.onRestart();
    }

    @Override
    public void onStart() {
        ActivityInfo.onStartTrace(this.getClass().getName());
        super.onStart();
        ActivityInfo.endStartTrace(this.getClass().getName());
    }

    @Override
    public void onStop() {
        super.onStop();
        ActivityInfo.stopActivity();
    }
}
