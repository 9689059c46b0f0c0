/*
 * Shows all of the signed-in user's orders (orderStatus 0) in a paged pull-to-refresh list.
 * getJSON asks /allOrderInfo for one page and turns each record and its productInfo array into a
 * MyOrder appended to the static mArrayList. It then posts a message, and handler either binds or
 * refreshes ParentAdapter through loadData or shows the empty or error view. Pull-down resets
 * page, isWU and the list before fetching; pull-up moves to the next page unless the last page
 * came back short. A broadcast on Constants.MBroadcastReceiver000 reloads from page 1 through
 * upView; the receiver is registered in initView and unregistered in onDestroy.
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

/**
 * 全部订单
 */
public class Order01Fragment extends BaseFragment {
    private ListView mLoadListView;

    private PullToRefreshLayout mPullToRefreshLayout;
    private Context context;
    /**
     * Static, so every instance of this fragment shares it and it outlives the view. ParentAdapter
     * holds this same list, which is why notifyDataSetChanged is enough after appending a page.
     */
    public static ArrayList<MyOrder> mArrayList = new ArrayList<MyOrder>();

    /**
     * After parsing, this points at the goods list of the last order on the last page only, not at
     * all goods.
     */
    List<ItemGoodsBean> orderDetailVoList;
    private ParentAdapter parentAdapter;

    MBroadcastReceiver mBroadcastReceiver;
    BaseActivity activity;

    //当前页数
    private int page = 1;
    //当前更新状态 1 下拉刷新  2 上拉加载
    private int refresh = 0;
    //控制上拉加载状态
    private boolean isWU = false;

    @Override
    protected void initView(View mRootView) {
        context = getContext();
        // Cast to BaseActivity because getJSON needs getUser_2() and passes the activity to
        // AllPublic.getParamsProduct.
        activity = (BaseActivity) getActivity();
        mLoadListView = (ListView) mRootView.findViewById(R.id.mLoadListView);
        mPullToRefreshLayout = (PullToRefreshLayout) mRootView.findViewById(R.id.activity_list);
        mLoadListView.setDivider(new ColorDrawable(getResources().getColor(R.color.white)));
        //两个ListViewItem的间隔
        mLoadListView.setDividerHeight(DisplayUtil.dp2Px(getActivity(), 4));
        mBroadcastReceiver = new MBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.MBroadcastReceiver000);
        // Each registration here must be matched by the unregisterReceiver call in onDestroy.
        mActivity.registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    protected void initData() {
        // The first fetch runs with page 1 and refresh 0, so loadData then calls neither
        // finishRefresh nor finishLoadMore.
        getJSON();
    }

    @Override
    protected void initClick() {
        mPullToRefreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                //下拉刷新模式  加载到第一页
                refresh = 1;
                // Pull-down always returns to page 1, and refresh = 1 makes loadData call
                // finishRefresh.
                page = 1;
                if (orderDetailVoList != null) {
                    orderDetailVoList.clear();
                }
                // The list is cleared and the adapter notified before the request, so the rows
                // disappear while the first page loads.
                mArrayList.clear();
                if (null != parentAdapter) {
                    parentAdapter.notifyDataSetChanged();
                }
                // Resetting isWU lets pull-up fetch again after a refresh that follows a short
                // last page.
                isWU = false;
                getJSON();
            }

