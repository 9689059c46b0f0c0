/*
 * Shows the order-confirmation screen for a checkout from the shopping cart and turns it into a
 * placed order. On start, two independent posts run. One loads the user's shipping addresses. The
 * other sends the cart ids and gets back the product list with the subtotal, freight and total.
 * Each success sends a Handler message (1 for addresses, 2 for products) that fills the matching
 * part of the screen. Tapping an address panel opens AddressAllActivity, and its result replaces
 * the chosen address. The pay button posts the cart ids, address id, subtotal and freight, then
 * opens PayActivity and closes this screen.
 */
package com.solrinex.wk.main.tab3.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.solrinex.wk.R;
import com.solrinex.wk.base.BaseActivity;
import com.solrinex.wk.main.tab2.entity.Commodity;
import com.solrinex.wk.main.tab4.address.AddressAllActivity;
import com.solrinex.wk.main.tab4.address.entity.Address;
import com.solrinex.wk.pay.PayActivity;
import com.solrinex.wk.utils.AllPublic;
import com.solrinex.wk.utils.DesUtils;
import com.solrinex.wk.widget.adapter.MyAdaper;
import com.solrinex.wk.widget.adapter.ViewHolder;
import com.solrinex.wk.widget.customview.MyListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ConfirmOrderCartActivity extends BaseActivity {

    /**
     * Holds this same instance, used as the Context for intents and request params inside the
     * anonymous listeners and callbacks.
     */
    private BaseActivity activity;

    private TextView tv_total, tv_goodsMoney, tv_goodsfreight, tv_title;
    private LinearLayout ll_Address_p, ll_Address_n;
    private MyListView mLoadListView;
    private TextView tv_addressName, tv_addressPhone, tv_address;

    /**
     * Subtotal and freight strings copied from the confirmMultiOrders response; getXiadan sends
     * them back as given, so they stay empty strings until that response has succeeded.
     */
    private String tmpTotal = "";
    private String tmpFreight = "";
    /**
     * Static, so the list is shared by every instance of this screen; getJSON clears and refills
     * it on each successful address load.
     */
    public static ArrayList<Address> mArrayListAddress = new ArrayList<>();
    /**
     * Set either from the first loaded address or from the address picker's result; getXiadan
     * sends whatever value it holds when pay is tapped, even if it is still empty.
     */
    private String shipAddressId = "";
    /**
     * Defaults to 1 when the intent has no "type" extra. Only type 1 reads the cart id list and
     * lets the pay button place an order.
     */
    int type = 0;
    ArrayList<String> cartIdList = new ArrayList<>();

    private TextView tv_goPay;

    /**
     * 显示数据
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // An empty list shows the "no address" panel. Otherwise the filled panel shows
                    // the first record as returned, whatever its isDefault value.
                    if (mArrayListAddress.size() == 0) {
                        ll_Address_n.setVisibility(View.VISIBLE);
                        ll_Address_p.setVisibility(View.GONE);
                    } else {
                        ll_Address_n.setVisibility(View.GONE);
                        ll_Address_p.setVisibility(View.VISIBLE);
                        loadAddrssData();
                    }
                    break;

                case 2:
                    loadData();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void setOnCreateContentView() {
        setContentView(R.layout.activity_confirm_order);
        activity = this;
        Intent intent = getIntent();
        // Missing extra falls back to 1, so a plain launch is treated as a cart checkout and
        // expects "cartIdList" to be present.
        type = intent.getIntExtra("type", 1);
        if (type == 1) {
            cartIdList = intent.getStringArrayListExtra("cartIdList");
        }
    }

    @Override
    protected void initView() {
        tv_total = (TextView) findViewById(R.id.tv_total);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("确认订单");

        tv_addressName = (TextView) findViewById(R.id.tv_addressName);
        tv_addressPhone = (TextView) findViewById(R.id.tv_addressPhone);
        tv_address = (TextView) findViewById(R.id.tv_address);
        ll_Address_p = (LinearLayout) findViewById(R.id.ll_Address_p);
        ll_Address_n = (LinearLayout) findViewById(R.id.ll_Address_n);

        mLoadListView = (MyListView) findViewById(R.id.mLoadListView);
        tv_goodsMoney = (TextView) findViewById(R.id.tv_goodsMoney);
        tv_goodsfreight = (TextView) findViewById(R.id.tv_goodsfreight);
        tv_goPay = (TextView) findViewById(R.id.tv_goPay);
    }

    @Override
    protected void initData() {
        // The two requests are started back to back and do not wait on each other, so either the
        // addresses or the products may appear first.
        getJSON();
        getShop();
    }


    @Override
    protected void initClick() {
        //没有地址
        ll_Address_n.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, AddressAllActivity.class);
                intent.putExtra("type", 1);
                startActivityForResult(intent, 1);
            }
        });
        //有地址
        ll_Address_p.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, AddressAllActivity.class);
                intent.putExtra("type", 1);
                startActivityForResult(intent, 1);
            }
        });

        tv_goPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For any type other than 1, tapping pay does nothing.
                if (type == 1) {
                    getXiadan();
                }
            }
        });

    }

    public void getJSON() {

        // Posts the user's uid to /showShipAddress. Unlike the order requests, this body is not
        // passed through DesUtils, and the response is parsed without jsonDesDecode.
        RequestParams params = AllPublic.getParams(activity, "/showShipAddress", true);
        params.addParameter("cmUserId", getUser_2().getUid());
        Log.d("查询收货地址", "getJSON: " + params);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("查询收货地址：", result);
                try {
                    //结果数据
                    org.json.JSONObject jsonObject = new org.json.JSONObject(result);
                    String code = jsonObject.getString("code");
                    // The server reports success as the string "0". Any other code shows the error
                    // text, read from the JSON field whose name comes from the errMsg string
                    // resource.
                    if (code.equals("0")) {
                        //数据段
                        org.json.JSONArray records = jsonObject.getJSONArray("data");
                        // Cleared only after a successful code, so a failed request keeps the
                        // previous addresses.
                        mArrayListAddress.clear();

                        for (int i = 0; i < records.length(); i++) {

                            Address shipAddress = new Address();
                            org.json.JSONObject object = records.getJSONObject(i);

                            // Each field falls back to an empty string when its key is absent, so
                            // a partial record still becomes an Address rather than aborting the
                            // loop.
                            String id = "";
                            if (object.has("id")) {
                                id = object.getString("id");
                            }
                            String province = "";
                            if (object.has("province")) {
                                province = object.getString("province");
                            }

                            String city = "";
                            if (object.has("city")) {
                                city = object.getString("city");
                            }
                            String town = "";
                            if (object.has("town")) {
                                town = object.getString("town");
                            }
                            String address = "";
                            if (object.has("address")) {
                                address = object.getString("address");
                            }

                            String name = "";
                            if (object.has("shipName")) {
                                name = object.getString("shipName");
                            }

                            String phone = "";
                            if (object.has("shipTel")) {
                                phone = object.getString("shipTel");
                            }

                            // Used as the stored value when the record has no isDefault field.
                            int isDefault = 100902;
                            if (object.has("isDefault")) {
                                isDefault = object.getInt("isDefault");
                            }


                            shipAddress.setProvince(province);
                            shipAddress.setTown(town);
                            shipAddress.setCity(city);
                            shipAddress.setDef(isDefault);
                            shipAddress.setId(id);
                            shipAddress.setAddress(address);
                            shipAddress.setName(name);
                            shipAddress.setPhone(phone);

                            mArrayListAddress.add(shipAddress);
                        }

                        handler.sendEmptyMessage(1);
                    } else {
                        //错误描述
                        toastWk(jsonObject.getString(getResources().getString(R.string.errMsg)));
                    }
                } catch (Exception e) {
                    // A parse failure partway through leaves the list partly filled and sends no
                    // message, so the panels keep their layout state.
                    e.printStackTrace();
                }

            }


            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 加载地址数据
     */
    private void loadAddrssData() {
        // Builds the display address by joining province, city, town and street with no
        // separators. For example, "A", "B", "C" and "D" become "ABCD".
        shipAddressId = mArrayListAddress.get(0).getId();
        tv_addressName.setText(mArrayListAddress.get(0).getName());
        tv_addressPhone.setText(mArrayListAddress.get(0).getPhone());
        tv_address.setText(mArrayListAddress.get(0).getProvince() + mArrayListAddress.get(0).getCity() + mArrayListAddress.get(0).getTown() + mArrayListAddress.get(0).getAddress());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 from the picker counts, which is not RESULT_OK (-1). Cancelling the
        // picker leaves the current address and id untouched.
        if (requestCode == 1 && resultCode == 1) {
            String name = data.getStringExtra("name");
            String phone = data.getStringExtra("phone");
            String address = data.getStringExtra("address");
            // The picker supplies a ready-made address line plus its id, so the static address
            // list is not consulted or changed here.
            shipAddressId = data.getStringExtra("shipAddressId");

            tv_addressName.setText(name);
            tv_addressPhone.setText(phone);
            tv_address.setText(address);

            ll_Address_n.setVisibility(View.GONE);
            ll_Address_p.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Backing list shared with the adapter, which binds this same reference, so
     * notifyDataSetChanged sees rows appended by getShop.
     */
    private ArrayList<Commodity> commodityList = new ArrayList<>();

    //获取商品详情列表
    public void getShop() {
        showLoad();

        // The JSON body with the uid and cart ids is passed through DesUtils.strEnc with its three
        // keys and sent as the single "body" parameter.
        RequestParams params = AllPublic.getParamsProductOrder(activity, "/confirmMultiOrders", false);

        try {
            com.alibaba.fastjson.JSONObject body = new com.alibaba.fastjson.JSONObject();
            body.put("cmUserId", activity.getUser_2().getUid());
            body.put("shopCarList", cartIdList);


            Log.e("Classify_allTypeFragment1", "JOSN封装:" + body.toJSONString());
            Log.e("Classify_allTypeFragment1", "JOSN封装:" + body.toString());

            /********  Des加密  ********/
            DesUtils desObj = new DesUtils();
            String encrypted = desObj.strEnc(body.toString(), DesUtils.key1, DesUtils.key2, DesUtils.key3);

            Log.e("Classify_allTypeFragment1", "JOSN封装--加密:" + encrypted);

            params.addParameter("body", encrypted);

        } catch (JSONException e1) {
            e1.printStackTrace();
        }


        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String rawResult) {
                // The reply is first run through AllPublic.jsonDesDecode, and the decoded text is
                // then parsed as JSON.
                String result = AllPublic.jsonDesDecode(rawResult);
                try {
                    org.json.JSONObject jsonObject = new org.json.JSONObject(result);
                    if (jsonObject.getString("code").equals("0")) {
                        org.json.JSONObject data = jsonObject.getJSONObject("data");
                        org.json.JSONArray objects = data.getJSONArray("productList");


                        // Rows are appended without clearing the list first, so each successful
                        // call adds the returned products after any already present.
                        for (int i = 0; i < objects.length(); i++) {
                            Commodity commodity = new Commodity();

                            org.json.JSONObject object = objects.getJSONObject(i);
                            String id = "";
                            if (object.has("id")) {
                                id = object.getString("id");
                            }
                            String productImage = "";
                            if (object.has("productImage")) {
                                productImage = object.getString("productImage");
                            }
                            String productName = "";
                            if (object.has("productName")) {
                                productName = object.getString("productName");
                            }
                            String productPrice = "";
                            if (object.has("productPrice")) {
                                productPrice = object.getString("productPrice");
                            }

                            String productNum = "";
                            if (object.has("productNum")) {
                                productNum = object.getString("productNum");
                            }

                            commodity.setCommodityID(id);
                            commodity.setCommodityImg(productImage);
                            commodity.setCommodityName(productName);
                            commodity.setPriceNew(productPrice);
                            commodity.setProductNum(productNum);
                            commodityList.add(commodity);
                        }


                        // The same three totals are shown with a currency prefix. For example, a
                        // tmpTotal of "12.50" displays as "￥：12.50" and a total of "15.00" as
                        // "总计￥：15.00".
                        tmpTotal = data.getString("tmpTotal");
                        tmpFreight = data.getString("freightTotal");

                        tv_goodsMoney.setText("￥：" + data.getString("tmpTotal"));
                        tv_goodsfreight.setText("￥：" + data.getString("freightTotal"));
                        tv_total.setText("总计￥：" + data.getString("total"));

                        // Sent only after the totals are set, so a missing "total" key throws
                        // before this line and the list is never shown.
                        handler.sendEmptyMessage(2);
                    } else {
                        toastWk(jsonObject.getString(getResources().getString(R.string.errMsg)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Runs after both success and caught parse errors, so the loading indicator is
                // dismissed either way.
                dismissLoad();
            }


            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                dismissLoad();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                dismissLoad();
            }

            @Override
            public void onFinished() {
                dismissLoad();
            }
        });
    }

    /**
     * 显示商品
     */
    private MyAdaper<Commodity> mAdapter;

    /**
     * The first call creates the adapter over commodityList and attaches it. Later calls only
     * refresh it, since the adapter already holds the list.
     */
    private void loadData() {
        if (mAdapter == null) {
            mAdapter = new MyAdaper<Commodity>(commodityList, R.layout.shop_list) {
                @Override
                public void bindView(ViewHolder holder, Commodity obj, int position) {
                    holder.setImageyuan(R.id.iv_CommodityImg, obj.getCommodityImg());
                    holder.setText(R.id.iv_CommodityName, obj.getCommodityName());
                    // The price is formatted by AllPublic.priceGSH, and the quantity is shown with
                    // an "X" prefix. For example, a productNum of "2" displays as "X2".
                    holder.setText(R.id.tv_priceNew, "￥" + AllPublic.priceGSH(obj.getPriceNew()));
                    holder.setText(R.id.tv_priceNumber, "X" + obj.getProductNum());
                }
            };
            mLoadListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the list on destroy drops the product rows along with the adapter reference.
        if (commodityList != null) {
            commodityList.clear();
        }
        if (mAdapter != null) {
            mAdapter = null;
        }
    }

    /**
     * Places the order. It uses the cart ids from the intent, the selected shipAddressId, and the
     * subtotal and freight strings kept from getShop, all wrapped with DesUtils like the
     * confirmation request.
     */
    public void getXiadan() {
        showLoad();
        RequestParams params = AllPublic.getParamsProductOrder(activity, "/saveProductOrderFromShopCar", false);

        try {
            com.alibaba.fastjson.JSONObject body = new com.alibaba.fastjson.JSONObject();
            body.put("cmUserId", activity.getUser_2().getUid());
            body.put("shopCarList", cartIdList);
            body.put("shipAddressId", shipAddressId);
            body.put("tmpTotal", tmpTotal);
            body.put("tmpFreight", tmpFreight);


            Log.e("Classify_allTypeFragment1", "JOSN封装:" + body.toJSONString());
            Log.e("Classify_allTypeFragment1", "JOSN封装:" + body.toString());

            /********  Des加密  ********/
            DesUtils desObj = new DesUtils();
            String encrypted = desObj.strEnc(body.toString(), DesUtils.key1, DesUtils.key2, DesUtils.key3);

            Log.e("Classify_allTypeFragment1", "JOSN封装--加密:" + encrypted);

            params.addParameter("body", encrypted);

        } catch (JSONException e1) {
            e1.printStackTrace();
        }


        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String rawResult) {
                String result = AllPublic.jsonDesDecode(rawResult);
                try {
                    org.json.JSONObject jsonObject = new org.json.JSONObject(result);
                    // On success, the order id, code and amounts are read, each falling back to an
                    // empty string when missing, and passed to PayActivity.
                    if (jsonObject.getString("code").equals("0")) {
                        org.json.JSONObject data = jsonObject.getJSONObject("data");

                        String orderCode = "";
                        if (data.has("orderCode")) {
                            orderCode = data.getString("orderCode");
                        }
                        String id = "";
                        if (data.has("id")) {
                            id = data.getString("id");
                        }
                        String money = "";
                        if (data.has("money")) {
                            money = data.getString("money");
                        }
                        String deductibleAmount = "";
                        if (data.has("deductibleAmount")) {
                            deductibleAmount = data.getString("deductibleAmount");
                        }
                        String actualPayment = "";
                        if (data.has("actualPayment")) {
                            actualPayment = data.getString("actualPayment");
                        }


                        Intent intent = new Intent(activity, PayActivity.class);
                        intent.putExtra("orderId", id);
                        intent.putExtra("orderCode", orderCode);
                        intent.putExtra("money", money);
                        intent.putExtra("deductibleAmount", deductibleAmount);
                        // The actual payment amount travels under the extra key "shiji", so
                        // PayActivity must read that key.
                        intent.putExtra("shiji", actualPayment);
                        startActivity(intent);

                        // Finishing removes the confirmation screen, so going back from
                        // PayActivity does not return to this already-submitted order.
                        finish();
                    } else {
                        // On a non-zero code the screen stays open, so the user can change the
                        // address and tap pay again.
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
            public void onCancelled(Callback.CancelledException cex) {
                dismissLoad();
            }

            @Override
            public void onFinished() {
                dismissLoad();
            }
        });
    }
}
