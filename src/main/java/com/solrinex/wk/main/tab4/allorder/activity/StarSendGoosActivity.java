/*
 * Shows one order's detail with a refund state for each item: applying, refunded, refused or not
 * yet applied. initData calls getJSON, which fetches the order by the id extra, stores it as a
 * MyOrder in the static mArrayList with its items in orderDetailVoList, and sends message 1 to the
 * handler. The handler fills the order header from the first entry of mArrayList and then binds
 * the items through the static adapter. Tapping an item with status 0 opens ApplyActivity for a
 * result, and a result code of 1 clears the shared state and fetches again. The id must be read in
 * setOnCreateContentView before initData sends the request.
 */
package com.solrinex.wk.main.tab4.allorder.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrinex.wk.R;
import com.solrinex.wk.base.BaseActivity;
import com.solrinex.wk.main.tab4.allorder.activity.starsendgoos.ApplyActivity;
import com.solrinex.wk.main.tab4.allorder.entity.ItemGoodsBean;
import com.solrinex.wk.main.tab4.allorder.entity.MyOrder;
import com.solrinex.wk.utils.AllPublic;
import com.solrinex.wk.widget.adapter.MyAdaper;
import com.solrinex.wk.widget.adapter.ViewHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 *  申请中/退款成功/拒绝退款
 */
public class StarSendGoosActivity extends BaseActivity {
    /**
     * Header views filled by setData0; tv_refundMoney and its row ll_refund_money are filled only
     * by the item binder, when an item's refund has succeeded.
     */
    private TextView tv_goRefund, tv_orderNumber, tv_creationTime, tv_sendType, tv_takeGoodsUserName, tv_takeGoodsUserPhone
            , tv_takeGoodsUserAddress, tv_goodsMoney, tv_goodsfreight
            , tv_totalPrice,tv_deductible_amount,tv_actualPayment,tv_refundMoney;
    private LinearLayout ll_refund_money;
    private ListView mLoadListView;
    /**
     * Static, so it outlives this instance; setData builds it only while it is null, and onDestroy
     * and onActivityResult set it back to null so the next setData binds a fresh list.
     */
    private static MyAdaper<ItemGoodsBean> mAdapter;//适配器
    /**
     * Static order holder; this class only ever reads index 0, so it has to be empty before each
     * fetch appends, and onDestroy and onActivityResult clear it.
     */
    public static ArrayList<MyOrder> mArrayList = new ArrayList<>();//订单列表
    /**
     * Items of the current order, replaced by a new list on each successful fetch and handed to
     * the adapter only when the adapter is first built.
     */
    List<ItemGoodsBean> orderDetailVoList;
    /**
     * Holds this screen for the anonymous callbacks, which use it as the request context, for the
     * destroyed check and as the Intent source.
     */
    private BaseActivity activity;

    /**
     * Created along with the activity on the main thread, so handleMessage runs there; message 1
     * fills the header first and then the item list.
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
     * Order id sent as orderId by getJSON; it stays "" until setOnCreateContentView runs, and a
     * missing extra leaves it null.
     */
    private String id = "";



    /**
     * Copies the first stored order into the header, putting a ￥ prefix on each money field after
     * AllPublic.priceGSH; it needs at least one order in mArrayList, which holds only once message
     * 1 has been sent.
     */
    private void setData0() {
        tv_orderNumber.setText(mArrayList.get(0).getOrder_codeId());
        tv_creationTime.setText(mArrayList.get(0).getOrder_time());
        tv_sendType.setText(mArrayList.get(0).getReceivingWay());
        tv_takeGoodsUserName.setText(mArrayList.get(0).getAddr_name());
        tv_takeGoodsUserPhone.setText(mArrayList.get(0).getAddr_tel());
        tv_takeGoodsUserAddress.setText(mArrayList.get(0).getAddr_txt());
        tv_goodsMoney.setText("￥" + AllPublic.priceGSH(mArrayList.get(0).getOrder_money()));
        tv_goodsfreight.setText("￥" + AllPublic.priceGSH(mArrayList.get(0).getFreight()));
        tv_totalPrice.setText("￥" + AllPublic.priceGSH(mArrayList.get(0).getTotalPrice()));

        tv_deductible_amount.setText("￥" +AllPublic.priceGSH(mArrayList.get(0).getDeductibleAmount()));//抵扣券
        // The actual payment carries its label in the text itself, unlike the other money fields.
        tv_actualPayment.setText("实际付款：￥"+AllPublic.priceGSH(mArrayList.get(0).getActualPayment()));
        dismissLoad();
    }





