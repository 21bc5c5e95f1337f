/*
 * Builds the single red-packet overlay once its view exists. It looks up the content area and
 * result views, styles the headline, creates the spin, fade, slide and explain animators, and
 * attaches RedbagClickListener with all of them. The animators go into the list that
 * RedbagOverlays.showRedbagList cancels and clears on dismiss. Its own fields give the claim chain
 * the key to claim, the fragment for follow-up pages, the shared key list to remove the key from,
 * and the callback confirmed on success.
 */
package com.meltezo.xinwenzhuan.helper;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltezo.xinwenzhuan.remote.model.VmRedbagFind;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.view.Overlay;
import com.xubai.taojinhao.R;

import java.util.List;

final class RedbagOverlayCallback implements Overlay.OnOverlayCreated {
    final List                   animators;
    final VmRedbagFind.CreditKey key;
    final BaseFragment           fragment;
    /**
     * This is the same list passed to showRedbagList; the key is removed from it on success or
     * when already claimed.
     */
    final List                   keys;
    final OverlayHelper.RedbagCallback callback;

    RedbagOverlayCallback(List animators, VmRedbagFind.CreditKey key, BaseFragment fragment, List keys, OverlayHelper.RedbagCallback callback) {
        this.animators = animators;
        this.key = key;
        this.fragment = fragment;
        this.keys = keys;
        this.callback = callback;
    }

    @Override
    public void onCreated(final Overlay overlay, View rootView) {

        final RelativeLayout layout = (RelativeLayout) rootView.findViewById(R.id.redbag_content);
        final ImageView openImage = (ImageView) rootView.findViewById(R.id.redbag_open1);
        final ObjectAnimator openAnimator = RedbagOverlays.createRotationAnimator(openImage);

        final TextView amountText = (TextView) rootView.findViewById(R.id.redbag_amount);
        final TextView sourceText = (TextView) rootView.findViewById(R.id.redbag_source);
        final TextView actionText = (TextView) rootView.findViewById(R.id.redbag_action);
        final TextView getTipText = (TextView) rootView.findViewById(R.id.redbag_get_tip);
        final View topContainer = rootView.findViewById(R.id.redbag_top_container);
        final View explainView = rootView.findViewById(R.id.redbag_explain);
        final TextView topTipText = (TextView) rootView.findViewById(R.id.redbag_top_tip);
        final TextView bottomTipText = (TextView) rootView.findViewById(R.id.redbag_bottom_tip);
        final TextView withdrawText = (TextView) rootView.findViewById(R.id.to_widthdraw);
        final TextView earnMoreText = (TextView) rootView.findViewById(R.id.go_earn_more);

        // Size 30 covers the first three characters, which form the whole first line.
        topTipText.setText(SpanBuilder.create("淘红包\n恭喜发财 大吉大利")
                .setAbsoluteSize(30, 0, 3)
                .build()
        );
        final ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(topContainer, "alpha", 1f, 0f);
        fadeAnimator.setDuration(1000);
        // The start and end values come from getY() when onCreated runs; for example, a getY() of
        // 120 slides the top container from 120 to -80 over 1000 ms.
        final ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(topContainer, "translationY", topContainer.getY(), topContainer.getY() - 200.0F).setDuration(1000);
        slideAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        // The explain view rises by 2.5 times LARGE_DIMEN, which is 125 dp in pixels, further than
        // the 2 times used by the multi overlay.
        final ObjectAnimator explainAnimator = ObjectAnimator.ofFloat(explainView, "translationY", explainView.getY(), explainView.getY() - RedbagOverlays.LARGE_DIMEN * 2.5f).setDuration(1000);
        slideAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        // Registered so the dismiss handler can cancel them, including the repeating spinner.
        this.animators.add(openAnimator);
        this.animators.add(fadeAnimator);
        this.animators.add(slideAnimator);
        this.animators.add(explainAnimator);
        layout.setOnClickListener(new RedbagClickListener(this, layout, openAnimator, actionText, overlay, amountText, sourceText, bottomTipText, openImage, fadeAnimator, slideAnimator, explainAnimator, getTipText, withdrawText, earnMoreText, rootView));
    }
}
