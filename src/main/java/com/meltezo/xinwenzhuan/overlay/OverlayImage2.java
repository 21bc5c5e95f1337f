/*
 * Overlay that shows one image with a close button, configured through chained setters before it
 * is shown. onActivityCreated fills the image from imageUrl, else from bitmap, else hides it. It
 * then wires both the image and the close button to run their optional listener and then dismiss.
 */
package com.meltezo.xinwenzhuan.overlay;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.meltezo.xinwenzhuan.helper.ImageLoader;
import com.galriria.base.ActionCallback;
import com.galriria.base.StringUtil;
import com.galriria.base.view.Overlay;
import com.xubai.taojinhao.R;

public class OverlayImage2 extends Overlay {

    private Bitmap bitmap;
    private String imageUrl;
    /**
     * Run when the image is clicked; may be null, in which case the click only dismisses.
     */
    private ActionCallback imageListener;
    private ActionCallback negativeListener;

    /**
     * Setters return this so they can be chained; the values are read only in onActivityCreated,
     * so they must be set before it runs.
     */
    public OverlayImage2 setImageUrl(String url) {
        this.imageUrl = url;
        return this;
    }

    public OverlayImage2 setImageListener(ActionCallback imageListener) {
        this.imageListener = imageListener;
        return this;
    }

    public OverlayImage2 setNegativeListener(ActionCallback negativeListener) {
        this.negativeListener = negativeListener;
        return this;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ImageView imageView = (ImageView) rootView.findViewById(R.id.xlxl_alert_img);
        // A non-empty imageUrl wins over bitmap; with neither, the image view is gone and cannot
        // be clicked.
        if (StringUtil.isNotEmpty(imageUrl)) {
            imageView.setVisibility(View.VISIBLE);
            ImageLoader.requestForFragment(this, imageUrl).into(imageView);
        } else if (bitmap != null) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setVisibility(View.GONE);
        }
        ImageView negativeButton = (ImageView) rootView.findViewById(R.id.xlxl_alert_negative);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, OverlayImage2.class);
                if (negativeListener != null) {
                    // The listener runs before dismiss(), so it is called while the overlay is still
                    // showing.
                    negativeListener.call();
                }
                dismiss();
                CrashTrail.getInstance().onClickEventEnd(v, OverlayImage2.class);

            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, OverlayImage2.class);
                // The image listener likewise runs before dismiss, while the overlay is still
                // showing.
                if (imageListener != null) {
                    imageListener.call();
                }
                dismiss();
                CrashTrail.getInstance().onClickEventEnd(v, OverlayImage2.class);

            }
        });
    }
}
