/*
 * Shows one of three paged income histories in a swipe-to-refresh list, chosen by type: coin
 * records, cash income or cash payouts. initView wires pull-to-refresh to loadData(true) and
 * scroll-to-end to loadData(false), then requests the first page. loadData picks the endpoint by
 * type, and its success callback appends each page to items, advances the paging state and ends
 * with updateEmptyTip. Types 0 and 1 page by a time cursor taken from the last item's createTime,
 * type 2 by a page counter. page becomes -1 once an empty page arrives, which blocks load-more
 * until the next refresh.
 */
package com.meltezo.xinwenzhuan.controller;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.lib_http.ApiError;
import com.meltezo.xinwenzhuan.helper.Colors;
import com.meltezo.xinwenzhuan.remote.api.IncomeApi;
import com.meltezo.xinwenzhuan.remote.callback.ResponseSubscriber;
import com.meltezo.xinwenzhuan.remote.model.VmItems;
import com.galriria.base.ActionCallback;
import com.galriria.base.ListUtil;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.helper.DateTimeUtils;
import com.galriria.base.view.RecyclerView;
import com.xubai.taojinhao.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 收益详情列表
 */
public class IncomeDetailIndex extends BaseFragment {

    /**
     * 0: 金币流水
     * 1：现金流入
     * 2：现金流出
     */
    int type = 0;
    TextView emptyView;
    /**
     * Page counter sent by type 2 requests; for every type it is set to -1 after an empty
     * response, which makes loadData return early on load-more until a refresh resets it to 0.
     */
    int page;
    /**
     * Cursor for types 0 and 1: the createTime of the last item received, or 0 to ask for the
     * newest records.
     */
    long lastTime;
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefresh;
    RelativeLayout rootLayout;

    /**
     * Assigned in initView to the list handed to the adapter, so it stays null until initView has
     * run; loadData's callbacks change it and then call notifyDataSetChanged.
     */
    private List<VmItems.Item> items;
    /**
     * Read only by onBackPressed, and may be null.
     */
    private IncomeDetail parentDetail;

    /**
     * Sets type and parentDetail directly on the new fragment; type must be right before initView
     * runs, since initView reads it.
     */
    public static IncomeDetailIndex newInstance(IncomeDetail parentDetail, int type) {
        IncomeDetailIndex incomeDetail = new IncomeDetailIndex();
        incomeDetail.type = type;
        incomeDetail.parentDetail = parentDetail;
        return incomeDetail;
    }

    @Override
    public int getLayoutId() {
        return R.layout.income_detail_index;
    }