    @Override
    protected void setOnCreateContentView() {
        setContentView(R.layout.activity_star_send_goos);
        // Reading the id here sets it before initData sends the request.
        Intent intent = getIntent();
        activity = this;
        id = intent.getStringExtra("id");
    }

    @Override
    protected void initView() {
        tv_goRefund = (TextView) findViewById(R.id.tv_goRefund);
        mLoadListView = (ListView) findViewById(R.id.mLoadListView);

        tv_orderNumber = (TextView) findViewById(R.id.tv_orderNumber);
        tv_creationTime = (TextView) findViewById(R.id.tv_creationTime);
        tv_sendType = (TextView) findViewById(R.id.tv_sendType);
        tv_takeGoodsUserName  = (TextView) findViewById(R.id.tv_takeGoodsUserName);
        tv_takeGoodsUserPhone = (TextView) findViewById(R.id.tv_takeGoodsUserPhone);
        tv_takeGoodsUserAddress = (TextView) findViewById(R.id.tv_takeGoodsUserAddress);
        tv_goodsMoney = (TextView) findViewById(R.id.tv_goodsMoney);
        tv_goodsfreight  = (TextView) findViewById(R.id.tv_goodsfreight);
        tv_actualPayment = (TextView) findViewById(R.id.tv_actualPayment);
        tv_totalPrice  = (TextView) findViewById(R.id.tv_totalPrice);
        tv_deductible_amount  = (TextView) findViewById(R.id.tv_deductible_amount);

        ll_refund_money = (LinearLayout) findViewById(R.id.ll_refund_money);
        tv_refundMoney = (TextView) findViewById(R.id.tv_refundMoney);

    }

    @Override
    protected void initData() {
        getJSON();
    }

