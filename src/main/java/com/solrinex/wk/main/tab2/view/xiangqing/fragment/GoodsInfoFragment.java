/*
 * Loads one product by its "goods_id" argument and lets a logged-in user buy it or add it to the
 * cart. initData posts the productInfo request. On code "0" the JSON is copied into a Goods and
 * stored in goods, and message 1 on the handler makes loadData fill the views. Until then goods is
 * null and both buttons do nothing. Buy opens PayDialog and passes the chosen quantity, unit price
 * and total to ConfirmOrderActivity. Add-to-cart opens AddCartDialog, posts addCart and then
 * broadcasts Constants.MBroadcastReceiverCart.
 */
package com.solrinex.wk.main.tab2.view.xiangqing.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solrinex.wk.R;
import com.solrinex.wk.base.BaseFragment;
import com.solrinex.wk.main.tab2.view.xiangqing.bean.Goods;
import com.solrinex.wk.main.tab3.activity.ConfirmOrderActivity;
import com.solrinex.wk.utils.AllPublic;
import com.solrinex.wk.utils.Constants;
import com.solrinex.wk.widget.dialog.AddCartDialog;
import com.solrinex.wk.widget.dialog.PayDialog;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 商品：图片、名称、批发阶梯价和起批量、库存、运费；立即购买、加入购物车
 */
public class GoodsInfoFragment extends BaseFragment {
    private ImageView iv_CommodityImg;//商品图片
    private TextView tv_goodsName;//商品名称
    private TextView tv_priceOne, tv_priceTwo, tv_priceThree;//三档批发价
    private TextView tv_originalPrice;//原价
    private TextView tv_inventory;//库存
    private TextView tv_freight;//运费
    private TextView tv_specifications;//规格
    private TextView tv_addCart;//加入购物车
    private TextView tv_buy;//立即购买

    private String goods_id = "";//商品id
    /**
     * Set only after a successful load. The click handlers test it for null, while loadData,
     * getImg, isFreeFreight and the dialogs assume it is set.
     */
    private Goods goods = null;//商品详情，加载成功前为空

