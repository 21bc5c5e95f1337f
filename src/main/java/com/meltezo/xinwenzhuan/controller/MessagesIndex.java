/*
 * Shows one paged message list whose feed, row look and click routing depend on isSystem. A swipe
 * refresh resets pageIndex to 0 and reloads, load-more asks for the next page, and an empty page
 * sets pageIndex to -1 so later loads send nothing. Results are written into the messages list,
 * which is the adapter's backing list. Each non-empty system page is reported as read by its ids.
 * The view holder renders a row and routes a click through UrlRouter.
 */
package com.meltezo.xinwenzhuan.controller;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.lib_http.ApiError;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.helper.ImageLoader;
import com.meltezo.xinwenzhuan.helper.UrlRouter;
import com.meltezo.xinwenzhuan.remote.api.MessageApi;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmMessages;
import com.galriria.base.ActionCallback;
import com.galriria.base.ListUtil;
import com.galriria.base.StringUtil;
import com.galriria.base.helper.DateTimeUtils;
import com.galriria.base.view.RecyclerView;
import com.xubai.taojinhao.R;

import java.util.ArrayList;
import java.util.List;

public class MessagesIndex extends BaseViewPagerFragment {

    /**
     * Next page to request. It starts at 0, rises after each non-empty page and becomes -1 after
     * an empty one; only the swipe-refresh listener sets it back to 0.
     */
    private int pageIndex = 0;
    /**
     * Fixed per instance; it picks the feed in loadMessages, whether rows show the unread
     * indicator, and the type passed to UrlRouter.
     */
    private boolean isSystem;
    private List<VmMessages.Message> messages;
    private RecyclerView recyclerView;
    private TextView emptyView;

    public static MessagesIndex newInstance(boolean isSystem) {
        MessagesIndex instance = new MessagesIndex();
        instance.isSystem = isSystem;
        instance.initArguments();
        // The time suffix gives the system and splash instances different tags, such as the class
        // name followed by the current millis.
        instance.setFragmentTag(MessagesIndex.class.getSimpleName() + System.currentTimeMillis());
        return instance;
    }

    @Override
    public int getLayoutId() {
        return R.layout.messages_index;
    }

