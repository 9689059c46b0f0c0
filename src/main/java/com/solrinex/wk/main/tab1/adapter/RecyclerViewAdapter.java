/*
 * Shows a list of Commodity rows in a RecyclerView, each with its name, new and old price,
 * remaining stock and a picture loaded over the network. The adapter itself listens for clicks on
 * every row view. It passes the view and the row position to the OnRecyclerviewItemClickListener
 * given in the constructor. The position travels through the view's tag, which is set each time a
 * row is bound.
 */
package com.solrinex.wk.main.tab1.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solrinex.wk.R;
import com.solrinex.wk.main.tab2.entity.Commodity;
import com.solrinex.wk.utils.Constants;

import java.util.ArrayList;

public class RecyclerViewAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Replaced by the caller's list in the constructor. The adapter reads that list directly, so
     * later changes to it show only after a notify call.
     */
    private ArrayList<Commodity> mHostArrayList = new ArrayList<Commodity>();
    private OnRecyclerviewItemClickListener mOnRecyclerviewItemClickListener = null;


    public RecyclerViewAdapter(Context context, ArrayList<Commodity> mHostArrayList, OnRecyclerviewItemClickListener mOnRecyclerviewItemClickListener) {
        this.context = context;
        this.mHostArrayList = mHostArrayList;
        inflater = LayoutInflater.from(context);
        this.mOnRecyclerviewItemClickListener = mOnRecyclerviewItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.layout_image_item, parent, false);
        // One listener, the adapter itself, serves every row, and the tag set in onBindViewHolder
        // tells which row was clicked.
        view.setOnClickListener(this);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyViewHolder  myViewHolder = (MyViewHolder) holder;
        Commodity commodity = mHostArrayList.get(position);
        myViewHolder.title.setText(commodity.getCommodityName());
        myViewHolder.priceNew.setText("￥"+commodity.getPriceNew());
        myViewHolder.priceOld.setText("￥"+commodity.getPriceOld());
        myViewHolder.inventoryNumber.setText("剩余："+commodity.getInventoryNumber());
        // The image address is Constants.HTTPIMG with the commodity's image path appended.
        Glide.with(context).load(Constants.HTTPIMG+commodity.getCommodityImg()).into(myViewHolder.img);
        // Rewritten on every bind because holders are recycled: a view that showed row 0 and is
        // rebound to row 7 must report 7.
        myViewHolder.itemView.setTag(position);
    }


    @Override
    public int getItemCount() {
        return mHostArrayList.size();
    }

    @Override
    public void onClick(View v) {
        // Throws if the listener is null or the tag is not an Integer set by onBindViewHolder.
        mOnRecyclerviewItemClickListener.onItemClickListener(v, (Integer) v.getTag());

    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView priceNew;
        private TextView priceOld;
        private TextView inventoryNumber;
        private ImageView img;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.title = itemView.findViewById(R.id.iv_CommodityName);
            this.priceNew = itemView.findViewById(R.id.tv_priceNew);
            this.priceOld = itemView.findViewById(R.id.tv_priceOld);
            this.inventoryNumber = itemView.findViewById(R.id.tv_inventoryNumber);
            this.img = itemView.findViewById(R.id.iv_CommodityImg);
        }

    }
}
