/*
 * Binds a list of ShoppingCartBean to cart rows and reuses row views through a Holder kept in each
 * view's tag. setShoppingCartBeanList and isShow both call notifyDataSetChanged, so a new list or
 * mode redraws at once. Row taps never change a bean; each one goes out with the row position, and
 * the outside changes the data and redraws.
 */
package com.solrinex.wk.main.tab3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solrinex.wk.R;
import com.solrinex.wk.main.tab3.entity.ShoppingCartBean;
import com.solrinex.wk.utils.Constants;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 购物车列表：每行有选择框、商品图、名称、单价和数量（- 和 +）。
 * isShow(true) 是平常的样子，显示数量；isShow(false) 是编辑状态，数量换成“删除”。
 * 选择、加减和删除都只是通知外面（CheckInterface / ModifyCountInterface），由外面改数据再刷新。
 */
public class ShoppingCartAdapter extends BaseAdapter {
    private Context context;
    private List<ShoppingCartBean> shoppingCartBeanList;
    /**
     * Both callbacks are called without a null check, so they must be set before rows can be
     * tapped.
     */
    private CheckInterface checkInterface;
    private ModifyCountInterface modifyCountInterface;
    //true 显示数量，false 显示删除
    private boolean isShow = true;
    /**
     * Always two decimals and at least one integer digit: 12 shows "12.00" and 3.5 shows "3.50".
     */
    private DecimalFormat df = new DecimalFormat("######0.00");

    public ShoppingCartAdapter(Context context) {
        this.context = context;
    }

    public void setShoppingCartBeanList(List<ShoppingCartBean> shoppingCartBeanList) {
        // Keeps the caller's list reference; later edits to it appear after another
        // notifyDataSetChanged.
        this.shoppingCartBeanList = shoppingCartBeanList;
        notifyDataSetChanged();
    }

    public void setCheckInterface(CheckInterface checkInterface) {
        this.checkInterface = checkInterface;
    }

    public void setModifyCountInterface(ModifyCountInterface modifyCountInterface) {
        this.modifyCountInterface = modifyCountInterface;
    }

    /**
     * @param flag true 显示数量和加减，false（编辑中）显示删除
     */
    public void isShow(boolean flag) {
        isShow = flag;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // No list yet means no rows, so the adapter can be attached before data arrives.
        return shoppingCartBeanList == null ? 0 : shoppingCartBeanList.size();
    }

    @Override
    public ShoppingCartBean getItem(int position) {
        return shoppingCartBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // final so the click listeners below can reach this row's views.
        final Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_shopping_cart, parent, false);
            holder = new Holder();
            holder.ckChose = (CheckBox) convertView.findViewById(R.id.ck_chose);
            holder.ivPic = (ImageView) convertView.findViewById(R.id.iv_show_pic);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_commodity_name);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
            holder.llNum = (LinearLayout) convertView.findViewById(R.id.ll_num);
            holder.tvReduce = (TextView) convertView.findViewById(R.id.tv_reduce);
            holder.tvNum = (TextView) convertView.findViewById(R.id.tv_num);
            holder.tvAdd = (TextView) convertView.findViewById(R.id.tv_add);
            holder.tvDelete = (TextView) convertView.findViewById(R.id.tv_delete);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        ShoppingCartBean bean = shoppingCartBeanList.get(position);
        // Every field is bound again from the bean, since a recycled view still shows its previous
        // row.
        holder.ckChose.setChecked(bean.isChoosed());
        holder.tvName.setText(bean.getShoppingName());
        holder.tvPrice.setText("￥" + df.format(bean.getPrice()));
        holder.tvNum.setText(String.valueOf(bean.getCount()));
        Glide.with(context).load(Constants.HTTPIMG + bean.getImageUrl()).into(holder.ivPic);
        // Exactly one is visible: the quantity controls when isShow is true, the delete button
        // when it is false.
        holder.llNum.setVisibility(isShow ? View.VISIBLE : View.GONE);
        holder.tvDelete.setVisibility(isShow ? View.GONE : View.VISIBLE);

        // Listeners are set again on each bind, so they carry this position and not the one the
        // recycled view first showed.
        holder.ckChose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A CheckBox flips its state before onClick runs, so isChecked here is the new
                // state.
                checkInterface.checkGroup(position, ((CheckBox) v).isChecked());
            }
        });
        holder.tvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands over tvNum, the view showing the count, and whether the row is checked
                // right now.
                modifyCountInterface.doIncrease(position, holder.tvNum, holder.ckChose.isChecked());
            }
        });
        holder.tvReduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modifyCountInterface.doDecrease(position, holder.tvNum, holder.ckChose.isChecked());
            }
        });
        holder.tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete is visible only in edit mode, so this fires only after isShow(false).
                modifyCountInterface.childDelete(position);
            }
        });
        return convertView;
    }

    private static class Holder {
        CheckBox ckChose;
        ImageView ivPic;
        TextView tvName;
        TextView tvPrice;
        LinearLayout llNum;
        TextView tvReduce;
        TextView tvNum;
        TextView tvAdd;
        TextView tvDelete;
    }

    /**
     * 选择框被点
     */
    public interface CheckInterface {
        /**
         * @param groupPosition 行号
         * @param isChecked     点过之后是否选中
         */
        void checkGroup(int groupPosition, boolean isChecked);
    }

    /**
     * 加、减、删除被点
     */
    public interface ModifyCountInterface {
        /**
         * @param groupPosition 行号
         * @param showCountView 显示数量的 TextView
         * @param isChecked     这一行是否选中
         */
        void doIncrease(int groupPosition, View showCountView, boolean isChecked);

        void doDecrease(int groupPosition, View showCountView, boolean isChecked);

        void childDelete(int groupPosition);
    }
}
