/*
 * Lets the user arrange news channels in a four-column grid and saves the chosen set when leaving.
 * initView creates the two lists and attaches an ItemTouchHelper and a ChannelsEditAdapter over
 * them. refresh then loads the server channels and splits them by isChosen into selected and
 * other. Back, from the title bar or the system, goes through handleBack. After a failed load it
 * only closes; otherwise it binds the selected channels and, if there are at least five, returns
 * them as a ChannelSaveBundle result.
 */
package com.meltezo.xinwenzhuan.controller;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.android.lib_http.ApiError;
import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.meltezo.xinwenzhuan.adapter.ChannelTouchCallback;
import com.meltezo.xinwenzhuan.adapter.ChannelsEditAdapter;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.remote.api.ChannelApi;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmChannels;
import com.galriria.base.ListUtil;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.view.RecyclerView;
import com.xubai.taojinhao.R;

import java.util.ArrayList;
import java.util.List;

@Instrumented
public class ChannelsEdit extends BaseFragment implements View.OnClickListener {
    private List<VmChannels.Channel> selectedChannels;
    private List<VmChannels.Channel> otherChannels;
    private RecyclerView channelList;
    private boolean editMode;
    private String source;

    private boolean changed = false;

    /**
     * Result handed to the opener after a successful save: the selectedChannels list and the tag
     * that was passed to saveChannels.
     */
    public static class ChannelSaveBundle {
        public List<VmChannels.Channel> channels;
        public String sourceTag;
    }

    public static ChannelsEdit newInstance() {
        return newInstanceFrom("");
    }

    public static ChannelsEdit newInstanceFrom(String source) {
        ChannelsEdit edit = new ChannelsEdit();
        edit.source = source;
        return edit;
    }

    @Override
    public int getLayoutId() {
        return R.layout.channels_edit;
    }

    @Override
    public void initView() {

        getTitleBar().setTitle("所有频道").setUpClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, ChannelsEdit.class);
                handleBack();
                CrashTrail.getInstance().onClickEventEnd(v, ChannelsEdit.class);
            }
        });

        // Both lists are created before the adapter is given them; onLoaded adds to these same
        // objects and then calls notifyDataSetChanged.
        selectedChannels = VmChannels.addDefaultChannels(selectedChannels);
        otherChannels = new ArrayList<>();
        channelList = findView(R.id.channels_existing);
        final ItemTouchHelper itemTouch = new ItemTouchHelper(
                new ChannelTouchCallback());
        itemTouch.attachToRecyclerView(channelList);
        final ChannelsEditAdapter adapter = new ChannelsEditAdapter(
                this, selectedChannels, otherChannels, itemTouch, source);
        channelList.withColumns(4).setAdapter(adapter);
        ((GridLayoutManager) channelList.getLayoutManager()).setSpanSizeLookup(
                new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // With four spans per row, types 0 and 2 fill a whole row and every other
                        // type takes one cell, so four such items sit side by side.
                        int viewType = adapter.getItemViewType(position);
                        // view types 0 and 2 take the whole row
                        return viewType != 0 && viewType != 2 ? 1 : 4;
                    }
                });
        refresh();

        EventLogger.logPageView("频道设置页");
    }

    @Override
    public void onLazyLoad() {

    }

    @Override
    public void refresh() {
        loadChannels();
    }

    @Override
    public void onClick(View view) {
        CrashTrail.getInstance().onClickEventEnter(view, ChannelsEdit.class);
        switch (view.getId()) {
            case R.id.channels_edit_action:
                // Flips editMode and then rebinds every item.
                editMode = !editMode;
                channelList.getAdapter().notifyDataSetChanged();
                break;
        }
        CrashTrail.getInstance().onClickEventEnd(view, ChannelsEdit.class);
    }

    private void loadChannels() {
        ChannelApi.getInstance().loadChannels()
                .subscribe(new ResponseSubscriber<VmChannels>(lifecycle) {
                    @Override
                    public void onStart() {
                        super.onStart();
                        getLoadingView().show();
                    }

                    @Override
                    public void onSuccess(VmChannels vmChannels) {
                        onLoaded(vmChannels);
                    }

                    @Override
                    public void onApiError(ApiError apiError) {
                        super.onApiError(apiError);
                        getLoadingView().hide();
                        // A failed load marks the page as changed, which makes handleBack close
                        // without calling bindChannels.
                        changed = true;
                    }

                    public void onLoaded(VmChannels channels) {
                        getLoadingView().hide();
                        // Server channels are appended after whatever the lists already hold,
                        // keeping the server's order within each list.
                        if (channels != null && !ListUtil.isEmpty(channels.data)) {
                            for (VmChannels.Channel channel : channels.data) {
                                if (channel.isChosen()) {
                                    selectedChannels.add(channel);
                                } else {
                                    otherChannels.add(channel);
                                }
                            }
                            channelList.getAdapter().notifyDataSetChanged();
                        }

                    }
                });
    }

    public void saveChannels(final String sourceTag) {
        // With fewer than five selected channels, or none, no request is sent and nothing closes,
        // so a back press leaves the page open.
        if (!ListUtil.isEmpty(selectedChannels)
                && selectedChannels.size() >= 5) {
            ChannelApi.getInstance().bindChannels(selectedChannels)
                    .subscribe(new ResponseSubscriber<Object>(lifecycle) {
                        @Override
                        public void onStart() {
                            super.onStart();
                            getLoadingView().show();
                        }

                        @Override
                        public void onSuccess(Object response) {
                            getLoadingView().hide();
                            // Builds a local VmChannels from
                            // filterCustomChannels(selectedChannels), marks each entry chosen,
                            // sets hasBind and calls asRememberable on it. The bundle below still
                            // carries the whole selectedChannels list, not this filtered one.
                            VmChannels channels = new VmChannels();
                            channels.hasBind = true;

                            List<VmChannels.Channel> data = VmChannels
                                    .filterCustomChannels(selectedChannels);
                            for (VmChannels.Channel channel : data) {
                                channel.setChosen(true);
                            }
                            channels.data = data;
                            channels.asRememberable();

                            ChannelSaveBundle bundle = new ChannelSaveBundle();
                            bundle.channels = selectedChannels;
                            bundle.sourceTag = sourceTag;

                            setResult(bundle).close();
                        }

                        @Override
                        public void onApiError(ApiError apiError) {
                            // On a failed bind the page closes without setting a result.
                            getLoadingView().hide();
                            close();
                        }
                    });
        }
    }

    @Override
    public boolean onBackPressed() {
        handleBack();
        return true;
    }

    private void handleBack() {
        // changed becomes true only after a failed channel load; in that case back just closes.
        if (changed) {
            close();
        } else {
            saveChannels("");
        }
    }
}
