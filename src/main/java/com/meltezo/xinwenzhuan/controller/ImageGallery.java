/*
 * Shows a full-screen pager of image sources that Glide loads, starting at a chosen index, with a
 * one-based "current/total" counter. newInstance stores the array and start index, and initView
 * reads them. initView wires the back button, builds a PagerAdapter whose pages each hold a
 * swipe-to-dismiss layout and a zoomable image, and keeps the counter in step with page changes.
 * Swiping a page fades the shared background, and tapping closes the gallery. A long press on a
 * loaded image opens a save dialog through saveImage.
 */
package com.meltezo.xinwenzhuan.controller;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.meltezo.xinwenzhuan.helper.BitmapUtils;
import com.meltezo.xinwenzhuan.helper.GlideLoader;
import com.meltezo.xinwenzhuan.view.SwipeBackLayout;
import com.meltezo.xinwenzhuan.view.ZoomImageView;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.helper.ToastUtils;
import com.galriria.base.helper.ViewUtils;
import com.galriria.base.view.Overlay;
import com.xubai.taojinhao.R;

public class ImageGallery extends BaseFragment {

    ViewPager viewPager;
    TextView title;
    FrameLayout background;

    /**
     * Each entry is handed straight to Glide's load. The array must not be null, because getCount
     * and the counter read its length.
     */
    String[] images;
    /**
     * Zero-based page to open on. The counter adds one, so position 2 in a five-image array reads
     * 3/5.
     */
    int position;

    /**
     * Stores both values on the new instance. initView reads them when the view is built, so the
     * gallery must be created this way.
     */
    public static ImageGallery newInstance(String[] images, int position) {
        ImageGallery fragment = new ImageGallery();
        fragment.images = images;
        fragment.position = position;
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.image_gallery;
    }

    @Override
    public void initView() {
        title = (TextView) findView(android.support.v4.R.id.title);
        background = (FrameLayout) findView(R.id.background);

        // Set by hand because the page-change listener is attached only after setCurrentItem, so
        // it never reports the starting page.
        title.setText((position + 1) + "/" + images.length);
        findView(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, ImageGallery.class);
                close();
                CrashTrail.getInstance().onClickEventEnd(v, ImageGallery.class);
            }
        });


        viewPager = (ViewPager) findView(R.id.viewPager);

        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                // instantiateItem returns the inflated layout itself as the page key, so an
                // identity check is enough.
                return view == o;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Inflated without a parent. It is added to the container below and also returned
                // as the page key.
                SwipeBackLayout viewGroup = (SwipeBackLayout) LayoutInflater.from(getHostActivity()).inflate(R.layout.gallery_item, null);
                viewGroup.setOnSwipeListener(new SwipeBackLayout.SwipeListener() {
                    @Override
                    public void onClose() {
                        close();
                    }

                    @Override
                    public void onProgress(int progress) {
                        // fade the background out as the item is swiped away
                        float percent = progress / (float) ViewUtils.getScreenHeight(getHostActivity());
                        // Example: a 540-pixel drag on a 1080-pixel-tall screen gives percent 0.5
                        // and alpha 0.5. A drag of the full screen height reaches alpha 0.
                        background.setAlpha(1.0f - percent);
                    }
                });
                final ZoomImageView zoomImage = (ZoomImageView) viewGroup.findViewById(R.id.zoomImageView);
                // Shows the bitmap at its own size, centred in the page, with no initial scaling.
                zoomImage.setScaleType(ImageView.ScaleType.CENTER);
                // Loaded as a Bitmap so the decoded image can be passed directly to saveImage on a
                // long press.
                GlideLoader.with(ImageGallery.this)
                        .asBitmap()
                        .load(images[position])
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull final Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                zoomImage.setImageBitmap(resource);
                                // The long-press handler is set only inside this callback, so
                                // saving is offered only after the image has loaded.
                                zoomImage.setOnLongClickListener(new View.OnLongClickListener() {
                                    @Override
                                    public boolean onLongClick(View v) {
                                        saveImage(resource);
                                        return true;
                                    }
                                });
                            }
                        });

                zoomImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CrashTrail.getInstance().onClickEventEnter(v, ImageGallery.class);
                        close();
                        CrashTrail.getInstance().onClickEventEnd(v, ImageGallery.class);
                    }
                });

                // ViewPager expects instantiateItem to attach the page. destroyItem removes this
                // same view later.
                container.addView(viewGroup);
                return viewGroup;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((SwipeBackLayout) object);
            }
        });

        viewPager.setCurrentItem(position);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Page indices are zero-based, hence the plus one.
                title.setText((position + 1) + "/" + images.length);
            }
        });
    }

    /**
     * Shows a two-button overlay. Save writes the bitmap to the gallery and shows a toast, while
     * cancel only dismisses. Both buttons dismiss the overlay themselves.
     */
    private void saveImage(final Bitmap bitmap) {
        Overlay.create(R.layout.overlay_save_image)
                .setOnCreated(new Overlay.OnOverlayCreated() {
                    @Override
                    public void onCreated(final Overlay overlay, View view) {
                        view.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CrashTrail.getInstance().onClickEventEnter(v, ImageGallery.class);
                                // The current time in milliseconds, as a string, is the last
                                // argument, so each save passes a different value.
                                BitmapUtils.saveBitmapToGallery(bitmap, "taoxinwen1", "" + System.currentTimeMillis());
                                ToastUtils.showShort("图片已保存到相册");
                                overlay.dismiss();
                                CrashTrail.getInstance().onClickEventEnd(v, ImageGallery.class);
                            }
                        });
                        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CrashTrail.getInstance().onClickEventEnter(v, ImageGallery.class);
                                overlay.dismiss();
                                CrashTrail.getInstance().onClickEventEnd(v, ImageGallery.class);
                            }
                        });
                    }
                })
                .show(getHostActivity());
    }

    /**
     * Nothing is deferred here, because initView builds the whole gallery.
     */
    @Override
    public void onLazyLoad() {

    }

    @Override
    public void refresh() {

    }

}
