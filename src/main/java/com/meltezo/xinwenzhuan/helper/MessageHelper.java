/*
 * Chooses which server message to show a user and displays messages or images as overlays on a
 * fragment's activity. pickMessage filters messages by per-user limits kept in Pref, picks one at
 * random with the first eligible message favoured, and records the pick. showOpenScreenMessage
 * shows it as a text dialog or, when it has a picture, as an image overlay once the picture loads.
 * showImageOverlay shows a linked image the same way and tracks the open overlay in
 * overlayShowing.
 */
package com.meltezo.xinwenzhuan.helper;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.controller.BrowserTXW;
import com.meltezo.xinwenzhuan.model.MainTab;
import com.meltezo.xinwenzhuan.overlay.OverlayImage2;
import com.meltezo.xinwenzhuan.remote.model.VmMessages.Message;
import com.galriria.base.ActionCallback;
import com.galriria.base.ListUtil;
import com.galriria.base.StringUtil;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.helper.Pref;
import com.galriria.base.view.Overlay;
import com.xubai.taojinhao.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MessageHelper {

    /**
     * Set to true right after showImageOverlay shows its overlay and back to false by that
     * overlay's dismiss callback; the other overlays here leave it alone.
     */
    public static boolean overlayShowing;

    public static Message pickMessage(List<Message> messages) {
        // A null or empty list returns null, and so does a list in which no message passes the
        // limit filter.
        if (ListUtil.isEmpty(messages)) {
            return null;
        }

        List<Message> eligible = new ArrayList<>();

        Message message = null;
        for (Message m : messages) {
            int[] counters = new int[] {0};
            // limitTimes -1 means no limit; a positive limit keeps the message eligible while this
            // user's stored count is below it, so with limitTimes 3 it can be picked at counts 0,
            // 1 and 2 and drops out at 3.
            int times = Pref.getInt(getTimesKey(m), counters);
            // A -2 message stays eligible here only until its once-flag records that it was
            // shown.
            if (m.limitTimes == -1 || m.limitTimes > times || (m.limitTimes == -2
                    && !Pref.getBoolean(getShowOnceKey(m), new boolean[] {false}))) {
                eligible.add(m);
            }
        }

        if (ListUtil.isEmpty(eligible)) {
            return null;
        }

        int size = eligible.size();
        if (size == 1) {
            message = eligible.get(0);
        } else {
            // With several eligible messages, the first one gets r values 0 to 49, half of all
            // draws, and the other half is split among the rest in bands of s values.
            int r = new Random().nextInt(100);
            if (r < 50) {   // first 0-49
                message = eligible.get(0);
            } else {    // last 50-99
                r -= 50;
                // With 4 eligible messages, s is 50 / 3 = 16, so r 0-15 gives index 1 and 16-31
                // gives index 2; 32-49 gives p 3 or 4, which the loop lowers to 3, so the last
                // message gets 18 values.
                int s = 50 / (size - 1);
                int p = (r / s) + 1;
                while (p >= size) {
                    p--;
                }
                message = eligible.get(p);
            }
        }

        // A -2 message is marked as shown when picked. One already shown is not eligible above.
        if (message.limitTimes == -2) {
            String key = getShowOnceKey(message);
            boolean shown = Pref.getBoolean(key, new boolean[] {false});
            if (!shown) {
                Pref.edit().putBoolean(key, true).apply();
            } else {
                message = null;
            }
        } else {
            // Any message that is not once-only, whether limited or unlimited, has its per-user
            // count raised by one on each pick.
            String key = getTimesKey(message);
            int times = Pref.getInt(key, new int[0]);
            Pref.edit().putInt(key, times + 1).apply();
        }

        return message;
    }

    private static String getTimesKey(Message message) {
        // Both keys begin with the user id, so counts and once-flags are kept separately for each
        // user.
        return App.userId() + ":" + message.id;
    }

    public static String getShowOnceKey(Message message) {
        return App.userId() + "_" + message.id + ":show_message_once";
    }

    public static void showOpenScreenMessage(final BaseFragment fragment, final Message message) {

        if (fragment == null || message == null) {
            return;
        }
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        // Logged as soon as the checks pass and before the picture loads, so it is logged even if
        // the picture never loads.
        EventLogger.logPageElement("开屏消息页", message.id);
        if (StringUtil.isEmpty(message.picUrl)) {
            // Without a picture, a text overlay shows at once: the negative action only closes it,
            // and the positive one routes the redirect, closes it and logs the click.
            final Overlay alert = Overlay.withMessage(message.body);
            alert.setTitle(message.title);
            alert.onNegative(new ActionCallback() {
                @Override
                public void call() {
                    alert.dismiss();
                }
            }).onPositive(new ActionCallback() {
                @Override
                public void call() {
                    UrlRouter.handleMessage(fragment, message.redirect, message, 1, true);
                    alert.dismiss();
                    EventLogger.logClick("开屏消息页", message.id);
                }
            }).show(activity);
        } else {
            GlideLoader.with(fragment)
                .load(message.picUrl)
                .listener(new com.bumptech.glide.request.RequestListener<Drawable>(){

                    @Override
                    public boolean onLoadFailed(@Nullable com.bumptech.glide.load.engine.GlideException e, Object model,
                            com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                        // Returning false leaves failure handling to Glide, and no overlay is
                        // shown when the picture fails to load.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target,
                            com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                        final OverlayImage2 image = new OverlayImage2().setImageUrl(message.picUrl);
                        image.layoutRes = R.layout.xlxl_overlay_img;
                        image.setNegativeListener(new ActionCallback() {
                            @Override
                            public void call() {
                                image.dismiss();
                            }
                        }).setImageListener(new ActionCallback() {
                            @Override
                            public void call() {
                                UrlRouter.handleMessage(fragment, message.redirect, message, 1, true);
                                image.dismiss();
                                EventLogger.logClick("开屏消息页", message.id);
                            }
                        }).show(activity);
                        return false;
                    }
                })
                .preload();
        }
    }

    public static void showImageOverlay(BaseFragment fragment, final String picUrl,
            final String url, final MainTab tab, final String id) {
        if (fragment == null) {
            return;
        }
        final FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        GlideLoader.with(fragment)
                .load(picUrl)
                .listener(new com.bumptech.glide.request.RequestListener<Drawable>() {

                    @Override
                    public boolean onLoadFailed(@Nullable com.bumptech.glide.load.engine.GlideException e, Object model,
                            com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model,
                            com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource,
                            boolean isFirstResource) {
                        final OverlayImage2 image = new OverlayImage2().setImageUrl(picUrl);
                        // Unlike the open-screen message, here the page element is logged only
                        // once the picture is ready; tab must be non-null by then.
                        EventLogger.logPageElement(tab.getText(), String.valueOf(id));
                        image.layoutRes = R.layout.xlxl_overlay_img;
                        image.setNegativeListener(new ActionCallback() {
                            @Override
                            public void call() {
                                image.dismiss();
                            }
                        }).setImageListener(new ActionCallback() {
                            @Override
                            public void call() {
                                EventLogger.logClick(tab.getText(), String.valueOf(id));
                                // When UrlRouter does not handle the URL, BrowserTXW opens it with
                                // the common parameters appended by UrlBuilder.
                                if (!UrlRouter.handleUrl(fragment, url, true)) {
                                    fragment.open(BrowserTXW.ofUrl(UrlBuilder
                                            .of(url)
                                            .appendCommonParams()
                                            .getUrl()));
                                }
                                image.dismiss();
                            }
                        }).setOnDismiss(new ActionCallback() {
                            @Override
                            public void call() {
                                overlayShowing = false;
                            }
                        })
                                .show(activity);
                        overlayShowing = true;
                        return false;
                    }
                })
                .preload();
    }
}
