/*
 * Shows the daily share task overlay: a row of Monday-to-Saturday cells marking the days already
 * shared, tips built from the VmShareTask, a reward image and a list of hot articles read from
 * preferences. The constructor only creates the Overlay; its content is filled in the creation
 * callback once show attaches it to the host activity. Tapping an article opens its detail page.
 * Tapping its share button starts a Moments share, either directly with the article's share url or
 * first through shareByUrl, which rewrites the url before shareArticle fetches the share config
 * and dispatches it. Each of these taps dismisses the overlay.
 */
package com.meltezo.xinwenzhuan.helper;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.meltezo.xinwenzhuan.controller.NewsDetail2;
import com.meltezo.xinwenzhuan.controller.NewsDetailHot;
import com.meltezo.xinwenzhuan.controller.TabNewsHot;
import com.meltezo.xinwenzhuan.remote.api.ShareService;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmNews;
import com.meltezo.xinwenzhuan.remote.model.VmShareList;
import com.meltezo.xinwenzhuan.remote.model.VmShareTask;
import com.meltezo.xinwenzhuan.remote.model.VmUrl;
import com.google.gson.reflect.TypeToken;
import com.galriria.base.ListUtil;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.helper.GsonUtils;
import com.galriria.base.helper.Pref;
import com.galriria.base.helper.ToastUtils;
import com.galriria.base.helper.ViewUtils;
import com.galriria.base.view.Overlay;
import com.xubai.taojinhao.R;

import java.net.URLDecoder;
import java.util.List;
import java.util.Locale;

public class ShareTaskDialog {
    private Overlay overlay;

    private BaseFragment fragment;
    /**
     * Source of the gold amount, the tip text and the shared day numbers shown in the overlay.
     */
    private VmShareTask shareTask;
    /**
     * Weekday numbers, with 1 for Monday, taken from shareTask in the constructor; when null, the
     * overlay content is left unfilled.
     */
    private List<Integer> sharedDays;

    /**
     * Text color of cells for days not yet shared.
     */
    private static final int grayColor = Color.parseColor("#8E8E8E");

