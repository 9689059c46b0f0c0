/*
 * Shows a paged list of notices from the "/dynamicList" endpoint: pulling down reloads from page
 * one, and pulling up fetches the next page. getJSON posts the request, appends the parsed rows to
 * mArrayList and reports the outcome to handler as message 1 (rows parsed) or 3 (failure). For
 * message 1 the handler either builds or refreshes the adapter through loadData, or sends itself
 * message 2 to show the empty view. The fields page, refresh and isWU carry the state of the
 * current gesture between the listener, the callback and the handler. Tapping a row opens a detail
 * page whose address is Constants.NOTICEdetails plus the notice id.
 */
package com.solrinex.wk.main.tab1.notice;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrinex.wk.R;
import com.solrinex.wk.base.BaseActivity;
import com.solrinex.wk.config.Config;
import com.solrinex.wk.utils.AllPublic;
import com.solrinex.wk.utils.Constants;
import com.solrinex.wk.utils.ToastUtils;
import com.solrinex.wk.widget.adapter.MyAdaper;
import com.solrinex.wk.widget.adapter.ViewHolder;
import com.solrinex.wk.widget.wkpulltorefreshlayout.BaseRefreshListener;
import com.solrinex.wk.widget.wkpulltorefreshlayout.PullToRefreshLayout;
import com.solrinex.wk.widget.wkpulltorefreshlayout.util.DisplayUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class NoticeListActivity extends BaseActivity {

    private Context context;

    private BaseActivity activity;

    private TextView tv_title;
    private ListView mLoadListView;
    private MyAdaper<Notice> myAdaper;
    /**
     * Owned by the activity and handed to the adapter as is, so every row appended here reaches
     * the list view after a notify.
     */
    public ArrayList<Notice> mArrayList = new ArrayList<Notice>();
    /**
     * Page number sent as currentPage. It starts at 1, pull-down resets it to 1 and pull-up raises
     * it.
     */
    private int page = 1;
    private PullToRefreshLayout mPullToRefreshLayout;
    /**
     * The gesture the pending request belongs to: 0 for the first load from initData, 1 for
     * pull-down, 2 for pull-up. loadData and the handler use it to end the right gesture.
     */
    private int refresh = 0;
    /**
     * Set once a page comes back shorter than Config.ROWS. While it is set, pull-up sends no
     * request; pull-down clears it.
     */
    private boolean isWU = false;

    @Override
    protected void setOnCreateContentView() {
        setContentView(R.layout.activity_notice_list);
        context = this;
        activity = this;
    }

    @Override
    protected void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        mLoadListView = (ListView) findViewById(R.id.mLoadListView);
        mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.activity_list);

        // 设置ListView的分割线
        ColorDrawable mGreyDrawable = new ColorDrawable(getResources().getColor(R.color.colorxian));
        mLoadListView.setDivider(mGreyDrawable);
        mLoadListView.setDividerHeight(DisplayUtil.dp2Px(activity, 1));
    }

    @Override
    protected void initData() {
        tv_title.setText("货牛动态");

        //获取网络数据
        getJSON();
    }


    @Override
    protected void initClick() {
        // 设置下拉刷新和上啦刷新监听
        mPullToRefreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                //下拉刷新
                refresh=1;

                page = 1;

                // Clearing first matters because getJSON only appends; without it, page one would
                // be added after the old rows.
                mArrayList.clear();

                // Notifying now keeps the list view in step with the emptied list while the
                // request runs.
                if (myAdaper != null) {
                    myAdaper.notifyDataSetChanged();
                }

                isWU = false;

                getJSON();
            }

            @Override
            public void loadMore() {
                //上拉加载
                if (isWU) {

                    ToastUtils.showShortToast(context,"暂无更多");

                    // Ends the pull-up gesture here with layout state 4, since no request is made.
                    mPullToRefreshLayout.showView(4);

                } else {
                    refresh=2;

                    // Raised before the request goes out, so with pages 1 and 2 shown the request
                    // asks for currentPage 3.
                    page++;
                    getJSON();
                }
            }

        });

        mLoadListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position indexes mArrayList directly, since the adapter shows that list in
                // order.
                AllPublic.linkH5(activity, activity, "货牛动态", Constants.NOTICEdetails + mArrayList.get(position).getId());
            }
        });
    }


    private void getJSON() {
        RequestParams params = AllPublic.getParamsDynamic(activity, "/dynamicList", false);
        params.addParameter("currentPage", page);
        params.addParameter("pageSize", Config.ROWS);

        // The request runs asynchronously, and its result reaches the list only through handler
        // messages.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("##", "获取公告: " + result);
                try {

                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.getString("code");
                    // Any code other than "0" shows errMsg in a toast, adds no rows and ends the
                    // gesture as a failure.
                    if (code.equals("0")) {
                        JSONArray data = jsonObject.getJSONArray("data");
                        // 不足一页说明没有更多数据
                        if (data.length() < Config.ROWS) {
                            isWU = true;
                        }

                        for (int i = 0; i < data.length(); i++) {
                            Notice mNotice = new Notice();
                            JSONObject object = data.getJSONObject(i);

                            // Each field falls back to an empty string when its key is absent.
                            String id = "";
                            if (object.has("id")) {
                                id = object.getString("id");
                            }

                            String title = "";
                            if (object.has("title")) {
                                title = object.getString("title");
                            }

                            String cmIndate = "";
                            if (object.has("cmIndate")) {
                                cmIndate = object.getString("cmIndate");
                            }

                            String content = "";
                            // The server's remark field fills the notice content, which the list
                            // shows in tv_address.
                            if (object.has("remark")) {
                                content = object.getString("remark");
                            }

                            String image_url = "";
                            if (object.has("image_url")) {
                                image_url = object.getString("image_url");
                            }

                            String web_url = "";
                            if (object.has("web_url")) {
                                web_url = object.getString("web_url");
                            }

                            mNotice.setId(id);
                            mNotice.setTitle(title);
                            mNotice.setCmIndate(cmIndate);
                            mNotice.setContent(content);
                            mNotice.setImage_url(image_url);
                            mNotice.setWeb_url(web_url);

                            mArrayList.add(mNotice);
                        }

                        // Sent even when data is empty; case 1 then checks the whole list, not
                        // just this page.
                        handler.sendEmptyMessage(1);
                    } else {
                        Toast.makeText(activity, jsonObject.getString("errMsg"), Toast.LENGTH_SHORT).show();
                        handler.sendEmptyMessage(3);
                    }

                } catch (Exception e) {
                    // A parse failure ends the gesture as a failure. Rows added before the failure
                    // stay in the list.
                    e.printStackTrace();
                    handler.sendEmptyMessage(3);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                handler.sendEmptyMessage(3);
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
     * Builds the adapter on the first successful load and binds it to mArrayList; later loads only
     * notify it. It then ends whichever gesture refresh names (none for the first load) and sets
     * the layout to state 0.
     */
    private void loadData() {
        if (myAdaper == null) {
            myAdaper = new MyAdaper<Notice>(mArrayList, R.layout.item_notice_list) {
                @Override
                public void bindView(ViewHolder holder, Notice obj, int position) {
                    holder.setText(R.id.tv_title, obj.getTitle());

                    Log.d("@@", "bindView: " + obj.getTitle());

                    holder.setText(R.id.tv_address, obj.getContent());
                    holder.setText(R.id.tv_time, obj.getCmIndate());
                    holder.setImageyuan(R.id.img, obj.getImage_url());
                }
            };
            mLoadListView.setAdapter(myAdaper);
        } else {
            myAdaper.notifyDataSetChanged();
        }

        if (refresh == 1) {
            mPullToRefreshLayout.finishRefresh();
        } else if(refresh==2){

            mPullToRefreshLayout.finishLoadMore();
        }

        mPullToRefreshLayout.showView(0);
    }

    /**
     * Created as a field, so it handles messages on the looper of the thread that builds the
     * activity.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    //加载数据
                    if (mArrayList.size() == 0) {
                        handler.sendEmptyMessage(2);
                    } else {
                        loadData();
                    }
                    break;
                case 2:
                    //加载空布局
                    mPullToRefreshLayout.showView(2);
                    break;

                case 3:
                    // A failed load-more keeps the rows and goes back a page, so the next pull-up
                    // asks for that page again.
                    if (refresh == 2) {
                        page--;
                        mPullToRefreshLayout.finishLoadMore();
                    } else {
                        // Here refresh is 0 or 1, meaning the first load or a pull-down failed, so
                        // the error view replaces the list.
                        mPullToRefreshLayout.finishRefresh();
                        //加载网络错误布局
                        mPullToRefreshLayout.showView(3);
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Empties the shared list and drops the adapter reference when the activity ends.
        if (mArrayList != null) {
            mArrayList.clear();
        }

        if (myAdaper != null) {
            myAdaper = null;
        }
    }
}
