/*
 * Shows a bottom sheet for choosing how many units of a commodity to add to the cart. Each of the
 * three quantity tiers has its own unit price. showSheet parses the tier thresholds and prices
 * into static fields, binds static view references, and calls amount() to show the starting
 * quantity, unit price and total. The minus and plus buttons then change the static count, repaint
 * through amount() and report to the caller. Because the count, tiers and views are static, one
 * sheet is expected to be open at a time, and dismissing it clears the view references.
 */
package com.solrinex.wk.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solrinex.wk.R;
import com.solrinex.wk.utils.Constants;

import java.text.DecimalFormat;

public class AddCartDialog {
    private AddCartDialog() {
    }

    /**
     * Always prints two decimals with no grouping: 270 becomes "270.00", and 3.456 becomes "3.46"
     * under DecimalFormat's default half-even rounding.
     */
    static DecimalFormat df = new DecimalFormat("######0.00");

    static TextView tv_priceNew, tv_amount, tv_commodity_show_num;

    /**
     * Current quantity, shared by amount() and the button listeners; showSheet sets it to the
     * minimum batch when one is given.
     */
    static int number = 0;
    static double ePriceOne = 0, ePriceTwo = 0, ePriceThree = 0;
    static int eNumberOne = 0, eNumberTwo = 0, eNumberThree = 0;

    /**
     * Picks the tier whose range contains number and shows that tier's unit price and the price
     * times number. For example, thresholds 10, 50 and 100 with prices 5, 4.5 and 4 put number 60
     * in the second branch, which shows "￥4.5" and a total of 270.00. If number is below
     * eNumberOne, no branch runs and the price and total texts keep what they showed before. The
     * unit price uses Double's own toString, not df.
     */
    private static void amount() {
        tv_commodity_show_num.setText(number + "");
        if (number >= eNumberOne && number < eNumberTwo) {
            tv_priceNew.setText("￥" + ePriceOne);
            double zongji = ePriceOne * number;
            tv_amount.setText("总计：" + df.format(zongji) + "元");
        } else if (number >= eNumberTwo && number < eNumberThree) {
            tv_priceNew.setText("￥" + ePriceTwo);
            double zongji = ePriceTwo * number;
            tv_amount.setText("总计：" + df.format(zongji) + "元");
        } else if (number >= eNumberThree) {
            tv_priceNew.setText("￥" + ePriceThree);
            double zongji = ePriceThree * number;
            tv_amount.setText("总计：" + df.format(zongji) + "元");
        }
    }

    /**
     * @param commodityImg    商品图片
     * @param commodityName   商品名称
     * @param commodityprice1 第一档价格
     * @param commodityprice2 第二档价格
     * @param commodityprice3 第三档价格
     * @param commoditynum1   起批量
     * @param commoditynum2   第二档起始数量
     * @param commoditynum3   第三档起始数量
     */
    public static Dialog showSheet(Context context, String commodityImg,
                                   String commodityName,
                                   String commodityprice1, String commodityprice2, String commodityprice3,
                                   String commoditynum1, String commoditynum2, String commoditynum3,
                                   final OnActionSheetSelected actionSheetSelected, DialogInterface.OnCancelListener cancelListener) {
        final Dialog dlg = new Dialog(context, R.style.ActionSheet);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(
                R.layout.addcartdialog, null);
        // A minimum width far above any screen width makes the sheet stretch as wide as the window
        // allows.
        layout.setMinimumWidth(10000);
        ImageView iv_CommodityImg = (ImageView) layout.findViewById(R.id.iv_CommodityImg);
        TextView iv_CommodityName = (TextView) layout.findViewById(R.id.iv_CommodityName);
        tv_priceNew = (TextView) layout.findViewById(R.id.tv_priceNew);
        tv_amount = (TextView) layout.findViewById(R.id.tv_amount);
        tv_commodity_show_num = (TextView) layout.findViewById(R.id.tv_commodity_show_num);
        // The thresholds are parsed only when a minimum batch is given; otherwise the static
        // values from the previous call (or 0) stay in force. The int cast truncates, so "10.9"
        // becomes 10, and non-numeric text throws NumberFormatException.
        if (commoditynum1 != null && !commoditynum1.equals("")) {
            number = (int) Double.parseDouble(commoditynum1);
            eNumberOne = (int) Double.parseDouble(commoditynum1);
            eNumberTwo = (int) Double.parseDouble(commoditynum2);
            eNumberThree = (int) Double.parseDouble(commoditynum3);
        }
        // The prices are parsed without any check, so each price string must hold a number.
        ePriceOne = Double.parseDouble(commodityprice1);
        ePriceTwo = Double.parseDouble(commodityprice2);
        ePriceThree = Double.parseDouble(commodityprice3);
        TextView tv_pay = (TextView) layout.findViewById(R.id.tv_pay);
        TextView iv_sub = (TextView) layout.findViewById(R.id.iv_sub);
        TextView iv_add = (TextView) layout.findViewById(R.id.iv_add);

        // The image path is appended to the Constants.HTTPIMG prefix before loading.
        Glide.with(context).load(Constants.HTTPIMG + commodityImg).into(iv_CommodityImg);
        tv_commodity_show_num.setText(number + "");
        // Appending "" turns a null name into the text "null".
        iv_CommodityName.setText(commodityName + "");
        amount();
        // Code 0 reports the chosen quantity and then closes the sheet.
        tv_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionSheetSelected.onClick(0, number);
                dlg.dismiss();
            }
        });
        // Code 1: the guard keeps the quantity from dropping below the minimum batch, and no
        // callback fires when the click is ignored.
        iv_sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (number > eNumberOne) {
                    number--;
                    amount();
                    actionSheetSelected.onClick(1, number);
                }
            }
        });
        // Code 2: there is no upper limit on the quantity.
        iv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                number++;
                amount();
                actionSheetSelected.onClick(2, number);
            }
        });


        // Gravity BOTTOM with x at 0 anchors the sheet to the bottom edge;
        // onWindowAttributesChanged applies the edited attributes to the window.
        Window w = dlg.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        final int cMakeBottom = -1000;// 设置dialog 在shape中的bottom间距，不让dialog充满全屏
        lp.y = cMakeBottom;
        lp.gravity = Gravity.BOTTOM;
        dlg.onWindowAttributesChanged(lp);
        // 点击外部不取消
        dlg.setCanceledOnTouchOutside(false);
        // 取消时listener
        if (cancelListener != null) {
            dlg.setOnCancelListener(cancelListener);
        }
        // 关闭后放开这些视图，不再留住所在的页面
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                tv_priceNew = tv_amount = tv_commodity_show_num = null;
            }
        });
        // 设定内容
        dlg.setContentView(layout);
        dlg.show();
        return dlg;
    }

    public interface OnActionSheetSelected {
        void onClick(int code, int number);
    }
}