    @Override
    public void initView() {
        rootLayout = (RelativeLayout) findView(R.id.income_detail_index);
        // Only the cash-out list (type 2) sets a title bar title; the other types drop the root
        // layout's padding instead.
        if (type == 2) {
            getTitleBar().setTitle(getString(R.string.share_income_cash_out));
        } else {
            rootLayout.setPadding(0, 0, 0, 0);
        }
        emptyView = (TextView) findView(R.id.none_tip);
        swipeRefresh = (SwipeRefreshLayout) findView(R.id.coin_index_swipe);
        recyclerView = (RecyclerView) findView(R.id.coin_index);
        // Refresh reloads from the newest records, load-more continues from the current cursor,
        // and the adapter's list is stored in items as it is created.
        recyclerView.setup().setOnRefresh(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(true);
            }
        }).setOnLoadMore(new ActionCallback() {
            @Override
            public void call() {
                loadData(false);
            }
        }).setAdapter(new RecyclerView.RecyclerAdapter(
                items = new ArrayList<>(),
                new RecyclerView.ViewHolderFactory() {
                    @Override
                    public RecyclerView.RecyclerViewHolder create(ViewGroup parent, int viewType) {
                        return new IncomeItemHolder(parent, R.layout.income_expense__item);
                    }
                }
        ));
        // Requests the first page right away; onLazyLoad is empty, so this is the only initial
        // load.
        loadData(true);
    }

    /**
     * With refresh true it resets page and lastTime, so the request starts from the newest records
     * even after an earlier empty page set page to -1. Example for type 0: a refresh returns items
     * whose last createTime is T, so lastTime becomes T and page becomes 1; load-more then calls
     * getGoldList(T); if that comes back empty, page becomes -1 and every later load-more returns
     * here without a request.
     */
    public void loadData(final boolean refresh) {
        if (refresh) {
            this.page = 0;
            this.lastTime = 0;
        }
        if (-1 == this.page) {
            return;
        }
        switch (type) {
            case 0:
                IncomeApi.getInstance()
                        .getGoldList(lastTime)
                        .subscribe(new ResponseSubscriber(lifecycle) {
                            @Override
                            public void onSuccess(Object o) {
                                // Types 0 and 1 receive a bare item list, while type 2 receives a
                                // VmItems wrapper.
                                List<VmItems.Item> pageItems = (List<VmItems.Item>) o;
                                IncomeDetailIndex.this.getLoadingView().hide();
                                recyclerView.setRefreshing(false);
                                recyclerView.setLoadingMore(false);
                                if (ListUtil.isNotEmpty(pageItems)) {
                                    // A refresh replaces the list only once new data has arrived,
                                    // so the old rows stay visible while it loads.
                                    if (refresh) items.clear();
                                    items.addAll(pageItems);
                                    recyclerView.getAdapter().notifyDataSetChanged();
                                    // The next request for this type continues after the last item
                                    // of this page.
                                    lastTime = ListUtil.last(pageItems).createTime;
                                    page++;
                                } else {
                                    // An empty refresh clears the old rows so the empty tip can
                                    // show; an empty load-more keeps what is already shown.
                                    if (refresh) {
                                        items.clear();
                                        recyclerView.getAdapter().notifyDataSetChanged();
                                    }
                                    page = -1;
                                }
                                updateEmptyTip();
                            }

                            @Override
                            public void onStart() {
                                super.onStart();
                                // Only load-more shows the loading view; a refresh does not.
                                if (!refresh) IncomeDetailIndex.this.getLoadingView().show();
                            }

                            @Override
                            public void onApiError(ApiError error) {
                                // Errors only stop the indicators; items, page and lastTime keep
                                // their values, so the next load-more repeats the same request.
                                super.onApiError(error);
                                IncomeDetailIndex.this.getLoadingView().hide();
                                recyclerView.setRefreshing(false);
                                recyclerView.setLoadingMore(false);
                            }
                        });
                break;
            case 1:
                IncomeApi.getInstance()
                        .getCashIncomeList(lastTime)
                        .subscribe(new ResponseSubscriber(lifecycle) {
                            @Override
                            public void onSuccess(Object o) {
                                List<VmItems.Item> pageItems = (List<VmItems.Item>) o;
                                IncomeDetailIndex.this.getLoadingView().hide();
                                recyclerView.setRefreshing(false);
                                recyclerView.setLoadingMore(false);
                                if (ListUtil.isNotEmpty(pageItems)) {
                                    if (refresh) items.clear();
                                    items.addAll(pageItems);
                                    recyclerView.getAdapter().notifyDataSetChanged();
                                    lastTime = ListUtil.last(pageItems).createTime;
                                    page++;
                                } else {
                                    if (refresh) {
                                        items.clear();
                                        recyclerView.getAdapter().notifyDataSetChanged();
                                    }
                                    page = -1;
                                }
                                updateEmptyTip();
                            }

                            @Override
                            public void onStart() {
                                super.onStart();
                                if (!refresh) IncomeDetailIndex.this.getLoadingView().show();
                            }

                            @Override
                            public void onApiError(ApiError error) {
                                super.onApiError(error);
                                IncomeDetailIndex.this.getLoadingView().hide();
                                recyclerView.setRefreshing(false);
                                recyclerView.setLoadingMore(false);
                            }
                        });
                break;
            case 2:
                // Cash-out paging sends the page counter itself, starting at 0, rather than a time
                // cursor.
                IncomeApi.getInstance()
                        .getCashPayList(page)
                        .subscribe(new ResponseSubscriber(lifecycle) {
                            @Override
                            public void onSuccess(Object o) {
                                VmItems result = (VmItems) o;
                                IncomeDetailIndex.this.getLoadingView().hide();
                                recyclerView.setRefreshing(false);
                                recyclerView.setLoadingMore(false);
                                if (ListUtil.isNotEmpty(result.items)) {
                                    if (refresh) items.clear();
                                    items.addAll(result.items);
                                    recyclerView.getAdapter().notifyDataSetChanged();
                                    // No time cursor here; only the page counter moves.
                                    page++;
                                } else {
                                    if (refresh) {
                                        items.clear();
                                        recyclerView.getAdapter().notifyDataSetChanged();
                                    }
                                    page = -1;
                                }
                                updateEmptyTip();
                            }

                            @Override
                            public void onStart() {
                                super.onStart();
                                if (!refresh) IncomeDetailIndex.this.getLoadingView().show();
                            }

                            @Override
                            public void onApiError(ApiError error) {
                                super.onApiError(error);
                                IncomeDetailIndex.this.getLoadingView().hide();
                                recyclerView.setRefreshing(false);
                                recyclerView.setLoadingMore(false);
                            }
                        });
                break;
        }
    }

    /**
     * Shows this type's own empty message when items is empty and hides the tip otherwise; a type
     * other than 0, 1 or 2 leaves the tip unchanged.
     */
    private void updateEmptyTip() {
        switch (type) {
            case 0: {
                if (ListUtil.isEmpty(this.items)) {
                    emptyView.setText(getString(R.string.share_income_no_coins_in));
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                break;
            }
            case 1: {
                if (ListUtil.isEmpty(this.items)) {
                    emptyView.setText(getString(R.string.share_income_no_cash_in));
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                break;
            }
            case 2: {
                if (ListUtil.isEmpty(this.items)) {
                    emptyView.setText(getString(R.string.share_income_no_cash_out_log));
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                break;
            }
        }
    }

    /**
     * Does nothing; the first page is requested from initView.
     */
    @Override
    public void onLazyLoad() {
    }

    @Override
    public void refresh() {

    }

    /**
     * Always consumes back: for types 0 and 1 with a parent it closes the parent, otherwise this
     * fragment closes itself.
     */
    @Override
    public boolean onBackPressed() {
        if (this.parentDetail != null && type != 2) {
            this.parentDetail.close();
        } else {
            close();
        }
        return true;
    }

    /**
     * Row view for one item; each holder finds its views and creates its own time formatter once
     * in findViews, and bind fills them for each position.
     */
    private class IncomeItemHolder extends RecyclerView.RecyclerViewHolder {
        TextView descView;
        TextView timeView;
        TextView amountView;
        DateTimeUtils timeFormatter;

        IncomeItemHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void findViews() {
            descView = (TextView) findView(R.id.desc);
            timeView = (TextView) findView(com.meltezo.player.R.id.time);
            amountView = (TextView) findView(R.id.amount);
            timeFormatter = DateTimeUtils.create();
        }

        @Override
        public void bind(int position) {
            VmItems.Item item = (VmItems.Item) getItem(position);
            descView.setText(item.desc);
            // coin records carry milliseconds, the others are already in the expected unit
            long createTime = IncomeDetailIndex.this.type == 0 ? item.createTime / 1000L : item.createTime;
            // For type 0 a createTime of 1500000000000 becomes 1500000000 before formatting.
            timeView.setText(timeFormatter.time(createTime).formatDateTime());
            // Amounts whose isPlus is true show in crimson, all others in dark gray.
            amountView.setTextColor(item.isPlus() ? Colors.COLOR_CRIMSON : Colors.COLOR_DARK_GRAY);
            // The flag is true for the cash types 1 and 2 and false for coins.
            amountView.setText(item.formatAmountText(type == 1 || type == 2));
        }
    }

}
