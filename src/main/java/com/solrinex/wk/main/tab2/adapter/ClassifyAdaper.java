/*
 * Adapter that shows each TwoClass in the list as an icon and a name. It reuses row views through
 * a Holder kept in the view tag. It keeps the caller's list reference, so edits to that list
 * appear after notifyDataSetChanged.
 */
package com.solrinex.wk.main.tab2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solrinex.wk.R;
import com.solrinex.wk.utils.Constants;

import java.util.ArrayList;

/**
 * 分类页右边的二级分类格子：图标（Constants.HTTPIMG + iconUrl）和名称。
 * 直接用传进来的列表，列表变了调 notifyDataSetChanged 就行
 */
public class ClassifyAdaper extends BaseAdapter {
    private Context context;
    private ArrayList<TwoClass> list;

    public ClassifyAdaper(Context context, ArrayList<TwoClass> list) {
        this.context = context;
        // Stores the reference, not a copy; a null list gives zero rows.
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public TwoClass getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // New rows inflate and look up their two views once; recycled rows take their Holder from
        // the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_classify, parent, false);
            holder = new Holder();
            holder.img = (ImageView) convertView.findViewById(R.id.iv_CommodityImg);
            holder.name = (TextView) convertView.findViewById(R.id.iv_CommodityName);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        TwoClass twoClass = list.get(position);
        holder.name.setText(twoClass.getMsgtypeName());
        // The icon path is appended to Constants.HTTPIMG; for example, an iconUrl of "a.png" loads
        // HTTPIMG + "a.png".
        Glide.with(context).load(Constants.HTTPIMG + twoClass.getIconUrl()).into(holder.img);
        return convertView;
    }

    private static class Holder {
        ImageView img;
        TextView name;
    }
}
