/*
 * Loads one order's details from the "/orderStatusInfo" endpoint and shows them as a header of
 * order fields plus a list of its products, each with a refund-state label. The order id comes
 * from the launching intent's "id" extra, and initData starts the GET request. On success, the
 * callback parses the JSON into a MyOrder with a list of ItemGoodsBean, appends it to the static
 * mArrayList and posts message 1 to the handler. The handler fills the header from the first entry
 * of mArrayList and then binds the product list through a static adapter. onDestroy empties the
 * static list and drops the adapter, so the next instance starts from nothing.
 */
package com.solrinex.wk.main.tab4.allorder.activity;

import android.content.Context;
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
import com.solrinex.wk.main.tab4.allorder.entity.ItemGoodsBean;
import com.solrinex.wk.main.tab4.allorder.entity.MyOrder;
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

/**
 * Screen state is split between instance fields and two static fields, mArrayList and mAdapter,
 * which outlive any single instance until onDestroy resets them.
 */
public class StartEvaluateActivity extends	 BaseActivity {

    private ListView mLoadListView;
    private TextView tv_orderNumber;
    private TextView tv_creationTime;
    private TextView tv_sendType;
    private TextView tv_takeGoodsUserName;
    private TextView tv_takeGoodsUserPhone;
    private TextView tv_takeGoodsUserAddress;
    private TextView tv_goodsMoney;
    private TextView tv_goodsfreight;
    private TextView tv_actualPayment;
    private TextView tv_totalPrice;
    private TextView tv_deductible_amount;
    private LinearLayout ll_refund_money;
    private TextView tv_refundMoney;
    private TextView tv_goRefund;

