/*
 * Shows a share sheet offering WeChat, Moments and QQ for the gcw page, with the layout's QZone
 * entry hidden. The constructor builds the Overlay and wires its buttons back to onClick. show()
 * attaches the sheet to the fragment's activity and hide() dismisses it. A target click checks
 * that the client app is installed, asks ShareService for a share config by platform and page, and
 * routes the reply by its ch field to a ShareHelper dispatch method. Every click also schedules
 * hide() three seconds later.
 */
package com.meltezo.xinwenzhuan.overlay;

import android.view.View;
import android.widget.TextView;

import com.meltezo.xinwenzhuan.helper.AppUtils;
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
 * gcw 分享弹出层
 */

public class GcwShareGameOverlay implements View.OnClickListener {
    /**
     * Host fragment: it supplies the activity for show() and is passed to every ShareHelper
     * dispatch; shareGame does nothing when it is null.
     */
    private BaseFragment fragment;
    private Overlay overlay;

    /**
     * The overlay is built here, so show() can be chained at once, as in new
     * GcwShareGameOverlay(f).show().
     */
    public GcwShareGameOverlay(BaseFragment f) {
        this.fragment = f;
        buildOverlay();
    }

    @Override
    public void onClick(View v) {
        // Only the three share buttons reach this switch; close has its own listener in
        // buildOverlay. When the client app is missing, a toast is shown and no request is made.
        switch (v.getId()) {
            case R.id.overlay_share_game_wx:
                if (AppUtils.isWeChatInstalled()) {
                    shareGame("gcw_wechat", "ne_gcwwechat");
                } else {
                    ToastUtils.showShort("未安装微信");
                }
                break;
            case R.id.overlay_share_game_wx_circle:
                if (AppUtils.isWeChatInstalled()) {
                    shareGame("gcw_moment", "ne_gcwwechat");
                } else {
                    ToastUtils.showShort("未安装微信");
                }
                break;
            case R.id.overlay_share_game_qq:
                if (AppUtils.isQqInstalled()) {
                    shareGame("gcw_qq", "ne_gcwqq");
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
     * platform is the channel asked of the server and page selects the config; both WeChat targets
     * use page ne_gcwwechat.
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
                            // Dispatch follows the ch the server returns, not the platform that
                            // was requested. For example, a reply with ch gcw_moment calls
                            // dispatchShareExtended, and any ch not listed here shares nothing. A
                            // null ch would throw from the string switch.
                            switch (share.ch) {
                                case "gcw_wechat":
                                    ShareHelper.dispatchSharePoster(fragment, share);
                                    break;
                                case "gcw_moment":
                                    ShareHelper.dispatchShareExtended(fragment, share);
                                    break;
                                case "gcw_qq":
                                    // dispatchShare takes a ShareInfo, so the returned share must
                                    // also be a ShareInfo at runtime.
                                    ShareHelper.dispatchShare(fragment, (ShareInfo) share);
                                    break;
                            }
                        }
                    });
        }
    }

    public GcwShareGameOverlay show() {
        // Needs both a built overlay and a fragment; otherwise nothing is shown, but this is still
        // returned for chaining.
        if (overlay != null && fragment != null) {
            overlay.show(fragment.getActivity());
        }
        return this;

    }

    public GcwShareGameOverlay hide() {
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

                        // The shared layout also holds a QZone entry; it is hidden and never given
                        // a listener, so only three targets are offered.
                        qzoneView.setVisibility(View.GONE);

                        wxView.setOnClickListener(GcwShareGameOverlay.this);
                        wxCircleView.setOnClickListener(GcwShareGameOverlay.this);
                        qqView.setOnClickListener(GcwShareGameOverlay.this);

                        // Close dismisses the callback's overlay directly and does not go through
                        // hide().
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
