/*
 * Binds a list of OrderInfo orders to order_item rows, each showing shop name, total, date, a
 * nested grid of the order's items fed by OrderOneAdapter, and a status label. The string from
 * getZt decides which of the two buttons are visible and what they say. Each visible button gets
 * an OnClick that carries an action code and the row's order. OnClick then either calls a static
 * MyOrderActivity method with the order id, or starts PayOrderActivity or ComProActivity with the
 * order as the "orderInfo" extra, using the adapter's context.
 */
package com.prisatix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.prisatix.eneity.OrderInfo;
import com.prisatix.help.MyGridView;
import com.prisatix.zzgchaoshiwang.cyx.ComProActivity;
import com.prisatix.zzgchaoshiwang.cyx.MyOrderActivity;
import com.prisatix.zzgchaoshiwang.cyx.PayOrderActivity;
import com.prisatix.zzgchaoshiwang.cyx.R;

import java.util.ArrayList;

/**
 * 订单中心的适配器
 * */
public class OrderAdapter extends BaseAdapter{
	/**
	 * The constructor replaces this empty list with the caller's list by reference, so changes the
	 * caller makes appear after notifyDataSetChanged.
	 */
	private ArrayList<OrderInfo> oinfoList = new ArrayList<OrderInfo>();
	private LayoutInflater layoutInflater;
	private Context context;
	 BitmapUtils bitmapUtils;
	 private Holder holder;
	 /**
	  * Shared by every OnClick; each pay or review click overwrites it with a new Intent before
	  * starting it.
	  */
	 Intent intent=null;
	 /**
	  * Replaced on every getView call, so it only refers to the adapter of the last row bound.
	  */
	 OrderOneAdapter orderOneAdapter ;
	public OrderAdapter(Context context,ArrayList<OrderInfo> oinfoList) {
		this.context = context;
		this.oinfoList = oinfoList;
		layoutInflater = LayoutInflater.from(context);
		bitmapUtils =new BitmapUtils(context);
	}
	@Override
	public int getCount() {
		return oinfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return oinfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order, not the order itself.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The fresh Holder is only kept for a newly inflated view; for a recycled view it is
		// replaced by the one stored in the tag.
		holder = new Holder();
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.order_item, null);
			holder.shopTV=(TextView) convertView.findViewById(R.id.shopTV);
			holder.stateTV=(TextView) convertView.findViewById(R.id.stateTV);
			holder.priceTV=(TextView) convertView.findViewById(R.id.priceTV);
			holder.timeTV=(TextView) convertView.findViewById(R.id.timeTV);
			holder.proGrid=(MyGridView) convertView.findViewById(R.id.proGrid);
			
			holder.oneBtn=(TextView) convertView.findViewById(R.id.oneBtn);
			holder.twoBtn=(TextView) convertView.findViewById(R.id.twoBtn);
			
