/*
 * Renders a list of MyOrder entries. Each row shows the code id, total, time, a status label, an
 * action button and a nested list of the order's goods filled by ChildAdapter. The order status
 * chooses the label text and color, whether the button or the whole button bar shows, and where
 * the button leads. For three statuses the order type switches between a plain label and a "含退款"
 * variant. Tapping a goods row or the button starts a status-specific activity with the order id
 * as extra "id". A ChildListViewItem holder kept in each row's tag lets recycled rows skip
 * findViewById.
 */
package com.solrinex.wk.main.tab4.allorder.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.solrinex.wk.R;
import com.solrinex.wk.main.tab4.allorder.activity.StarSendGoosActivity;
import com.solrinex.wk.main.tab4.allorder.activity.StartEvaluateActivity;
import com.solrinex.wk.main.tab4.allorder.activity.StartPaymentActivity;
import com.solrinex.wk.main.tab4.allorder.activity.StartReceiveActivity;
import com.solrinex.wk.main.tab4.allorder.entity.MyOrder;
import com.solrinex.wk.widget.ChildLiistView;

import java.util.ArrayList;

public class ParentAdapter extends BaseAdapter implements ListAdapter {
	private LayoutInflater inflater;
	private ArrayList<MyOrder> list;
	/**
	 * Replaced for every row bound in getView, so it only ever holds the adapter of the most
	 * recently bound row.
	 */
	private ChildAdapter childAdapter;
	private Context context;

	public ParentAdapter(ArrayList<MyOrder> list, Context context) {
		super();
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context); 
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ChildListViewItem childListViewItem = null;
		if (convertView == null) {
			childListViewItem = new ChildListViewItem();
			// Inflated without a parent, so the row's root layout params from the XML are not
			// applied.
			convertView = inflater.inflate(R.layout.item_order_02, null,false);
			childListViewItem.tv_codeId = (TextView) convertView.findViewById(R.id.tv_codeId);
			childListViewItem.tv_pay_right = (TextView) convertView.findViewById(R.id.tv_pay_right);
			childListViewItem.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			childListViewItem.parent_lv = (ChildLiistView) convertView.findViewById(R.id.parent_lv);
			childListViewItem.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
			childListViewItem.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			childListViewItem.ll_btn = (LinearLayout) convertView.findViewById(R.id.ll_btn);

			convertView.setTag(childListViewItem); 
		} else {
			childListViewItem = (ChildListViewItem) convertView.getTag(); 
		}

		childListViewItem.tv_codeId.setText(list.get(position).getOrder_codeId());
		childListViewItem.tv_money.setText("¥"+list.get(position).getOrder_money());
		childListViewItem.tv_time.setText(list.get(position).getOrder_time());

		// Set again on every bind, capturing this call's final position, so a recycled row opens
		// the order it currently shows.
		childListViewItem.parent_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position2, long id) {
				int order_status = list.get(position).getOrder_status();
				Log.d("@@", "点击: "+order_status);
//				点击自动跳转
				switch (list.get(position).getOrder_status()) {
					case 103501:
						//待发出
						Intent sendIntent=new Intent(context, StarSendGoosActivity.class);
						sendIntent.putExtra("id",list.get(position).getId());
						context.startActivity(sendIntent);
						break;
					case 103502:
						//待收货
						Intent receiveIntent=new Intent(context, StartReceiveActivity.class);
						receiveIntent.putExtra("id",list.get(position).getId());
						context.startActivity(receiveIntent);
						break;
					case 103503:
						//已完成跳转到评价页面
						Intent evaluateIntent=new Intent(context, StartEvaluateActivity.class);
						evaluateIntent.putExtra("id",list.get(position).getId());
						context.startActivity(evaluateIntent);
						break;
					case 103504:
						//待支付-跳转到支付页面
						Intent paymentIntent=new Intent(context, StartPaymentActivity.class);
						paymentIntent.putExtra("id",list.get(position).getId());
						context.startActivity(paymentIntent);
						break;


				}
			}
		});

		// Both views are made visible first because a recycled row may have hidden them; each case
		// below then hides what its status does not use.
		childListViewItem.ll_btn.setVisibility(View.VISIBLE);
		childListViewItem.tv_pay_right.setVisibility(View.VISIBLE);
		switch (list.get(position).getOrder_status()) {
//			待发货
		 case 103501:

			 // Type 103301 gets the plain label and 103302 the "(含退款)" variant; other types set no
			 // label here.
			 switch (list.get(position).getOrder_type()) {
				 case 103301:
					 //普通订单
					 childListViewItem.tv_type.setText("待发货");
					 childListViewItem.tv_type.setTextColor(context.getResources().getColor(R.color.colorAccent));

					 break;
				 case 103302://退款订单
					 childListViewItem.tv_type.setText("待发货(含退款)");
					 childListViewItem.tv_type.setTextColor(context.getResources().getColor(R.color.colorAccent));
					 break;
			 }
//			 待发货不显示按钮
			 childListViewItem.ll_btn.setVisibility(View.GONE);
			 break;//待发货

//			待收货
			case 103502:

				switch (list.get(position).getOrder_type()) {
							case 103301:
								//普通订单
								childListViewItem.tv_type.setText("待收货");
								childListViewItem.tv_type.setTextColor(context.getResources().getColor(R.color.colorAccent));

								break;
							case 103302://退款订单
								childListViewItem.tv_type.setText("待收货(含退款)");
								childListViewItem.tv_type.setTextColor(context.getResources().getColor(R.color.colorAccent));
								break;
						}
				childListViewItem.tv_pay_right.setText("确认收货");
				// A new listener is set on each bind, so a recycled button never keeps the
				// previous order's id.
				childListViewItem.tv_pay_right.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent receiveIntent=new Intent(context, StartReceiveActivity.class);
						receiveIntent.putExtra("id",list.get(position).getId());
						context.startActivity(receiveIntent);
					}
				});

				break;//待收货

