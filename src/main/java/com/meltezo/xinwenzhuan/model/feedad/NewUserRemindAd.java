/*
 * Shows a new-user task card in one of three states taken from a VmNewUserRemindTask, and handles
 * the tap on it through showGuide. onBind and showGuide make the same three-way choice: a one-yuan
 * cash-out prompt, a claim-gold prompt, or a read-more prompt. The cash-out state is gated per
 * day. showGuide writes today's day-of-year under the remind-task key, so onBind and showGuide
 * fall through to the gold or read branches for the rest of that day. The default of -1 never
 * equals a day-of-year, so the cash-out prompt appears the first time.
 */
package com.meltezo.xinwenzhuan.model.feedad;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.controller.BrowserRefreshable;
import com.meltezo.xinwenzhuan.controller.BrowserTXW;
import com.meltezo.xinwenzhuan.controller.Guide1;
import com.meltezo.xinwenzhuan.controller.TabBase;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.OverlayHelper;
import com.meltezo.xinwenzhuan.helper.RequestSigner;
import com.meltezo.xinwenzhuan.helper.ServerUrls;
import com.meltezo.xinwenzhuan.helper.UrlBuilder;
import com.meltezo.xinwenzhuan.helper.Helpers.PrefKeys;
import com.meltezo.xinwenzhuan.remote.model.VmNewUserRemindTask;
import com.meltezo.xinwenzhuan.viewholder.feed.NewUserTaskVH;
import com.galriria.base.helper.DateTimeUtils;
import com.galriria.base.helper.Pref;
import com.galriria.base.view.Overlay;
import com.xubai.taojinhao.R;

import java.util.Locale;

public class NewUserRemindAd extends RewardAdBase {
    private VmNewUserRemindTask remindTask;

    public NewUserRemindAd(VmNewUserRemindTask task) {
        remindTask = task;
    }

    @Override
    public int getTypeId() {
        return 3000;
    }

    @Override
    public <V> void onBind(TabBase container, V holder) {
        if (remindTask != null) {
            // The holder must be a NewUserTaskVH, or the cast throws a ClassCastException.
            NewUserTaskVH vh = (NewUserTaskVH) holder;
            // Example: the task has oneYuanCashOut set and the stored day is 120 while today is
            // 121, so the cash-out card shows. Once showGuide has stored 121, the gold or read
            // card shows instead.
            if (remindTask.oneYuanCashOut && Pref.getInt(PrefKeys.newUserRemindTaskKey(), new int[]{-1}) != DateTimeUtils.create().getDayOfYear()) {
                vh.taskImage.setImageResource(R.mipmap.new_user_task_remind);
                vh.taskTitle.setText("新用户一元即可提现，提现极速到账");
                vh.taskButton.setText("去提现");
            } else if (remindTask.canGetGold) {
                vh.taskImage.setImageResource(R.mipmap.new_user_task_read);
                // readNum fills the %1$d slot, formatted under the China locale.
                vh.taskTitle.setText(String.format(Locale.CHINA, "当前累计阅读%1$d篇，最高领取1.8万金币", remindTask.readNum));
                vh.taskButton.setText("领取金币");
            } else {
                vh.taskImage.setImageResource(R.mipmap.new_user_task_read);
                vh.taskTitle.setText(String.format(Locale.CHINA, "再阅读%1$d篇文章，就能额外获得最高1.8万金币奖励啦", remindTask.toReadNum));
                vh.taskButton.setText("查看更多");
            }
        }
    }

    @Override
    public <V> void onExpose(TabBase container, V holder) {

    }

    @Override
    public <V> void onAction(TabBase container, V holder) {

    }

    public void showGuide(final TabBase container) {
        // Anonymous users are sent to the first guide screen no matter what the task says.
        if (App.isAnonymous()) {
            container.open(Guide1.newInstance(true));
        } else if (remindTask != null) {
            if (remindTask.oneYuanCashOut
                    && Pref.getInt(PrefKeys.newUserRemindTaskKey(), new int[]{-1}) != DateTimeUtils.create().getDayOfYear()) {
                // Today is stored before the page opens, which hides the cash-out prompt for the
                // rest of the day.
                Pref.edit().putInt(PrefKeys.newUserRemindTaskKey(), DateTimeUtils.create().getDayOfYear()).apply();
                EventLogger.clickBuilder("新闻赚钱页", "新手引导").putString("source", "提现引导").report();
                // The mall URL is a format template filled with user id, ticket and owner sign,
                // and a fixed version parameter is appended after formatting.
                container.open(BrowserRefreshable.create(String.format(Locale.CHINA,
                        ServerUrls.getMallIndexUrl(),
                        App.ownerInfo().getUserId(),
                        App.ownerInfo().getTicket(),
                        RequestSigner.buildOwnerSign()) + "&version=3.5.5.5"));
            } else if (remindTask.canGetGold) {
                container.open(BrowserTXW.ofUrl(UrlBuilder.of(ServerUrls.getNewUserReadRewardUrl()).appendCommonParams().getUrl()));
                // Records today under the read-gold key, a different key from the one this class
                // compares against.
                Pref.edit().putInt(PrefKeys.newUserReadGoldKey(), DateTimeUtils.create().getDayOfYear()).apply();
                EventLogger.clickBuilder("新闻赚钱页", "新手引导").putString("source", "阅读奖励领取").report();
            } else {
                // The tip overlay shares one click listener among its root view, its button and
                // its close view. The button and close ids dismiss it, and a tap on the root
                // reaches the default case and does nothing.
                final Overlay overlay = Overlay.create(R.layout.overlay_new_user_read_task_tip).setOnCreated((overlay1, view) -> {
                    TextView textView = view.findViewById(R.id.desc);
                    // Html.fromHtml renders the remaining-article count in a coloured font tag
                    // inside the text.
                    textView.setText(Html.fromHtml("再阅读<font color='#FF5645'>" + remindTask.toReadNum + "</font>篇文章就能获得额外最高1.8万金币奖励"));
                    TextView btn = view.findViewById(R.id.btn);
                    View.OnClickListener listener = v -> {
                        // The crash-trail enter and end calls wrap the click handling so the event
                        // is recorded around it.
                        CrashTrail.getInstance().onClickEventEnter(v, NewUserRemindAd.class);
                        switch (v.getId()) {
                            case R.id.btn:
                            case R.id.close:
                                OverlayHelper.dismiss(overlay1);
                                break;
                            default:
                                break;
                        }
                        CrashTrail.getInstance().onClickEventEnd(v, NewUserRemindAd.class);
                    };
                    view.setOnClickListener(listener);
                    btn.setOnClickListener(listener);
                    view.findViewById(R.id.close).setOnClickListener(listener);
                });
                overlay.show(container.getHostActivity());
                Pref.edit().putInt(PrefKeys.newUserReadTaskKey(), DateTimeUtils.create().getDayOfYear()).apply();
                EventLogger.clickBuilder("新闻赚钱页", "新手引导").putString("source", "阅读奖励引导").report();
            }
        }
    }

}
