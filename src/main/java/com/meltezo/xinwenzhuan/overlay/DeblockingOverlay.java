/*
 * Shows the deblocking red-bag overlay on the fragment's host activity and wires its button and
 * close views to a single click listener. Either view dismisses the overlay through OverlayHelper.
 * The caller's ActionCallback is registered with setOnDismiss, so it is tied to the overlay's
 * dismissal rather than to a particular button. Each click is wrapped in CrashTrail enter and end
 * calls.
 */
package com.meltezo.xinwenzhuan.overlay;

import android.support.v4.R;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.meltezo.xinwenzhuan.helper.OverlayHelper;
import com.galriria.base.ActionCallback;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.view.Overlay;

/**
 * 解锁红包弹窗
 */
public class DeblockingOverlay {
    /**
     * l is not called directly here; it is passed to setOnDismiss, so whatever the Overlay does on
     * dismissal decides when it runs.
     */
    public static void show(final BaseFragment fragment, final ActionCallback l) {

        Overlay.create(com.xubai.taojinhao.R.layout.overlay_deblocking_redbag)
                .setOnCreated(new Overlay.OnOverlayCreated() {
                    @Override
                    public void onCreated(final Overlay overlay, View view) {

                        ((TextView)view.findViewById(R.id.title)).setText(Html.fromHtml(""));
                        final ImageView icon = (ImageView) view.findViewById(com.xubai.taojinhao.R.id.deblocking_icon);

                        // One listener serves both views by switching on the view id; both
                        // branches dismiss in the same way, and any other id does nothing apart
                        // from the CrashTrail calls.
                        View.OnClickListener onClickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CrashTrail.getInstance().onClickEventEnter(v, DeblockingOverlay.class);
                                switch (v.getId()) {
                                    case com.xubai.taojinhao.R.id.close:
                                        OverlayHelper.dismiss(overlay);
                                        break;
                                    case com.xubai.taojinhao.R.id.btn:
                                        OverlayHelper.dismiss(overlay);
                                        break;
                                }
                                CrashTrail.getInstance().onClickEventEnd(v, DeblockingOverlay.class);
                            }
                        };
                        view.findViewById(com.xubai.taojinhao.R.id.btn).setOnClickListener(onClickListener);
                        view.findViewById(com.xubai.taojinhao.R.id.close).setOnClickListener(onClickListener);
                    }
                })
                .setOnDismiss(l)
                .show(fragment.getHostActivity());
    }
}
