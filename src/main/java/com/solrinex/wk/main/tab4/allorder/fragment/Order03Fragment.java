/*
 * Lists the current user's orders fetched with orderStatus 103501 in a paged, pull-to-refresh
 * ListView, inflated from the fragment_order02 layout. getJSON requests the current page and turns
 * each record and its productInfo goods into MyOrder and ItemGoodsBean objects. It appends them to
 * the static mArrayList and signals the handler, which shows an empty or error state or calls
 * loadData to bind or notify the ParentAdapter. Pull-down clears everything and restarts at page
 * 1, and pull-up fetches the next page until a short page is seen.
 */
package com.solrinex.wk.main.tab4.allorder.fragment;

import android.content.Context;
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
import com.solrinex.wk.utils.ToastUtils;
import com.solrinex.wk.widget.wkpulltorefreshlayout.BaseRefreshListener;
import com.solrinex.wk.widget.wkpulltorefreshlayout.PullToRefreshLayout;
import com.solrinex.wk.widget.wkpulltorefreshlayout.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class Order03Fragment extends BaseFragment {
	private Context context;
	/**
	 * Points at the goods list of the last order parsed, since getJSON assigns a new list for each
	 * order.
	 */
	List<ItemGoodsBean> orderDetailVoList;
	private ListView mLoadListView;
	private PullToRefreshLayout mPullToRefreshLayout;
	/**
	 * Page sent as currentPage; pull-down resets it to 1 and pull-up adds 1 before requesting.
	 */
	private int page = 1;
	/**
	 * 1 after pull-down, 2 after pull-up, 0 before any gesture; loadData uses it to close the
	 * right header or footer.
	 */
	private int refresh = 0;
	/**
	 * True once a reply has fewer than Config.ROWS records, after which pull-up requests nothing;
	 * a page size of 10 with 4 returned sets it.
	 */
	private boolean isWU = false;
	/**
	 * Static and handed to the adapter, so every instance shares it and the adapter reads it
	 * directly.
	 */
	public static ArrayList<MyOrder> mArrayList = new ArrayList<>();
	private ParentAdapter parentAdapter;

	BaseActivity activity;
	@Override
	protected void initView(View mRootView) {
		context = getContext();
		activity = (BaseActivity) getActivity();
		mLoadListView = (ListView) mRootView
				.findViewById(R.id.mLoadListView);
		mPullToRefreshLayout = (PullToRefreshLayout) mRootView.findViewById(R.id.activity_list);
		mLoadListView.setDivider(new ColorDrawable(getResources().getColor(R.color.white)));
		mLoadListView.setDividerHeight(DisplayUtil.dp2Px(getActivity(), 4));
	}

	@Override
	protected void initData() {
		getJSON();
	}

	@Override
	protected void initClick() {
		//下拉刷新
		mPullToRefreshLayout.setRefreshListener(new BaseRefreshListener() {
			@Override
			public void refresh() {
				// Resets paging and the end flag and empties the shown list before asking for page
				// 1 again.
				refresh = 1;
				page = 1;
				if (orderDetailVoList != null){
					orderDetailVoList.clear();
				}
				mArrayList.clear();
				if (parentAdapter!=null){
					parentAdapter.notifyDataSetChanged();
				}
				isWU = false;
				getJSON();
			}

			@Override
			public void loadMore() {
				if (isWU){
					ToastUtils.showShortToast(context, "暂无更多");
					// No request is made here, so page stays unchanged.
					mPullToRefreshLayout.showView(4);
				}else{
					refresh = 2;
					page += 1;
					getJSON();
				}
			}
		});
	}

	@Override
	protected int setLayoutResouceId() {
		// Uses the same layout as Order02Fragment, so it must keep the mLoadListView and
		// activity_list ids looked up in initView.
		return R.layout.fragment_order02;
	}

	private void getJSON() {
		mPullToRefreshLayout.showView(1);
		RequestParams params = AllPublic.getParamsProduct(
				activity,"/allOrderInfo", false);
		params.addParameter("cmUserId", this.activity.getUser_2().getUid());
		params.addParameter("currentPage", page);
		params.addParameter("pageSize", Config.ROWS);
		// Fixed status filter that selects the orders this list shows.
		params.addParameter("orderStatus", 103501);
		Log.d("@@", "params: " + params);
		x.http().get(params, new CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				Log.d("待发货", result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					String code = jsonObject.getString("code");
					if (code.equals("0")) {
						JSONArray records = jsonObject.getJSONArray("data");
						// A page shorter than the page size ends paging; an exactly full page
						// still allows another request.
						if (records.length()<Config.ROWS){
							isWU = true;
						}
						for (int i = 0; i < records.length(); i++) {
							JSONObject object = records.getJSONObject(i);
							// Absent keys default to an empty string or 0, so partial records
							// still produce an order.
							String id = "";
							if (object.has("id")) {
								id = object.getString("id");
							}
							String orderid = "";
							if (object.has("order_code")) {
								orderid = object.getString("order_code");
							}
							int order_status = 0;
							if (object.has("order_status")) {
								order_status = object.getInt("order_status");
							}
							int order_type = 0;
							if (object.has("order_type")) {
								order_type = object.getInt("order_type");
							}
							String cmIndate = "";
							if (object.has("cmIndate")) {
								cmIndate = object.getString("cmIndate");
							}
							String money = "";
							if (object.has("money")) {
								money = object.getString("money");
							}
							String deductibleAmount = "";//抵扣金额
							if (object.has("deductible_amount")) {
								deductibleAmount = object.getString("deductible_amount");
							}
							String actualPayment = "";//实际支付
							if (object.has("orderJs")) {
								actualPayment = object.getString("orderJs");
							}
							MyOrder myOrder = new MyOrder();
							myOrder.setId(id);
							myOrder.setDeductibleAmount(deductibleAmount);
							myOrder.setActualPayment(actualPayment);
							myOrder.setOrder_codeId(orderid);
							myOrder.setOrder_time(cmIndate);
							myOrder.setOrder_money(money);
							myOrder.setOrder_type(order_type);
							myOrder.setOrder_status(order_status);//订单状态
							// productInfo has no has() guard: a record without it throws, the
							// catch posts message 3, and orders parsed earlier in the page remain
							// in mArrayList.
							JSONArray productInfo = object.getJSONArray("productInfo");
							orderDetailVoList = new ArrayList<>();
							for (int j = 0;j<productInfo.length();j++){
								ItemGoodsBean mItemGoodsBean = new ItemGoodsBean();
								JSONObject sBean = productInfo.getJSONObject(j);
								String product_name = "";
								if (sBean.has("name")) {
									product_name = sBean.getString("name");
								}
								int product_nums = 0;
								if (sBean.has("product_nums")) {
									product_nums = sBean.getInt("product_nums");
								}
								String product_picture = "";
								if (sBean.has("product_picture")) {
									product_picture = sBean.getString("product_picture");
								}
								String goodMoney = "";
								if (sBean.has("price_js")) {
									goodMoney = sBean.getString("price_js");
								}
								mItemGoodsBean.setGoodsMoney(goodMoney);
								mItemGoodsBean.setGoodsName(product_name);
								mItemGoodsBean.setGoodsNumber(product_nums);
								mItemGoodsBean.setGoodsImg(product_picture);
								orderDetailVoList.add(mItemGoodsBean);

							}
							myOrder.setBeanGoodsList(orderDetailVoList);
							mArrayList.add(myOrder);
						}
						// The handler decides between the empty view and loadData based on the
						// accumulated list size.
						handler.sendEmptyMessage(1);
					} else {
						// The server's message text is shown when code is anything other than "0".
						Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
						handler.sendEmptyMessage(3);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(3);
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Log.d("待发货-第二个", ex + "");
				ex.printStackTrace();
				handler.sendEmptyMessage(3);
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
				Log.d("待发货-第三个", cex + "");
			}

			@Override
			public void onFinished() {
				Log.d("待发货-第四个", "onFinished");
			}
		});
	}

	/**
	 * First call creates the adapter over mArrayList and attaches it; later calls only notify,
	 * because new orders land in that same list.
	 */
	private void loadData() {
		if (parentAdapter == null){
			parentAdapter = new ParentAdapter(mArrayList,context);
			mLoadListView.setAdapter(parentAdapter);
		}else {
			parentAdapter.notifyDataSetChanged();
		}
		if (refresh == 1){
			mPullToRefreshLayout.finishRefresh();
		}else if (refresh == 2){
			mPullToRefreshLayout.finishLoadMore();
		}
		mPullToRefreshLayout.showView(0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the shared static list so a later instance does not start with these orders.
		if (mArrayList != null){
			mArrayList.clear();
		}
		if (orderDetailVoList != null){
			orderDetailVoList.clear();
		}
		if (parentAdapter != null){
			parentAdapter = null;
		}
	}

	/**
	 * 重新加载数据
	 */
	private void upView(){
		// Nulling the adapter makes the next loadData build and attach a new one; page and isWU
		// keep their current values, so the request uses whatever page was last set.
		if (mArrayList != null){
			mArrayList.clear();
		}
		if (orderDetailVoList != null){
			orderDetailVoList.clear();
		}
		if (parentAdapter != null){
			parentAdapter = null;
		}
		getJSON();
	}

	/**
	 * Message 1 means parsed data, 2 an empty result, and 3 a failed request or parse.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what){
				case 1:
					// Counts all pages loaded so far, so an empty later page still reaches
					// loadData while earlier orders remain.
					if (mArrayList.size() == 0){
						handler.sendEmptyMessage(2);
					}else {
						loadData();
					}
					break;
				case 2:
					// Closes the header before showing the empty view for a result with no orders.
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

}
