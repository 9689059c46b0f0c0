/*
 * Loads a paged list of hot products from a server and shows it with pull-to-refresh and
 * load-more. initView registers the fragment as both listeners and posts a request to start
 * refreshing. onRefresh resets the page and list and then calls getHotJSON. onLoadMore waits two
 * seconds, advances the page and then calls getHotJSON. Each successful response appends Commodity
 * rows to the shared mHostArrayList and sends message 1 to the handler, whose dataHost builds or
 * notifies the adapter. pageHot, isWU, mHostArrayList and adpter are shared by all of these paths.
 */
package com.solrinex.wk.main.fragment;

import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.solrinex.wk.R;
import com.solrinex.wk.base.BaseFragment;
import com.solrinex.wk.config.Config;
import com.solrinex.wk.main.tab1.adapter.OnRecyclerviewItemClickListener;
import com.solrinex.wk.main.tab1.adapter.RecyclerViewAdapter;
import com.solrinex.wk.main.tab2.entity.Commodity;
import com.solrinex.wk.utils.AllPublic;
import com.solrinex.wk.utils.ToastUtils;
import com.solrinex.wk.widget.irecyclerview.IRecyclerView;
import com.solrinex.wk.widget.irecyclerview.OnLoadMoreListener;
import com.solrinex.wk.widget.irecyclerview.OnRefreshListener;
import com.solrinex.wk.widget.irecyclerview.widget.DensityUtils;
import com.solrinex.wk.widget.irecyclerview.widget.footer.LoadMoreFooterView;
import com.solrinex.wk.widget.irecyclerview.widget.header.BatVsSupperHeaderView;
import com.solrinex.wk.widget.irecyclerview.widget.header.ClassicRefreshHeaderView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class BlankFragment01 extends BaseFragment implements OnRefreshListener, OnLoadMoreListener {
    /**
     * Stays null until the first successful page reaches dataHost; refresh and onLoadMore both
     * check for null before using it.
     */
    RecyclerViewAdapter adpter;
    private IRecyclerView iRecyclerView;
    private LoadMoreFooterView loadMoreFooterView;
    /**
     * One-based page number sent as currentPage; refresh sets it to 1 and each delayed load-more
     * adds one, so the third request after a refresh sends 3.
     */
    private int pageHot = 1;
    /**
     * Set by getHotJSON when a page comes back short, and cleared only by refresh; loadMore reads
     * it to decide between a new request and the end state.
     */
    private boolean isWU = false;// 没有更多数据
    /**
     * Backing list of the adapter: cleared on refresh and appended to by every successful
     * response, so it holds all pages fetched since the last refresh.
     */
    private ArrayList<Commodity> mHostArrayList = new ArrayList<>();
    /**
     * Only message code 1 is acted on; getHotJSON sends it after a page has been parsed into
     * mHostArrayList.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:// 热门产品列表
                    dataHost();
                    break;
                default:
                    break;
            }
        }

        ;
    };
    /**
     * Shows a toast with the index of the tapped row.
     */
    private OnRecyclerviewItemClickListener onRecyclerviewItemClickListener = new OnRecyclerviewItemClickListener() {// 回传点击监听事件

        @Override
        public void onItemClickListener(View v, final int position) {

            Toast.makeText(getContext(), " 点击了 " + position, Toast.LENGTH_SHORT).show();

        }
    };

    /**
     * 热销产品数据赋值并显示
     */
    private void dataHost() {

        // The adapter is built over the shared list on the first call only; later pages just
        // notify it, so the list keeps its scroll position. The first call replaces the 3-column
        // grid set in initView with a single-column list.
        if (adpter == null) {
            adpter = new RecyclerViewAdapter(getActivity(), mHostArrayList, onRecyclerviewItemClickListener);

            iRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            iRecyclerView.setAdapter(adpter);
        } else {
            adpter.notifyDataSetChanged();
        }
    }

    @Override
    protected int setLayoutResouceId() {
        return R.layout.fragment_blank_fragment01;
    }

    @Override
    protected void initView(View mRootView) {
        iRecyclerView = (IRecyclerView) findViewById(R.id.iRecyclerView);
        // A three-column grid is the starting layout; dataHost switches to a single column once
        // data arrives.
        iRecyclerView.setLayoutManager(new GridLayoutManager(mActivity, 3));

        iRecyclerView.setOnRefreshListener(this);
        iRecyclerView.setOnLoadMoreListener(this);

        // Kept in a field so onLoadMore, onRefresh and loadMore can change the footer status.
        loadMoreFooterView = (LoadMoreFooterView) iRecyclerView.getLoadMoreFooterView();
        // Posting delays setRefreshing until the view's message queue runs this task, not during
        // initView itself.
        iRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                iRecyclerView.setRefreshing(true);
            }
        });
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initClick() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;
        int itemID = item.getItemId();
        // Only the header-toggle item is handled here; every other item goes to the superclass
        // result.
        if (itemID == R.id.action_toggle_header) {
            toggleRefreshHeader();
            returnValue = true;
        } else {
            returnValue = super.onOptionsItemSelected(item);
        }
        return returnValue;
    }
    /**
     * Alternates between the two header styles; if the current header is neither type, nothing
     * changes and no toast appears.
     */
    private void toggleRefreshHeader() {
        if (iRecyclerView.getRefreshHeaderView() instanceof  BatVsSupperHeaderView) {
            ClassicRefreshHeaderView classicRefreshHeaderView = new ClassicRefreshHeaderView(mActivity);
            // The classic header is given full width and an 80 dp height, converted to pixels by
            // DensityUtils.
            classicRefreshHeaderView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    DensityUtils.dip2px(mActivity, 80)));
            iRecyclerView.setRefreshHeaderView(classicRefreshHeaderView);
            Toast.makeText(mActivity, "Classic style", Toast.LENGTH_SHORT).show();
        } else if (iRecyclerView.getRefreshHeaderView() instanceof ClassicRefreshHeaderView) {
            // Switching back uses the layout resource for the other header style instead of a new
            // instance.
            iRecyclerView.setRefreshHeaderView(R.layout.layout_irecyclerview_refresh_header);
            Toast.makeText(mActivity, "Bat man vs Super man style", Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void onLoadMore() {
        // Paging starts only when the footer allows it and at least one row is shown, so an empty
        // list, or one whose first page has not arrived, never requests page 2.
        if (loadMoreFooterView.canLoadMore() && adpter != null && adpter.getItemCount() > 0) {
            loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
            loadMore();
        }
    }

    @Override
    public void onRefresh() {
        // Hides the footer so it shows no loading or end state while the list is reset.
        loadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);
        refresh();
    }

    private void refresh() {
        // Page, end flag and list are reset before the request, so the response fills a list that
        // starts from page 1.
        pageHot = 1;
        isWU = false;
        mHostArrayList.clear();
        // The adapter may not exist yet during the first refresh, before any page has arrived.
        if (adpter != null) {
            adpter.notifyDataSetChanged();
        }
        // The refresh indicator is turned off at once, not when the response arrives.
        iRecyclerView.setRefreshing(false);
        getHotJSON();
    }

    private void loadMore() {
        // Once a short page has been seen, no request is made; the footer shows THE_END until the
        // next refresh.
        if (isWU) {
            ToastUtils.showShortToast(mActivity, "暂无更多");
            loadMoreFooterView.setStatus(LoadMoreFooterView.Status.THE_END);
        } else {
            // The page increment happens inside the delayed task, after 2000 ms; for example,
            // after page 1 the next request sends currentPage 2.
            loadMoreFooterView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pageHot = pageHot + 1;
                    loadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);
                    getHotJSON();
                }
            }, 2000);
        }
    }

    public void getHotJSON() {
        // Builds request parameters for the hotProduct path through AllPublic; the page fields are
        // added below.
        RequestParams params = AllPublic.getParamsProduct(mActivity, "/hotProduct", false);

        params.addParameter("currentPage", pageHot);
        // Every request asks for up to 100 records per page.
        params.addParameter("pageSize", 100);

        Log.d("获取热销产品", "getJSON: " + params);
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("获取热销产品：", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A code of "0" means success; any other code shows the message read from the
                    // response.
                    if (jsonObject.getString("code").equals("0")) {   //返回成功
                        //返回数据
                        JSONArray records = jsonObject.getJSONArray("data");
                        // A page with fewer records than Config.ROWS sets isWU, so the next
                        // load-more shows the end state.
                        if(records.length()<Config.ROWS)
                            isWU = true;
                        for (int i = 0; i < records.length(); i++) {
                            Commodity commodity = new Commodity();
                            JSONObject object = records.getJSONObject(i);
                            String commodityID;
                            // Each missing field becomes an empty string, so a Commodity never
                            // gets a null from an absent key.
                            if (object.has("id")) {
                                commodityID = object.getString("id");
                            } else
                                commodityID = "";
                            String commodityImg;
                            if (object.has("product_picture")) {
                                commodityImg =  object.getString("product_picture");
                            } else
                                commodityImg = "";
                            String commodityName;
                            if (object.has("name")) {
                                commodityName = object.getString("name");
                            } else
                                commodityName = "";
                            String priceNew;
                            // The shown price comes from wholesale_price_three, and the old price
                            // comes from original_price.
                            if (object.has("wholesale_price_three")) {
                                priceNew = object.getString("wholesale_price_three");
                            } else
                                priceNew = "";
                            String priceOld;
                            if (object.has("original_price")) {
                                priceOld = object.getString("original_price");
                            } else
                                priceOld = "";
                            String   inventoryNumber;
                            if (object.has("inventory")) {
                                inventoryNumber = object.getString("inventory");
                            } else
                                inventoryNumber = "";
                            commodity.setCommodityID(commodityID);
                            commodity.setCommodityImg(commodityImg);
                            commodity.setCommodityName(commodityName);
                            commodity.setPriceOld(priceOld);
                            commodity.setPriceNew(priceNew);
                            commodity.setInventoryNumber(inventoryNumber);
                            // Rows are appended after any earlier pages, which keeps load-more
                            // results below the existing items.
                            mHostArrayList.add( commodity);
                        }
                        // The list is handed to the handler, which shows the whole accumulated
                        // list after every successful page.
                        handler.sendEmptyMessage(1);

                    } else {
                        // The key used to read the error text is the value of the errMsg string
                        // resource.
                        mActivity.toastWk(jsonObject.getString(getResources().getString(R.string.errMsg)));
                    }
                } catch (Exception e) {
                    // On a parse failure the error is only logged and no message is sent; rows
                    // added before the failure stay in the list and appear the next time dataHost
                    // runs.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network errors are only logged; the list and footer keep their current state.
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
