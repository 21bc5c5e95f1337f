/*
 * Builds the anonymous red-packet overlay once its view exists: it finds the content area and
 * opening image, creates the rotation animator, styles the headline and attaches
 * AnonymousRedbagClickListener. Its fields carry what the claim chain needs afterwards, reached
 * through clickListener.owner. These are the key to claim, the shared key list to remove it from
 * and the fragment used to open follow-up pages. They also include the claimed flag read by the
 * dismiss handler and the callbacks for the claim, the new-user page and the final result.
 */
package com.meltezo.xinwenzhuan.helper;

import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltezo.xinwenzhuan.remote.model.VmRedbagFind;
import com.galriria.base.ActionCallback;
import com.galriria.base.Callback;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.view.Overlay;
import com.xubai.taojinhao.R;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

final class AnonymousRedbagOverlayCallback implements Overlay.OnOverlayCreated {
    final VmRedbagFind.CreditKey key;
    final boolean                anonymous;
    final ActionCallback         onClaimed;
    final BaseFragment           fragment;
    /**
     * This is the same list passed to RedbagOverlays.showAnonymousRedbag; the claim runnable
     * removes key from it once the packet is claimed.
     */
    final List                   keys;
    final AtomicBoolean          claimed;
    final ActionCallback         newUserCallback;
    final Callback               resultCallback;

    AnonymousRedbagOverlayCallback(VmRedbagFind.CreditKey key, boolean anonymous, ActionCallback onClaimed, BaseFragment fragment, List keys, AtomicBoolean claimed, ActionCallback newUserCallback, Callback resultCallback) {
        this.key = key;
        this.anonymous = anonymous;
        this.onClaimed = onClaimed;
        this.fragment = fragment;
        this.keys = keys;
        this.claimed = claimed;
        this.newUserCallback = newUserCallback;
        this.resultCallback = resultCallback;
    }

    @Override
    public void onCreated(final Overlay overlay, View rootView) {

        final RelativeLayout contentLayout = (RelativeLayout) rootView.findViewById(R.id.redbag_content);
        final ImageView openImage = (ImageView) rootView.findViewById(R.id.redbag_open1);
        final ObjectAnimator openAnimator = RedbagOverlays.createRotationAnimator(openImage);
        final TextView topTipText = (TextView) rootView.findViewById(R.id.redbag_top_tip);

        // Size 30 applies to the first four characters, which make up the whole first line of the
        // two-line text.
        topTipText.setText(SpanBuilder.create("新手红包\n欢迎加入乐享号")
                .setAbsoluteSize(30, 0, 4)
                .build()
        );

        contentLayout.setOnClickListener(new AnonymousRedbagClickListener(this, contentLayout, openAnimator, overlay));
    }
}
