package com.solrinex.wk.widget.irecyclerview;

/**
 * 刷新头跟着下拉的状态变化（刷新头实现它，IRecyclerView 调用）
 */
public interface RefreshTrigger {
    /**
     * 下拉中
     *
     * @param height        当前露出的高度
     * @param refreshHeight 松手即刷新的高度
     */
    void onMove(int height, int refreshHeight);

    /** 开始刷新 */
    void onRefresh();

    /** 收起 */
    void onReset();
}
