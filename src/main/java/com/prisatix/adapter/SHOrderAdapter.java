/*
 * Shows a shop's orders, one row each with order number, total paid, a display-only grid of the
 * order's products and a status label chosen from the order's zt code. Each getView builds a new
 * SHOrderOneAdapter for the row's product grid. Only orders in state "2" get a visible button bar
 * whose two buttons receive OnClick listeners; a tap either shows a hint toast or passes the order
 * id to SMyOrderActivity.ifSureDialog.
 */
package com.prisatix.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.prisatix.eneity.SHOrderInfo;
import com.prisatix.help.MyGridView;
import com.prisatix.zshd.cyx.SMyOrderActivity;
import com.prisatix.zshd.cyx.SMyOrderInfoActivity;
import com.prisatix.zzgchaoshiwang.cyx.R;

import java.util.ArrayList;

public class SHOrderAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater layoutInflater;
	BitmapUtils bitmapUtils;

	private ArrayList<SHOrderInfo> oinfoList = new ArrayList<SHOrderInfo>();
	private Holder holder;
	/**
	 * Overwritten on every getView call, so it refers only to the grid adapter of the row bound
	 * last.
	 */
	SHOrderOneAdapter orderOneAdapter;
	Intent intent = null;

	public SHOrderAdapter(Context context, ArrayList<SHOrderInfo> oinfoList) {
		this.context = context;
		this.oinfoList = oinfoList;
		this.layoutInflater = LayoutInflater.from(context);
		bitmapUtils = new BitmapUtils(context);
	}

	public int getCount() {
		return oinfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return oinfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		holder = new Holder();
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.sh_myorder_item, null);
			holder.orderNumTV = (TextView) convertView
					.findViewById(R.id.orderNumTV);
			holder.stateTV = (TextView) convertView
					.findViewById(R.id.stateTV);
			holder.priceTV = (TextView) convertView
					.findViewById(R.id.priceTV);
			holder.proGrid = (MyGridView) convertView
					.findViewById(R.id.proGrid);
			holder.oneTV = (TextView) convertView
					.findViewById(R.id.oneTV);
			holder.twoTV = (TextView) convertView
					.findViewById(R.id.twoTV);
			holder.btnRel = (RelativeLayout) convertView.findViewById(R.id.btnRel);
			holder.itemLin = (LinearLayout) convertView.findViewById(R.id.itemLin);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}


		holder.orderNumTV.setText("订单号："+oinfoList.get(position).getOrderId());
		
		// Example: money "35.00" shows as 合计支付：¥35.00 with the amount in the #FF7272 color.
		String money = "合计支付：<font color='#FF7272'>¥"+oinfoList.get(position).getMoney()+"</font>";
		holder.priceTV.setText(Html.fromHtml(money));

		// A new grid adapter per bind is what lets a recycled row show the products of its new
		// order instead of the old one.
		orderOneAdapter = new SHOrderOneAdapter(context, oinfoList.get(position).getSpData());
		holder.proGrid.setAdapter(orderOneAdapter);
		// Turning off clicks, pressed state and enabled state leaves the product grid display
		// only.
		holder.proGrid.setClickable(false); 
		holder.proGrid.setPressed(false);
		holder.proGrid.setEnabled(false);
		
		
		// zt codes 1 to 5 map to awaiting payment, awaiting shipment, awaiting receipt, awaiting
		// review and completed. Any other zt, null included, matches no branch, so a recycled row
		// keeps the previous order's label and button bar visibility.
		if("1".equals(oinfoList.get(position).getZt())){
			holder.stateTV.setText("待付款");
			holder.btnRel.setVisibility(View.GONE);
		}else if("2".equals(oinfoList.get(position).getZt())){
			holder.stateTV.setText("待发货");
			holder.btnRel.setVisibility(View.VISIBLE);
			// Only state "2" attaches listeners: oneTV gets code 2, a toast saying to print the
			// receipt from the order detail page, and twoTV gets code 1, the confirm dialog. Other
			// states hide btnRel rather than removing listeners.
			OnClick pOnClick = new OnClick(holder,2,oinfoList.get(position));
			holder.oneTV.setOnClickListener(pOnClick);
			OnClick pOnClick2 = new OnClick(holder,1,oinfoList.get(position));
			holder.twoTV.setOnClickListener(pOnClick2);
		}else if("3".equals(oinfoList.get(position).getZt())){
			holder.stateTV.setText("待收货");
			holder.btnRel.setVisibility(View.GONE);
		}else if("4".equals(oinfoList.get(position).getZt())){
			holder.stateTV.setText("待评价");
			holder.btnRel.setVisibility(View.GONE);
		}else if("5".equals(oinfoList.get(position).getZt())){
			holder.stateTV.setText("已完成");
			holder.btnRel.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	class OnClick implements View.OnClickListener {
		private Holder holderC;
		private SHOrderInfo sInfo;
		private int typeId;

		public OnClick(Holder holderC,int typeId, SHOrderInfo sInfo) {
			this.holderC = holderC;
			this.typeId = typeId;
			this.sInfo = sInfo;
		}

		@Override
		public void onClick(View v) {
			// Code 1 hands the order id to SMyOrderActivity.ifSureDialog, code 0 opens
			// SMyOrderInfoActivity with it under "orderId", and code 2 only shows a toast.
			if (typeId == 1) {
				SMyOrderActivity.ifSureDialog(sInfo.getOrderId());
			} else if(typeId == 0){
				intent = new Intent(context, SMyOrderInfoActivity.class);
				intent.putExtra("orderId", sInfo.getOrderId());
				context.startActivity(intent);
			}else if(typeId == 2){
				Toast.makeText(context, "请进入订单详情页打印小票", Toast.LENGTH_SHORT).show();
			}
		}

	}

	public class Holder {
		TextView orderNumTV;
		TextView stateTV;
		TextView priceTV;
		TextView oneTV;
		TextView twoTV;
		MyGridView proGrid;
		RelativeLayout btnRel;
		LinearLayout itemLin;
	}
}
