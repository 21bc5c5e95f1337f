/*
 * Builds and shows the app's pop-up overlays: coin rewards, register and login prompts, one-button
 * dialogs, apprentice notices, a dig-treasure offer and a reading screen guide. Most methods
 * follow one pattern. Overlay.create(layout) gets an OnOverlayCreated callback that fills and
 * wires the inflated views, and the overlay is then shown on the fragment's host activity.
 * Overlays close from a click handler, from a Runnable posted on the content view with a delay, or
 * both, usually through the guarded dismiss() at the end. Reward paths branch on App.isAnonymous()
 * and App.isRestrict(), and those users get the compact showLimitRegionCredit overlay instead of
 * the full panel. Two prompts keep show-once state in Pref, one by day-of-year and one by boolean
 * flags.
 */
package com.meltezo.xinwenzhuan.helper;

import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import base.overlay.content.OverlayContent;
import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.controller.BrowserTXW;
import com.meltezo.xinwenzhuan.controller.Guide1;
import com.meltezo.xinwenzhuan.overlay.DigTreasureController;
import com.meltezo.xinwenzhuan.remote.model.VmTreasureConfig;
import com.meltezo.xinwenzhuan.view.GoldAdView;
import com.meltezo.xinwenzhuan.view.ScreenGuide;
import com.meltezo.xinwenzhuan.view.radius.RadiusTextView;
import com.galriria.base.Action;
import com.galriria.base.Callback;
import com.galriria.base.StringUtil;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.helper.DateTimeUtils;
import com.galriria.base.helper.Pref;
import com.galriria.base.helper.ViewUtils;
import com.galriria.base.view.Overlay;
import com.xubai.taojinhao.R;

/**
 * Holds only static methods and no fields. Each overlay is tied to the activity passed to show(),
 * so callers must supply a fragment that still has a host activity.
 */
public class OverlayHelper {

    /**
     * Told how a red bag overlay ended: onConfirm once the red bag was claimed, onCancel when the
     * overlay was closed without it.
     */
    public interface RedbagCallback {
        void onConfirm();

        void onCancel();
    }

    // 显示金币弹窗
    public static void showGoldIconDefault(final BaseFragment fragment, final int gold) {
        // Shows the extra uninstall tip and passes no callbacks, so either button just closes the
        // overlay.
        showGoldIcon(fragment, gold, true, null, null);
    }

