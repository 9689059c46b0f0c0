/*
 * Runs a keyword search for goods and shows the results in a grid that pages with pull-to-refresh,
 * and offers up to five hot search terms as radio buttons. The OK button, a pull-down and a
 * hot-term button all start a new search through upView, which resets the page and the list and
 * then calls getJSON; a pull-up raises the page and calls getJSON directly. getJSON posts one page
 * request, appends the parsed goods to mArrayList and signals the handler, which chooses between
 * the result grid (loadData), the empty layout and the failure path. The fields page, refresh and
 * isWU carry the paging state between these calls. Separately, getHost fetches the hot terms into
 * list_Host, and handler message 4 copies them onto the buttons through dataHost.
 */
package com.solrinex.wk.main.tab1;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solrinex.wk.R;
import com.solrinex.wk.base.BaseActivity;
import com.solrinex.wk.config.Config;
import com.solrinex.wk.main.tab1.host.Host;
import com.solrinex.wk.main.tab2.entity.Commodity;
import com.solrinex.wk.main.tab2.view.xiangqing.activity.CommodityXQActivity;
import com.solrinex.wk.utils.AllPublic;
import com.solrinex.wk.utils.ToastUtils;
import com.solrinex.wk.widget.adapter.MyAdaper;
import com.solrinex.wk.widget.adapter.ViewHolder;
import com.solrinex.wk.widget.customview.RadioGroupEx;
import com.solrinex.wk.widget.wkpulltorefreshlayout.BaseRefreshListener;
import com.solrinex.wk.widget.wkpulltorefreshlayout.PullToRefreshLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 搜索
 */
public class SearchActivity extends BaseActivity {
    private static final String TAG = "SearchActivity";
    //控件
    private LinearLayout ll_empty;//无数据 显示
    /**
     * getJSON reads this box for every request, so a load-more page is fetched with whatever text
     * the box holds at that moment, not the keyword of the last search.
     */
    EditText mEditText;
    /**
     * Set only by the OK button, and used there just for the blank check.
     */
    String trim;
    private TextView tv_ok;
    private LinearLayout ll_renmen0;
    private GridView mLoadListView;
    private PullToRefreshLayout mPullToRefreshLayout;
    /**
     * Each screen's own list and adapter, so a reply that reaches a closed screen stays there.
     */
    public ArrayList<Commodity> mArrayList = new ArrayList<>();
    private MyAdaper<Commodity> mAdapter;
    private RadioGroupEx rm01;
    private RadioButton rm01_1, rm01_2, rm01_3, rm01_4, rm01_5;

    private ArrayList<Host> list_Host = new ArrayList<>();

    /**
     * One-based page number sent as currentPage. upView sets it to 1, loadMore raises it, and
     * handler message 3 lowers it again after a failed load-more.
     */
    private int page = 1;
    /**
     * Tells which gesture the pending request belongs to: 1 for a new search, 2 for load-more.
     * loadData and handler message 3 use it to finish the matching refresh or load-more animation.
     */
    private int refresh = 0;
    /**
     * Becomes true once a page returns fewer than Config.ROWS items. For example, with ROWS at 10,
     * a page of 7 sets it, and later pull-ups only show a toast without sending a request.
     */
    private boolean isWU = false;
    private BaseActivity activity;
    private Context context;
    private int type = 0;

    @Override
    protected void setOnCreateContentView() {
        setContentView(R.layout.activity_search);
        // Both refer to this screen. The anonymous listeners and callbacks use them because inside
        // those classes `this` means the listener.
        context = this;
        activity = this;
    }

