package com.meltezo.xinwenzhuan.controller;

import android.view.View;
import android.widget.TextView;

import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.galriria.base.controller.BaseFragment;
import com.xubai.taojinhao.R;

@Instrumented
public class About extends BaseFragment implements View.OnClickListener {

    public static About newInstance() {
        return new About();
    }

    @Override
    public int getLayoutId() {
        return R.layout.about;
    }

    @Override
    public void initView() {
        getTitleBar().setTitle("关于");
        ((TextView) findView(R.id.version)).setText("版本号: 3.5.5.5");
        findView(R.id.agreement).setOnClickListener(this);
        EventLogger.logPageView("关于");
    }

    @Override
    public void onLazyLoad() {

    }

    @Override
    public void refresh() {

    }

    @Override
    public void onClick(View v) {
        CrashTrail.getInstance().onClickEventEnter(v, About.class);
        switch (v.getId()) {
            case R.id.agreement:
                open(Browser.newInstance(getString(R.string.register_agreement_url)));
                EventLogger.logClick("关于", "淘新闻协议");
                break;
        }
        CrashTrail.getInstance().onClickEventEnd(v, About.class);
    }
}
