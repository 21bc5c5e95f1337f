package com.meltezo.xinwenzhuan.controller.ad;

import com.meltezo.xinwenzhuan.model.feedad.MiniProgramFeedAd;
import com.meltezo.xinwenzhuan.remote.api.AdApi;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmAdInfo;
import com.meltezo.xinwenzhuan.remote.model.VmReadNews;
import com.meltezo.xinwenzhuan.remote.model.ad.VmMiniProAward;
import com.meltezo.xinwenzhuan.wechat.MiniProgramLauncher;
import com.galriria.base.ActionCallback;
import com.galriria.base.Callback;
import com.galriria.base.StringUtil;
import com.galriria.base.helper.ToastUtils;

/**
 * The "use a mini program" flow of a style-four mini program feed ad: create starts the use on the
 * server and opens the mini program; the feed tab runs this as its resume callback, which asks the
 * server for the gold of the use. A granted award is toasted and reported to the callback with no
 * red bag (null).
 */
public class ADMiniPro implements ActionCallback {

    private final VmAdInfo.ADInfo adInfo;
    private Callback<VmReadNews> callback;

    private ADMiniPro(VmAdInfo.ADInfo adInfo) {
        this.adInfo = adInfo;
    }

    public static ADMiniPro create(MiniProgramFeedAd item) {
        ADMiniPro pro = new ADMiniPro(item.adInfo);
        AdApi.getInstance().useMiniPro(item.adInfo.id).subscribe(new ResponseSubscriber<Object>(null) {
            @Override
            public void onSuccess(Object o) {
            }
        });
        VmAdInfo.ADExt ext = item.adInfo.ext;
        MiniProgramLauncher.getInstance().launch(ext.miniProgramWxIdFake, ext.miniProgramIdFake, ext.miniProgramPathFake);
        return pro;
    }

    public ADMiniPro withCallback(Callback<VmReadNews> callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public void call() {
        AdApi.getInstance().useMiniProAddGold(adInfo.id).subscribe(new ResponseSubscriber<VmMiniProAward>(null) {
            @Override
            public void onSuccess(VmMiniProAward award) {
                if (StringUtil.isNotEmpty(award.hasUseGold) && Integer.parseInt(award.hasUseGold) > 0) {
                    ToastUtils.showShort("获得" + award.hasUseGold + "金币");
                    if (callback != null) {
                        callback.onResult(null);
                    }
                }
            }
        });
    }
}
