/*
 * Feed row for one news article; it wraps a BaseNews taken from the constructor or, when none is
 * given, polled from the shared news cache. The bind methods cast the holder to a specific view
 * holder: image, large image, multi-image or text-only. Each bind sets the title color from the
 * clicked state, the source, the comment count, an ad marker and the credit icon, and ends with
 * news.onExpose. openDetail opens a video player or a detail page, wires the read result into the
 * tab's credit or red-bag flow, and records the open.
 */
package com.meltezo.xinwenzhuan.model.feedad;

import android.view.View;
import android.widget.TextView;

import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.controller.NewsDetail2;
import com.meltezo.xinwenzhuan.controller.TabBase;
import com.meltezo.xinwenzhuan.controller.TabFeed;
import com.meltezo.xinwenzhuan.controller.VideoPlayer;
import com.meltezo.xinwenzhuan.helper.ImageLoader;
import com.meltezo.xinwenzhuan.helper.NewsFeedCache2;
import com.meltezo.xinwenzhuan.helper.ConfigHolder;
import com.meltezo.xinwenzhuan.helper.PlayCountFormatter;
import com.meltezo.xinwenzhuan.model.BaseNews;
import com.meltezo.xinwenzhuan.remote.api.NewsApi;
import com.meltezo.xinwenzhuan.remote.callback.EmptyObserver;
import com.meltezo.xinwenzhuan.remote.model.VmNews;
import com.meltezo.xinwenzhuan.remote.model.VmReadNews;
import com.meltezo.xinwenzhuan.viewholder.feed.ImageNewsVH;
import com.meltezo.xinwenzhuan.viewholder.feed.LargeImageNewsVH;
import com.meltezo.xinwenzhuan.viewholder.feed.MultiImageNewsVH;
import com.meltezo.xinwenzhuan.viewholder.feed.TextNewsVH;
import com.galriria.base.Callback;
import com.galriria.base.ListUtil;
import com.galriria.base.StringUtil;
import com.galriria.base.controller.ControllerState;
import com.galriria.base.helper.DateTimeUtils;
import com.galriria.base.helper.ViewUtils;
import com.xubai.taojinhao.R;

import java.util.List;

/** 新闻元素 **/
public class FeedNewsItem extends RewardAdBase {
    /**
     * Can stay null when the constructor gets null and the cache yields nothing; every method
     * checks hasNews() before touching it.
     */
    private BaseNews news ;

    /**
     * A null argument takes the next news from the cache; page and slot are both 1 for news rows.
     */
    public FeedNewsItem(BaseNews news, int baseGold, boolean enabled) {
        if (news == null){

            // 获取新闻缓存队列中的新闻。
            setNews((BaseNews) NewsFeedCache2.getInstance().poll());
        }else {
            this.news = news;
        }
        this.baseGold = baseGold;
        pageId = 1;
        slotId = 1;
        this.enabled = enabled;
    }

    public void setNews(BaseNews news) {
        this.news = news;
    }

    public BaseNews getNews() {
        return news;
    }

    public boolean hasNews() {
        return news != null;
    }

    @Override
    public int getTypeId() {
        // 0 when there is no news, otherwise the article's picture type.
        return news == null ? 0 : news.picType();
    }

    /**
     * Does nothing without news. Video news (video type 2 with play mode not 2) opens VideoPlayer;
     * everything else opens NewsDetail2 with the tab's page, channel id and name. Both share one
     * read callback: null grants credit, non-null shows a red bag.
     */
    public void openDetail(TabBase tab) {
        if (hasNews()) {
            Callback<VmReadNews> callback = new Callback<VmReadNews>() {
                @Override public void onResult(VmReadNews r) {
                    if (r == null){
                        tab.onCreditGranted(FeedNewsItem.this);
                    }else {
                        tab.showRedBag(r);
                    }
                }
            };
            if (news instanceof VmNews.NewsKH && news.getVideoType() == 2
                            && news.getPlayMode() != 2 ) {
                tab.open(VideoPlayer
                        .newInstance(this, news)
                        .setCallback(callback));
            } else {
                tab.open(NewsDetail2.newInstance(this, tab.pageId, tab.channelId, tab.getChannelName()).setReadCallback(callback).setResultListener(new ControllerState.ResultListener() {
                    @Override public void onResult(ControllerState.ResultHolder resultHolder) {
                        // Only a TabFeed is told, through checkNewUserTask, whether the detail
                        // page returned data.
                        if(tab instanceof TabFeed)
                            ((TabFeed)tab).checkNewUserTask(resultHolder.getData()!=null);
                    }
                })
                );
            }
            if (news instanceof VmNews.NewsKH && StringUtil.isNotEmpty(((VmNews.NewsKH) news).reportUrl)) {
                // The report URL is fetched for its side effect only; the response is dropped by
                // EmptyObserver.
                NewsApi.getInstance().fetchRawUrl(((VmNews.NewsKH) news).reportUrl)
                        .subscribe(new EmptyObserver());
            }
            // The open is recorded with the tab's page, gold, credit state and current feed
            // position, whichever screen was opened.
            news.openNews("", tab.pageId, baseGold, hasCredit(), tab.getFeedPosition());
        }
    }

