// Shared part of the Pangle (com.bytedance.sdk.openadsdk) stand-in: the manager, the loader and the placeholder ads it answers with.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loads answer on the main thread, as the SDK does, with ads built from the slot: the code id is the
 * title, image urls are empty and the ad view is a blank FrameLayout. A slot without a code id fails.
 */
final class PlaceholderAds {
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    static final int ERROR_EMPTY_CODE_ID = -1;
    /** Placeholders open no download: they are landing-page ads with one large image. */
    static final int INTERACTION_TYPE_LANDING_PAGE = 3;
    static final int IMAGE_MODE_LARGE = 3;
    static final long SPLASH_MILLIS = 5000;
    /** The length of the blank reward video, and the text of its close button. */
    static final long VIDEO_MILLIS = 1000;
    static final String CLOSE = "关闭";

    private PlaceholderAds() {
    }

    static final class Manager implements TTAdManager {
        String name, appId;
        int[] directDownloadNetworkTypes;

        public TTAdManager setName(String name) {
            this.name = name;
            return this;
        }

        /** The stand-in reads nothing from the device, so it has no permission to ask for. */
        public void requestPermissionIfNecessary(Context context) {
        }

        public TTAdManager setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public TTAdManager setDirectDownloadNetworkType(int... networkTypes) {
            this.directDownloadNetworkTypes = networkTypes;
            return this;
        }

        public TTAdNative createAdNative(Context context) {
            return new Loader(context);
        }
    }

    static final class Loader implements TTAdNative {
        private final Context context;

        Loader(Context context) {
            this.context = context;
        }

        /** Posts the error and returns true when the slot has no code id. */
        private boolean failed(AdSlot slot, ErrorSink sink) {
            if (!TextUtils.isEmpty(slot.codeId)) return false;
            MAIN.post(() -> sink.onError(ERROR_EMPTY_CODE_ID, "empty code id"));
            return true;
        }

        @SuppressWarnings("unchecked")
        private <T> List<T> feedAds(AdSlot slot) {
            List<T> ads = new ArrayList<>();
            for (int i = 0; i < Math.max(1, slot.adCount); i++) ads.add((T) new FeedAd(context, slot.codeId));
            return ads;
        }

        public void loadFeedAd(AdSlot slot, FeedAdListener listener) {
            if (!failed(slot, listener::onError)) MAIN.post(() -> listener.onFeedAdLoad(feedAds(slot)));
        }

        public void loadDrawFeedAd(AdSlot slot, DrawFeedAdListener listener) {
            if (!failed(slot, listener::onError)) MAIN.post(() -> listener.onDrawFeedAdLoad(feedAds(slot)));
        }

        public void loadNativeAd(AdSlot slot, NativeAdListener listener) {
            if (!failed(slot, listener::onError)) MAIN.post(() -> listener.onNativeAdLoad(feedAds(slot)));
        }

        public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
            if (failed(slot, listener::onError)) return;
            MAIN.post(() -> listener.onRewardVideoAdLoad(new RewardAd()));
            MAIN.post(listener::onRewardVideoCached);
        }

