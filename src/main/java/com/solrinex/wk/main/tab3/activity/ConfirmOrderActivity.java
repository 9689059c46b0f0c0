/*
 * Shows an order confirmation screen for one product and turns it into a server order. The
 * launching intent supplies the product id, image, name, unit price, quantity, goods total and
 * freight as strings. initData renders these and then calls getJSON, which loads the user's
 * shipping addresses and hands the parsed list to the handler; the handler either shows the
 * empty-address prompt or the first address. Tapping the prompt opens the address picker, and its
 * result in onActivityResult replaces the shown address and shipAddressId. Submitting calls
 * getXiadan, which posts the order with the current shipAddressId and, on success, opens the
 * payment screen and closes this one.
 */
package com.solrinex.wk.main.tab3.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solrinex.wk.R;
import com.solrinex.wk.base.BaseActivity;
import com.solrinex.wk.main.tab4.address.AddressAllActivity;
import com.solrinex.wk.main.tab4.address.entity.Address;
import com.solrinex.wk.pay.PayActivity;
import com.solrinex.wk.utils.AllPublic;
import com.solrinex.wk.utils.Constants;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

//确认订单
public class ConfirmOrderActivity extends BaseActivity {
    /**
     * Static, so the list outlives this screen and is shared with any other instance; getJSON
     * clears it before refilling it, and loadAddrssData reads only index 0.
     */
    public static ArrayList<Address> mArrayListAddress = new ArrayList<>();
    private BaseActivity activity;

    //商品信息
    private TextView tv_priceNumber;//购买数量
    private TextView tv_priceNew;//新价格
    private TextView iv_CommodityName;//商品名称
    private ImageView iv_CommodityImg;//商品图片
    private TextView tv_total;//合计


    /**
     * Always two decimals with at least one integer digit: 15.5 prints "15.50" and 0.5 prints
     * "0.50".
     */
    DecimalFormat df = new DecimalFormat("######0.00");
    /**
     * Address id sent with the order; it stays empty until getJSON finds an address or the picker
     * returns one.
     */
    private String shipAddressId = "";

    private LinearLayout ll_Address_n;//地址为空
    private LinearLayout ll_Address_p;

    private TextView tv_goPay;//提交订单

    private TextView tv_title;


//    地址信息
    private TextView tv_addressName;//收货人姓名
    private TextView tv_addressPhone;//收货人电话
    private TextView tv_address;//收货地址

    private TextView tv_goodsMoney;//商品金额
    private TextView tv_goodsfreight;//运费
    int type=0;

    ArrayList<String> cartIdList = new ArrayList<>();

    /**
     * Sent as the order's price field and shown as the unit price; it is not multiplied by the
     * quantity anywhere in this class.
     */
    private String tmpTotal = "";//最终价格
    private String tmpFreight="";//运费
    /**
     * Goods amount as received; used for display and for the total, never recomputed from price
     * times quantity here.
     */
    private String total = "";//商品总价
    private String commodityImg = "";//商品图片
    private String commodityName = "";//商品名称
    private String priceNumber = "";//购买数量
    private String goods_id="";//商品id

    @Override
    protected void setOnCreateContentView() {
        setContentView(R.layout.activity_confirm_order2);
        activity=this;

        // Every field comes from a string extra; an absent extra leaves the field null, replacing
        // its empty default.
        Intent intent = getIntent();
        goods_id=intent.getStringExtra("goods_id");//商品id
        commodityImg = intent.getStringExtra("commodityImg");//商品图片
        commodityName = intent.getStringExtra("commodityName");//商品名称
        tmpFreight = intent.getStringExtra("tmpFreight");//运费
        tmpTotal = intent.getStringExtra("zuizhongPrice");//最终价格
        priceNumber = intent.getStringExtra("number");//购买数量
        total = intent.getStringExtra("zongji");//商品总价

    }

    /**
     * Relies on initView having already bound the views. The freight check compares text: an empty
     * or "0" freight shows free shipping and a total equal to the goods amount, while any other
     * text, even "0.00", takes the second branch and is added as a number.
     */
    @Override
    protected void initData() {
        //填充数据
        //商品金额
        tv_goodsMoney.setText("￥" + AllPublic.priceGSH(total));
        if(tmpFreight.equals("")|| tmpFreight.equals("0")){
            //运费
            tv_goodsfreight.setText("包邮");
            //合计
            tv_total.setText("￥" + AllPublic.priceGSH(total));

        }else{
            //运费
            tv_goodsfreight.setText("￥" + AllPublic.priceGSH(tmpFreight));
            //合计
            double totalWithFreight = Double.parseDouble( tmpFreight)+Double.parseDouble(total);
            // Freight and goods total are parsed and summed as doubles, then formatted with df:
            // freight "8" and total "12.5" give "￥20.50".
            tv_total.setText("￥" + df.format(totalWithFreight));
        }

        //商品图片
        Glide.with(this).load(Constants.HTTPIMG + commodityImg).into(iv_CommodityImg);
        //商品名称
        iv_CommodityName.setText(commodityName);
        //最终单价
        tv_priceNew.setText("￥" + AllPublic.priceGSH(tmpTotal));
        //买下数量
        tv_priceNumber.setText("X" + priceNumber);
//    地址信息

        getJSON();
    }