    @Override
    public <V> void onBind(TabBase tabBase, V holder) {
        // The holder must be an ImageNewsVH; only the first thumbnail is loaded.
        if (hasNews()) {
            ImageNewsVH vh = (ImageNewsVH) holder;
            if (ListUtil.isNotEmpty(news.getThumbUrls())) {
                ImageLoader.loadFragmentImage(tabBase, news.getThumbUrls().get(0), vh.imageView, false);
            }
            // Clicked articles use the text_sx color and others use text, so a reused holder
            // always gets its color reset.
            if (news.isClicked()) {
                vh.contentText.setTextColor(tabBase.getResources().getColor(R.color.text_sx));
            } else {
                vh.contentText.setTextColor(tabBase.getResources().getColor(R.color.text));
            }
            vh.contentText.setText(news.getTitle());
            vh.sourceText.setText(news.getSource());
            // Hidden here, but the non-ad branch below calls show on it again, so in effect only
            // ads lose the time.
            vh.timeText.setVisibility(View.GONE);
            // A count of 0 or less hides the count view.
            if (news.getCommentCount() > 0){
                vh.creditText.setVisibility(View.VISIBLE);
                vh.creditText.setText(news.getCommentCount()+"");
            } else {
                vh.creditText.setVisibility(View.GONE);
            }
            // Ads show the ad icon in place of source and time.
            if (NewsFeedCache2.isAd(news)) {
                ViewUtils.show(vh.thumbImage);
                ViewUtils.hide(vh.sourceText,vh.timeText);
                vh.thumbImage.setImageResource(R.mipmap.ad_icon);
            } else {
                ViewUtils.hide(vh.thumbImage);
                ViewUtils.show(vh.sourceText,vh.timeText);
            }

            if (news.getVideoType() == 2){
                vh.videoIcon.setVisibility(View.VISIBLE);
            }else {
                vh.videoIcon.setVisibility(View.GONE);
            }
            applyCreditIcon(vh.titleText);
            // Runs only after the row is fully bound.
            news.onExpose("");
        }
    }

    @Override
    public <V> void onExpose(TabBase tabBase, V holder) {
        // Binds a LargeImageNewsVH. For video news (type 2) it shows the play count and shows the
        // duration only when getStyle() is positive; non-video rows hide all three video views.
        if (hasNews()) {
            LargeImageNewsVH vh = (LargeImageNewsVH) holder;
            if (ListUtil.isNotEmpty(news.getThumbUrls())) {
                ImageLoader.loadFragmentImage(tabBase, news.getThumbUrls().get(0), vh.largeImage, false);
            }
            if (news.isClicked()) {
                vh.contentText.setTextColor(tabBase.getResources().getColor(R.color.text_sx));
            } else {
                vh.contentText.setTextColor(tabBase.getResources().getColor(R.color.text));
            }
            if (news.getVideoType() == 2){
                ViewUtils.show(vh.videoLayout,vh.viewTimes);
                if(news.getStyle() > 0){
                    ViewUtils.show(vh.videoPlayTime);
                    vh.videoPlayTime.setText(DateTimeUtils.formatMinutesSeconds(news.getStyle()));
                } else {
                    ViewUtils.hide(vh.videoPlayTime);
                }
                vh.viewTimes.setText(PlayCountFormatter.formatPlayCount(news.getType2()));
            }else {
                ViewUtils.hide(vh.videoLayout,vh.videoPlayTime,vh.viewTimes);
            }

            // An empty title hides the text view instead of showing a blank line.
            if (StringUtil.isEmpty(news.getTitle())) {
                vh.contentText.setVisibility(View.GONE);
            }else {
                vh.contentText.setVisibility(View.VISIBLE);
                vh.contentText.setText(news.getTitle());
            }
            vh.sourceText.setText(news.getSource());
            vh.timeText.setText(news.getTimeText());
            if (NewsFeedCache2.isAd(news)) {
                ViewUtils.show(vh.thumbImage);
                ViewUtils.hide(vh.sourceText,vh.timeText);
                vh.thumbImage.setImageResource(R.mipmap.ad_icon);
            } else {
                ViewUtils.hide(vh.thumbImage);
                ViewUtils.show(vh.sourceText,vh.timeText);
            }
            if (news.getCommentCount() > 0){
                vh.creditText.setVisibility(View.VISIBLE);
                vh.creditText.setText(news.getCommentCount()+"");
            } else {
                vh.creditText.setVisibility(View.GONE);
            }
            applyCreditIcon(vh.titleText);
            news.onExpose("");
        }
    }

