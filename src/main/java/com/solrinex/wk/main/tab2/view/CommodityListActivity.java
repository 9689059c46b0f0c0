/*
 * Shows a paged grid of commodities for one second-level category, fetched page by page from
 * "/getProduct" and appended to mArrayList, which backs the grid adapter. initData asks for page
 * 1. A pull-down (upView) resets the page, clears the list and fetches again. A pull-up moves to
 * the next page unless the last page came back short. Each reply is parsed in the xUtils callback
 * and then handed to handler as message 1 (data), 2 (empty) or 3 (failure). The handler builds or
 * refreshes the adapter and closes the indicator that matches the refresh field.
 */
package com.solrinex.wk.main.tab2.view;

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

public class CommodityListActivity extends BaseActivity {
    /**
     * context and activity both hold this screen: context is used for toasts and intents, and
     * activity for AllPublic.getParamsType.
     */
    private Context context;
    private BaseActivity activity;
    private PullToRefreshLayout mPullToRefreshLayout;//下拉刷新
    private GridView mLoadListView;//列表
    private TextView tv_title;//标题栏
    /**
     * This screen's own adapter, so a reply that reaches a closed screen stays there. loadData
     * builds it only while it is null, and onDestroy nulls it.
     */
    private MyAdaper<Commodity> mAdapter;//适配器
    /**
     * Backing list of the adapter, this screen's own until onDestroy clears it. Each successful
     * page is appended here.
     */
    public ArrayList<Commodity> mArrayList = new ArrayList<Commodity>();//分类列表一级数据

    /**
     * One-based page sent as currentPage. upView resets it to 1, loadMore raises it, and handler
     * case 3 lowers it again after a failed load-more.
     */
    private int page = 1;//当前页数
    /**
     * Records which gesture started the current request so that loadData and handler case 3 close
     * the matching indicator. The initial load from initData keeps 0, so it closes neither
     * indicator.
     */
    private int refresh = 0;//刷新状态0初始1刷新2加载
    /**
     * Set in onSuccess when a page holds fewer than Config.ROWS records; for example, if ROWS were
     * 10 and page 3 returned 7, it turns true. Only upView clears it.
     */
    private boolean isWU = false;//是否已无更多数据
    private String title_str = "";//标题内容

    /**
     * Sent unchanged as the categoryTwo parameter on every request.
     */
    private String categoryTwo = "";//二级分类参数

    @Override
    protected void setOnCreateContentView() {
        setContentView(R.layout.activity_more_commodity_list);
        context = CommodityListActivity.this;
        activity = CommodityListActivity.this;

        // If the starter omits an extra, getStringExtra yields null, which replaces the "" default
        // for the title or the category.
        Intent intent = getIntent();
        title_str = intent.getStringExtra("title_str");
        categoryTwo = intent.getStringExtra("categoryTwo");
    }

