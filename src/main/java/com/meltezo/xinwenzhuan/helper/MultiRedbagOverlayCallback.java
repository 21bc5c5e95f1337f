/*
 * Builds the multi red-packet overlay once its view exists. It looks up the views, titles the
 * packet with the count, and creates the spin, fade, slide and explain animators. It records those
 * animators in the shared list and attaches MultiRedbagClickListener with all of them. The shared
 * list is the one RedbagOverlays.showMultiRedbag cancels and clears on dismiss, so an animator
 * left out of it would not be cancelled there.
 */
package com.meltezo.xinwenzhuan.helper;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galriria.base.view.Overlay;
import com.xubai.taojinhao.R;

import java.util.List;

final class MultiRedbagOverlayCallback implements Overlay.OnOverlayCreated {
    final int count;
    final List animators;
    final OverlayHelper.RedbagCallback callback;

    MultiRedbagOverlayCallback(int count, List animators, OverlayHelper.RedbagCallback callback) {
        this.count = count;
        this.animators = animators;
        this.callback = callback;
    }

    @Override
    public void onCreated(final Overlay overlay, View rootView) {
        final RelativeLayout layout = (RelativeLayout) rootView.findViewById(R.id.redbag_content);
        final ImageView openImage = (ImageView) rootView.findViewById(R.id.redbag_open1);
        final ObjectAnimator openAnimator = RedbagOverlays.createRotationAnimator(openImage);

        final TextView amountText = (TextView) rootView.findViewById(R.id.redbag_amount);
        final TextView getTipText = (TextView) rootView.findViewById(R.id.redbag_get_tip);
        final View topContainer = rootView.findViewById(R.id.redbag_top_container);
        final View explainView = rootView.findViewById(R.id.redbag_explain);
        final TextView topTipText = (TextView) rootView.findViewById(R.id.redbag_top_tip);
        final TextView bottomTipText = (TextView) rootView.findViewById(R.id.redbag_bottom_tip);

        // With count 3 the first line reads 淘红包(3个); size 30 covers only its first three
        // characters.
        topTipText.setText(SpanBuilder.create("淘红包(" + count + "个)\n恭喜发财 大吉大利")
                .setAbsoluteSize(30, 0, 3)
                .build()
        );

        final ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(topContainer, "alpha", 1f, 0f);
        fadeAnimator.setDuration(1000);
        // The start and end values are read from getY() when onCreated runs and then stay fixed.
        // For example, a getY() of 120 slides the top container from 120 to -80 over one second,
        // while the fade takes it from alpha 1 to 0.
        final ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(topContainer, "translationY", topContainer.getY(), topContainer.getY() - 200.0F).setDuration(1000);
        slideAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        // Moves the explain view up by twice LARGE_DIMEN; since LARGE_DIMEN is 50 dp in pixels,
        // that is 100 dp in all.
        final ObjectAnimator explainAnimator = ObjectAnimator.ofFloat(explainView, "translationY", explainView.getY(), explainView.getY() - RedbagOverlays.LARGE_DIMEN * 2).setDuration(1000);
        slideAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        this.animators.add(openAnimator);
        this.animators.add(fadeAnimator);
        this.animators.add(slideAnimator);
        this.animators.add(explainAnimator);
        layout.setOnClickListener(new MultiRedbagClickListener(this, layout, openAnimator, amountText, bottomTipText, getTipText, openImage, fadeAnimator, slideAnimator, explainAnimator, rootView, overlay));
    }

}
