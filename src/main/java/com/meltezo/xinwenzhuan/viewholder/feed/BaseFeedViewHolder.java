/*
 * Base holder shared by the feed list rows. Subclasses look up their own views, and bind applies
 * the cached content text size and stores the item at the index. It then decides whether the hot
 * tag shows. The tag appears only for NewsKH news that has a non-empty flag and no credit on the
 * item. It is hidden whenever App.vmReadTimes exists with result 0.
 */
package com.meltezo.xinwenzhuan.viewholder.feed;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.controller.TabBase;
import com.meltezo.xinwenzhuan.helper.NewsFeedCache2;
import com.meltezo.xinwenzhuan.model.BaseNews;
import com.meltezo.xinwenzhuan.model.feedad.FeedNewsItem;
import com.meltezo.xinwenzhuan.remote.model.VmNews;
import com.galriria.base.StringUtil;
import com.galriria.base.helper.ViewUtils;
import com.galriria.base.view.RecyclerView;
import com.xubai.taojinhao.R;

/**
 * feed 通用的 ViewHolder封装
 */
public abstract class BaseFeedViewHolder extends RecyclerView.RecyclerViewHolder {
    protected TabBase tab;
    /**
     * Package-private so subclasses in this package can read the item bound last.
     */
    FeedNewsItem newsItem;
    public TextView titleText;
    public TextView contentText;
    public TextView sourceText;
    public TextView timeText;
    public TextView creditText;
    public ImageView thumbImage;
    public ImageView iconImage;
    private TextView hotTag;

    public BaseFeedViewHolder(ViewGroup parent, int itemViewLayoutId) {
        super(parent, itemViewLayoutId);
    }

    @Override
    public void findViews() {
        // Overriding subclasses must call super so hotTag is set, because bind uses it without a
        // null check.
        hotTag = (TextView) findView(R.id.is_hot);
    }

    @Override
    public void bind(int index) {
        NewsFeedCache2.applyTextSize(contentText);
        // The cast assumes every item in this adapter is a FeedNewsItem; any other type throws
        // ClassCastException.
        newsItem = (FeedNewsItem) getItem(index);
        BaseNews news = newsItem.getNews();
        if (news instanceof VmNews.NewsKH) {
            if (App.vmReadTimes != null && App.vmReadTimes.result == 0) {
                ViewUtils.hide(hotTag);
            } else {
                String flag = ((VmNews.NewsKH) news).flag;
                if (!newsItem.hasCredit() && !StringUtil.isEmpty(flag)) {
                    ViewUtils.show(hotTag);
                } else {
                    ViewUtils.hide(hotTag);
                }
                // Only this branch refreshes the text, whatever the visibility; the other branches
                // hide the tag and leave its old text in place.
                hotTag.setText(flag);
            }
        } else {
            ViewUtils.hide(hotTag);
        }
    }

}