				// Storing the holder in the tag lets the else branch reuse the looked-up views
				// without calling findViewById again.
				convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();

		}
		holder.shopTV.setText(oinfoList.get(position).getSjName());
		holder.priceTV.setText("合计：¥"+oinfoList.get(position).getMoney());
		holder.timeTV.setText(oinfoList.get(position).getPudate());
		// A new nested adapter over this order's getSpData is built on each bind, so a recycled
		// row never keeps the previous order's items.
		orderOneAdapter=new OrderOneAdapter(context,oinfoList.get(position).getSpData());
		holder.proGrid.setAdapter(orderOneAdapter);
		// Non-clickable, unpressed and disabled, the grid acts only as a display of the items.
		holder.proGrid.setClickable(false);
		holder.proGrid.setPressed(false);
		holder.proGrid.setEnabled(false);
		// Only "1" to "5" are handled; any other value, including null, leaves label, button text,
		// visibility and listeners as last set on this recycled view.
		if("1".equals(oinfoList.get(position).getZt())){//未付款
			holder.stateTV.setText("待付款");
			holder.oneBtn.setText("取消订单");
			holder.twoBtn.setText("付款");
			holder.oneBtn.setVisibility(View.VISIBLE);
			holder.twoBtn.setVisibility(View.VISIBLE);
			// Codes 1 and 11 map to cancel and pay in OnClick; only this status shows both
			// buttons.
			holder.oneBtn.setOnClickListener(new OnClick(holder,1,oinfoList.get(position)));
			holder.twoBtn.setOnClickListener(new OnClick(holder,11,oinfoList.get(position)));
			
		}else if("2".equals(oinfoList.get(position).getZt())){//已付款
			holder.stateTV.setText("待发货");
			holder.twoBtn.setText("提醒发货");
			// The first button is hidden rather than cleared; a listener left from a status "1"
			// bind stays attached but can't be tapped while GONE.
			holder.oneBtn.setVisibility(View.GONE);
			holder.twoBtn.setVisibility(View.VISIBLE);
			holder.twoBtn.setOnClickListener(new OnClick(holder,12,oinfoList.get(position)));
		}else if("3".equals(oinfoList.get(position).getZt())){//等待收货
			holder.stateTV.setText("待收货");
			holder.twoBtn.setText("确认收货");
			holder.oneBtn.setVisibility(View.GONE);
			holder.twoBtn.setVisibility(View.VISIBLE);
			holder.twoBtn.setOnClickListener(new OnClick(holder,13,oinfoList.get(position)));
		}else if("4".equals(oinfoList.get(position).getZt())){//去评价
		
			holder.stateTV.setText("去评价");
			holder.twoBtn.setText("去评价");
			holder.oneBtn.setVisibility(View.GONE);
			holder.twoBtn.setVisibility(View.VISIBLE);
			holder.twoBtn.setOnClickListener(new OnClick(holder,14,oinfoList.get(position)));
		}else if("5".equals(oinfoList.get(position).getZt())){//完成
			
			holder.stateTV.setText("交易完成");
			holder.twoBtn.setText("交易完成");
			holder.oneBtn.setVisibility(View.GONE);
			holder.twoBtn.setVisibility(View.VISIBLE);
			// The button stays visible here, so the listener must be cleared or one left from
			// another status on a recycled view would still fire.
			holder.twoBtn.setOnClickListener(null);
		}
		return convertView;
	}

	/**
	 * View references looked up once per inflated row and cached in its tag.
	 */
	public class Holder {
		TextView shopTV;//商铺名称
		TextView stateTV;//状态
		TextView priceTV;//合计
		TextView timeTV;//下单时间
		MyGridView proGrid;//底部商品列表
		TextView oneBtn;
		TextView twoBtn;
	}

	/**
	 * Captures the order at bind time, so a click acts on the order shown when the row was bound.
	 */
	class OnClick implements View.OnClickListener {
		private int typeId;
		private Holder holderC;
		private OrderInfo oInfo;

		public OnClick(Holder holderC, int typeId, OrderInfo oInfo) {
			this.holderC = holderC;
			this.typeId = typeId;
			this.oInfo = oInfo;
		}

		@Override
		public void onClick(View v) {
			// Codes 1, 12 and 13 pass only the order id to static MyOrderActivity methods; codes
			// 11 and 14 put the whole OrderInfo in the intent; any other code does nothing.
			if(typeId==1){//取消订单
				MyOrderActivity.deleteOrder(oInfo.getOrderId());
			}else if(typeId==11){//去付款
				intent=new Intent(context, PayOrderActivity.class);
				intent.putExtra("orderInfo", oInfo);
				context.startActivity(intent);
			}else if(typeId==12){
				MyOrderActivity.remindBusi(oInfo.getOrderId());
			}else if(typeId==13){
				MyOrderActivity.surePro(oInfo.getOrderId());
			}else if(typeId==14){
				intent=new Intent(context, ComProActivity.class);
				intent.putExtra("orderInfo", oInfo);
				context.startActivity(intent);
			}
		}
	}
}
