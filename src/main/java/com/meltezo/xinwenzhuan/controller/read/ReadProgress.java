/*
 * Shows how many articles the user has read against a total, as text and as a percentage bar,
 * along with the reward rules. It then asynchronously loads extra-reward info. When that info's
 * ISB flag is set, the view switches to a second layout: it shows the reward threshold, places a
 * marker on the bar at that threshold, and shows a claim button. The button's look and
 * clickability come from the reward state. A claim disables the button while the request runs and
 * re-enables it unless the server reports a positive result.
 */
package com.meltezo.xinwenzhuan.controller.read;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.lib_http.ApiError;
import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.remote.api.TaskService;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmReadExtraInfo;
import com.meltezo.xinwenzhuan.remote.model.VmResultInt;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.helper.ViewUtils;
import com.xubai.taojinhao.R;

import java.text.MessageFormat;
import java.util.Locale;

@Instrumented
public class ReadProgress extends BaseFragment implements View.OnClickListener {
    /**
     * Set by newInstance and restored from arguments in initView, so the counts survive recreation
     * of the fragment.
     */
    private int readCount;
    private int totalCount;

    private TextView extraGoldGetView;
    private TextView ruleText;

    /**
     * Null until the extra-info request succeeds; a failed request leaves it null and the first
     * layout stays visible.
     */
    private VmReadExtraInfo extraInfo;

    /**
     * Container 1 is the default count display and container 2 the extra-reward display;
     * refreshExtraInfo swaps them.
     */
    private RelativeLayout countContainer1;
    private RelativeLayout countContainer2;

    /**
     * Counts go into both the fields and the arguments Bundle, so a fragment recreated without
     * this factory still gets them back.
     */
    public static ReadProgress newInstance(int readCount, int totalCount) {
        ReadProgress readProgress = new ReadProgress();
        readProgress.readCount = readCount;
        readProgress.totalCount = totalCount;
        Bundle args = new Bundle();
        args.putInt("readCount", readCount);
        args.putInt("totalCount", totalCount);
        readProgress.setArguments(args);
        return readProgress;
    }

    @Override
    public int getLayoutId() {
        return R.layout.read_progress;
    }

    @Override
    public void initView() {
        getTitleBar().setTitle("阅读进度");

        // The field values serve as defaults if a key is absent.
        Bundle args = getArguments();
        if (args != null) {
            readCount = args.getInt("readCount", readCount);
            totalCount = args.getInt("totalCount", totalCount);
        }

        countContainer1 = findView(R.id.read_count_container_1);
        countContainer2 = findView(R.id.read_count_container_2);
        TextView readCountTextView = findView(R.id.read_count_text);
        TextView readCountView = findView(R.id.read_count);
        ProgressBar progressBar = findView(R.id.read_progress);

        // For readCount 3 and totalCount 10 this shows 7 remaining and "3篇/10篇", and the bar gets
        // 3*100/10 = 30. A readCount above totalCount makes the remaining count negative.
        readCountTextView.setText(String.format(Locale.CHINA, "可继续阅读%d篇", totalCount - readCount));
        readCountView.setText(String.format(Locale.CHINA, "%d篇/%d篇", readCount, totalCount));
        // Guards against division by zero. Integer division truncates, so 1 of 3 gives 33.
        if (totalCount > 0) {
            progressBar.setProgress(readCount * 100 / totalCount);
        }

        ruleText = findView(R.id.read_progress_rule);
        // In restricted mode the rules omit the extra-reward clause; refreshExtraInfo may replace
        // them again once extra info arrives.
        if (App.isRestrict()) {
            ruleText.setText("1、阅读文章、观看视频可获得相应的阅读奖励；每篇文章或视频最高奖励50金币;\n\n2、每圈进度结束获得一次奖励;\n\n3、文章和视频的进度一致，更换文章或视频后，进度不清空。");
        }

        loadExtraInfo();
    }

    /**
     * Runs at the end of initView, after ruleText and the containers are found, because the
     * success path writes to them.
     */
    private void loadExtraInfo() {
        // 获取额外奖励信息
        TaskService.getInstance()
                .getReadExtraInfo()
                .subscribe(new ResponseSubscriber(lifecycle) {
                    @Override
                    public void onApiError(ApiError e) {
                        // 忽略错误
                    }

                    @Override
                    public void onSuccess(Object data) {
                        applyExtraInfo((VmReadExtraInfo) data);
                    }

                    public void applyExtraInfo(VmReadExtraInfo readExtraInfo) {
                        ReadProgress.this.extraInfo = readExtraInfo;

                        refreshExtraInfo();
                    }
                });

    }