    @Override
    protected void initView() {

        ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
        mEditText = (EditText) findViewById(R.id.mEditText);
        tv_ok = (TextView) findViewById(R.id.tv_ok);
        ll_renmen0 = (LinearLayout) findViewById(R.id.ll_renmen0);
        mLoadListView = (GridView) findViewById(R.id.mLoadListView);
        mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.activity_list);
        rm01 = (RadioGroupEx) findViewById(R.id.rm01);
        rm01_1 = (RadioButton) findViewById(R.id.rm01_1);
        rm01_2 = (RadioButton) findViewById(R.id.rm01_2);
        rm01_3 = (RadioButton) findViewById(R.id.rm01_3);
        rm01_4 = (RadioButton) findViewById(R.id.rm01_4);
        rm01_5 = (RadioButton) findViewById(R.id.rm01_5);


    }

    @Override
    protected void initData() {
        // Only the hot terms load at start; no result request is sent until the user searches.
        getHost();
    }

    @Override
    protected void initClick() {
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trim = mEditText.getText().toString().trim();
                // String.trim removes surrounding spaces, so input made only of spaces counts as
                // empty and gets the toast.
                if (trim == null || trim.equals("")) {
                    toastWk("请输入关键字");
                } else {
                    upView();
                }
            }
        });

        mPullToRefreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                // A pull-down repeats the search from page 1 with the current text.
                upView();
            }

            @Override
            public void loadMore() {
                if (isWU) {
                    ToastUtils.showShortToast(context, "暂无更多");
                    mPullToRefreshLayout.showView(4);
                } else {
                    // The mode and page are set before the request. If the request fails, message
                    // 3 takes the page back down.
                    refresh = 2;
                    page++;
                    if (mAdapter != null)
                        mAdapter.notifyDataSetChanged();
                    getJSON();
                }
            }
        });
        mLoadListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, CommodityXQActivity.class);
                // position indexes mArrayList directly because the adapter was built on this same
                // list object.
                intent.putExtra("goods_id", mArrayList.get(position).getCommodityID());
                startActivity(intent);
            }
        });
        rm01.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A button whose hot term has not come (or never came) searches nothing.
                if (group.indexOfChild(group.findViewById(checkedId)) >= list_Host.size()) return;
                // Each case copies its term into the box and starts a new search. getJSON then
                // reads the term back from the box.
                switch (checkedId) {
                    case R.id.rm01_1:
                        mEditText.setText(list_Host.get(0).getHost_str());
                        upView();
                        break;
                    case R.id.rm01_2:
                        mEditText.setText(list_Host.get(1).getHost_str());
                        upView();
                        break;
                    case R.id.rm01_3:
                        mEditText.setText(list_Host.get(2).getHost_str());
                        upView();
                        break;
                    case R.id.rm01_4:
                        mEditText.setText(list_Host.get(3).getHost_str());
                        upView();
                        break;
                    case R.id.rm01_5:
                        mEditText.setText(list_Host.get(4).getHost_str());
                        upView();
                        break;
                }
            }
        });
    }

    private void upView() {
        // New search. Page goes back to 1 and the list is emptied before the request, so
        // results for the new keyword never mix with earlier ones.
        refresh = 1;
        page = 1;
        mArrayList.clear();
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
        // Clears the last-page flag so a new keyword can page again, even if the previous keyword
        // reached its end.
        isWU = false;
        getJSON();
    }

    /**
     * Shows the loading view and posts one page of the search. Rows are only appended here, so a
     * load-more page lands after the earlier ones.
     */
    public void getJSON() {

        showLoad();

        RequestParams mRequestParams = AllPublic.getParamsSearch(activity, "/searchFun", false);
        mRequestParams.addParameter("searchContent", mEditText.getText().toString().trim());
        //登录的id
        if (getUser_2() != null && getUser_2().getIsLogin() == 2) {
            mRequestParams.addParameter("userId", getUser_2().getUid());
        }
        // For example, page 3 asks for the third block of Config.ROWS items.
        mRequestParams.addParameter("currentPage", page);
        mRequestParams.addParameter("pageSize", Config.ROWS);
        Log.d("搜索", "getJSON: " + mRequestParams);

        x.http().post(mRequestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {

                Log.d("搜索：", s);
                try {
                    JSONObject mJSONObject = new JSONObject(s);
                    String code = mJSONObject.getString("code");
                    // Code "0" is success. Any other code shows the server's message, read from
                    // the key named by the errMsg string resource, and takes failure path 3.
                    if (code.equals("0")) {
                        JSONArray mJSONArray = mJSONObject.getJSONArray("data");

                        // A short page marks the end of the results. A page of exactly Config.ROWS
                        // items leaves isWU false, so one more request can still follow.
                        if (mJSONArray.length() < Config.ROWS) {
                            isWU = true;
                        }

                        for (int k = 0; k < mJSONArray.length(); k++) {
                            Commodity mCommodity = new Commodity();
                            JSONObject mItemJSONObject = mJSONArray.getJSONObject(k);

                            // Each missing field becomes an empty string, so an item with absent
                            // keys still produces a row.
                            String commodityID;
                            if (mItemJSONObject.has("id"))
                                commodityID = mItemJSONObject.getString("id");
                            else
                                commodityID = "";

                            String commodityImg;
                            if (mItemJSONObject.has("product_picture"))
                                commodityImg = mItemJSONObject.getString("product_picture");
                            else
                                commodityImg = "";

                            String commodityName;
                            if (mItemJSONObject.has("name"))
                                commodityName = mItemJSONObject.getString("name");
                            else
                                commodityName = "";

                            String priceNew;
                            if (mItemJSONObject.has("wholesale_price_three"))
                                priceNew = mItemJSONObject.getString("wholesale_price_three");
                            else
                                priceNew = "";
                            String priceOld;
                            if (mItemJSONObject.has("original_price"))
                                priceOld = mItemJSONObject.getString("original_price");
                            else
                                priceOld = "";
                            String inventoryNumber;
                            if (mItemJSONObject.has("inventory"))
                                inventoryNumber = mItemJSONObject.getString("inventory");
                            else
                                inventoryNumber = "";

                            mCommodity.setCommodityID(commodityID);
                            mCommodity.setCommodityImg(commodityImg);
                            mCommodity.setCommodityName(commodityName);
                            mCommodity.setPriceOld(priceOld);
                            mCommodity.setPriceNew(priceNew);
                            mCommodity.setInventoryNumber(inventoryNumber);

                            // Items are added one by one, so if a later item throws, the items
                            // already added stay in the list.
                            mArrayList.add(mCommodity);
                        }
                        // Message 1 lets the handler decide between the empty layout and the grid.
                        handler.sendEmptyMessage(1);
                    } else {
                        toastWk(mJSONObject.getString(getResources().getString(R.string.errMsg)));
                        handler.sendEmptyMessage(3);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any parse error, including a reply without "code" or "data", takes the same
                    // failure path as a network error.
                    handler.sendEmptyMessage(3);
                }

                // For the same request, dismissLoad runs here and again in onFinished.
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

    //Handler解析网络访问过来数据显示
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Message 1 means the results were parsed, 2 means there are no results, 3 means the
            // request failed or was refused, and 4 means a hot term arrived.
            switch (msg.what) {
                case 1:
                    // During load-more the list still holds the earlier pages, so an empty extra
                    // page still goes to loadData and never to the empty layout.
                    if (mArrayList.size() == 0) {//无数据  显示无数据页面
                        handler.sendEmptyMessage(2);
                    } else {//有数据
                        loadData();
                    }
                    break;
                case 2:
                    // Shows the empty layout and hides both the hot terms and the result grid.
                    ll_empty.setVisibility(View.VISIBLE);
                    ll_renmen0.setVisibility(View.GONE);
                    mPullToRefreshLayout.setVisibility(View.GONE);
                    dismissLoad();
                    break;
                // Message 3 comes after a failed or refused request. A failed load-more keeps the
                // rows and goes back a page, so the next pull-up asks for that page again.
                case 3:
                    if (refresh == 2) {
                        page--;
                        mPullToRefreshLayout.finishLoadMore();
                    } else {
                        // After a failed new search the list was already emptied by upView, so the
                        // empty layout is shown.
                        mPullToRefreshLayout.finishRefresh();
                        ll_empty.setVisibility(View.VISIBLE);
                        ll_renmen0.setVisibility(View.GONE);
                        mPullToRefreshLayout.setVisibility(View.GONE);
                    }
                    dismissLoad();
                    break;
                case 4:
                    // Rewrites the hot-term buttons from list_Host as it stands now.
                    dataHost();
                    break;

                default:
                    break;
            }

            super.handleMessage(msg);
        }

    };

    /**
     * Builds the adapter only once, over mArrayList itself. Later calls only notify it, because
     * the list the adapter shows is the same object that getJSON appends to.
     */
    private void loadData() {
        if (mAdapter == null) {

            mAdapter = new MyAdaper<Commodity>(mArrayList, R.layout.item_commoditylist) {
                @Override
                public void bindView(ViewHolder holder, Commodity obj, int position) {
                    // Binds each grid cell from its Commodity. Both prices get a ￥ prefix, and the
                    // stock count follows a fixed label.
                    holder.setImageyuan(R.id.iv_CommodityImg, obj.getCommodityImg());
                    holder.setText(R.id.iv_CommodityName, obj.getCommodityName());
                    holder.setText(R.id.tv_priceNew, "￥" + obj.getPriceNew());
                    holder.setFlags(R.id.tv_priceOld, "￥" + obj.getPriceOld());
                    holder.setText(R.id.tv_inventoryNumber, "剩余：" + obj.getInventoryNumber());

                }
            };

            mLoadListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }

        // Ends only the gesture that started the request. Each search first passes through upView
        // or loadMore, so refresh is 1 or 2 when this runs.
        if (refresh == 1) {
            mPullToRefreshLayout.finishRefresh();
        } else if (refresh == 2) {
            mPullToRefreshLayout.finishLoadMore();
        }

        // Results are visible, so the empty layout and the hot-term area are hidden.
        ll_empty.setVisibility(View.GONE);
        ll_renmen0.setVisibility(View.GONE);
        mPullToRefreshLayout.setVisibility(View.VISIBLE);

        dismissLoad();
    }

    /**
     * Empties this screen's results and drops its adapter.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mArrayList != null) {
            mArrayList.clear();
        }
        if (mAdapter != null) {
            // Dropping the reference means a later loadData call would build a new adapter.
            mAdapter = null;
        }
    }

    /**
     * Called once from initData. Terms are appended to list_Host without clearing it first.
     */
    public void getHost() {
        showLoad();
        // Uses the same parameter builder as the search, with the hot-search path.
        RequestParams mRequestParams = AllPublic.getParamsSearch(activity, "/hotSearch", false);
        Log.d(TAG, "获取banner: " + mRequestParams);

        x.http().post(mRequestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                LogWk("获取banner:" + s);
                try {
                    JSONObject mJSONObject = new JSONObject(s);
                    String code = mJSONObject.getString("code");
                    // Each entry's content becomes one Host. A missing content key gives an empty
                    // term, which still takes up a button slot.
                    if (code.equals("0")) {//请求成功
                        JSONArray mJSONArray = mJSONObject.getJSONArray("data");

                        for (int i = 0; i < mJSONArray.length(); i++) {
                            Host mhost = new Host();
                            JSONObject mItemJSONObject = mJSONArray.getJSONObject(i);
                            String content;
                            if (mItemJSONObject.has("content"))
                                content = mItemJSONObject.getString("content");
                            else
                                content = "";

                            mhost.setHost_str(content);

                            list_Host.add(mhost);
                            // This is sent once for each hot term added, and each message refills
                            // the buttons of all the terms in list_Host.
                            handler.sendEmptyMessage(4);
                        }
                    } else {
                        // A refused request shows the server message and adds no terms, so the
                        // buttons keep their layout text.
                        toastWk(mJSONObject.getString(getResources().getString(R.string.errMsg)));
                    }
                } catch (Exception e) {
                    // Parse errors are only logged. Terms added before the error stay in list_Host
                    // and on the buttons that message 4 has already filled.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                throwable.printStackTrace();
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

    /**
     * Reads entries 0 to 4. With fewer hot terms in list_Host, the buttons past them stay empty.
     */
    private void dataHost() {
        // For example, with three terms, buttons 1 to 3 get text and buttons 4 and 5 keep their
        // layout text. Each later call writes the same strings again to the earlier buttons.
        if (list_Host.size() > 0)
            rm01_1.setText(list_Host.get(0).getHost_str());
        if (list_Host.size() > 1)
            rm01_2.setText(list_Host.get(1).getHost_str());
        if (list_Host.size() > 2)
            rm01_3.setText(list_Host.get(2).getHost_str());
        if (list_Host.size() > 3)
            rm01_4.setText(list_Host.get(3).getHost_str());
        if (list_Host.size() > 4)
            rm01_5.setText(list_Host.get(4).getHost_str());
        // Hides the loading view that getHost showed, once at least one term has arrived.
        dismissLoad();
    }
}
