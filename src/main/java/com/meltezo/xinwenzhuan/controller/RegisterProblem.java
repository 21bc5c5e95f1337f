/*
 * Help page for registration problems. Its feedback button opens FeedBackActivity with a help URL
 * from ServerUrls, extended with common, mobile, region, model and pure-channel parameters, and
 * then logs the click.
 */
package com.meltezo.xinwenzhuan.controller;

import android.content.Intent;
import android.view.View;

import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.ServerUrls;
import com.meltezo.xinwenzhuan.helper.UrlBuilder;
import com.galriria.base.controller.BaseActivity;
import com.galriria.base.controller.BaseFragment;
import com.xubai.taojinhao.R;

/**
 * 注册问题
 */
public class RegisterProblem extends BaseFragment {
    public static RegisterProblem newInstance() {
        return new RegisterProblem();
    }

    @Override
    public int getLayoutId() {
        return R.layout.register_problem;
    }

    @Override
    public void initView() {
        getTitleBar().setTitle(R.string.register_problem);
        findView(R.id.feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, RegisterProblem.class);
                // With no host activity, nothing is launched, but the CrashTrail end call still
                // runs before returning, so enter and end stay paired.
                BaseActivity activity = RegisterProblem.this.getHostActivity();
                if (activity == null) {
                    CrashTrail.getInstance().onClickEventEnd(v, RegisterProblem.class);
                    return;
                }
                Intent intent = new Intent(activity, FeedBackActivity.class);
                // The help URL carries the common params, mobile, region and model. appendPure
                // receives true for a pure channel.
                intent.putExtra(FeedBackActivity.EXTRA_URL, UrlBuilder
                        .of(ServerUrls.getXiaonengHelpUrl())
                        .appendCommonParams()
                        .appendMobile()
                        .appendRegion()
                        .appendModel()
                        .appendPure(!App.getPureChannel().isNotPure()).getUrl());
                // The activity is started from the host; the click is logged only after the launch
                // call.
                activity.startActivity(intent);
                EventLogger.logClick("注册帮助页", "反馈客服");
                CrashTrail.getInstance().onClickEventEnd(v, RegisterProblem.class);
            }
        });
    }

    @Override
    public void onLazyLoad() {

    }

    @Override
    public void refresh() {

    }
}
