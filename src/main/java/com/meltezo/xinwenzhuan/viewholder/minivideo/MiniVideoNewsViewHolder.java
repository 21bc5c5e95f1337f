/*
 * Renders one page of the mini-video detail feed, which is either a ToutiaoVideoAd or a
 * NewsItemModel. Ad items hide the news videoLayout and hand off to bindVideo. News items fill in
 * author, description, comment count and avatar, then bindPlayer sets the video URL and a listener
 * that pauses or resumes the detail on player state changes. Taps go to onChildClick, which opens
 * comments, shows the share overlay, or toggles the like through CommentApi and updates thumbUp's
 * count locally on success. Every step reads the MiniVideoDetail from the DetailSupplier and does
 * nothing while it is invalid.
 */
package com.meltezo.xinwenzhuan.viewholder.minivideo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.lib_http.BaseResponse;
import com.android.lib_http.ApiError;
import com.meltezo.player.base.listener.PlayerListener;
import com.meltezo.player.minivideo.MiniVideoView;
import com.meltezo.xinwenzhuan.controller.NewsComments;
import com.meltezo.xinwenzhuan.controller.video.MiniVideoDetail;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.ImageLoader;
import com.meltezo.xinwenzhuan.helper.NewsFeedCache2;
import com.meltezo.xinwenzhuan.model.BaseNews;
import com.meltezo.xinwenzhuan.model.MiniVideoAdLoader;
import com.meltezo.xinwenzhuan.model.feed.BaseAdItem;
import com.meltezo.xinwenzhuan.model.feed.NewsItemModel;
import com.meltezo.xinwenzhuan.model.feed.ToutiaoVideoAd;
import com.meltezo.xinwenzhuan.remote.api.CommentApi;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmNews;
import com.meltezo.xinwenzhuan.remote.model.VmNewsTT;
import com.meltezo.xinwenzhuan.utils.ActivityUtils;
import com.meltezo.xinwenzhuan.utils.DetailSupplier;
import com.meltezo.xinwenzhuan.view.radius.RadiusTextView;
import com.galriria.base.StringUtil;
import com.galriria.base.controller.ControllerState;
import com.galriria.base.helper.ViewUtils;
import com.galriria.base.view.RecyclerView;
import com.xubai.taojinhao.R;

public class MiniVideoNewsViewHolder extends RecyclerView.RecyclerViewHolder {

    public MiniVideoView player;
    public FrameLayout adContainer;
    public TextView adTitle;
    public TextView adDesc;
    private RelativeLayout videoLayout;
    private ImageView adImage;
    private RadiusTextView source;
    private TextView thumbUp;
    private TextView commentView;
    private ImageView shareView;
    private TextView title;
    private TextView des;
    private ImageView avatar;
    /**
     * Used only for NewsTT items, whose play URL has to be fetched asynchronously from their video
     * id.
     */
    private MiniVideoAdLoader urlResolver;
    /**
     * Set by the player listener at state 1 and subtracted at state 3 to give the duration that
     * logBufferClick logs.
     */
    private long startTime;
    private DetailSupplier<MiniVideoDetail> detailSupplier;

    public MiniVideoNewsViewHolder(DetailSupplier<MiniVideoDetail> detailSupplier, ViewGroup parent, int type) {
        super(parent, type);
        this.detailSupplier = detailSupplier;
    }

    private boolean isDetailAvailable() {
        return detailSupplier.isValid(detailSupplier.getDetail());
    }