        public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) {
            if (failed(slot, listener::onError)) return;
            MAIN.post(() -> listener.onFullScreenVideoAdLoad(new FullScreenAd()));
            MAIN.post(listener::onFullScreenVideoCached);
        }

        /** Answers at once, so the timeout never runs out. */
        public void loadSplashAd(AdSlot slot, SplashAdListener listener, int timeout) {
            if (!failed(slot, listener::onError)) MAIN.post(() -> listener.onSplashAdLoad(new SplashAd(context)));
        }
    }

    interface ErrorSink {
        void onError(int code, String message);
    }

    /** Feed, draw and native placeholder: the views the app registers report its clicks. */
    static final class FeedAd implements TTDrawFeedAd {
        private final String title;
        private final FrameLayout adView;
        private VideoAdListener videoListener;
        TTAppDownloadListener downloadListener;
        Activity downloadActivity;
        boolean canInterruptVideoPlay;

        FeedAd(Context context, String codeId) {
            title = codeId;
            adView = new FrameLayout(context);
            // The blank "video" starts as soon as its view is on screen.
            adView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                public void onViewAttachedToWindow(View v) {
                    if (videoListener == null) return;
                    videoListener.onVideoLoad(FeedAd.this);
                    videoListener.onVideoAdStartPlay(FeedAd.this);
                }

                public void onViewDetachedFromWindow(View v) {
                }
            });
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return "";
        }

        public String getSource() {
            return "";
        }

        public TTImage getIcon() {
            return new TTImage("");
        }

        public List<TTImage> getImageList() {
            return Collections.singletonList(new TTImage(""));
        }

        public int getImageMode() {
            return IMAGE_MODE_LARGE;
        }

        public int getInteractionType() {
            return INTERACTION_TYPE_LANDING_PAGE;
        }

        public View getAdView() {
            return adView;
        }

        public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews, AdInteractionListener listener) {
            if (clickViews != null) for (View v : clickViews) v.setOnClickListener(view -> listener.onAdClicked(view, this));
            if (creativeViews != null) for (View v : creativeViews) v.setOnClickListener(view -> listener.onAdCreativeClick(view, this));
            MAIN.post(() -> listener.onAdShow(this));
        }

        public void setDownloadListener(TTAppDownloadListener listener) {
            downloadListener = listener;
        }

        public void setActivityForDownloadApp(Activity activity) {
            downloadActivity = activity;
        }

        public void setVideoAdListener(VideoAdListener listener) {
            videoListener = listener;
        }

        public void setCanInterruptVideoPlay(boolean canInterrupt) {
            canInterruptVideoPlay = canInterrupt;
        }
    }

    /**
     * Showing plays the blank video over the activity's content for VIDEO_MILLIS: shown, then complete,
     * reward verified, closed. Its close button ends it early with the close alone.
     */
    static final class RewardAd implements TTRewardVideoAd {
        private RewardAdInteractionListener listener;
        TTAppDownloadListener downloadListener;

        public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
            this.listener = listener;
        }

        public void setDownloadListener(TTAppDownloadListener listener) {
            downloadListener = listener;
        }

        public int getInteractionType() {
            return INTERACTION_TYPE_LANDING_PAGE;
        }

        public void showRewardVideoAd(Activity activity) {
            RewardAdInteractionListener l = listener;
            if (l == null) return;
            ViewGroup content = activity.findViewById(android.R.id.content);
            FrameLayout player = new FrameLayout(activity);
            player.setClickable(true);
            TextView close = new TextView(activity);
            close.setText(CLOSE);
            player.addView(close);
            content.addView(player, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            Runnable end = () -> {
                content.removeView(player);
                l.onVideoComplete();
                // The app's slots set no reward amount or name, so none is passed on.
                l.onRewardVerify(true, 0, "");
                l.onAdClose();
            };
            close.setOnClickListener(v -> {
                MAIN.removeCallbacks(end);
                content.removeView(player);
                l.onAdClose();
            });
            MAIN.post(l::onAdShow);
            MAIN.postDelayed(end, VIDEO_MILLIS);
        }
    }

    /** Showing plays the blank video through: shown, complete, closed. */
    static final class FullScreenAd implements TTFullScreenVideoAd {
        private FullScreenVideoAdInteractionListener listener;
        TTAppDownloadListener downloadListener;

        public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
            this.listener = listener;
        }

        public void setDownloadListener(TTAppDownloadListener listener) {
            downloadListener = listener;
        }

        public int getInteractionType() {
            return INTERACTION_TYPE_LANDING_PAGE;
        }

        public void showFullScreenVideoAd(Activity activity) {
            FullScreenVideoAdInteractionListener l = listener;
            if (l == null) return;
            MAIN.post(l::onAdShow);
            MAIN.post(l::onVideoComplete);
            MAIN.post(l::onAdClose);
        }
    }

    /** Shown once its listener is set; the countdown ends in onAdTimeOver unless the view is clicked first. */
    static final class SplashAd implements TTSplashAd {
        private final FrameLayout view;
        private AdInteractionListener listener;
        private final Runnable timeOver = () -> listener.onAdTimeOver();

        SplashAd(Context context) {
            view = new FrameLayout(context);
            view.setOnClickListener(v -> {
                if (listener == null) return;
                MAIN.removeCallbacks(timeOver);
                listener.onAdClicked(v, INTERACTION_TYPE_LANDING_PAGE);
            });
        }

        public View getSplashView() {
            return view;
        }

        public void setSplashInteractionListener(AdInteractionListener listener) {
            this.listener = listener;
            MAIN.post(() -> listener.onAdShow(view, INTERACTION_TYPE_LANDING_PAGE));
            MAIN.postDelayed(timeOver, SPLASH_MILLIS);
        }
    }
}
