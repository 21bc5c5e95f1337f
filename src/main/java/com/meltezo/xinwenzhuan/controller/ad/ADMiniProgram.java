package com.meltezo.xinwenzhuan.controller.ad;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltezo.xinwenzhuan.helper.ConfigHolder;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.ImageLoader;
import com.meltezo.xinwenzhuan.model.feedad.AdItem;
import com.meltezo.xinwenzhuan.remote.api.AdApi;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmAdInfo;
import com.meltezo.xinwenzhuan.remote.model.ad.VmMiniProAward;
import com.meltezo.xinwenzhuan.wechat.MiniProgramLauncher;
import com.galriria.base.ActionCallback;
import com.galriria.base.ListUtil;
import com.galriria.base.StringUtil;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.helper.ToastUtils;
import com.xubai.taojinhao.R;

/**
 * Landing page of a mini program ad: its picture, title and text, and a button that opens the mini
 * program in WeChat. Coming back after at least miniProgramRewardDelaySeconds claims the ad's
 * gold; a positive award is toasted, runs the finish callback and closes the page. The close
 * listener runs whenever the page is closed.
 */
public class ADMiniProgram extends BaseFragment implements View.OnClickListener {

    private VmAdInfo.ADInfo adInfo;
    private String source;
    private ActionCallback finishCallback;
    private ActionCallback closeListener;
    private long launchTime;

    public static ADMiniProgram newInstance(AdItem item, String source) {
        return fromTurntableAd(item.adInfo, source);
    }

    /**
     * The page for an ad that is not a feed item, e.g. the turntable's.
     */
    public static ADMiniProgram fromTurntableAd(VmAdInfo.ADInfo adInfo, String source) {
        ADMiniProgram page = new ADMiniProgram();
        page.adInfo = adInfo;
        page.source = source;
        return page;
    }

    /**
     * Runs once the gold was granted.
     */
    public ADMiniProgram setFinishCallback(ActionCallback callback) {
        this.finishCallback = callback;
        return this;
    }

    public ADMiniProgram setCloseListener(ActionCallback listener) {
        this.closeListener = listener;
        return this;
    }

    @Override
    public int getLayoutId() {
        return R.layout.ad_mini_program;
    }

    @Override
    public void initView() {
        getTitleBar().setTitle("小程序");
        VmAdInfo.ADExt ext = adInfo.ext;
        if (ext != null) {
            if (ListUtil.isNotEmpty(ext.imgUrl)) {
                ImageLoader.loadFragmentImage(this, ext.imgUrl.get(0), (ImageView) findView(R.id.image), false);
            }
            ((TextView) findView(R.id.title)).setText(ext.title);
            ((TextView) findView(R.id.desc)).setText(ext.content);
        }
        findView(R.id.btn).setOnClickListener(this);
        EventLogger.logAdReason("exposure", adInfo.id, source, EventLogger.PageSourceTag.sourceTagOf(adInfo.type), "");
    }

    @Override
    public void refresh() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn && adInfo.ext != null) {
            MiniProgramLauncher.getInstance().launch(adInfo.ext.miniProgramWxId, adInfo.ext.miniProgramId, adInfo.ext.miniProgramPath);
            launchTime = System.currentTimeMillis();
            AdApi.getInstance().reportAdClick(adInfo.id);
            EventLogger.logAdReason("click", adInfo.id, source, EventLogger.PageSourceTag.sourceTagOf(adInfo.type), "");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (launchTime == 0) {
            return;
        }
        long stayed = System.currentTimeMillis() - launchTime;
        launchTime = 0;
        if (stayed < ConfigHolder.getConf().miniProgramRewardDelaySeconds * 1000L) {
            ToastUtils.showShort("体验时间不足，未获得奖励");
            return;
        }
        AdApi.getInstance().getMiniProAward(adInfo.id, true).subscribe(new ResponseSubscriber<VmMiniProAward>(lifecycle) {
            @Override
            public void onSuccess(VmMiniProAward award) {
                if (StringUtil.isNotEmpty(award.hasUseGold) && Integer.parseInt(award.hasUseGold) > 0) {
                    ToastUtils.showShort("获得" + award.hasUseGold + "金币");
                    if (finishCallback != null) {
                        finishCallback.call();
                    }
                    close();
                }
            }
        });
    }

    @Override
    public void onClosed() {
        super.onClosed();
        if (closeListener != null) {
            closeListener.call();
        }
    }
}