    @Override
    protected void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        mLoadListView = (GridView) findViewById(R.id.mLoadListView);
        mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.activity_list);
    }

    @Override
    protected void initData() {
        tv_title.setText(title_str);//标题内容

        // This first request runs with page 1 and refresh still 0.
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
                // A short last page stops further requests: the user gets a toast and showView(4)
                // instead of a fetch.
                if (isWU) {
                    ToastUtils.showShortToast(context, "暂无更多");
                    mPullToRefreshLayout.showView(4);
                } else {
                    refresh = 2;
                    // The page is raised before the request. If the request fails, handler case 3
                    // lowers it back, so the same page is asked for on the next pull-up.
                    page++;
                    // mAdapter stays null until the first non-empty reply reaches loadData, so the
                    // null check covers a pull-up before any data arrived.
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    getJSON();
                }
            }
        });
        mLoadListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, CommodityXQActivity.class);
                // position indexes mArrayList directly because that same list backs the adapter in
                // the same order.
                intent.putExtra("goods_id", mArrayList.get(position).getCommodityID());
                startActivity(intent);
            }
        });
    }

    /**
     * 刷新
     */
    private void upView() {
        // The list is cleared before the request, so the grid empties while page 1 reloads. isWU
        // is reset so pull-up works again after a short page.
        refresh = 1;
        page = 1;
        mArrayList.clear();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        isWU = false;
        getJSON();
    }

    /**
     * 获取列表数据
     */
    public void getJSON() {
        // showLoad here is matched by dismissLoad on each callback path, including onFinished.
        showLoad();
        RequestParams params = AllPublic.getParamsType(activity, "/getProduct", false);
        params.addParameter("categoryTwo", categoryTwo);
        params.addParameter("currentPage", page);
        params.addParameter("pageSize", Config.ROWS);
        Log.d("分类列表", "getJSON: " + params);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("分类列表：", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The code field is compared as the string "0". Any other value shows the text
                    // from the field whose name is the errMsg resource, then takes the failure
                    // path.
                    if (jsonObject.getString("code").equals("0")) {//请求成功
                        JSONArray records = jsonObject.getJSONArray("data");
                        // The short-page check uses this reply's own record count, not the total
                        // in mArrayList.
                        if (records.length() < Config.ROWS) {
                            isWU = true;
                        }
                        for (int i = 0; i < records.length(); i++) {//循环添加
                            Commodity commodity = new Commodity();
                            JSONObject object = records.getJSONObject(i);

                            // Each field defaults to "" when its key is absent, so a partial
                            // record still becomes a row.
                            String commodityid = "";
                            String image = "";
                            String headLine = "";
                            String tradeprice = "";
                            String originalprice = "";
                            String inventory = "";

                            if (object.has("id")) {//商品id
                                commodityid = object.getString("id");
                            }

                            if (object.has("product_picture")) {//图片
                                image = object.getString("product_picture");
                            }

                            if (object.has("name")) {//商品名称
                                headLine = object.getString("name");
                            }

                            if (object.has("wholesale_price_three")) {//批发价3
                                tradeprice = object.getString("wholesale_price_three");
                            }
                            if (object.has("original_price")) {//原价
                                originalprice = object.getString("original_price");
                            }
                            if (object.has("inventory")) {//剩余数量
                                inventory = object.getString("inventory");
                            }


                            commodity.setCommodityID(commodityid);
                            commodity.setCommodityImg(image);
                            commodity.setCommodityName(headLine);
                            commodity.setPriceOld(originalprice);
                            // The displayed current price is the third wholesale tier,
                            // wholesale_price_three, not a separate sale price.
                            commodity.setPriceNew(tradeprice);
                            commodity.setInventoryNumber(inventory);

                            mArrayList.add(commodity);
                        }

                        // Message 1 is sent even when records is empty. The handler then judges
                        // emptiness by the whole list, so an empty later page keeps the earlier
                        // rows.
                        handler.sendEmptyMessage(1); // 传数据
                    } else {
                        toastWk(jsonObject.getString(getResources().getString(R.string.errMsg)));
                        handler.sendEmptyMessage(3);
                    }
                } catch (Exception e) {
                    // A parse error or a missing code or data key goes to message 3. Rows appended
                    // before the exception stay in mArrayList.
                    e.printStackTrace();
                    handler.sendEmptyMessage(3);
                }
                dismissLoad();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                handler.sendEmptyMessage(3);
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
     * 处理数据
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages: 1 means new rows were parsed, 2 means nothing at all is loaded, 3 means
            // the request or its parsing failed.
            switch (msg.what) {
                case 1:
                    // This checks the accumulated list, so the empty view appears only when no
                    // page has produced a row.
                    if (mArrayList.size() == 0) {
                        handler.sendEmptyMessage(2);
                    } else {
                        loadData();
                    }
                    break;
                case 2://数据为空
                    // In this class, showView takes 0 after data, 2 when empty, 3 after a failed
                    // refresh and 4 when no pages remain.
                    mPullToRefreshLayout.showView(2);
                    dismissLoad();
                    break;
                case 3://请求数据失败
                    // A failed load-more keeps the rows and goes back a page, so the next pull-up
                    // asks for that page again.
                    if (refresh == 2) {
                        page--;
                        mPullToRefreshLayout.finishLoadMore();
                    } else {
                        // A failed initial load (refresh 0) also lands here, so it shows the error
                        // view just like a failed pull-down.
                        mPullToRefreshLayout.finishRefresh();
                        mPullToRefreshLayout.showView(3);
                    }
                    dismissLoad();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 加载数据
     */
    private void loadData() {
        // The adapter wraps mArrayList itself, so later pages only need notifyDataSetChanged
        // because the list was changed in place.
        if (mAdapter == null) {
            mAdapter = new MyAdaper<Commodity>(mArrayList, R.layout.item_commoditylist) {
                @Override
                public void bindView(ViewHolder holder, Commodity obj, int position) {
                    holder.setImageyuan(R.id.iv_CommodityImg, obj.getCommodityImg());//图片
                    holder.setText(R.id.iv_CommodityName, obj.getCommodityName());//名字
                    // Prices are shown as received, prefixed with the yuan sign; no number parsing
                    // happens here.
                    holder.setText(R.id.tv_priceNew, "￥" + obj.getPriceNew());//现价
                    holder.setFlags(R.id.tv_priceOld, "￥" + obj.getPriceOld());//原价
                    holder.setText(R.id.tv_inventoryNumber, "剩余：" + obj.getInventoryNumber());//剩余

                }
            };
            mLoadListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
        // Only gestures close an indicator; refresh 0 falls through to showView(0) alone.
        if (refresh == 1) {
            mPullToRefreshLayout.finishRefresh();
        } else if (refresh == 2) {
            mPullToRefreshLayout.finishLoadMore();
        }
        mPullToRefreshLayout.showView(0);
        dismissLoad();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shared list is emptied and the adapter reference dropped once the screen is
        // destroyed.
        if (mArrayList != null) {
            mArrayList.clear();
        }
        if (mAdapter != null) {
            mAdapter = null;
        }
    }
}
