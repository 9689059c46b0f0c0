/*
 * Shows the signed-in user's shipping addresses as a paged list with pull-to-refresh and
 * load-more, lets the user add, edit or delete one, and in pick mode returns the tapped address to
 * the caller. getJSON posts a page request, and its callback parses the records into the static
 * mArrayList. It then sends message 1 to the handler, which either shows the empty view or calls
 * loadData to build or notify the adapter and close the gesture. The fields page, refresh and isWU
 * carry state between requests; refresh records which gesture started a request so that loadData
 * and loadFailed close the right one. A successful delete, and an add or edit screen that returns
 * result 1, both reload from page 1 through upView.
 */
package com.solrinex.wk.main.tab4.address;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solrinex.wk.R;
import com.solrinex.wk.base.BaseActivity;
import com.solrinex.wk.config.Config;
import com.solrinex.wk.main.tab4.address.entity.Address;
import com.solrinex.wk.utils.AllPublic;
import com.solrinex.wk.utils.ToastUtils;
import com.solrinex.wk.widget.adapter.MyAdaper;
import com.solrinex.wk.widget.adapter.ViewHolder;
import com.solrinex.wk.widget.dialog.DelDialog;
import com.solrinex.wk.widget.wkpulltorefreshlayout.BaseRefreshListener;
import com.solrinex.wk.widget.wkpulltorefreshlayout.PullToRefreshLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AddressAllActivity extends BaseActivity {
    private TextView tv_title;
    private LinearLayout ll_empty;
    private TextView tv_addressAdd;

    private ListView mLoadListView;
    private PullToRefreshLayout mPullToRefreshLayout;
    /**
     * One-based page number sent as currentPage. loadMore raises it before the request, and
     * loadFailed lowers it again if that request fails.
     */
    private int page = 1;
    /**
     * Which gesture started the running request: 0 for the first load from initData, 1 for
     * pull-to-refresh or upView, 2 for load more. With 0, neither finishRefresh nor finishLoadMore
     * is called.
     */
    private int refresh = 0;

    /**
     * Static, as is the adapter, so both outlive an activity instance until onDestroy clears the
     * list and nulls the adapter. The adapter is built over this same list object, so clear() and
     * add() show up after notifyDataSetChanged.
     */
    public static ArrayList<Address> mArrayList = new ArrayList<>();
    private static MyAdaper<Address> mAdapter;
    /**
     * Set when a page returns fewer than Config.ROWS records. loadMore then only shows a toast and
     * sends no request; refresh and upView reset it.
     */
    private boolean isWU = false;
    /**
     * Holds the dialog now on screen so that its button listeners can dismiss it.
     */
    DelDialog confirmDialog = null;
    BaseActivity activity;
    Context context;
    int type = 0;
    /**
     * Kept so that onItemClick can put the result extras into the launch intent and hand it back
     * with setResult.
     */
    Intent intent = null;

    @Override
    protected void setOnCreateContentView() {
        setContentView(R.layout.activity_address_all);
        intent = getIntent();
        // With no "type" extra the default is 1, so the screen works as a picker unless the caller
        // passes another value.
        type = intent.getIntExtra("type", 1);
    }

    @Override
    protected void initView() {
        context = this;
        activity = this;
        tv_title = (TextView) findViewById(R.id.tv_title);
        ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
        tv_addressAdd = (TextView) findViewById(R.id.tv_addressAdd);
        mLoadListView = (ListView) findViewById(R.id.mLoadListView);
        mPullToRefreshLayout = findViewById(R.id.activity_list);
        mLoadListView.setDivider(new ColorDrawable(getResources().getColor(R.color.colorback)));

    }

    @Override
    protected void initData() {
        tv_title.setText("收货地址");
        getJSON();
    }

    @Override
    protected void initClick() {
        mPullToRefreshLayout.setRefreshListener(new BaseRefreshListener() {

            @Override
            public void refresh() {
                // Empties the list and notifies before the request so stale rows vanish; the
                // reload restarts at page 1.
                refresh = 1;
                page = 1;
                mArrayList.clear();
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                isWU = false;
                getJSON();
            }

            @Override
            public void loadMore() {
                if (isWU) {
                    ToastUtils.showShortToast(context, "暂无更多");
                    // No request is made here, so page keeps its value.
                    mPullToRefreshLayout.showView(4);
                } else {
                    refresh = 2;
                    // Raised before the request; a failure in getJSON goes through loadFailed,
                    // which restores it.
                    page++;
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    getJSON();
                }
            }
        });
        tv_addressAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AddressAddActivity.class);
                intent.putExtra("title", "新增收货地址");
                // Request code 1; onActivityResult reloads only when result code 1 comes back.
                startActivityForResult(intent, 1);
            }
        });
        mLoadListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only in pick mode does tapping a row return it; otherwise rows act only through
                // their edit and delete buttons.
                if (type == 1) {
                    intent.putExtra("shipAddressId", mArrayList.get(position).getId());
                    intent.putExtra("name", mArrayList.get(position).getName());
                    intent.putExtra("phone", mArrayList.get(position).getPhone());
                    // Joins city and street with no separator and no province. For example, city
                    // "A" and address "B" give "AB", while the row itself also shows the province
                    // and a space.
                    intent.putExtra("address", mArrayList.get(position).getCity() + mArrayList.get(position).getAddress());
                    setResult(1, intent);
                    finish();
                }

            }
        });

    }


    // 获取数据
    public void getJSON() {
        showLoad();
        RequestParams params = AllPublic.getParams(activity, "/showShipAddress", true);
        params.addParameter("cmUserId", getUser_2().getUid());
        params.addParameter("currentPage", page);
        // The same Config.ROWS is compared against the returned count to detect the last page.
        params.addParameter("pageSize", Config.ROWS);
        Log.d("查询收货地址", "getJSON: " + params);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("查询收货地址：", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.getString("code");
                    if (code.equals("0")) {
                        JSONArray records = jsonObject.getJSONArray("data");
                        // A short page marks the end. For example, if Config.ROWS were 10, a page
                        // of 7 or of 0 records sets isWU, and the next loadMore only shows a
                        // toast.
                        if (records.length() < Config.ROWS) {
                            isWU = true;
                        }
                        for (int i = 0; i < records.length(); i++) {
                            Address shipAddress = new Address();
                            JSONObject object = records.getJSONObject(i);

                            String id;
                            String province;
                            String city;
                            String town;
                            String address;
                            String name;
                            String phone;
                            int def;


                            // Each missing field falls back to an empty string, so the Address
                            // setters always receive non-null values.
                            if (object.has("id")) {
                                id = object.getString("id");
                            } else {
                                id = "";
                            }
                            if (object.has("province")) {
                                province = object.getString("province");
                            } else {
                                province = "";
                            }
                            if (object.has("city")) {
                                city = object.getString("city");
                            } else {
                                city = "";
                            }
                            if (object.has("town")) {
                                town = object.getString("town");
                            } else {
                                town = "";
                            }
                            if (object.has("address")) {
                                address = object.getString("address");
                            } else {
                                address = "";
                            }
                            if (object.has("shipName")) {
                                name = object.getString("shipName");
                            } else {
                                name = "";
                            }
                            if (object.has("shipTel")) {
                                phone = object.getString("shipTel");
                            } else {
                                phone = "";
                            }
                            if (object.has("isDefault")) {
                                def = object.getInt("isDefault");
                            } else {
                                // 100902 differs from 100901, the value bindView tests, so a
                                // record without isDefault shows no default marker.
                                def = 100902;
                            }
                            shipAddress.setProvince(province);
                            shipAddress.setTown(town);
                            shipAddress.setCity(city);
                            shipAddress.setDef(def);
                            shipAddress.setId(id);
                            shipAddress.setAddress(address);
                            shipAddress.setName(name);
                            shipAddress.setPhone(phone);
                            // Appends to the list: after a refresh the list was already cleared,
                            // and on load more the new rows follow the earlier pages.
                            mArrayList.add(shipAddress);
                        }
                        // Reached only when every record parsed. A JSON error jumps to the catch
                        // block, where the views are not updated but the gesture is closed.
                        handler.sendEmptyMessage(1);
                    } else {
                        // A non-zero code shows the message stored under the key named by the
                        // errMsg string resource, then closes the gesture.
                        toastWk(jsonObject.getString(getResources().getString(R.string.errMsg)));
                        loadFailed();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loadFailed();
                }
                dismissLoad();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                loadFailed();
                dismissLoad();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                // A cancelled request only hides the loader; page and the pull gesture are left as
                // they were.
                dismissLoad();
            }

            @Override
            public void onFinished() {
                // dismissLoad is also called here, besides the success, error and cancel paths, so
                // the loader is hidden however the request ends.
                dismissLoad();
            }
        });
    }

    /**
     * Closes the gesture of a failed load as loadData does for a good one; a failed load-more
     * gives its page back, so the next one asks for the same page again.
     */
    private void loadFailed() {
        // With refresh 0 (the first load) there is no gesture to close and page stays unchanged.
        if (refresh == 1) {
            mPullToRefreshLayout.finishRefresh();
        } else if (refresh == 2) {
            page--;
            mPullToRefreshLayout.finishLoadMore();
        }
    }

    /**
     * Created during construction of the activity, so messages are handled on the main thread's
     * looper. Message 1 comes after parsing, 2 means the list is empty, and 3 is handled the same
     * way as 2.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // After parsing, an empty list, such as for a user with no addresses, switches
                    // to the empty view instead of building the adapter.
                    if (mArrayList.size() == 0) {
                        handler.sendEmptyMessage(2);
                    } else {
                        loadData();
                    }
                    break;
                case 2:
                    mPullToRefreshLayout.setVisibility(View.GONE);
                    ll_empty.setVisibility(View.VISIBLE);
                    dismissLoad();
                    break;
                case 3:
                    mPullToRefreshLayout.setVisibility(View.GONE);
                    ll_empty.setVisibility(View.VISIBLE);
                    dismissLoad();
                    break;
            }
            super.handleMessage(msg);
        }
    };


    private void loadData() {
        // The adapter is created once, bound to mArrayList; later loads only notify it.
        if (mAdapter == null) {
            mAdapter = new MyAdaper<Address>(mArrayList, R.layout.item_address_all) {

                @Override
                public void bindView(ViewHolder holder, final Address obj, final int position) {
                    holder.setText(R.id.tv_name, obj.getName());
                    holder.setText(R.id.tv_phone, obj.getPhone());
                    // The row text is province plus city, a space, then the street address; town
                    // is not shown.
                    holder.setText(R.id.tv_address, obj.getProvince() + obj.getCity() + " " + obj.getAddress());
                    // 100901 marks the default address and shows the ll_def badge.
                    if (obj.getDef() == 100901) {
                        holder.setVisibility(R.id.ll_def, View.VISIBLE);
                    } else {
                        holder.setVisibility(R.id.ll_def, View.GONE);
                    }
                    holder.setOnClickListener(R.id.ll_up, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, AddressAddActivity.class);
                            intent.putExtra("title", "编辑收货地址");
                            // Passes the row's Address under "class" with request code 1, so a
                            // saved edit reloads the list through onActivityResult.
                            intent.putExtra("class", mArrayList.get(position));
                            startActivityForResult(intent, 1);
                        }
                    });
                    holder.setOnClickListener(R.id.ll_del, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DelDialog.Builder customBuilder = new DelDialog.Builder(context);
                            customBuilder.setPositiveListener(new DelDialog.Builder.ClickListener() {
                                @Override
                                public void click() {
                                    // Deletes by the record's id; the dialog is dismissed right
                                    // after the request is sent.
                                    getDel(obj.getId());
                                    confirmDialog.dismiss();
                                }
                            })
                                    .setNegativeListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            confirmDialog.dismiss();
                                        }
                                    });
                            // A new dialog replaces the field on each delete tap, so the listeners
                            // dismiss the latest one.
                            confirmDialog = customBuilder.create();
                            confirmDialog.show();
                        }
                    });
                }
            };
            mLoadListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
        // Closes whichever gesture started this load, matching loadFailed on the failure path.
        if (refresh == 1) {
            mPullToRefreshLayout.finishRefresh();
        } else if (refresh == 2) {
            mPullToRefreshLayout.finishLoadMore();
        }
        // Shows the list and hides the empty view, undoing message 2 or 3 from an earlier empty
        // load.
        mPullToRefreshLayout.setVisibility(View.VISIBLE);
        ll_empty.setVisibility(View.GONE);
        dismissLoad();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Because loadData only builds an adapter when the field is null, nulling it here makes
        // the next instance create a fresh adapter for its own ListView and start from an empty
        // list.
        if (mArrayList != null) {
            mArrayList.clear();
        }
        if (mAdapter != null) {
            mAdapter = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when the add or edit screen finishes with result code 1; any other result
        // leaves the list as it is.
        if (requestCode == 1 && resultCode == 1) {
            upView();
        }
    }

    /**
     * Same steps as the pull-to-refresh listener; refresh 1 makes loadData call finishRefresh when
     * the data arrives.
     */
    private void upView() {
        refresh = 1;
        page = 1;
        mArrayList.clear();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        isWU = false;
        getJSON();
    }

    // 删除地址
    public void getDel(String id) {
        showLoad();
        RequestParams params = AllPublic.getParams(activity, "/deleteShipAddress", false);
        params.addParameter("cmUserId", getUser_2().getUid());
        params.addParameter("id", id);
        Log.d("删除收货地址", "getJSON: " + params);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("删除收货地址：", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.getString("code");
                    if (code.equals("0")) {
                        // A successful delete reloads the whole list from page 1 instead of
                        // removing the row locally.
                        upView();
                    } else {
                        // On a non-zero code only the server message is shown, and the list stays
                        // unchanged.
                        toastWk(jsonObject.getString(getResources().getString(R.string.errMsg)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismissLoad();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                dismissLoad();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                dismissLoad();
            }

            @Override
            public void onFinished() {
                dismissLoad();
            }
        });
    }

}
