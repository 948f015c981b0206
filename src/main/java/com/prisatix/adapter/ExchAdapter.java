/*
 * Binds a list of ExchInfo records to list rows built from the exch_item layout, keeping each
 * row's child views in a Holder stored as the row's tag so recycled rows skip findViewById.
 * getView copies image, order id, title, date and points from the record at the given position. It
 * then chooses the status label, its colour and whether sureTV shows from the record's zt code.
 * The list given to the constructor is held by reference, so the count and the rows follow
 * whatever it holds when the list view asks.
 */
package com.prisatix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.prisatix.eneity.ExchInfo;
import com.prisatix.zzgchaoshiwang.cyx.R;

import java.util.ArrayList;

public class ExchAdapter extends BaseAdapter {
	/**
	 * The constructor overwrites this empty list with the caller's list.
	 */
	private ArrayList<ExchInfo> exinfoList = new ArrayList<ExchInfo>();
	private Context context;
	private ExchAdapter.Holder holder;
	private LayoutInflater layoutInflater;
	
	BitmapUtils bitmapUtils;

	public ExchAdapter(Context context, ArrayList<ExchInfo> exinfoList) {
		this.context = context;
		this.exinfoList = exinfoList;
		layoutInflater = LayoutInflater.from(context);
		
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		return exinfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return exinfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		holder = new Holder();

		// A null convertView means a new row: inflate it and cache its views in a Holder tag;
		// otherwise reuse the Holder the row already carries.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.exch_item, null);
			holder.orderNumTV = (TextView) convertView.findViewById(R.id.orderNumTV);
			holder.sureTV = (TextView) convertView.findViewById(R.id.sureTV);
			holder.stateTV = (TextView) convertView.findViewById(R.id.stateTV);
			holder.timeTV = (TextView) convertView.findViewById(R.id.timeTV);
			holder.nameTV = (TextView) convertView.findViewById(R.id.nameTV);
			holder.priceTV = (TextView) convertView.findViewById(R.id.priceTV);
			holder.imgView = (ImageView) convertView.findViewById(R.id.imgView);

			
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		bitmapUtils.display(holder.imgView,exinfoList.get(position).getImg());
		holder.orderNumTV.setText("订单号："+exinfoList.get(position).getOrderId());
		holder.nameTV.setText(exinfoList.get(position).getTitle());
		holder.timeTV.setText(exinfoList.get(position).getPudate());
		holder.priceTV.setText(exinfoList.get(position).getJf()+"积分");
		
		// Status codes: 1 shows awaiting shipment and hides sureTV, while 2 (awaiting receipt) and
		// 3 (completed) both show it; any other code leaves the label, colour and visibility from
		// the row's previous use.
		if("1".equals(exinfoList.get(position).getZt())){
			holder.stateTV.setText("待发货");
			holder.stateTV.setTextColor(context.getResources().getColor(R.color.titleColor));
			holder.sureTV.setVisibility(View.GONE);
		}else if("2".equals(exinfoList.get(position).getZt())){
			holder.stateTV.setText("待收货");
			holder.stateTV.setTextColor(context.getResources().getColor(R.color.darkRed));
			holder.sureTV.setVisibility(View.VISIBLE);
		}else if("3".equals(exinfoList.get(position).getZt())){
			holder.stateTV.setText("交易完成");
			holder.stateTV.setTextColor(context.getResources().getColor(R.color.reviseDeep));
			holder.sureTV.setVisibility(View.VISIBLE);
		}
		
		// A fresh listener on each bind replaces the old one, so a recycled sureTV acts on its
		// current position and record.
		holder.sureTV.setOnClickListener(new OnClick(holder, position, exinfoList.get(position)));
		
		return convertView;
	}

	class OnClick implements View.OnClickListener {
		private Holder holderC;
		private int typeId;
		private ExchInfo eInfo;

		public OnClick(Holder holderC, int typeId, ExchInfo eInfo) {
			this.holderC = holderC;
			this.typeId = typeId;
			this.eInfo = eInfo;
		}

		@Override
		public void onClick(View v) {

		}
	}

	public class Holder {
		TextView orderNumTV, sureTV, stateTV, timeTV, nameTV, priceTV;
		ImageView imgView;
	}
}
