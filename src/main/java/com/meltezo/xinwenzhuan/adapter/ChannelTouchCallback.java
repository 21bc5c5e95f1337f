/*
 * Sets the drag rules for the channel grid. Items drag in any of four directions, swiping is off,
 * and long-press drag is off, so a drag starts only when the adapter calls startDrag itself.
 * onMove refuses moves between different view types and moves from locked positions. Allowed moves
 * go to the adapter when it implements ChannelMoveListener. A dragged item is scaled up and reset
 * on release, and the static canDrag is shared with the adapter so both apply the same locked
 * positions.
 */
package com.meltezo.xinwenzhuan.adapter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.meltezo.xinwenzhuan.helper.ConfigHolder;

public class ChannelTouchCallback extends ItemTouchHelper.Callback {


    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

        // All four directions are needed because items sit in a grid; a swipe flag of 0 means
        // onSwiped is never triggered.
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        final int swipeFlags = 0;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Keeps a channel from landing on a header slot or in the other list, since each region
        // has its own view type.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }

        if (canDrag(source.getAdapterPosition())) {
            if (recyclerView.getAdapter() instanceof ChannelMoveListener) {
                ChannelMoveListener moveListener = (ChannelMoveListener) recyclerView.getAdapter();
                moveListener.moveItem(source.getAdapterPosition(), target.getAdapterPosition());
            }

            // Returning true tells ItemTouchHelper the move took place, even when the adapter is
            // not a ChannelMoveListener and nothing was reordered.
            return true;
        }

        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // Only a drag or swipe state enlarges the item; returning to idle is handled by clearView.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            viewHolder.itemView.setScaleX(1.2f);
            viewHolder.itemView.setScaleY(1.2f);
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Runs when the interaction ends, so the 1.2 scale from onSelectedChanged never stays on a
        // recycled view.
        super.clearView(recyclerView, viewHolder);
        viewHolder.itemView.setScaleX(1.0f);
        viewHolder.itemView.setScaleY(1.0f);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // The adapter's long-click listener starts drags itself after checking canDrag, so
        // automatic long-press drag stays off.
        return false;
    }

    /**
     * Adapter positions 1 and 2, plus 3 when the hot article setting is on, are locked both as
     * drag sources and as drop targets. Example: with the setting on, canDrag(3) is false and
     * canDrag(4) is true. Position 0 returns true, but onMove's view-type check still blocks a
     * move onto the header.
     */
    public static boolean canDrag(int position) {
        if (ConfigHolder.getConf().isHotArticleEnabled()) {
            return 1 != position && 2 != position && 3 != position;
        } else {
            return 1 != position && 2 != position;
        }
    }
}
