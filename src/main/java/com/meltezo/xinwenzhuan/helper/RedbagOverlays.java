/*
 * Entry point for the red-packet overlays in single, list, anonymous, multi and invite-code
 * variants. Each variant creates an Overlay from its own layout and passes an OnOverlayCreated
 * callback that builds the views and animators and wires the claim chain. It also sets a dismiss
 * handler that cancels every animator in the list it shares with that callback and then reports to
 * the caller. The spinner comes from createRotationAnimator and repeats until cancelled. Tapping a
 * packet signs the credit key, requests its cost and reacts to the reply after a one-second delay.
 */
package com.meltezo.xinwenzhuan.helper;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.lib_http.ApiError;
import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.controller.BrowserRefreshable;
import com.meltezo.xinwenzhuan.remote.api.RewardApi;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmRedbagCost;
import com.meltezo.xinwenzhuan.remote.model.VmRedbagFind;
import com.meltezo.xinwenzhuan.utils.RomUtils;
import com.galriria.base.ActionCallback;
import com.galriria.base.Callback;
import com.galriria.base.ListUtil;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.helper.ToastUtils;
import com.galriria.base.helper.ViewUtils;
import com.galriria.base.view.Overlay;
import com.xubai.taojinhao.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class RedbagOverlays {

    /**
     * Pixel sizes are derived from dp once, at class load; EXTRA_LARGE_DIMEN is four times
     * LARGE_DIMEN, which is 200 dp.
     */
    private static final int SMALL_DIMEN       = ViewUtils.dpToPx(40);
    /**
     * Package-visible so the overlay callbacks can scale the explain animation by it: 2 times for
     * the multi overlay and 2.5 times for the others.
     */
    static final         int LARGE_DIMEN       = ViewUtils.dpToPx(50);
    private static final int EXTRA_LARGE_DIMEN = LARGE_DIMEN * 4;

    /**
     * Returns an 800 ms turn of the given view from 0 to 360 degrees with accelerate-decelerate
     * easing. On the ROM type tested first it turns in the screen plane (rotation); elsewhere it
     * turns around the vertical axis (rotationY).
     */
    static ObjectAnimator createRotationAnimator(View v) {
        ObjectAnimator animator;
        if (RomUtils.getRomType() == RomUtils.RomType.EMUI) { //华为
            animator = ObjectAnimator.ofFloat(v, "rotation", 0, 360).setDuration(800);
            // The animator never ends on its own. Every user must cancel it on a result, an error
            // or dismissal.
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
        } else {
            animator = ObjectAnimator.ofFloat(v, "rotationY", 0, 360).setDuration(800);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
        }
        return animator;
    }

    /**
     * Wraps one key in a new mutable list so the single case goes through showRedbagList, where
     * the claim chain can remove the key from it.
     */
    public static void showRedbag(final BaseFragment fragment, final VmRedbagFind.CreditKey key,
                                  final OverlayHelper.RedbagCallback callback) {
        final List<VmRedbagFind.CreditKey> keys = new ArrayList<>();
        keys.add(key);
        showRedbagList(fragment, keys, callback);
    }

    /**
     * Shows the anonymous new-user packet built from the first key of keys, so keys must be
     * non-empty or get(0) throws. clickCallback is handed to NewUserRedBag as its callback,
     * onClaimed runs when a claim reply is applied, and resultCallback receives the outcome.
     */
    public static void showAnonymousRedbag(final BaseFragment fragment, final List<VmRedbagFind.CreditKey> keys,
                                           final boolean anonymous,
                                           final ActionCallback clickCallback,
                                           final Callback<Boolean> resultCallback,
                                           final ActionCallback onClaimed) { 
        final List animators = new ArrayList<>(3);
        final VmRedbagFind.CreditKey key = keys.get(0);
        // Set true by AnonymousRedbagClickListener.openNewUserRedbag; the dismiss handler reads it
        // to tell the caller whether the packet was left unclaimed.
        final AtomicBoolean claimed = new AtomicBoolean(false);
        Overlay.create(R.layout.__overlay_redbag_anonymous2)
                .setOnCreated(new AnonymousRedbagOverlayCallback(key, anonymous, onClaimed, fragment, keys, claimed, clickCallback, resultCallback))
                .setOnDismiss(new ActionCallback() {
                    @Override
                    public void call() {
                        if (ListUtil.isNotEmpty(animators)) {
                            for (Object animator : animators) {
                                ((ObjectAnimator) animator).cancel();
                            }
                            animators.clear();
                        }
                        if (resultCallback != null) {
                            // Reports true when the overlay closes with the packet unclaimed and
                            // false once it has been claimed; for example, closing without tapping
                            // reports true. AnonymousClaimDismissListener may also report true
                            // separately when the new-user page succeeds.
                            resultCallback.onResult(!claimed.get());
                        }
                    }
                })
                .show(fragment.getActivity());
    }

    /**
     * Shows the one-tap overlay that claims all pending packets; count appears only in the
     * headline. The dismiss handler cancels the four animators added by MultiRedbagOverlayCallback
     * and then calls onCancel on the callback, whether or not a claim happened.
     */
    public static void showMultiRedbag(final BaseFragment fragment, final int count, final OverlayHelper.RedbagCallback callback) {
        final List animators = new ArrayList<>(4);
        Overlay.create(R.layout.__redbag_overlay_multi2)
                .setOnCreated(new MultiRedbagOverlayCallback(count, animators, callback))
                .setOnDismiss(new ActionCallback() {
                    @Override
                    public void call() {
                        // Clearing after cancelling leaves the list empty, so a repeated dismiss
                        // callback would skip the loop.
                        if (ListUtil.isNotEmpty(animators)) {
                            for (Object animator : animators) {
                                ((ObjectAnimator) animator).cancel();
                            }
                            animators.clear();
                        }
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }
                })
                .show(fragment.getActivity());
    }

    /**
     * Shows the single-packet overlay for the first key of keys, where get(0) throws on an empty
     * list. The whole list is passed on so the claim chain can remove that key. On dismiss the
     * animators are cancelled and the callback's onCancel runs, even after a successful claim has
     * already called onConfirm.
     */
    public static void showRedbagList(final BaseFragment fragment, final List<VmRedbagFind.CreditKey> keys,
                                      final OverlayHelper.RedbagCallback callback) { 
        final List animators = new ArrayList<>(4);
        final VmRedbagFind.CreditKey key = keys.get(0);
        Overlay.create(R.layout.__redbag_overlay2)
                .setOnCreated(new RedbagOverlayCallback(animators, key, fragment, keys, callback))
                .setOnDismiss(new ActionCallback() {
                    @Override
                    public void call() {
                        if (ListUtil.isNotEmpty(animators)) {
                            for (Object animator : animators) {
                                ((ObjectAnimator) animator).cancel();
                            }
                            animators.clear();
                        }
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }
                })
                .show(fragment.getActivity());
    }

    /**
     * Shows the invite-code overlay for one key and opens it automatically 500 ms after creation.
     * Unlike the other variants it uses the root fragment manager, and its dismiss callback cancels
     * the animators and reports onCancel.
     */
    public static void showInviteCodeRedbag(final BaseFragment fragment, final VmRedbagFind.CreditKey key,
                                            final OverlayHelper.RedbagCallback callback) { 
        final List animators = new ArrayList<>(4);
        Overlay.create(R.layout.overlay_input_invite_code)
                .setOnCreated(new Overlay.OnOverlayCreated() {
                    @Override
                    public void onCreated(final Overlay overlay, View rootView) {
                        // Logs a page view each time the overlay view is created.
                        EventLogger.logPageView("新手一元注册奖励弹窗");
                        final RelativeLayout layout = (RelativeLayout) rootView.findViewById(R.id.redbag_content);
                        final ImageView openImage = (ImageView) rootView.findViewById(R.id.redbag_open1); 
                        final ObjectAnimator openAnimator = createRotationAnimator(openImage);

                        final TextView amountText = (TextView) rootView.findViewById(R.id.redbag_amount);
                        final TextView actionText = (TextView) rootView.findViewById(R.id.redbag_action);
                        final TextView getTipText = (TextView) rootView.findViewById(R.id.redbag_get_tip);
                        final View topContainer = rootView.findViewById(R.id.redbag_top_container);
                        final View explainView = rootView.findViewById(R.id.redbag_explain);
                        final TextView topTipText = (TextView) rootView.findViewById(R.id.redbag_top_tip);
                        final ImageView closeButton = (ImageView) rootView.findViewById(R.id.close);

                        topTipText.setText(SpanBuilder.create("淘红包\n恭喜发财 大吉大利")
                                .setAbsoluteSize(30, 0, 3)
                                .build()
                        );
                        // Sets the fixed amount text 1.0元, with size 13 on [3,4), the unit
                        // character after 1.0.
                        amountText.setText(SpanBuilder.create("1.0元")
                                .setAbsoluteSize(13, 3, 4)
                                .build());

                        final ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(topContainer, "alpha", 1f, 0f);
                        fadeAnimator.setDuration(1000);
                        final ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(topContainer, "translationY", topContainer.getY(), topContainer.getY() - 200.0F).setDuration(1000);
                        slideAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                        // Uses the same 2.5 times LARGE_DIMEN rise as the single overlay.
                        final ObjectAnimator explainAnimator = ObjectAnimator.ofFloat(explainView, "translationY", explainView.getY(), explainView.getY() - LARGE_DIMEN * 2.5f).setDuration(1000);
                        slideAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

                        animators.add(openAnimator);
                        animators.add(fadeAnimator);
                        animators.add(slideAnimator);
                        animators.add(explainAnimator);
                        // The close button dismisses the overlay directly; the dismiss handler
                        // then cancels the animators and reports onCancel.
                        closeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CrashTrail.getInstance().onClickEventEnter(v, RedbagOverlays.class);
                                overlay.dismiss();
                                CrashTrail.getInstance().onClickEventEnd(v, RedbagOverlays.class);
                            }
                        });
                        layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CrashTrail.getInstance().onClickEventEnter(v, RedbagOverlays.class);
                                // Disabled so the automatic click and a manual tap cannot both
                                // send requests; it is enabled again only on failure.
                                layout.setEnabled(false);
                                openAnimator.start();
                                requestClaim(RequestSigner.signCreditKey(key), 0);
                                CrashTrail.getInstance().onClickEventEnd(v, RedbagOverlays.class);
                            }

                            // Unlike the other flows there is no re-signed retry here: any status
                            // other than already-claimed ends in a toast after the one-second
                            // delay.
                            private void requestClaim(String sign, int attempt) {
                                RewardApi.getInstance().loadRedbagCost(sign, key.isGoldType())
                                        .subscribe(new ResponseSubscriber(null) {
                                            @Override
                                            public void onSuccess(Object o) {
                                                showCostResult((VmRedbagCost) o);
                                            }

                                            public void showCostResult(final VmRedbagCost cost) {
                                                layout.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        openAnimator.cancel();
                                                        // Only the already-claimed status counts as success
                                                        // in this overlay; it reveals the action and tip
                                                        // texts, shows the close button, plays the coin
                                                        // sound and confirms.
                                                        if (cost.isClaimed()) {
                                                            fadeAnimator.start();
                                                            slideAnimator.start();
                                                            explainAnimator.start();
                                                            // Hides the opening image and the headline so the
                                                            // revealed texts replace them.
                                                            ViewUtils.hide(openImage, topTipText);
                                                            ViewUtils.show(actionText, getTipText);
                                                            ViewUtils.show(closeButton);
                                                            SoundPlayer.playCoin();
                                                            if (callback != null) {
                                                                callback.onConfirm();
                                                            }
                                                        } else {
                                                            // Re-enables the area so the user can tap again
                                                            // after a failed status.
                                                            layout.setEnabled(true);
                                                            ToastUtils.showShort("领取红包失败");
                                                        }
                                                    }
                                                }, 1000);
                                            }

                                            @Override
                                            public void onApiError(ApiError err) {
                                                // super.onApiError runs first with null overlay
                                                // content; then the spinner stops and the area is
                                                // re-enabled.
                                                super.onApiError(err);
                                                openAnimator.cancel();
                                                layout.setEnabled(true);
                                                ToastUtils.showShort("领取红包失败");
                                            }
                                        });
                            }
                        });
                        actionText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CrashTrail.getInstance().onClickEventEnter(v, RedbagOverlays.class);
                                EventLogger.logClick("新手一元注册奖励弹窗", "去提现");
                                // The mall URL is a format string filled with the user id, the
                                // ticket and the owner sign, using Locale.CHINA so formatting does
                                // not depend on the device locale.
                                String url = String.format(Locale.CHINA, ServerUrls.getMallIndexUrl(),
                                        App.ownerInfo().getUserId(),
                                        App.ownerInfo().getTicket(),
                                        RequestSigner.buildOwnerSign());
                                fragment.open(BrowserRefreshable.create(url + "&version=3.5.5.5"));
                                // The overlay closes after the page opens, which triggers onCancel
                                // through the dismiss handler.
                                overlay.dismiss();
                                CrashTrail.getInstance().onClickEventEnd(v, RedbagOverlays.class);
                            }
                        });
                        // Claims automatically: 500 ms after creation the content area is clicked
                        // through performClick, which runs the same handler as a user tap.
                        layout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                layout.performClick();
                            }
                        }, 500);
                    }
                })
                .setOnDismiss(new ActionCallback() {
                    @Override
                    public void call() {
                        // Cancels the spinner as well, so a claim still in flight leaves no
                        // animation running after the close.
                        if (ListUtil.isNotEmpty(animators)) {
                            for (Object animator : animators) {
                                ((ObjectAnimator) animator).cancel();
                            }
                            animators.clear();
                        }
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }
                })
                .show(fragment.getHostActivity());
    }

}