    /**
     * Shows the gold-coin overlay. confirmCallback runs on a btn tap and cancelCallback on a close
     * tap, each before the overlay is dismissed, and either may be null.
     */
    public static void showGoldIcon(final BaseFragment fragment, final int gold, final boolean shouldShowExtraTip,
                                    final Action confirmCallback, final Action cancelCallback) {
        Overlay.create(R.layout.overlay_gold_icon)
                .setOnCreated(new Overlay.OnOverlayCreated() {
                    @Override
                    public void onCreated(final Overlay overlay, View contentView) {
                        final TextView txtGold = (TextView) contentView.findViewById(R.id.gold);
                        final TextView txtTip = (TextView) contentView.findViewById(R.id.uninstall_tip);
                        // With gold 30 the label reads "+30金币". gold is not checked, so zero or
                        // negative values are shown as given.
                        txtGold.setText("+" + gold + "金币");
                        // GONE rather than INVISIBLE, so a hidden tip takes no layout space.
                        txtTip.setVisibility(shouldShowExtraTip ? View.VISIBLE : View.GONE);
                        // One listener serves both buttons and branches on the clicked view's id.
                        // A view with any other id falls through the switch with no action.
                        final View.OnClickListener onClickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Every click handler in this class wraps its work between
                                // CrashTrail onClickEventEnter and onClickEventEnd with the same
                                // view and class. Keep the two calls paired when editing any
                                // handler.
                                CrashTrail.getInstance().onClickEventEnter(v, OverlayHelper.class);
                                switch (v.getId()) {
                                    case R.id.btn:
                                        // The callback runs while the overlay is still added, and
                                        // the overlay is dismissed only after it returns.
                                        if (confirmCallback != null) {
                                            confirmCallback.onAction();
                                        }
                                        // dismiss() checks isAdded, so a repeated tap after the
                                        // overlay has gone does nothing.
                                        dismiss(overlay);
                                        break;
                                    case R.id.close:
                                        if (cancelCallback != null) {
                                            cancelCallback.onAction();
                                        }
                                        dismiss(overlay);
                                        break;
                                }
                                CrashTrail.getInstance().onClickEventEnd(v, OverlayHelper.class);
                            }
                        };
                        contentView.findViewById(R.id.btn).setOnClickListener(onClickListener);
                        contentView.findViewById(R.id.close).setOnClickListener(onClickListener);
                    }

                }).show(fragment.getHostActivity());
    }


    /**
     * 首次收徒弹窗
     */
    public static void showFirstApprentice(final BaseFragment controller) {
        Overlay.create(R.layout.overlay__first_apprentice)
                .setOnCreated(new Overlay.OnOverlayCreated() {
                    @Override
                    public void onCreated(final Overlay overlay, View contentView) {
                        contentView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CrashTrail.getInstance().onClickEventEnter(v, OverlayHelper.class);
                                // Calls overlay.dismiss() directly, without the null and isAdded
                                // check that dismiss() applies.
                                overlay.dismiss();
                                CrashTrail.getInstance().onClickEventEnd(v, OverlayHelper.class);
                            }
                        });
                        // The highlight color is read through the host activity's resources, so
                        // the fragment must be attached when the overlay content is created.
                        final int reactColor = controller.getHostActivity().getResources().getColor(R.color.meltezo_color);
                        final String desc = "恭喜您成功邀请，该好友预计可给您进贡12元现金，督促好友阅读，每天再享受好友300%阅读提成";
                        RadiusTextView desTv = (RadiusTextView) contentView.findViewById(R.id.desc);
                        // The offsets 18–23 and 38 to the end index into the fixed desc literal
                        // above. They only line up with this exact wording, so any change to the
                        // text means recounting them.
                        desTv.setText(SpanBuilder.create(desc)
                                .setForegroundColor(reactColor, 18, 23)
                                .setForegroundColor(reactColor, 38, desc.length())
                                .build());
                        contentView.findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The btn tap only closes the overlay and records the click. No
                                // navigation happens here.
                                CrashTrail.getInstance().onClickEventEnter(v, OverlayHelper.class);
                                overlay.dismiss();
                                EventLogger.logClick("首次收徒弹窗", "去查看");
                                CrashTrail.getInstance().onClickEventEnd(v, OverlayHelper.class);
                            }
                        });
                    }
                }).show(controller.getHostActivity());

    }

    /**
     * 金币奖励弹窗，匿名或受限用户改用简版提示
     */
    public static void showCreditOverlay(final BaseFragment mFragment, final int credit, final String title) {
        // Nothing is shown for a zero or negative credit, a null fragment, or a detached fragment.
        // This guard comes before any getHostActivity() call below.
        if (credit <= 0 || mFragment == null || mFragment.isDetached()) {
            return;
        }

        // Anonymous or restricted users get the compact overlay. It has no coin sound, no slide
        // animation and no close button, only title plus credit with a 2600 ms timer.
        if (App.isAnonymous() || App.isRestrict()) {
            showLimitRegionCredit(mFragment.getHostActivity(), credit, title);
            return;
        }

        // setCancelable(false) is used, so the close button and the 2600 ms timer are the exits
        // this method wires.
        Overlay.create(R.layout.overlay__new_credit)
                .setFullScreen(true).setCancelable(false)
                .setOnCreated(new Overlay.OnOverlayCreated() {
                    @Override
                    public void onCreated(final Overlay overlay, View contentView) {
                        // The coin sound plays each time this overlay's content is created, not
                        // when the method is called.
                        SoundPlayer.playCoin();
                        RelativeLayout root = (RelativeLayout) contentView.findViewById(com.cmcm.cmgame.R.id.root);
                        // Places the root at the status-bar height, then animates translationY to
                        // -60 dp over 500 ms so the panel slides upward.
                        root.setY(ViewUtils.getStatusBarHeight(App.instance()));
                        root.animate().translationY(-ViewUtils.dpToPx(60)).setDuration(500).start();
                        contentView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CrashTrail.getInstance().onClickEventEnter(v, OverlayHelper.class);
                                // Checked because the 2600 ms timer may already have dismissed the
                                // overlay before the tap.
                                if (overlay != null && overlay.isAdded()) {
                                    overlay.dismiss();
                                }
                                CrashTrail.getInstance().onClickEventEnd(v, OverlayHelper.class);
                            }
                        });
                        TextView text = (TextView) contentView.findViewById(android.support.v4.R.id.title);
                        // With title "X" and credit 100 the label reads "X   +100金币", with three
                        // spaces before the plus sign.
                        text.setText(title + "   +" + credit + "金币");
                        // Auto-dismisses after 2600 ms. The isAdded check covers an earlier
                        // close-button tap.
                        contentView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (overlay != null && overlay.isAdded()) {
                                    overlay.dismiss();
                                }
                            }
                        }, 2600);
                    }
                }).show(mFragment.getHostActivity());
    }

    public static void showRewardWithCallback(final BaseFragment controller, final int baseReward) {
        // baseType 1 makes this the same chain as showRewardWithType(controller, baseReward, 1).
        // The GoldAdView comes first, then the reward overlay after the view reports dismissal.
        final int baseType = 1;
        final GoldAdView view = new GoldAdView(controller, baseReward, baseType);
        view.setDismissListener(new GoldAdView.DismissListener() {
            @Override
            public void onDismiss() {
                // The follow-up overlay always auto-dismisses. getHostActivity() is read when the
                // ad view is dismissed, not when this method is called.
                OverlayHelper.showRewardWithToast(controller.getHostActivity(), baseReward, true);
            }
        });
        view.show();
    }

    /**
     * Same chain as showRewardWithCallback, with the GoldAdView type chosen by the caller.
     */
    public static void showRewardWithType(final BaseFragment controller, final int baseReward, final int type) {
        final GoldAdView view = new GoldAdView(controller, baseReward, type);
        view.setDismissListener(new GoldAdView.DismissListener() {
            @Override
            public void onDismiss() {
                OverlayHelper.showRewardWithToast(controller.getHostActivity(), baseReward, true);
            }
        });
        view.show();
    }

    public static void showReward(final FragmentActivity activity, final int reward) {
        // Skips the GoldAdView step and goes straight to the auto-dismissing reward overlay with
        // its default label.
        showRewardWithToast(activity, reward, true);
    }

    public static void showRewardIfAllowed(final BaseFragment controller, final int reward, final boolean isReadList) {
        // A null controller returns before the GoldAdView is built.
        if (controller == null) return;
        final GoldAdView view = new GoldAdView(controller, reward, 1);
        view.setDismissListener(new GoldAdView.DismissListener() {
            @Override
            public void onDismiss() {
                // isReadList is passed in the autoDismiss position. true makes the panel close
                // after 2500 ms, false leaves it open, and the default label is used either way.
                OverlayHelper.showRewardOverlay(controller.getHostActivity(), reward, isReadList, null);
            }
        });
        view.show();
    }

    public static void showReadReward(final FragmentActivity activity, final int reward, final boolean isReadList) {
        // true selects "阅读奖励" and false selects "热搜奖励". Either way the compact limit-region
        // overlay is used, with no coin suffix on the amount.
        showLimitRegionCredit(activity, reward, isReadList ? "阅读奖励" : "热搜奖励");
    }

    public static void showRewardWithText(final FragmentActivity activity, final int reward, final String text) {
        // A custom label replaces the default "奖励已入账", and auto-dismiss is always on.
        showRewardOverlay(activity, reward, true, text);
    }

    public static void showRewardWithToast(final FragmentActivity activity, final int reward, final boolean autoDismiss) {
        // Passes a null showText, so the panel shows the default label.
        showRewardOverlay(activity, reward, autoDismiss, null);
    }

    /**
     * Shared target of showReward, showRewardWithText, showRewardWithToast and the GoldAdView
     * follow-ups. It decides between the compact overlay and the full reward panel.
     */
    public static void showRewardOverlay(FragmentActivity activity, final int reward,
                                         final boolean autoDismiss, final String showText) {
        // Zero or negative rewards show nothing, and this check runs before the user-type check.
        if (reward <= 0) return;
        try {
            // Restricted or anonymous users get the read-reward label in the compact overlay.
            // autoDismiss and showText are not passed on, and that overlay always closes itself
            // after 2600 ms.
            if (App.isRestrict() || App.isAnonymous()) {
                showReadReward(activity, reward, true);
                return;
            }
            // Full-screen and not cancelable. The only close path this method itself adds is the
            // optional 2500 ms timer.
            Overlay.create(R.layout.reward__overlay)
                    .setCancelable(false)
                    .setFullScreen(true)
                    .setOnCreated(new Overlay.OnOverlayCreated() {
                        @Override
                        public void onCreated(final Overlay overlay, View contentView) {
                            SoundPlayer.playCoin();
                            TextView type = (TextView) contentView.findViewById(R.id.reward_type);
                            TextView count = (TextView) contentView.findViewById(R.id.reward_coin_count);
                            count.setText(String.valueOf(reward));
                            // Adds a 1 dp blur shadow offset 1 dp downward in orange beneath the
                            // coin count, with no horizontal offset.
                            count.setShadowLayer(ViewUtils.dpToPx(1),
                                    0, ViewUtils.dpToPx(1),
                                    Color.parseColor("#FF8A26"));
                            // Only null selects the default label. An empty showText is set as
                            // given and leaves the label blank.
                            if (showText != null) {
                                type.setText(showText);
                            } else {
                                type.setText("奖励已入账");
                            }
                            // With autoDismiss false, no timer is posted and this method sets no
                            // click handler on the panel.
                            if (autoDismiss) {
                                contentView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (overlay != null && overlay.isAdded()) {
                                            overlay.dismiss();
                                        }
                                    }
                                }, 2500);
                            }
                        }
                    }).show(activity);
        } catch (Exception e) {
            // Any exception while building or showing the overlay is printed and dropped, so
            // callers get no signal of failure.
            e.printStackTrace();
        }
    }

    /**
     * type picks the content text: 1000 asks the user to register or log in to protect earnings,
     * and 1001 says registering or logging in is needed to claim this reward. Any other value
     * keeps the layout's own text.
     */
    public static void showAnonymousCredit(final BaseFragment fragment, final int type, final String rewardName, final View.OnClickListener listener) {
        // Shown on fragment.getActivity() rather than getHostActivity(), unlike most methods here.
        Overlay.create(R.layout.__overlay_credit_anonymous)
                .setOnCreated(new Overlay.OnOverlayCreated() {
                    @Override
                    public void onCreated(Overlay overlay, View contentView) {
                        TextView title = (TextView) contentView.findViewById(R.id.overlay_credit_anonymous_title);
                        TextView content = (TextView) contentView.findViewById(R.id.overlay_credit_anonymous_content);
                        TextView button = (TextView) contentView.findViewById(R.id.overlay_credit_anonymous_button);

                        // The title changes only for a non-empty rewardName. Otherwise the
                        // layout's own title stays.
                        if (StringUtil.isNotEmpty(rewardName)) {
                            title.setText("恭喜您获得" + rewardName);
                        }
                        if (type == 1000) {
                            content.setText("请尽快注册/登录保护您的收益");
                        } else if (type == 1001) {
                            content.setText("注册／登录\n才能领取本次奖励!");
                        }
                        button.setText("注册/登录");
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CrashTrail.getInstance().onClickEventEnter(v, OverlayHelper.class);
                                EventLogger.logClick("匿名登录注册弹窗页", "登录注册");
                                // dismiss sits inside the null check. With a null listener the tap
                                // is logged and recorded, but the overlay stays open.
                                if (listener != null) {
                                    listener.onClick(v);
                                    overlay.dismiss();
                                }
                                CrashTrail.getInstance().onClickEventEnd(v, OverlayHelper.class);
                            }
                        });
                    }
                }).show(fragment.getActivity());
    }

    public static void showOneButtonDialog(final BaseFragment controller, final String message,
                                           final String buttonText, final Action confirmCallback) {
        // Untitled and always cancelable.
        showOneButton(controller, null, message, buttonText, true, confirmCallback);
    }

    public static void showOneButtonWithTitle(final BaseFragment controller, final String title, final String message,
                                              final String buttonText, final Action confirmCallback) {
        // Titled and always cancelable. Both wrappers share showOneButton's layout and listener.
        showOneButton(controller, title, message, buttonText, true, confirmCallback);
    }

    /**
     * message goes through Html.fromHtml, so it may carry simple HTML tags, and a literal '<' or
     * '&' in plain text must be escaped.
     */
    public static void showOneButton(final BaseFragment controller, final String title, final String message,
                                     final String buttonText, final boolean cancelable, final Action confirmCallback) {
        Overlay.create(R.layout.overlay_one_button)
                .setCancelable(cancelable)
                .setOnCreated(new Overlay.OnOverlayCreated() {
                    @Override
                    public void onCreated(final Overlay overlay, final View contentView) {
                        TextView titleText = (TextView) contentView.findViewById(android.support.v4.R.id.title);
                        // The title view is made visible only for a non-empty title. Otherwise its
                        // visibility is whatever the layout sets.
                        if (StringUtil.isNotEmpty(title)) {
                            titleText.setText(title);
                            titleText.setVisibility(View.VISIBLE);
                        }
                        ((TextView) contentView.findViewById(R.id.desc)).setText(Html.fromHtml(message));
                        TextView txtConfirm = (TextView) contentView.findViewById(R.id.btn);
                        txtConfirm.setText(buttonText);
                        View.OnClickListener onClickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CrashTrail.getInstance().onClickEventEnter(v, OverlayHelper.class);
                                switch (v.getId()) {
                                    case R.id.btn:
                                        // A confirm tap runs the callback, if any, and then
                                        // closes. A close tap only closes and reports nothing to
                                        // the caller.
                                        if (confirmCallback != null) {
                                            confirmCallback.onAction();
                                        }
                                        dismiss(overlay);
                                        break;
                                    case R.id.close:
                                        dismiss(overlay);
                                        break;
                                }
                                CrashTrail.getInstance().onClickEventEnd(v, OverlayHelper.class);
                            }
                        };
                        // contentView gets the same listener, but only the ids btn and close act.
                        // A tap elsewhere on it does nothing beyond the CrashTrail calls.
                        contentView.setOnClickListener(onClickListener);
                        contentView.findViewById(R.id.btn).setOnClickListener(onClickListener);
                        contentView.findViewById(R.id.close).setOnClickListener(onClickListener);
                    }

                }).show(controller.getHostActivity());
    }

    public static void showAlertDefault(final BaseFragment controller, final String title, final String message,
                                        final String buttonText, final Action confirmCallback) {
        // Routes to showOneButtonSecondary (layout overlay_one_button_2, with a close button), not
        // to showAlert, and is always cancelable.
        showOneButtonSecondary(controller, title, message, buttonText, true, confirmCallback);
    }

    /**
     * Uses the overlay_alert layout. Unlike the other one-button dialogs, its listener acts only
     * on btn, with no close case.
     */
    public static void showAlert(final BaseFragment controller, final String title, final String message,
                                 final String buttonText, final boolean cancelable, final Action confirmCallback) {
        Overlay.create(R.layout.overlay_alert)
                .setCancelable(cancelable)
                .setOnCreated(new Overlay.OnOverlayCreated() {
                    @Override
                    public void onCreated(final Overlay overlay, final View contentView) {
                        TextView titleText = (TextView) contentView.findViewById(android.support.v4.R.id.title);
                        if (StringUtil.isNotEmpty(title)) {
                            titleText.setText(title);
                            titleText.setVisibility(View.VISIBLE);
                        }
                        ((TextView) contentView.findViewById(R.id.desc)).setText(Html.fromHtml(message));
                        TextView txtConfirm = (TextView) contentView.findViewById(R.id.btn);
                        txtConfirm.setText(buttonText);
                        View.OnClickListener onClickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CrashTrail.getInstance().onClickEventEnter(v, OverlayHelper.class);
                                switch (v.getId()) {
                                    case R.id.btn:
                                        if (confirmCallback != null) {
                                            confirmCallback.onAction();
                                        }
                                        dismiss(overlay);
                                        break;
                                }
                                CrashTrail.getInstance().onClickEventEnd(v, OverlayHelper.class);
                            }
                        };
                        // Only btn and contentView are wired. A tap on contentView matches no
                        // case, so btn is the one close path this method adds.
                        contentView.setOnClickListener(onClickListener);
                        contentView.findViewById(R.id.btn).setOnClickListener(onClickListener);
                    }

                }).show(controller.getHostActivity());
    }

    /**
     * Behaves like showOneButton, including the close case, but inflates overlay_one_button_2
     * instead.
     */
    public static void showOneButtonSecondary(final BaseFragment controller,
                                              final String title,
                                              final String message,
                                              final String buttonText,
                                              final boolean cancelable, final Action confirmCallback) {
        Overlay.create(R.layout.overlay_one_button_2)
                .setCancelable(cancelable)
                .setOnCreated(new Overlay.OnOverlayCreated() {
                    @Override
                    public void onCreated(final Overlay overlay, final View contentView) {
                        TextView titleText = (TextView) contentView.findViewById(android.support.v4.R.id.title);
                        if (StringUtil.isNotEmpty(title)) {
                            titleText.setText(title);
                            titleText.setVisibility(View.VISIBLE);
                        }
                        ((TextView) contentView.findViewById(R.id.desc)).setText(Html.fromHtml(message));
                        TextView txtConfirm = (TextView) contentView.findViewById(R.id.btn);
                        txtConfirm.setText(buttonText);
                        View.OnClickListener onClickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CrashTrail.getInstance().onClickEventEnter(v, OverlayHelper.class);
                                switch (v.getId()) {
                                    case R.id.btn:
                                        if (confirmCallback != null) {
                                            confirmCallback.onAction();
                                        }
                                        dismiss(overlay);
                                        break;
                                    case R.id.close:
                                        dismiss(overlay);
                                        break;
                                }
                                CrashTrail.getInstance().onClickEventEnd(v, OverlayHelper.class);
                            }
                        };
                        contentView.setOnClickListener(onClickListener);
                        contentView.findViewById(R.id.btn).setOnClickListener(onClickListener);
                        contentView.findViewById(R.id.close).setOnClickListener(onClickListener);
                    }

                }).show(controller.getHostActivity());
    }


    /**
     * Compact reward notice used for anonymous or restricted users. It is full-screen, not
     * cancelable and self-closing, and has no buttons.
     */
    public static void showLimitRegionCredit(final FragmentActivity activity, final int reward, final String message) {
        Overlay.create(R.layout.overlay__limit_region_credit)
                .setFullScreen(true).setCancelable(false)
                .setOnCreated(new Overlay.OnOverlayCreated() {
                    @Override
                    public void onCreated(final Overlay overlay, View contentView) {

                        // Text is set only when the inflated root itself is a TextView. With
                        // message "X" and reward 50 it reads "X   +50", with no coin suffix.
                        if (contentView instanceof TextView) {
                            ((TextView) contentView).setText(message + "   +" + reward);
                        }
                        // The 2600 ms timer is the only close path, and the isAdded check skips it
                        // if the overlay was already removed.
                        contentView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (overlay != null && overlay.isAdded()) {
                                    overlay.dismiss();
                                }
                            }
                        }, 2600);
                    }
                }).show(activity);
    }

    /**
     * Returns the Overlay from show(), so the caller keeps a handle to the shown offer. bean must
     * be non-null because it is read when the content is created.
     */
    public static Overlay showDigTreasure(final BaseFragment controller, final int reward, final VmTreasureConfig bean,
                                          final DigTreasureController digTreasureController) {
        Overlay f = Overlay.create(R.layout.overlay__new_credit_drag)
                .setFullScreen(true).setCancelable(false)
                .setOnCreated(new Overlay.OnOverlayCreated() {
                    @Override
                    public void onCreated(final Overlay overlay, View contentView) {
                        SoundPlayer.playCoin();
                        // Logs a page view each time the offer is created, then runs the same
                        // status-bar placement and slide as showCreditOverlay.
                        EventLogger.logPageView("挖宝");
                        RelativeLayout root = (RelativeLayout) contentView.findViewById(com.cmcm.cmgame.R.id.root);
                        root.setY(ViewUtils.getStatusBarHeight(App.instance()));
                        root.animate().translationY(-ViewUtils.dpToPx(60)).setDuration(500).start();
                        TextView desc = (TextView) contentView.findViewById(R.id.desc);
                        // Shows one less than bean.num: num 3 reads "恭喜您获得2次挖宝的机会", and num 1
                        // reads 0.
                        desc.setText("恭喜您获得" + (bean.num - 1) + "次挖宝的机会");
                        // Auto-closes after 8000 ms through the guarded dismiss(), so after an
                        // earlier to_dig tap the timer finds nothing to close.
                        contentView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dismiss(overlay);
                            }
                        }, 8000);
                        contentView.findViewById(R.id.to_dig).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CrashTrail.getInstance().onClickEventEnter(v, OverlayHelper.class);
                                // This offer is dismissed before the controller's overlay opens,
                                // so the two are not on screen together. A null controller just
                                // closes the offer.
                                dismiss(overlay);
                                if (digTreasureController != null) {
                                    digTreasureController.showOverlay();
                                }
                                EventLogger.logClick("挖宝", "去挖宝");
                                CrashTrail.getInstance().onClickEventEnd(v, OverlayHelper.class);
                            }
                        });
                    }

                });

        return f.show(controller.getHostActivity());
    }

    public static void showDeleteFavoriteDialog(BaseFragment controller, Action confirmCallback) {
        final String title = "删除本条收藏?";
        // confirmCallback::onAction evaluates confirmCallback at once, so a null callback throws
        // NullPointerException here, while the dialog is built, not on tap.
        Overlay.withMessage(title)
                .onPositive(confirmCallback::onAction)
                .show(controller.getHostActivity());
    }

    public static void showRedBagAnonymous(final BaseFragment controller) {
        Overlay.create(R.layout.overlay_anyoums_redbag)
                .setOnCreated(new Overlay.OnOverlayCreated() {
                    @Override
                    public void onCreated(final Overlay overlay, View contentView) {
                        // Tapping the red-bag wrapper opens Guide1.newInstance(true), logs the
                        // click and closes. The close button only dismisses.
                        contentView.findViewById(R.id.redbag_wrapper).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CrashTrail.getInstance().onClickEventEnter(v, OverlayHelper.class);
                                controller.open(Guide1.newInstance(true));
                                EventLogger.logClick("匿名登录红包弹窗", "开红包");
                                overlay.dismiss();
                                CrashTrail.getInstance().onClickEventEnd(v, OverlayHelper.class);
                            }
                        });
                        contentView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CrashTrail.getInstance().onClickEventEnter(v, OverlayHelper.class);
                                overlay.dismiss();
                                CrashTrail.getInstance().onClickEventEnd(v, OverlayHelper.class);
                            }
                        });
                    }

                }).show(controller.getHostActivity());
    }

    /**
     * Confirm and cancel pair with the same shape as RedbagCallback.
     */
    public interface ActionCallback {
        void onConfirm();

        void onCancel();
    }

    public static void showLoginPrompt(final BaseFragment controller) {
        Overlay.create(R.layout.overlay_login)
                .setOnCreated(new Overlay.OnOverlayCreated() {
                    @Override
                    public void onCreated(final Overlay overlay, View contentView) {
                        contentView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CrashTrail.getInstance().onClickEventEnter(v, OverlayHelper.class);
                                overlay.dismiss();
                                CrashTrail.getInstance().onClickEventEnd(v, OverlayHelper.class);
                            }
                        });
                        contentView.findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CrashTrail.getInstance().onClickEventEnter(v, OverlayHelper.class);
                                // Same target as the anonymous red bag, Guide1.newInstance(true),
                                // but logged under the not-logged-in prompt label. The fragment is
                                // opened before the overlay is dismissed.
                                controller.open(Guide1.newInstance(true));
                                EventLogger.logClick("未登录提示弹窗", "去登录");
                                overlay.dismiss();
                                CrashTrail.getInstance().onClickEventEnd(v, OverlayHelper.class);
                            }
                        });
                    }

                }).show(controller.getHostActivity());
    }

    /**
     * 系统徒弟弹窗，每天最多显示一次
     */
    public static void showSystemApprentice(final BaseFragment controller, final long apprenticeID) {
        // Shows at most once per day-of-year value. The stored day starts at 0 and is compared
        // with today's value.
        int dayOfYear = new DateTimeUtils().getDayOfYear();
        int shownDay = Pref.getInt("DATE_OF_SHOW_SYSTEM_APPRENTICENS", 0);
        if (dayOfYear != shownDay) {
            // The day is written before the overlay is built, so the day counts as shown even if
            // showing then fails.
            Pref.edit().putInt("DATE_OF_SHOW_SYSTEM_APPRENTICENS", dayOfYear).apply();
            Overlay.create(R.layout.overlay__system_apprentice)
                    .setOnCreated(new Overlay.OnOverlayCreated() {
                        @Override
                        public void onCreated(final Overlay overlay, View contentView) {
                            EventLogger.logPageView("机器人徒弟弹窗页");
                            // The whole content view is the tap target, and there is no separate
                            // close button.
                            contentView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CrashTrail.getInstance().onClickEventEnter(v, OverlayHelper.class);
                                    // The URL starts from the system_apprentice string resource,
                                    // then the common params and apprenticeId are appended. For
                                    // example, apprenticeID 42 adds apprenticeId=42.
                                    controller.open(BrowserTXW.ofUrl(UrlBuilder.of(controller.getString(R.string.system_apprentice))
                                            .appendCommonParams().appendParam("apprenticeId", String.valueOf(apprenticeID)).getUrl()));
                                    overlay.dismiss();
                                    EventLogger.logClick("机器人徒弟弹窗页", "点击领取");
                                    CrashTrail.getInstance().onClickEventEnd(v, OverlayHelper.class);
                                }
                            });
                        }
                    }).show(controller.getActivity());
        }
    }

    public static void showScreenGuide(final BaseFragment controller, final boolean fromNewsDetailPage, final Callback<Boolean> callback) {
        // news_detail_screen_guide defaults to true, so this branch runs until a call with
        // fromNewsDetailPage false clears it.
        boolean firstTimeShowInNewsDetailPage = Pref.getBoolean("news_detail_screen_guide", true);
        if (firstTimeShowInNewsDetailPage) {
            // A call from the news detail page changes nothing and shows nothing. Any other call
            // clears both flags and marks ScreenGuide shown, still without showing this overlay.
            if (!fromNewsDetailPage) {
                Pref.edit().putBoolean("news_detail_screen_guide", false).apply();
                Pref.edit().putBoolean("show_screen_guide_2", false).apply();
                ScreenGuide.markShown();
            }
            return;
        }
        // Once the first flag is cleared, each true value of show_screen_guide_2 yields exactly
        // one display, because the flag is set false before the overlay is created.
        boolean showScreenGuideEveryTime = Pref.getBoolean("show_screen_guide_2", true);
        if (showScreenGuideEveryTime) {
            Pref.edit().putBoolean("show_screen_guide_2", false).apply();
            Overlay.create(R.layout.overlay_read_screen_guide)
                    .setOnCreated(new Overlay.OnOverlayCreated() {
                        @Override
                        public void onCreated(final Overlay overlay, View contentView) {
                            // callback receives true when the guide's content is created and false
                            // from the dismiss handler below, so callers can track when it is on
                            // screen.
                            if (callback != null) {
                                callback.onResult(true);
                            }

                            // Any tap on the content view closes the guide through the guarded
                            // dismiss().
                            contentView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CrashTrail.getInstance().onClickEventEnter(v, OverlayHelper.class);
                                    dismiss(overlay);
                                    CrashTrail.getInstance().onClickEventEnd(v, OverlayHelper.class);
                                }
                            });
                        }

                    }).setOnDismiss(new com.galriria.base.ActionCallback() {
                @Override
                public void call() {
                    if (callback != null) {
                        callback.onResult(false);
                    }
                }
            }).show(controller.getHostActivity());
        }
    }


    public static void showCloseReminder(BaseFragment controller, Action confirmCallback, Action cancelCallback) {
        final String title = "关闭后，您将无法收到奖励提醒";

        // Both method references are evaluated at once, so a null confirmCallback or
        // cancelCallback throws NullPointerException while the dialog is built.
        // setCancelable(false) is applied to it.
        Overlay.withMessage(title)
                .setPositiveText("狠心关闭").setNegativeText("暂不")
                .onPositive(confirmCallback::onAction).onNegative(cancelCallback::onAction)
                .setCancelable(false)
                .show(controller.getHostActivity());
    }

    /**
     * Shared guard for buttons and timers. It does nothing for a null overlay or one no longer
     * added, so two close paths racing each other lead to a single dismiss.
     */
    public static void dismiss(Overlay overlay) {
        if (overlay != null && overlay.isAdded()) {
            overlay.dismiss();
        }
    }

    /**
     * Returns the overlay's content field, or null when the overlay itself is null.
     */
    public static OverlayContent getOverlayHolder(Overlay overlay) {
        return overlay == null ? null : overlay.content;
    }

}
