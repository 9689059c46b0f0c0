/*
 * Runs the shopping-cart tab: it picks one of three panels from the saved login state, loads the
 * cart rows from the server, and keeps the select-all box, total price and checkout count in step
 * with the user's choices. Cart rows live in one list that this fragment mutates in place; after
 * each change it notifies the adapter and calls statistics to recompute the totals. Quantity
 * changes and deletions are sent to the server first, and the local row changes only when the
 * reply's code is "0". A broadcast clears the list and re-runs initData through the handler, which
 * fetches the cart again.
 */
package com.solrinex.wk.main.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solrinex.wk.R;
import com.solrinex.wk.base.BaseFragment;
import com.solrinex.wk.entity.User;
import com.solrinex.wk.main.tab3.ShoppingCartAdapter;
import com.solrinex.wk.main.tab3.activity.ConfirmOrderCartActivity;
import com.solrinex.wk.main.tab3.entity.ShoppingCartBean;
import com.solrinex.wk.utils.AllPublic;
import com.solrinex.wk.utils.Constants;
import com.solrinex.wk.utils.SharePreferencesUser;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class TabFragment03 extends BaseFragment implements View.OnClickListener, ShoppingCartAdapter.CheckInterface, ShoppingCartAdapter.ModifyCountInterface {

    private static final String TAG = "ShoppingCartActivity";
    /**
     * Three panels, of which initData and initsetData show exactly one: ll_n when there is no
     * logged-in user, ll_0 when the loaded cart is empty, and ll_p for the cart list.
     */
    LinearLayout ll_0, ll_n, ll_p;
    //购物车商品
    ListView list_shopping_cart;
    //全选
    CheckBox ckAll;
    //合计和结算
    TextView tvShowPrice, tvSettlement;
    /**
     * Header button that toggles edit mode; its label is switched between "编辑" and "完成" in
     * onClick.
     */
    TextView btnEdit;
    //价格格式化
    static DecimalFormat df = new DecimalFormat("######0.00");

    private boolean mSelect;


    /**
     * Registered in initView and unregistered in onDestroy, so the two must stay paired.
     */
    MBroadcastReceiver mBroadcastReceiver;

    /**
     * Defers work to a later pass of the message queue: 1 builds the adapter after a load, 2
     * fetches the cart, and 3 re-runs the login check, which may fetch again. The broadcast
     * receiver sends 3, and the cart request sends 1 once its rows are parsed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    //设置adapter
                    initsetData();
                    break;
                case 2:
                    getCartList();
                    break;
                case 3:
                    initData();
                    break;
            }
        }
    };


    /**
     * True while edit mode is on; only the header button's click flips it.
     */
    private boolean flag = false;

    /**
     * Single source of cart rows for this fragment; getCartList appends to it, getDEL removes from
     * it, and selection and count changes edit its rows in place.
     */
    private List<ShoppingCartBean> shoppingCartBeanList = new ArrayList<>();
    /**
     * Derived values; statistics rebuilds both from scratch, so they are only current after it has
     * run.
     */
    private double totalPrice = 0.00;// 购买的商品总价
    private int totalCount = 0;// 选中的商品条数
    /**
     * Stays null until the first successful cart load reaches initsetData, so code that runs
     * earlier must check it.
     */
    private ShoppingCartAdapter shoppingCartAdapter;

    @Override
    protected void initView(View mRootView) {

        ckAll = (CheckBox) findViewById(R.id.ck_all);
        tvShowPrice = (TextView) findViewById(R.id.tv_show_price);
        tvSettlement = (TextView) findViewById(R.id.tv_settlement);
        btnEdit = (TextView) findViewById(R.id.bt_header_right);
        list_shopping_cart = (ListView) findViewById(R.id.list_shopping_cart);
        ll_n = (LinearLayout) findViewById(R.id.ll_n);
        ll_p = (LinearLayout) findViewById(R.id.ll_p);
        ll_0 = (LinearLayout) findViewById(R.id.ll_0);

        btnEdit.setOnClickListener(this);
        ckAll.setOnClickListener(this);
        tvSettlement.setOnClickListener(this);


        //注册购物车刷新广播接收器
        mBroadcastReceiver = new MBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.MBroadcastReceiverCart);
        // Registered on the host activity, not the fragment, so it must be unregistered from the
        // same activity in onDestroy.
        mActivity.registerReceiver(mBroadcastReceiver, intentFilter);

    }


    /**
     * Creates a fresh adapter on every successful load and hands it the shared list, then shows
     * ll_0 for an empty cart or ll_p otherwise. The adapter reports checkbox, count and delete
     * events back through the two interfaces set here.
     */
    private void initsetData() {
        //设置listview
        shoppingCartAdapter = new ShoppingCartAdapter(mActivity);
        shoppingCartAdapter.setCheckInterface(this);
        shoppingCartAdapter.setModifyCountInterface(this);
        list_shopping_cart.setAdapter(shoppingCartAdapter);
        shoppingCartAdapter.setShoppingCartBeanList(shoppingCartBeanList);

        if (shoppingCartBeanList.size() == 0) {
            ll_n.setVisibility(View.GONE);
            ll_0.setVisibility(View.VISIBLE);
            ll_p.setVisibility(View.GONE);
        } else {
            ll_n.setVisibility(View.GONE);
            ll_0.setVisibility(View.GONE);
            ll_p.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void initData() {

        // The stored user decides which panel shows. A null user or isLogin 0 shows the login
        // panel; isLogin 2 shows the list panel and fetches the cart; any other value leaves
        // visibility unchanged.
        User user = (User) SharePreferencesUser.getBean(mActivity, Constants.USER);
        Log.d("user", user + "");
        if (user == null) {
            ll_n.setVisibility(View.VISIBLE);
            ll_p.setVisibility(View.GONE);
            ll_0.setVisibility(View.GONE);
        } else {
            int isLogin = user.getIsLogin();
            if (isLogin == 0) {
                ll_n.setVisibility(View.VISIBLE);
                ll_p.setVisibility(View.GONE);
                ll_0.setVisibility(View.GONE);
            } else if (isLogin == 2) {
                ll_n.setVisibility(View.GONE);
                ll_0.setVisibility(View.GONE);
                ll_p.setVisibility(View.VISIBLE);
                getCartList();
            }
        }

    }

    @Override
    protected void initClick() {
        // Only the not-logged-in panel gets a click handler here; it passes the host activity to
        // AllPublic.isLogin in both arguments.
        ll_n.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //未登录
                AllPublic.isLogin(mActivity, mActivity);
            }
        });
    }

    @Override
    protected int setLayoutResouceId() {
        return R.layout.fragment_tab_fragment03;
    }

    /**
     * 去下单
     **/
    private void settlementOrder() {

        // Collects the server ids of every chosen row; these ids are all that
        // ConfirmOrderCartActivity receives, together with type 1.
        ArrayList<String> cartIdList = new ArrayList<>();

        for (ShoppingCartBean shoppingCartBean : shoppingCartBeanList) {
            boolean choosed = shoppingCartBean.isChoosed();

            if (choosed) {
                String shoppingName = shoppingCartBean.getShoppingName();
                int count = shoppingCartBean.getCount();
                double price = shoppingCartBean.getPrice();
                int size = shoppingCartBean.getDressSize();
                String attribute = shoppingCartBean.getAttribute();
                String id = shoppingCartBean.getId();
                cartIdList.add(id);
                Log.d(TAG, "" + id + "----id---" + shoppingName + "---" + count + "---" + price + "--size----" + size + "--attr---" + attribute);
            }
        }

        // Decides on totalCount rather than cartIdList, so it relies on statistics having run
        // after the latest selection change; with nothing chosen it only shows a toast.
        if (totalCount == 0) {
            toastWk("请选择商品");
        } else {
            Intent intent = new Intent(mActivity, ConfirmOrderCartActivity.class);
            intent.putExtra("type", 1);
            intent.putStringArrayListExtra("cartIdList", cartIdList);
            startActivity(intent);
        }

    }


    /**
     * 改变商品的选中状态
     *
     * @param groupPosition
     * @param isChecked
     */
    @Override
    public void checkGroup(int groupPosition, boolean isChecked) {
        // After one row changes, the select-all box is re-derived from all rows, so unticking any
        // single row also unticks it.
        shoppingCartBeanList.get(groupPosition).setChoosed(isChecked);
        if (isAllCheck())
            ckAll.setChecked(true);
        else
            ckAll.setChecked(false);
        shoppingCartAdapter.notifyDataSetChanged();
        statistics();
    }

    /**
     * Returns false at the first unchosen row; an empty list returns true.
     */
    private boolean isAllCheck() {

        for (ShoppingCartBean group : shoppingCartBeanList) {
            if (!group.isChoosed())
                return false;
        }
        return true;
    }


    /**
     * 统计操作: 先清空计数, 再遍历所有商品, 只对被选中的进行累加,
     * 最后刷新界面
     */
    public void statistics() {
        // Example: two chosen rows, one at price 12.5 with count 2 and one at 3.0 with count 1,
        // give totalPrice 28.0 and totalCount 2. The labels then read "合计:28.00" and "结算(2)".
        // totalCount counts rows, not units.
        totalCount = 0;
        totalPrice = 0.00;
        for (int i = 0; i < shoppingCartBeanList.size(); i++) {
            ShoppingCartBean shoppingCartBean = shoppingCartBeanList.get(i);

            if (shoppingCartBean.isChoosed()) {
                totalCount++;
                totalPrice += shoppingCartBean.getPrice() * shoppingCartBean.getCount();
            }

        }
        tvShowPrice.setText("合计:" + df.format(totalPrice));
        tvSettlement.setText("结算(" + totalCount + ")");
    }

    /**
     * 增加
     *
     * @param groupPosition 商品数据索引
     * @param showCountView 数量控件
     * @param isChecked     选中状态
     */
    @Override
    public void doIncrease(int groupPosition, View showCountView, boolean isChecked) {
        // Forwards the adapter's plus event to getJia; the count changes only after the server
        // accepts it.
        getJia(groupPosition, showCountView, isChecked);
    }

    /**
     * 删减
     *
     * @param groupPosition 商品数据索引
     * @param showCountView 产品数量
     * @param isChecked     选中状态
     */
    @Override
    public void doDecrease(int groupPosition, View showCountView, boolean isChecked) {
        // Forwards the adapter's minus event to getJian, which also waits for the server.
        getJian(groupPosition, showCountView, isChecked);
    }

    /**
     * 删除一条购物车记录
     *
     * @param groupPosition 商品列表索引
     */
    @Override
    public void childDelete(int groupPosition) {
        // Forwards the adapter's delete event to getDEL; the row is removed only after the server
        // confirms.
        getDEL(groupPosition);

    }

    /**
     * 全选和反选、结算、编辑
     *
     * @param view 点击的控件
     */
    @Override
    public void onClick(View view) {
        // For ck_all, the checkbox has already toggled itself when this runs, so the loops copy
        // its new state to every row. With an empty cart only statistics runs, which shows zero
        // totals.
        switch (view.getId()) {
            case R.id.ck_all:
                //购物车为空时不改变选中状态
                if (shoppingCartBeanList.size() == 0) {

                } else
                    //根据全选按钮的状态设置所有商品
                    if (ckAll.isChecked()) {
                        //全选
                        for (int i = 0; i < shoppingCartBeanList.size(); i++) {
                            shoppingCartBeanList.get(i).setChoosed(true);
                        }
                        shoppingCartAdapter.notifyDataSetChanged();

                    } else {
                        //全不选
                        for (int i = 0; i < shoppingCartBeanList.size(); i++) {
                            shoppingCartBeanList.get(i).setChoosed(false);
                        }
                        shoppingCartAdapter.notifyDataSetChanged();

                    }
                // Runs for both the empty and non-empty cases so the price and count labels always
                // match the rows.
                statistics();
                break;
            case R.id.tv_settlement:
                settlementOrder();
                break;

            case R.id.bt_header_right:           //编辑
                // flag true means edit mode: the header reads "完成" and the adapter gets
                // isShow(false). Toggling again restores "编辑" and isShow(true). Before the cart
                // has loaded (or while logged out) there is no list to edit.
                if (shoppingCartAdapter == null)
                    break;
                flag = !flag;
                if (flag) {
                    btnEdit.setText("完成");
                    shoppingCartAdapter.isShow(false);
                } else {
                    btnEdit.setText("编辑");
                    shoppingCartAdapter.isShow(true);
                }

                break;
            default:
                break;
        }
    }

    /**
     * Posts the host activity's merchant id to "/cartList". A code of "0" turns each record into a
     * ShoppingCartBean and then sends message 1. Any other code shows a toast read from the reply
     * under the key named by the errMsg string resource.
     */
    private void getCartList() {
        mActivity.showLoad();
        RequestParams params = AllPublic.getParamsCart(mActivity, "/cartList", false);
        //商户id
        params.addParameter("merchantId", mActivity.getUser_2().getUid());
        Log.d("QQ获取购物车", "getJSON: " + params);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("获取购物车：", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("code").equals("0")) {

                        JSONArray records = jsonObject.getJSONArray("data");
                        for (int i = 0; i < records.length(); i++) {
                            //商品实体类
                            ShoppingCartBean shoppingCartBean = new ShoppingCartBean();

                            JSONObject object = records.getJSONObject(i);

                            //购物车记录id
                            String id = "";
                            // Every field is optional in the reply: a missing id or name becomes
                            // "", a missing price becomes 0.0, a missing number becomes 0, and a
                            // missing picture becomes "".
                            if (object.has("id")) {
                                id = object.getString("id");
                            }
                            //商品名字
                            String shoppingName = "";
                            if (object.has("name"))
                                shoppingName = object.getString("name");
                            //商品单价
                            double price = 0.00;
                            if (object.has("price"))
                                price = object.getDouble("price");

                            //商品图片
                            String imageUrl = "";
                            if (object.has("product_picture"))
                                imageUrl = object.getString("product_picture");
                            //商品数量
                            int number = 0;
                            if (object.has("number"))
                                number = object.getInt("number");

                            shoppingCartBean.setShoppingName(shoppingName);
                            shoppingCartBean.setPrice(price);
                            shoppingCartBean.setId(id);
                            shoppingCartBean.setCount(number);
                            shoppingCartBean.setImageUrl(imageUrl);

                            shoppingCartBeanList.add(shoppingCartBean);
                        }
                        // The adapter is built through the handler only after all rows are added.
                        // A parse error part way through leaves the rows added so far in the list
                        // but sends no message.
                        handler.sendEmptyMessage(1);
                    } else {
                        mActivity.toastWk(jsonObject.getString(getResources().getString(R.string.errMsg)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // dismissLoad is called here and again in onFinished, so the loader is closed on
                // every outcome, including failure and cancel.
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
     * The index is captured when the request is sent and used again when the reply arrives, so the
     * row order must not change in between or a different row would be removed.
     */
    private void getDEL(final int position) {
        mActivity.showLoad();
        RequestParams params = AllPublic.getParamsCart(mActivity, "/delCart", false);
        params.addParameter("id", shoppingCartBeanList.get(position).getId());
        Log.d("删除一条购物车", "getJSON: " + params);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("删除一条购物车：", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("code").equals("0")) {

                        // Removes the row only after the server accepts the delete, then refreshes
                        // the list and totals.
                        shoppingCartBeanList.remove(position);
                        shoppingCartAdapter.notifyDataSetChanged();
                        statistics();
                    } else {
                        mActivity.toastWk(jsonObject.getString(getResources().getString(R.string.errMsg)));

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
     * Sends type 0 for this row's id to "/addOrsub". On success the row's unit price is replaced
     * by data.price from the reply, and its count goes up by one locally; the new count is not
     * read from the reply.
     */
    private void getJia(final int position, final View showCountView, final boolean isChecked) {
        mActivity.showLoad();
        RequestParams params = AllPublic.getParamsCart(mActivity, "/addOrsub", false);
        //添加0，减少1
        params.addParameter("type", 0);
        params.addParameter("id", shoppingCartBeanList.get(position).getId());
        Log.d("一条购物车--增加", "getJSON: " + params);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("一条购物车--增加：", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("code").equals("0")) {

                        JSONObject data = jsonObject.getJSONObject("data");
                        double price = data.getDouble("price");

                        ShoppingCartBean shoppingCartBean = shoppingCartBeanList.get(position);
                        int currentCount = shoppingCartBean.getCount();
                        currentCount++;
                        shoppingCartBean.setPrice(price);
                        shoppingCartBean.setCount(currentCount);
                        ((TextView) showCountView).setText(String.valueOf(currentCount));
                        shoppingCartAdapter.notifyDataSetChanged();
                        statistics();
                    } else {
                        mActivity.toastWk(jsonObject.getString(getResources().getString(R.string.errMsg)));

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
     * Sends type 1 for this row's id to "/addOrsub". On success the local count goes down by one
     * and the unit price is taken from data.price.
     */
    private void getJian(final int position, final View showCountView, final boolean isChecked) {
        mActivity.showLoad();
        RequestParams params = AllPublic.getParamsCart(mActivity, "/addOrsub", false);
        //添加0，减少1
        params.addParameter("type", 1);
        params.addParameter("id", shoppingCartBeanList.get(position).getId());
        Log.d("一条购物车--增加", "getJSON: " + params);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("一条购物车--增加：", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("code").equals("0")) {

                        JSONObject data = jsonObject.getJSONObject("data");
                        double price = data.getDouble("price");

                        ShoppingCartBean shoppingCartBean = shoppingCartBeanList.get(position);
                        int currentCount = shoppingCartBean.getCount();
                        // A local count of 1 is left as it is, so the shown count never drops
                        // below 1. This early return also skips the row's price update and the
                        // dismissLoad below, but onFinished still calls dismissLoad.
                        if (currentCount == 1) {
                            return;
                        } else {
                            currentCount--;
                            shoppingCartBean.setPrice(price);
                            shoppingCartBean.setCount(currentCount);
                            ((TextView) showCountView).setText(String.valueOf(currentCount));
                            shoppingCartAdapter.notifyDataSetChanged();
                            statistics();
                        }
                    } else {
                        mActivity.toastWk(jsonObject.getString(getResources().getString(R.string.errMsg)));
                        mActivity.toastWk(jsonObject.getString(getResources().getString(R.string.errMsg)));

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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initView on the same activity.
        mActivity.unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Handles the cart refresh broadcast by resetting this fragment's cart state and then
     * reloading it.
     */
    public class MBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "购物车: 接收广播");
            // Clears the old rows and refreshes before reloading. getCartList appends to this list,
            // so a reload without this clear would show every item twice.
            if (shoppingCartBeanList != null)
                shoppingCartBeanList.clear();
            // Unticks select-all and runs statistics on the now empty list, so the labels show
            // zero totals until the reload finishes.
            ckAll.setChecked(false);
            statistics();
            if (shoppingCartAdapter != null)
                shoppingCartAdapter.notifyDataSetChanged();

            // Message 3 re-runs initData through the handler, so login state is checked again
            // before the cart is fetched; a logged-out user gets the login panel and no request.
            handler.sendEmptyMessage(3);


        }
    }
}
