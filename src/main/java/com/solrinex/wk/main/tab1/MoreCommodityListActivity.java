/*
 * Shows a paged, pull-to-refresh grid of products, where the "type" extra picks both the title and
 * the endpoint: 0 for hot products and 1 for specials, with 1 used when the extra is absent.
 * getJSON posts the current page and page size, appends the parsed rows to mArrayList and signals
 * the handler. Message 1 means success, 2 means an empty list and 3 means a failure. The refresh
 * flag records whether the request came from the initial load (0), a pull-down (1) or a pull-up
 * (2), so loadData and case 3 close the matching indicator. isWU becomes true once a page comes
 * back shorter than Config.ROWS, and it blocks further pull-ups until the next refresh.
 */
package com.solrinex.wk.main.tab1;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.solrinex.wk.R;
import com.solrinex.wk.base.BaseActivity;
import com.solrinex.wk.config.Config;
import com.solrinex.wk.main.tab2.entity.Commodity;
import com.solrinex.wk.main.tab2.view.xiangqing.activity.CommodityXQActivity;
import com.solrinex.wk.utils.AllPublic;
import com.solrinex.wk.utils.ToastUtils;
import com.solrinex.wk.widget.adapter.MyAdaper;
import com.solrinex.wk.widget.adapter.ViewHolder;
import com.solrinex.wk.widget.wkpulltorefreshlayout.BaseRefreshListener;
import com.solrinex.wk.widget.wkpulltorefreshlayout.PullToRefreshLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MoreCommodityListActivity extends BaseActivity {

    private GridView mLoadListView;
    private PullToRefreshLayout mPullToRefreshLayout;
    /**
     * Each screen's own list and adapter, so a reply that reaches a closed screen stays there.
     * onDestroy empties the list and drops the adapter.
     */
    private MyAdaper<Commodity> mAdapter = null;
    /**
     * The adapter is built over this same list, so appended rows show after notifyDataSetChanged
     * and item clicks index straight into it.
     */
    public ArrayList<Commodity> mArrayList = new ArrayList<Commodity>();
    private TextView tv_title;
    private Context context;
    private BaseActivity activity;
    /**
     * The page number starts at 1. It goes up before each load-more request and goes back down
     * when that request fails.
     */
    private int page = 1;
    /**
     * 0 means the initial load, 1 a pull-down refresh and 2 a pull-up load-more; loadData and
     * handler case 3 read it to choose which indicator to finish.
     */
    private int refresh = 0;
    /**
     * Set in onSuccess when a page is short and cleared only in upView.
     */
    private boolean isWU = false;
    private int type=0;

    @Override
    protected void setOnCreateContentView() {
        setContentView(R.layout.activity_more_commodity_list);
        context = this;
        activity = this;
        // Falls back to 1 (specials) when no "type" extra is passed.
        type=getIntent().getIntExtra("type",1);
    }

    @Override
    protected void initView() {
        tv_title=(TextView)findViewById(R.id.tv_title);
        mLoadListView = (GridView) findViewById(R.id.mLoadListView);
        mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.activity_list);

    }

    @Override
    protected void initData() {
        // Any type other than 0 or 1 leaves the layout's default title.
        switch (type){
            case 0:
                tv_title.setText("热销产品");
                break;
            case 1:
                tv_title.setText("特价抢购");
                break;
        }

        getJSON();
    }

    @Override
    protected void initClick() {

        mPullToRefreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                upView();
            }

            @Override
            public void loadMore() {
                // Once the last short page has arrived, no request is sent and the layout switches
                // to its view 4 instead.
                if (isWU) {
                    ToastUtils.showShortToast(context, "暂无更多");
                    mPullToRefreshLayout.showView(4);
                } else {
                    refresh = 2;
                    // The page number is raised before the request. For example, page 1 becomes 2
                    // and the request asks for the second block; if it fails, case 3 sets it back
                    // to 1.
                    page++;
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    getJSON();
                }
            }
        });

        mLoadListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(context, CommodityXQActivity.class);
                // Position i maps directly to mArrayList because the adapter shows that list in
                // order.
                intent.putExtra("goods_id", mArrayList.get(i).getCommodityID());
                startActivity(intent);
            }
        });
    }

    /**
     * The list is cleared and the adapter notified before re-fetching. Otherwise the grid
     * would still show rows from a list that is now empty.
     */
    private void upView() {
        // With refresh set to 1, loadData finishes the pull-down indicator; resetting page and
        // clearing the list makes the reply replace the old rows instead of adding to them.
        refresh = 1;
        page = 1;
        mArrayList.clear();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        // Clearing the end-of-data flag lets pull-up load more again after a refresh.
        isWU=false;
        getJSON();
    }

    public void getJSON() {
        // The loading dialog can be dismissed on several paths, including onSuccess, onError,
        // onCancelled, onFinished and the handler, so dismissLoad may run more than once for one
        // request.
        showLoad();
        RequestParams params=null;
        switch (type){
            case 0:
                params = AllPublic.getParamsProduct(activity, "/hotProduct", false);
                break;
            case 1:
                params = AllPublic.getParamsProduct(activity, "/special", false);
                break;
        }
        // For example, page 3 with a page size of Config.ROWS asks the server for the third block
        // of that size.
        params.addParameter("currentPage", page);
        params.addParameter("pageSize", Config.ROWS);
        Log.d("更多产品", "getJSON: "+params);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.d("更多产品：", s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // The result code is compared as the string "0"; any other code is treated as
                    // a refused request.
                    if (jsonObject.getString("code").equals("0")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // Example: with Config.ROWS at 10, a page of 7 items sets isWU. A page of
                        // exactly 10 leaves it false, so one more pull-up is sent and may return
                        // an empty page.
                        if(jsonArray.length()<Config.ROWS){
                            isWU=true;
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Commodity commodity = new Commodity();
                                String CommodityID;
                                String CommodityImg;
                                String CommodityName;
                                String tradePrice;
                                String originalPrice;
                                String inventory;
                                JSONObject object = jsonArray.getJSONObject(i);
                                // Each field that is missing from the object becomes an empty
                                // string instead of throwing, so a sparse item still becomes a
                                // row.
                                if (object.has("id")) {
                                CommodityID = object.getString("id");
                            } else {
                                CommodityID = "";
                            }
                            if (object.has("product_picture")) {
                                CommodityImg = object.getString("product_picture");
                            } else {
                                CommodityImg = "";
                            }
                            if (object.has("name")) {
                                CommodityName = object.getString("name");
                            } else {
                                CommodityName = "";
                            }
                            // The new price shown comes from wholesale_price_three, and the
                            // crossed-out old price comes from original_price.
                            if (object.has("wholesale_price_three")) {
                                tradePrice = object.getString("wholesale_price_three");
                            } else {
                                tradePrice = "";
                            }
                            if (object.has("original_price")) {
                                originalPrice = object.getString("original_price");
                            } else {
                                originalPrice = "";
                            }
                            if (object.has("inventory")) {
                                inventory = object.getString("inventory");
                            } else {
                                inventory = "";
                            }

                            commodity.setCommodityID(CommodityID);
                            commodity.setCommodityImg(CommodityImg);
                            commodity.setCommodityName(CommodityName);
                            commodity.setPriceOld(originalPrice);
                            commodity.setPriceNew(tradePrice);
                            commodity.setInventoryNumber(inventory);
                            // Rows are appended. On a refresh the list was already emptied in
                            // upView, and on a load-more the new page goes after the existing
                            // rows.
                            mArrayList.add(commodity);
                        }
                        // Message 1 lets the handler decide between the empty view and loadData,
                        // based on the list's size.
                        handler.sendEmptyMessage(1);
                    } else {
                        // The error text is read from the reply key whose name is stored in the
                        // R.string.errMsg resource.
                        toastWk(jsonObject.getString(getResources().getString(R.string.errMsg)));
                        handler.sendEmptyMessage(3);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(3);
                }
                dismissLoad();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                throwable.printStackTrace();
                handler.sendEmptyMessage(3);
                dismissLoad();
            }

            @Override
            public void onCancelled(CancelledException e) {
                dismissLoad();
            }

            @Override
            public void onFinished() {
                dismissLoad();
            }
        });
    }


    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // An empty list after a successful reply shows the layout's view 2; a
                    // load-more that adds nothing still has earlier rows and goes to loadData.
                    if (mArrayList.size() == 0) {
                        handler.sendEmptyMessage(2);
                    } else {
                        loadData();
                    }
                    break;
                case 2:
                    mPullToRefreshLayout.showView(2);
                    dismissLoad();
                    break;
                // A failed or refused request. A failed load-more keeps the rows and goes back a
                // page, so the next pull-up asks for that page again.
                case 3:
                    if (refresh == 2) {
                        page--;
                        mPullToRefreshLayout.finishLoadMore();
                    } else {
                        mPullToRefreshLayout.finishRefresh();
                        mPullToRefreshLayout.showView(3);
                    }
                    dismissLoad();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void loadData() {
        // The adapter is created on the first non-empty result and attached to the grid; later
        // results only notify it, because it already holds mArrayList.
        if (mAdapter == null) {
            mAdapter = new MyAdaper<Commodity>(mArrayList, R.layout.item_commoditylist) {
                @Override
                public void bindView(ViewHolder holder, Commodity obj, int position) {
                    holder.setImagechang(R.id.iv_CommodityImg, obj.getCommodityImg());
                    holder.setText(R.id.iv_CommodityName, obj.getCommodityName());
                    // Both prices get a "￥" prefix, and the stock count gets a fixed label in
                    // front.
                    holder.setText(R.id.tv_priceNew, "￥" + obj.getPriceNew());
                    holder.setFlags(R.id.tv_priceOld, "￥" + obj.getPriceOld());
                    holder.setText(R.id.tv_inventoryNumber, "剩余：" + obj.getInventoryNumber());
                }
            };
            mLoadListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }

        // The initial load (refresh 0) has no pull indicator open, so neither finish call runs for
        // it.
        if (refresh == 1) {
            mPullToRefreshLayout.finishRefresh();
        } else if (refresh == 2) {
            mPullToRefreshLayout.finishLoadMore();
        }
        // The layout's view 0 is shown on every successful load, replacing any empty or error
        // view.
        mPullToRefreshLayout.showView(0);
        dismissLoad();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mArrayList != null) {
            mArrayList.clear();
        }
        if (mAdapter != null) {
            mAdapter = null;
        }
    }


}
