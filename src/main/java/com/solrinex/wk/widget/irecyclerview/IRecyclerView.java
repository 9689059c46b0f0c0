/*
 * Wraps the caller's adapter in WrapAdapter, which always adds a header row first and a footer row
 * last. The header row is a FrameLayout whose height is the amount of refresh header showing.
 * Touch handling grows it by half the finger's movement while the list is at the top, and on
 * release either starts a refresh or collapses it. A scroll listener asks for more data when
 * scrolling stops at the end. status, pulled and lastY tie the touch and scroll paths together.
 */
package com.solrinex.wk.widget.irecyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.solrinex.wk.widget.irecyclerview.widget.DensityUtils;
import com.solrinex.wk.widget.irecyclerview.widget.footer.LoadMoreFooterView;
import com.solrinex.wk.widget.irecyclerview.widget.header.ClassicRefreshHeaderView;

/**
 * 带下拉刷新头和加载更多脚的 RecyclerView。
 * 刷新头和脚作为第一行和最后一行包在调用者的 Adapter 外面：
 * 列表在顶部时下拉，刷新头跟着露出（手指移动的一半），松手时露出的高度够刷新头自己的高度就刷新（OnRefreshListener），
 * 不够就收起；滑到底停下时通知加载更多（OnLoadMoreListener），脚的状态由调用者设置。
 * 默认是经典刷新头（80dp）。
 */
public class IRecyclerView extends RecyclerView {
    /**
     * onCreateViewHolder tells header and footer from the caller's rows only by these two values,
     * so the wrapped adapter must not return them as view types.
     */
    private static final int TYPE_REFRESH_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_LOAD_MORE_FOOTER = Integer.MIN_VALUE + 1;

    //收起
    private static final int STATUS_DEFAULT = 0;
    //正在下拉
    private static final int STATUS_PULLING = 1;
    //刷新中
    private static final int STATUS_REFRESHING = 2;

    //第一行，它的高度就是刷新头露出的高度
    private FrameLayout refreshHeaderContainer;
    private View refreshHeaderView;
    //松手即刷新的高度
    private int refreshHeight;
    /**
     * The one footer instance, reused as the last row for the list's whole life.
     */
    private LoadMoreFooterView loadMoreFooterView;
    private WrapAdapter wrapAdapter;
    private OnRefreshListener onRefreshListener;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * PULLING only while a finger holds the header open; REFRESHING from startRefresh until
     * setRefreshing(false).
     */
    private int status = STATUS_DEFAULT;
    /**
     * Y of the previous event; moves are applied in steps from here, not from the down point.
     */
    private float lastY;
    //这次手势是下拉刷新头，停下时不算滑到底
    private boolean pulled;

    public IRecyclerView(Context context) {
        this(context, null);
    }

