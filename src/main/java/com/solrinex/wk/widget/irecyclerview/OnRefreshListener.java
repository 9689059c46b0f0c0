package com.solrinex.wk.widget.irecyclerview;

/**
 * IRecyclerView 下拉松手（或 setRefreshing(true)）时回调
 */
public interface OnRefreshListener {
    void onRefresh();
}