    @Override
    protected void initClick() {
        // The batch refund button only shows a toast and sends no request.
        tv_goRefund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toastWk("批量退款");
            }
        });
    }

    /**
     * Builds the adapter over the current orderDetailVoList only when the adapter is null, and
     * otherwise only notifies, so a list replaced by a later fetch reaches the view only after the
     * adapter has been reset to null.
     */
    private void setData() {
        if (mAdapter == null) {
            mAdapter = new MyAdaper<ItemGoodsBean>(orderDetailVoList, R.layout.item_order_within) {
                @Override
                public void bindView(ViewHolder holder, final ItemGoodsBean obj, final int position) {
                    holder.setImageyuan(R.id.tv_goodsImg, obj.getGoodsImg());
                    holder.setText(R.id.tv_goodsName, obj.getGoodsName());
                    holder.setText(R.id.tv_goodsMoney, "￥" + obj.getGoodsMoney());
                    holder.setText(R.id.tv_goodsNumber, "X" + obj.getGoodsNumber());
                    // Every row shows its button block, whatever its status.
                    holder.setVisibility(R.id.ll_btn_xq , View.VISIBLE);
                    // Sets the button label from the item's refund status, following the label on
                    // each case; any other code sets no label here.
                    switch (obj.getRefund_status()){
                        case 103401://申请中
                            holder.setText(R.id.tv_btn, "申请中...");
                            break;
                        case 103402://退款成功
                            holder.setText(R.id.tv_btn, "退款成功");
                            // A refunded item also reveals the refund row and writes the
                            // order-level refund_fee from the first order, so several refunded
                            // items all write the same amount.
                            ll_refund_money.setVisibility(View.VISIBLE);
                            tv_refundMoney.setText("￥"+mArrayList.get(0).getRefund_fee());
                            break;
                        case 103403://申请被拒
                            holder.setText(R.id.tv_btn, "拒绝退款");
                            break;
                        case 0://申请退款
                            holder.setText(R.id.tv_btn, "申请退款");
                            break;
                    }

                    // Taps depend on status: applying shows a wait message, refunded shows the
                    // refund row, 0 opens the refund form, and 103403 or any other code does
                    // nothing.
                    holder.setOnClickListener(R.id.tv_btn, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (obj.getRefund_status()){
                                case 103401://申请中
                                    toastWk("申请中，请耐心等待！");
                                    break;
                                case 103402://退款成功
                                    ll_refund_money.setVisibility(View.VISIBLE);
                                    tv_refundMoney.setText("￥"+mArrayList.get(0).getRefund_fee());
                                    break;
                                case 0://申请退款
                                    Intent intent = new Intent(activity, ApplyActivity.class);//申请退款
                                    // Sends a one-item list holding copies of six of this item's
                                    // fields, without refund_status, and passes the row's index as
                                    // "position".
                                    List<ItemGoodsBean> lstBean = new ArrayList<ItemGoodsBean>();
                                    ItemGoodsBean goodsBean = new ItemGoodsBean();
                                    goodsBean.setGoodsID(obj.getGoodsID());
                                    goodsBean.setGoodsImg(obj.getGoodsImg());
                                    goodsBean.setGoodsMoney(obj.getGoodsMoney());
                                    goodsBean.setGoodsName(obj.getGoodsName());
                                    goodsBean.setGoodsNumber(obj.getGoodsNumber());
                                    goodsBean.setOrder_pro_id(obj.getOrder_pro_id());
                                    lstBean.add(goodsBean);
                                    intent.putExtra("lstBean", (Serializable) lstBean);
                                    intent.putExtra("position",position);
                                    // Request code 1 is the one onActivityResult checks before
                                    // fetching again.
                                    startActivityForResult(intent, 1);
                                    break;
                            }
                        }
                    });
                }
            };
        } else {
            mAdapter.notifyDataSetChanged();
        }

        // The adapter is set on every call, so after a reset the list shows the adapter built just
        // above.
        mLoadListView.setAdapter(mAdapter);
        dismissLoad();
    }






    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing matters because mArrayList is static: the next instance of this screen reads
        // index 0 and would otherwise show this order. Nulling the static adapter makes the next
        // setData build a new one.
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
     * Fetches one order's status and items. Any field missing from the reply falls back to "" or
     * 0. A non-"0" code toasts the server message; a reply that cannot be read and a network
     * failure toast "加载失败，请重试". The loader closes when the request finishes, and a reply that
     * comes after the screen is destroyed is dropped.
     */
    private void getJSON() {
        showLoad();
        // The request for the /orderStatusInfo path is built through AllPublic, with the false
        // flag passed on as given.
        RequestParams params = AllPublic.getParamsProduct(activity, "/orderStatusInfo", false);
        params.addParameter("orderId",id);
        Log.d("@@", "params: " + params);
        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                Log.d("待发货详情", result);
                if (activity.isDestroyed()) {
                    return;
                }
                try {
                    // Any exception while parsing, such as a missing code, data, orderInfo or
                    // productInfo key or a value that cannot be converted, drops into the catch
                    // below.
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.getString("code");
                    // Only a code of "0" counts as success; any other code shows the reply's
                    // message field.
                    if (code.equals("0")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONObject orderInfo = data.getJSONObject("orderInfo");
                        int channel = 0;
                        if (orderInfo.has("channel")){
                            channel = orderInfo.getInt("channel");
                        }
                        String orderid = "";
                        if (orderInfo.has("order_code")){
                            orderid = orderInfo.getString("order_code");//编号
                        }

                        String cmIndate = "";
                        if (orderInfo.has("cmIndate")){
                            cmIndate = orderInfo.getString("cmIndate");//下单时间
                        }
                        String addr_name = "";
                        if (orderInfo.has("addr_name")){
                            addr_name = orderInfo.getString("addr_name");//收货人姓名
                        }
                        String addr_tel = "";
                        if (orderInfo.has("addr_tel")){
                            addr_tel = orderInfo.getString("addr_tel");//收货人电话
                        }
                        String addr_txt = "";
                        if (orderInfo.has("addr_txt")){
                            addr_txt = orderInfo.getString("addr_txt");//收货人地址
                        }
                        String receivingWay = "";//配送方式
                        if (orderInfo.has("receivingWay")){
                            receivingWay = orderInfo.getString("receivingWay");//配送方式
                        }
                        String refund_fee = "";//退款金额
                        if (orderInfo.has("refund_fee")){
                            refund_fee = orderInfo.getString("refund_fee");//退款金额
                        }

                        String total_product = "";
                        if (orderInfo.has("total_product")){
                            total_product = orderInfo.getString("total_product");//商品总金额
                        }
                        String freight = "";
                        if (orderInfo.has("freight")){
                            freight = orderInfo.getString("freight");//运费
                        }
                        String totalPrice = "";
                        if (orderInfo.has("money")){
                            totalPrice = orderInfo.getString("money");//总金额
                        }
                        String deductibleAmount = "";
                        if (orderInfo.has("deductible_amount")){
                            deductibleAmount = orderInfo.getString("deductible_amount");//抵扣券
                        }
                        String actualPayment = "";
                        if (orderInfo.has("orderJs")){
                            actualPayment = orderInfo.getString("orderJs");//实际付款
                        }


                        // Maps reply keys onto the order: total_product becomes the goods amount,
                        // money the total and orderJs the actual payment, all kept as strings
                        // until setData0 formats them.
                        MyOrder myOrder = new MyOrder();
                        myOrder.setRefund_fee(refund_fee);
                        myOrder.setTotalPrice(totalPrice);
                        myOrder.setOrder_codeId(orderid);//编号
                        myOrder.setOrder_time(cmIndate);//下单时间
                        myOrder.setOrder_money(total_product);
                        myOrder.setFreight(freight);//运费
                        myOrder.setAddr_name(addr_name);//收货人姓名
                        myOrder.setAddr_tel(addr_tel);// 收货人电话
                        myOrder.setAddr_txt(addr_txt);// 收货人地址
                        myOrder.setReceivingWay(receivingWay);//配送方式
                        myOrder.setActualPayment(actualPayment);//实际付款
                        myOrder.setDeductibleAmount(deductibleAmount);//抵扣券

                        JSONArray productInfo = data.getJSONArray("productInfo");
                        // A new list on each fetch, so any adapter built earlier was given a
                        // different list object.
                        orderDetailVoList = new ArrayList<ItemGoodsBean>();
                        // One bean per productInfo entry, in reply order; an empty array leaves no
                        // rows, but the header is still filled.
                        for (int j = 0; j < productInfo.length(); j++) {
                            ItemGoodsBean mItemGoodsBean = new ItemGoodsBean();
                            JSONObject sBean = productInfo.getJSONObject(j);

                            String product_name = "";
                            if (sBean.has("product_name")){
                                product_name = sBean.getString("product_name");
                            }
                            int product_nums = 0;
                            if (sBean.has("product_nums")){
                                product_nums = sBean.getInt("product_nums");
                            }
                            String product_logo = "";
                            if (sBean.has("product_logo")){
                                product_logo = sBean.getString("product_logo");
                            }
                            String price_pf = "";
                            // The unit price shown on each row comes from price_js.
                            if (sBean.has("price_js")){
                                price_pf = sBean.getString("price_js");
                            }
                            String order_pro_id = "";
                            if (sBean.has("order_pro_id")){
                                order_pro_id = sBean.getString("order_pro_id");
                            }
                            // A missing refund_status stays 0, which the binder treats as not yet
                            // applied, offering the refund button.
                            int refund_status = 0;
                            if (sBean.has("refund_status")){
                                refund_status = sBean.getInt("refund_status");
                            }

                            mItemGoodsBean.setOrder_pro_id(order_pro_id);
                            mItemGoodsBean.setRefund_status(refund_status);
                            mItemGoodsBean.setGoodsMoney(price_pf);
                            mItemGoodsBean.setGoodsName(product_name);
                            mItemGoodsBean.setGoodsNumber(product_nums);
                            mItemGoodsBean.setGoodsImg(product_logo);

                            orderDetailVoList.add(mItemGoodsBean);
                        }

                        // The order is appended, not replaced: setData0 reads index 0, so this
                        // order is the one shown only if the list was empty before the fetch.
                        myOrder.setBeanGoodsList(orderDetailVoList);
                        mArrayList.add(myOrder);

                        // The views are filled by the handler, not here; no message is sent on any
                        // failure path.
                        handler.sendEmptyMessage(1);
                    } else {
                        // The toast uses the reply's message directly; a missing message key
                        // throws into the catch, which shows the generic failure toast instead.
                        Toast.makeText(activity, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    toastWk("加载失败，请重试");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network or server failure only logs and toasts, and the loader is closed in
                // onFinished.
                Log.d("待发货详情-第二个", "" + ex);
                ex.printStackTrace();
                toastWk("加载失败，请重试");
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Log.d("待发货详情-第三个", "" + cex);
            }

            @Override
            public void onFinished() {
                Log.d("待发货详情-第四个", "onFinished");
                dismissLoad();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on the refund form's request code 1 together with result code 1; any other
        // result keeps the current data.
        if (requestCode == 1 && resultCode == 1){
            if (mArrayList != null) {
                mArrayList.clear();
            }
            if (orderDetailVoList != null) {
                orderDetailVoList.clear();
            }
            // Nulling the adapter makes setData build a new one over the list the refetch creates.
            // The list keeps the old adapter until then, so the adapter tells it that its data is gone.
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
                mAdapter = null;
            }
            // The new fetch appends into the now-empty static list, so setData0 reads the fresh
            // order at index 0.
            getJSON();
        }
    }
}