    public IRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        refreshHeaderContainer = new FrameLayout(context);
        // Height 0 means the header starts fully collapsed.
        refreshHeaderContainer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        ClassicRefreshHeaderView classicRefreshHeaderView = new ClassicRefreshHeaderView(context);
        // Its 80dp layout height becomes refreshHeight through the lp.height > 0 branch of
        // setRefreshHeaderView.
        classicRefreshHeaderView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                DensityUtils.dip2px(context, 80)));
        setRefreshHeaderView(classicRefreshHeaderView);
        loadMoreFooterView = new LoadMoreFooterView(context);
        loadMoreFooterView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        wrapAdapter = new WrapAdapter();
        // Calls super directly, so RecyclerView only ever holds the wrapper; the overridden
        // setAdapter feeds the wrapper instead.
        super.setAdapter(wrapAdapter);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Fires only when scrolling stops, the gesture was not a header pull, no pull or
                // refresh is in progress, and the end is in view; the caller decides whether to
                // really load.
                if (newState == SCROLL_STATE_IDLE && !pulled && status == STATUS_DEFAULT
                        && onLoadMoreListener != null && reachedEnd()) {
                    onLoadMoreListener.onLoadMore();
                }
            }
        });
    }

    /**
     * 停下时到底了：最后一行数据（或脚）已经整个露出来
     */
    private boolean reachedEnd() {
        if (getChildCount() == 0) {
            // An empty view counts as at the end, so load-more can fire before any rows exist.
            return true;
        }
        View last = getChildAt(getChildCount() - 1);
        // Example: 10 caller rows make 12 items, footer at 11; a last child at 10 or 11 passes,
        // provided its bottom is within the padded height.
        return getChildAdapterPosition(last) >= wrapAdapter.getItemCount() - 2
                && last.getBottom() <= getHeight() - getPaddingBottom();
    }

    /**
     * 在顶部：刷新头那一行（收起时高度为 0）在最上面
     */
    private boolean atTop() {
        if (getChildCount() == 0) {
            return true;
        }
        View first = getChildAt(0);
        // The header row must be the first child and not scrolled above the top padding; its
        // height may be 0.
        return getChildAdapterPosition(first) == 0 && first.getTop() >= getPaddingTop();
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * true：露出刷新头并回调 onRefresh（已经在刷新就不再回调）；false：收起刷新头
     */
    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            // Avoids a second onRefresh while one is already running.
            if (status != STATUS_REFRESHING) {
                startRefresh();
            }
        } else {
            status = STATUS_DEFAULT;
            // Collapsing also clears any partial pull, and onReset lets the header view restore
            // its idle look.
            setHeaderHeight(0);
            if (refreshHeaderView instanceof RefreshTrigger) {
                ((RefreshTrigger) refreshHeaderView).onReset();
            }
        }
    }

    private void startRefresh() {
        status = STATUS_REFRESHING;
        // Opens the header to exactly the height that triggers a refresh.
        setHeaderHeight(refreshHeight);
        if (refreshHeaderView instanceof RefreshTrigger) {
            ((RefreshTrigger) refreshHeaderView).onRefresh();
        }
        if (onRefreshListener != null) {
            // Called after the header is open, so the listener sees it showing.
            onRefreshListener.onRefresh();
        }
    }

    public View getLoadMoreFooterView() {
        return loadMoreFooterView;
    }

    public View getRefreshHeaderView() {
        return refreshHeaderView;
    }

    /**
     * 换刷新头：它布局参数里的高度（没有就量出来的高度）就是松手即刷新的高度
     */
    public void setRefreshHeaderView(View refreshHeaderView) {
        ViewGroup.LayoutParams lp = refreshHeaderView.getLayoutParams();
        // A positive layout height wins; otherwise the view is measured without limits. Example:
        // 80dp at density 3 gives 240.
        if (lp != null && lp.height > 0) {
            refreshHeight = lp.height;
        } else {
            int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            refreshHeaderView.measure(unspecified, unspecified);
            refreshHeight = refreshHeaderView.getMeasuredHeight();
        }
        refreshHeaderContainer.removeAllViews();
        // Anchored at the bottom at full height, so as the container grows from 0 the header's
        // lower edge shows first.
        refreshHeaderContainer.addView(refreshHeaderView,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, refreshHeight, Gravity.BOTTOM));
        this.refreshHeaderView = refreshHeaderView;
    }

    public void setRefreshHeaderView(int layout) {
        // Inflating with the container as parent but not attaching gives layout params from the
        // XML, so the height read above comes from the layout file.
        setRefreshHeaderView(LayoutInflater.from(getContext()).inflate(layout, refreshHeaderContainer, false));
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The caller's adapter goes inside the wrapper; RecyclerView keeps the wrapper.
        wrapAdapter.setAdapter(adapter);
    }

    /**
     * 网格里刷新头和脚占满一行
     */
    @Override
    public void setLayoutManager(LayoutManager layout) {
        // Only grids need this; other layout managers are passed on unchanged.
        if (layout instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layout;
            final GridLayoutManager.SpanSizeLookup spanSizeLookup = gridLayoutManager.getSpanSizeLookup();
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (wrapAdapter.isHeaderOrFooter(position)) {
                        // Header and footer span the full row.
                        return gridLayoutManager.getSpanCount();
                    }
                    // Shifts back by one so the caller's lookup sees its own positions.
                    return spanSizeLookup.getSpanSize(position - 1);
                }
            });
        }
        super.setLayoutManager(layout);
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = refreshHeaderContainer.getLayoutParams();
        // Clamped at 0, since negative heights have other meanings in layout params.
        lp.height = Math.max(0, height);
        refreshHeaderContainer.setLayoutParams(lp);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Recorded here as well, because a child may consume the down and onTouchEvent would
            // never see it.
            lastY = e.getY();
            pulled = false;
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Current visible header height, read before the switch so every branch sees the same
        // value.
        int height = refreshHeaderContainer.getLayoutParams().height;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = e.getY();
                pulled = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = e.getY() - lastY;
                lastY = e.getY();
                // 在顶部往下拉，或者刷新头已经拉出来了：手指移动的一半给刷新头
                if (status == STATUS_PULLING || (status == STATUS_DEFAULT && dy > 0 && atTop())) {
                    // Example: header at 0 and the finger moves 30px down, so the header grows by
                    // 15px.
                    height = Math.max(0, height + (int) (dy / 2));
                    setHeaderHeight(height);
                    // Pushing the header back to 0 returns to DEFAULT, so later moves scroll the
                    // list normally.
                    status = height > 0 ? STATUS_PULLING : STATUS_DEFAULT;
                    pulled = true;
                    if (refreshHeaderView instanceof RefreshTrigger) {
                        ((RefreshTrigger) refreshHeaderView).onMove(height, refreshHeight);
                    }
                    // Consuming the move here keeps RecyclerView from scrolling the list at the
                    // same time.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (status == STATUS_PULLING) {
                    // A cancel always collapses, even past the threshold; only a real release can
                    // start a refresh.
                    if (e.getActionMasked() == MotionEvent.ACTION_UP && height >= refreshHeight) {
                        startRefresh();
                    } else {
                        setRefreshing(false);
                    }
                }
                break;
            default:
                break;
        }
        // Everything not consumed above, including up and cancel, still reaches RecyclerView for
        // normal scrolling and flinging.
        return super.onTouchEvent(e);
    }

    /**
     * 包住调用者的 Adapter：第 0 行刷新头，最后一行加载更多脚，中间是调用者的行（位置减 1）
     */
    private class WrapAdapter extends Adapter<ViewHolder> {
        /**
         * May be null, in which case only the header and footer rows exist.
         */
        private Adapter adapter;
        /**
         * Relays the caller's change notices, shifted past the header row, to RecyclerView.
         */
        private final AdapterDataObserver observer = new AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                // Caller position p is wrapper position p + 1.
                notifyItemRangeChanged(positionStart + 1, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart + 1, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + 1, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + 1, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // A move is relayed as a full reload, not as a shifted move.
                notifyDataSetChanged();
            }
        };

        void setAdapter(Adapter adapter) {
            if (this.adapter != null) {
                // Unregistered first, so the old adapter's changes no longer reach the wrapper.
                this.adapter.unregisterAdapterDataObserver(observer);
            }
            this.adapter = adapter;
            if (adapter != null) {
                adapter.registerAdapterDataObserver(observer);
            }
            // The item count and every position may have changed, so everything is reloaded.
            notifyDataSetChanged();
        }

        boolean isHeaderOrFooter(int position) {
            // The footer's position follows the current count, so it moves as the caller's rows
            // change.
            return position == 0 || position == getItemCount() - 1;
        }

        @Override
        public int getItemCount() {
            // Always at least 2, for the header and footer.
            return (adapter == null ? 0 : adapter.getItemCount()) + 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_REFRESH_HEADER;
            } else if (position == getItemCount() - 1) {
                return TYPE_LOAD_MORE_FOOTER;
            }
            // Caller rows are asked with their own index, one less than the wrapper's.
            return adapter.getItemViewType(position - 1);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_REFRESH_HEADER) {
                // Always the same container, so the header keeps its height state across rebinds.
                return new FixedViewHolder(refreshHeaderContainer);
            } else if (viewType == TYPE_LOAD_MORE_FOOTER) {
                return new FixedViewHolder(loadMoreFooterView);
            }
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Header and footer have nothing to bind.
            if (!isHeaderOrFooter(position)) {
                adapter.onBindViewHolder(holder, position - 1);
            }
        }
    }

    /**
     * 刷新头和脚只有一份，不进回收池
     */
    private static class FixedViewHolder extends ViewHolder {
        FixedViewHolder(View itemView) {
            super(itemView);
            // Kept out of the recycled view pool, so the single shared header and footer views are
            // never recycled and handed to another position.
            setIsRecyclable(false);
        }
    }
}
