/*
 * Shows a new-user red-packet screen: a recoloured title bar, the amount with its digits enlarged,
 * and a highlighted line built from the configured register reward. Tapping the register button
 * opens Guide1; when that returns, callback runs only on success, and this screen closes whatever
 * the result.
 */
package com.meltezo.xinwenzhuan.controller;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.meltezo.xinwenzhuan.helper.AmountFormatter;
import com.meltezo.xinwenzhuan.helper.ConfigHolder;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.SpanBuilder;
import com.galriria.base.ActionCallback;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.controller.ControllerState;
import com.xubai.taojinhao.R;

@Instrumented
public class NewUserRedBag extends BaseFragment implements View.OnClickListener {

    private BaseFragment parentFragment;
    private ActionCallback callback;
    /**
     * Passed unchanged to AmountFormatter.formatHundredths for display.
     */
    private int amount;

    public static NewUserRedBag newInstance(BaseFragment parentFragment,ActionCallback callback,int amount) {
        NewUserRedBag fragment = new NewUserRedBag();
        fragment.parentFragment = parentFragment;
        fragment.callback = callback;
        fragment.amount = amount;

        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.new_user_redbag;
    }

    @Override
    public void initView() {
        getTitleBar()
                .getContainer()
                .setBackgroundColor(Color.parseColor("#dd564d"));
        getTitleBar()
                .getTitleView()
                .setTextColor(Color.parseColor("#fbd3ad"));
        getTitleBar()
                .setTitle(R.string.title_new_user_redbag);
        getTitleBar()
                .setUpIcon(R.mipmap.back_yellow);
        TextView itemView = (TextView) findView(R.id.amount);
        String text = AmountFormatter.formatHundredths(amount);
        // The size span covers indices 0 to text.length(), so only the formatted amount is
        // enlarged and the appended unit stays normal; for a four-character text, indices 0–3 are
        // enlarged.
        itemView.setText(
                SpanBuilder.create(text +"元")
                        .setAbsoluteSize(50,0,text.length())
                        .build()
        );
        TextView newUserRedBag = (TextView) findView(R.id.new_user_more_redbag);
        // The colour starts at index 2 to skip the two-character prefix and spans the reward's
        // length; a three-character reward colours indices 2–4. registerReward is read twice here,
        // so it must be non-null.
        newUserRedBag   .setText(
                            SpanBuilder.create("再领" + ConfigHolder.getConf().registerReward + "现金红包")
                                    .setForegroundColor(Color.parseColor("#FE9526"),2,ConfigHolder.getConf().registerReward.length() + 2)
                                    .build()
        );
        ((TextView) findView(R.id.new_user_register)).setOnClickListener(this);

    }

    @Override
    public void onLazyLoad() {

    }

    @Override
    public void refresh() {

    }
    @Override
    public void onClick(View view) {
        CrashTrail.getInstance().onClickEventEnter(view, NewUserRedBag.class);
        switch (view.getId()){
            case R.id.new_user_register:
                open(Guide1.newInstance(true).setResultListener(new ControllerState.ResultListener() {
                    @Override
                    public void onResult(ControllerState.ResultHolder result) {
                        // close() is outside the if, so this screen closes on failure too;
                        // callback may be null.
                        if (result.isSuccess() && callback != null)
                            callback.call();
                        close();
                    }
                }));
                // Logged right after Guide1 is opened, not when it returns.
                EventLogger.logClick("匿名登录页","注册后再领1元");
                break;
                default:break;
        }
        CrashTrail.getInstance().onClickEventEnd(view, NewUserRedBag.class);
    }
}
