/*
 * Shows one splash ad. It asks the AdSlot2 for a handler, inflates the layout and loads the image
 * once the handler reports an image URL, then runs a five-second countdown. Taps on the image go
 * to the handler with the recorded touch points, and taps on the countdown text skip the ad. Each
 * outcome is passed on to the SplashAdViewListener, which decides what happens next.
 */
package com.meltezo.xinwenzhuan.model.ad;

import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.meltezo.xinwenzhuan.helper.GlideLoader;
import com.galriria.base.StringUtil;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.helper.ViewUtils;
import com.xubai.taojinhao.R;

import io.reactivex.disposables.Disposables;
import io.reactivex.functions.Action;

@Instrumented
public class SplashAdView implements View.OnClickListener {

    private BaseFragment fragment;
    private ViewGroup container;
    private View rootView;
    private ImageView imageView;
    private TextView timeText;

    private AdSlot2 adData;
    private boolean showCountdown;
    private SplashAdActions adHandler;
    private SplashAdViewListener listener;
    private CountDownTimer countdownTimer;

    /**
     * Touch positions recorded by the touch listener, relative to the view and to the screen; they
     * are updated in place and passed to the handler on click in the order down, up, raw down, raw
     * up.
     */
    private Point downPoint, upPoint;
    private Point downRawPoint, upRawPoint;

    public SplashAdView(BaseFragment fragment, ViewGroup container, AdSlot2 adData, SplashAdViewListener listener) {
        this.fragment = fragment;
        this.container = container;
        this.adData = adData;
        // The slot's enabled flag decides both whether the countdown text is visible and whether
        // its ticks are written.
        this.showCountdown = adData.enabled;
        this.listener = listener;

        bindAdHandler();
    }

    /**
     * onImageReady first tells the listener the ad is ready and then inflates the layout and loads
     * the image; an error reaches the listener with the handler's message.
     */
    private void bindAdHandler() {
        adHandler = adData.createAd(new SplashAdActions.SplashAdCallback() {
            @Override
            public void onImageReady(String imgUrl) {
                if (listener != null)
                    listener.onAdReady();
                loadImage(imgUrl);
            }

            @Override
            public void onImageError(String imgUrl) {
                if (listener != null)
                    listener.onError(imgUrl);
            }
        });
    }

    @Override
    public void onClick(View v) {
        CrashTrail.getInstance().onClickEventEnter(v, SplashAdView.class);
        switch (v.getId()) {
            case R.id.splash_img:
                // The handler receives the inflated root view, not the image view, together with
                // the four points.
                adHandler.onAdClick(fragment, rootView, new Point[]{downPoint, upPoint, downRawPoint, upRawPoint});
                if (listener != null)
                    listener.onAdClicked();
                break;

            case R.id.splash_time:
                // Skipping cancels the countdown so that onCountdownFinished does not also fire.
                if (countdownTimer != null) countdownTimer.cancel();
                if (listener != null)
                    listener.onSkipClicked();
                break;
        }
        CrashTrail.getInstance().onClickEventEnd(v, SplashAdView.class);
    }

    /**
     * An empty URL reports no image without inflating the layout; otherwise the layout is inflated
     * into the container before the load starts.
     */
    public void loadImage(String imgUrl) {
        // 图片展示
        if (StringUtil.isNotEmpty(imgUrl)) {

            inflateView();

            GlideLoader.with(fragment)
                    .load(imgUrl)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(final Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // The countdown starts only once the image is ready, so a slow image
                            // delays it; returning false lets Glide still set the drawable into
                            // imageView.
                            startCountdown(showCountdown);
                            if (listener != null) {
                                listener.onImageLoaded();
                                // The exposure is reported only when a listener is set.
                                adHandler.onAdExposed(rootView);
                            }
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            if (listener != null) listener.onError("download image error");
                            return false;
                        }
                    })
                    .into(imageView);
        } else {
            if (listener != null) listener.onError("no image");
        }
    }

    private void inflateView() {
        // Each call re-creates the view references and the four points.
        rootView = ViewUtils.inflateInto(R.layout.__splash_ad, container);
        timeText = rootView.findViewById(R.id.splash_time);
        imageView = rootView.findViewById(R.id.splash_img);
        timeText.setVisibility(showCountdown ? View.VISIBLE : View.GONE);
        imageView.setOnClickListener(this);
        timeText.setOnClickListener(this);

        downPoint = new Point();
        upPoint = new Point();
        downRawPoint = new Point();
        upRawPoint = new Point();
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downPoint.x = (int) event.getX();
                    downPoint.y = (int) event.getY();
                    downRawPoint.x = (int) event.getRawX();
                    downRawPoint.y = (int) event.getRawY();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    upPoint.x = (int) event.getX();
                    upPoint.y = (int) event.getY();
                    upRawPoint.x = (int) event.getRawX();
                    upRawPoint.y = (int) event.getRawY();
                }
                // Returning false leaves the event unconsumed, so the click listener still fires
                // after ACTION_UP, by which time both points are set.
                return false;
            }
        });
    }

    private void startCountdown(boolean showTime) {
        // Runs for five seconds with a tick each second; the timer field is replaced on each call.
        countdownTimer = new SplashCountdownTimer(5 * 1000, 1000, showTime).start();
        // Cancelled with the fragment's requests when the fragment is destroyed.
        fragment.addDisposable(Disposables.fromAction(new Action() {
            @Override
            public void run() {
                countdownTimer.cancel();
            }
        }));
    }

    private class SplashCountdownTimer extends CountDownTimer {

        boolean showText;

        public SplashCountdownTimer(long millisInFuture, long countDownInterval, boolean showText) {
            super(millisInFuture, countDownInterval);
            this.showText = showText;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (showText && timeText != null) {
                // Shows whole seconds left, truncated: 3400 ms shows 3.
                timeText.setText("" + millisUntilFinished / 1000 + "");
            }
        }

        @Override
        public void onFinish() {
            if (showText && timeText != null) {
                timeText.setText("");
            }
            // Fires after five seconds whether or not the text is shown.
            if (listener != null) listener.onCountdownFinished();
        }
    }


    public interface SplashAdViewListener {
        void onAdReady();

        void onError(String msg);

        void onImageLoaded();

        void onCountdownFinished();

        void onAdClicked();
        void onSkipClicked();
    }
}