    @Override
    protected void initView() {
        //商品信息
        tv_priceNumber = (TextView) findViewById(R.id.tv_priceNumber);
        tv_priceNew = (TextView) findViewById(R.id.tv_priceNew);
        iv_CommodityName = (TextView) findViewById(R.id.iv_CommodityName);
        iv_CommodityImg = (ImageView) findViewById(R.id.iv_CommodityImg);
        tv_total = (TextView) findViewById(R.id.tv_total);


        //标题
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("确认订单");

//    地址信息
        tv_addressName = (TextView) findViewById(R.id.tv_addressName);
        tv_addressPhone = (TextView) findViewById(R.id.tv_addressPhone);
        tv_address = (TextView) findViewById(R.id.tv_address);
        ll_Address_p = (LinearLayout) findViewById(R.id.ll_Address_p);
        ll_Address_n = (LinearLayout) findViewById(R.id.ll_Address_n);

        //底部金额信息
        tv_goodsMoney = (TextView) findViewById(R.id.tv_goodsMoney);
        tv_goodsfreight = (TextView) findViewById(R.id.tv_goodsfreight);
        tv_goPay = (TextView) findViewById(R.id.tv_goPay);
    }

    @Override
    protected void initClick() {

        ll_Address_n.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, AddressAllActivity.class);
                intent.putExtra("type", 1);
                startActivityForResult(intent, 1);
            }
        });
        //提交订单
        tv_goPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getXiadan();
            }
        });

    }

    /**
     * 查询我的收货地址
     */
    public void getJSON() {
        // The loading indicator opened here is closed by the callback paths below.
        showLoad();
        RequestParams params = AllPublic.getParams(activity, "/showShipAddress", true);
        // Addresses are requested for the uid returned by getUser_2.
        params.addParameter("cmUserId", getUser_2().getUid());
        Log.d("查询收货地址", "getJSON: " + params);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("查询收货地址：", result);
                try {

                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.getString("code");
                    // Only code "0" counts as success; any other code shows the text held under
                    // the JSON key named by the errMsg string resource.
                    if (code.equals("0")) {

                        JSONArray records = jsonObject.getJSONArray("data");
                        // Cleared before parsing so that a repeated call does not append
                        // duplicates to the shared static list.
                        mArrayListAddress.clear();
                        for (int r = 0; r < records.length(); r++) {
                            Address shipAddress = new Address();
                            JSONObject object = records.getJSONObject(r);
                            //地址id
                            String id = "";
                            // Each field is optional; a missing key leaves the empty string set
                            // just above.
                            if (object.has("id")) {
                                id = object.getString("id");
                            }
                            //省
                            String province = "";
                            if (object.has("province")) {
                                province = object.getString("province");
                            }
                            //市
                            String city = "";
                            if (object.has("city")) {
                                city = object.getString("city");
                            }
                            //区县
                            String town = "";
                            if (object.has("town")) {
                                town = object.getString("town");
                            }
                            //详细地址
                            String address = "";
                            if (object.has("address")) {
                                address = object.getString("address");
                            }
//                          姓名
                            String name = "";
                            if (object.has("shipName")) {
                                name = object.getString("shipName");
                            }
                            //电话
                            String phone = "";
                            if (object.has("shipTel")) {
                                phone = object.getString("shipTel");
                            }
//                             是否默认
                            int def = 100902;
                            if (object.has("isDefault")) {
                                def = object.getInt("isDefault");
                            }
                            shipAddress.setProvince(province);
                            shipAddress.setTown(town);
                            shipAddress.setCity(city);
                            shipAddress.setDef(def);
                            shipAddress.setId(id);
                            shipAddress.setAddress(address);
                            shipAddress.setName(name);
                            shipAddress.setPhone(phone);
                            mArrayListAddress.add(shipAddress);
                        }
                        // Panel switching is deferred to the handler with message 1, after the
                        // whole list is built. A parse error throws before this line, so no
                        // message is sent and both address panels keep their current visibility.
                        handler.sendEmptyMessage(1);

                    } else {
                        toastWk(jsonObject.getString(getResources().getString(R.string.errMsg)));

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismissLoad();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                dismissLoad();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                dismissLoad();
            }

            @Override
            public void onFinished() {
                dismissLoad();
            }
        });
    }

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates this activity instance.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
//              地址集合
                case 1:
                    // An empty list shows the prompt that opens the address picker; otherwise the
                    // filled panel shows the first address.
                    if (mArrayListAddress.size() == 0) {
                        ll_Address_n.setVisibility(View.VISIBLE);
                        ll_Address_p.setVisibility(View.GONE);
                    } else {
                        ll_Address_n.setVisibility(View.GONE);
                        ll_Address_p.setVisibility(View.VISIBLE);
                        loadAddrssData();
                    }
                break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 显示第一个收货地址
     */
    private void loadAddrssData() {
        // Uses the first entry in server order rather than searching for a default flag. Its id
        // becomes shipAddressId, so a submit made without opening the picker uses this address.
        // The address line joins province, city, town and street with no separators.
        shipAddressId = mArrayListAddress.get(0).getId();
        tv_addressName.setText(mArrayListAddress.get(0).getName());
        tv_addressPhone.setText(mArrayListAddress.get(0).getPhone());
        tv_address.setText(mArrayListAddress.get(0).getProvince()
                + mArrayListAddress.get(0).getCity() + mArrayListAddress.get(0).getTown()+ mArrayListAddress.get(0).getAddress());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //选择地址返回
        if (requestCode == 1 && resultCode == 1) {
            // The returned address is shown as one prebuilt string rather than rebuilt from parts,
            // and the returned shipAddressId overrides the one set by getJSON.
            String name=data.getStringExtra("name");
            String phone=data.getStringExtra("phone");
            String address=data.getStringExtra("address");
            shipAddressId=data.getStringExtra("shipAddressId");
            tv_addressName.setText(name);
            tv_addressPhone.setText(phone);
            tv_address.setText(address);
            // The panels are switched here as well, because the picker can only be opened from
            // ll_Address_n.
            ll_Address_n.setVisibility(View.GONE);
            ll_Address_p.setVisibility(View.VISIBLE);
        }

    }
    /**
     * 提交订单
     */
    public void getXiadan(){
        showLoad();
        // Order requests use getParamsProductOrder and send the whole payload as a single body
        // parameter wrapped by jsonDesPackaging, unlike the address query, which adds plain
        // parameters.
        RequestParams params = AllPublic.getParamsProductOrder(activity, "/saveProductOrder", false);
        try {
            org.json.JSONObject body = new org.json.JSONObject();
            body.put("cmUserId", activity.getUser_2().getUid());
            // Values are sent as the strings received, including an empty shipAddressId when no
            // address was loaded or picked.
            body.put("shipAddressId", shipAddressId);
            body.put("productId", goods_id);
            body.put("productNum", priceNumber);
            body.put("price", tmpTotal);
            body.put("freight", tmpFreight);
            params.addParameter("body", AllPublic.jsonDesPackaging(body));
        } catch (JSONException e) {
            // If building the body fails, the request is still posted, but without the body
            // parameter.
            e.printStackTrace();
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String rawResult) {
                // The raw response goes through jsonDesDecode before it is parsed as JSON.
                String result = AllPublic.jsonDesDecode(rawResult);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.getString("code");
                    if (code.equals("0")) {
                        // Any field missing from data becomes an empty string and is passed on
                        // as-is to PayActivity.
                        JSONObject data=jsonObject.getJSONObject("data");
                        String orderCode = "";
                        if (data.has("orderCode")) {
                            orderCode = data.getString("orderCode");
                        }
                        String orderId = "";
                        if (data.has("id")) {
                            orderId = data.getString("id");
                        }
                        String money = "";
                        if (data.has("money")) {
                            money = data.getString("money");
                        }
                        String deductibleAmount = "";
                        if (data.has("deductibleAmount")) {
                            deductibleAmount = data.getString("deductibleAmount");
                        }
                        String shiji = "";
                        if (data.has("actualPayment")) {
                            shiji = data.getString("actualPayment");
                        }
                        Intent intent = new Intent(activity, PayActivity.class);
                        intent.putExtra("orderId", orderId);
                        intent.putExtra("orderCode", orderCode);
                        intent.putExtra("money", money);
                        intent.putExtra("deductibleAmount", deductibleAmount);
                        // The actual payment amount travels to PayActivity under the extra key
                        // "shiji".
                        intent.putExtra("shiji", shiji);
                        startActivity(intent);
                        // Finishing removes the confirmation screen, so going back from payment
                        // does not return here to submit again.
                        finish();
                    } else {
                        toastWk(jsonObject.getString(getResources().getString(R.string.errMsg)));

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // A failure to parse a response tells the user to retry; a nonzero code is
                    // handled above and shows the server's own message instead.
                    toastWk("提交订单失败，请重试");
                }
                dismissLoad();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                dismissLoad();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                dismissLoad();
            }

            @Override
            public void onFinished() {
                dismissLoad();
            }
        });

    }

}
