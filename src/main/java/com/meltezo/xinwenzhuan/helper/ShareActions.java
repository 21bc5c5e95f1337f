/*
 * Starts WeChat, Moments and QQ shares for a fragment. Each public method first checks that the
 * target app is installed; if it is missing, the method shows a toast and stops. Otherwise it asks
 * ShareService for the share config of a channel and hands the returned Share to a ShareHelper
 * dispatch method. The reply is routed by its own ch field, so a channel that the switch does not
 * list is fetched but never dispatched. Only the activity-game channels also log an analytics
 * event.
 */
package com.meltezo.xinwenzhuan.helper;

import com.meltezo.xinwenzhuan.model.ShareInfo;
import com.meltezo.xinwenzhuan.remote.api.ShareService;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmShareList.Share;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.helper.ToastUtils;

public class ShareActions {

    /**
     * Host passed to every ShareHelper dispatch; requestShare does nothing when it is null.
     */
    private BaseFragment fragment;

    public ShareActions(BaseFragment fragment) {
        this.fragment = fragment;
    }

    public void shareToWeChat(String ch, String er) {
        if (AppUtils.isWeChatInstalled()) {
            requestShare(ch, er);
            // The config request is already issued and runs asynchronously; only the activity-game
            // WeChat channel logs an event, other channels share without one.
            switch (ch) {
                case "928actgame_wechat":
                    EventLogger.logShareWeChat("活动页","游戏分享");
                    break;
            }
        } else {
            ToastUtils.showShort("未安装微信");
        }
    }

    public void shareToMoments(String ch, String er) {
        if (AppUtils.isWeChatInstalled()) {
            requestShare(ch, er);
            // As in shareToWeChat, only the activity-game Moments channel is logged.
            switch (ch) {
                case "928actgame_wechatmoment":
                    EventLogger.logShareMoments("活动页","游戏分享");
                    break;
            }
        } else {
            ToastUtils.showShort("未安装微信");
        }
    }

    /**
     * Goes through requestAppShare, which adds its own parameters and handles only the app-share
     * Moments channel; no event is logged.
     */
    public void shareAppToMoments(String ch, String er) {
        if (AppUtils.isWeChatInstalled()) {
            requestAppShare(ch, er);
        } else {
            ToastUtils.showShort("未安装微信");
        }
    }

    public void shareToQq(String ch, String er) {
        if (AppUtils.isQqInstalled()) {
            requestShare(ch, er);
            // Only the activity-game QQ channel is logged.
            switch (ch) {
                case "928actgame_qq":
                    EventLogger.logShareQQ("活动页","游戏分享");
                    break;
            }
        } else {
            ToastUtils.showShort("未安装QQ");
        }
    }

    /**
     * Fetches the config for channel ch with er and the common Share parameters, then dispatches
     * on the reply's channel. WeChat chat and group channels go out as a poster, Moments channels
     * as an extended share, and QQ channels as a plain ShareInfo. For example, a request for
     * "boxshare_moment" whose reply keeps that ch reaches dispatchShareExtended.
     */
    private void requestShare(String ch, String er) {
        if (fragment != null) {
            ShareService.getInstance().getShareConfig(ch, er, Share.buildCommonParams()).subscribe(new ResponseSubscriber<Share>(null) {
                @Override
                public void onSuccess(Share data) {
                    handleShare(data);
                }

                public void handleShare(Share data) {
                    switch (data.ch) {
                        case "928actgame_wechat":
                        case "boxshare_wechat":
                        case "boxshare_group":
                            ShareHelper.dispatchSharePoster(fragment, data);
                            break;
                        case "928actgame_wechatmoment":
                        case "boxshare_moment":
                            ShareHelper.dispatchShareExtended(fragment, data);
                            break;
                        case "928actgame_qq":
                        case "boxshare_qq":
                            ShareHelper.dispatchShare(fragment, (ShareInfo) data);
                            break;
                    }
                }
            });
        }
    }


    private void requestAppShare(String ch, String er) {
        // The t parameter is placed ahead of the common Share parameters in the si string sent
        // with the request.
        String si = UrlBuilder.ParamBuilder.create()
                .addParam("t", "534")
                .addRawParam(Share.buildCommonParams())
                .build();

        ShareService.getInstance().getShareConfig(ch, er, si).subscribe(new ResponseSubscriber<Share>(null) {
            @Override
            public void onSuccess(Share data) {
                handleShare(data);
            }

            public void handleShare(Share data) {
                switch (data.ch) {
                    case "appshare_wechatmoment":
                        // The remote config flag chooses poster sharing when set and an extended
                        // share otherwise.
                        if (ConfigHolder.getConf().isShareToFriend) {
                            ShareHelper.dispatchSharePoster(fragment, data);
                        } else {
                            ShareHelper.dispatchShareExtended(fragment, data);
                        }
                        break;
                }
            }
        });
    }

}
