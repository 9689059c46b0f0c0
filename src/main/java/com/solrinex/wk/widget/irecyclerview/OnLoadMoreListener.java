package com.solrinex.wk.widget.irecyclerview;

/**
 * IRecyclerView 滑到底停下时回调，是否真的加载由调用者看 LoadMoreFooterView.canLoadMore() 决定
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}