    /**
     * Bound to the Looper of the thread that creates the fragment. Only what 1 is handled, and it
     * is sent just after goods is set.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //商品详情
                case 1:
                    loadData();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected int setLayoutResouceId() {
        return R.layout.fragment_goods_info;
    }

    @Override
    protected void initView(View mRootView) {
        iv_CommodityImg = (ImageView) findViewById(R.id.iv_CommodityImg);
        tv_goodsName = (TextView) findViewById(R.id.tv_goodsName);
        tv_priceOne = (TextView) findViewById(R.id.tv_priceOne);
        tv_priceTwo = (TextView) findViewById(R.id.tv_priceTwo);
        tv_priceThree = (TextView) findViewById(R.id.tv_priceThree);
        tv_originalPrice = (TextView) findViewById(R.id.tv_originalPrice);
        tv_inventory = (TextView) findViewById(R.id.tv_inventory);
        tv_freight = (TextView) findViewById(R.id.tv_freight);
        tv_specifications = (TextView) findViewById(R.id.tv_specifications);
        tv_addCart = (TextView) findViewById(R.id.tv_addCart);
        tv_buy = (TextView) findViewById(R.id.tv_buy);
    }

    @Override
    protected void initData() {
        if (getArguments() != null) {
            // With no arguments goods_id stays "", and that empty id is sent to productInfo.
            goods_id = getArguments().getString("goods_id");
        }
        // The request goes out as soon as the view is built, before initClick wires the buttons.
        getJSON();
    }

    @Override
    protected void initClick() {
        //立即购买
        tv_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The && stops at goods == null, so AllPublic.isLogin is consulted only once the
                // product has loaded.
                if (goods != null && AllPublic.isLogin(mActivity, mActivity)) {
                    showPay();
                }
            }
        });
        //加入购物车
        tv_addCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (goods != null && AllPublic.isLogin(mActivity, mActivity)) {
                    showAddCart();
                }
            }
        });
    }

    /**
     * 查询商品详情
     */
    public void getJSON() {
        // Each callback below calls dismissLoad, including onFinished, which xUtils runs after
        // success, error or cancel.
        mActivity.showLoad();
        RequestParams params = AllPublic.getParamsProduct(mActivity, "/productInfo", false);
        params.addParameter("id", goods_id);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("商品详情", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only code "0" counts as success. Any other code shows the text stored under
                    // the key named by R.string.errMsg.
                    if (jsonObject.getString("code").equals("0")) {
                        JSONObject object = jsonObject.getJSONObject("data");
                        Goods mGoods = new Goods();
                        // Every field goes through getStr, so a key missing from data becomes ""
                        // instead of throwing.
                        mGoods.setId(getStr(object, "id"));
                        mGoods.setPictureimage(getStr(object, "pictureimage"));
                        mGoods.setImage(getStr(object, "image"));
                        mGoods.setTitle(getStr(object, "title"));
                        mGoods.setWholesaleNumberOne(getStr(object, "wholesaleNumberOne"));
                        mGoods.setWholesaleNumberTwo(getStr(object, "wholesaleNumberTwo"));
                        mGoods.setWholesaleNumberThree(getStr(object, "wholesaleNumberThree"));
                        mGoods.setWholesalePriceOne(getStr(object, "wholesalePriceOne"));
                        mGoods.setWholesalePriceTwo(getStr(object, "wholesalePriceTwo"));
                        mGoods.setWholesalePriceThree(getStr(object, "wholesalePriceThree"));
                        mGoods.setOriginalPrice(getStr(object, "originalPrice"));
                        mGoods.setFreight(getStr(object, "freight"));
                        mGoods.setInventory(getStr(object, "inventory"));
                        mGoods.setAddress(getStr(object, "address"));
                        mGoods.setProSpecifications(getStr(object, "proSpecifications"));
                        mGoods.setSales(getStr(object, "sales"));
                        // goods is assigned before the message is sent, so loadData always finds
                        // it set.
                        goods = mGoods;
                        handler.sendEmptyMessage(1);
                    } else {
                        toastWk(jsonObject.getString(getResources().getString(R.string.errMsg)));
                    }
                } catch (Exception e) {
                    // A parse error is only logged; goods keeps its old value and the views are
                    // not filled.
                    e.printStackTrace();
                }
                mActivity.dismissLoad();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                mActivity.dismissLoad();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                mActivity.dismissLoad();
            }

