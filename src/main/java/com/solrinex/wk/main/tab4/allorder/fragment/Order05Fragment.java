/*
 * Shows a fixed list of orders in a pull-to-refresh list, built in memory instead of fetched.
 * getJSON appends two MyOrder objects, each with two ItemGoodsBean items, to the static mArrayList
 * and posts message 1 to handler. The handler calls loadData to attach or notify ParentAdapter, or
 * shows state 2 when the list is empty. Pull-down clears the list and builds it again, pull-up
 * appends two more orders, and tapping any row opens StartPaymentActivity.
 */
package com.solrinex.wk.main.tab4.allorder.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solrinex.wk.R;
import com.solrinex.wk.base.BaseActivity;
import com.solrinex.wk.base.BaseFragment;
import com.solrinex.wk.main.tab4.allorder.activity.StartPaymentActivity;
import com.solrinex.wk.main.tab4.allorder.adapter.ParentAdapter;
import com.solrinex.wk.main.tab4.allorder.entity.ItemGoodsBean;
import com.solrinex.wk.main.tab4.allorder.entity.MyOrder;
import com.solrinex.wk.utils.ToastUtils;
import com.solrinex.wk.widget.wkpulltorefreshlayout.BaseRefreshListener;
import com.solrinex.wk.widget.wkpulltorefreshlayout.PullToRefreshLayout;
import com.solrinex.wk.widget.wkpulltorefreshlayout.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class Order05Fragment extends BaseFragment {
    private ParentAdapter parentAdapter;
    /**
     * Static, so the rows are shared by all instances and kept across fragment recreation until
     * onDestroy clears them.
     */
    public static ArrayList<MyOrder> mArrayList = new ArrayList<>();
    /**
     * Reassigned for each built order, so it holds only the last order's two items.
     */
    List<ItemGoodsBean> orderDetailVoList;
    Context context;
    BaseActivity activity;

    private ListView mLoadListView;
    private PullToRefreshLayout mPullToRefreshLayout;
    private int page = 1;
    private int refresh = 0;
    private boolean isWU = false;

    @Override
    protected void initView(View mRootView) {
        context = getContext();
        activity = (BaseActivity) getActivity();
        mLoadListView = (ListView) mRootView.findViewById(R.id.mLoadListView);
        mPullToRefreshLayout = (PullToRefreshLayout) mRootView.findViewById(R.id.activity_list);
        mLoadListView.setDivider(new ColorDrawable(getResources().getColor(R.color.white)));
        mLoadListView.setDividerHeight(DisplayUtil.dp2Px(getActivity(), 4.0F));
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
                // Both lists are cleared before getJSON, so a pull-down always ends with exactly
                // two orders.
                refresh = 1;
                page = 1;
                orderDetailVoList.clear();
                mArrayList.clear();
                if (parentAdapter != null) {
                    parentAdapter.notifyDataSetChanged();
                }
                isWU = false;
                getJSON();
            }

            @Override
            public void loadMore() {
                // Each pull-up appends two more orders, taking the list from 2 to 4 to 6 rows.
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

        mLoadListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                Intent intent = new Intent(context, StartPaymentActivity.class);
                startActivity(intent);


            }

        });
    }


    @Override
    protected int setLayoutResouceId() {
        return R.layout.fragment_order05;
    }

    private void getJSON() {
        mPullToRefreshLayout.showView(1);
        // Each call builds two identical orders with a total of 100, each holding two items priced
        // 50 with quantity 1. It appends them, so the list grows on every call.
        for (int i = 0; i < 2; i++) {
            orderDetailVoList = new ArrayList<>();
            MyOrder myOrder = new MyOrder();
            myOrder.setOrder_codeId("20180120123123");
            myOrder.setOrder_time("2018-01-20 13:14:00");
            myOrder.setOrder_money("100");
            myOrder.setOrder_type(5);

            ItemGoodsBean mItemGoodsBean = new ItemGoodsBean();
            mItemGoodsBean.setGoodsMoney("50");
            mItemGoodsBean.setGoodsName("商品A商品A商品A商品A商品A商品A商品A商品A商品A商品A商品A商品A商品A商品A");
            mItemGoodsBean.setGoodsNumber(1);
            orderDetailVoList.add(mItemGoodsBean);

            ItemGoodsBean mItemGoodsBean1 = new ItemGoodsBean();
            mItemGoodsBean1.setGoodsMoney("50");
            mItemGoodsBean1.setGoodsName("商品B商品B商品B商品B商品B商品B商品B商品B商品B商品B商品B商品B商品B商品B商品B商品B商品B商品B");
            mItemGoodsBean1.setGoodsNumber(1);
            orderDetailVoList.add(mItemGoodsBean1);

            myOrder.setBeanGoodsList(orderDetailVoList);
            mArrayList.add(myOrder);
        }
        // Sent through handler as a fetched result would be, so loadData runs from the handler's
        // message loop.
        handler.sendEmptyMessage(1);
    }

    private void loadData() {
        // Created on the first load and reused after that, since onDestroy is the only place that
        // drops it.
        if (parentAdapter == null) {
            parentAdapter = new ParentAdapter(mArrayList, context);
            mLoadListView.setAdapter(parentAdapter);
        } else {
            parentAdapter.notifyDataSetChanged();
        }

        // A refresh of 1 closes the pull-down header, 2 closes the pull-up footer, and 0 closes
        // neither.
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
        // Clears the static list so a new instance does not start with these rows.
        if (mArrayList != null) {
            mArrayList.clear();
        }
        if (orderDetailVoList != null) {
            orderDetailVoList.clear();
        }
        if (parentAdapter != null) {
            parentAdapter = null;
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (mArrayList.size() == 0) {
                        handler.sendEmptyMessage(2);
                    } else {
                        loadData();
                    }
                    break;
                case 2:
                    mPullToRefreshLayout.showView(2);
                    break;
                case 3:
                    mPullToRefreshLayout.showView(3);
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
