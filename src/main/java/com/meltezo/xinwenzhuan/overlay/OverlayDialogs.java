/*
 * Static helpers that build and show three Overlay dialogs on a fragment's host activity. The
 * first is a reading-options sheet with text size, favourite, report and share. The second is a
 * gold reward guide, and the third a prompt listing cached news to read. Each builds its view in
 * an OnOverlayCreated callback, which finds the views, fills them from the arguments and App
 * state, and wires a click listener that dispatches by view id. Click handlers bracket their work
 * with CrashTrail enter and end calls. Most close the dialog through OverlayHelper.dismiss or
 * overlay.dismiss after acting.
 */
package com.meltezo.xinwenzhuan.overlay;

import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.controller.BrowserTXW;
import com.meltezo.xinwenzhuan.controller.Guide1;
import com.meltezo.xinwenzhuan.controller.NewsDetail2;
import com.meltezo.xinwenzhuan.controller.Settings;
import com.meltezo.xinwenzhuan.controller.VideoPlayer;
import com.meltezo.xinwenzhuan.helper.EventHelper;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.ImageLoader;
import com.meltezo.xinwenzhuan.helper.NewsFeedCache2;
import com.meltezo.xinwenzhuan.helper.OverlayHelper;
import com.meltezo.xinwenzhuan.helper.ServerUrls;
import com.meltezo.xinwenzhuan.helper.UrlBuilder;
import com.meltezo.xinwenzhuan.helper.read.ReadController;
import com.meltezo.xinwenzhuan.model.BaseNews;
import com.meltezo.xinwenzhuan.remote.model.VmNews;
import com.meltezo.xinwenzhuan.utils.ActivityUtils;
import com.galriria.base.ActionCallback;
import com.galriria.base.Callback;
import com.galriria.base.ListUtil;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.helper.Pref;
import com.galriria.base.helper.ViewUtils;
import com.galriria.base.view.Overlay;
import com.xubai.taojinhao.R;

import java.util.ArrayList;
import java.util.List;

public class OverlayDialogs {

    /**
     * The text size chosen with the slider is applied only when the confirm view is clicked, so
     * closing the sheet any other way leaves App.textSize unchanged.
     */
    public static void showFontSettings(final BaseFragment fragment,
                                        final boolean isFavorite,
                                        final boolean showFontSettings,
                                        final ReadController readController,
                                        final Callback<Integer> textSizeCallback,
                                        final ActionCallback dismissCallback) {
        // Reading is paused before the sheet shows; the matching resumeRead runs in the dismiss
        // callback below.
        ReadController.pauseRead(readController);

        Overlay.create(R.layout.more_function)
                .setOnCreated(new Overlay.OnOverlayCreated() {

                    // Working copy of the text size, seeded from App when the overlay is created;
                    // the slider changes it and only confirm saves it.
                    private int textSize = App.textSize();
                    private TextView textSizeS;
                    private TextView textSizeM;
                    private TextView textSizeL;

                    // The size label currently marked selected; each snap deselects it before
                    // selecting the new one, so exactly one label is marked at a time.
                    private TextView selectedTextSize;
                    private SeekBar seekBar;

                    // Favourite state as last reported through favoriteCallback; it is passed to
                    // toggleFavorite on each collect click.
                    private boolean favorite;
                    private TextView collectView;

                    @Override
                    public void onCreated(final Overlay overlay, View root) {
                        View confirmView = root.findViewById(R.id.font_confirm);
                        RelativeLayout layout = (RelativeLayout) root.findViewById(R.id.font);
                        textSizeS = (TextView) root.findViewById(R.id.font_size_s);
                        textSizeM = (TextView) root.findViewById(R.id.font_size_m);
                        textSizeL = (TextView) root.findViewById(R.id.font_size_l);
                        collectView = (TextView) root.findViewById(R.id.collect);
                        TextView reportView = (TextView) root.findViewById(R.id.report);
                        TextView shareView = (TextView) root.findViewById(R.id.share);
                        seekBar = (SeekBar) root.findViewById(R.id.seek_bar);

                        // When font settings are hidden, the font block view is removed from the
                        // layout.
                        if (!showFontSettings) {
                            ViewUtils.remove(layout);
                        }

                        favorite = isFavorite;
                        if (favorite) {
                            collectView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.news_keep, 0, 0);
                        } else {
                            collectView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.news_no_keep, 0, 0);
                        }

                        // Any value other than small or medium is shown as large, so the slider
                        // starts at 0, 50 or 100.
                        if (textSize == Settings.TEXT_SIZE_SMALL) {
                            select(textSizeS);
                            seekBar.setProgress(0);
                        } else if (textSize == Settings.TEXT_SIZE_MEDIUM) {
                            select(textSizeM);
                            seekBar.setProgress(50);
                        } else {
                            select(textSizeL);
                            seekBar.setProgress(100);
                        }

                        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {

                            }

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {
                                // Snaps the released position to one of three stops: 0–25 gives
                                // small at 0, 26–75 gives medium at 50, and 76–100 gives large at
                                // 100. For example, a release at 60 sets the bar to 50 and selects
                                // the medium label.
                                int sizeStep = seekBar.getProgress();
                                if (sizeStep <= 25) {
                                    seekBar.setProgress(0);
                                    textSize = Settings.TEXT_SIZE_SMALL;
                                    deselect(selectedTextSize);
                                    select(textSizeS);
                                } else if (sizeStep <= 50) {
                                    seekBar.setProgress(50);
                                    textSize = Settings.TEXT_SIZE_MEDIUM;
                                    deselect(selectedTextSize);
                                    select(textSizeM);
                                } else if (sizeStep <= 75) {
                                    seekBar.setProgress(50);
                                    textSize = Settings.TEXT_SIZE_MEDIUM;
                                    deselect(selectedTextSize);
                                    select(textSizeM);
                                } else if (sizeStep <= 100) {
                                    seekBar.setProgress(100);
                                    textSize = Settings.TEXT_SIZE_LARGE;
                                    deselect(selectedTextSize);
                                    select(textSizeL);
                                }
                            }
                        });