    /**
     * Runs when the overlay view is created, so all content is built at show time rather than in
     * the constructor.
     */
    private Overlay.OnOverlayCreated overlayCallback = new Overlay.OnOverlayCreated() {
        @Override
        public void onCreated(Overlay overlay, View view) {
            LinearLayout days = view.findViewById(R.id.days);
            if (sharedDays != null) {
                fillDays(days, sharedDays);
                ((TextView) view.findViewById(R.id.tip1)).setText(String.format(Locale.CHINA, "周一至周六，只要累积5天都有分享文章，周日好友阅读奖励翻倍（%d金币/位）！无上限", shareTask.gold));
                ((TextView) view.findViewById(R.id.tip2)).setText(shareTask.tip);

                ImageView status = view.findViewById(R.id.status);
                // Five or more shared days show the second gift image, e.g. days [1, 2, 3, 5, 6]
                // give size 5; four or fewer show the first.
                if (ListUtil.size(sharedDays) > 4) {
                    status.setImageResource(R.mipmap.share_task_gift2);
                } else {
                    status.setImageResource(R.mipmap.share_task_gift1);
                }

                LinearLayout articles = view.findViewById(R.id.articles);
                fillArticles(articles);

                TextView shareMore = (TextView) view.findViewById(R.id.share_more);
                shareMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CrashTrail.getInstance().onClickEventEnter(v, ShareTaskDialog.class);
                        EventHelper.openFeed();
                        // Logging, the "26" event and the dismissal run 100 ms after the feed is
                        // opened, while the click end is traced right away.
                        shareMore.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                EventLogger.logClick("每日分享任务弹窗", "分享更多精彩内容");
                                EventHelper.postStringEvent("26");
                                overlay.dismiss();
                            }
                        }, 100);
                        CrashTrail.getInstance().onClickEventEnd(v, ShareTaskDialog.class);
                    }
                });
            }
        }
    };

    /**
     * Reads the article that fillArticles stored as the row's tag, opens its hot detail page and
     * closes the overlay.
     */
    private View.OnClickListener articleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CrashTrail.getInstance().onClickEventEnter(v, ShareTaskDialog.class);
            EventLogger.logClick("每日分享任务弹窗", "内容");
            VmNews.NewsKH newsKH = (VmNews.NewsKH) v.getTag();
            fragment.open(NewsDetailHot.create(newsKH, "热文", "26"));
            dismiss();
            CrashTrail.getInstance().onClickEventEnd(v, ShareTaskDialog.class);
        }
    };

    /**
     * The share button's tag holds the same article as its row. Articles for which
     * shouldUseArticleUrl is true share their share url as is; others go through shareByUrl first.
     * Both paths use the Moments channel with "ne_newsmoment" as er, and the overlay is dismissed
     * even when WeChat is missing.
     */
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CrashTrail.getInstance().onClickEventEnter(v, ShareTaskDialog.class);
            VmNews.NewsKH newsKH = (VmNews.NewsKH) v.getTag();
            if (AppUtils.isWeChatInstalled()) {
                ToastUtils.showShort("请稍后...");
                if (TabNewsHot.shouldUseArticleUrl(newsKH)) {
                    shareArticle(newsKH, "newsshare_wechatmoment", "ne_newsmoment", newsKH.getShareUrl());
                } else {
                    shareByUrl(newsKH, newsKH.getShareUrl(), "ne_newsmoment", "newsshare_wechatmoment");
                }
                EventLogger.logShareMoments("每日分享任务弹窗", "分享");
            } else {
                ToastUtils.showShort("未安装微信");
            }

            dismiss();
            CrashTrail.getInstance().onClickEventEnd(v, ShareTaskDialog.class);
        }
    };

    public ShareTaskDialog(BaseFragment fragment, VmShareTask shareTask) {
        this.fragment = fragment;
        this.shareTask = shareTask;
        this.sharedDays = shareTask.sharedDays;
        // Only creates the overlay; show must be called to display it, which then triggers
        // overlayCallback.
        overlay = Overlay.create(R.layout.overlay_share_task).setOnCreated(overlayCallback);
    }

    // one cell per weekday, Monday (1) to Saturday (6)
    private void fillDays(LinearLayout layout, List<Integer> sharedDays) {
        // Always six cells. A day whose number is in sharedDays shows "已分享" in white on the shared
        // background; any other day shows its name in gray. For sharedDays [2, 4], Tuesday and
        // Thursday are marked and the other four show their names.
        for (int i = 0; i < 6; i++) {
            TextView day = (TextView) ViewUtils.inflateInto(R.layout.share_task_day, layout);
            if (sharedDays.contains(i + 1)) {
                day.setBackgroundResource(R.drawable.c_body_share1);
                day.setText("已分享");
                day.setTextColor(0xFFFFFFFF);
            } else {
                day.setBackgroundResource(R.drawable.c_body_share2);
                day.setText(dayName(i + 1));
                day.setTextColor(grayColor);
            }
        }
    }

    /**
     * Maps 1 to 5 to the Monday to Friday names; every other value, 6 included, falls to the
     * Saturday name.
     */
    private String dayName(int i) {
        String dayName;
        switch (i) {
            case 1:
                dayName = "周一";
                break;
            case 2:
                dayName = "周二";
                break;
            case 3:
                dayName = "周三";
                break;
            case 4:
                dayName = "周四";
                break;
            case 5:
                dayName = "周五";
                break;
            default:
                dayName = "周六";
        }
        return dayName;
    }

    private void fillArticles(LinearLayout layout) {
        // With nothing stored, the "[]" default parses to an empty list and no rows are added.
        String json = Pref.getString("hot_articles", "[]");
        List<VmNews.NewsKH> articles = GsonUtils.getGson().fromJson(json, new TypeToken<List<VmNews.NewsKH>>() {
        }.getType());
        if (ListUtil.isNotEmpty(articles)) {
            for (VmNews.NewsKH newsKH : articles) {
                View view = ViewUtils.inflateInto(R.layout.share_task_item, layout);
                TextView title = view.findViewById(R.id.share_task_title);
                TextView share = view.findViewById(R.id.share_task_share);
                ImageView image = view.findViewById(R.id.share_task_image);

                title.setText(newsKH.getTitle());
                ImageLoader.loadFragmentImage(fragment, newsKH.getShareImage(), image, false);
                share.setOnClickListener(shareClickListener);
                view.setOnClickListener(articleClickListener);

                // The tags let the shared listeners know which article was tapped.
                view.setTag(newsKH);
                share.setTag(newsKH);
            }
        }
    }


    /**
     * Asks ShareService to replace the domain of longUrl for oldChannel and URL-decodes the
     * returned shareurl. It then appends newChannel, drops any "share2/" segment and passes the
     * result to shareArticle, with newChannel as the channel and oldChannel as er.
     */
    private void shareByUrl(final VmNews.NewsKH newsKH, String longUrl, final String oldChannel, final String newChannel) {
        ShareService.getInstance().replaceDomain(longUrl, oldChannel).subscribe(new ResponseSubscriber<VmUrl>(null) {

            @Override
            public void onSuccess(VmUrl data) {
                handleUrl(data);
            }

            public void handleUrl(VmUrl data) {
                String shareUrl = URLDecoder.decode(data.shareurl);

                String newUrl = NewsDetail2.appendChannel(shareUrl, newChannel);
                // replace removes every occurrence of "share2/", not only the first.
                if (newUrl.contains("share2/")) {
                    newUrl = newUrl.replace("share2/", "");
                }

                shareArticle(newsKH, newChannel, oldChannel, newUrl);
            }
        });
    }

    private void shareArticle(final VmNews.NewsKH newsKH, final String channel, String er, final String url) {
        // Share parameters are built only when playMode is not 2; in play mode 2, si stays null
        // and the given url is set on the reply instead.
        String si = null;
        if (newsKH.playMode != 2) {
            si = NewsDetail2.buildShareParams(channel, newsKH.getId());
        }

        ShareService.getInstance().getShareConfig(channel, er, si).subscribe(new ResponseSubscriber<VmShareList.Share>(null) {

            @Override
            public void onSuccess(VmShareList.Share data) {
                handleShare(data);
            }

            public void handleShare(VmShareList.Share data) {
                // in play mode 2 the given url is shared, with a query depending on the source
                if (newsKH.playMode == 2) {
                    if (newsKH.getSourceType() == 3) {
                        if (newsKH.getPlayMode() == 2) {
                            data.downloadUrl = url;
                        } else {
                            // Keeps the part before the first "?" and swaps in a fixed query, e.g.
                            // "a/b?x=1" becomes "a/b?utm_source=example_news_api". A url without
                            // "?" makes indexOf return -1 and substring throw.
                            data.downloadUrl = url.substring(0, url.indexOf("?")) + "?utm_source=example_news_api";
                        }

                    } else if (newsKH.getSourceType() == 1) {
                        // Same truncation, with a different fixed query for source type 1.
                        data.downloadUrl = url.substring(0, url.indexOf("?")) + "?refer=openapi_for_example";
                    } else {
                        data.downloadUrl = url;
                    }
                }

                // In every play mode, the article's share title overrides the reply's title before
                // the extended share is dispatched.
                data.title = newsKH.getShareTitle();
                ShareHelper.dispatchShareExtended(fragment, data);
            }

        });
    }


    public void show() {
        // The isAdded check keeps repeated show calls from adding the overlay twice.
        if (overlay != null && !overlay.isAdded()) {
            overlay.show(fragment.getHostActivity());
        }
    }

    public void dismiss() {
        // Does nothing when the overlay is not added, so the click listeners can call it
        // unconditionally.
        if (overlay != null && overlay.isAdded()) {
            overlay.dismiss();
        }
    }
}