    private Context context;
    private BaseActivity activity;
    /**
     * Public and static, so every instance shares it; each successful load appends one MyOrder,
     * while setData0 and the refund row read only index 0, which is why onDestroy has to clear it.
     */
    public static ArrayList<MyOrder> mArrayList =new ArrayList<>();
    /**
     * Static, so while it stays non-null a later setData call reuses this adapter instead of
     * building a new one.
     */
    private static MyAdaper<ItemGoodsBean> mAdapter;
    /**
     * Replaced with a fresh list on every successful parse; an adapter already built keeps the
     * list it was constructed with.
     */
    List<ItemGoodsBean> orderDetailVoList;
    /**
     * A Handler made with the no-argument constructor is bound to the looper of the thread that
     * creates the activity, so views are filled on that thread after the network callback posts
     * message 1; any other message is ignored.
     */
    Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    setData0();
                    setData();
                    break;
                default:
                    break;
            }
        };
    };

    /**
     * Reads mArrayList.get(0), which holds an entry here because message 1 is sent only after an
     * add; money fields are run through AllPublic.priceGSH and prefixed with "￥".
     */
    private void setData0() {
        tv_orderNumber.setText(mArrayList.get(0).getOrder_codeId());
        tv_creationTime.setText(mArrayList.get(0).getOrder_time());
        tv_sendType.setText(mArrayList.get(0).getReceivingWay());//配送方式
        tv_takeGoodsUserName.setText(mArrayList.get(0).getAddr_name());
        tv_takeGoodsUserPhone.setText(mArrayList.get(0).getAddr_tel());
        tv_takeGoodsUserAddress.setText(mArrayList.get(0).getAddr_txt());
        tv_goodsMoney.setText("￥"+ AllPublic.priceGSH(mArrayList.get(0).getOrder_money()));
        tv_goodsfreight.setText("￥"+AllPublic.priceGSH(mArrayList.get(0).getFreight()));
        tv_totalPrice.setText("￥"+AllPublic.priceGSH(mArrayList.get(0).getTotalPrice()));//合计金额
        tv_deductible_amount.setText("￥"+AllPublic.priceGSH(mArrayList.get(0).getDeductibleAmount()));//抵用
        tv_actualPayment.setText("实际付款：￥"+AllPublic.priceGSH(mArrayList.get(0).getActualPayment()));//实际付款
        dismissLoad();
    }

    @Override
    protected void setOnCreateContentView() {
        setContentView(R.layout.activity_start_evaluate);
        context = this;
        activity = this;
        // getStringExtra returns null when the extra is absent, and that replaces the field's ""
        // default; getJSON sends this value as orderId.
        id = getIntent().getStringExtra("id");
    }

    @Override
    protected void initView() {
        mLoadListView=(ListView)findViewById(R.id.mLoadListView);
        tv_orderNumber=(TextView)findViewById(R.id.tv_orderNumber);
        tv_creationTime=(TextView)findViewById(R.id.tv_creationTime);
        tv_sendType=(TextView)findViewById(R.id.tv_sendType);
        tv_takeGoodsUserName=(TextView)findViewById(R.id.tv_takeGoodsUserName);
        tv_takeGoodsUserPhone=(TextView)findViewById(R.id.tv_takeGoodsUserPhone);
        tv_takeGoodsUserAddress=(TextView)findViewById(R.id.tv_takeGoodsUserAddress);
        tv_goodsMoney=(TextView)findViewById(R.id.tv_goodsMoney);
        tv_goodsfreight=(TextView)findViewById(R.id.tv_goodsfreight);
        tv_actualPayment=(TextView)findViewById(R.id.tv_actualPayment);
        tv_totalPrice=(TextView)findViewById(R.id.tv_totalPrice);
        tv_deductible_amount=(TextView)findViewById(R.id.tv_deductible_amount);
        ll_refund_money=(LinearLayout)findViewById(R.id.ll_refund_money);
        tv_refundMoney=(TextView)findViewById(R.id.tv_refundMoney);
    }

    @Override
    protected void initData() {
        // Depends on id and activity already being set in setOnCreateContentView, since getJSON
        // uses both.
        getJSON();
    }

    @Override
    protected void initClick() {
    }
    /**
     * When an adapter already exists, only notifyDataSetChanged is called, so the adapter keeps
     * its original list rather than the one just parsed. Setting it on the ListView each time
     * attaches it to this instance's list view.
     */
    private void setData() {
        /**
         * 如果mAdapter为null，直接new并赋值。如果有值,则直接刷新
         */
        if (mAdapter == null) {
            mAdapter = new MyAdaper<ItemGoodsBean>(orderDetailVoList, R.layout.item_order_within) {
                @Override
                public void bindView(ViewHolder holder, final ItemGoodsBean obj, int position) {
                    // Called for each visible row; the detail button area is made visible for
                    // every product.
                    holder.setImageyuan(R.id.tv_goodsImg, obj.getGoodsImg());
                    holder.setText(R.id.tv_goodsName, obj.getGoodsName());
                    holder.setText(R.id.tv_goodsMoney, "￥" + obj.getGoodsMoney());
                    holder.setText(R.id.tv_goodsNumber, "X" + obj.getGoodsNumber());
                    holder.setVisibility(R.id.ll_btn_xq, View.VISIBLE);
                    //refund_status   申请退款，申请中，退款成功，拒绝退款
                    switch (obj.getRefund_status()) {
                        // The refund status picks the button label; a value matching no case
                        // leaves tv_btn with whatever text it already had.
                        case 0:
                            holder.setText(R.id.tv_btn, "申请退款");
                            break;
                        case 103401:
                            holder.setText(R.id.tv_btn, "申请中...");
                            break;
                        case 103402:
                            holder.setText(R.id.tv_btn, "退款成功");
                            // The refund row is shown with the first order's refund_fee, not a
                            // per-product amount; nothing here hides the row again once a refunded
                            // item has been bound.
                            ll_refund_money.setVisibility(View.VISIBLE);
                            tv_refundMoney.setText("￥"+mArrayList.get(0).getRefund_fee());
                            break;
                        case 103403:
                            holder.setText(R.id.tv_btn, "拒绝退款");
                            break;
                    }
                }
            };
        } else {
            mAdapter.notifyDataSetChanged();
        }
        mLoadListView.setAdapter(mAdapter);
        dismissLoad();
    }

    /**
     * Clearing the static list makes the next instance's order land at index 0, and nulling the
     * adapter makes the next setData build one over that instance's own list.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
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
     * Holds the order id sent as orderId; assigned when the content view is set up.
     */
    String id = "";

    /**
     * 通过id获取量详情
     */
    private void getJSON() {
        // The loading indicator is dismissed in onFinished, whatever the outcome.
        showLoad();
        // This path, the activity and false are passed to AllPublic.getParamsProduct, and the
        // order id is then added as the "orderId" parameter of the GET.
        String uri = "/orderStatusInfo";
        RequestParams params = AllPublic.getParamsProduct(activity, uri, false);
        params.addParameter("orderId", id);
        Log.d("@@", "params: " + params);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("已完成（待评价）详情", result);
                // A reply that comes after onDestroy cleared the static list is dropped.
                if (activity.isDestroyed()) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Any code other than the string "0" takes the toast branch; a missing "code"
                    // key throws and ends in the catch.
                    String code = jsonObject.getString("code");
                    if (code.equals("0")) {
                        // "data", "orderInfo" and "productInfo" are required, since getJSONObject
                        // and getJSONArray throw when they are missing and the catch shows the
                        // failure toast. Every orderInfo field is guarded by has(), so a missing
                        // one keeps its "" or 0 default.
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONObject orderInfoVO=data.getJSONObject("orderInfo");
                        String cmIndate ="";
                        String orderid ="";
                        String addr_name="";
                        String addr_txt="";
                        String addr_tel="";
                        String receivingWay="";
                        String total_product="";
                        String freight="";
                        String totalPrice="";
                        String actualPayment="";
                        String deductibleAmount="";
                        int channel=0;
                        if(orderInfoVO.has("channel")){
                            channel = orderInfoVO.getInt("channel");
                        }
                        if(orderInfoVO.has("order_code")){
                            orderid = orderInfoVO.getString("order_code");
                        }
                        if(orderInfoVO.has("cmIndate")){
                            cmIndate = orderInfoVO.getString("cmIndate");
                        }
                        String refund_fee="";
                        if(orderInfoVO.has("refund_fee")){
                            refund_fee = orderInfoVO.getString("refund_fee");
                        }
                        if(orderInfoVO.has("addr_name")){
                            addr_name = orderInfoVO.getString("addr_name");
                        }
                        if(orderInfoVO.has("addr_tel")){
                            addr_tel = orderInfoVO.getString("addr_tel");
                        }
                        if(orderInfoVO.has("addr_txt")){
                            addr_txt = orderInfoVO.getString("addr_txt");
                        }
                        if(orderInfoVO.has("receivingWay")){
                            receivingWay = orderInfoVO.getString("receivingWay");
                        }
                        if(orderInfoVO.has("total_product")){
                            total_product = orderInfoVO.getString("total_product");
                        }
                        if(orderInfoVO.has("freight")){
                            freight = orderInfoVO.getString("freight");
                        }
                        if(orderInfoVO.has("money")){
                            // The server's "money" becomes the total price, while "total_product"
                            // below is what the header shows as goods money.
                            totalPrice = orderInfoVO.getString("money");//合计金额
                        }
                        if(orderInfoVO.has("deductible_amount")){
                            deductibleAmount = orderInfoVO.getString("deductible_amount");//抵用金额
                        }
                        if(orderInfoVO.has("orderJs")){
                            // "orderJs" is the amount shown after the actual-payment label.
                            actualPayment = orderInfoVO.getString("orderJs");//实际金额
                        }

                        // Key-to-field mapping: order_code to order_codeId, cmIndate to order time
                        // (shown as creation time), total_product to order money, money to total
                        // price, orderJs to actual payment, deductible_amount to deductible
                        // amount.
                        MyOrder mOrder = new MyOrder();
                        mOrder.setRefund_fee(refund_fee);
                        mOrder.setTotalPrice(totalPrice);
                        mOrder.setOrder_codeId(orderid);//订单Id
                        mOrder.setOrder_time(cmIndate);
                        mOrder.setOrder_money(total_product);
                        mOrder.setFreight(freight);
                        mOrder.setAddr_name(addr_name);
                        mOrder.setAddr_tel(addr_tel);
                        mOrder.setAddr_txt(addr_txt);
                        mOrder.setReceivingWay(receivingWay);
                        mOrder.setActualPayment(actualPayment);
                        mOrder.setDeductibleAmount(deductibleAmount);
                        JSONArray orderDetailVoJa = data.getJSONArray("productInfo");
                        orderDetailVoList=new ArrayList<>();
                        // Products keep server order; an empty "productInfo" array gives an empty
                        // list and an empty ListView.
                        for (int j = 0; j < orderDetailVoJa.length(); j++) {
                            ItemGoodsBean mItemGoodsBean = new ItemGoodsBean();
                            JSONObject sBean = orderDetailVoJa.getJSONObject(j);
                            String goodsName="";
                            int goodsNumber=0;
                            String goodsLogo="";
                            String goodsPrice="";

                            String order_pro_id="";
                            int refundStatus=0;

                            if(sBean.has("product_name")){
                                goodsName = sBean.getString("product_name");
                            }
                            if(sBean.has("product_nums")){
                                // org.json's getInt throws when the value cannot be read as an
                                // int, which aborts the whole parse into the catch, not just this
                                // product.
                                goodsNumber = sBean.getInt("product_nums");
                            }
                            if(sBean.has("product_logo")){
                                goodsLogo = sBean.getString("product_logo");
                            }
                            if(sBean.has("price_js")){
                                goodsPrice = sBean.getString("price_js");
                            }

                            if(sBean.has("order_pro_id")){
                                order_pro_id= sBean.getString("order_pro_id");
                            }

                            if(sBean.has("refund_status")){
                                // Without the key the status stays 0, which the adapter labels as
                                // "申请退款".
                                refundStatus = sBean.getInt("refund_status");
                            }

                            mItemGoodsBean.setOrder_pro_id(order_pro_id);
                            mItemGoodsBean.setRefund_status(refundStatus);

                            mItemGoodsBean.setGoodsMoney(goodsPrice);
                            mItemGoodsBean.setGoodsName(goodsName);
                            mItemGoodsBean.setGoodsNumber(goodsNumber);
                            mItemGoodsBean.setGoodsImg(goodsLogo);
                            orderDetailVoList.add(mItemGoodsBean);
                        }
                        mOrder.setBeanGoodsList(orderDetailVoList);
                        // The order is added to the shared static list, which setData0 and the
                        // refund row read at index 0.
                        mArrayList.add(mOrder);
                        // Only the success path reaches the handler, so the header and list are
                        // filled only when the whole parse succeeded.
                        handler.sendEmptyMessage(1);
                    } else {
                        // A non-zero code shows the server "message" as a toast, and the views
                        // stay empty.
                        Toast.makeText(activity, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    // Any parse or type error lands here, shows the retry toast and leaves the
                    // views unfilled.
                    e.printStackTrace();
                    toastWk("加载失败，请重试");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network or HTTP failures are logged and show the same retry toast as a parse
                // failure.
                Log.d("已完成（待评价）-第二个", "" + ex);
                ex.printStackTrace();
                toastWk("加载失败，请重试");
            }

            @Override
            public void onCancelled(CancelledException cex) {
                // Cancellation is only logged, with no toast.
                Log.d("已完成（待评价）-第三个", "" + cex);
            }

            @Override
            public void onFinished() {
                Log.d("已完成（待评价）-第四个", "onFinished");
                // onFinished hides the loading indicator on every outcome, including error and
                // cancel paths where setData0 and setData never run.
                dismissLoad();
            }
        });

    }


}
