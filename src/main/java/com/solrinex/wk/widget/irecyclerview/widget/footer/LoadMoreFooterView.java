/*
 * Shows one of three footer states by toggling two child views: loading, the end, or neither.
 * Callers read canLoadMore to decide whether a new load may start.
 */
package com.solrinex.wk.widget.irecyclerview.widget.footer;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.solrinex.wk.R;

/**
 * IRecyclerView 最后一行：加载更多的状态。GONE 什么都不显示（可以加载），LOADING 正在加载，THE_END 没有更多了
 */
public class LoadMoreFooterView extends FrameLayout {
    public enum Status {
        GONE, LOADING, THE_END
    }

    /**
     * Holds the state last passed to setStatus, which canLoadMore reads.
     */
    private Status status;
    private View loadingView;
    private View theEndView;

    public LoadMoreFooterView(Context context) {
        super(context);
        // Adds the footer layout's views as children of this view.
        inflate(context, R.layout.layout_irecyclerview_load_more_footer_view, this);
        loadingView = findViewById(R.id.ll_loading);
        theEndView = findViewById(R.id.tv_the_end);
        // Starts idle, so the first load-more is allowed.
        setStatus(Status.GONE);
    }

    public void setStatus(Status status) {
        this.status = status;
        // Exactly one of the two views is visible for LOADING or THE_END, and neither for GONE.
        loadingView.setVisibility(status == Status.LOADING ? VISIBLE : View.GONE);
        theEndView.setVisibility(status == Status.THE_END ? VISIBLE : View.GONE);
    }

    /**
     * 只有什么都不显示时才能再加载（加载中、到底了都不行）
     */
    public boolean canLoadMore() {
        return status == Status.GONE;
    }
}
