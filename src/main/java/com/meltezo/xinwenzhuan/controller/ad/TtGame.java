/*
 * Hosts a mini-game page and grants gold once a play session has lasted long enough. initView
 * registers this fragment as the callback a and creates a 61-second countdown. The first callback
 * starts the countdown, and its finish sets finished. On destroy, if the countdown finished and
 * gameId is set, the fragment requests gold for the game and shows the reward on the host
 * activity. It then resets the flag and cancels the timer.
 */
package com.meltezo.xinwenzhuan.controller.ad;

import android.os.CountDownTimer;

import com.cmcm.cmgame.b_2;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.OverlayHelper;
import com.meltezo.xinwenzhuan.remote.api.TaskService;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.galriria.base.StringUtil;
import com.galriria.base.controller.BaseFragment;
import com.xubai.taojinhao.R;

public class TtGame extends BaseFragment implements b_2 {
    private String gameId;
    private CountDownTimer timer;
    /**
     * Set only when the countdown completes, and reset after the reward request is sent.
     */
    private boolean finished;
    /**
     * Ensures the countdown is started at most once, no matter how many callbacks arrive.
     */
    private boolean started;

    public static TtGame newInstance() {
        // An empty id means no reward request is ever sent, because onDestroy checks gameId first.
        return newInstanceWithId("");
    }

    public static TtGame newInstanceWithId(String gid) {
        TtGame fragment = new TtGame();
        fragment.gameId = gid;
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.tt_game;
    }

    @Override
    public void initView() {
        getTitleBar().setTitle("小游戏");
        com.cmcm.cmgame.a_2.b_4.b();
        com.cmcm.cmgame.a_2.b_4.a(this);
        // Runs for 61000 ms with 1000 ms ticks. The ticks do nothing, so only onFinish affects the
        // reward.
        timer = new CountDownTimer(61000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                finished = true;
            }
        };
    }

    @Override
    public void onLazyLoad() {
    }

    @Override
    public void refresh() {
    }

    @Override
    public void a(String event, String param) {
        EventLogger.logClick("头条小游戏页", event);
        // Only the first event starts the timer, and later events are only logged.
        if (!started) {
            timer.start();
            started = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // gameId goes through Integer.parseInt, so any non-empty id has to be numeric.
        if (finished && StringUtil.isNotEmpty(gameId)) {
            final android.support.v4.app.FragmentActivity host = getHostActivity(); // the page's lifecycle is disposed by now, and the answer comes after it is gone
            TaskService.getInstance()
                    .addGoldForLuckyReadAd(Integer.parseInt(gameId), "")
                    .subscribe(new ResponseSubscriber<Integer>(null) {
                        @Override
                        public void onSuccess(Integer goldAdd) {
                            grantReward(goldAdd);
                        }

                        private void grantReward(int goldAdd) {
                            OverlayHelper.showReward(host, goldAdd);
                        }
                    });
            // Cleared after the request is sent, so a second onDestroy does not send the request
            // again.
            finished = false;
        }
        // Cancels the countdown, so onFinish cannot fire once the page is gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
