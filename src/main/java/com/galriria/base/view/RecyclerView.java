package com.galriria.base.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galriria.base.ActionCallback;
import com.galriria.base.ListUtil;

import java.util.List;

/**
 * A RecyclerView with pull-to-refresh and load-more. setOnRefresh puts it inside a
 * SwipeRefreshLayout (unless it already is in one); setOnLoadMore is called once the list is
 * scrolled to its end, and not again until setLoadingMore(false).
 */
public class RecyclerView extends android.support.v7.widget.RecyclerView {
  private SwipeRefreshLayout refreshLayout;
  private ActionCallback onLoadMore;
  private boolean loadMoreEnabled = true;
  private boolean loadingMore;

  public RecyclerView(Context context) {
    super(context);
  }

  public RecyclerView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  //线性布局
  public RecyclerView setup() {
    setLayoutManager(new LinearLayoutManager(getContext()));
    return this;
  }

  //网格布局
  public RecyclerView withColumns(int columns) {
    setLayoutManager(new GridLayoutManager(getContext(), columns));
    return this;
  }

  public RecyclerView setOnRefresh(SwipeRefreshLayout.OnRefreshListener listener) {
    refreshLayout().setOnRefreshListener(listener);
    return this;
  }

  public RecyclerView disableRefresh() {
    if (refreshLayout != null) {
      refreshLayout.setEnabled(false);
    }
    return this;
  }

  public void setRefreshing(boolean refreshing) {
    if (refreshLayout != null) {
      refreshLayout.setRefreshing(refreshing);
    }
  }

  public RecyclerView setOnLoadMore(ActionCallback onLoadMore) {
    this.onLoadMore = onLoadMore;
    return this;
  }

  public void setLoadingMore(boolean loadingMore) {
    this.loadingMore = loadingMore;
  }

  public void setLoadMoreEnabled(boolean enabled) {
    this.loadMoreEnabled = enabled;
  }

  @Override
  public void onScrolled(int dx, int dy) {
    super.onScrolled(dx, dy);
    if (dy > 0 && onLoadMore != null && loadMoreEnabled && !loadingMore && !canScrollVertically(1)) {
      loadingMore = true;
      onLoadMore.call();
    }
  }

  /**
   * The SwipeRefreshLayout around this list; one is put in its place in the parent when the
   * parent is not one already.
   */
  private SwipeRefreshLayout refreshLayout() {
    if (refreshLayout == null) {
      if (getParent() instanceof SwipeRefreshLayout) {
        refreshLayout = (SwipeRefreshLayout) getParent();
      } else {
        ViewGroup parent = (ViewGroup) getParent();
        int index = parent.indexOfChild(this);
        ViewGroup.LayoutParams params = getLayoutParams();
        parent.removeViewAt(index);
        refreshLayout = new SwipeRefreshLayout(getContext());
        refreshLayout.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        parent.addView(refreshLayout, index, params);
      }
    }
    return refreshLayout;
  }

  public interface ViewHolderFactory {
    RecyclerViewHolder create(ViewGroup parent, int viewType);
  }

  /**
   * Shows items, making holders with the factory and binding each with its position.
   */
  public static class RecyclerAdapter<T> extends Adapter<ViewHolder> {
    private List<T> items;
    private final ViewHolderFactory factory;

    public RecyclerAdapter(List<T> items, ViewHolderFactory factory) {
      this.items = items;
      this.factory = factory;
    }

    public List<T> getItems() {
      return items;
    }

    //only swaps the list: callers notify what changed (a data-set change would rebuild every page)
    public void setData(List<T> items) {
      this.items = items;
    }

    public Object getItem(int position) {
      return items.get(position);
    }

    public RecyclerViewHolder createHolder(ViewGroup parent, int viewType) {
      return createHolder(factory, parent, viewType);
    }

    //findViews() runs here, once the holder's own constructor has set its fields
    public RecyclerViewHolder createHolder(ViewHolderFactory factory, ViewGroup parent, int viewType) {
      RecyclerViewHolder holder = factory.create(parent, viewType);
      holder.findViews();
      return holder;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
      RecyclerViewHolder h = (RecyclerViewHolder) holder;
      h.adapter = this;
      h.bind(position);
    }

    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
      onViewAttachedToWindow((RecyclerViewHolder) holder);
    }

    //RecyclerViewHolder 的 attach
    public void onViewAttachedToWindow(RecyclerViewHolder holder) {
      super.onViewAttachedToWindow(holder);
      holder.onViewAttached(holder.getLayoutPosition(), holder.getItemViewType());
    }

    @Override
    public int getItemCount() {
      return ListUtil.size(items);
    }
  }

  /**
   * A RecyclerAdapter with an optional header row before the items and an optional footer row
   * after them; either factory may be null.
   */
  public static class HeaderFooterAdapter<T> extends RecyclerAdapter<T> {
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_FOOTER = 2;
    private final ViewHolderFactory headerFactory;
    private final ViewHolderFactory footerFactory;

    public HeaderFooterAdapter(List<T> items, ViewHolderFactory factory, ViewHolderFactory headerFactory,
                               ViewHolderFactory footerFactory) {
      super(items, factory);
      this.headerFactory = headerFactory;
      this.footerFactory = footerFactory;
    }

    private int headerCount() {
      return headerFactory == null ? 0 : 1;
    }

    @Override
    public Object getItem(int position) {
      return super.getItem(position - headerCount());
    }

    @Override
    public int getItemViewType(int position) {
      if (position < headerCount()) {
        return TYPE_HEADER;
      }
      if (footerFactory != null && position == getItemCount() - 1) {
        return TYPE_FOOTER;
      }
      return 0;
    }

    @Override
    public RecyclerViewHolder createHolder(ViewGroup parent, int viewType) {
      switch (viewType) {
        case TYPE_HEADER:
          return createHolder(headerFactory, parent, viewType);
        case TYPE_FOOTER:
          return createHolder(footerFactory, parent, viewType);
        default:
          return super.createHolder(parent, viewType);
      }
    }

    @Override
    public int getItemCount() {
      return headerCount() + super.getItemCount() + (footerFactory == null ? 0 : 1);
    }
  }

  /**
   * A row: the layout inflated into parent, findViews() run once by the adapter after the holder is
   * made, bind(position) on every bind.
   * A tap on the row calls onItemClick, a tap on a child it listens to calls onChildClick.
   */
  public abstract static class RecyclerViewHolder extends ViewHolder implements View.OnClickListener {
    private RecyclerAdapter adapter;

    public RecyclerViewHolder(ViewGroup parent, int layoutId) {
      super(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
      itemView.setOnClickListener(this);
    }

    public void findViews() {
    }

    public void bind(int position) {
    }

    public void onItemClick(int position, int viewType) {
    }

    public void onChildClick(int position, int viewType, View view) {
    }

    public void onViewAttached(int position, int viewType) {
    }

    public <V extends View> V findView(int id) {
      return (V) itemView.findViewById(id);
    }

    public <T> T getItem(int position) {
      return (T) adapter.getItem(position);
    }

    public RecyclerAdapter getAdapter() {
      return adapter;
    }

    @Override
    public void onClick(View v) {
      int position = getAdapterPosition();
      if (position != NO_POSITION) {
        if (v == itemView) {
          onItemClick(position, getItemViewType());
        } else {
          onChildClick(position, getItemViewType(), v);
        }
      }
    }
  }

  /**
   * A row that only shows its layout.
   */
  public static class SimpleViewHolder extends RecyclerViewHolder {
    public SimpleViewHolder(ViewGroup parent, int layoutId) {
      super(parent, layoutId);
    }
  }
}