    /**
     * Works only from extraInfo and the counts, so it can run again after extraInfo changes. The
     * rule text with the daily threshold and bonus is set only when ISB is true.
     */
    private void refreshExtraInfo() {
        if (extraInfo != null && extraInfo.ISB) {
            ruleText.setText("1、阅读文章、观看视频可获得相应的阅读奖励；每篇文章或视频最高奖励50金币;\n\n2、每圈进度结束获得一次奖励;\n\n3" +
                    "" + ".每日获得奖励次数超过" + extraInfo.baseRead + "次，会获得额外" + extraInfo.reward + "金币奖励。\n\n4、文章和视频的进度一致，更换文章或视频后，进度不清空。");
        }

        if (extraInfo == null || !extraInfo.ISB) {
            return;
        }

        // The second display replaces the first count container and its background, rather than
        // being shown beside them.
        ViewUtils.show(countContainer2);
        ViewUtils.hide(countContainer1, findView(R.id.read_count_bg));

        TextView rewardNeedTimesView = findView(R.id.read_reward_need_times);
        TextView extraGoldView = findView(R.id.read_extra_gold);
        extraGoldGetView = findView(R.id.read_extra_gold_get);
        TextView readCount2View = findView(R.id.read_count_2);
        ProgressBar progressBar2 = findView(R.id.read_progress_2);
        final LinearLayout indicatorLayout = findView(R.id.read_indicator);
        TextView indicatorTextView = findView(R.id.read_indicator_text);

        rewardNeedTimesView.setText(MessageFormat.format("领取{0}次阅读奖励后", extraInfo.baseRead));
        extraGoldView.setText(MessageFormat.format("+{0}金币", extraInfo.reward));
        indicatorTextView.setText(MessageFormat.format("{0}金币", extraInfo.reward));

        // 根据奖励状态更新按钮样式
        // 1：可以领取；2：已领取；其他：待领取
        int state = extraInfo.state;
        // Called after extraGoldGetView is assigned above, which is why this is the first point
        // where the button can change.
        updateButtonState(state);
        readCount2View.setText(Html.fromHtml("<font color='#FF743A'>" + readCount + "</font>" + "/" + totalCount));

        // 定位进度指示器
        positionIndicator(extraInfo.baseRead, totalCount, progressBar2, indicatorLayout);

        // The second bar uses the same overall read percentage as the first one, while the marker
        // shows the extra-reward threshold.
        if (totalCount > 0) {
            progressBar2.setProgress(readCount * 100 / totalCount);
        }
    }

    /**
     * Moves the marker to the fraction times/maxNum of the bar's width, centred on that point.
     */
    private void positionIndicator(final int times, final int maxNum, final ProgressBar progressBar, final LinearLayout indicator) {
        // Posting defers the work until after layout, when the bar and marker widths are measured;
        // before that both would read 0.
        indicator.post(new Runnable() {
            @Override
            public void run() {
                if (maxNum <= 0) {
                    return;
                }
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) indicator.getLayoutParams();
                // For example, a 600px bar, times 20, maxNum 50 and an 80px marker give 600*20/50
                // - 40 = 200px. A times larger than maxNum puts the marker past the end of the
                // bar.
                params.leftMargin = progressBar.getWidth() * times / maxNum - indicator.getWidth() / 2;
                indicator.setLayoutParams(params);
            }
        });
    }

    @Override
    public void onLazyLoad() {

    }

    @Override
    public void refresh() {

    }

    /**
     * Does nothing until refreshExtraInfo has found the button. Only state 1 attaches this
     * fragment as the click listener, so only a claimable reward can trigger a claim request.
     */
    private void updateButtonState(int state) {
        // 根据奖励状态更新按钮样式
        if (extraGoldGetView != null) {
            // 1：可以领取；2：已领取；其他：待领取
            if (state == 2) {
                extraGoldGetView.setText("已领取");
                extraGoldGetView.setBackgroundResource(R.drawable.c_body_gray_c);
                extraGoldGetView.setTextColor(color(R.color.text_sx));
                extraGoldGetView.setOnClickListener(null);
            } else if (state == 1) {
                extraGoldGetView.setText("领取");
                extraGoldGetView.setBackgroundResource(R.drawable.c_body_api_video_down);
                extraGoldGetView.setTextColor(color(R.color.white));
                extraGoldGetView.setOnClickListener(this);
            } else {
                extraGoldGetView.setText("待领取");
                extraGoldGetView.setBackgroundResource(R.drawable.c_body_gray_c);
                extraGoldGetView.setTextColor(color(R.color.text_sx));
                extraGoldGetView.setOnClickListener(null);
            }
        }
    }

    @Override
    public void onClick(View view) {
        CrashTrail.getInstance().onClickEventEnter(view, ReadProgress.class);
        switch (view.getId()) {
            case R.id.read_extra_gold_get:
                // Removing the listener before the request keeps repeated taps from sending
                // duplicate claims while the response is pending.
                view.setOnClickListener(null);
                TaskService.getInstance().addGoldForLuckyReadAdById(extraInfo.taskId)
                        .subscribe(new ResponseSubscriber(lifecycle) {
                            @Override
                            public void onApiError(ApiError e) {
                                super.onApiError(e);
                                // On an API error the button returns to claimable so the user can
                                // retry.
                                updateButtonState(1);
                            }
                            @Override
                            public void onSuccess(Object data) {
                                handleResult((VmResultInt) data);
                            }

                            public void handleResult(VmResultInt vri) {
                                // A result of zero or less is treated as not claimed and
                                // re-enables the button.
                                if (vri.result > 0) {
                                    updateButtonState(2);
                                } else {
                                    updateButtonState(1);
                                }
                            }
                        });
                // Logged when the claim is sent, whatever the request's outcome.
                EventLogger.logClick("分享奖励圈页", "额外金币");
                break;
            default:
                break;
        }
        CrashTrail.getInstance().onClickEventEnd(view, ReadProgress.class);
    }
}
