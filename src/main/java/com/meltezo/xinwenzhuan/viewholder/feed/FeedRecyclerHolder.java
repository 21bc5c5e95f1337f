/*
 * Base holder for feed ad rows that records where a row was touched and routes clicks and long
 * clicks. findViews allocates the four Point objects once. A touch listener installed in bind
 * refills them on every touch, so a later click can give the item the down and up positions both
 * relative to the row and on the screen. Every subclass shown here calls super.findViews first and
 * then looks up its own views, and calls super.bind before the item's own binding hook.
 */
package com.meltezo.xinwenzhuan.viewholder.feed;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltezo.xinwenzhuan.helper.ConfigHolder;
import com.meltezo.xinwenzhuan.helper.NewsFeedCache2;
import com.meltezo.xinwenzhuan.model.feedad.AdItem;
import com.galriria.base.view.RecyclerView;
import com.xubai.taojinhao.R;

public abstract class FeedRecyclerHolder extends RecyclerView.RecyclerViewHolder implements
        View.OnLongClickListener {

    protected AdItem feedItem;
    public ImageView adIcon;
    public ImageView adIconRight;
    public TextView adLabel;

    public TextView titleView;
    public TextView creditView;

    /**
     * These are reused across binds and overwritten by each touch, so they hold the latest down
     * and up positions, not values kept per item.
     */
    public Point pointDown;
    public Point pointUp;
    public Point rawPointDown;
    public Point rawPointUp;


    public FeedRecyclerHolder(ViewGroup parent, int layoutId) {
        super(parent, layoutId);
    }

    @Override
    public void findViews() {
        pointDown = new Point();
        pointUp = new Point();
        rawPointDown = new Point();
        rawPointUp = new Point();
        adLabel = (TextView) findView(R.id.tab_feed_item_img_large_ad_label);
    }

    @Override
    public void bind(int pos) {
        feedItem = (AdItem) getItem(pos);
        // remember the view-relative and raw screen coordinates of touch down and up
        itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    pointDown.x = (int) event.getX();
                    pointDown.y = (int) event.getY();
                    rawPointDown.x = (int) event.getRawX();
                    rawPointDown.y = (int) event.getRawY();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    pointUp.x = (int) event.getX();
                    pointUp.y = (int) event.getY();
                    rawPointUp.x = (int) event.getRawX();
                    rawPointUp.y = (int) event.getRawY();
                }
                // Returning false leaves the event unconsumed, so the row's click and long-click
                // handling still run.
                return false;
            }
        });
        itemView.setOnClickListener(this);
        // A long press logs the ad id only when the config flag is on; otherwise any earlier
        // long-click listener is cleared for the recycled row.
        if (ConfigHolder.getConf().showAdType) {
            itemView.setOnLongClickListener(this);
        } else {
            itemView.setOnLongClickListener(null);
        }
        NewsFeedCache2.applyTextSize(titleView);
    }

    @Override
    public boolean onLongClick(View v) {
        if (feedItem != null) {
            feedItem.logAdId();
        }
        // Returning true consumes the long press, so no click follows it.
        return true;
    }
}
