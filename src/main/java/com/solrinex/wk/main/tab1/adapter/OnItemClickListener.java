package com.solrinex.wk.main.tab1.adapter;

import android.view.View;

/**
 * 描述：RecyclerView的点击事件
 */

public interface OnItemClickListener<T> {

    /**
     * item点击事件
     */
    void onItemClick(int position, T obj, View view);

}