    @Override
    public void initView() {
        super.initView();
        emptyView = (TextView) findView(R.id.messages_none);
        recyclerView = (RecyclerView) findView(R.id.messages);
        recyclerView.setup().setOnRefresh(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageIndex = 0;
                loadMessages(true);
            }
        }).setOnLoadMore(new ActionCallback() {
            @Override
            public void call() {
                loadMessages(false);
            }
        }).setAdapter(new RecyclerView.RecyclerAdapter(messages = new ArrayList<>(), new RecyclerView.ViewHolderFactory() {
            @Override
            public RecyclerView.RecyclerViewHolder create(ViewGroup parent, int viewType) {
                return new MessageViewHolder(parent, R.layout.messages_index__item);
            }
        }));
        // First load, with pageIndex still 0.
        refresh();
    }

    @Override
    public void onLazyLoad() {

    }

    @Override
    public void refresh() {
        // Does not reset pageIndex, so it reloads from the current page and sends nothing once
        // pageIndex is -1.
        loadMessages(true);
    }

    private void loadMessages(final boolean isRefresh) {
        // pageIndex is -1 once the last page has been loaded
        if (pageIndex != -1) {
            MessageApi.getInstance().loadMessages(isSystem, pageIndex)
                      .subscribe(new ResponseSubscriber(lifecycle) {

                          @Override
                          public void onStart() {
                              super.onStart();
                              // The loading view is shown only for load-more; a refresh uses the
                              // list's own refresh indicator.
                              if (!isRefresh) {
                                  MessagesIndex.this.getLoadingView().show();
                              }
                          }

                          @Override
                          public void onSuccess(Object data) {
                              handleMessages((VmMessages) data);

                          }

                          @Override
                          public void onApiError(ApiError error) {
                              // Both indicators and the loading view are cleared, and pageIndex is
                              // unchanged, so the next load-more asks for the same page again.
                              super.onApiError(error);
                              MessagesIndex.this.getLoadingView().hide();
                              recyclerView.setRefreshing(false);
                              recyclerView.setLoadingMore(false);
                          }

                          public void handleMessages(VmMessages it) {
                              recyclerView.setRefreshing(false);
                              recyclerView.setLoadingMore(false);
                              MessagesIndex.this.getLoadingView().hide();
                              // A null body only clears the indicators; the list, pageIndex and
                              // empty view stay as they were.
                              if (it != null) {
                                  if (ListUtil.isNotEmpty(it.items)) {
                                      // The list is cleared only when new items arrived, so a
                                      // refresh that returns nothing keeps the old rows and sets
                                      // pageIndex to -1.
                                      if (isRefresh) {
                                          messages.clear();
                                      }
                                      if (isSystem) {
                                          markAsRead(it.items);
                                      }
                                      messages.addAll(it.items);
                                      recyclerView.getAdapter().notifyDataSetChanged();
                                      // Example: pages 0 and 1 return items, so pageIndex becomes
                                      // 2; page 2 comes back empty, so it becomes -1.
                                      pageIndex++;
                                  } else {
                                      pageIndex = -1;
                                  }
                                  // Checks the whole accumulated list, not just this page.
                                  if (ListUtil.isNotEmpty(messages)) {
                                      emptyView.setVisibility(View.GONE);
                                  } else {
                                      emptyView.setVisibility(View.VISIBLE);
                                  }
                              }
                          }

                      });
        }

    }

    /**
     * Joins ids with commas and no trailing comma, e.g. ids 5, 7, 9 give "5,7,9"; the caller
     * passes only non-empty pages.
     */
    private void markAsRead(List<VmMessages.Message> items) {
        StringBuilder builder = new StringBuilder();
        int size = items.size();
        for (int i = 0; i < size; i++) {
            builder.append(items.get(i).id);
            if (i != size - 1) {
                builder.append(",");
            }
        }

        MessageApi.getInstance().markMessagesRead(builder.toString());
    }

    private class MessageViewHolder extends RecyclerView.RecyclerViewHolder {

        private TextView titleView;
        private TextView timeView;
        private TextView indicator;
        private DateTimeUtils dateFormatter;
        private TextView bodyView;
        private TextView arrow;
        private ImageView messageImage;

        MessageViewHolder(ViewGroup parent, int layoutIdRes) {
            super(parent, layoutIdRes);
        }

        @Override
        public void findViews() {
            titleView = (TextView) findView(android.support.v4.R.id.title);
            timeView = (TextView) findView(com.meltezo.player.R.id.time);
            bodyView = (TextView) findView(com.meltezo.player.R.id.content);
            indicator = (TextView) findView(R.id.indicator);
            arrow = (TextView) findView(R.id.view);
            messageImage = (ImageView) findView(R.id.message_image);
            // One formatter per holder, reused on every bind.
            dateFormatter = DateTimeUtils.create();
        }

        @Override
        public void bind(int position) {
            VmMessages.Message item = (VmMessages.Message) getItem(position);
            titleView.setText(item.title);
            bodyView.setText(item.body);
            timeView.setText(dateFormatter.setMillis(item.publishTime).formatDate());
            // System rows show the indicator when unread and the time when read; both branches set
            // both views because holders are recycled. Non-system rows never hide the time, so
            // only the indicator is cleared.
            if (isSystem) {
                if (!item.read) {
                    indicator.setVisibility(View.VISIBLE);
                    timeView.setVisibility(View.GONE);
                } else {
                    timeView.setVisibility(View.VISIBLE);
                    indicator.setVisibility(View.GONE);
                }
            } else {
                indicator.setVisibility(View.GONE);
            }
            // The arrow appears under the same condition that makes onItemClick act, so it marks
            // rows that can be opened.
            if (StringUtil.isNotEmpty(item.redirect) && !"ne://msg-syslist".equals(item.redirect) && !"ne://msg-kplist".equals(item.redirect)) {
                arrow.setVisibility(View.VISIBLE);
            } else {
                arrow.setVisibility(View.GONE);
            }

            // Hiding the image when picUrl is empty stops a recycled row from showing the previous
            // row's picture.
            if (StringUtil.isNotEmpty(item.picUrl)) {
                messageImage.setVisibility(View.VISIBLE);
                ImageLoader.loadFragmentImage(MessagesIndex.this, item.picUrl, messageImage, false);
            } else {
                messageImage.setVisibility(View.GONE);
            }
        }

        @Override
        public void onItemClick(int position, int viewId) {
            super.onItemClick(position, viewId);
            VmMessages.Message item = (VmMessages.Message) getItem(position);
            if (StringUtil.isNotEmpty(item.redirect) && !"ne://msg-syslist".equals(item.redirect) && !"ne://msg-kplist".equals(item.redirect)) {
                // The flag is set on the item before UrlRouter receives it.
                item.isSystemMsg = isSystem;
                // 0 for system messages, 1 for splash messages
                UrlRouter.handleMessage(MessagesIndex.this, item.redirect, item, isSystem ? 0 : 1, false);
                if (isSystem) {
                    EventLogger.logClick("系统消息页",item.id);
                }else {
                    EventLogger.logClick("开屏重要消息页",item.id);
                }
            }
        }
    }


}
