/*
 * Opens a news item launched from the lock screen. It tags the URL with a lock_screen origin and a
 * source key from NewsFeedCache2, disables swipe-back, and can fetch a lock-screen reading reward
 * and show it as an overlay.
 */
package com.meltezo.xinwenzhuan.controller;

import com.meltezo.xinwenzhuan.helper.NewsFeedCache2;
import com.meltezo.xinwenzhuan.helper.OverlayHelper;
import com.meltezo.xinwenzhuan.helper.UrlBuilder;
import com.meltezo.xinwenzhuan.model.UserInfo;
import com.meltezo.xinwenzhuan.remote.api.NewsApi;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmLockNewsReward;

public class NewsDetailScreen2 extends NewsDetail2 {

    private boolean showReward;

    /**
     * Sets every field, including fromLockScreen, before prepareDetail, which runs last.
     */
    public static NewsDetailScreen2 newInstance(UserInfo item, boolean showReward, String channel, String typeCode) {
        NewsDetailScreen2 f = new NewsDetailScreen2();
        f.url = UrlBuilder.of(item.getUrl())
                .appendCuid()
                .appendParam("typeId", "0")
                .appendParam("origin", "lock_screen")
                .appendParam("source", NewsFeedCache2.getTypeKey(item))
                .appendVersion().getUrl();
        f.newsInfo = item;
        f.showReward = showReward;
        f.sourceExtra = channel;
        f.channelId = typeCode;
        f.fromLockScreen = true;
        f.setSourceTag("lock_screen");
        f.prepareDetail();
        return f;
    }

    @Override
    public void initView() {
        // With no news item, the screen leaves through the host's back press and skips the base
        // setup entirely.
        if (newsInfo == null) {
            getHostActivity().onBackPressed();
        } else {
            super.initView();
            // Swipe-back is disabled, so the screen is left only through back navigation.
            getSwipeBackLayout().setEnableGesture(false);

            // The reward is requested only when showReward was passed; the amount goes to an
            // overlay on the host activity, and this subscriber overrides no error handling.
            if (showReward) {
                NewsApi.getInstance().loadLockScreenReward().subscribe(new ResponseSubscriber(lifecycle) {
                    @Override
                    public void onSuccess(Object o) {
                        handleReward((VmLockNewsReward) o);
                    }

                    public void handleReward(VmLockNewsReward reward) {
                        OverlayHelper.showReward(NewsDetailScreen2.this.getHostActivity(), reward.amount);
                    }
                });
            }
        }
    }
}
