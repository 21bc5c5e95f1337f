/*
 * Shows the 928 game page's share sheet offering WeChat, Moments and QQ, with the layout's QZone
 * entry hidden. The constructor builds the Overlay and wires its buttons to onClick. show()
 * attaches the sheet to the fragment's activity and hide() dismisses it. A target click checks
 * that the client app is installed, requests a share config from ShareService, logs the share
 * event, and routes the reply by its ch field to a ShareHelper method. Every click also schedules
 * hide() three seconds later.
 */
package com.meltezo.xinwenzhuan.overlay;

import android.view.View;
import android.widget.TextView;

import com.meltezo.xinwenzhuan.helper.AppUtils;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.ShareHelper;
import com.meltezo.xinwenzhuan.model.ShareInfo;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmShareList;
import com.meltezo.xinwenzhuan.remote.api.ShareService;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.helper.ToastUtils;
import com.galriria.base.view.Overlay;
import com.xubai.taojinhao.R;

/**
 * 九二八游戏页分享弹出层
 */

public class ShareGameOverlay implements View.OnClickListener {
    /**
     * Host fragment: it supplies the activity for show() and is passed to each ShareHelper
     * dispatch; shareGame does nothing when it is null.
     */
    private BaseFragment fragment;
    private Overlay overlay;

    /**
     * Building the overlay here lets callers chain new ShareGameOverlay(f).show().
     */
    public ShareGameOverlay(BaseFragment f) {
        this.fragment = f;
        buildOverlay();
    }

    @Override
    public void onClick(View v) {
        // The event is logged right after the request is started, before the server replies, and
        // only when the client app is installed. A missing app gives just a toast.
        switch (v.getId()) {
            case R.id.overlay_share_game_wx:
                if (AppUtils.isWeChatInstalled()) {
                    // WeChat and Moments both use page ne_holidaywechat, while QQ uses
                    // ne_holidayqq.
                    shareGame("928actgame_wechat", "ne_holidaywechat");
                    EventLogger.logShareWeChat("九二八游戏页", "分享");
                } else {
                    ToastUtils.showShort("未安装微信");
                }
                break;
            case R.id.overlay_share_game_wx_circle:
                if (AppUtils.isWeChatInstalled()) {
                    shareGame("928actgame_wechatmoment", "ne_holidaywechat");
                    EventLogger.logShareMoments("九二八游戏页", "分享");
                } else {
                    ToastUtils.showShort("未安装微信");
                }
                break;
            case R.id.overlay_share_game_qq:
                if (AppUtils.isQqInstalled()) {
                    shareGame("928actgame_qq", "ne_holidayqq");
                    EventLogger.logShareQQ("九二八游戏页", "分享");
                } else {
                    ToastUtils.showShort("未安装QQ");
                }
                break;
        }
        // 点击 3 秒后关闭弹出层
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                hide();
            }
        }, 3000);
    }

    /**
     * platform is the channel asked of the server and page selects the config used to build the
     * reply.
     */
    private void shareGame(String platform, String page) {
        if (fragment != null) {
            ShareService.getInstance()
                    .getShareConfig(platform, page, VmShareList.Share.buildCommonParams())
                    .subscribe(new ResponseSubscriber(null) {

                        @Override
                        public void onSuccess(Object obj) {
                            handleShare((VmShareList.Share) obj);
                        }

                        public void handleShare(VmShareList.Share share) {
                            // Dispatch follows the returned ch. For example, a reply with ch
                            // 928actgame_wechat calls dispatchSharePoster. An unlisted ch shares
                            // nothing, and a null ch would throw from the string switch.
                            switch (share.ch) {
                                case "928actgame_wechat":
                                    ShareHelper.dispatchSharePoster(fragment, share);
                                    break;
                                case "928actgame_wechatmoment":
                                    ShareHelper.dispatchShareExtended(fragment, share);
                                    break;
                                case "928actgame_qq":
                                    // dispatchShare takes a ShareInfo, so the returned share must
                                    // also be a ShareInfo at runtime.
                                    ShareHelper.dispatchShare(fragment, (ShareInfo) share);
                                    break;
                            }
                        }
                    });
        }
    }

    public ShareGameOverlay show() {
        // Needs both a built overlay and a fragment; otherwise nothing is shown, but this is still
        // returned for chaining.
        if (overlay != null && fragment != null) {
            overlay.show(fragment.getActivity());
        }
        return this;

    }

    public ShareGameOverlay hide() {
        // Dismisses only while the overlay reports it is added, so calling hide() before show()
        // does nothing.
        if (overlay != null && overlay.isAdded()) {
            overlay.dismiss();
        }
        return this;
    }

    private void buildOverlay() {
        overlay = Overlay.create(R.layout.__overlay_share_game)
                .setOnCreated(new Overlay.OnOverlayCreated() {
                    @Override
                    public void onCreated(Overlay overlay, View view) {
                        TextView closeButton = (TextView) view.findViewById(R.id.overlay_share_game_close);
                        TextView wxView = (TextView) view.findViewById(R.id.overlay_share_game_wx);
                        TextView wxCircleView = (TextView) view.findViewById(R.id.overlay_share_game_wx_circle);
                        TextView qqView = (TextView) view.findViewById(R.id.overlay_share_game_qq);
                        TextView qzoneView = (TextView) view.findViewById(R.id.overlay_share_game_qzone);

                        // The shared layout's QZone entry is hidden and gets no listener, leaving
                        // three targets.
                        qzoneView.setVisibility(View.GONE);

                        wxView.setOnClickListener(ShareGameOverlay.this);
                        wxCircleView.setOnClickListener(ShareGameOverlay.this);
                        qqView.setOnClickListener(ShareGameOverlay.this);

                        // Close dismisses the callback's overlay directly instead of going through
                        // hide() or onClick.
                        closeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                overlay.dismiss();
                            }
                        });
                    }
                });
    }

}
