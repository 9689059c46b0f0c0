/*
 * Grid adapter over local image file paths. Each cell is a full-width, 90 dp tall, centre-cropped
 * ImageView that Glide fills from the file. setNewData swaps the whole path list and refreshes.
 */
package com.solrinex.wk.widget.select_img.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.solrinex.wk.widget.wkpulltorefreshlayout.util.DisplayUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 已选图片的九宫格：每格一张本地图片，setNewData 换成新选的一组
 */
public class PickAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts empty, so getCount is 0 until data is set.
     */
    private List<String> paths = new ArrayList<String>();

    public PickAdapter(Context context) {
        this.context = context;
    }

    public void setNewData(List<String> newPaths) {
        // Keeps the caller's list itself and turns null into an empty list.
        paths = newPaths == null ? new ArrayList<String>() : newPaths;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public String getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are always the ImageViews created below, so the cast holds.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // AbsListView params suit the grid or list this adapter feeds; the height is fixed at
            // 90 dp whatever the image size.
            imageView.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, DisplayUtil.dp2Px(context, 90)));
        }
        // Glide ties the load to the view, so a recycled view shows the new path's image.
        Glide.with(context).load(new File(paths.get(position))).into(imageView);
        return imageView;
    }
}