//			已完成
			case 103503:
				switch (list.get(position).getOrder_type()) {
					case 103301:
						//普通订单
						childListViewItem.tv_type.setText("已完成");
						childListViewItem.tv_type.setTextColor(context.getResources().getColor(R.color.colorAccent));
						break;
					case 103302://退款订单
						childListViewItem.tv_type.setText("已完成(含退款)");
						childListViewItem.tv_type.setTextColor(context.getResources().getColor(R.color.colorAccent));

						break;
				}
				// Only the button is hidden here; ll_btn stays visible from the reset above.
				childListViewItem.tv_pay_right.setVisibility(View.GONE);
				break;//已完成

			case 103504:
//				待支付-跳转到支付页面
				childListViewItem.tv_type.setText("待支付");
				childListViewItem.tv_type.setTextColor(context.getResources().getColor(R.color.colorAccent));
				childListViewItem.tv_pay_right.setText("去付款");
				// Leads to the same payment screen as tapping a goods row of a 103504 order.
				childListViewItem.tv_pay_right.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
//						支付
						Intent paymentIntent=new Intent(context, StartPaymentActivity.class);
						paymentIntent.putExtra("id",list.get(position).getId());
						context.startActivity(paymentIntent);
					}
				});

				break;//待支付

			case 103505:
				//已取消
				childListViewItem.tv_type.setText("已取消");
				childListViewItem.tv_type.setTextColor(context.getResources().getColor(R.color.color999));
//				已取消不显示
				childListViewItem.tv_pay_right.setVisibility(View.GONE);
				break;//已取消

			case 103506:
				//退款中

				childListViewItem.tv_type.setText("退款中");
//				空白列不显示
				childListViewItem.tv_pay_right.setVisibility(View.GONE);

				break;//退款中

			case 103507:
				//已关闭
				childListViewItem.tv_type.setText("已关闭");
				childListViewItem.tv_type.setTextColor(context.getResources().getColor(R.color.color999));
//				已关闭不显示
				childListViewItem.tv_pay_right.setVisibility(View.GONE);
				break;//已关闭

			case 103508:
				//已评价
				childListViewItem.tv_type.setText("已评价");
				childListViewItem.tv_type.setTextColor(context.getResources().getColor(R.color.color999));
//				已评价不显示
				childListViewItem.tv_pay_right.setVisibility(View.GONE);
				break;//已评价


			// Unlisted statuses change nothing here, so ll_btn and tv_pay_right stay visible as
			// set by the reset above.
			default:


				break;

		}

		// A new ChildAdapter is built on every bind and filled with this order's goods list, so
		// the nested list always matches the current row.
		childAdapter = new ChildAdapter(context);
		childAdapter.addAll(list.get(position).getBeanGoodsList());
		childListViewItem.parent_lv.setAdapter(childAdapter);
		return convertView;
	}

	/**
	 * 具体要在布局中绑定的控件
	 * @Description:自定义控件对象
	 */
	public class ChildListViewItem {

//	状态
		TextView tv_type;
		//订单编号
		TextView tv_codeId;
		//下面按钮
		TextView tv_pay_right;
		//嵌套listview
		ChildLiistView parent_lv;
//		订单总价
		TextView tv_money;
		//下单时间
		TextView tv_time;
//			下面按钮可能隐藏
		LinearLayout ll_btn;


	}
}