            @Override
            public void onFinished() {
                mActivity.dismissLoad();
            }
        });
    }

    //缺少的字段记为空字符串
    private static String getStr(JSONObject object, String key) throws Exception {
        // has() checks only presence. A JSON null value comes back from getString as the text
        // "null", not "", so {"freight":null} gives "null".
        return object.has(key) ? object.getString(key) : "";
    }

    /**
     * 显示商品
     */
    private void loadData() {
        // The path from getImg is appended to Constants.HTTPIMG.
        Glide.with(mActivity).load(Constants.HTTPIMG + getImg()).into(iv_CommodityImg);
        tv_goodsName.setText(goods.getTitle());
        //每一档：起批量和这一档的单价
        tv_priceOne.setText(goods.getWholesaleNumberOne() + "件起  ￥" + AllPublic.priceGSH(goods.getWholesalePriceOne()));
        tv_priceTwo.setText(goods.getWholesaleNumberTwo() + "件起  ￥" + AllPublic.priceGSH(goods.getWholesalePriceTwo()));
        tv_priceThree.setText(goods.getWholesaleNumberThree() + "件起  ￥" + AllPublic.priceGSH(goods.getWholesalePriceThree()));
        tv_originalPrice.setText("原价：￥" + AllPublic.priceGSH(goods.getOriginalPrice()));
        // Strikes through the original price. ANTI_ALIAS_FLAG is included because setFlags
        // replaces the paint's whole flag set.
        tv_originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        tv_inventory.setText("库存：" + goods.getInventory());
        if (isFreeFreight()) {
            tv_freight.setText("运费：包邮");
        } else {
            tv_freight.setText("运费：￥" + AllPublic.priceGSH(goods.getFreight()));
        }
        tv_specifications.setText("规格：" + goods.getProSpecifications());
    }

    //主图，没有主图时用封面
    private String getImg() {
        // getStr turns a missing pictureimage into "", so the cover is used instead; pictureimage
        // "" with image "c.jpg" gives "c.jpg".
        return "".equals(goods.getPictureimage()) ? goods.getImage() : goods.getPictureimage();
    }

    //运费为空或为零即包邮
    private boolean isFreeFreight() {
        try {
            // "0" and "0.00" parse to 0 and count as free shipping; "8" does not.
            return Double.parseDouble(goods.getFreight()) == 0;
        } catch (NumberFormatException e) {
            // Text that is not a number, such as "" from getStr or "null", also counts as free
            // shipping.
            return true;
        }
    }

    /**
     * 立即购买：选好数量后去确认订单
     */
    private void showPay() {
        // Passes the three tier prices, then the three minimum quantities, from tier one to three.
        // The dialog reports back through the callback below.
        PayDialog.showSheet(mActivity, getImg(), goods.getTitle(),
                goods.getWholesalePriceOne(), goods.getWholesalePriceTwo(), goods.getWholesalePriceThree(),
                goods.getWholesaleNumberOne(), goods.getWholesaleNumberTwo(), goods.getWholesaleNumberThree(),
                new PayDialog.OnActionSheetSelected() {
                    @Override
                    public void onClick(int code, int number, double price, double total) {
                        //0 确定，1 减，2 加
                        if (code == 0) {
                            Intent intent = new Intent(mActivity, ConfirmOrderActivity.class);
                            intent.putExtra("goods_id", goods.getId());//商品id
                            intent.putExtra("commodityImg", getImg());//商品图片
                            intent.putExtra("commodityName", goods.getTitle());//商品名称
                            //确认订单页以 "0" 表示包邮
                            intent.putExtra("tmpFreight", isFreeFreight() ? "0" : goods.getFreight());//运费
                            // Numbers are sent as strings built by concatenation: a price of 2.5
                            // becomes "2.5", a number of 10 becomes "10" and a total of 25.0
                            // becomes "25.0".
                            intent.putExtra("zuizhongPrice", price + "");//最终单价
                            intent.putExtra("number", number + "");//购买数量
                            intent.putExtra("zongji", total + "");//商品总价
                            startActivity(intent);
                        }
                    }
                }, null);
    }

    /**
     * 加入购物车：选好数量后加到服务端购物车
     */
    private void showAddCart() {
        AddCartDialog.showSheet(mActivity, getImg(), goods.getTitle(),
                goods.getWholesalePriceOne(), goods.getWholesalePriceTwo(), goods.getWholesalePriceThree(),
                goods.getWholesaleNumberOne(), goods.getWholesaleNumberTwo(), goods.getWholesaleNumberThree(),
                new AddCartDialog.OnActionSheetSelected() {
                    @Override
                    public void onClick(int code, int number) {
                        // Only code 0 (confirm) sends the request; other codes are ignored.
                        if (code == 0) {
                            getAddCart(number);
                        }
                    }
                }, null);
    }

    /**
     * 加入购物车
     */
    public void getAddCart(int number) {
        mActivity.showLoad();
        RequestParams params = AllPublic.getParamsCart(mActivity, "/addCart", false);
        // merchantId is the uid of the user returned by the host activity's getUser_2.
        params.addParameter("merchantId", mActivity.getUser_2().getUid());
        params.addParameter("productId", goods.getId());
        params.addParameter("number", number);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("加入购物车", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // On code "0" the toast and the broadcast both run. Otherwise the server's
                    // message under the R.string.errMsg key is shown and nothing is broadcast.
                    if (jsonObject.getString("code").equals("0")) {
                        toastWk("加入购物车成功");
                        sendBR();
                    } else {
                        toastWk(jsonObject.getString(getResources().getString(R.string.errMsg)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mActivity.dismissLoad();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                mActivity.dismissLoad();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                mActivity.dismissLoad();
            }

            @Override
            public void onFinished() {
                mActivity.dismissLoad();
            }
        });
    }

    /**
     * 发送购物车广播
     */
    public void sendBR() {
        Intent intent = new Intent();
        // Implicit broadcast with action Constants.MBroadcastReceiverCart, which any receiver
        // registered for that action gets.
        intent.setAction(Constants.MBroadcastReceiverCart);
        mActivity.sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        // Drops a pending message 1, so loadData cannot touch the views after the fragment is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
