/*
 * Loads one user's orders page by page from the /allOrderInfo endpoint, filtered by a fixed order
 * status, and shows them in a pull-to-refresh list. getJSON sends the request for the current
 * page. Its callback parses each record into a MyOrder with its ItemGoodsBean items, appends it to
 * the static mArrayList and posts a message to handler. The handler then shows the empty state or
 * the failure state, or calls loadData to attach or notify ParentAdapter. Pull-down resets to page
 * 1 and clears the rows before loading, and pull-up moves to the next page unless the last page
 * came back short. A broadcast for Constants.MBroadcastReceiver100 reloads from page one through
 * upView.
 */
package com.solrinex.wk.main.tab4.allorder.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.solrinex.wk.R;
import com.solrinex.wk.base.BaseActivity;
import com.solrinex.wk.base.BaseFragment;
import com.solrinex.wk.config.Config;
import com.solrinex.wk.main.tab4.allorder.adapter.ParentAdapter;
import com.solrinex.wk.main.tab4.allorder.entity.ItemGoodsBean;
import com.solrinex.wk.main.tab4.allorder.entity.MyOrder;
import com.solrinex.wk.utils.AllPublic;
import com.solrinex.wk.utils.Constants;
import com.solrinex.wk.utils.ToastUtils;
import com.solrinex.wk.widget.wkpulltorefreshlayout.BaseRefreshListener;
import com.solrinex.wk.widget.wkpulltorefreshlayout.PullToRefreshLayout;
import com.solrinex.wk.widget.wkpulltorefreshlayout.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class Order04Fragment extends BaseFragment {
    private ParentAdapter parentAdapter;
    /**
     * Static, so the rows are shared by every instance of this class and outlive a single
     * fragment; onDestroy and upView clear it.
     */
    public static ArrayList<MyOrder> mArrayList = new ArrayList<>();
    /**
     * Reassigned for each parsed order, so after a load it holds only the last order's items.
     */
    List<ItemGoodsBean> orderDetailVoList;
    private Context context;
    BaseActivity activity;

    private ListView mLoadListView;
    private PullToRefreshLayout mPullToRefreshLayout;
    /**
     * Sent as currentPage; it starts at 1 and only loadMore increments it.
     */
    private int page = 1;
    /**
     * Records which gesture started the load: 0 the first load, 1 pull-down, 2 pull-up. loadData
     * uses it to close the matching header or footer.
     */
    private int refresh = 0;
    /**
     * Set once a page returns fewer than Config.ROWS records; while it is set, loadMore sends no
     * request.
     */
    private boolean isWU = false;

    @Override
    protected void initView(View mRootView) {
        // getJSON reads the user id through activity, so this setup must run before initData
        // triggers the first request.
        context = getContext();
        activity = (BaseActivity) getActivity();
        mLoadListView = (ListView) mRootView.findViewById(R.id.mLoadListView);
        mPullToRefreshLayout = (PullToRefreshLayout) mRootView.findViewById(R.id.activity_list);
        mLoadListView.setDivider(new ColorDrawable(getResources().getColor(R.color.white)));
        mLoadListView.setDividerHeight(DisplayUtil.dp2Px(getActivity(), 4.0F));

        mBroadcastReceiver = new MBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.MBroadcastReceiver100);
        // Registered on the host activity here and unregistered in onDestroy, so the two calls
        // must stay paired.
        mActivity.registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    protected void initData() {
        getJSON();
    }

    @Override
    protected void initClick() {
        mPullToRefreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                refresh = 1;
                page = 1;
                // The rows are cleared and the adapter is notified before the request, so the list
                // empties at once and the new page one is not appended to old rows.
                if (orderDetailVoList != null) {
                    orderDetailVoList.clear();
                }
                mArrayList.clear();
                if (parentAdapter != null) {
                    parentAdapter.notifyDataSetChanged();
                }
                isWU = false;
                getJSON();
            }

            @Override
            public void loadMore() {
                // With isWU set, no request is made; after a short toast the layout goes to state
                // 4. For example, with Config.ROWS of 10, a page of 7 records stops further
                // loading.
                if (isWU) {
                    ToastUtils.showShortToast(context, "暂无更多");
                    mPullToRefreshLayout.showView(4);
                } else {
                    refresh = 2;
                    page++;
                    getJSON();
                }
            }
        });
    }

    @Override
    protected int setLayoutResouceId() {
        return R.layout.fragment_order02;
    }

    private void getJSON() {
        // State 1 is shown while the request runs; the handler later moves the layout to 0, 2 or
        // 3.
        mPullToRefreshLayout.showView(1);
        RequestParams params = AllPublic.getParamsProduct(activity, "/allOrderInfo", false);
        params.addParameter("cmUserId", activity.getUser_2().getUid());
        params.addParameter("currentPage", page);
        params.addParameter("pageSize", Config.ROWS);
        // A fixed status filter, so only orders with this one status are listed.
        params.addParameter("orderStatus", 103502);
        Log.d("@@", "params: " + params);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("待收货", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.getString("code");
                    if (code.equals("0")) {
                        JSONArray records = jsonObject.getJSONArray("data");
                        // A short page marks the end. A full page leaves isWU false, so an exactly
                        // full last page needs one more request before loading stops.
                        if (records.length() < Config.ROWS) {
                            isWU = true;
                        }
                        for (int i = 0; i < records.length(); i++) {
                            JSONObject object = records.getJSONObject(i);

                            // Missing optional fields default to an empty string or 0 instead of
                            // failing.
                            String id = object.has("id") ? object.getString("id") : "";
                            String orderid = object.has("order_code") ? object.getString("order_code") : "";
                            int order_status = object.has("order_status") ? object.getInt("order_status") : 0;
                            int order_type = object.has("order_type") ? object.getInt("order_type") : 0;
                            String cmIndate = object.has("cmIndate") ? object.getString("cmIndate") : "";
                            String money = object.has("money") ? object.getString("money") : "";
                            String deductibleAmount = object.has("deductible_amount") ? object.getString("deductible_amount") : "";
                            String actualPayment = object.has("orderJs") ? object.getString("orderJs") : "";

                            MyOrder myOrder = new MyOrder();
                            myOrder.setDeductibleAmount(deductibleAmount);
                            myOrder.setActualPayment(actualPayment);
                            myOrder.setId(id);
                            myOrder.setOrder_codeId(orderid);
                            myOrder.setOrder_time(cmIndate);
                            myOrder.setOrder_money(money);
                            myOrder.setOrder_type(order_type);
                            myOrder.setOrder_status(order_status);

                            // Unlike the fields above, productInfo is required. getJSONArray
                            // throws when it is absent, the catch posts message 3, and orders
                            // parsed earlier in this page stay in mArrayList.
                            JSONArray productInfo = object.getJSONArray("productInfo");
                            orderDetailVoList = new ArrayList<>();
                            for (int j = 0; j < productInfo.length(); j++) {
                                ItemGoodsBean mItemGoodsBean = new ItemGoodsBean();
                                JSONObject sBean = productInfo.getJSONObject(j);

                                String product_name = sBean.has("name") ? sBean.getString("name") : "";
                                int product_nums = sBean.has("product_nums") ? sBean.getInt("product_nums") : 0;
                                String product_picture = sBean.has("product_picture") ? sBean.getString("product_picture") : "";
                                String price_js = sBean.has("price_js") ? sBean.getString("price_js") : "";

                                mItemGoodsBean.setGoodsMoney(price_js);
                                mItemGoodsBean.setGoodsName(product_name);
                                mItemGoodsBean.setGoodsNumber(product_nums);
                                mItemGoodsBean.setGoodsImg(product_picture);
                                orderDetailVoList.add(mItemGoodsBean);
                            }
                            myOrder.setBeanGoodsList(orderDetailVoList);
                            mArrayList.add(myOrder);
                        }
                        // Posted only after every record is added, so the handler sees the whole
                        // page.
                        handler.sendEmptyMessage(1);
                    } else {
                        // A non-"0" code shows the server message and ends in showView(3), as a
                        // failure does.
                        Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        handler.sendEmptyMessage(3);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any parse error, including a missing code or data field, ends in the failure
                    // state.
                    handler.sendEmptyMessage(3);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.d("待收货-第二个", "" + ex);
                ex.printStackTrace();
                handler.sendEmptyMessage(3);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                // A cancelled request posts no message, so the layout state is left as it is.
                Log.d("待收货-第三个", "" + cex);
            }

            @Override
            public void onFinished() {
                Log.d("待收货-第四个", "onFinished");
            }
        });

    }

    private void loadData() {
        // The first successful load, or the first after upView, creates and sets the adapter;
        // other loads only notify the existing one.
        if (parentAdapter == null) {
            parentAdapter = new ParentAdapter(mArrayList, context);
            mLoadListView.setAdapter(parentAdapter);
        } else {
            parentAdapter.notifyDataSetChanged();
        }

        // On the first load refresh is 0, so neither the header nor the footer is closed.
        if (refresh == 1) {
            mPullToRefreshLayout.finishRefresh();
        } else if (refresh == 2) {
            mPullToRefreshLayout.finishLoadMore();
        }
        mPullToRefreshLayout.showView(0);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static list so a later instance of this fragment starts empty.
        if (mArrayList != null) {
            mArrayList.clear();
        }
        if (orderDetailVoList != null) {
            orderDetailVoList.clear();
        }
        if (parentAdapter != null) {
            parentAdapter = null;
        }
        // Unregistering a receiver that is not registered throws, so this relies on initView
        // having run.
        mActivity.unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Created without a looper argument, so messages run on the looper of the thread that built
     * the fragment. Every list and layout change after a request goes through here.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // An empty list after parsing shows state 2 instead of building the adapter,
                    // for example a pull-down whose page one has no records. On a pull-up the
                    // earlier rows keep the list non-empty, so a zero-record page still goes to
                    // loadData.
                    if (mArrayList.size() == 0) {
                        handler.sendEmptyMessage(2);
                    } else {
                        loadData();
                    }
                    break;
                case 2:
                    mPullToRefreshLayout.finishRefresh();
                    mPullToRefreshLayout.showView(2);
                    break;
                case 3:
                    //结束下拉刷新或上拉加载（头尾都收起）
                    mPullToRefreshLayout.finishRefresh();
                    mPullToRefreshLayout.showView(3);
                    break;
            }
            super.handleMessage(msg);
        }
    };
    MBroadcastReceiver mBroadcastReceiver;

    /**
     * Receives the broadcast registered in initView and reloads the list from page one.
     */
    public class MBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("ContentValues", "MBroadcastReceiver: 确定收货接收广播");
            upView();
        }
    }

    /**
     * Reloads after the broadcast: clears the rows and drops the adapter so loadData sets a new
     * one, and starts again at the first page.
     */
    private void upView() {
        if (mArrayList != null) {
            mArrayList.clear();
        }
        if (orderDetailVoList != null) {
            orderDetailVoList.clear();
        }
        if (parentAdapter != null) {
            parentAdapter = null;
        }
        // Resets paging so the reload starts at page one and loadMore can request again.
        page = 1;
        isWU = false;
        getJSON();
    }
}