                        // Handed to the fragment's toggleFavorite; when it reports the new state,
                        // favorite and the collect icon are updated to match.
                        final Callback<Boolean> favoriteCallback = new Callback<Boolean>() {
                            @Override
                            public void onResult(Boolean param) {
                                favorite = param;
                                if (favorite) {
                                    collectView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.news_keep, 0, 0);
                                } else {
                                    collectView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.news_no_keep, 0, 0);
                                }
                            }
                        };

                        View.OnClickListener onClick = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CrashTrail.getInstance().onClickEventEnter(v, OverlayDialogs.class);
                                // A click on the view currently marked as the selected size label
                                // does nothing beyond the trail calls.
                                if (selectedTextSize == v) {
                                    CrashTrail.getInstance().onClickEventEnd(v, OverlayDialogs.class);
                                    return;
                                }
                                switch (v.getId()) {
                                    case R.id.font_confirm:
                                        // Confirm applies the size to App, persists it under
                                        // "textSize", logs the chosen size label, dismisses, and
                                        // only then hands the size to textSizeCallback.
                                        App.setTextSize(textSize);
                                        Pref.edit().putInt("textSize", App.textSize()).apply();
                                        EventLogger.logClick("字体调节页", textSize == Settings.TEXT_SIZE_SMALL ? "小" : (textSize == Settings.TEXT_SIZE_MEDIUM ? "中" : "大"));
                                        OverlayHelper.dismiss(overlay);
                                        textSizeCallback.onResult(textSize);
                                        break;

                                    case R.id.collect:
                                        // Only NewsDetail2 and VideoPlayer fragments act on
                                        // collect; collect never dismisses the sheet, so the icon
                                        // can update in place.
                                        if (fragment instanceof NewsDetail2) {
                                            ((NewsDetail2) fragment).toggleFavorite(favorite, favoriteCallback);
                                        } else if (fragment instanceof VideoPlayer) {
                                            ((VideoPlayer) fragment).toggleFavorite(favorite, favoriteCallback);
                                        }
                                        break;

                                    case R.id.report:
                                        if (fragment instanceof NewsDetail2) {
                                            ((NewsDetail2) fragment).openReport();
                                        } else if (fragment instanceof VideoPlayer) {
                                            ((VideoPlayer) fragment).reportVideo();
                                        }
                                        // Report and share dismiss the sheet after calling the
                                        // fragment, whatever the fragment's type.
                                        overlay.dismiss();
                                        break;

                                    case R.id.share:
                                        if (fragment instanceof NewsDetail2) {
                                            ((NewsDetail2) fragment).showShareOverlay();
                                        } else if (fragment instanceof VideoPlayer) {
                                            ((VideoPlayer) fragment).showMoreOverlay();
                                        }
                                        overlay.dismiss();
                                        break;
                                }
                                CrashTrail.getInstance().onClickEventEnd(v, OverlayDialogs.class);
                            }
                        };
                        confirmView.setOnClickListener(onClick);
                        // The root shares the same listener; a click on a view whose id matches no
                        // case only records the trail calls.
                        root.setOnClickListener(onClick);
                        collectView.setOnClickListener(onClick);
                        reportView.setOnClickListener(onClick);
                        shareView.setOnClickListener(onClick);
                    }

                    // Marks the view selected and records it, so the next snap can clear it
                    // through deselect.
                    private void select(TextView textSizeView) {
                        selectedTextSize = textSizeView;
                        selectedTextSize.setSelected(true);
                    }

                    private void deselect(TextView textSizeView) {
                        textSizeView.setSelected(false);
                    }
                })
                .setOnDismiss(new ActionCallback() {
                    @Override
                    public void call() {
                        // Resumes reading first, then runs dismissCallback, which may be null.
                        ReadController.resumeRead(readController);
                        if (dismissCallback != null) {
                            dismissCallback.call();
                        }
                    }
                })
                .show(fragment.getHostActivity());
    }

    /**
     * Shows nothing when the fragment is invalid; otherwise the title embeds the gold amount in
     * HTML, and the button's text and target depend on whether the user is anonymous.
     */
    public static void showGoldGuide(final BaseFragment fragment, final int gold) {
        if (ActivityUtils.isInvalid(fragment)) return;
        Overlay.create(R.layout.__overlay_gold_guide)
                .setOnCreated(new Overlay.OnOverlayCreated() {
                    @Override
                    public void onCreated(final Overlay overlay, View root) {
                        ImageView close = (ImageView) root.findViewById(R.id.close);
                        TextView titleView = (TextView) root.findViewById(android.support.v4.R.id.title);
                        TextView button = (TextView) root.findViewById(R.id.button);

                        titleView.setText(Html.fromHtml("恭喜你获得文章阅读普通奖励<font color='#00001E'>" + gold + "金币</font>，快去领取首次阅读额外最高<font color='#00001E'>1.8万金币</font>"));

                        // Anonymous users get a different button label here. On click they are
                        // sent to the login guide instead of the reward page. Both choices are
                        // made by App.isAnonymous at the moment of the check.
                        if (App.isAnonymous()) {
                            button.setText("登录后领取");
                        }

                        View.OnClickListener onClick = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CrashTrail.getInstance().onClickEventEnter(v, OverlayDialogs.class);
                                switch (v.getId()) {
                                    case R.id.button:
                                        if (App.isAnonymous()) {
                                            fragment.open(Guide1.newInstance(true));
                                        } else {
                                            // The reward page URL gets the common parameters
                                            // appended before it is opened in BrowserTXW.
                                            fragment.open(BrowserTXW.ofUrl(UrlBuilder.of(ServerUrls.getNewUserReadRewardUrl())
                                                    .appendCommonParams()
                                                    .getUrl()));
                                        }
                                        // Logging and dismiss run for anonymous and signed-in
                                        // users alike, after the target screen has been opened.
                                        EventLogger.logClick("资讯明细页", "弹窗按钮");
                                        OverlayHelper.dismiss(overlay);
                                        break;

                                    case R.id.close:
                                        // Close only dismisses, with no logging.
                                        OverlayHelper.dismiss(overlay);
                                        break;
                                }
                                CrashTrail.getInstance().onClickEventEnd(v, OverlayDialogs.class);
                            }
                        };
                        root.setOnClickListener(onClick);
                        close.setOnClickListener(onClick);
                        button.setOnClickListener(onClick);
                    }
                })
                .show(fragment.getHostActivity());
    }

    /**
     * type picks both the message and the logged source: 1 and 2 have their own, and any other
     * value uses the default text. isHome decides whether the calling fragment is closed when the
     * user goes to read.
     */
    public static void showReadNews(final BaseFragment fragment, final int type, final boolean isHome) {
        if (ActivityUtils.isInvalid(fragment)) return;
        Overlay.create(R.layout.__overlay_read_news)
                .setOnCreated(new Overlay.OnOverlayCreated() {
                    @Override
                    public void onCreated(final Overlay overlay, View root) {
                        TextView descView = (TextView) root.findViewById(R.id.desc);
                        LinearLayout news = (LinearLayout) root.findViewById(R.id.news_container);
                        TextView button = (TextView) root.findViewById(R.id.btn);

                        String desc = "先获得一次阅读奖励再来打卡吧！";
                        if (type == 1) {
                            desc = "先获得一次阅读奖励再来领分红吧！";
                        } else if (type == 2) {
                            desc = "先获得一次阅读奖励再来签到吧！";
                        }

                        descView.setText(desc);

                        // Polls the cache at most 10 times and keeps at most 3 items that are
                        // non-null and not video type 2. For example, if 10 polls yield 2 usable
                        // items, only 2 rows are added; if they yield none, no rows are added.
                        List<BaseNews> list = new ArrayList<>(3);
                        for (int i = 0; i < 10; i++) {
                            BaseNews bs = (BaseNews) NewsFeedCache2.getInstance().poll();
                            if (bs != null && bs.getVideoType() != 2) {
                                list.add(bs);
                                if (list.size() >= 3) {
                                    break;
                                }
                            }
                        }
                        int size = list.size();
                        for (int i = 0; i < size; i++) {
                            final BaseNews bs = list.get(i);
                            View n = ViewUtils.inflateInto(R.layout.__item_read_news_overlay, news);
                            ImageView image = (ImageView) n.findViewById(com.meltezo.player.R.id.image);
                            TextView title = (TextView) n.findViewById(android.support.v4.R.id.title);
                            // The thumbnail is loaded only when the item has thumbnail URLs, using
                            // the first one.
                            if (ListUtil.isNotEmpty(bs.getThumbUrls()))
                                ImageLoader.loadFragmentImage(fragment, bs.getThumbUrls().get(0), image, false);
                            title.setText(bs.getTitle());
                            // Each row opens the item's page and then dismisses the overlay.
                            n.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CrashTrail.getInstance().onClickEventEnter(v, OverlayDialogs.class);
                                    if (bs instanceof VmNews.NewsKH && bs.getVideoType() == 2 && bs.getPlayMode() != 2) {
                                        fragment.open(VideoPlayer.newInstance(bs));
                                    } else {
                                        fragment.open(NewsDetail2.newInstance(bs, false, "", "", "OVERLAY"));
                                    }
                                    OverlayHelper.dismiss(overlay);
                                    CrashTrail.getInstance().onClickEventEnd(v, OverlayDialogs.class);
                                }
                            });
                        }
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CrashTrail.getInstance().onClickEventEnter(v, OverlayDialogs.class);
                                OverlayHelper.dismiss(overlay);
                                // Outside home the calling fragment is closed as well, before the
                                // feed is opened.
                                if (!isHome) {
                                    fragment.close();
                                }
                                EventHelper.openFeed();
                                String action = "金币打卡";
                                if (type == 1) {
                                    action = "分红";
                                } else if (type == 2) {
                                    action = "签到";
                                }
                                // The source value logged with the click follows the same type
                                // mapping as the message above.
                                EventLogger.clickBuilder("要求阅读弹窗", "去阅读").putString("source", action).report();
                                CrashTrail.getInstance().onClickEventEnd(v, OverlayDialogs.class);
                            }
                        });
                    }
                })
                .show(fragment.getHostActivity());
    }
}
