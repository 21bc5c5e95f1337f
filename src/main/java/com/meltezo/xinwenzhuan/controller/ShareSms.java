package com.meltezo.xinwenzhuan.controller;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.ShareHelper;
import com.meltezo.xinwenzhuan.remote.api.ShareService;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmShareList;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.helper.ToastUtils;
import com.xubai.taojinhao.R;

/**
 * 短信邀请: shows the invite text from the SMS share config (title and link) and hands it to the
 * phone's SMS app, where the user picks the recipients. Until the config arrives the default
 * invite text is shown.
 */
public class ShareSms extends BaseFragment implements View.OnClickListener {

    private TextView contentView;
    private String content = ShareHelper.buildShareContent(null);

    public static ShareSms newInstance() {
        return new ShareSms();
    }

    @Override
    public int getLayoutId() {
        return R.layout.share_sms;
    }

    @Override
    public void initView() {
        getTitleBar().setTitle("短信邀请");
        contentView = findView(R.id.content);
        contentView.setText(content);
        findView(R.id.send_sms).setOnClickListener(this);
        EventLogger.logPageView("短信邀请页");
    }

    @Override
    public void onLazyLoad() {
        ShareService.getInstance().getShareConfig("ma_sms", "ne_masms", VmShareList.Share.buildCommonParams())
                .subscribe(new ResponseSubscriber<VmShareList.Share>(lifecycle) {
                    @Override
                    public void onSuccess(VmShareList.Share share) {
                        content = ShareHelper.buildShareContent(share);
                        if (contentView != null) {
                            contentView.setText(content);
                        }
                    }
                });
    }

    @Override
    public void refresh() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.send_sms) {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
            intent.putExtra("sms_body", content);
            try {
                startActivity(intent);
                EventLogger.logShareSms("短信邀请页", "发送");
            } catch (ActivityNotFoundException e) {
                ToastUtils.showShort("未找到短信应用");
            }
        }
    }
}