            @Override
            public void loadMore() {
                // isWU is set when a page returned fewer than Config.ROWS records. For example,
                // with Config.ROWS of 10 and 7 records returned, any further pull-up only shows
                // the toast and showView(4) and sends no request.
                if (isWU) {
                    ToastUtils.showShortToast(context, "暂无更多");
                    mPullToRefreshLayout.showView(4);
                } else {
                    refresh = 2;
                    // page is raised before the request, so the call asks for the next page, and
                    // refresh = 2 makes loadData call finishLoadMore.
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

    //----------------------------------------获取数据------------------------------

    private void getJSON() {
        // showView(1) runs before every request; handler later switches to showView(0), (2) or
        // (3).
        mPullToRefreshLayout.showView(1);
        RequestParams params = AllPublic.getParamsProduct(activity, "/allOrderInfo", false);
        // The user id, page number, page size Config.ROWS and status 0 go in the GET query; status
        // 0 asks for orders of every status.
        params.addParameter("cmUserId", activity.getUser_2().getUid());
        //当前页数
        params.addParameter("currentPage", page);
        //每页显示多少条数据
        params.addParameter("pageSize", Config.ROWS);
        //订单状态   全部 0
        params.addParameter("orderStatus", 0);

        Log.d("@@", "params: " + params);
        // The request runs asynchronously. Results reach the list only through handler messages: 1
        // after parsing, 3 on a non-"0" code, a parse exception or onError.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("全部", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getString throws if "code" is missing, and the catch below turns that into
                    // message 3.
                    String code = jsonObject.getString("code");
                    // Any code other than "0" shows the server message and ends in state 3, as a
                    // failure does.
                    if (code.equals("0")) { //请求成功
                        JSONArray records = jsonObject.getJSONArray("data");
                        //不足一页则没有下一页数据
                        if (records.length() < Config.ROWS) {
                            isWU = true;
                        }

                        for (int i = 0; i < records.length(); i++) {
                            JSONObject object = records.getJSONObject(i);
                            // Missing scalar keys fall back to "" or 0, so a sparse record still
                            // becomes an order.
                            String id = object.has("id") ? object.getString("id") : "";
                            Log.e("ContentValues", (i + 1) + ": " + id);
                            String orderid = object.has("order_code") ? object.getString("order_code") : "";
                            Log.d("ContentValues", (i + 1) + ": " + orderid);
                            int order_status = object.has("order_status") ? object.getInt("order_status") : 0;
                            int order_type = object.has("order_type") ? object.getInt("order_type") : 0;
                            String cmIndate = object.has("cmIndate") ? object.getString("cmIndate") : "";
                            String money = object.has("money") ? object.getString("money") : "";//金额
                            String deductibleAmount = object.has("deductible_amount") ? object.getString("deductible_amount") : "";
                            // The actual payment is taken from the "orderJs" key.
                            String actualPayment = object.has("orderJs") ? object.getString("orderJs") : "";
                            //创建订单实体类
                            MyOrder myOrder = new MyOrder();
                            myOrder.setId(id);
                            myOrder.setDeductibleAmount(deductibleAmount);
                            myOrder.setActualPayment(actualPayment);
                            myOrder.setOrder_codeId(orderid);
                            myOrder.setOrder_time(cmIndate);
                            myOrder.setOrder_money(money);
                            myOrder.setOrder_type(order_type);
                            myOrder.setOrder_status(order_status);
                            // getJSONArray throws when "productInfo" is absent. That jumps to the
                            // catch and sends message 3, while orders already added from this page
                            // stay in mArrayList.
                            JSONArray itemInfos = object.getJSONArray("productInfo");
                            // A new list for each order, so the orders never share goods lists.
                            orderDetailVoList = new ArrayList<>();
                            //订单中的商品列表
                            for (int j = 0; j < itemInfos.length(); j++) {
                                ItemGoodsBean mItemGoodsBean = new ItemGoodsBean();
                                JSONObject sBean = itemInfos.getJSONObject(j);
                                //判空赋值
                                String product_name = sBean.has("name") ? sBean.getString("name") : "";
                                int product_nums = sBean.has("product_nums") ? sBean.getInt("product_nums") : 0;
                                String product_picture = sBean.has("product_picture") ? sBean.getString("product_picture") : "";
                                // The goods price comes from "price_js"; a missing name, count or
                                // picture becomes "" or 0.
                                mItemGoodsBean.setGoodsMoney(sBean.has("price_js") ? sBean.getString("price_js") : "");
                                mItemGoodsBean.setGoodsName(product_name);
                                mItemGoodsBean.setGoodsNumber(product_nums);
                                mItemGoodsBean.setGoodsImg(product_picture);
                                orderDetailVoList.add(mItemGoodsBean);
                            }
                            // The order keeps this exact list object, so later clears of
                            // orderDetailVoList also empty this order's goods.
                            myOrder.setBeanGoodsList(orderDetailVoList);
                            //添加到订单列表
                            mArrayList.add(myOrder);
                        }
                        //执行发送消息
                        handler.sendEmptyMessage(1);
                    } else {
                        Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        handler.sendEmptyMessage(3);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception while parsing, including a missing "data" array, ends in state
                    // 3.
                    handler.sendEmptyMessage(3);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.d("全部-第二个", ex + "");
                ex.printStackTrace();
                handler.sendEmptyMessage(3);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Log.d("全部-第三个", cex + "");
            }

            @Override
            public void onFinished() {
                Log.d("全部-第四个", "onFinished");
            }
        });
    }

    /**
     * Created with no Looper argument, so it posts to the looper of the thread that builds the
     * fragment, and the UI calls below run there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Checks the whole accumulated list, not just this page. If page 3 returns
                    // nothing while pages 1 and 2 hold orders, loadData still runs and the rows
                    // stay.
                    if (mArrayList.size() == 0) {
                        // An empty result is posted as a separate message 2 rather than handled
                        // inline.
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

    private void loadData() {
        //实例化adapter
        if (null == parentAdapter) {
            // The adapter is built once around mArrayList; later pages are appended to that same
            // list, so only notifyDataSetChanged is needed.
            parentAdapter = new ParentAdapter(mArrayList, context);
            mLoadListView.setAdapter(parentAdapter);
        } else {
            parentAdapter.notifyDataSetChanged();
        }

        //加载数据之后  重置加载状态   结束下拉刷新 或上拉加载
        if (refresh == 1) {
            // refresh still holds the last gesture, so a broadcast reload finishes with whatever
            // the previous pull did.
            mPullToRefreshLayout.finishRefresh();
        } else if (refresh == 2) {
            mPullToRefreshLayout.finishLoadMore();
        }
        // showView(0) follows every successful load that has rows.
        mPullToRefreshLayout.showView(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the static list here means the next instance of the fragment starts from an
        // empty list.
        if (mArrayList != null) mArrayList.clear();
        if (orderDetailVoList != null) orderDetailVoList.clear();
        if (parentAdapter != null) {
            // Dropping the adapter makes a later loadData build a new one and call setAdapter
            // again.
            parentAdapter = null;
        }
        mActivity.unregisterReceiver(mBroadcastReceiver);
    }

    //-----------------------------------------------------------------------------------------广播刷新
    private void upView() {
        //清除数据源，清除适配器缓存数据
        if (mArrayList != null) {
            // Unlike pull-down, the adapter is not notified. It is discarded instead, so the next
            // loadData attaches a fresh ParentAdapter to the same list.
            mArrayList.clear();
        }
        if (orderDetailVoList != null) {
            orderDetailVoList.clear();
        }
        if (parentAdapter != null) {
            parentAdapter = null;
        }
        //重新加载数据，从第一页起
        page = 1;
        // page and isWU are reset, but refresh is left as it was.
        isWU = false;
        getJSON();
    }

    public class MBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("ContentValues", "MBroadcastReceiver: 全部接收广播");
            // A dynamically registered receiver with no handler argument runs onReceive on the
            // main thread, so upView and getJSON start from there.
            upView();
        }
    }

}
