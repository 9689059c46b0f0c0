/*
 * Callbacks fired by PullToRefreshLayout when a pull-down or pull-up is released past the trigger
 * distance.
 */
package com.solrinex.wk.widget.wkpulltorefreshlayout;

/**
 * 下拉刷新、上拉加载的回调
 */
public interface BaseRefreshListener {
    void refresh();

    void loadMore();
}
