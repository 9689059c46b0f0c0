/*
 * Base list adapter over a caller-owned list. getView gets or creates a ViewHolder for the row
 * layout, then passes it, the item and the position to the subclass's bindView. The list is held
 * by reference, so changes made to it show after notifyDataSetChanged.
 */
package com.solrinex.wk.widget.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用列表适配器：子类只需在 bindView 里把数据填进 ViewHolder
 */
public abstract class MyAdaper<T> extends BaseAdapter {
    private List<T> mData;
    private int mLayoutRes;

    public MyAdaper(List<T> mData, int mLayoutRes) {
        this.mData = mData;
        this.mLayoutRes = mLayoutRes;
    }

    @Override
    public int getCount() {
        // A null list counts as empty; getItem would throw on it, but with a count of 0 no row is
        // requested.
        return mData != null ? mData.size() : 0;
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.bind(parent.getContext(), convertView, parent, mLayoutRes, position);
        bindView(holder, getItem(position), position);
        return holder.getItemView();
    }

    public abstract void bindView(ViewHolder holder, T obj, int position);
}
