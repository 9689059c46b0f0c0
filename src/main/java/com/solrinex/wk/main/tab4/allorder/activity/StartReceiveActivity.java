/*
 * Shows one order that is waiting to be received. It fetches the order's details by the id passed
 * in the intent, fills the header fields and a list of its goods, and lets the user confirm
 * receipt or start a refund for each item. getJSON parses the reply into a MyOrder, which it
 * appends to the static mArrayList, and into a fresh orderDetailVoList; it then posts message 1 so
 * the handler runs setData0 for the header and setData for the list. The confirm button acts only
 * while isDelivery is true; setData0 sets it from the order status, and getOkSou clears it on
 * success and sends two broadcasts. A refund result from ApplyActivity empties the shared list and
 * adapter and fetches the order again.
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
import com.solrinex.wk.utils.Constants;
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

//待收货
public class StartReceiveActivity extends BaseActivity {
    /**
     * Header views that setData0 fills; tv_goOK is also the confirm-receipt button, and its text,
     * colour and background follow isDelivery.
     */
    private TextView tv_orderNumber,tv_creationTime,tv_sendType,tv_takeGoodsUserName
            ,tv_takeGoodsUserPhone,tv_takeGoodsUserAddress,tv_goodsMoney,tv_goodsfreight,tv_totalPrice
            ,tv_actualPayment,tv_goOK;
    private TextView tv_deductible_amount;
    private ListView mLoadListView;
    private BaseActivity activity;
    /**
     * Static, so it outlives any one instance of this activity. It keeps the list it was built
     * with until onDestroy or onActivityResult sets it to null.
     */
    private static MyAdaper<ItemGoodsBean> mAdapter;
    List<ItemGoodsBean>  orderDetailVoList;
    /**
     * Public static holder for the fetched order. Only index 0 is read, so it must be empty before
     * each fetch appends; onDestroy and onActivityResult clear it.
     */
    public static ArrayList<MyOrder> mArrayList = new ArrayList<>();
    /**
     * True only when the order status is 103502; it gates the click on tv_goOK.
     */
    boolean isDelivery = false;

    /**
     * Built without a Looper argument, so it posts to the thread that creates the activity.
     * Message 1 runs setData0 and then setData, so the header is filled before the goods list.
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
     * Order id from the intent's "id" extra. It is sent as orderId when fetching details and as id
     * when confirming receipt.
     */
    private String id = "";
    private TextView tv_refundMoney;
    /**
     * Refund row, made visible once an item's refund status is 103402.
     */
    private LinearLayout ll_refund_money;

    /**
     * Copies the first order in mArrayList into the header, formatting prices through
     * AllPublic.priceGSH with a ￥ prefix. It runs only after a reply has added an order, so index
     * 0 exists.
     */
    private void setData0() {
        tv_orderNumber.setText(mArrayList.get(0).getOrder_codeId());
        tv_creationTime.setText(mArrayList.get(0).getOrder_time());
        tv_sendType.setText(mArrayList.get(0).getReceivingWay());
        tv_takeGoodsUserName.setText(mArrayList.get(0).getAddr_name());
        tv_takeGoodsUserPhone.setText(mArrayList.get(0).getAddr_tel());
        tv_takeGoodsUserAddress.setText(mArrayList.get(0).getAddr_txt());
        tv_goodsMoney.setText("￥"+AllPublic.priceGSH(mArrayList.get(0).getOrder_money()));
        tv_goodsfreight.setText("￥"+AllPublic.priceGSH(mArrayList.get(0).getFreight()));
        tv_totalPrice.setText("￥"+AllPublic.priceGSH(mArrayList.get(0).getTotalPrice()));//总价
        tv_deductible_amount.setText("￥"+AllPublic.priceGSH(mArrayList.get(0).getDeductibleAmount()));//优惠价
        tv_actualPayment.setText("实际付款：￥"+AllPublic.priceGSH(mArrayList.get(0).getActualPayment()));//实际付款
        // The status picks the button state. 103502 gives a blue "确定收货" that can be tapped. Any
        // other value, including 0 when the reply had no orderStatus, gives a grey "已收货" and
        // leaves isDelivery false.
        int orderStatus = mArrayList.get(0).getOrder_status();
        Log.d("", "setData0: "+orderStatus);
        if (103502==orderStatus){//如果已发货，显示确定收货
            isDelivery = true;
            tv_goOK.setText("确定收货");
            tv_goOK.setBackgroundResource(R.drawable.bg_oval_blue);
            tv_goOK.setTextColor(getResources().getColor(R.color.colorAccent));
        }else {
            isDelivery = false;
            tv_goOK.setText("已收货");
            tv_goOK.setTextColor(getResources().getColor(R.color.color999));
            tv_goOK.setBackgroundResource(R.drawable.bg_oval_hui);
        }
        dismissLoad();
    }

    @Override
    protected void setOnCreateContentView() {
        // The layout must be set before initView calls findViewById, which returns null for views
        // not yet inflated.
        setContentView(R.layout.activity_start_receive);
        Intent intent = getIntent();
        // Kept as the context for requests, toasts and the ApplyActivity intent inside anonymous
        // callbacks.
        activity  = this;
        id  = intent.getStringExtra("id");

    }

    @Override
    protected void initView() {
        tv_deductible_amount = (TextView) findViewById(R.id.tv_deductible_amount);//优惠价
        tv_totalPrice = (TextView) findViewById(R.id.tv_totalPrice);
        tv_goOK = (TextView) findViewById(R.id.tv_goOK);
        mLoadListView = (ListView) findViewById(R.id.mLoadListView);
        tv_orderNumber = (TextView) findViewById(R.id.tv_orderNumber);//订单编号
        tv_creationTime = (TextView) findViewById(R.id.tv_creationTime);//创建时间
        tv_sendType = (TextView) findViewById(R.id.tv_sendType);//送货方式
        tv_takeGoodsUserName = (TextView) findViewById(R.id.tv_takeGoodsUserName);//提货人名
        tv_takeGoodsUserPhone = (TextView) findViewById(R.id.tv_takeGoodsUserPhone);//提货人电话
        tv_takeGoodsUserAddress = (TextView) findViewById(R.id.tv_takeGoodsUserAddress);//提货人地址
        tv_goodsMoney = (TextView) findViewById(R.id.tv_goodsMoney);//商品总价
        tv_goodsfreight = (TextView) findViewById(R.id.tv_goodsfreight);//运费
        tv_actualPayment = (TextView) findViewById(R.id.tv_actualPayment);//实际付款

        ll_refund_money = (LinearLayout) findViewById(R.id.ll_refund_money);//退款的LL
        tv_refundMoney = (TextView) findViewById(R.id.tv_refundMoney);//退款金额
    }

    @Override
    protected void initData() {
        // Starts the detail request; the views are filled later, through the handler.
        getJSON();

    }

    @Override
    protected void initClick() {
        // Taps do nothing unless isDelivery is true. After a successful confirm it is false, so
        // further taps send no second request.
        tv_goOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isDelivery){//已发货时才能变成已收货
                    getOkSou();
                }
            }
        });

    }



    /**
     * Creates the adapter only once, over whatever orderDetailVoList holds at that moment; later
     * calls only notify it. onDestroy and onActivityResult set mAdapter to null so that the next
     * reply builds an adapter over the new list.
     */
    private void setData() {

        if (mAdapter==null){
            mAdapter = new MyAdaper<ItemGoodsBean>(orderDetailVoList,R.layout.item_order_within) {
                @Override
                public void bindView(ViewHolder holder, final ItemGoodsBean obj, final int position) {
                    holder.setImageyuan(R.id.tv_goodsImg,obj.getGoodsImg());
                    holder.setText(R.id.tv_goodsName,obj.getGoodsName());
                    holder.setText(R.id.tv_goodsMoney,"￥"+obj.getGoodsMoney());
                    holder.setText(R.id.tv_goodsNumber,"X"+obj.getGoodsNumber());

                    // The action button is shown on every row.
                    holder.setVisibility(R.id.ll_btn_xq,View.VISIBLE);
                    // For example, an item with status 103402 shows "退款成功" and also reveals the
                    // order-level refund row with mArrayList's refund_fee. One refunded item is
                    // enough to show the total refund for the whole order.
                    switch (obj.getRefund_status()) {//申请售后状态（0：用户未申请退款、103401：申请中、103402：申请成功、103403：申请拒绝）
                        case 0:
                            holder.setText(R.id.tv_btn,"申请退款");
                            break;
                        case 103401:
                            holder.setText(R.id.tv_btn,"申请中...");
                            break;
                        case 103402:
                            holder.setText(R.id.tv_btn,"退款成功");
                            ll_refund_money.setVisibility(View.VISIBLE);//退款LL
                            tv_refundMoney.setText("￥"+mArrayList.get(0).getRefund_fee());//退款金额，显示总的退款金额；
                            break;
                        case 103403:
                            holder.setText(R.id.tv_btn,"拒绝退款");
                            break;
                    }
                    // Reads obj's status at tap time. 0 opens ApplyActivity, 103401 shows a toast,
                    // 103402 shows the refund row, and 103403 has no action.
                    holder.setOnClickListener(R.id.tv_btn, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            switch (obj.getRefund_status()){
                                case 0:
                                    Intent intent = new Intent(activity, ApplyActivity.class);
                                    List<ItemGoodsBean>  lstBean = new ArrayList<>();
                                    // Passes a new bean with six fields copied from the row,
                                    // wrapped in a one-item list as the "lstBean" extra, together
                                    // with the row position. Request code 1 matches the check in
                                    // onActivityResult.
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
                                    startActivityForResult(intent,1);
                                    break;
                                case 103401:
                                    toastWk("申请中，请耐心等待！");
                                    break;
                                case 103402:
                                    ll_refund_money.setVisibility(View.VISIBLE);//退款LL
                                    tv_refundMoney.setText(mArrayList.get(0).getRefund_fee());//退款金额
                                    break;
                            }
                        }
                    });
                }
            };
        }else {
            mAdapter.notifyDataSetChanged();
        }

        // Set on every call, so the list always shows whichever adapter mAdapter holds now.
        mLoadListView.setAdapter(mAdapter);

        // dismissLoad is also called in setData0 and in each request's onFinished.
        dismissLoad();
    }


    @Override
    protected void onDestroy() {
        // Empties the static list and drops the static adapter. The next opening of this screen
        // then starts with no order at index 0 and builds its own adapter over its own list.
        super.onDestroy();
        if (mArrayList!=null){
            mArrayList.clear();
        }
        if (orderDetailVoList!=null){
            orderDetailVoList.clear();
        }
        if (mAdapter!=null){
            mAdapter = null;
        }
    }


    //请求接口
    private void getJSON() {
        // GETs "/orderStatusInfo" with orderId. The keys data, orderInfo and productInfo are
        // required: if one is missing, getJSONObject or getJSONArray throws, and the catch shows
        // "加载失败，请重试".
        showLoad();
        RequestParams params = AllPublic.getParamsProduct(activity,"/orderStatusInfo",false);
        params.addParameter("orderId",id);
        Log.d("@@", "params: "+params);
        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                Log.d("待收货详情", result);
                // A reply that comes after onDestroy cleared the static list is dropped.
                if (activity.isDestroyed()) {
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Compared as a string. Android's JSONObject.getString turns a numeric 0 into
                    // "0", so either form counts as success.
                    String code = jsonObject.getString("code");

                    if (code.equals("0")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONObject orderInfo = data.getJSONObject("orderInfo");

                        // Every orderInfo field is optional. An absent key keeps the default of 0
                        // or "", so a missing orderStatus reads as 0 and the button shows "已收货".
                        int channel =0;
                        if(orderInfo.has("channel")){
                            channel =orderInfo.getInt("channel");
                        }
                        int orderStatus =0;
                        if(orderInfo.has("orderStatus")){
                            orderStatus =orderInfo.getInt("orderStatus");
                        }
                        String orderid ="";
                        if(orderInfo.has("order_code")){
                            orderid =orderInfo.getString("order_code");
                        }
                        String cmIndate ="";
                        if(orderInfo.has("cmIndate")){
                            cmIndate =orderInfo.getString("cmIndate");
                        }
                        String refund_fee ="";
                        if(orderInfo.has("refund_fee")){
                            refund_fee =orderInfo.getString("refund_fee");
                        }
                        String addr_name ="";
                        if(orderInfo.has("addr_name")){
                            addr_name =orderInfo.getString("addr_name");
                        }
                        String addr_tel ="";
                        if(orderInfo.has("addr_tel")){
                            addr_tel =orderInfo.getString("addr_tel");
                        }
                        String addr_txt ="";
                        if(orderInfo.has("addr_txt")){
                            addr_txt =orderInfo.getString("addr_txt");
                        }
                        String receivingWay ="";
                        if(orderInfo.has("receivingWay")){
                            receivingWay =orderInfo.getString("receivingWay");
                        }
                        // The keys map under different names: total_product becomes the order
                        // money (goods total), money becomes totalPrice, and orderJs becomes the
                        // actual payment.
                        String total_product ="";
                        if(orderInfo.has("total_product")){
                            total_product =orderInfo.getString("total_product");
                        }
                        String freight ="";
                        if(orderInfo.has("freight")){
                            freight =orderInfo.getString("freight");
                        }
                        String totalPrice ="";//总价
                        if(orderInfo.has("money")){
                            totalPrice =orderInfo.getString("money");
                        }
                        String deductibleAmount ="";//优惠价
                        if(orderInfo.has("deductible_amount")){
                            deductibleAmount =orderInfo.getString("deductible_amount");
                        }
                        String actualPayment  ="";//实际付款
                        if(orderInfo.has("orderJs")){
                            actualPayment =orderInfo.getString("orderJs");
                        }

                        MyOrder myOrder = new MyOrder();
                        myOrder.setRefund_fee(refund_fee);
                        myOrder.setTotalPrice(totalPrice);
                        myOrder.setOrder_status(orderStatus);
                        myOrder.setOrder_codeId(orderid);
                        myOrder.setOrder_time(cmIndate);
                        myOrder.setOrder_money(total_product);
                        myOrder.setFreight(freight);
                        myOrder.setAddr_name(addr_name);
                        myOrder.setAddr_tel(addr_tel);
                        myOrder.setAddr_txt(addr_txt);
                        myOrder.setReceivingWay(receivingWay);

                        myOrder.setDeductibleAmount(deductibleAmount);
                        myOrder.setActualPayment(actualPayment);


                        JSONArray productInfo = data.getJSONArray("productInfo");
                        // A new list is made for each reply. An adapter built earlier still holds
                        // the previous list instance.
                        orderDetailVoList = new ArrayList<ItemGoodsBean>();
                        for (int j = 0; j < productInfo.length(); j++) {
                            ItemGoodsBean mItemGoodsBean = new ItemGoodsBean();
                            JSONObject sBean = productInfo.getJSONObject(j);

                            String product_name ="";
                            if(sBean.has("product_name")){
                                product_name =sBean.getString("product_name");
                            }
                            int product_nums =0;
                            if(sBean.has("product_nums")){
                                product_nums =sBean.getInt("product_nums");
                            }
                            String product_logo ="";
                            if(sBean.has("product_logo")){
                                product_logo =sBean.getString("product_logo");
                            }
                            // price_js, not a key named after price_pf, fills the goods money.
                            String price_pf ="";
                            if(sBean.has("price_js")){
                                price_pf =sBean.getString("price_js");
                            }
                            String order_pro_id ="";
                           if( sBean.has("order_pro_id")){
                               order_pro_id =sBean.getString("order_pro_id");
                           }
                            // An absent refund_status becomes 0, which shows "申请退款" and opens
                            // ApplyActivity on tap.
                            int refundStatus =0;
                            if( sBean.has("refund_status")){
                                refundStatus = sBean.getInt("refund_status");
                            }


                            mItemGoodsBean.setOrder_pro_id(order_pro_id);
                            mItemGoodsBean.setRefund_status(refundStatus);

                            mItemGoodsBean.setGoodsMoney(price_pf);
                            mItemGoodsBean.setGoodsName(product_name);
                            mItemGoodsBean.setGoodsNumber(product_nums);
                            mItemGoodsBean.setGoodsImg(product_logo);
                            orderDetailVoList.add(mItemGoodsBean);
                        }
                        myOrder.setBeanGoodsList(orderDetailVoList);
                        // Appended, not replaced. setData0 reads index 0, so this reply is shown
                        // only if the list was empty before.
                        mArrayList.add(myOrder);

                        // The views are filled through the handler, not by direct calls here.
                        handler.sendEmptyMessage(1);
                    } else {
                        // For a non-"0" code, the server's message is shown. No handler message is
                        // sent, so the header and list stay unfilled.
                        Toast.makeText(activity, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Covers bad JSON, missing required keys and type errors from getInt.
                    toastWk("加载失败，请重试");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.d("待收货详情-第二个", ""+ex );
                ex.printStackTrace();
                toastWk("加载失败，请重试");

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Log.d("待收货详情-第三个", ""+cex );
            }

            @Override
            public void onFinished() {
                Log.d("待收货详情-第四个", "onFinished");
                // Runs after success, error or cancel, so the loading view is dismissed in each
                // case.
                dismissLoad();
            }
        });

    }

    private void getOkSou() {
        showLoad();
        // The same order id is sent, here under the key "id".
        RequestParams params = AllPublic.getParamsProduct(activity,"/confirmReceipt",false);
        params.addParameter("id",id);
        Log.d("@@", "params: "+params);
        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                Log.d("确定收货", result);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.getString("code");

                    if (code.equals("0")) {
                        // Repeats setData0's non-shipped branch, so the button turns grey and
                        // inert without a new fetch.
                        isDelivery = false;
                        toastWk("已收货");
                        tv_goOK.setText("已收货");
                        tv_goOK.setTextColor(getResources().getColor(R.color.color999));
                        tv_goOK.setBackgroundResource(R.drawable.bg_oval_hui);
                        // Announces the confirmation with two broadcasts, one for each action
                        // constant.
                        sendBR();
                        sendBR2();

                        dismissLoad();
                    } else {
                        Toast.makeText(activity, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Parse failures here are only printed; unlike getJSON, no toast is shown.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.d("确定收货-第二个", ""+ex );
                ex.printStackTrace();
                toastWk("确定收货失败，请重试");

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Log.d("确定收货-第三个", ""+cex );
            }

            @Override
            public void onFinished() {
                Log.d("确定收货-第四个", "onFinished");
                dismissLoad();
            }
        });

    }


    /**
     * Implicit broadcast with action MBroadcastReceiver100 and no extras.
     */
    public void sendBR() {
        LogWk("确定收货发送广播");
        Intent intent = new Intent();
        intent.setAction(Constants.MBroadcastReceiver100);
        sendBroadcast(intent);
    }

    /**
     * Same as sendBR, but with action MBroadcastReceiver000.
     */
    public void sendBR2() {
        LogWk("确定收货发送广播");
        Intent intent1 = new Intent();
        intent1.setAction(Constants.MBroadcastReceiver000);
        sendBroadcast(intent1);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 for request 1 reloads; any other result leaves the screen as it is.
        if (requestCode == 1 && resultCode == 1) {//申请退款
            if (mArrayList!=null){
                // Empties the static list so that the refetched order lands at index 0, where
                // setData0 reads it.
                mArrayList.clear();
            }
            if (orderDetailVoList!=null){
                orderDetailVoList.clear();
            }
            // The list keeps the old adapter until the reply, so the adapter tells it that its data is gone.
            if (mAdapter!=null){
                mAdapter.notifyDataSetChanged();
                mAdapter = null;
            }
            // The new reply rebuilds the list and, because mAdapter is now null, a new adapter
            // through the handler.
            getJSON();

        }
    }
}