    @Override
    public <V> void onAction(TabBase tabBase, V holder) {
        // Binds a MultiImageNewsVH; images load only when there are at least three URLs, otherwise
        // the image views keep whatever they showed before.
        if (hasNews()){
            MultiImageNewsVH vh = (MultiImageNewsVH) holder;
            List<String> urls = news.getThumbUrls();
            if (ListUtil.size(urls) >= 3) {
                ImageLoader.loadFragmentImage(tabBase, urls.get(0), vh.imageView1, false);
                ImageLoader.loadFragmentImage(tabBase, urls.get(1), vh.imageView2, false);
                ImageLoader.loadFragmentImage(tabBase, urls.get(2), vh.imageView3, false);
            }
            if (news.isClicked()) {
                vh.contentText.setTextColor(tabBase.getResources().getColor(R.color.text_sx));
            } else {
                vh.contentText.setTextColor(tabBase.getResources().getColor(R.color.text));
            }
            vh.contentText.setText(news.getTitle());
            vh.sourceText.setText(news.getSource());
            if (NewsFeedCache2.isAd(news)) {
                ViewUtils.show(vh.thumbImage);
                ViewUtils.hide(vh.sourceText,vh.timeText);
                vh.thumbImage.setImageResource(R.mipmap.ad_icon);
            } else {
                ViewUtils.hide(vh.thumbImage);
                ViewUtils.show(vh.sourceText,vh.timeText);
            }

            if (news.getCommentCount() > 0){
                vh.creditText.setVisibility(View.VISIBLE);
                vh.creditText.setText(news.getCommentCount()+"");
            } else {
                vh.creditText.setVisibility(View.GONE);
            }
            applyCreditIcon(vh.titleText);
            news.onExpose("");
            vh.timeText.setText(news.getTimeText());
        }
    }


    /**
     * Text-only variant with no images, ad marker or video views.
     */
    public <V> void bindTextOnly(TabBase tabBase, V holder) {
        if (hasNews()){
            TextNewsVH vh = (TextNewsVH) holder;
            if (news.isClicked()) {
                vh.contentText.setTextColor(tabBase.getResources().getColor(R.color.text_sx));
            } else {
                vh.contentText.setTextColor(tabBase.getResources().getColor(R.color.text));
            }
            vh.contentText.setText(news.getTitle());
            vh.sourceText.setText(news.getSource());
            vh.timeText.setText(news.getTimeText());
            if (news.getCommentCount() > 0){
                vh.creditText.setVisibility(View.VISIBLE);
                vh.creditText.setText(news.getCommentCount()+"");
            } else {
                vh.creditText.setVisibility(View.GONE);
            }
            applyCreditIcon(vh.titleText);
            news.onExpose("");
        }
    }

    /**
     * Acts only when the red-bag switch is on. With credit, the icon depends on video type 2 (view
     * icon) or not (read icon). Without credit, a global read-times result of 0 shows the packet
     * icon; otherwise the view is hidden. With the switch off the view keeps its previous state.
     */
    private void applyCreditIcon(TextView creditView) {
            if ( ConfigHolder.getConf().feedRedBagSwitch()) {
                if (hasCredit()) {
                    creditView.setVisibility(View.VISIBLE);
                    creditView.setText("");
                    if (news.getVideoType() == 2) {
                        creditView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.credit_icon_view, 0, 0, 0);
                    } else  {
                        creditView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.credit_icon_read, 0, 0, 0);
                    }
                } else if (App.vmReadTimes != null && App.vmReadTimes.result == 0) {
                    createUnhandledCreditView(creditView);
                } else {
                    creditView.setVisibility(View.GONE);
                }
            }
    }

    /**
     * 显示红包图标和文案
     *
     * @param creditView
     */
    private void createUnhandledCreditView(TextView creditView) {
        // Both video branches below leave the text empty, so the only visible difference from the
        // credit case is the packet drawable.
        creditView.setVisibility(View.VISIBLE);
        creditView.setText("");
        creditView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.feed_packet, 0, 0, 0);
        if (news.getVideoType() == 2) {
            creditView.setText("");
        }else {
            creditView.setText("");
        }
    }


}
