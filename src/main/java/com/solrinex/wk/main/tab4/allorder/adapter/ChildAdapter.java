/*
 * List adapter for the goods inside one order row. addAll appends beans and refreshes. getView
 * inflates item_order_within only when there is no recycled row, and keeps its four views in a
 * GoodsItem tag so later binds skip findViewById. Each bind loads the image with Glide from
 * Constants.HTTPIMG plus the bean's image path, then writes the name, the price with a yen sign
 * and the count with an X prefix.
 */
package com.solrinex.wk.main.tab4.allorder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solrinex.wk.R;
import com.solrinex.wk.main.tab4.allorder.entity.ItemGoodsBean;
import com.solrinex.wk.utils.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单行里嵌套的商品列表：图片、名称、单价、数量。
 * 行本身不接点击，点击交给外层 ChildLiistView 的 OnItemClickListener。
 */
public class ChildAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    /**
     * Created up front, so getCount returns 0 before any addAll.
     */
    private List<ItemGoodsBean> list = new ArrayList<ItemGoodsBean>();

    public ChildAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Appends rather than replaces: there is no clear method, so adding the same goods twice shows
     * them twice, and a null list throws from ArrayList.addAll.
     */
    public void addAll(List<ItemGoodsBean> goods) {
        list.addAll(goods);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when items are added.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GoodsItem goodsItem;
        if (convertView == null) {
            goodsItem = new GoodsItem();
            convertView = inflater.inflate(R.layout.item_order_within, parent, false);
            goodsItem.tv_goodsImg = (ImageView) convertView.findViewById(R.id.tv_goodsImg);
            goodsItem.tv_goodsName = (TextView) convertView.findViewById(R.id.tv_goodsName);
            goodsItem.tv_goodsMoney = (TextView) convertView.findViewById(R.id.tv_goodsMoney);
            goodsItem.tv_goodsNumber = (TextView) convertView.findViewById(R.id.tv_goodsNumber);
            convertView.setTag(goodsItem);
        } else {
            goodsItem = (GoodsItem) convertView.getTag();
        }
        // Every field is rewritten on each bind, so a recycled row never keeps the previous item's
        // text; e.g. money "12.5" and number 3 show as ￥12.5 and X3, and Glide.into on a reused
        // ImageView replaces its earlier request.
        ItemGoodsBean bean = list.get(position);
        Glide.with(context).load(Constants.HTTPIMG + bean.getGoodsImg()).into(goodsItem.tv_goodsImg);
        goodsItem.tv_goodsName.setText(bean.getGoodsName());
        goodsItem.tv_goodsMoney.setText("￥" + bean.getGoodsMoney());
        goodsItem.tv_goodsNumber.setText("X" + bean.getGoodsNumber());
        return convertView;
    }

    //一件商品的控件
    class GoodsItem {
        ImageView tv_goodsImg;
        TextView tv_goodsName;
        TextView tv_goodsMoney;
        TextView tv_goodsNumber;
    }
}
