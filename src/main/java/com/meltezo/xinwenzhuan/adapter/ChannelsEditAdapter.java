/*
 * Drives a grid that edits channels in two regions: position 0 is a header with an edit/done
 * toggle, then the user's channels, then a second header, then the other channels. The two lists
 * given to the constructor are changed in place. A delete tap moves a channel to the front of the
 * other list, a tap on an other channel appends it to the user's list, and drags reorder the
 * user's list through moveItem. editMode controls the header text, the delete buttons and whether
 * delete taps act. A tap on one of the user's channels hands its typeId to
 * channelsEdit.saveChannels.
 */
package com.meltezo.xinwenzhuan.adapter;

import android.graphics.Typeface;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.meltezo.xinwenzhuan.controller.ChannelsEdit;
import com.meltezo.xinwenzhuan.helper.AppUtils;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.remote.model.VmChannels;
import com.galriria.base.helper.ToastUtils;
import com.galriria.base.StringUtil;
import com.xubai.taojinhao.R;

import java.util.List;
import java.util.TreeMap;

@Instrumented
public class ChannelsEditAdapter extends RecyclerView.Adapter implements View.OnClickListener, ChannelMoveListener {

    /**
     * Flipped only by the header action; while true, draggable channels show a delete button and
     * delete taps take effect.
     */
    private boolean editMode = false;

    /**
     * Holds adapter positions 1 to size, so list index = position - 1.
     */
    private List<VmChannels.Channel> myChannels;   //我的频道
    /**
     * Holds positions from myChannels.size() + 2 onward, after the second header.
     */
    private List<VmChannels.Channel> otherChannels;   //点击更多
    /**
     * Used to start drags from the long-click listener, because long-press drag is off in
     * ChannelTouchCallback.
     */
    private ItemTouchHelper itemTouchHelper;

    private ChannelsEdit channelsEdit;
    /**
     * The channel with this typeId is drawn bold, and taps on the user's channels are passed on
     * only when it is set.
     */
    private String selectedTypeId;