    @Override
    public void findViews() {
        urlResolver = new MiniVideoAdLoader();
        videoLayout = (RelativeLayout) findView(R.id.video_layout);
        player = (MiniVideoView) findView(R.id.mini_video_detail_player);
        source = (RadiusTextView) findView(R.id.mini_video_detail_source);
        thumbUp = (TextView) findView(R.id.mini_video_detail_thumb_up);
        commentView = (TextView) findView(R.id.mini_video_detail_comment);
        shareView = (ImageView) findView(R.id.mini_video_detail_share);
        title = (TextView) findView(R.id.mini_video_detail_title);
        des = (TextView) findView(R.id.mini_video_detail_des);
        avatar = (ImageView) findView(R.id.mini_video_detail_avatar);
        adContainer = (FrameLayout) findView(R.id.mini_video_detail_ad_container);
        adTitle = (TextView) findView(R.id.ad_title);
        adDesc = (TextView) findView(R.id.ad_desc);
        // The image is created once, with the detail's host activity as context, and only if the
        // detail is valid at this moment; otherwise adImage stays null.
        if (adImage == null && isDetailAvailable()) {
            adImage = new ImageView(detailSupplier.getDetail().getHostActivity());
            adImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // Opts this holder out of recycling, so its player and listener are not handed to another
        // position.
        setIsRecyclable(false);
        // thumbUp is wired here for every item type, while comment and share get their tag and
        // listener only in bindNewsItem.
        thumbUp.setOnClickListener(this);
    }

    @Override
    public void bind(int position) {
        // Any item that is not a ToutiaoVideoAd is cast to NewsItemModel, so only these two types
        // may appear here.
        BaseAdItem item = (BaseAdItem) getItem(position);
        if (item instanceof ToutiaoVideoAd) {
            bindAdItem(position, (ToutiaoVideoAd) item);
        } else {
            bindNewsItem(position, (NewsItemModel) item);
        }
        // 点赞按钮
        if (item.isMuted()) {
            ViewUtils.show(thumbUp);
            if (item.getDisplayType() == 0) {
                thumbUp.setText("");
            } else {
                thumbUp.setText(String.valueOf(item.getDisplayType()));
            }
            thumbUp.setSelected(item.isPlaying());
        } else {
            ViewUtils.hide(thumbUp);
        }
    }

    private void bindAdItem(int position, ToutiaoVideoAd item) {
        if (isDetailAvailable()) {
            if (item.getAd() != null) {
                // bindNewsItem sets videoLayout back to visible, so the layout's visibility always
                // matches the item last bound to this holder.
                videoLayout.setVisibility(View.GONE);
                item.bindVideo(detailSupplier.getDetail(), this);
            }
        }
    }

    private void bindNewsItem(int position, NewsItemModel item) {
        BaseNews news = item.getAd();
        if (isDetailAvailable()) {
            if (news != null) {
                videoLayout.setVisibility(View.VISIBLE);
                source.setText(String.format("作者: %s", item.getAuthorName()));
                // The comment count comes from getStyle(). A value of 5 shows "5", while 0 or a
                // negative value leaves the label empty.
                String num = "";
                if (item.getStyle() > 0) {
                    num += item.getStyle();
                }
                commentView.setText(num);
                title.setText(item.getAuthorName());
                des.setText(item.getDescription());
                // With an avatar URL the image goes through the blurred loader tied to the detail;
                // without one the item sets the avatar itself.
                if (StringUtil.isNotEmpty(item.getAvatarUrl())) {
                    ImageLoader.loadBlurredFragmentImage(detailSupplier.getDetail(), item.getAvatarUrl(), avatar, false);
                } else {
                    item.setAvatar(avatar);
                }
                commentView.setTag(news);
                commentView.setOnClickListener(this);
                shareView.setTag(news);
                shareView.setOnClickListener(this);
                // NewsTT items hide the share button, and every other news type shows it again,
                // undoing the hide left by an earlier bind.
                if (news instanceof VmNewsTT.NewsTT) {
                    ViewUtils.hide(shareView);
                } else {
                    ViewUtils.show(shareView);
                }
                bindPlayer(item);
            }
        }
    }

    @Override
    public void onChildClick(final int position, int id, View v) {
        // Only NewsItemModel items carry a news object. For ad items news stays null, so every
        // tap, including the like button, is ignored.
        final BaseAdItem item = (BaseAdItem) getItem(position);
        BaseNews news = null;
        if (item instanceof NewsItemModel) {//其他新闻类型
            news = ((NewsItemModel) item).getAd();
        }
        if (isDetailAvailable() && news != null) {
            MiniVideoDetail detail = detailSupplier.getDetail();
            switch (v.getId()) {
                case R.id.mini_video_detail_comment: {
                    // 打开评论
                    detail.open(NewsComments.create((NewsItemModel) item).setResultListener(new ControllerState.ResultListener() {
                        @Override
                        public void onResult(ControllerState.ResultHolder result) {

                            String num = "";
                            if (item.getStyle() > 0) {
                                num += item.getStyle();
                            }
                            commentView.setText(num);
                        }
                    }));
                    EventLogger.logArticleClick("小视频详情页", "评论", news.getId(), NewsFeedCache2.getTypeKey(news));
                    break;
                }
                case R.id.mini_video_detail_share: {
                    detail.showShareOverlay();
                    EventLogger.logArticleClick("小视频详情页", "分享", news.getId(), NewsFeedCache2.getTypeKey(news));
                    break;
                }
                case R.id.mini_video_detail_thumb_up: {
                    // 点赞或取消点赞
                    thumbUp.setEnabled(false);
                    // The same isPlaying() flag that selects thumbUp in bind decides the
                    // direction: true sends cancelUpvote, false sends upvote.
                    if (item.isPlaying()) {
                        unlikeItem(item);
                    } else {
                        likeItem(item);
                    }
                    break;
                }
            }

        }
    }

    private void likeItem(final BaseAdItem item) {
        // The request is keyed by the item's getLabel() and tied to the detail's lifecycle through
        // ResponseSubscriber.
        CommentApi.getInstance().upvote(item.getLabel())
                .subscribe(new ResponseSubscriber(detailSupplier.getDetail().lifecycle) {

                    @Override
                    public void onSuccess(Object response) {
                        onLikeSuccess((BaseResponse) response);
                    }

                    public void onLikeSuccess(BaseResponse response) {
                        thumbUp.setEnabled(true);
                        try {
                            // The new count comes from the label text, with empty text counted as
                            // 0, so "" becomes 1 and "7" becomes 8. The new flag and count are
                            // then passed to the item through onFocusChanged and onScrolled.
                            String num = thumbUp.getText().toString();
                            int number = Integer.parseInt(StringUtil.isEmpty(num) ? "0" : num);
                            number++;
                            thumbUp.setText(String.valueOf(number));
                            thumbUp.setSelected(true);
                            item.onFocusChanged(true);
                            item.onScrolled(number);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onApiError(ApiError error) {
                        // Enabling the button after the base handler leaves it usable after a
                        // failed request, with its count and selection unchanged.
                        super.onApiError(error);
                        thumbUp.setEnabled(true);
                    }
                });
    }

    private void unlikeItem(final BaseAdItem item) {
        CommentApi.getInstance().cancelUpvote(item.getLabel())
                .subscribe(new ResponseSubscriber(detailSupplier.getDetail().lifecycle) {

                    @Override
                    public void onSuccess(Object response) {
                        onUnlikeSuccess((BaseResponse) response);
                    }

                    public void onUnlikeSuccess(BaseResponse response) {
                        thumbUp.setEnabled(true);
                        try {
                            String num = thumbUp.getText().toString();
                            // Empty text counts as 0 before the decrement. "3" shows "2", "1"
                            // shows blank, and "" gives -1, which shows blank but is passed as -1
                            // to onScrolled.
                            int number = Integer.parseInt(StringUtil.isEmpty(num) ? "0" : num);
                            number--;
                            if (number > 0) {
                                thumbUp.setText(String.valueOf(number));
                            } else {
                                thumbUp.setText("");
                            }
                            thumbUp.setSelected(false);
                            item.onFocusChanged(false);
                            item.onScrolled(number);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onApiError(ApiError error) {
                        super.onApiError(error);
                        // Same as in likeItem: a failed cancel enables the button again without
                        // touching its count or selection.
                        thumbUp.setEnabled(true);
                    }
                });
    }

    private void bindPlayer(final NewsItemModel newsItem) {
        // NewsKH items carry their URL directly. NewsTT URLs arrive later through the resolver
        // callback, and any other news type gets no URL from this method.
        if (newsItem.getAd() instanceof VmNews.NewsKH) {
            player.setUrl(newsItem.getUrl());
        } else if (newsItem.getAd() instanceof VmNewsTT.NewsTT) {
            urlResolver.fetchVideoUrl(((VmNewsTT.NewsTT) newsItem.getAd()).getVideoId(), new MiniVideoAdLoader.VideoUrlCallback() {
                @Override
                public void onVideoUrl(String url) {
                    player.setUrl(url);
                }
            });
        }
        // The thumb and listener are set for every news type, replacing whatever a previous bind
        // left on this player.
        player.setThumb(newsItem.getAdSlotId());
        player.setPlayerListener(new PlayerListener() {
            MiniVideoDetail detail;

            @Override
            public void onStateReady(int what) {

            }

            @Override
            public void onStateChanged(int what) {
                // The detail is read again on each state change, and all callbacks are ignored
                // once its activity has finished.
                detail = detailSupplier.getDetail();
                if (!ActivityUtils.isFinished(detail)) {
                    // State 1 records startTime. State 3 disables the detail, sets timing, pauses
                    // playback and logs the time since that record. State 4 clears timing and
                    // resumes. State 5 enables the detail again. Other states do nothing.
                    switch (what) {
                        case 1:
                            startTime = System.currentTimeMillis();
                            break;
                        case 3:
                            detail.enabled = false;
                            detail.timing = true;
                            detail.pausePlayer();
                            EventLogger.logBufferClick("小视频详情页", newsItem.getLabel(),
                                    System.currentTimeMillis() - startTime);
                            break;
                        case 4:
                            detail.timing = false;
                            detail.resumePlayer();
                            break;
                        case 5:
                            detail.enabled = true;
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

}
