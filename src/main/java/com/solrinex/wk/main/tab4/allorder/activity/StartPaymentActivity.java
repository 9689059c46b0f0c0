/*
 * Loads one unpaid order by the id passed in the starting Intent, shows its header figures and
 * goods rows, and hands its amounts to PayActivity. getJSON requests /orderStatusInfo, parses the
 * reply into a MyOrder and a list of ItemGoodsBean, appends the order to the static mArrayList and
 * posts message 1. The Handler then runs setData0 for the text fields and setData for the list.
 * The id must be set in setOnCreateContentView before getJSON sends it, and setData0 and the pay
 * button read only entry 0 of mArrayList. mArrayList and mAdapter are static and outlive a single
 * screen, so onDestroy empties the list and drops the adapter.
 */
package com.solrinex.wk.main.tab4.allorder.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrinex.wk.R;
import com.solrinex.wk.base.BaseActivity;
import com.solrinex.wk.main.tab4.allorder.entity.ItemGoodsBean;
import com.solrinex.wk.main.tab4.allorder.entity.MyOrder;
import com.solrinex.wk.pay.PayActivity;
import com.solrinex.wk.utils.AllPublic;
import com.solrinex.wk.widget.adapter.MyAdaper;
import com.solrinex.wk.widget.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class StartPaymentActivity extends BaseActivity {
    private BaseActivity activity;
    private TextView tv_goPay;
    private ListView mLoadListView;
    /**
     * Static, so it stays alive across instances of this screen until onDestroy sets it to null;
     * setData builds it only while it is null.
     */
    private static MyAdaper<ItemGoodsBean> mAdapter;
    /**
     * Public and static. getJSON appends each parsed order, setData0 and the pay button read only
     * index 0, and onDestroy clears it. Because orders are appended rather than replaced, entry 0
     * is the order from the first successful reply since the last clear.
     */
    public static ArrayList<MyOrder> mArrayList = new ArrayList<>();
    private TextView tv_orderNumber;//订单编号
    private TextView tv_creationTime;//下单时间
    private TextView tv_sendType;//配送方式
    private TextView tv_takeGoodsUserName;//收货人姓名
    private TextView tv_takeGoodsUserPhone;//收货人手机号
    private TextView tv_takeGoodsUserAddress;//收货地址
    private TextView tv_goodsMoney;//商品金额
    private TextView tv_goodsfreight;//运费金额
    private TextView tv_totalPrice;//总计
    private TextView tv_deductible_amount;//抵扣金额
    private TextView tv_actualPayment;//实际付款
    /**
     * Goods rows from the last parsed reply. Each successful parse replaces it with a new list,
     * which is also stored in the MyOrder.
     */
    List<ItemGoodsBean> orderDetailVoList;

    /**
     * Moves display work out of the network callback. The only message handled is what 1, which is
     * posted once per successfully parsed reply; any other what is ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    setData0();
                    setData();
                    break;
            }
        }
    };

    /**
     * Fills the header from the first order in mArrayList. The five money fields get a ￥ prefix in
     * front of AllPublic.priceGSH, and the actual payment adds its own label before that. This
     * needs a non-empty list; it is only reached through message 1, which is sent right after an
     * add.
     */
    private void setData0() {
        tv_orderNumber.setText(mArrayList.get(0).getOrder_codeId());//订单编号
        tv_creationTime.setText(mArrayList.get(0).getOrder_time());//下单时间
        tv_sendType.setText(mArrayList.get(0).getReceivingWay());//配送方式
        tv_takeGoodsUserName.setText(mArrayList.get(0).getAddr_name());//收货人
        tv_takeGoodsUserPhone.setText(mArrayList.get(0).getAddr_tel());//收货人手机号
        tv_takeGoodsUserAddress.setText(mArrayList.get(0).getAddr_txt());//收货地址
        tv_goodsMoney.setText("￥" + AllPublic.priceGSH(mArrayList.get(0).getOrder_money()));//商品总价
        tv_goodsfreight.setText("￥" + AllPublic.priceGSH(mArrayList.get(0).getFreight()));//运费
        tv_totalPrice.setText("￥" + AllPublic.priceGSH(mArrayList.get(0).getTotalPrice()));//订单总金额
        tv_deductible_amount.setText("￥" + AllPublic.priceGSH(mArrayList.get(0).getDeductibleAmount()));//抵扣金额
        tv_actualPayment.setText("实际付款：￥" + AllPublic.priceGSH(mArrayList.get(0).getActualPayment()));//实际付款
        dismissLoad();
    }

    @Override
    protected void setOnCreateContentView() {
        setContentView(R.layout.activity_start_payment);
        Intent intent = getIntent();
        activity = this;
        // getStringExtra gives null when the caller put no "id", and that null replaces the
        // field's default. getJSON sends this value as orderId and the pay button forwards it.
        id = intent.getStringExtra("id");
    }

    @Override
    protected void initView() {
        tv_goPay = (TextView) findViewById(R.id.tv_goPay);
        mLoadListView = (ListView) findViewById(R.id.mLoadListView);
        tv_orderNumber = (TextView) findViewById(R.id.tv_orderNumber);//订单编号
        tv_creationTime = (TextView) findViewById(R.id.tv_creationTime);//下单时间
        tv_sendType = (TextView) findViewById(R.id.tv_sendType);//配送方式
        tv_takeGoodsUserName = (TextView) findViewById(R.id.tv_takeGoodsUserName);//收货人姓名
        tv_takeGoodsUserPhone = (TextView) findViewById(R.id.tv_takeGoodsUserPhone);//收货人手机号
        tv_takeGoodsUserAddress = (TextView) findViewById(R.id.tv_takeGoodsUserAddress);//收货地址
        tv_goodsMoney = (TextView) findViewById(R.id.tv_goodsMoney);//商品金额
        tv_goodsfreight = (TextView) findViewById(R.id.tv_goodsfreight);//运费金额
        tv_actualPayment = (TextView) findViewById(R.id.tv_actualPayment);//实际付款
        tv_totalPrice = (TextView) findViewById(R.id.tv_totalPrice);//订单总金额
        tv_deductible_amount = (TextView) findViewById(R.id.tv_deductible_amount);//抵扣金额
    }

    @Override
    protected void initData() {
        // Starts the single network load; the screen stays empty until the reply is parsed.
        getJSON();
    }

    @Override
    protected void initClick() {
        tv_goPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the loaded order's figures to the payment screen. "money" is the goods
                // amount, turned into a String with + "". Before an order is loaded there is nothing
                // to pay.
                if (mArrayList.isEmpty()) {
                    return;
                }
                Intent intent = new Intent(activity, PayActivity.class);
                intent.putExtra("orderId", id);
                intent.putExtra("orderCode", mArrayList.get(0).getOrder_codeId());
                intent.putExtra("money", mArrayList.get(0).getOrder_money() + "");
                intent.putExtra("deductibleAmount", mArrayList.get(0).getDeductibleAmount());
                intent.putExtra("shiji", mArrayList.get(0).getActualPayment());
                startActivity(intent);
                // Closing this screen runs onDestroy, which clears mArrayList and drops the
                // adapter, so coming back to this order needs a new load.
                finish();
            }
        });
    }

    /**
     * 设置Adapter
     */
    private void setData() {
        // The adapter is built once over the list parsed for this reply, and each row is bound
        // from an ItemGoodsBean. When an adapter already exists, only notifyDataSetChanged is
        // called, so its rows come from the list it was built with. Example: price_js "12.50" with
        // product_nums 3 shows as "￥12.50" and "X3".
        if (mAdapter == null) {
            mAdapter = new MyAdaper<ItemGoodsBean>(orderDetailVoList, R.layout.item_order_within) {
                @Override
                public void bindView(ViewHolder holder, ItemGoodsBean obj, int position) {
                    holder.setImageyuan(R.id.tv_goodsImg, obj.getGoodsImg());
                    holder.setText(R.id.tv_goodsName, obj.getGoodsName());
                    holder.setText(R.id.tv_goodsMoney, "￥" + obj.getGoodsMoney());
                    holder.setText(R.id.tv_goodsNumber, "X" + obj.getGoodsNumber());
                }
            };
        } else {
            mAdapter.notifyDataSetChanged();
        }
        // Set on every call, because a ListView in a new instance has no adapter even when the
        // static one exists.
        mLoadListView.setAdapter(mAdapter);
        // setData0 and this method both dismiss the loading view, and onFinished in getJSON
        // dismisses it too.
        dismissLoad();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The list is static, so clearing it here keeps this screen's orders from becoming entry 0
        // in the next instance.
        if (mArrayList != null) {
            mArrayList.clear();
        }
        if (orderDetailVoList != null) {
            orderDetailVoList.clear();
        }
        if (mAdapter != null) {
            mAdapter = null;
        }
    }


    /**
     * Order id from the starting Intent; this default holds until setOnCreateContentView assigns
     * it.
     */
    private String id = "";

    /**
     * 获取订单详情数据
     */
    private void getJSON() {
        // onFinished hides the loading view shown here after each outcome; setData0 and setData
        // also hide it after a successful parse.
        showLoad();
        final RequestParams params = AllPublic.getParamsProduct(activity, "/orderStatusInfo", false);
        params.addParameter("orderId", id);
        Log.d("@@", "params: " + params);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String text) {
                Log.d("待付款详情", text);
                // A reply that comes after onDestroy cleared the shared list is dropped.
                if (activity.isDestroyed()) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(text);
                    String code = jsonObject.getString("code");
                    // Any code other than "0" shows the server's message. If that reply has no
                    // message key, getString throws and the catch shows the generic failure text
                    // instead.
                    if (code.equals("0")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONObject orderInfo = data.getJSONObject("orderInfo");
                        if (orderInfo.has("channel")) {
                            orderInfo.getInt("channel");
                        }

                        // Each orderInfo field defaults to an empty string when its key is
                        // missing, so a partial reply still builds a MyOrder. Keys and fields do
                        // not share names: order_code feeds the order number, cmIndate the order
                        // time, total_product the goods amount, money the total price and orderJs
                        // the actual payment.
                        String orderid = "";
                        if (orderInfo.has("order_code")) {
                            orderid = orderInfo.getString("order_code");
                        }
                        String cmIndate = "";
                        if (orderInfo.has("cmIndate")) {
                            cmIndate = orderInfo.getString("cmIndate");
                        }
                        String addr_name = "";
                        if (orderInfo.has("addr_name")) {
                            addr_name = orderInfo.getString("addr_name");
                        }
                        String addr_tel = "";
                        if (orderInfo.has("addr_tel")) {
                            addr_tel = orderInfo.getString("addr_tel");
                        }
                        String addr_txt = "";
                        if (orderInfo.has("addr_txt")) {
                            addr_txt = orderInfo.getString("addr_txt");
                        }
                        String receivingWay = "";
                        if (orderInfo.has("receivingWay")) {
                            receivingWay = orderInfo.getString("receivingWay");
                        }
                        String total_product = "";
                        if (orderInfo.has("total_product")) {
                            total_product = orderInfo.getString("total_product");
                        }
                        String freight = "";
                        if (orderInfo.has("freight")) {
                            freight = orderInfo.getString("freight");
                        }
                        String totalPrice = "";
                        if (orderInfo.has("money")) {
                            totalPrice = orderInfo.getString("money");
                        }
                        String deductibleAmount = "";
                        if (orderInfo.has("deductible_amount")) {
                            deductibleAmount = orderInfo.getString("deductible_amount");
                        }
                        String actualPayment = "";
                        if (orderInfo.has("orderJs")) {
                            actualPayment = orderInfo.getString("orderJs");
                        }
                        MyOrder myOrder = new MyOrder();
                        myOrder.setTotalPrice(totalPrice);
                        myOrder.setOrder_codeId(orderid);
                        myOrder.setOrder_time(cmIndate);
                        myOrder.setOrder_money(total_product);
                        myOrder.setFreight(freight);
                        myOrder.setAddr_name(addr_name);
                        myOrder.setAddr_tel(addr_tel);
                        myOrder.setAddr_txt(addr_txt);
                        myOrder.setDeductibleAmount(deductibleAmount);
                        myOrder.setReceivingWay(receivingWay);
                        myOrder.setActualPayment(actualPayment);
                        // Required: a missing productInfo throws, the catch below tells the user,
                        // and nothing is added or shown.
                        JSONArray productInfo = data.getJSONArray("productInfo");
                        orderDetailVoList = new ArrayList<>();
                        for (int j = 0; j < productInfo.length(); j++) {
                            ItemGoodsBean mItemGoodsBean = new ItemGoodsBean();
                            JSONObject sBean = productInfo.getJSONObject(j);
                            String product_name = "";
                            if (sBean.has("product_name")) {
                                product_name = sBean.getString("product_name");
                            }
                            // Quantity defaults to 0 when absent. A value that getInt cannot read
                            // as a number throws, and the whole reply falls to the catch, so no
                            // order is added.
                            int product_nums = 0;
                            if (sBean.has("product_nums")) {
                                product_nums = sBean.getInt("product_nums");
                            }
                            String product_logo = "";
                            if (sBean.has("product_logo")) {
                                product_logo = sBean.getString("product_logo");
                            }
                            String price_js = "";
                            if (sBean.has("price_js")) {
                                price_js = sBean.getString("price_js");
                            }
                            mItemGoodsBean.setGoodsMoney(price_js);
                            mItemGoodsBean.setGoodsName(product_name);
                            mItemGoodsBean.setGoodsNumber(product_nums);
                            mItemGoodsBean.setGoodsImg(product_logo);
                            orderDetailVoList.add(mItemGoodsBean);
                        }

                        myOrder.setBeanGoodsList(orderDetailVoList);
                        // Appended, not replacing earlier entries. The handler message is sent
                        // only after both the order and its goods list are complete.
                        mArrayList.add(myOrder);
                        handler.sendEmptyMessage(1);
                    } else {
                        Toast.makeText(activity, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Parse failures end here with no order added, including a missing data or
                    // orderInfo object and a non-string code.
                    e.printStackTrace();
                    toastWk("加载失败，请重试");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network or server failure logs and shows the generic retry text. Nothing is
                // added to mArrayList, so the header stays empty and the pay button does nothing.
                Log.d("待付款详情-第二个", ex + "");
                ex.printStackTrace();
                toastWk("加载失败，请重试");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                // Cancellation only logs; onFinished still hides the loading view.
                Log.d("待付款详情-第三个", cex + "");
            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancellation, so the loading view does not stay up
                // once the request ends.
                Log.d("待付款详情-第四个", "onFinished");
                dismissLoad();
            }

        });
    }
}