    /**
     * The lists are stored as given, not copied, so every move below also changes the caller's
     * lists.
     */
    public ChannelsEditAdapter(ChannelsEdit channelsEdit, List<VmChannels.Channel> myChannels, List<VmChannels.Channel> otherChannels, ItemTouchHelper itemTouchHelper, String selectedTypeId) {
        this.channelsEdit = channelsEdit;
        this.myChannels = myChannels;
        this.otherChannels = otherChannels;
        this.itemTouchHelper = itemTouchHelper;
        this.selectedTypeId = selectedTypeId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view = null;

        // View types come from getItemViewType: 0 header, 1 user channel, 2 second header, 3 other
        // channel; any other value leaves holder null.
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.channels_edit__header, parent, false);
                holder = new HeaderHolder(view);
                break;
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.channels_edit__item, parent, false);
                final ChannelHolder channelHolder =  new ChannelHolder(view);
                holder = channelHolder;
                channelHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // The position is read at press time, so a channel that has since shifted
                        // into a locked slot cannot start a drag.
                        if (ChannelTouchCallback.canDrag(channelHolder.getAdapterPosition())) {
                            itemTouchHelper.startDrag(channelHolder);

                            AppUtils.vibrate(100);

                            // Finds the header through the first attached child; when the header
                            // is scrolled away that child is another item, and the null check
                            // covers a missing action view.
                            TextView actionView = (TextView) parent.getChildAt(0).findViewById(R.id.channels_edit_action);
                            if (actionView != null) {
                                actionView.setText("完成");
                            }
                        }

                        // Returning true consumes the long press, so no normal click fires on the
                        // item afterwards.
                        return true;
                    }
                });
                channelHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each enter call is paired with an end call on every exit path, including
                        // the early return below.
                        CrashTrail.getInstance().onClickEventEnter(v, ChannelsEditAdapter.class);
                        // Read before any list change, because moveToOther changes what later
                        // positions mean.
                        int adapterPosition = channelHolder.getAdapterPosition();

                        RecyclerView recyclerView = (RecyclerView) parent;

                        if (editMode) {
                            // Deletion needs at least 6 channels, so 5 always remain: with 6 the
                            // tap goes through and leaves 5, with 5 it only shows the toast.
                            if (myChannels.size() < 6)  {
                                ToastUtils.showShort("至少保持5个分类哦");
                                CrashTrail.getInstance().onClickEventEnd(v, ChannelsEditAdapter.class);
                                return;
                            }

                            // myChannels.size() + 2 is the first other channel's slot; with 8
                            // channels that is position 10.
                            View moreView = recyclerView.getLayoutManager().findViewByPosition(myChannels.size() + 2);
                            View currentView = recyclerView.getLayoutManager().findViewByPosition(adapterPosition);

                            if (recyclerView.indexOfChild(moreView) >= 0) {
                                GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                                int spanCount = gridLayoutManager.getSpanCount();

                                int x;
                                int y;

                                if ((myChannels.size() - 1) % spanCount == 0) {
                                    View lastView = recyclerView.getLayoutManager().findViewByPosition(myChannels.size() + 1);
                                    x = lastView.getLeft();
                                    y = lastView.getTop();
                                } else {
                                    x = moreView.getLeft();
                                    y = moreView.getTop();
                                }

                                moveToOther(channelHolder);
                            } else {
                                moveToOther(channelHolder);
                            }
                        }
                        CrashTrail.getInstance().onClickEventEnd(v, ChannelsEditAdapter.class);
                    }
                });
                break;
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.channels_edit_more__header, parent, false);
                holder = new MoreHeaderHolder(view);
                break;
            case 3:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.channels_edit_more__item, parent, false);
                final MoreItemHolder moreItemHolder = new MoreItemHolder(view);
                holder = moreItemHolder;
                // The tap target is the title view, not the whole item.
                moreItemHolder.title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CrashTrail.getInstance().onClickEventEnter(v, ChannelsEditAdapter.class);

                        RecyclerView recyclerView = (RecyclerView) parent;
                        GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();

                        int adapterPosition = moreItemHolder.getAdapterPosition();
                        View currentView = gridLayoutManager.findViewByPosition(adapterPosition);

                        // Position myChannels.size() is the user's last channel, e.g. position 8
                        // when there are 8 channels.
                        View lastView = gridLayoutManager.findViewByPosition(myChannels.size() - 1 + 1);

                        // When that view is off screen, findViewByPosition returns null,
                        // indexOfChild gives -1, and the channel is moved without further checks.
                        if (recyclerView.indexOfChild(lastView) >= 0) {

                            int x;
                            int y;

                            x = lastView.getLeft();
                            y = lastView.getTop();

                            // This is the second header's position; (position - 1) % spanCount ==
                            // 0 means the user's last row is full.
                            int position = myChannels.size() - 1 + 2;

                            int spanCount = gridLayoutManager.getSpanCount();
                            if ((position - 1) % spanCount == 0) {
                                View nextView = gridLayoutManager.findViewByPosition(position);
                                x = nextView.getLeft();
                                y = nextView.getTop();
                            } else {
                                x += lastView.getWidth();
                                if ((gridLayoutManager.findLastVisibleItemPosition() == getItemCount() - 1) &&
                                        ((otherChannels.size() - 1) % spanCount == 0)) {
                                    if (gridLayoutManager.findFirstVisibleItemPosition() != 0) {
                                        y += lastView.getHeight();
                                    }
                                }
                            }

                            // The delayed variant is chosen when the tapped item is the last
                            // visible one and the user's last row has room. Example: spanCount 4
                            // and 7 channels give position 8, and 7 % 4 = 3, which is not 0.
                            if (adapterPosition == gridLayoutManager.findLastVisibleItemPosition() && (position - 1) % spanCount != 0) {
                                moveToMineDelayed(moreItemHolder);
                            } else {
                                moveToMine(moreItemHolder);
                            }
                        } else {
                            moveToMine(moreItemHolder);
                        }
                        CrashTrail.getInstance().onClickEventEnd(v, ChannelsEditAdapter.class);
                    }
                });
                break;
            default:
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binding is chosen by holder class; position is then turned into a list index for each
        // region.
        if (holder instanceof ChannelHolder) {
            TextView textView = ((ChannelHolder) holder).title;

            // Minus 1 skips the header at position 0.
            VmChannels.Channel channel = myChannels.get(position - 1);
            textView.setText(channel.name);
            // Only a set selected id is compared, so an empty one leaves every channel in the
            // normal typeface.
            if (StringUtil.isNotEmpty(selectedTypeId) && selectedTypeId.equals(channel.typeId)) {
                textView.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                textView.setTypeface(Typeface.DEFAULT);
            }

            // canDrag hides the delete button on locked channels even in edit mode; INVISIBLE
            // keeps its space, so items do not change size when the mode flips.
            if (editMode && ChannelTouchCallback.canDrag(position)) {
                ((ChannelHolder) holder).deleteButton.setVisibility(View.VISIBLE);
            } else {
                ((ChannelHolder) holder).deleteButton.setVisibility(View.INVISIBLE);
            }

            // The tag carries the typeId read by onClick, and the adapter itself serves as the
            // click listener.
            holder.itemView.setTag(channel.typeId);
            holder.itemView.setOnClickListener(this);
        } else if (holder instanceof MoreItemHolder) {
            TextView textView = ((MoreItemHolder) holder).title;

            // Skips both headers and the user's channels. Example: with 8 channels, position 10
            // maps to otherChannels index 0.
            VmChannels.Channel channel = otherChannels.get(position - 2 - myChannels.size());
            textView.setText(channel.name);
        } else if (holder instanceof HeaderHolder) {
            TextView actionView = ((HeaderHolder) holder).actionView;
            TextView tipView = ((HeaderHolder) holder).tipView;

            if (editMode) {
                actionView.setText("完成");
                tipView.setText("长按拖动改变频道排序");
            } else {
                actionView.setText("编辑");
                tipView.setText("我的频道");
            }
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CrashTrail.getInstance().onClickEventEnter(v, ChannelsEditAdapter.class);
                    if (editMode) {
                        // Logs the label that was shown before the toggle.
                        EventLogger.logClick("频道设置页", "完成");
                    } else {
                        EventLogger.logClick("频道设置页", "编辑");
                    }

                    editMode = !editMode;

                    // A full rebind is needed because the header text and every delete button
                    // depend on editMode.
                    notifyDataSetChanged();
                    CrashTrail.getInstance().onClickEventEnd(v, ChannelsEditAdapter.class);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The 2 counts the two header rows.
        return myChannels.size() + otherChannels.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Example with 8 user channels: 0 maps to type 0, 1 to 8 map to type 1, 9 maps to type 2,
        // and 10 onward map to type 3.
        return position == 0 ? 0 : 
               position > 0 && position < (myChannels.size() + 1) ? 1 :
               position == myChannels.size() + 1 ? 2 : 3;
    }


    private void moveToOther(RecyclerView.ViewHolder holder) {
        int adapterPosition = holder.getAdapterPosition();
        // getAdapterPosition gives NO_POSITION (-1) for a holder being laid out or removed, which
        // makes position -2 and fails the range check.
        int position = adapterPosition - 1;

        if (position >= 0 && position < myChannels.size()) {
            VmChannels.Channel channel = (VmChannels.Channel) myChannels.get(position);

            // A null entry skips only the log; it is still moved.
            if (channel != null) {
                TreeMap<String, String> params = new TreeMap<>();
                params.put("category", channel.name);
                EventLogger.logClickWithParams("频道设置页", "删除", params);
            }

            myChannels.remove(position);
            // Index 0 places the channel first in the other list, matching the target slot
            // notified below.
            otherChannels.add(0, channel);

            // The target uses the size after removal. Example: 8 channels, delete at 3: size
            // becomes 7, the second header moves to 8, and the item goes to 9, the first other
            // slot.
            notifyItemMoved(holder.getAdapterPosition(), myChannels.size() + 2);
        }
    }

    private void moveToMine(RecyclerView.ViewHolder holder) {
        int adapterPosition = holder.getAdapterPosition();
        // Computed before the lists change. Example: 8 channels, tap at 12 gives index 12 - 10 =
        // 2.
        int position = adapterPosition - myChannels.size() - 2;

        if (position >= 0 && position < otherChannels.size()) {
            VmChannels.Channel channel = otherChannels.get(position);
            if (channel != null) {
                TreeMap<String, String> params = new TreeMap<>();
                params.put("category", channel.name);
                EventLogger.logClickWithParams("频道设置页", "添加", params);
            }

            otherChannels.remove(position);
            // Appending places the channel last among the user's channels, just before the second
            // header.
            myChannels.add(channel);

            // Uses the size after the append: in the example above it becomes 9, so the item moves
            // to 9 and the second header shifts to 10.
            notifyItemMoved(adapterPosition, myChannels.size() - 1 + 1);
        }
    }

    /**
     * Same list change and view notify as moveToMine, done at once, so no tap or layout pass sees
     * the lists changed and the view not yet told. No tracking event is logged on this path.
     */
    private void moveToMineDelayed(RecyclerView.ViewHolder holder) {
        int adapterPosition = holder.getAdapterPosition();
        int position = adapterPosition - myChannels.size() - 2;

        if (position >= 0 && position < otherChannels.size()) {
            VmChannels.Channel channel = otherChannels.get(position);

            otherChannels.remove(position);
            myChannels.add(channel);

            notifyItemMoved(adapterPosition, myChannels.size() - 1 + 1);
        }
    }

    /**
     * Called from ChannelTouchCallback.onMove with adapter positions; that method has already
     * checked the source, and this checks the drop target.
     */
    @Override
    public void moveItem(int fromPosition, int toPosition) {
        if (ChannelTouchCallback.canDrag(toPosition)) {
            VmChannels.Channel fromChannel = (VmChannels.Channel) myChannels.get(fromPosition - 1);
            // Removing then inserting matches notifyItemMoved's single shift. Example: 5 to 3
            // removes index 4 and inserts it at index 2, so the old indices 2 and 3 each move down
            // one.
            myChannels.remove(fromPosition - 1);
            myChannels.add(toPosition - 1, fromChannel);

            notifyItemMoved(fromPosition, toPosition);
        }
    }

    /**
     * Holds the edit/done action and the tip text that onBindViewHolder switches with editMode.
     */
    private class HeaderHolder extends RecyclerView.ViewHolder {
        TextView actionView;
        TextView tipView;

        HeaderHolder(View itemView) {
            super(itemView);
            actionView = (TextView) itemView.findViewById(R.id.channels_edit_action);
            tipView = (TextView) itemView.findViewById(R.id.channels_edit_tip);
        }
    }

    /**
     * The delete button's visibility is set on each bind, and its tap listener is set once in
     * onCreateViewHolder.
     */
    private class ChannelHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView deleteButton;

        ChannelHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.channels_edit_text);
            deleteButton = (ImageView) itemView.findViewById(R.id.channels_edit_delete);
        }
    }

    /**
     * Has no views to bind; it only marks where the other channels begin.
     */
    private class MoreHeaderHolder extends RecyclerView.ViewHolder {
        MoreHeaderHolder(View itemView) {
            super(itemView);
        }
    }

    private class MoreItemHolder extends RecyclerView.ViewHolder {
        TextView title;

        MoreItemHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.channels_edit_more_text);
        }
    }

    /**
     * Reached only from the user's channel items, whose tag holds the typeId; nothing happens when
     * no selected id is set or channelsEdit is null.
     */
    @Override
    public void onClick(View v) {
        CrashTrail.getInstance().onClickEventEnter(v, ChannelsEditAdapter.class);
        if (StringUtil.isNotEmpty(selectedTypeId) && channelsEdit != null) {
            channelsEdit.saveChannels((String) v.getTag());
        }
        CrashTrail.getInstance().onClickEventEnd(v, ChannelsEditAdapter.class);
    }

}
